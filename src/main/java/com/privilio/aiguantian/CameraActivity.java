/*
 * Runs the start screen: it opens sub-screens with startActivityForResult, sends each the state it
 * last returned, and applies results to fields, the native library and SharedPreferences. Each
 * return pauses this screen, and onResume then opens the camera, pushes the newest location to the
 * native side and redraws the target line. That line's altitude is computed natively, so it
 * reflects the target, time and place in effect at that moment. The guide settings and the system
 * focal length persist in SharedPreferences across starts; the other fields last only as long as
 * this instance.
 */
package com.privilio.aiguantian;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.privilio.aiguantian.widget.Camera2View;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 启动界面: the camera preview, the current target with its altitude, and one button per screen.
 * What a screen returns is applied here and handed to it again next time.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These codes tell onActivityResult which screen answered. The addgcjl, set, syset and newset
     * buttons start with code 0, which matches no branch, so their results are ignored.
     */
    static final int REQUEST_GOTO=1;
    static final int REQUEST_GCJL=2;
    static final int REQUEST_JIAOJU=3;
    static final int REQUEST_JJXS=4;
    static final int REQUEST_SYSJJ=5;
    static final int REQUEST_DHYYSET=6;

    Camera2View camera2View;
    CheckBox checkBox_redmode;
    TextView textView_mb;

    /**
     * While this is null the target line shows the no-target text and the add-record button
     * refuses to start.
     */
    String mdd=null;                //当前目标
    String datetimestring="";       //焦距界面设定的时间，空为现在
    float jj=0;                     //焦距界面的焦距
    float jjxs=0;                   //焦距系数
    boolean isdhfzxx=false;
    /**
     * Only round-tripped through dhyysetActivity and SharedPreferences; nothing else here reads
     * it.
     */
    int aztype=0;
    int anzhuangtype=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        camera2View = findViewById(R.id.cameraactivity_camera2view);
        // The guide settings are kept across starts.
        aztype=getSPfInt("cameraactivity_aztype",0);
        anzhuangtype=getSPfInt("cameraactivity_anzhuangtype",0);
        // Applied before onResume opens the camera, so the first preview already uses the stored
        // mounting.
        camera2View.setanzhuangtype(anzhuangtype);

        checkBox_redmode = findViewById(R.id.cameraactivity_checkBox_redmode);
        textView_mb = findViewById(R.id.cameraactivity_textView_mb);

        int[] ids={R.id.cameraactivity_button_goto, R.id.cameraactivity_button_gcjl, R.id.cameraactivity_button_addgcjl,
                R.id.cameraactivity_button_set, R.id.cameraactivity_button_syset, R.id.cameraactivity_button_newset,
                R.id.cameraactivity_button_jiaoju, R.id.cameraactivity_button_jjxs, R.id.cameraactivity_button_sysjj,
                R.id.cameraactivity_button_dhyyset};
        // All ten buttons share onClick, which tells them apart by view id.
        for(int id:ids) findViewById(id).setOnClickListener(this);

        // If any one of the three is missing, all three are requested in a single dialog, and the
        // break stops a second request.
        String[] permissions={Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        for(String permission:permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                break;
            }
        }
    }

    /**
     * The camera opens once the preview surface exists: open() waits for it, reopen() is for a
     * surface that is still there after onPause. The permission dialog pauses this screen, so a
     * grant arrives here too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Without camera permission the preview stays closed, but the location and the target line
        // are still refreshed.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED) {
            if (camera2View.isAvailable()) camera2View.reopen();
            else camera2View.open(0);
        }
        // The location is set before showmb so that the altitude is computed for the new place.
        setweizhi();
        showmb();
    }

    @Override
    protected void onPause() {
        // The camera is released before the screen leaves the foreground; onResume opens it again.
        camera2View.closeCamera();
        super.onPause();
    }

    /**
     * The newest last known location of the permitted providers. Without one the native side keeps
     * its default place.
     */
    void setweizhi(){
        // Both checks must fail to return early; getLastKnownLocation throws SecurityException if
        // neither permission is held.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED) return;
        LocationManager lm=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Location best=null;
        // Only enabled providers are asked. Ties keep the first one found; for example, gps at
        // time 5 and network at time 9 gives network.
        for(String provider:lm.getProviders(true)){
            Location l=lm.getLastKnownLocation(provider);
            if(l!=null && (best==null || l.getTime()>best.getTime())) best=l;
        }
        if(best!=null) setweizhiJNI(best.getLatitude(), best.getLongitude());
    }

    void showmb(){
        if(mdd==null){
            textView_mb.setText(R.string.cameraactivity_wmb);
            return;
        }
        // The native altitude takes the target as GBK bytes; %.1f rounds, so 18.46 is shown as
        // 18.5°.
        textView_mb.setText(mdd+"  "+getString(R.string.cameraactivity_gd)+String.format("%.1f°", getdpgdJNI(getgbk(mdd))));
    }

    /**
     * gotoFragment3 lists its hours from this time and shows the name beside it.
     */
    void savedatetime(){
        // An empty string means "now". The current time is formatted at each call, so every Goto
        // press refreshes it, and the name records which case was stored.
        if(datetimestring.length()>0){
            setSPfString("cameraactivity_datetime",datetimestring);
            setSPfString("cameraactivity_datetime_name",getString(R.string.cameraactivity_sdsj));
        }else{
            setSPfString("cameraactivity_datetime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            setSPfString("cameraactivity_datetime_name",getString(R.string.cameraactivity_xianzai));
        }
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        Intent intent;
        int requestcode=0;
        if(id==R.id.cameraactivity_button_goto){
            // Must run before GotoActivity starts, because that screen reads these prefs.
            savedatetime();
            intent=new Intent(this, GotoActivity.class);
            intent.putExtra("extra_data_isdhfzxx",isdhfzxx);
            // Always false when started from here.
            intent.putExtra("extra_data_isdhzxmoved",false);
            requestcode=REQUEST_GOTO;
        }else if(id==R.id.cameraactivity_button_gcjl){
            intent=new Intent(this, gcjlActivity.class);
            requestcode=REQUEST_GCJL;
        }else if(id==R.id.cameraactivity_button_addgcjl){
            // No screen is started, so requestcode and the red-mode extra are skipped.
            if(mdd==null){
                Toast.makeText(this, R.string.gotoactivity_qxzmb, Toast.LENGTH_SHORT).show();
                return;
            }
            intent=new Intent(this, addgcjlActivity.class);
            intent.putExtra("extra_data_mb",mdd);
        }else if(id==R.id.cameraactivity_button_set){
            intent=new Intent(this, SetActivity.class);
        }else if(id==R.id.cameraactivity_button_syset){
            intent=new Intent(this, SysetActivity.class);
        }else if(id==R.id.cameraactivity_button_newset){
            intent=new Intent(this, NewsetActivity.class);
        }else if(id==R.id.cameraactivity_button_jiaoju){
            intent=new Intent(this, JiaojuActivity.class);
            intent.putExtra("extra_data_sj",datetimestring);
            intent.putExtra("extra_data_jj",jj);
            // Pro is true only when the two app-name strings are equal.
            intent.putExtra("extra_data_ispro",getString(R.string.app_name_pro).equals(getString(R.string.app_name)));
            requestcode=REQUEST_JIAOJU;
        }else if(id==R.id.cameraactivity_button_jjxs){
            intent=new Intent(this, JjxsActivity.class);
            intent.putExtra("extra_data_jjxs",jjxs);
            requestcode=REQUEST_JJXS;
        }else if(id==R.id.cameraactivity_button_sysjj){
            intent=new Intent(this, sysjjActivity.class);
            // These are the values Camera2View holds at the moment of the press, including the
            // focal-length override that was last returned.
            intent.putExtra("extra_data_jj",camera2View.mm35focuslength);
            intent.putExtra("extra_data_xzjj",camera2View.mm35focuslength_xz);
            intent.putExtra("extra_data_sensorwidth",camera2View.sensorwidth);
            intent.putExtra("extra_data_sensorheight",camera2View.sensorheight);
            intent.putExtra("extra_data_focalLength",camera2View.focalLength);
            requestcode=REQUEST_SYSJJ;
        }else if(id==R.id.cameraactivity_button_dhyyset){
            intent=new Intent(this, dhyysetActivity.class);
            intent.putExtra("extra_data_aztype",aztype);
            intent.putExtra("extra_data_anzhuangtype",anzhuangtype);
            requestcode=REQUEST_DHYYSET;
        }else return;
        // Every started screen gets the red-mode checkbox state as 1 or 0.
        intent.putExtra("extra_data_redmode",checkBox_redmode.isChecked()?1:0);
        startActivityForResult(intent, requestcode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, or a result without data, leaves all state unchanged.
        if(resultCode!=RESULT_OK || data==null) return;
        // Goto and gcjl both return a target. A missing name keeps the old target, and a missing
        // flag keeps the current isdhfzxx.
        if(requestCode==REQUEST_GOTO || requestCode==REQUEST_GCJL){
            String s=data.getStringExtra("extra_data_mdd");
            if(s!=null){
                mdd=s;
                // The native side gets the same GBK bytes that showmb later passes to getdpgdJNI.
                setmubiaoJNI(getgbk(mdd));
            }
            isdhfzxx=data.getBooleanExtra("extra_data_isdhfzxx",isdhfzxx);
        }else if(requestCode==REQUEST_JIAOJU){
            jj=data.getFloatExtra("extra_data_jj",jj);
            String s=data.getStringExtra("extra_data_sj");
            // A missing time resets to "" (now) rather than keeping the previous one.
            datetimestring= s==null ? "" : s;
            // Native time and prefs are updated together, so the altitude and Goto's hour list use
            // the same time.
            setdatetimestringJNI(datetimestring);
            savedatetime();
        }else if(requestCode==REQUEST_JJXS){
            jjxs=data.getFloatExtra("extra_data_jjxs",jjxs);
        }else if(requestCode==REQUEST_SYSJJ){
            // Camera2View reads the stored value each time it opens the camera.
            camera2View.mm35focuslength_xz=data.getFloatExtra("extra_data_xzjj",0);
            // A missing extra stores 0, and that 0 is what the next sysjj press sends back.
            setSPffloat("mm35focuslength_xz",camera2View.mm35focuslength_xz);
        }else if(requestCode==REQUEST_DHYYSET){
            // Unlike the other branches, missing values here fall back to 0, not to the current
            // fields.
            aztype=data.getIntExtra("extra_data_aztype",0);
            anzhuangtype=data.getIntExtra("extra_data_anzhuangtype",0);
            setSPfInt("cameraactivity_aztype",aztype);
            setSPfInt("cameraactivity_anzhuangtype",anzhuangtype);
            camera2View.setanzhuangtype(anzhuangtype);
        }
    }

    /**
     * Returns null only if the platform lacks the GBK charset.
     */
    private byte[] getgbk(String s){
        try {
            return s.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * commit writes synchronously and returns whether it succeeded; every caller here ignores that
     * result.
     */
    private boolean setSPfInt(String key, int i){
        return PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(key, i).commit();
    }
    private int getSPfInt(String key, int defval){
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, defval);
    }
    private boolean setSPffloat(String key, float f){
        return PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat(key, f).commit();
    }
    private boolean setSPfString(String key, String s){
        return PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, s).commit();
    }

    /**
     * These are implemented in the library BaseActivity loads; they keep the place, target and
     * time that getdpgdJNI uses.
     */
    public native void setweizhiJNI(double weidu, double jingdu);
    public native void setmubiaoJNI(byte[] b);
    public native float getdpgdJNI(byte[] b);
    public native void setdatetimestringJNI(String s);
}

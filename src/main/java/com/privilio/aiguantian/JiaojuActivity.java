/*
 * Edits a focal length and an original date-time string handed in by the launching screen, checks
 * both when the confirm button is pressed, and returns them as the activity result. onCreate reads
 * the extras into fields and the two text boxes, sends every button and checkbox to the single
 * onClick, and can hide the auto-match options and the date fields. onClick then dispatches by
 * view id. The checks rely on two native methods: one gives the upper focal-length bound and one
 * checks the date text. The three checkboxes act as a pick-one group, and the choice among them is
 * stored in the default shared preferences before the result goes back.
 */
package com.privilio.aiguantian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

public class JiaojuActivity extends BaseActivity implements View.OnClickListener{

    EditText lsRiqiText ;
    String lsDateTimeOriginalstring;
    EditText lsJiaojuText ;
    /**
     * Focal length read from "extra_data_jj" (0 when absent); after a valid confirm it is sent
     * back under the same key.
     */
    float lsmm35focallength ;

    CheckBox CheckBox1;
    CheckBox CheckBox2;
    CheckBox CheckBox3;

    /**
     * Set from "extra_data_ispro"; when false, the third checkbox cannot be confirmed.
     */
    boolean ispro ;

    /**
     * Writes synchronously through commit and returns whether the value reached persistent
     * storage.
     */
    private boolean setSPfbooleam(String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }
    private boolean getSPfbooleam(String key, boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean(key, defaultValue);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaoju);

        Intent intent = getIntent();
        lsDateTimeOriginalstring = intent.getStringExtra("extra_data_sj");
        // Zero is an accepted value here: it means no specific focal length, and confirm then
        // requires one auto-match checkbox.
        lsmm35focallength = intent.getFloatExtra("extra_data_jj", 0.0f);

        ispro = intent.getBooleanExtra("extra_data_ispro", false);

        lsRiqiText = findViewById(R.id.RiqiText);
        lsRiqiText.setText(lsDateTimeOriginalstring);
        lsJiaojuText = findViewById(R.id.JiaojuText);
        lsJiaojuText.setText(Float.toString(lsmm35focallength));

        Button button = findViewById(R.id.button);
        button.setOnClickListener(this);

        Button button2 = findViewById(R.id.jjactivity_button2);
        button2.setOnClickListener(this);

        button = findViewById(R.id.jjactivity_button3);
        button.setOnClickListener(this);

        // All three checkboxes start unchecked on every launch, whatever value was stored in
        // preferences before.
        CheckBox1 = findViewById(R.id.jjactivity_checkBox);
        CheckBox1.setOnClickListener(this);
        CheckBox1.setVisibility(View.VISIBLE);
        CheckBox1.setChecked(false);

        CheckBox2 = findViewById(R.id.jjactivity_checkBox2);
        CheckBox2.setOnClickListener(this);
        CheckBox2.setVisibility(View.VISIBLE);
        CheckBox2.setChecked(false);

        CheckBox3 = findViewById(R.id.jjactivity_checkBox3);
        CheckBox3.setOnClickListener(this);
        CheckBox3.setVisibility(View.VISIBLE);
        CheckBox3.setChecked(false);

        // With extra_data_djzi equal to 1 the views become INVISIBLE rather than GONE, so the
        // layout keeps their space. The hidden checkboxes are also skipped when confirm saves
        // checkbox state to preferences.
        int djzi = intent.getIntExtra("extra_data_djzi", 0);
        if(djzi==1){ //隐藏自动匹配选项和日期输入
            button2.setVisibility(View.INVISIBLE);

            CheckBox1.setVisibility(View.INVISIBLE);
            CheckBox2.setVisibility(View.INVISIBLE);
            CheckBox3.setVisibility(View.INVISIBLE);

            lsRiqiText.setVisibility(View.INVISIBLE);

            View view;
            view =  findViewById(R.id.textView2);
            view.setVisibility(View.INVISIBLE);
            view =  findViewById(R.id.textView4);
            view.setVisibility(View.INVISIBLE);
            view =  findViewById(R.id.textView5);
            view.setVisibility(View.INVISIBLE);
            view =  findViewById(R.id.textView7);
            view.setVisibility(View.INVISIBLE);
            view =  findViewById(R.id.textView8);
            view.setVisibility(View.INVISIBLE);
            view =  findViewById(R.id.textView10);
            view.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Shows a modal notice that can only be closed through its single button, whose listener does
     * nothing beyond the dialog's own dismissal.
     */
    void showmessagebox(String message)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.dialogtitiletishi);  //标题
        dialog.setMessage(message);  //内容
        dialog.setCancelable(false);

        dialog.setPositiveButton(R.string.buttoncaptionqueding,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog aa = dialog.create();

        aa.show();
    }


    @Override
    public void  onClick(View v){
        // The checks run in a fixed order, and each failure shows a message and returns early.
        // Nothing is saved and no result is set until focal length, date, checkbox combination and
        // pro status all pass.
        if (v.getId() == R.id.button) {
            int maxjiaoju=getmaxjiaojuJNI();
            String lfmessage= getString(R.string.qingshurujiaojufw1);
            lfmessage += String.valueOf(maxjiaoju);
            lfmessage += getString(R.string.qingshurujiaojufw2);
            String mystring = lsJiaojuText.getText().toString();
            float myfloat;
            try {myfloat = Float.parseFloat(mystring);}catch(Exception exce){
                Toast.makeText(this, lfmessage, Toast.LENGTH_SHORT).show();
                lsJiaojuText.setFocusable(true);
                lsJiaojuText.setFocusableInTouchMode(true);
                lsJiaojuText.requestFocus();
                return;
            }
            // Accepts 0 or any value from 10 up to the native maximum, inclusive. With a maximum
            // of 200, for example, 5 and 250 are rejected while 0, 10 and 200 pass. Text that does
            // not parse is rejected by the catch above with the same message.
            if(myfloat!=0&&(myfloat < 10 || myfloat > maxjiaoju)) {
                Toast.makeText(this, lfmessage, Toast.LENGTH_SHORT).show();
                lsJiaojuText.setFocusable(true);
                lsJiaojuText.setFocusableInTouchMode(true);
                lsJiaojuText.requestFocus();
                return ;
            }
            lsmm35focallength = myfloat;
            lsDateTimeOriginalstring = lsRiqiText.getText().toString();
            // Full-width colons are turned into ASCII colons, so a date typed with them reaches
            // the native check in ASCII form.
            lsDateTimeOriginalstring = lsDateTimeOriginalstring.replaceAll("："   ,  ":"  );
            boolean jiancha =  true;
            // An empty date skips the native check and is returned as an empty string.
            if(lsDateTimeOriginalstring.length()  > 0) jiancha =  JianchaDateTimeOriginalstringJNI(lsDateTimeOriginalstring);
            if(!jiancha){
                Toast.makeText(this, getString(R.string.riqigeshiyouwu) , Toast.LENGTH_SHORT).show();
                lsRiqiText.setFocusable(true);
                lsRiqiText.setFocusableInTouchMode(true);
                lsRiqiText.requestFocus();
                return;
            }
            // A non-zero focal length must not be combined with any auto-match checkbox, while a
            // focal length of 0 requires one of them.
            if (lsmm35focallength!=0) {
                if (CheckBox1.isChecked() || CheckBox2.isChecked()|| CheckBox3.isChecked() ) {
                    Toast.makeText(JiaojuActivity.this, getString(R.string.jiaojuactivity_bnxzdppjj), Toast.LENGTH_LONG).show();
                    return  ;
                }
            }
            else {//特定焦距为0
                if (!(CheckBox1.isChecked() || CheckBox2.isChecked() || CheckBox3.isChecked())) {
                    //必需选自动匹配焦距
                    Toast.makeText(JiaojuActivity.this, getString(R.string.jiaojuactivity_yxzzdppjj), Toast.LENGTH_LONG).show();
                    return  ;
                }
            }

            // Without pro status, the third option stops confirm here with a notice. Which text it
            // shows depends on whether the app_ishuawei string resource equals "N". Preferences
            // and the result are left untouched.
            if(!ispro&&CheckBox3.isChecked()){
                if(getString(R.string.app_ishuawei).equals("N")) {
                    showmessagebox(getString(R.string.jiaojuactivity_xyzyb));
                }else {
                    showmessagebox(getString(R.string.jiaojuactivity_xyzyb_huawei));
                }
                return  ;
            }

            // Only visible checkboxes are saved, so a launch with the options hidden leaves the
            // stored choices as they were.
            if (CheckBox1.getVisibility() == View.VISIBLE) {
                setSPfbooleam("jjactivity_checkbox1", CheckBox1.isChecked());
            }
            if (CheckBox2.getVisibility() == View.VISIBLE) {
                setSPfbooleam("jjactivity_checkbox2", CheckBox2.isChecked());
            }
            if (CheckBox3.getVisibility() == View.VISIBLE) {
                setSPfbooleam("jjactivity_checkbox3", CheckBox3.isChecked());
            }

            // The launching Intent is reused to carry the result; the edited values overwrite the
            // same keys that were read in onCreate.
            Intent intent = getIntent();
            intent.putExtra("extra_data_jj", lsmm35focallength);
            intent.putExtra("extra_data_sj", lsDateTimeOriginalstring);
            setResult(RESULT_OK   , intent);
            finish();               //销毁当前活动
        }
        if (v.getId() == R.id.jjactivity_button2) {
            // Fills the date box with today's date at midnight, in year-month-day hh:mm:ss form.
            // Calendar.MONTH is zero-based, hence the +1, so month 0 is written as 01.
            long timeInMillis = System.currentTimeMillis();
            Calendar caldr =Calendar.getInstance();
            caldr.setTimeInMillis(timeInMillis);

            int lsyear = caldr.get(Calendar.YEAR);
            int lsmonth = caldr.get(Calendar.MONTH)+1;
            int lsday = caldr.get(Calendar.DATE);
            lsRiqiText.setText(String.format("%04d-%02d-%02d %02d:%02d:%02d",lsyear,lsmonth,lsday,0,0,0) );
        }
        if (v.getId() == R.id.jjactivity_button3) {
            showmessagebox(getString(R.string.jiaojuactivity_ysyt));
        }
        // Checking one box clears the other two, so after any click at most one is checked.
        // Unchecking a box leaves the others as they are.
        if (v.getId() == R.id.jjactivity_checkBox) {
            if(CheckBox1.isChecked()){
                CheckBox2.setChecked(false);
                CheckBox3.setChecked(false);
            }
        }
        if (v.getId() == R.id.jjactivity_checkBox2) {
            if(CheckBox2.isChecked()){
                CheckBox1.setChecked(false);
                CheckBox3.setChecked(false);
            }
        }
        if (v.getId() == R.id.jjactivity_checkBox3) {
            if(CheckBox3.isChecked()){
                CheckBox1.setChecked(false);
                CheckBox2.setChecked(false);
            }
        }
    }
    /**
     * Native checks used only by confirm: the first decides whether non-empty date text is
     * acceptable, the second gives the upper focal-length bound.
     */
    public native boolean JianchaDateTimeOriginalstringJNI(String dateTimeOriginal);
    public native int getmaxjiaojuJNI();
}

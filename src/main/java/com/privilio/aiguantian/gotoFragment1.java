/*
 * Fragment that reads entry names from an asset file, asks native methods for per-entry numbers
 * (two degree values, a direction value, a magnitude-like number, size text and a count), and
 * turns each entry into an HTML string shown in a ListView. Tapping a row restores native
 * date/time state and passes that row's name to the host activity as a Uri. `datfilename` and
 * `redmode` must be set before `onCreateView` runs: one picks the asset and the adapter, the other
 * picks the layout and the colour palette. The row matching the `R.string.gotoFragment3_yueliang`
 * text also gets a named phase and percentage.
 */
package com.privilio.aiguantian;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import static java.lang.Math.PI;

/**
 * The host must implement `OnFragmentInteractionListener` and must be a Context, because the asset
 * manager is taken from the listener.
 */
public class gotoFragment1 extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public ListView listview;
    public String datfilename;
	/**
	 * 1 selects the red layout and the dark-red font colours; any other value selects the grey
	 * ones.
	 */
	public int redmode=0;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    public gotoFragment1() {
    }
    /**
     * Arguments go into a Bundle so they can be read back in `onCreate` after the fragment is
     * recreated.
     */
    public static gotoFragment1 newInstance(String param1, String param2) {
        gotoFragment1 fragment = new gotoFragment1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Maps an angle in degrees to one of eight names in 45° sectors centred on 0, 45, … 315, so
     * values past 337.5 get the first name again. The resource must hold at least eight
     * comma-separated entries.
     */
    String getyxnamewithxwj(float xwjf){
        String yxt="";
        if(xwjf<=22.5){
            yxt=getString(R.string.tuijianactivity_yuexiang).split(",")[0];
        }
        else if(xwjf<=67.5){
            yxt=getString(R.string.tuijianactivity_yuexiang).split(",")[1];
        }
        else if(xwjf<=112.5){
            yxt=getString(R.string.tuijianactivity_yuexiang).split(",")[2];
        }
        else if(xwjf<=157.5){
            yxt=getString(R.string.tuijianactivity_yuexiang).split(",")[3];
        }
        else if(xwjf<=202.5){
            yxt=getString(R.string.tuijianactivity_yuexiang).split(",")[4];
        }
        else if(xwjf<=247.5){
            yxt=getString(R.string.tuijianactivity_yuexiang).split(",")[5];
        }
        else if(xwjf<=292.5){
            yxt=getString(R.string.tuijianactivity_yuexiang).split(",")[6];
        }
        else if(xwjf<=337.5)
            yxt=getString(R.string.tuijianactivity_yuexiang).split(",")[7];
        else
            yxt=getString(R.string.tuijianactivity_yuexiang).split(",")[0];

        // Gives 100*(1-cos)/2, plus 0.5, so the int cast rounds to the nearest whole percent. For
        // example, 90° gives 50.5 and prints "50%", 180° gives 100.5 and prints "100%", and 0°
        // gives "0%".
        double jmd=(100.0*(1.0-Math.cos(xwjf*PI/180.0))/2.0+0.5);
        return (int)(jmd)+"% "+yxt;

    }
    /**
     * Holds the entry names in file order, so a list position indexes straight into it; stays null
     * if reading fails before the first line is parsed.
     */
    String [] data=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=null;

        // Native date/time state is reset before any per-entry native query below.
        restoredatetimeJNI();
        if(redmode==1)
            view = inflater.inflate(R.layout.gotofragment_1_redmode, container, false);
        else
            view = inflater.inflate(R.layout.gotofragment_1, container, false);

        listview=(ListView)view.findViewById(R.id.ListView1);

        ArrayList<String> namesdata=new ArrayList<String>();
        ArrayList<String> sxdataList=new ArrayList<String>();
        int ndps=0;

        try {
            // `mListener` is set in `onAttach`, which runs before `onCreateView`, so the cast
            // reaches the host context.
            AssetManager am = ((Context)mListener).getAssets(); //获得该应用的AssetManager
            InputStream is =am.open(datfilename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            //第一行是星总数
            int ndps2=Integer.parseInt(reader.readLine());
            // The array is sized from the count on the first line; the break at the end of the
            // loop stops `data[ndps]` from overrunning when the file has more lines.
            data=new String[ndps2];
            String text="";
            while((text=reader.readLine())!=null) {
                namesdata.add(text);
                data[ndps]=text;
                ndps++;
                // `getdpgd` and `getmaxdpgd` truncate toward zero, so a native result of 0.9
                // becomes 0 and fails the `> 0` tests below.
                int dpg=getdpgd(text);
                String straltdpg="";
                int maxdpg=getmaxdpgd(text);
                double dpfw=getdpfw(text);
                String sxzx="";
                if(maxdpg>0&&dpg>0){
                    sxzx=dpfw<180.0?"↑":"↓";
                }
                straltdpg=sxzx+String.valueOf(dpg)+"°/"+String.valueOf(maxdpg);

                int cishu=ygcfindcishuJNI(text);
                String bzstr="";
                float xd=findmddxd(text);
                float gcxd=0.0f;
                // A zero `xd` is treated as "no value", so both the adjusted figure and the first
                // label are skipped.
                if(xd!=0){
                    gcxd=calxgxd(xd,dpg);
                }
                String daxiao=findmddsizeinfo(text);
                if(xd!=0){
                    bzstr+=getString(R.string.gotofragment3_xd)
                            +String.format("%.01f",xd);
                    // The adjusted value is shown only when the entry's degree value is above
                    // zero.
                    if(dpg>0&&gcxd!=0.0f)
                        bzstr+=" "+getString(R.string.gotofragment3_gcxd)
                                +String.format("%.01f",gcxd);
                }
                if(daxiao!=null&&daxiao.length()>0){
                    if(bzstr.length()==0)
                        bzstr+=getString(R.string.gotofragment3_daxiao)+daxiao;
                    else
                        bzstr+=" "+getString(R.string.gotofragment3_daxiao)+daxiao;
                }
                // Only the entry whose name equals this resource string gets the phase text. Its
                // raw angle is also stored in the shared `tjGrobleData.moonxwjf`.
                if(text.equals(getString(R.string.gotoFragment3_yueliang))){
                    float moonxwjf=getmoonxwjJNI();
                    tjGrobleData.moonxwjf=moonxwjf;
                    String yxt=getyxnamewithxwj(moonxwjf);
                    if(bzstr.length()==0)
                        bzstr+=yxt;
                    else
                        bzstr+=" "+yxt;
                }
                if(bzstr.length()>0)
                    bzstr+="<br>";
                String htmlcolor;
				// There are four brightness levels: `maxdpg < 0` is darkest, `dpg > 30` is
				// brightest, `dpg` from 1 to 30 is middle, and any other case (`dpg <= 0` with
				// `maxdpg >= 0`) is second darkest.
				if(redmode==1){
					if(maxdpg<0)
						htmlcolor="<font color='#200000'>";
					else if(dpg>0)
						if(dpg>30)
							htmlcolor="<font color='#800000'>";
						else
							htmlcolor="<font color='#600000'>";
					else
						htmlcolor="<font color='#300000'>";
				}
				else{
					if(maxdpg<0)
						htmlcolor="<font color='#202020'>";
					else if(dpg>0)
						if(dpg>30)
							htmlcolor="<font color='#808080'>";
						else
							htmlcolor="<font color='#505050'>";
					else
						htmlcolor="<font color='#303030'>";
				}
                // `htmlcolor` is repeated because the first `</font>` closes it after the name;
                // the second span wraps the detail line.
                String sxr=htmlcolor
                        +"<big><big>"+text+"</font><br>"
                        +htmlcolor
                        +"<small>"
                        +(bzstr)
                        +"("+getString(R.string.gotofragment1_dqgd)+straltdpg+"°";
                if(cishu>0){
                    sxr+=" 已成功观测次数:"+cishu;
                }

                sxr+=")</font>";
                sxdataList.add(sxr);

                // stop once the declared number of entries has been read
                if(ndps>=ndps2)
                    break;
            }
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Assets whose name contains "sx2.dau" use `PanAdapter10`, which also receives the plain
        // names and `redmode`; all other assets use `PanAdapter` with only the HTML strings.
        if(datfilename.contains("sx2.dau")){
            PanAdapter10 adapt = new PanAdapter10(getActivity(), R.layout.mylist3, sxdataList,namesdata,redmode);
            listview.setAdapter(adapt);
        }
        else{

            PanAdapter adapt = new PanAdapter(getActivity(), R.layout.mylist, sxdataList);
            listview.setAdapter(adapt);
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // A null here means the asset could not be read, so taps do nothing.
                if(data==null)
                    return;
                String title=data[arg2];
                // Native state is restored again before the host reacts, since other code may have
                // changed it since the list was built.
                restoredatetimeJNI();
                mListener.onFragmentInteraction(Uri.parse(title));
            }
        });
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here makes a host without the listener show up at attach time rather than
        // at the first tap.
        if (context instanceof  OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Each wrapper encodes the text as GBK bytes for the native side; if that charset is
     * unsupported, it returns the "no value" result (0, 0.0f or null).
     */
    public int getdpgd(String pms){
        float dpgd=0.0f;
        try {
            byte[]bpms=pms.getBytes("gbk");
            dpgd=getdpgdJNI(bpms);
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        return (int)dpgd;
    }
    public float getdpfw(String pms){
        float dpfw=0.0f;
        try {
            byte[]bpms=pms.getBytes("gbk");
            dpfw=getdpfwJNI(bpms);
        } catch (UnsupportedEncodingException e) {
            return 0.0f;
        }
        return dpfw;
    }
    public int getmaxdpgd(String pms){
        float dpgd=0.0f;
        try {
            byte[]bpms=pms.getBytes("gbk");
            dpgd=getmaxdpgdJNI(bpms);

        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        return (int)dpgd;
    }
    public float findmddxd(String pms){
        float mdd=0.0f;
        try {
            byte[]bpms=pms.getBytes("gbk");
            mdd=findmddxdJNI(bpms);
        } catch (UnsupportedEncodingException e) {
            return 0.0f;
        }
        return mdd;
    }
    public String findmddsizeinfo(String pms){
        String mdd=null;
        try {
            byte[]bpms=pms.getBytes("gbk");
            mdd=findmddsizeinfoJNI(bpms);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return mdd;
    }
    /**
     * Adds to `xd` 0.15 times a factor that grows as `gd` falls, capped at 6. For `gd >= 15` the
     * factor is 1/sin(gd); for example, gd 30 gives 2.0, so the result is `xd + 0.3`. A negative
     * `gd` adds nothing.
     */
    float calxgxd(float xd,int gd){
        float cgd=15;
        float sinx=0.0f;
        if(gd<0){
            sinx=0.0f;
        }
        else if(gd>=cgd){
            sinx=(float)(1.0/Math.sin(PI*gd/180.0));
        }
        else{
            // 1/cos(90-gd) equals 1/sin(gd); below 15° the polynomial in (that value - 1) trims
            // it.
            float coscgd=(float)(1.0/Math.cos((float)(PI*(90-gd)/180.0)));
            float ytc=coscgd-1;
            sinx=(float)(coscgd-0.0018167*ytc-0.0028750*ytc*ytc-0.0008083*ytc*ytc*ytc);
        }
        float rs=sinx;
        rs*=0.15f;
        float bzzd=6.0f;
        if(rs>bzzd) rs=bzzd;
        // Near 0° the cubic term can drive the value negative; such values are clamped up to the
        // 6.0 cap rather than to zero.
        if(rs<0) rs=bzzd;
        return xd+rs;
    }
    /**
     * These are implemented in native code. Most take the GBK bytes built by the wrappers above,
     * but `ygcfindcishuJNI` takes the Java string directly.
     */
    public native float getdpgdJNI(byte[] pms);
    public native float getdpfwJNI(byte[] pms);
    public native float getmaxdpgdJNI(byte[] pms);
    public native float findmddxdJNI(byte[] pms);
    public native void restoredatetimeJNI();
    public native String findmddsizeinfoJNI(byte[] pms);
    public native int ygcfindcishuJNI(String pms);
    public native float getmoonxwjJNI();
}

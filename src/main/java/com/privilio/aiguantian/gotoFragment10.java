/*
 * A list fragment that writes a string from native code into "hxxb.dau" in the app's files
 * directory when created. It then fills a spinner from the asset named by datfilename, and
 * choosing an entry loads that entry's file and turns each line into an HTML list row. The row
 * text and colour depend on values that native methods return for the line. Clicking a row
 * restoreds the native state and sends a Uri built from the line to the host activity. The methods
 * share spinner3item, nowxbname, data and redmode, and the host must set datfilename and redmode
 * before onCreateView runs.
 */
package com.privilio.aiguantian;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class gotoFragment10 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Raw lines of the loaded file, indexed like the list rows; it stays null until a file has
     * been read, and the click handler checks for that.
     */
    String[] data = null;

    /**
     * Only the value 1 is tested: it selects the red layouts, the red dropdown and the red font
     * colours, and any other value gives the grey ones.
     */
    public int redmode = 0;//夜间模式

    Spinner spinner3;
    /**
     * Selected spinner position, saved under "xbindex"; a value of 3 or more switches the click
     * handler and getdpgd, getdpfw and getmaxdpgd to parsing the line into fields.
     */
    private int spinner3item;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Flat array of pairs: entry k has its display name at 2k and its file name at 2k+1.
     */
    String[] xbstrings = null;
    /**
     * Display name of the selected entry; it is put in front of each line before the native
     * lookups and in the click Uri.
     */
    private String nowxbname;

    public gotoFragment10() {

    }

    public static gotoFragment10 newInstance(String param1, String param2) {
        gotoFragment10 fragment = new gotoFragment10();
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

        //导出汇星仪星表
        Context context =(Context) mListener;
        String x= gethxdaufilecsFromJNI();
        File fdir = context.getFilesDir();
        File myfile = new File(fdir, "hxxb.dau");
        // The file is deleted and written again on every creation; an IOException is swallowed, so
        // the file may then be missing or only partly written.
        if (myfile.exists()) myfile.delete();
        OutputStream os = null;
        try {
            os = new FileOutputStream(myfile);
            os.write(x.getBytes("utf-8"));
        } catch (IOException e) {
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }

    }

    private boolean setSPfint(String key, int value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // commit writes synchronously and returns whether the value was stored.
        return editor.commit();
    }

    private int getSPfint(String key, int def_value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sp.getInt(key, def_value);
    }

    private void setspinner3() {
        try {
            InputStream stream = ((Context) mListener).getAssets().open(datfilename);
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            // The first line gives the count of lines that follow. Reading stops at that count or
            // at end of file, so c = 6 gives three name/file pairs.
            int c = Integer.parseInt(br.readLine());
            xbstrings = new String[c];
            int i=0;
            while (true){
                String str = br.readLine();
                if (str==null) break;
                xbstrings[i]=str;i++;
                if (i>=c) break;
            }
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        ArrayList<String> spinnerList = new ArrayList<>();

        // Integer division drops an unpaired trailing name when the count is odd.
        for (int i = 0; i < xbstrings.length / 2; i++) {
            spinnerList.add(xbstrings[i * 2] + " " + getString(R.string.gotoFragment10_kyqh));
        }
        myspinnerAdapter spinner3Adapter = new myspinnerAdapter(getActivity(), R.layout.myspinneritem, spinnerList,redmode);
        if (redmode==1) spinner3Adapter.setDropDownViewResource(R.layout.myspinneritemdropdown_red);
        else spinner3Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(spinner3Adapter);

        // The saved index is restored before the listener is attached. The list itself is only
        // filled from onItemSelected, which calls openxbfile.
        spinner3item=getSPfint("xbindex",0);
        spinner3.setSelection(spinner3item);

        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0) {
                    spinner3item = position;
                    // Position p maps to name xbstrings[2p] and file xbstrings[2p+1]; nowxbname
                    // must be set before openxbfile, because every lookup in it uses the name.
                    nowxbname=xbstrings[position * 2];
                    String myxb=xbstrings[position * 2+1];
                    openxbfile(myxb);
                    setSPfint("xbindex",position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    private void openxbfile(String myxbfile) {

        restoredatetimeJNI();

        ArrayList<String> allPan1 = new ArrayList<String>();
        ArrayList<String> allPan4 = new ArrayList<String>();
        String str = "";
        try {
            Context context = (Context) mListener;
            File fdir = context.getFilesDir();
            File myfile = new File(fdir, myxbfile);

            InputStream stream;
            // A file of the same name in the files directory takes precedence over the bundled
            // asset.
            if (myfile.exists()) {//星表文件存在，从files目录读取
                stream = new FileInputStream(myfile);
            } else {//星表文件不存在，从assets目录读取
                stream = context.getAssets().open(myxbfile);
            }
            if (stream != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(stream));

                // As with the spinner asset, the first line is a count. Lines past c are ignored,
                // and if the file has fewer lines the tail of data stays null.
                int c = Integer.parseInt(br.readLine());
                data = new String[c];

                int i = 0;
                while (true) {
                    str = br.readLine();
                    if (str == null) break;
                    allPan4.add(str);
                    data[i] = str;
                    // The lookups get "nowxbname line". Under spinner3item >= 3 the helpers
                    // rewrite that text into "name#b#d" before the native call.
                    int dpgd=getdpgd(nowxbname+" "+str);
                    int maxdpgd=getmaxdpgd(nowxbname+" "+str);

                    int ygcishu=ygcfindcishuJNI(str);

                    float dpfw=getdpfw(nowxbname+" "+str);
                    String sjt="";
                    // The arrow is only shown when both values are positive. For example, dpgd 25,
                    // maxdpgd 60 and dpfw 95 give "↑25°/60"; a dpfw of 200 would give "↓".
                    if ((maxdpgd>0)&&(dpgd>0)){
                        if (dpfw<180){sjt="↑";}else{sjt="↓";}
                    }
                    String sfx=sjt + String.valueOf(dpgd)+ "°" + "/" + String.valueOf(maxdpgd);

                    float mddxd=findmddxd(str);
                    float gcxd=0;
                    // gcxd stays 0 when mddxd is 0, and the second value is then left out of
                    // addinfo.
                    if (mddxd!=0){
                        gcxd=calxgxd(mddxd,dpgd);
                    }
                    String mddsizeinfo=findmddsizeinfo(str);

                    String addinfo="";
                    if (mddxd!=0){
                        addinfo+=getString(R.string.gotofragment3_xd)+String.format("%.01f", mddxd);
                        if ((dpgd>0)&&(gcxd!=0)){
                            addinfo+=" "+getString(R.string.gotofragment3_gcxd)+String.format("%.01f", gcxd);
                        }
                    }
                    if ((mddsizeinfo!=null)&&(mddsizeinfo.length()>0)) {
                        if (addinfo.length() == 0) addinfo =getString(R.string.gotofragment3_daxiao) + mddsizeinfo;
                        else addinfo += " " +getString(R.string.gotofragment3_daxiao) + mddsizeinfo;
                    }

                    if (addinfo.length()>0) addinfo+="<br>";

                    String title=str;
                    String h1="<big><big>";
                    // Titles longer than 30 characters are enlarged one step instead of two.
                    if (title.length()>30){h1="<big>";}
                    // The colour band is chosen in this order: maxdpgd < 0 gives the darkest
                    // colour, then dpgd > 30 the brightest, 0 < dpgd ≤ 30 the middle one, and dpgd
                    // ≤ 0 a dark one. Red hex values are used in red mode and grey ones otherwise.
                    if (redmode==1) {
                        if (maxdpgd < 0) {
                            str = "<font color='#200000'>" + h1 + title + "</font>" + "<br>" + "<font color='#200000'>" + "<small>" + addinfo + "(" + getString(R.string.gotofragment1_dqgd) + sfx + "°";
                            if (ygcishu>0){str+=" "+"已成功观测次数:"+ygcishu;}
                            str+=")" + "</font>";
                        } else {
                            if (dpgd > 0) {
                                if (dpgd > 30) {
                                    str = "<font color='#800000'>" + h1 + title + "</font>" + "<br>" + "<font color='#800000'>" + "<small>" + addinfo + "(" + getString(R.string.gotofragment1_dqgd)+ sfx + "°";
                                    if (ygcishu>0){str+=" "+"已成功观测次数:"+ygcishu;}
                                    str+=")" + "</font>";                                } else {
                                    str = "<font color='#600000'>" + h1 + title + "</font>" + "<br>" + "<font color='#600000'>" + "<small>" + addinfo + "(" + getString(R.string.gotofragment1_dqgd) + sfx + "°";
                                    if (ygcishu>0){str+=" "+"已成功观测次数:"+ygcishu;}
                                    str+=")" + "</font>";                                }
                            } else {
                                str = "<font color='#300000'>" + h1 + title + "</font>" + "<br>" + "<font color='#300000'>" + "<small>" + addinfo + "(" + getString(R.string.gotofragment1_dqgd) + sfx + "°";
                                if (ygcishu>0){str+=" "+"已成功观测次数:"+ygcishu;}
                                str+=")" + "</font>";
                            }
                        }
                    }
                    else{
                        if (maxdpgd < 0) {
                            str = "<font color='#202020'>" + h1 + title + "</font>" + "<br>" + "<font color='#202020'>" + "<small>" + addinfo + "(" + getString(R.string.gotofragment1_dqgd) + sfx + "°";
                            if (ygcishu>0){str+=" "+"已成功观测次数:"+ygcishu;}
                            str+=")" + "</font>";                        } else {
                            if (dpgd > 0) {
                                if (dpgd > 30) {
                                    str = "<font color='#808080'>" + h1 + title + "</font>" + "<br>" + "<font color='#808080'>" + "<small>" + addinfo + "(" + getString(R.string.gotofragment1_dqgd) + sfx + "°";
                                    if (ygcishu>0){str+=" "+"已成功观测次数:"+ygcishu;}
                                    str+=")" + "</font>";                                } else {
                                    str = "<font color='#505050'>" + h1 + title + "</font>" + "<br>" + "<font color='#505050'>" + "<small>" + addinfo + "(" + getString(R.string.gotofragment1_dqgd) + sfx + "°";
                                    if (ygcishu>0){str+=" "+"已成功观测次数:"+ygcishu;}
                                    str+=")" + "</font>";                                }
                            } else {
                                str = "<font color='#303030'>" + h1 + title + "</font>" + "<br>" + "<font color='#303030'>" + "<small>" + addinfo + "(" + getString(R.string.gotofragment1_dqgd) + sfx + "°";
                                if (ygcishu>0){str+=" "+"已成功观测次数:"+ygcishu;}
                                str+=")" + "</font>";
                            }
                        }
                    }

                    // allPan1, allPan4 and data each gain one entry per line, so list position p
                    // refers to the same line in all three.
                    allPan1.add(str);i++;if (i>=c) break;
                }
                stream.close();
            } else allPan1.add("Error1:" + myxbfile);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The adapter is chosen by file name. Only files whose name contains mxy.dau or kdw.dau
        // get PanAdapter10, which also receives the raw lines.
        if (myxbfile.contains("mxy.dau") || myxbfile.contains("kdw.dau")){
            PanAdapter10 adapter01 = new PanAdapter10(getActivity(), R.layout.mylist3,allPan1,allPan4,redmode);
            listview.setAdapter(adapter01);
        }
        else{
            PanAdapter adapter0 = new PanAdapter(getActivity(), R.layout.mylist, allPan1);
            listview.setAdapter(adapter0);
        }

    }

    public ListView listview;
    /**
     * The name of the asset that setspinner3 opens; it must be set before onCreateView.
     */
    public String datfilename;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view;
        if (redmode==1) {
            view = inflater.inflate(R.layout.gotofragment_10_red, container, false);
        }
        else {
            view = inflater.inflate(R.layout.gotofragment_10, container, false);
        }

        listview = (ListView) view.findViewById(R.id.gotofragment10_ListView1);
        spinner3 = (Spinner) view.findViewById(R.id.gotofragment10_spinner);
        // listview is assigned first, because loading a file through the spinner sets its adapter.
        setspinner3();

        //点击listview中的某一项的处理
        listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (data == null) {
                    return;
                }
                String item = data[position];
                // Rows without the separator string are ignored. A line "N a<sep>b c<sep>d"
                // becomes "N(nowxbname)#b#d", which keeps only the text after each separator.
                if (spinner3item >= 3) {
                    if (item.indexOf(getString(R.string.gotoFragment10_maohao))<0) return;
                    String[] s = item.split(" ");
                    String[] xz = s[1].split(getString(R.string.gotoFragment10_maohao));//赤经
                    String[] xx = s[2].split(getString(R.string.gotoFragment10_maohao));//赤纬
                    String lxyname = s[0];
                    String xbname = nowxbname;
                    item = lxyname + "(" + xbname + ")" + "#" + xz[1] + "#" + xx[1];

                    // The native state is restored again right before the host is notified.
                    restoredatetimeJNI();
                    mListener.onFragmentInteraction(Uri.parse(item));
                    return;

                } else {
                    restoredatetimeJNI();
                    // For the first three entries, the Uri is the entry name and the raw line
                    // separated by a space.
                    mListener.onFragmentInteraction(Uri.parse(nowxbname+" "+item));
                }
            }
        });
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
        // A host that does not implement the listener fails at attach time, rather than later at
        // the casts in onCreate and openxbfile.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, mListener is null, so onCreate, openxbfile and the click handler must
        // only run while the fragment is attached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public native int ygcfindcishuJNI(String m);

    public native void restoredatetimeJNI();

    /**
     * The text is "nowxbname name a<sep>b c<sep>d", so the fields sit one index later than in the
     * click handler. That holds as long as nowxbname has no space.
     */
    public int getdpgd(String s1) {
        if (spinner3item>=3) {
            if (s1.indexOf(getString(R.string.gotoFragment10_maohao))<0) return 0;
            String[] s = s1.split(" ");
            String[] xz = s[2].split(getString(R.string.gotoFragment10_maohao));//赤经
            String[] xx = s[3].split(getString(R.string.gotoFragment10_maohao));//赤纬
            // This gives the same "name#b#d" shape as the click Uri, but without the entry name in
            // brackets.
            s1=s[1]+"#"+xz[1]+"#"+xx[1];
        }

        float e1;
        try {
            byte[] b1 = s1.getBytes("gbk");
            e1 = getdpgdJNI(b1);
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        // The cast truncates toward zero: 30.9 becomes 30, which puts the row in the middle colour
        // band, not the brightest.
        return (int) e1;
    }

    public native float getdpgdJNI(byte[] b);

    public native float getdpfwJNI(byte[] b);

    /**
     * Uses the same rewrite as getdpgd but returns the float untruncated, because the caller
     * compares it with 180.
     */
    public float getdpfw(String s1) {
        if (spinner3item>=3) {
            if (s1.indexOf(getString(R.string.gotoFragment10_maohao))<0) return 0;
            String[] s = s1.split(" ");
            String[] xz = s[2].split(getString(R.string.gotoFragment10_maohao));//赤经
            String[] xx = s[3].split(getString(R.string.gotoFragment10_maohao));//赤纬
            s1=s[1]+"#"+xz[1]+"#"+xx[1];
        }

        float e1;
        try {
            byte[] b1 = s1.getBytes("gbk");
            e1 = getdpfwJNI(b1);
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        return  e1;
    }

    public int getmaxdpgd(String s1) {
        if (spinner3item>=3) {
            if (s1.indexOf(getString(R.string.gotoFragment10_maohao))<0) return 0;
            String[] s = s1.split(" ");
            String[] xz = s[2].split(getString(R.string.gotoFragment10_maohao));//赤经
            String[] xx = s[3].split(getString(R.string.gotoFragment10_maohao));//赤纬
            s1=s[1]+"#"+xz[1]+"#"+xx[1];

        }

        byte[] b1;
        float e1;
        try {
            b1 = s1.getBytes("gbk");
            e1 = getmaxdpgdJNI(b1);
        } catch (UnsupportedEncodingException e) {
            // Returns 0 both when the separator is missing and when GBK encoding is unavailable,
            // so the row is then coloured like a line with value 0.
            return 0;
        }
        return (int) e1;
    }

    public native float getmaxdpgdJNI(byte[] b);

    public native float findmddxdJNI(byte[] b);

    /**
     * Gets the raw line with no name prefix and no rewrite, whatever the spinner position.
     */
    public float findmddxd(String s1) {
        byte[] b1;
        float e1;
        try {
            b1 = s1.getBytes("gbk");
            e1 = findmddxdJNI(b1);
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        return e1;
    }

    public native String findmddsizeinfoJNI(byte[] b1);
    public String findmddsizeinfo(String s1) {
        byte[] b1;
        String e1;
        try {
            b1 = s1.getBytes("gbk");
            e1 = findmddsizeinfoJNI(b1);
        } catch (UnsupportedEncodingException e) {
            // Null marks an encoding failure, and openxbfile checks for null before using the
            // result.
            return null;
        }
        return e1;
    }

    /**
     * The air-mass value a is 0 when mdpgd is below 0. At 15 or above it is 1/sin(mdpgd°); below
     * that, sec(90−mdpgd)° is corrected by a cubic in (sec−1). The added term 0.15·a is replaced
     * by 6 when it exceeds 6 or is negative. For example, mx 5.0 at 30 gives a = 2, a term of 0.3,
     * and 5.3.
     */
    float calxgxd(float mx,int mdpgd){
        float a; //大气质量
        if (mdpgd<0) a=0;
        else if (mdpgd>=15) a=(float)(1/ Math.sin(mdpgd * Math.PI / 180));
        else {
            float a0=(float)(1/Math.cos((float)((90 - mdpgd) * Math.PI / 180)));
            a=(float)(a0-0.0018167*(a0-1)-0.002875*(a0-1)* (a0-1)-0.0008083*(a0-1)*(a0-1)*(a0-1));
        }
        float ma=a*0.15f;
        if ((ma>6)||(ma<0)) ma=6;
        return(mx+ma);
    }

    /**
     * Returns the text that onCreate writes into hxxb.dau as UTF-8.
     */
    public native String gethxdaufilecsFromJNI();

}

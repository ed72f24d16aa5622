/*
 * Lets the user record an entry for the target text passed in the "extra_data_mb" extra. onCreate
 * computes the gd string from the full extra, trims mb to a short target name, lists preset
 * descriptions from an asset file, and refills three fields with the values saved last time. On
 * confirm, onClick joins the description with optional parts, asks pdmiaoshulenJNI to accept the
 * text, passes it with mb to gcjladdJNI and finishes with RESULT_OK. setisusegcjlJNI is kept in
 * step with the checkbox, and redmode 1 switches to a red layout and recolors every view.
 */
package com.privilio.aiguantian;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class addgcjlActivity extends BaseActivity  implements View.OnClickListener {
    EditText editText_tiaojian;
    EditText editText_didian;
    EditText editText_shebei;
    EditText editText_miaoshu;

    TextView textView_mb;
    TextView textView_ts;

    TextView textView_srf;

    CheckBox checkBox;
    ListView listView;

    /**
     * Holds the raw "extra_data_mb" extra until onCreate trims it. setlistview and gcjladdJNI both
     * read the trimmed form.
     */
    String mb;
    /**
     * Built by getgdstring from the untrimmed extra. onClick appends it to the description.
     */
    String gd;

    /**
     * 1 selects the red layout, the red toast and the recoloring pass. It is also passed to the
     * list adapter.
     */
    int redmode=0;

    boolean ispro=false;//是否pro版，默认false

    /**
     * Walks the view tree depth-first. EditText, Button and CheckBox all extend TextView, so they
     * get the red text color before their own branch runs, and a CheckBox also gets the Button
     * background. The window flags and root background are set again on each recursive call.
     */
    private void setAllViewsColorRed(ViewGroup viewGroup) {
        // 隐藏状态栏和导航栏（沉浸式）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // 设置根布局的背景色为红色
        View rootView = findViewById(android.R.id.content);
        rootView.setBackgroundColor(getColor(R.color.color_redmode_bg));
        // 遍历根布局中的所有子视图，并检查它们是否是TextView
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // 如果是TextView，则更改颜色
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(getColor(R.color.color_redmode_text));
            }
            //如果是EditText
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(getColor(R.color.color_redmode_text));
                ((EditText) child).setBackgroundResource(R.drawable.myedittext_bg_redmode);
                ((EditText) child).setLongClickable(false);
                // setTextCursorDrawable and the select-handle setters need API 29 (Q). Older
                // devices keep the default cursor and handles.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) ((EditText) child).setTextCursorDrawable(R.drawable.mycursor_redmode);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) ((EditText) child).setTextSelectHandle(R.drawable.myedittext_bg_redmode);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) ((EditText) child).setTextSelectHandleLeft(R.drawable.myedittext_bg_redmode);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) ((EditText) child).setTextSelectHandleRight(R.drawable.myedittext_bg_redmode);
            }
            //如果是Button，则更改背景色
            if (child instanceof Button) {
                ((Button) child).setBackgroundColor(getColor(R.color.color_redmode_button));
            }
            // 如果是RadioButton，则更改其选中状态时的颜色
            if (child instanceof RadioButton) {
                ((RadioButton) child).setButtonTintList(ColorStateList.valueOf(getColor(R.color.color_redmode_text)));
            }
            // 如果是checkbox，则更改其选中状态时的颜色
            if (child instanceof CheckBox) {
                ((CheckBox) child).setButtonTintList(ColorStateList.valueOf(getColor(R.color.color_redmode_text)));
            }

            if (child instanceof ViewGroup) {
                // 如果是ViewGroup，则递归调用当前函数，以便处理其子视图
                setAllViewsColorRed((ViewGroup) child);
            }
        }
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded.
     */
    private boolean setSPfString(String key,String value){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }
    private String getSPfString(String key,String defaultvalue){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return  prefs.getString(key,defaultvalue);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The asset's first line gives a count n. The array is sized n+1, at most n further lines are
     * read, and the failure text goes in the last used slot. For example, a first line of "3"
     * followed by five lines keeps three lines and puts the failure text at index 3. stringList
     * and data grow in step, so a list position always indexes the matching data entry.
     */
    private void setlistview(){
        ArrayList<String> stringList = new ArrayList<String>();

        try {
            String filename="gcmssk.dau";

            // mb must already be trimmed and non-null here. The asset file is chosen by whether mb
            // contains the addgcjlactivity_shuangxing text.
            if(mb.indexOf(getString(R.string.addgcjlactivity_shuangxing))>=0){
                filename="gcmssx.dau";
            }

            InputStream is = getAssets().open(filename);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line;

            // A first line that is not an integer throws NumberFormatException, which the
            // IOException catch below does not handle.
            int n=Integer.parseInt(br.readLine());
            final String[] data=new String[n+1];
            n=0;

            while ((line = br.readLine()) != null) {
                // 处理每一行字符串
                stringList.add(line);
                data[n]=line;
                n++;
                // 最后一格留给失败项
                if(n>=data.length-1) break;
            }
            is.close();

            stringList.add(getString(R.string.addgcjlactivity_shibai));
            data[n]=getString(R.string.addgcjlactivity_shibai);

            myspinnerAdapter3 simpleAdapter=new myspinnerAdapter3(this, R.layout.myspinneritem,stringList,this.redmode);

            listView.setAdapter(simpleAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(data==null) return;
                    // Copies the chosen text into the description field. Choosing the failure item
                    // later makes onClick record issucc as 0.
                    String s=data[position];
                    editText_miaoshu.setText(s);
                }
            });


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent=getIntent();
        redmode=intent.getIntExtra("extra_data_redmode",0);

        // The layout must be set before any findViewById below.
        if (redmode == 1) {
            setContentView(R.layout.activity_addgcjl_red);
        }else {
            setContentView(R.layout.activity_addgcjl);
        }

        ispro=false;
        if(this.getString(R.string.app_name_pro)==this.getString(R.string.app_name)) ispro=true;

        mb = intent.getStringExtra("extra_data_mb");
        // gd is taken from the full extra before the trimming below changes mb.
        gd=getgdstring(mb);

        // Keeps the text after the first of these keywords that is followed by a space. split
        // treats the keyword as a regular expression. For example, "K1 abc#x" with keyword K1
        // splits into ["", "abc#x"], so mb becomes "abc#x".
        String[] keywords={this.getString(R.string.addgcjlactivity_mxyttb), this.getString(R.string.addgcjlactivity_mltttb), this.getString(R.string.addgcjlactivity_kdwettb)};
        for(int i=0;i<keywords.length;i++){
            String[] s=mb.split(keywords[i]+" ");
            if(s.length>1){
                mb=s[1];
                break;
            }
        }

        // Without "sddh", the text before the first '#' is kept, so "abc#x" becomes "abc". With
        // "sddh" after index 0, the text is cut before "sddh", then before the first space, then
        // before the first '/': "abc/d xsddh1" gives "abc/d x", then "abc/d", then "abc". With
        // "sddh" at index 0, mb is left unchanged.
        if(mb.indexOf("sddh")<0) mb=mb.split("#")[0];
        else if(mb.indexOf("sddh")>0){
            mb=mb.split("sddh")[0];
            mb=mb.split(" ")[0];
            mb=mb.split("/")[0];
        }

        editText_tiaojian=(EditText)findViewById(R.id.addgcjlactivity_editText_tiaojian);
        editText_didian=(EditText)findViewById(R.id.addgcjlactivity_editText_didian);
        editText_shebei=(EditText)findViewById(R.id.addgcjlactivity_editText_shebei);
        editText_miaoshu=(EditText)findViewById(R.id.addgcjlactivity_editText_miaoshu);

        textView_mb=(TextView)findViewById(R.id.addgcjlactivity_textView_mb);
        textView_mb.setText(mb);

        textView_ts=(TextView)findViewById(R.id.addgcjlactivity_textView_ts);

        textView_srf=(TextView)findViewById(R.id.addgcjlactivity_textView_srf);
        textView_srf.setPaintFlags(textView_srf.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView_srf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast(getString(R.string.addgcjlactivity_srf), Toast.LENGTH_LONG);;
            }
        });

        checkBox = (CheckBox) findViewById(R.id.addgcjlactivity_checkBox);
        checkBox.setOnClickListener(this);
        // The native flag is the inverse of the checkbox. onClick keeps it in step whenever the
        // box is toggled.
        setisusegcjlJNI(!checkBox.isChecked());

        listView = (ListView) findViewById(R.id.addgcjlactivity_ListView);
        setlistview();

        // 读取上次保存的条件、地点和设备
        String tj = getSPfString("addgcjlactivity_tj", "");
        String dd = getSPfString("addgcjlactivity_dd", "");
        String sm = getSPfString("addgcjlactivity_shebei", "");
        editText_tiaojian.setText(tj);
        editText_didian.setText(dd);
        editText_shebei.setText(sm);

        Button button = (Button) findViewById(R.id.addgcjlactivity_button_jl);
        button.setOnClickListener(this);
        Button button_qx = (Button) findViewById(R.id.addgcjlactivity_button_qx);
        button_qx.setOnClickListener(this);

        // Recoloring runs last so that it covers every view already configured above.
        if (redmode == 1) {
            // 获取根视图
            ViewGroup rootView = findViewById(android.R.id.content);
            setAllViewsColorRed(rootView);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id==R.id.addgcjlactivity_button_jl){

            // \R matches any line-break sequence, so a multi-line description becomes a single
            // line.
            String webmiaoshu=editText_miaoshu.getText().toString().replaceAll("\\R", " ");

            int issucc=1;
            // Only an exact match with the failure text counts as failure. The test runs before
            // any extra parts are appended.
            if(webmiaoshu.equals(this.getString(R.string.addgcjlactivity_shibai))) issucc=0;//描述为失败项时记为失败

            String tiaojian=editText_tiaojian.getText().toString();
            String didian=editText_didian.getText().toString();
            String shebei=editText_shebei.getText().toString();

            // The values are saved before validation, so they persist even when the text is
            // rejected and the screen stays open.
            setSPfString("addgcjlactivity_tj",tiaojian);
            setSPfString("addgcjlactivity_dd",didian);
            setSPfString("addgcjlactivity_shebei",shebei);

            // A zero value adds nothing. Otherwise it is rounded to one decimal with the default
            // locale, so 4.56 becomes "4.6". Each appended part is preceded by two spaces and its
            // label, for example "desc  <xd label>4.6  <gd label>↑35°/60".
            float dpxd=getmddxdJNI();
            if(dpxd!=0){
                String xd= String.format("%.1f", dpxd);
                webmiaoshu=webmiaoshu+"  "+this.getString(R.string.addgcjlactivity_xd)+xd;
            }

            if(gd.length()>0) webmiaoshu=webmiaoshu+"  "+this.getString(R.string.addgcjlactivity_gd)+gd;
            if(tiaojian.length()>0) webmiaoshu=webmiaoshu+"  "+this.getString(R.string.addgcjlactivity_tjmh)+tiaojian;
            if(didian.length()>0) webmiaoshu=webmiaoshu+"  "+this.getString(R.string.addgcjlactivity_ddmh)+didian;
            if(shebei.length()>0) webmiaoshu=webmiaoshu+"  "+this.getString(R.string.addgcjlactivity_sbmh)+shebei;

            // If the native check rejects the combined text, a message is shown in textView_ts and
            // the activity stays open for editing.
            boolean ispdwfok=pdmiaoshulenJNI(webmiaoshu);
            if(ispdwfok==false) {
                textView_ts.setText(this.getString(R.string.addgcjlactivity_mxtc));
                return;//判断失败则返回
            }

            // The trimmed mb is passed along with the combined description, and the launching
            // intent is returned unchanged.
            gcjladdJNI(issucc, mb, webmiaoshu);
            setResult(RESULT_OK, getIntent());
            finish();
        }
        else if(id==R.id.addgcjlactivity_button_qx){
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }else if(id==R.id.addgcjlactivity_checkBox){
            boolean isuse=!checkBox.isChecked();
            setisusegcjlJNI(isuse);
        }
    }

    /**
     * Inflates the red toast layout and always shows it with Toast.LENGTH_LONG.
     */
    private void showRedToast(String text,int leng) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_custom_toast_red, null);

        TextView textView = layout.findViewById(R.id.toast_text);
        textView.setText(text);

        Toast toast = new Toast(addgcjlActivity.this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    /**
     * Chooses between the red custom toast and a standard toast based on redmode.
     */
    private void showToast(String text,int leng){
        if (redmode==1){
            showRedToast(text,leng);
        }else {
            Toast.makeText(this, text, leng).show();
        }
    }

    //通过JNI得到高度角
    public int getdpgd(String webmiaoshu){

        // The text is encoded as GBK for the native call. The int cast truncates toward zero, so
        // 35.9 becomes 35.
        float jd=0;
        try {
            byte[] bytes = webmiaoshu.getBytes("gbk"); // 将字符串转换为字节数组
            jd = getdpgdJNI(bytes);
        } catch (UnsupportedEncodingException e) {
            // 不支持GBK时返回0
        }
        return (int)jd;
    }
    //通过JNI得到方位角
    public int getdpfw(String webmiaoshu){

        // Same GBK encoding and truncation as getdpgd, but calls getdpfwJNI.
        float jd=0;
        try {
            byte[] bytes = webmiaoshu.getBytes("gbk"); // 将字符串转换为字节数组
            jd = getdpfwJNI(bytes);
        } catch (UnsupportedEncodingException e) {
            // 不支持GBK时返回0
        }
        return (int)jd;
    }
    //通过JNI得到最大高度角
    public int getmaxdpgd(String webmiaoshu){

        // Same GBK encoding and truncation as getdpgd, but calls getmaxdpgdJNI.
        float jd=0;
        try {
            byte[] bytes = webmiaoshu.getBytes("gbk"); // 将字符串转换为字节数组
            jd = getmaxdpgdJNI(bytes);
        } catch (UnsupportedEncodingException e) {
            // 不支持GBK时返回0
        }
        return (int)jd;
    }
    /**
     * Produces "<arrow><dpgd>°/<maxgd>". The arrow appears only when both angles are positive: "↑"
     * when dpfw is below 180 and "↓" otherwise. For example, 35, 60 and 120 give "↑35°/60"; 35, 60
     * and 200 give "↓35°/60"; 0 and 60 give "0°/60".
     */
    public String getgdstring(String webmiaoshu){
        int dpgd=getdpgd(webmiaoshu);
        int maxgd=getmaxdpgd(webmiaoshu);
        float dpfw=getdpfw(webmiaoshu);
        String fxjp="";
        if(maxgd>0 && dpgd>0 ){
            if(dpfw<180)fxjp="↑";
            else fxjp="↓";
        }
        return fxjp+String.valueOf(dpgd)+"°"+"/"+String.valueOf(maxgd);
    }


    /**
     * The byte[] variants receive the GBK bytes produced by the wrappers above. The String
     * variants receive Java strings directly.
     */
    public native boolean pdmiaoshulenJNI(String miaoshu);
    public native  boolean gcjladdJNI(int issucc,String mb,String miaoshu);
    public native float getmddxdJNI();
    public native  float getdpgdJNI(byte[] webmiaoshu);
    public native  float getdpfwJNI(byte[] webmiaoshu);
    public native  float getmaxdpgdJNI(byte[] webmiaoshu);

    /**
     * Receives the inverse of the checkbox state, from onCreate and from each checkbox click.
     */
    public native  void setisusegcjlJNI(boolean isuse);
}

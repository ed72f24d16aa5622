/*
 * Lets the user pick a named target from seven tabbed fragment pages and hands it back to the
 * calling activity as a result. onCreate reads the red-mode and checkbox flags from the launching
 * intent, builds the fragment list and matching tab titles that MyPagerAdapter serves, and
 * restores the last page from shared preferences. A fragment reports its choice through
 * onFragmentInteraction, which stores it in mdd and shows details fetched from native methods,
 * with the name passed as GBK bytes. The button checks mdd against those native values and may
 * apply a per-day counter kept in preferences before finishing with the page, the name and the
 * checkbox state.
 */
package com.privilio.aiguantian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the interaction listener for the fragment pages, which pass their selection back
 * through onFragmentInteraction.
 */
public class GotoActivity extends BaseActivity  implements View.OnClickListener,
        gotoFragment1.OnFragmentInteractionListener,
        gotoFragment2.OnFragmentInteractionListener,
        gotoFragment10.OnFragmentInteractionListener,
        gotoFragment3.OnFragmentInteractionListener {
    /**
     * Shown only on pages 2 and above; its checked state is reported as extra_data_isdhfzxx only
     * while it is visible.
     */
    CheckBox ckbox1;
    TextView tv2;
    TextView tv3;
    ViewPager viewPager;
    /**
     * Parallel lists: list holds the seven fragments in page order and titlelist holds their tab
     * titles at the same index; MyPagerAdapter reads both by position.
     */
    List list;
    List titlelist;
    /**
     * Name chosen on the current page; it stays null until a fragment reports one and is reset to
     * null on every page change, which onClick treats as nothing selected.
     */
    String mdd = null;
    /**
     * 0 uses stock dialogs and colours, 1 uses the red theme and the redalertdialog layout.
     */
    int redmode=0;
    /**
     * Daily number of confirmed selections allowed for users whose stored VIP value is below 1.
     */
    final int gotocount_max=10;
    /**
     * Copies of the agtpzrx_gotocount and agtpzrx_dayi preferences, reloaded in onClick; dayi
     * holds the day as the eight-digit yyyyMMdd number from getdatestring.
     */
    int gotocount=0;
    int dayi=0;
    int sungaodu=0;
    /**
     * Index of the page showing, kept in step by onPageSelected and saved to preferences.
     */
    int nowpageposition=0;
    /**
     * Flags from the launching intent; isdhfzxx seeds the checkbox and the default page, and is
     * overwritten with the checkbox state just before returning.
     */
    boolean isdhfzxx,isdhzxmoved;

    /**
     * Walks the view tree recursively, recolouring text, edit fields, buttons and the tint of
     * radio buttons and check boxes. The type checks are separate ifs, so a view matching several
     * types gets every matching change: a CheckBox is also a Button and a TextView, so it gets the
     * text colour, the button background and the tint.
     */
    private void setAllViewsColorRed(ViewGroup viewGroup) {
        // 沉浸式：隐藏状态栏和导航栏
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Runs again on every recursive call; the result is the same each time.
        findViewById(android.R.id.content).setBackgroundColor(getColor(R.color.color_redmode_bg));
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(getColor(R.color.color_redmode_text));
            }
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(getColor(R.color.color_redmode_text));
                ((EditText) child).setBackgroundResource(R.drawable.myedittext_bg_redmode);
                ((EditText)child).setLongClickable(false);
                // Cursor and selection-handle drawables can only be set from API 29 on, so older
                // devices keep the default ones.
                if(android.os.Build.VERSION.SDK_INT>=29) {
                    ((EditText) child).setTextCursorDrawable(R.drawable.mycursor_redmode);
                    ((EditText) child).setTextSelectHandle(R.drawable.myedittext_bg_redmode);
                    ((EditText) child).setTextSelectHandleLeft(R.drawable.myedittext_bg_redmode);
                    ((EditText) child).setTextSelectHandleRight(R.drawable.myedittext_bg_redmode);
                }
            }
            if (child instanceof Button) {
                ((Button) child).setBackgroundColor(getColor(R.color.color_redmode_button));
            }
            if (child instanceof RadioButton) {
                ((RadioButton) child).setButtonTintList(ColorStateList.valueOf(getColor(R.color.color_redmode_text)));
            }
            if (child instanceof CheckBox) {
                ((CheckBox) child).setButtonTintList(ColorStateList.valueOf(getColor(R.color.color_redmode_text)));
            }
            if (child instanceof ViewGroup) {
                setAllViewsColorRed((ViewGroup) child);
            }
        }
    }
    /**
     * Shows a one-button notice. In normal mode it is a stock AlertDialog that back or an outside
     * touch can't cancel; in red mode the redalertdialog layout is used, and its own button has to
     * be wired to dismiss after the dialog is shown.
     */
    void showmessagebox(String message){
        // 创建对话框构建器
        AlertDialog. Builder builder = new AlertDialog. Builder(this);
        View dialogView =null;
        TextView titleTextView =null, messageTextView =null;
        Button posButton=null;
        if(redmode==0) {
            builder.setTitle(R.string.dialogtitiletishi);
            builder.setMessage(message);
            builder.setCancelable(false);
            // 添加“确定”按钮，并设置点击事件监听器
            builder.setPositiveButton(R.string.buttoncaptionqueding, new DialogInterface.OnClickListener() {
                // Left empty because the stock positive button closes the dialog by itself.
                public void onClick(DialogInterface dialog, int which) {
                }

            });
        }   else{//自定义alertdialog样式
            dialogView =  LayoutInflater.from(this).inflate(R.layout.redalertdialog, null);
            //设置自定义标题
            builder.setView(dialogView);
            titleTextView=dialogView.findViewById(R.id.title);
            messageTextView = dialogView.findViewById(R.id.message);
            posButton = dialogView.findViewById(R.id.positiveButton);
            titleTextView.setText(R.string.dialogtitiletishi);
            messageTextView.setText(message);
        }
        final AlertDialog lsdialog = builder.create();
        // 显示对话框
        lsdialog.show();
        // 如果自定义对话框，为按钮设置关闭对话框的点击事件
        if(redmode==1) {
            // The layout's button has no built-in dismiss behaviour, so the dialog is closed here
            // explicitly.
            posButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lsdialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto);
        // Called once before the pages are built; restoredatetimeJNI is called after each
        // selection is displayed.
        backupdatetimeJNI();
        Intent it = getIntent();
        redmode=it.getIntExtra("extra_data_redmode", 0);
        isdhfzxx=it.getBooleanExtra("extra_data_isdhfzxx", false);
        isdhzxmoved=it.getBooleanExtra("extra_data_isdhzxmoved", false);

        ckbox1 =  findViewById(R.id.gotoactivity_checkBox);
        // Hidden until the starting page is known; the visibility is set again after the page is
        // restored.
        ckbox1.setVisibility(View.INVISIBLE);
        ckbox1.setChecked(isdhfzxx);
        // Checking the box shows a notice unless the caller passed isdhzxmoved as true; unchecking
        // does nothing.
        ckbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if(!isdhzxmoved) {
                        showmessagebox(getString(R.string.gotoactivity_fzxxtt));
                    }
                }
            }
        });

        TabLayout tabLayout =  findViewById(R.id.gotoactivity_tablayout);
        // Pages are built in tab order: four gotoFragment1 pages, each given a different data
        // file, then gotoFragment3, gotoFragment10 and gotoFragment2. Each title is copied from
        // the layout's tab at the same index, so the layout must define at least seven tabs or
        // getTabAt returns null.
        list=new ArrayList();
        titlelist=new ArrayList();
        gotoFragment1 f=new gotoFragment1();
        f.datfilename="xzcn2.dau";
        f.redmode=redmode;
        list.add(f);
        titlelist.add(tabLayout.getTabAt(0).getText());
        f=new gotoFragment1();
        f.datfilename="jjxz.dau";
        f.redmode=redmode;
        list.add(f);
        titlelist.add(tabLayout.getTabAt(1).getText());
        f=new gotoFragment1();
        f.datfilename="cx2.dau";
        f.redmode=redmode;
        list.add(f);
        titlelist.add(tabLayout.getTabAt(2).getText());
        f=new gotoFragment1();
        f.datfilename="sx2.dau";
        f.redmode=redmode;
        list.add(f);
        titlelist.add(tabLayout.getTabAt(3).getText());
        // Tab 4's title is replaced from a string resource before it is copied into titlelist.
        tabLayout.getTabAt(4).setText(getString(R.string.gotoactivity_tuijian));
        gotoFragment3 f3=new gotoFragment3();
        f3.datfilename="tj.dau";
        f3.redmode=redmode;
        list.add(f3);
        titlelist.add(tabLayout.getTabAt(4).getText());
        gotoFragment10 f10=new gotoFragment10();
        f10.datfilename="xingbiao.dau";
        f10.redmode=redmode;
        list.add(f10);
        titlelist.add(tabLayout.getTabAt(5).getText());
        gotoFragment2 f2=new gotoFragment2();
        f2.redmode=redmode;
        list.add(f2);
        titlelist.add(tabLayout.getTabAt(6).getText());

        viewPager =  findViewById(R.id.gotoactivity_viewpager);
        FragmentManager fm= getSupportFragmentManager();
        MyPagerAdapter myFragmentPagerAdapter = new MyPagerAdapter(fm);
        viewPager.setAdapter(myFragmentPagerAdapter);
        // A saved page wins; with none saved (-1) the default is page 4 when isdhfzxx is set, else
        // page 0.
        int lspn=getSPfInt("gotoactivity_pageitem",-1);
        if(lspn==-1){
            if(isdhfzxx){
                lspn=4;
            }else{
                lspn=0;
            }
        }
        viewPager.setCurrentItem(lspn);
        nowpageposition =lspn;
        // Same rule as onPageSelected: hidden on pages 0 and 1, shown from page 2 on.
        if(nowpageposition <2){
            ckbox1.setVisibility(View.INVISIBLE);
        }else{
            ckbox1.setVisibility(View.VISIBLE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int i) {
                // Each page change saves the index and clears the selection and both info texts,
                // so a choice never carries over from another page.
                if( i <2 ) {
                    ckbox1.setVisibility(View.INVISIBLE);
                }else{
                    ckbox1.setVisibility(View.VISIBLE);
                }
                nowpageposition =i;
                setSPfInt("gotoactivity_pageitem", nowpageposition);

                mdd=null;
                tv2.setText("");
                tv3.setText("");
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter's getPageTitle, which is why the
        // titles were copied from the layout's tabs first.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        //关联
        tabLayout.setupWithViewPager(viewPager);

        Button button1 =  findViewById(R.id.gotoactivity_button1);
        button1.setOnClickListener(this);

        tv2 =  findViewById(R.id.gotoactivity_textView2);
        tv2.setText("");

        tv3 =  findViewById(R.id.gotoactivity_textView3);
        tv3.setText("");

        // Red styling runs last so it also reaches every view set up above.
        if(redmode==1) {
            tabLayout.setSelectedTabIndicatorColor(getColor(R.color.color_redmode_text));
            ViewGroup contentView = findViewById(android.R.id.content);
            setAllViewsColorRed(contentView);
        }
    }

    /**
     * Writes synchronously with commit and returns whether the write succeeded; the callers here
     * ignore the result.
     */
    private boolean setSPfInt(String key, int i){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt(key, i);
        return editor.commit();
    }
    private int getSPfInt(String key,int defval){
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getInt(key, defval);
    }

    /**
     * Returns the local date as yyyyMMdd, zero-padded so that parseInt gives an eight-digit number
     * that changes once a day; Calendar months start at 0, so month index 2 plus 1 prints as 03.
     */
    String getdatestring() {
        long timestamp = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1; // 月份从0开始，所以要加1
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return String.format("%04d%02d%02d",year, month, day);
    }
    /**
     * Checks the selection, then returns it either at once or, for limited users, through a
     * counting dialog.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.gotoactivity_button1) {
             if(mdd==null){
                 Toast.makeText(this, R.string.gotoactivity_qxzmb, Toast.LENGTH_SHORT).show();
             }else{
                 // Rejects the name equal to the gotoactivity_sun string while getdpgd is above
                 // zero.
                 if(mdd.equals(getString(R.string.gotoactivity_sun)) && getdpgd(mdd)>0.0f){
                     Toast.makeText(this, R.string.gotoactivity_bzcdxty, Toast.LENGTH_LONG).show();
                     return;
                 }
                 // A zero from getdpgd is treated as the name not being found.
                 if(getdpgd(mdd)==0.0f){
                     Toast.makeText(this, R.string.gotoactivity_wzdmb, Toast.LENGTH_LONG).show();
                     return;
                 }
                 int vipvalue=getSPfInt("agtpzrx_vipvalue",0);
                 // The daily limit applies only when the stored VIP value is below 1 and either
                 // the name contains the gotoactivity_biao string or page 4 is showing.
                 if(vipvalue<1 && (mdd.indexOf(getString(R.string.gotoactivity_biao))>=0 || nowpageposition ==4)){
                    gotocount=getSPfInt("agtpzrx_gotocount",0);
                    dayi=getSPfInt("agtpzrx_dayi",0);
                    int d=Integer.parseInt(getdatestring());
                    // On a new day the count restarts at zero and the day is stored; the reset
                    // count itself is saved only when a selection is confirmed.
                    if(dayi!=d){
                        dayi=d;
                        gotocount=0;
                        setSPfInt("agtpzrx_dayi",dayi);
                    }
                    // The message shows the limit and the count used so far, for example 10
                    // allowed with 3 used.
                    String message = getString(R.string.cameraactivity_cjdwcsxz) + String.valueOf(gotocount_max) + getString(R.string.cameraactivity_cjdwcsxz2) + String.valueOf(gotocount) + getString(R.string.cameraactivity_cjdwcsxz3);
                    // 创建对话框构建器
                    AlertDialog. Builder builder = new AlertDialog. Builder(this);
                    View dialogView =null;
                    TextView titleTextView =null, messageTextView =null;
                    Button posButton=null;
                    if(redmode==0) {
                        builder.setTitle(R.string.dialogtitiletishi);
                        builder.setMessage(message);
                        builder.setCancelable(false);
                        // 添加“确定”按钮，并设置点击事件监听器
                        builder.setPositiveButton(R.string.buttoncaptionqueding, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming counts one use and returns the choice only while
                                // under the limit; at 10 of 10 the stock dialog just closes and
                                // the activity stays open.
                                if (gotocount < gotocount_max) {
                                    gotocount++;
                                    setSPfInt("agtpzrx_gotocount", gotocount);
                                    // The launching intent is reused as the result, so its
                                    // incoming extras go back along with the new ones.
                                    Intent it = getIntent();
                                    ViewPager v = findViewById(R.id.gotoactivity_viewpager);
                                    // The page index plus one, so page 0 is reported as 1 and page
                                    // 6 as 7.
                                    it.putExtra("extra_data_type", v.getCurrentItem() + 1);
                                    it.putExtra("extra_data_mdd", mdd);
                                    // The box counts only while visible, so a box left checked on
                                    // a later page is ignored on pages 0 and 1.
                                    if (ckbox1.isChecked() && ckbox1.getVisibility() == View.VISIBLE) {
                                        isdhfzxx = true;
                                    } else {
                                        isdhfzxx = false;
                                    }
                                    it.putExtra("extra_data_isdhfzxx", isdhfzxx);
                                    setResult(RESULT_OK, it);
                                    finish();
                                }

                            }

                        });
                    }   else{//自定义alertdialog样式
                        dialogView =  LayoutInflater.from(this).inflate(R.layout.redalertdialog, null);
                        //设置自定义标题
                        builder.setView(dialogView);
                        titleTextView=dialogView.findViewById(R.id.title);
                        messageTextView = dialogView.findViewById(R.id.message);
                        posButton = dialogView.findViewById(R.id.positiveButton);
                        titleTextView.setText(R.string.dialogtitiletishi);
                        messageTextView.setText(message);
                    }
                    final AlertDialog lsdialog = builder.create();
                    // 如果自定义对话框，为按钮设置点击事件
                    if(redmode==1) {
                        // Red mode needs its own handler on the layout's button, doing the same
                        // count-and-return and then dismissing the dialog, which also happens when
                        // the limit is reached.
                        posButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (gotocount < gotocount_max) {
                                    gotocount++;
                                    setSPfInt("agtpzrx_gotocount", gotocount);
                                    Intent it = getIntent();
                                    ViewPager v = findViewById(R.id.gotoactivity_viewpager);
                                    it.putExtra("extra_data_type", v.getCurrentItem() + 1);
                                    it.putExtra("extra_data_mdd", mdd);
                                    if (ckbox1.isChecked() && ckbox1.getVisibility() == View.VISIBLE) {
                                        isdhfzxx = true;
                                    } else {
                                        isdhfzxx = false;
                                    }
                                    it.putExtra("extra_data_isdhfzxx", isdhfzxx);
                                    setResult(RESULT_OK, it);
                                    finish();
                                }
                                lsdialog.dismiss();
                            }
                        });
                    }
                    // 显示对话框
                    lsdialog.show();

                    // The result is now left to the dialog's button.
                    return;
                 }
                // Unlimited path: the choice is returned straight away.
                Intent it = getIntent();
                ViewPager v =  findViewById(R.id.gotoactivity_viewpager);
                it.putExtra("extra_data_type", v.getCurrentItem()+1);
                it.putExtra("extra_data_mdd", mdd);
                if(ckbox1.isChecked() && ckbox1.getVisibility()==View.VISIBLE){
                    isdhfzxx =true;
                }else{
                    isdhfzxx =false;
                }
                it.putExtra("extra_data_isdhfzxx", isdhfzxx);
                setResult(RESULT_OK, it);
                finish();
            }
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        mdd=uri.toString();
        // 更新数据
        float dpgd=getdpgd(mdd);
        if(dpgd==0.0f){
            tv3.setText("error");
        }else{
            int mxgd = getmaxdpgd(mdd);
            float dpfw = getdpfw(mdd);
            String updown="";
            // An arrow is added only when both the max and the current value are positive: ↑ when
            // getdpfw is below 180, ↓ otherwise. The int cast truncates, so 35.7 with a max of 60
            // shows as ↑35°/60°.
            if(mxgd>0 && dpgd>0.0f) {
                if (dpfw < 180.0f) {
                    updown = "↑";
                } else {
                    updown = "↓";
                }
            }
            String str=getString(R.string.gotoactivity_dqgd)+updown+String.valueOf((int)dpgd)+"°/"+String.valueOf(mxgd)+"°";
            float xd=findmddxd(mdd);
            // A zero from findmddxd is left out; any other value is shown with one decimal place.
            if(xd!=0.0f){
                str+=" "+getString(R.string.gotoactivity_xd)+String.format("%.1f", xd);
            }
            String daxiao=findmddsizeinfo(mdd);
            // Size info is appended only when it is neither null nor empty.
            if(daxiao!=null && daxiao.length()>0){
                str+=getString(R.string.gotofragment3_daxiao)+daxiao;
            }
            tv3.setText(str);
        }
        tv2.setText(mdd);
        restoredatetimeJNI();
    }


    /**
     * The name is passed to native code as GBK bytes; unlike the other wrappers this one has no
     * early return, so if encoding failed a null array would be passed on.
     */
    private float getdpgd(String mddname){
        byte[] b=null;
        try {
            b = mddname.getBytes("gbk");
        } catch (UnsupportedEncodingException ignored) {}
        return getdpgdJNI(b);
    }
    public float findmddxd(String mddname){
        byte[] b=null;
        try {
            b = mddname.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            // Returns 0 when GBK is unavailable, which onFragmentInteraction treats as no value.
            return 0.0f;
        }
        return findmddxdJNI(b);
    }

    public  int getdpfw(String mddname){
        byte[] b=null;
        try {
            b = mddname.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        // The native float is truncated toward zero, so 179.9 becomes 179 and still counts as
        // below 180.
        return (int)getdpfwJNI(b);
    }
    public  int getmaxdpgd(String mddname) {
        byte[] b=null;
        try {
            b = mddname.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        return (int)getmaxdpgdJNI(b);
    }

    public String findmddsizeinfo(String mddname){
        byte[] b=null;
        try {
            b = mddname.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            // Null on encoding failure; onFragmentInteraction skips null or empty size info.
            return null;
        }
        return findmddsizeinfoJNI(b);
    }
    public native int getsungaoduJNI();
    public native float getdpgdJNI(byte[] b);
    public native float getdpfwJNI(byte[] b);
    public native float getmaxdpgdJNI(byte[] b);
    public native float findmddxdJNI(byte[] b);
    public native String findmddsizeinfoJNI(byte[] b);
    public native void backupdatetimeJNI();
    public native void restoredatetimeJNI();

    /**
     * Serves the prebuilt fragments from list and their titles from titlelist by position; getItem
     * hands back the same instances each time it is asked.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return (Fragment)list.get(position);
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return (String)titlelist.get(position);
        }
    }

}

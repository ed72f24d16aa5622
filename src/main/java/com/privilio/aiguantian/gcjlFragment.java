/*
 * Shows a date-filtered list of records fetched from native code, and can export the screen as an
 * image. The user picks year, month and day in three cascading spinners. cha turns those choices
 * into numbers, calls gcjlgetdaufilecsJNI, parses the newline-separated reply into HTML list rows
 * and a summary line, and installs a new PanAdapter. Tapping a row passes its first field to the
 * host activity through OnFragmentInteractionListener. The share button draws the header,
 * spinners, summary and list rows into one bitmap, then shares it from the cache directory or
 * saves it to MediaStore, depending on a stored preference.
 */
package com.privilio.aiguantian;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class gcjlFragment extends Fragment {
    /**
     * agttextview and wqbxstextview are built in code and never added to the layout; they exist
     * only to be drawn into the share bitmap.
     */
    TextView agttextview;
    TextView wqbxstextview;
    public Button button;
    Button fxbutton;
    public ListView listview;


    /**
     * The adapter currently on listview is kept so createfxbitmap can build every row view itself,
     * including rows scrolled off screen.
     */
    PanAdapter listviewadapter;


    private OnFragmentInteractionListener mListener;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Both strings go into the arguments bundle, so onCreate can read them back even when the
     * framework recreates the fragment through the no-argument constructor.
     */
    public static gcjlFragment newInstance(String param1, String param2) {
        gcjlFragment fragment = new gcjlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }







    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }
    public gcjlFragment() {

    }

    public native String gcjlgetdaufilecsJNI(int zl,int zl2,int zl3);
    /**
     * The result is either null or empty, or a date as year-month-day that onCreateView splits on
     * '-' to preselect the spinners.
     */
    public native String gcjlgetlastdayJNI();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * The value 1 selects the red layout, colors, dropdown layouts and toast; any other value
     * selects the normal look. The layout and spinner adapters read it only in onCreateView, while
     * cha and showToast read it on every call, so it must be set before the view is created.
     */
    public int redmode=0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // deletefxfile does not remove the cached share image now; it only registers it for
        // deletion when the VM exits normally.
        deletefxfile();
    }

    /**
     * Holds the first field of each returned record, indexed by list position, so a tapped row
     * maps back to its record; one extra slot holds "......" for the overflow row.
     */
    String[] data=null;

    /**
     * These are the selected positions of the year, month and day spinners. Year position 0 is
     * 2026, and the last entry of each spinner is the "all" label, at position 12 for month and 31
     * for day.
     */
    int spinner1item=0;
    int spinner2item=0;
    int spinner3item=0;
    public TextView textView;


    /**
     * Runs the native query for the current spinner state and rebuilds the list and summary. For
     * example, year position 1, month position 4 and day position 31, all visible, give yy=2027,
     * mm=5, dd=32, which is then reset to 0. A hidden day spinner leaves mm and dd at 0. A hidden
     * month spinner also leaves yy at 0, because choosing the year "all" hides both spinners.
     */
    public void cha()
    {
        int yy=0;
        int mm=0;
        int dd=0;
        if(spinner3.getVisibility()== View.VISIBLE)
        {
            // Month "all" is position 12 but never reaches mm, because choosing it hides spinner3
            // and skips this branch.
            mm=spinner2item+1;
            dd=spinner3item+1;
            // The day "all" entry at position 31 becomes 32 here and is sent as 0.
            if(dd>31) dd=0;
        }
        if(spinner2.getVisibility()== View.VISIBLE) yy=spinner1item+2026;
        String result=gcjlgetdaufilecsJNI(yy,mm,dd);
        // The \R pattern splits on \n, \r\n or \r, so either line ending works. A non-numeric
        // first line makes Integer.parseInt throw NumberFormatException.
        String[] res=result.split("\\R");

        int jilu=Integer.parseInt(res[0]);
        if(jilu>0)
        {



            ArrayList<String> data = new ArrayList<String>();
            // res[8] counts the records actually included, which can be fewer than the total jilu.
            // Records start at res[9], five lines each, so record i begins at 9+5*i; with cs=2 the
            // loop reads res[9..13] and res[14..18].
            int cs=Integer.parseInt(res[8]);


            int ss=9;

            String a0;
            String a1;
            int a2;
            String a3;
            String a4;
            String s1;
            String s2;
            // The extra slot is for the overflow placeholder row added below.
            this.data=new String[cs+1];
            for(int i=0;i<cs;i++)
            {
                a0=res[ss];
                this.data[i]=a0;
                a1=res[ss+1];
                // The third line of a record is a flag. The value 1 picks the brighter color and
                // the status text with a4 inserted between two strings; any other value picks the
                // darker color and the alternate status text.
                a2=Integer.parseInt(res[ss+2]);
                a3=res[ss+3];
                a4=res[ss+4];
                String color;
                if(redmode==1) {
                    color = a2==1 ? "#800000" : "#600000";
                }
                else
                {
                    color = a2==1 ? "#808080" : "#606060";
                }
                // Each row is HTML markup for PanAdapter: the first field in large type, the
                // fourth in small type, the status text, and the second field on its own line only
                // when it is non-empty.
                s1="<br><font color='"+color+"'>";
                s1+="<big>"+a0+"</font><br>";
                s1+="<font color='"+color+"'>";
                s1+="<small><small> "+a3+"</font>";
                s2="<font color='"+color+"'>";
                if(a2==1)
                {
                    s2+=("  "+getString(R.string.gcjlfragment_di)+a4+getString(R.string.gcjlfragment_cicggc));
                }
                else
                {
                    s2+=("  "+getString(R.string.gcjlfragment_gcsb));
                }
                s2+="</font>";
                s1+=s2;
                if(a1.length()>0)
                {
                    s1+=("<br><font color='"+color+"'> "+a1+"</font>");
                }
                data.add(s1);
                ss+=5;
            }
            // When fewer records came back than the total, a placeholder row shows the remaining
            // count jilu-cs. Its data slot is "......", so tapping it passes that string to the
            // listener.
            if(cs<jilu)
            {
                String color;
                if(redmode==1) {
                    color = "#800000";
                }
                else
                {
                    color = "#808080";
                }
                s1="<br><font color='"+color+"'>";
                s1+=("<big>......</font><br>");
                s1+="<font color='"+color+"'>";
                s1+="<small><small> "+getString(R.string.gcjlfragment_hy)+String.valueOf(jilu-cs)+getString(R.string.gcjlfragment_gjlwlc)+"</font>";
                this.data[cs]="......";
                data.add(s1);
            }

            PanAdapter adapter = new PanAdapter(getActivity(),R.layout.mylist,data);
            listview.setAdapter(adapter);
            listviewadapter=adapter;



            // The listener is reinstalled on each query and reads this.data at tap time, so it
            // maps positions against the latest result.
            listview.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if(gcjlFragment.this.data==null) return;
                            String ss=gcjlFragment.this.data[position];
                            mListener.onFragmentInteraction(Uri.parse(ss));
                        }
                    }
            );


        }
        else
        {

            // With no records, an empty adapter clears the previous rows; this.data keeps its old
            // contents, but no row exists to tap.
            ArrayList<String> data = new ArrayList<String>();


            PanAdapter adapter = new PanAdapter(getActivity(),R.layout.mylist,data);
            listview.setAdapter(adapter);
            listviewadapter=adapter;


        }

        String s="";
        if(jilu==0) s=getString(R.string.gcjlfragment_wujilu);
            else {
            // The summary places res[1] to res[3] in the first parentheses, then res[4] and res[5]
            // to res[7] in the second. When jilu is 0, only res[0] is read.
            s=getString(R.string.gcjlfragment_gzd)+String.valueOf(jilu)+getString(R.string.gcjlfragment_tgcjl);
            int v=1;
            s+=("("+getString(R.string.ygcfragment_mxyttb)+res[v++]);
            s+=("  "+getString(R.string.ygcfragment_kdwettb)+res[v++]);
            s+=("  "+getString(R.string.ygcfragment_mltttb)+res[v++]+")\n");
            s+=getString(R.string.gcjlfragment_qizhong)+res[v++]+getString(R.string.gcjlfragment_gttscgc);
            s+=("("+getString(R.string.ygcfragment_mxyttb)+res[v++]);
            s+=("  "+getString(R.string.ygcfragment_kdwettb)+res[v++]);
            s+=("  "+getString(R.string.ygcfragment_mltttb)+res[v++]+")");
        }
        textView.setText(s);

    }

    /**
     * The order of steps matters. The spinner positions must be set before each setspinnerN calls
     * setSelection. All three spinners must exist before cha reads their visibility. listview must
     * be assigned before cha installs an adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutid;
        if(redmode==1) layoutid=R.layout.fragment_gcjl_redmode;
            else layoutid=R.layout.fragment_gcjl;

        View view = inflater.inflate(layoutid, container, false);


        fxbutton=(Button)view.findViewById(R.id.gcjlfragment_button_fx);
        textView = (TextView) view.findViewById(R.id.gcjlfragment_textView);
        button=(Button)view.findViewById(R.id.gcjlfragment_button);

        // These views are only sized by measuretextview at share time, because the root width is
        // unknown until layout.
        agttextview = createagttextview();
        wqbxstextview = createwqbxstextview();


        TextView textView2 = (TextView) view.findViewById(R.id.gcjlfragment_textView2);
        TextView textView3 = (TextView) view.findViewById(R.id.gcjlfragment_textView3);

        if (redmode==1){
            Context context = getContext();
            textView.setTextColor(context.getColor(R.color.color_redmode_text));
            button.setTextColor(context.getColor(R.color.color_redmode_text));
            button.setBackgroundColor(context.getColor(R.color.color_redmode_button));
            fxbutton.setTextColor(context.getColor(R.color.color_redmode_text));
            fxbutton.setBackgroundColor(context.getColor(R.color.color_redmode_button));
            agttextview.setTextColor(context.getColor(R.color.color_redmode_text));
            wqbxstextview.setTextColor(context.getColor(R.color.color_redmode_text));
            textView2.setTextColor(context.getColor(R.color.color_redmode_text));
            textView3.setTextColor(context.getColor(R.color.color_redmode_text));
        }
        else{
            // Normal mode uses fixed ARGB colors; the two buttons and textView3 keep their layout
            // colors.
            textView.setTextColor(0xff00E5FF);
            agttextview.setTextColor(0xff00E5FF);
            wqbxstextview.setTextColor(0xff808080);
            textView2.setTextColor(0xff00E5FF);
        }

        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        cha();


                    }
                }
        );

        fxbutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fenxiang();
                    }
                }
        );


        // The native last-day string sets the starting positions; for example, "2027-03-15" gives
        // positions 1, 2 and 14. When it is null or empty, today's date from Calendar is used
        // instead.
        String lastdayres=gcjlgetlastdayJNI();
        if(lastdayres!=null&&lastdayres.length()>0)
        {
                String[] ress=lastdayres.split("-");
                spinner1item=Integer.parseInt(ress[0])-2026;
                spinner2item=Integer.parseInt(ress[1])-1;
                spinner3item=Integer.parseInt(ress[2])-1;

        }
        else
        {
            long timestamp=System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            int y=cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so it gets +1 here and -1 again below.
            int m=cal.get(Calendar.MONTH)+1;
            int d=cal.get(Calendar.DAY_OF_MONTH);


            spinner1item=y-2026;
            spinner2item=m-1;
            spinner3item=d-1;

        }



        spinner1 = (Spinner)view.findViewById(R.id.gcjlfragment_spinner1);
        setspinner1();
        spinner2 = (Spinner)view.findViewById(R.id.gcjlfragment_spinner2);
        setspinner2();
        spinner3 = (Spinner)view.findViewById(R.id.gcjlfragment_spinner3);
        setspinner3();



        listview = (ListView)view.findViewById(R.id.gcjlfragment_ListView);
        // The first query runs as soon as the view is built, using the preselected date.
        cha();

        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // createfxbitmap and measuretextview use the root's width and screen position.
        rootview=view;
        return view;
    }

    View rootview;




    /**
     * The call is forwarded only while a host is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails at once with a
        // RuntimeException instead of later at the first row tap.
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
        mListener = null;
    }



    Spinner spinner1;
    Spinner spinner2;
    Spinner spinner3;

    /**
     * Fills the year spinner with 2026 through the current calendar year plus the "all" label.
     * Choosing "all" hides the month and day spinners. Choosing a year while the month spinner is
     * hidden reveals it at its "all" entry, position 12, so the day spinner stays hidden.
     */
    private void setspinner1()
    {
        long timestamp=System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int max=cal.get(Calendar.YEAR);

        ArrayList datalist = new ArrayList();
        for(int i=2026;i<=max;i++) datalist.add(String.valueOf(i)+getString(R.string.gcjlfragment_nian));
        datalist.add(getString(R.string.gcjlfragment_suoyou));

        myspinnerAdapter2 adapter=new myspinnerAdapter2(getActivity(),R.layout.myspinneritem,datalist,redmode);

        if(redmode==1) adapter.setDropDownViewResource(R.layout.myspinneritemdropdown_red);
        else adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner1.setAdapter(adapter);
        spinner1.setSelection(spinner1item);
        spinner1.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView parent, View view,
                                               int position, long id)
                    {
                        if (position >= 0)
                        {
                            spinner1item=position;
                            String ss=(String)datalist.get(position);
                            // The "all" choice is detected by comparing label text, not position.
                            if(ss.equals(getString(R.string.gcjlfragment_suoyou)))
                            {
                                spinner2.setVisibility(View.INVISIBLE);
                                spinner3.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                if(spinner2.getVisibility()==View.INVISIBLE)
                                {
                                    spinner2.setVisibility(View.VISIBLE);
                                    spinner2item=12;
                                    spinner2.setSelection(spinner2item);
                                }
                            }
                        }
                    }
                    public void onNothingSelected(AdapterView parent) {}
                }
        );

    }
    /**
     * Fills the month spinner with 12 months plus "all" at position 12. Choosing "all" hides the
     * day spinner. Choosing a month while the day spinner is hidden reveals it at its "all" entry,
     * position 31.
     */
    private  void setspinner2()
    {
        ArrayList datalist = new ArrayList();
        for(int i=1;i<=12;i++) datalist.add(String.valueOf(i)+getString(R.string.gcjlfragment_yue));
        datalist.add(getString(R.string.gcjlfragment_suoyou));

        myspinnerAdapter2 adapter=new myspinnerAdapter2(getActivity(),R.layout.myspinneritem,datalist,redmode);
        if(redmode==1) adapter.setDropDownViewResource(R.layout.myspinneritemdropdown_red);
        else adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        spinner2.setAdapter(adapter);
        spinner2.setSelection(spinner2item);
        spinner2.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView parent, View view,
                                               int position, long id)
                    {
                        if (position >= 0)
                        {
                            spinner2item=position;
                            String ss=(String)datalist.get(position);
                            if(ss.equals(getString(R.string.gcjlfragment_suoyou)))
                            {
                                spinner3.setVisibility(View.INVISIBLE);
                            }
                            else
                            {
                                if(spinner3.getVisibility()==View.INVISIBLE)
                                {
                                    spinner3.setVisibility(View.VISIBLE);
                                    spinner3item=31;
                                    spinner3.setSelection(spinner3item);
                                }
                            }
                        }
                    }
                    public void onNothingSelected(AdapterView parent) {}
                }
        );
    }
    /**
     * Fills the day spinner with 31 days plus "all" at position 31. The spinner only records the
     * position; cha turns position 31 into 0.
     */
    private void setspinner3()
    {
        ArrayList datalist = new ArrayList();
        for(int i=1;i<=31;i++) datalist.add(String.valueOf(i)+getString(R.string.gcjlfragment_ri));
        datalist.add(getString(R.string.gcjlfragment_suoyou));

        myspinnerAdapter2 adapter=new myspinnerAdapter2(getActivity(),R.layout.myspinneritem,datalist,redmode);
        if(redmode==1) adapter.setDropDownViewResource(R.layout.myspinneritemdropdown_red);
        else adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        spinner3.setAdapter(adapter);
        spinner3.setSelection(spinner3item);
        spinner3.setOnItemSelectedListener(
                new Spinner.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView parent, View view,
                                               int position, long id)
                    {
                        if (position >= 0)
                        {
                            spinner3item=position;
                        }
                    }
                    public void onNothingSelected(AdapterView parent) {}
                }
        );
    }


    /**
     * Returns the window background color when it is a plain ColorDrawable. It returns 0 when it
     * is any other drawable or the fragment has no activity.
     */
    private int getDecorViewBackgroundColor()
    {
        if(getActivity()==null){
            return 0;
        }
        View decorView = getActivity().getWindow().getDecorView();
        if (decorView.getBackground() instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) decorView.getBackground();
            int backgroundColor = colorDrawable.getColor();
            return backgroundColor;
        }
        return 0; // 如果背景不可用或非 ColorDrawable，返回 0
    }

    /**
     * In red mode the share image uses the fixed red background color; otherwise it matches the
     * window.
     */
    private int getbackgroundcolor()
    {
        if(redmode==1) return requireContext().getColor(R.color.color_redmode_bg);
        return getDecorViewBackgroundColor();
    }





    /**
     * Builds the header line drawn at the top of the share image.
     */
    private  TextView createagttextview()
    {
        TextView tt = new TextView(requireContext());
        tt.setText(getString(R.string.gcjlfragment_agtfzwyjgoto));
        tt.setTextSize(16);
        return tt;
    }

    /**
     * Builds the footer line drawn when not every row fits in the share image.
     */
    private TextView createwqbxstextview()
    {
        TextView tt = new TextView(requireContext());
        tt.setText(getString(R.string.gcjlfragment_wqbxs));
        tt.setTextSize(16);
        return tt;
    }

    /**
     * Gives a detached TextView the root width, measures it at exactly that width with unbounded
     * height, and lays it out at the origin so getHeight and draw produce wrapped text. The root
     * must already be laid out; before that its width is 0.
     */
    private void measuretextview(TextView tt)
    {
        int rootwidth=rootview.getWidth();

        tt.setLayoutParams(new ViewGroup.LayoutParams(rootwidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        tt.measure(
                View.MeasureSpec.makeMeasureSpec(rootwidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tt.layout(0, 0, rootwidth, tt.getMeasuredHeight());
    }

    /**
     * Composes the share image in unscaled layout pixels, then applies one scale factor to all of
     * it. Positions of the summary, spinners and list are taken relative to the root's screen
     * position, and everything is shifted down by the header height.
     */
    private Bitmap createfxbitmap()
    {
        int[] location = new int[2];
        location[0]=0;
        location[1]=0;
        rootview.getLocationOnScreen(location);


        int[] location1 = new int[2];
        int[] location2 = new int[2];
        int[] location3 = new int[2];
        int[] location4 = new int[2];
        int[] location5 = new int[2];


        location1[0]=0;
        location1[1]=0;
        textView.getLocationOnScreen(location1);

        location2[0]=0;
        location2[1]=0;
        spinner1.getLocationOnScreen(location2);

        location3[0]=0;
        location3[1]=0;
        spinner2.getLocationOnScreen(location3);

        location4[0]=0;
        location4[1]=0;
        spinner3.getLocationOnScreen(location4);

        location5[0]=0;
        location5[1]=0;
        listview.getLocationOnScreen(location5);

        location1[0]-=location[0];
        location1[1]-=location[1];
        location2[0]-=location[0];
        location2[1]-=location[1];
        location3[0]-=location[0];
        location3[1]-=location[1];
        location4[0]-=location[0];
        location4[1]-=location[1];
        location5[0]-=location[0];
        location5[1]-=location[1];

        measuretextview(agttextview);
        int agth=agttextview.getHeight();

        int[] location0 = new int[2];
        location0[0]=location1[0];
        // The header sits at the summary's x and at half the first spinner's vertical offset,
        // above the spinners.
        location0[1]=location2[1]/2;

        // Everything below the header moves down by its height so the two don't overlap.
        location1[1]+=agth;
        location5[1]+=agth;
        location2[1]+=agth;
        location3[1]+=agth;
        location4[1]+=agth;


        // pppp tracks the total image height in unscaled pixels; it starts at the list top plus a
        // 50-pixel margin.
        int pppp=location5[1]+50;

        // Doubling a view's left offset and adding its width gives equal side margins; the wider
        // of the list and summary wins. For example, a list at x=20 with width 1040 gives 1080.
        int w1=location5[0]*2+listview.getWidth();
        int w2=location1[0]*2+textView.getWidth();

        final int targetwidthx=(w2>w1)?w2:w1;

        // Divider height counts only when the list has a divider drawable.
        int dividerheight=0;
        Drawable divider = listview.getDivider();
        if (divider != null) {
            dividerheight = listview.getDividerHeight();
        }

        // sscale is the fallback scale that maps the width to 540 pixels.
        float sscale=540f/targetwidthx;

        // 累计列表项高度，图片内存达到 90MB 时停止
        int cccc=0;
        final int pcount=listview.getCount();
        for(int i=0;i<pcount;i++)
        {
            // Passing a null convertView makes the adapter build a fresh row for each position.
            // The row is measured at the list width with unbounded height to get its full height.
            View view = listviewadapter.getView(i, null, listview);
            // 重新测量
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            int h = view.getMeasuredHeight();


            pppp+=h;




            if (i < pcount - 1) {
                if (divider != null && dividerheight > 0) {
                    pppp += dividerheight;
                }
            }


            cccc++;

            // Estimates the image size in MiB at sscale, using 4 bytes per pixel. For example,
            // pppp 2000 and width 1080 at scale 0.5 give 1000×540×4/1048576 ≈ 2.06. When the
            // estimate reaches 90, the loop stops after counting this row, and the extra h leaves
            // room for the footer. cccc is the number of rows to draw.
            float tss=(pppp*sscale*targetwidthx*sscale)*4/(1024*1024);
            if(tss>=90)
            {
                pppp+=h;
                break;
            }

        }

        // The preferred scale maps the width to 1080. If the estimate at that scale reaches 90,
        // the fallback sscale is used instead; for example, pppp 2000 and width 1080 give about
        // 8.24, so scale1 stays 1.
        float scale1=1080f/targetwidthx;
        float tst=(pppp*scale1*targetwidthx*scale1)*4/(1024*1024);
        if(tst>=90) scale1=sscale;

        // The bitmap is RGB_565 with no alpha, sized by the unscaled width and height times
        // scale1, truncated to int.
        Bitmap orBitmap = Bitmap.createBitmap((int)(targetwidthx*scale1), (int)(pppp*scale1), Bitmap.Config.RGB_565);

        Canvas orCanvas = new Canvas(orBitmap);
        orCanvas.drawColor(getbackgroundcolor());


        // Each element follows the same steps: save, scale, translate by its unscaled offset,
        // draw, restore. Offsets stay in layout pixels and the scale applies once.
        orCanvas.save();
        orCanvas.scale(scale1, scale1);
        orCanvas.translate(location0[0],location0[1]);
        agttextview.draw(orCanvas);
        // 恢复Canvas画布矩阵状态
        orCanvas.restore();

        orCanvas.save();
        orCanvas.scale(scale1, scale1);
        orCanvas.translate(location2[0],location2[1]);
        spinner1.draw(orCanvas);
        // 恢复Canvas画布矩阵状态
        orCanvas.restore();

        orCanvas.save();
        orCanvas.scale(scale1, scale1);
        orCanvas.translate(location3[0],location3[1]);
        spinner2.draw(orCanvas);
        // 恢复Canvas画布矩阵状态
        orCanvas.restore();


        orCanvas.save();
        orCanvas.scale(scale1, scale1);
        orCanvas.translate(location4[0],location4[1]);
        spinner3.draw(orCanvas);
        // 恢复Canvas画布矩阵状态
        orCanvas.restore();


        orCanvas.save();
        orCanvas.scale(scale1, scale1);
        orCanvas.translate(location1[0],location1[1]);
        textView.draw(orCanvas);
        // 恢复Canvas画布矩阵状态
        orCanvas.restore();



        // Rows are stacked from the list's shifted top-left; y advances by each row height plus
        // the divider.
        int x=location5[0];
        int y=location5[1];

        for(int i=0;i<cccc;i++)
        {

            View view = listviewadapter.getView(i, null, listview);
            // 重新测量
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );



            // A freshly created view has no size until it is measured and laid out, so both steps
            // are repeated here before draw.
            int h = view.getMeasuredHeight();
            // 重新布局
            view.layout(0, 0, listview.getWidth(), h);

            orCanvas.save();
            orCanvas.scale(scale1, scale1);
            // 将项视图绘制到Canvas（注意：这里需要管理子视图在完整列表中的y坐标）
            orCanvas.translate(x, y);
            view.draw(orCanvas);
            // 恢复Canvas画布矩阵状态
            orCanvas.restore();

            y += h;

            if (i < pcount - 1) {
                if (divider != null && dividerheight > 0) {

                    int left = x;
                    int top = y;
                    int right = x + listview.getWidth();
                    int bottom = top + dividerheight;
                    // The divider bounds are set in unscaled coordinates, so the canvas scale maps
                    // them the same way as the rows.
                    divider.setBounds(left, top, right, bottom);
                    orCanvas.save();
                    orCanvas.scale(scale1, scale1);
                    divider.draw(orCanvas);
                    orCanvas.restore();
                    y += dividerheight;


                }
            }

        }


        // The footer is drawn directly below the last drawn row, only when rows were cut off by
        // the memory limit.
        if(cccc<pcount)
        {
            measuretextview(wqbxstextview);
            orCanvas.save();
            orCanvas.scale(scale1, scale1);
            orCanvas.translate(x, y);
            wqbxstextview.draw(orCanvas);

            orCanvas.restore();
        }

        return orBitmap;
    }

    /**
     * Works only on Android Q and later; on earlier versions it returns null. It inserts an image
     * row named share_ plus the current milliseconds and ".png" under Pictures, then writes PNG
     * data into it. It returns null if the insert yields no URI or the write throws.
     */
    private Uri saveBitmapToMediaStore(Bitmap bitmap) {
        Uri collection = null;
        Uri imageUri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = requireContext().getContentResolver();
            ContentValues values = new ContentValues();

            // 设置文件名、类型等
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "share_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            imageUri = resolver.insert(collection, values);

            if (imageUri != null) {
                try (OutputStream out = resolver.openOutputStream(imageUri)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    resolver.delete(imageUri, null, null); // 失败时删除占位记录
                    imageUri = null;
                }
            }
        }
        return imageUri;
    }

    private void deletefxfile()
    {
        // Ensures the share directory exists, then registers fx.png with File.deleteOnExit.
        File cacheDir = new File(requireContext().getCacheDir(), "share");
        // 确保目录存在
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // 退出时删除分享文件
        File imageFile = new File(cacheDir, "fx.png");
        imageFile.deleteOnExit();
    }

    /**
     * Overwrites fx.png in the share cache directory on each call and returns a URI for it. On
     * Android N and later it uses FileProvider with the authority package name plus
     * ".fileprovider", which must match a provider declared for the app; earlier versions get a
     * file URI. A write failure returns null.
     */
    private Uri saveBitmapToCache(Bitmap bitmap) {
        // 获取应用的缓存目录
        File cacheDir = new File(requireContext().getCacheDir(), "share");
        // 确保目录存在
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // 创建一个用于分享的文件
        File imageFile = new File(cacheDir, "fx.png");
        imageFile.deleteOnExit();

        // 将Bitmap写入文件
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // 获取文件的URI
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(requireContext(),
                    requireContext().getPackageName() + ".fileprovider",
                    imageFile);
        } else {
            imageUri = Uri.fromFile(imageFile);
        }

        return imageUri;
    }

    /**
     * Reads an int from the default shared preferences, returning the given default when the key
     * is missing.
     */
    private int getSPfint(String $biaoshi,int $morenshezhi)
    {
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(getContext());
        return sp.getInt($biaoshi,$morenshezhi);
    }

    private void fenxiang()
    {
        // A stored value of 1 selects the MediaStore save; any other value, including -1 when the
        // key is missing, selects the share chooser.
        if(getSPfint("agtpzrx_hongmengi",-1)!=1)
        {
            Bitmap bitmap=createfxbitmap();
            Uri imageUri = saveBitmapToCache(bitmap);
            // Recycling is done once the PNG is in the file; the share intent carries only the
            // file URI.
            bitmap.recycle();
            if (imageUri != null) {
                // 创建并启动分享Intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.gcjlfragment_fenxiang)));
            } else {
                showToast(getString(R.string.gcjlfragment_bctpsb), Toast.LENGTH_LONG);
            }
        }
        else
        {
            // On versions before Q, saveBitmapToMediaStore returns null, so this path shows the
            // failure toast.
            Bitmap bitmap=createfxbitmap();
            Uri uri = saveBitmapToMediaStore(bitmap);
            if (uri == null) {
                showToast(getString(R.string.gcjlfragment_bcsb), Toast.LENGTH_LONG);
            } else {
                showToast(getString(R.string.gcjlfragment_hmbctp), Toast.LENGTH_LONG);
            }

            bitmap.recycle();
        }
    }

    /**
     * Shows a toast built from the custom red layout, with the message placed in its toast_text
     * view.
     */
    private void showRedToast(String message, int duration) {
        // 1. 加载自定义布局
        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.layout_custom_toast_red, null);

        // 2. 设置文本
        TextView textView = toastLayout.findViewById(R.id.toast_text);
        textView.setText(message);

        // 3. 创建并显示 Toast
        Toast toast = new Toast(requireContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }
    /**
     * In red mode, messages go to the custom red toast; otherwise they use a standard Toast with
     * the given duration.
     */
    private void showToast(String message,int duration) {
        if(redmode==1) showRedToast(message,duration);
        else {
            Toast.makeText(getContext(), message, duration).show();
        }

    }

}

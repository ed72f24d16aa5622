/*
 * Builds a ranked list of sky objects for a chosen time and two spinner settings, and reports the
 * tapped object to the host activity. onCreateView sets up the time spinner first, then spinner2
 * and spinner3. The time spinner's selection sets the native date-time, re-reads records from the
 * datfilename asset through loaddata and rebuilds the list. Selections in the other two spinners
 * only recompute jxxd, wyjzdbs and wyjzgbs and rebuild the list. Shared state is tjxingarray,
 * those numeric fields and the date-time held on the native side. onAttach must run before the
 * view is created, because the listener doubles as the Context for reading assets.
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
import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class gotoFragment3 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
	/**
	 * Value 1 selects the red layouts for the view, the spinner dropdowns and the list rows, and
	 * is passed to the adapters and calcolorstring; any other value uses the normal layouts.
	 */
	public int redmode = 0;
	
    /**
     * Asset path read by loaddata; it must be set before the first time-spinner selection triggers
     * loaddata.
     */
    public String datfilename;   //文件名
    /**
     * Holds the name line of each record; the click handler returns early while this is still
     * null, that is before loaddata has run.
     */
    String[] data = null;      //数据

    /**
     * Recomputed as wyjjxxd - hjjxd whenever spinner2 or spinner3 changes, e.g. 12.5 - 2 = 10.5;
     * the initial 7 applies until then, and the value feeds every tjxingclass calculation in
     * setlistview.
     */
    float jxxd = 7;
    public ListView listview;
    
    /**
     * While true every record is listed and the pdkgc filter is bypassed, so a list position is
     * also the index into tjxingarray used by the click handler.
     */
    boolean isxianshibkj = true;
    
    
    Spinner spinner1,spinner2,spinner3;
    /**
     * Lines of gctj.dau taken in pairs: even index is the spinner3 label, the following odd index
     * is the number parsed into hjjxd.
     */
    String[] hjstrings = null;
    int spinner3item = 0;
    float hjjxd = 0;
    /**
     * Lines of gctjwyj.dau taken in pairs like hjstrings; the label also yields wyjzdbs and
     * wyjzgbs.
     */
    String[] wyjstrings = null;
    int spinner2item = 0;
    float wyjjxxd = 10;
    float wyjzgbs = 0,wyjzdbs = 0;
    String[] sjstrings = null;
    String usedatetimestring;
    String nowdatetimestring;
    int spinner1item = 0;
    /**
     * True when the sun value at the stored current time was negative, which makes sjstrings[0]
     * the stored current time rather than a whole hour.
     */
    boolean item0isnow = false;

    /**
     * Filled by loaddata in file order and then sorted in place by setlistview, so the order after
     * any list rebuild is by pxvalue, not by file.
     */
    tjxingclass[] tjxingarray;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * The system re-creates fragments through this public no-argument constructor; parameters
     * travel in the arguments bundle instead.
     */
    public gotoFragment3() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment gotoFragment3.
     */
    public static gotoFragment3 newInstance(String param1, String param2) {
        // Parameters go into the arguments Bundle so they survive re-creation; onCreate reads them
        // back.
        gotoFragment3 fragment = new gotoFragment3();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the constructor directly, leaving
        // mParam1 and mParam2 null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    
    
    /**
     * Opens and immediately closes the asset only to test that it exists; any IOException,
     * including a missing file, yields false.
     */
    private boolean isAssetExists(Context context, String assetName) {
        try {
            context.getAssets().open(assetName).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Only the placeholder "wu.jpg" is replaced: the first space-separated token of the name plus
     * ".jpg" is returned if tjimages/<token>.jpg exists, e.g. name "M31 xyz" checks
     * tjimages/M31.jpg and returns "M31.jpg" without the folder prefix; otherwise the given name
     * comes back unchanged.
     */
    private String chulijpgfilename(Context c,String tjxstring,String jpgfilename)  // 处理星座图的jpg文件名，返回处理后的名字
    {
    	if(jpgfilename.equals("wu.jpg"))				//jpg名字是wu的
    	{
    		String[] tjxstrings = tjxstring.split(" ");
    		if(isAssetExists(c,"tjimages/"+tjxstrings[0]+".jpg"))  // 以星座名字作为jpg
    		{
    			return (tjxstrings[0]+".jpg");
    		}
    	}
    	return jpgfilename;       // 返回原来的jpg名字
    }

    /**
     * The asset holds a record count N, then six lines per record: name, integer, float,
     * description text, image name and a separator line. Each call builds fresh data and
     * tjxingarray arrays, so the previous sort order is discarded.
     */
    private void loaddata()  // 读数据
    {
    	try { 				    	
    		// Relies on onAttach having stored the host, which is both the listener and the
    		// Context.
    		Context mc  = (Context)mListener;	                    // 得到 Context
    		InputStream is  = mc.getAssets().open(datfilename);  // 用 Context 打开 assets 中的文件
    		BufferedReader br = new BufferedReader(new InputStreamReader(is));  // 缓冲时读文件
    		String buf = br.readLine();                           // 读第一行，这一行是记录的行数
    		int num = Integer.parseInt(buf);  // 记录的行数转换为数字
    		tjxingarray = new tjxingclass[num];  // 生成一个星象记录类的数组
    		data = new String[num];
    		int ii = 0;      // 第几行
    		// The loop condition consumes each record's name line; the five readLine calls inside
    		// consume the rest of that record.
    		while((buf = br.readLine()) != null)   // 没遇到文件结束(null)就继续读
    		{
    			data[ii] = buf;   // 把每行都写进 data 数组
    			String namestring = data[ii];  // 星象名字字符串
    			buf = br.readLine();           // 读整数参数
    			int jhxdmin = Integer.parseInt(buf);
    			buf = br.readLine();   // 读浮点参数，先读入再解析
    			float kd = Float.parseFloat(buf);
    			buf = br.readLine();     // 读官称字符串
    			String gczn = buf;
    			buf = br.readLine();      // 读jpg文件名
    			String jpgfilename = buf;

    			jpgfilename = chulijpgfilename(mc,namestring,jpgfilename);  // 处理占位jpg文件名
    			buf = br.readLine();     // 读占空行
    			String gr=namestring;
    			int zdbs = 0;
    			// For double-star records gr becomes name#RA#Dec, taking the text after each
    			// separator resource up to the next space. For example, with separators A, B and
    			// C, a description "A12h30m B+45 C3" yields name#12h30m#+45 and zdbs 3.
    			if(namestring.contains("双星表"))
    			{
    				String[] chijinstrs0 = gczn.split(getString(R.string.gotofragment3_chijinmaohao));
    				if(chijinstrs0.length>1)
    				{
    					String chijinstr1 = chijinstrs0[1].split(" ")[0];   //取双星表中的赤经
    					String chijingaocistr2 = gczn.split(getString(R.string.gotofragment3_chiweimaohao))[1].split(" ")[0];  //取双星表中的赤纬
    					gr = namestring+"#"+chijinstr1+"#"+chijingaocistr2;    //双星表记录，名称是双星表 第一颗 的赤经 赤纬
    				}
    				//倍数
    				String zdbsstr = gczn.split(getString(R.string.gotofragment3_zdbsmaohao))[1].split(" ")[0];     //取双星表中最大倍数
    				// The text after the zdbsmaohao separator must parse as an int; for other
    				// records zdbs stays 0.
    				zdbs = Integer.parseInt(zdbsstr);
    			}

    			// Every native lookup uses gr, so double-star records are resolved by their
    			// coordinates while all others are resolved by plain name.
    			int dpgd = getdpgd(gr);
    			int maxdpgd = getmaxdpgd(gr);
    			float mdddxd = findmddxd(gr);
    			String sizeinfostring = findmddsizeinfo(gr);
    			float dpfw = getdpfw(gr);
    			int ygccishu = ygcfindcishuJNI(gr);
            	//写到tjxingclass类
        		tjxingarray[ii] = new tjxingclass(namestring,mdddxd,jhxdmin,kd,gczn,dpgd,maxdpgd,dpfw,ygccishu,jpgfilename,zdbs,0,sizeinfostring);

    			ii = ii+1;
    			// Stops after N records even if the file has more lines.
    			if(ii>=num) break;  // 正常不应该的第 num 行之后还有文件，为了防止行数不对而产生数组越界异常，故做此保护
    		}
    		is.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}   
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	View rootView ;
    	// Value 1 inflates the red variant of the layout.
    	if(redmode==1)
    	{
	        rootView = inflater.inflate(R.layout.gotofragment_3_redmode, container, false);
    	}
    	else
    	{
	        rootView = inflater.inflate(R.layout.gotofragment_3, container, false);
    	}
        
    	// The spinners are set up in the order 1, 2, 3; setspinner1 sets the native date-time and
    	// builds the time list, and each spinner's listener later rebuilds the list.
    	listview = (ListView)rootView.findViewById(R.id.ListView1);
        spinner1 = (Spinner) rootView.findViewById(R.id.gotofragment3_spinner1);      //时间
        setspinner1();
        spinner2 = (Spinner) rootView.findViewById(R.id.gotofragment3_spinner2);      //望远镜
        setspinner2();
        spinner3 = (Spinner) rootView.findViewById(R.id.gotofragment3_spinner3);
        setspinner3();
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        // The interaction is forwarded only while attached, because onDetach clears mListener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails fast; the stored reference is later
        // cast to Context to open assets.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
    
    /**
     * Starts from s = "dpgd°/maxdpgd°". When both values are positive it adds an arrow (↑ if dpfw
     * < 180, else ↓) and the set time, or the gotoFragment3_wu text if none comes back. When
     * maxdpgd > 0 and dpgd < 0 it adds the rise time. Otherwise, including dpgd exactly 0, s alone
     * is returned. Example: 35, 60, 120 gives dqgd text, "↑ 35°/60°", then the set time.
     */
    private String getgdinfostring(String namestring,int dpgd,int maxdpgd,float dpfw)
    {
    	String s = String.valueOf(dpgd)+"°/"+String.valueOf(maxdpgd)+"°";     // 当前高度/最大高度
    	if(maxdpgd>0 && dpgd>0) 
    	{
    		String sxzx = "";
    		{
    			if(dpfw<180.0f)
    			{
    				sxzx = "↑";   //上升
    			}
    			else
    			{
    				sxzx = "↓";   //落
    			}
    		}
    		
    		String greentitlestring = getString(R.string.gotofragment1_dqgd)+sxzx+" "+s; //显示当前高度
    		String ltsjstring = getluotimestring(namestring);   //地平线上，显示落时间
    		if(ltsjstring.length()==0)   //可能是极高星，落时间查不到
    		{
    			ltsjstring = getString(R.string.gotoFragment3_wu);
    		}
    		greentitlestring += " "+getString(R.string.gotoFragment3_luoshijian)+ltsjstring; //落时间

    		return greentitlestring;
    	}
    	else if(maxdpgd>0 && dpgd<0) 
    	{
    		String gstsjs = getshengtimestring(namestring);                             //升时间
    		String openstring3 = getString(R.string.gotofragment1_dqgd);  //地平线下，显示当前高度和升时间
    		openstring3 += s;
    		openstring3 += " "+getString(R.string.gotoFragment3_shengshijian)+gstsjs;
    		return openstring3;
    	}
    	return s;
    }



    /**
     * Picks a name index in 45° sectors: up to 22.5 gives 0, up to 67.5 gives 1, and so on to 7 at
     * 337.5; angles above that keep index 0. The percentage is 100*(1-cos)/2 rounded, e.g. 90°
     * gives "50%" with index 2 and 180° gives "100%" with index 4. The comma-split resource needs
     * an entry for every index used.
     */
    String getyxnamewithxwj(float xwj)  // 由月亮相位角得到照亮百分比和月相名字
    {
    	String s0xwj =" ";
    	int monthimgid = 0;
    	{
    		if(xwj<=22.5) 
    		{
            	monthimgid = 0;
    		}
    		else if(xwj<=67.5)
    		{
            	monthimgid = 1;
    		}
    		else if(xwj<=112.5)
    		{
            	monthimgid = 2;
    		}
    		else if(xwj<=157.5)
    		{
            	monthimgid = 3;
    		}
    		else if(xwj<=202.5)
    		{
            	monthimgid = 4;
    		}
    		else if(xwj<=247.5)
    		{
            	monthimgid = 5;
    		}
    		else if(xwj<=292.5)
    		{
            	monthimgid = 6;
    		}
    		else if(xwj<=337.5)
    		{
            	monthimgid = 7;
    		}
            String[] ssyxnames = getString(R.string.tuijianactivity_yuexiang).split(",");  //月相名字数组

        	double yxfg = 100*(1-Math.cos(xwj*Math.PI/180))/2;
        	s0xwj = String.valueOf((int)(yxfg+0.5))+"% " + ssyxnames[monthimgid];
    	}
    	return s0xwj;
    }

    /**
     * Scores every record with the current jxxd, wyjzdbs and wyjzgbs, sorts them descending and
     * builds parallel text and image lists, one entry per shown row, for PanAdapter3.
     */
    private void setlistview()   // 设置列表视图
    {
    	int num = tjxingarray.length;                    // 数组的长度
        ArrayList<String> titlelist = new ArrayList<String>();    // 每行的文字部分 堆栈
        final ArrayList<String> imglist = new ArrayList<String>();//每行的图像部分 堆栈
        for(int ii=0;ii<num;ii++)
        {
        	tjxingarray[ii].calpxvalue(jxxd,wyjzdbs,wyjzgbs);
        }
        // Exchange sort that swaps whenever a later score is higher, e.g. [3,5,4] becomes [5,3,4]
        // and then [5,4,3]. It is not stable, so records with equal pxvalue have no guaranteed
        // order.
        for(int ii=0;ii<num-1;ii++)    // 按 pxvalue 从高到低排序
        {
        	for(int jj=ii+1;jj<num;jj++)
        	{
        		if(tjxingarray[jj].pxvalue>tjxingarray[ii].pxvalue)
        		{
        			tjxingclass tmp = tjxingarray[jj];
        			tjxingarray[jj] = tjxingarray[ii];
        			tjxingarray[ii] = tmp;
        		}
        	}
        }
        FragmentActivity c = getActivity();
        for(int ii=0;ii<num;ii++)
        {
        	// With isxianshibkj false, only records for which pdkgc returns true are shown.
        	if(isxianshibkj || tjxingarray[ii].pdkgc(jxxd,wyjzdbs,wyjzgbs))
        	{
				String namestring = tjxingarray[ii].name;
				int dpgd = tjxingarray[ii].dpgd;
				int maxdpgd = tjxingarray[ii].maxdpgd;
				int ygccishu = tjxingarray[ii].ygccishu;
				float kmkd = tjxingarray[ii].xd;
				float dpfw = tjxingarray[ii].dpfw;
				String gdinfostring = getgdinfostring(tjxingarray[ii].name,dpgd,maxdpgd,dpfw);

				String gczn = tjxingarray[ii].gczn;
				// Only the text before the first "@" of the description is shown.
				if(gczn.contains("@"))
				{
					String[] cutgczn = gczn.split("@");
					gczn = cutgczn[0];
				}
				
				String bzstr = "";
				// The xd value is shown with one decimal only when it is nonzero, and the xgxd
				// value is added only while dpgd is positive.
				if(kmkd != 0)
				{
					float xgxd = tjxingarray[ii].xgxd;
					bzstr = getString(R.string.gotofragment3_xd)+String.format("%.01f",kmkd);
					if(tjxingarray[ii].dpgd>0)
					{
						bzstr+=" "+getString(R.string.gotofragment3_gcxd)+String.format("%.01f",xgxd);
					}	
				}
				if(tjxingarray[ii].sizeinfostring!=null && tjxingarray[ii].sizeinfostring.length()>0)
				{
					bzstr += (bzstr.length()==0?"":" ") + getString(R.string.gotofragment3_daxiao)+tjxingarray[ii].sizeinfostring;
				}

				//月相
				
				String yxs = "";
				// The moon is recognised by matching the localized name resource; its angle is
				// also stored in tjGrobleData.moonxwjf.
				if(namestring.equals(getString(R.string.gotoFragment3_yueliang)))
				{
					tjGrobleData.moonxwjf = getmoonxwjJNI();
					float xwj = tjGrobleData.moonxwjf;   //月亮相位角
					yxs = getyxnamewithxwj(xwj);
					bzstr += (bzstr.length()==0?"":" ") + yxs;
				}
				if(bzstr.length()>0)
				{
					// The built remarks go in front of the description, separated by a space.
					gczn = bzstr+" "+gczn;
				}
				
				String spstring = tjxingarray[ii].calcolorstring(redmode,jxxd,wyjzdbs,wyjzgbs);
				
				String openstring2 = tjxingarray[ii].calkgcstring(c,jxxd,wyjzdbs,wyjzgbs);
				
				// Row markup puts spstring before the name and before the description; the count
				// is appended only when above 0, and the calkgcstring line only when non-empty.
				titlelist.add(
						spstring
						+"<big><big>"+namestring+"</font>"
						+"<br>"+spstring+"<small>"+gczn+"<br>("+gdinfostring
						+(ygccishu>0 ? (" 已成功观测次数:"+ygccishu) : "")+")</font>"+
						(
								(openstring2==null || openstring2.length()==0)?""
										:("<br>"+spstring+"<small>"+openstring2+"</font>")
								)
						);      
	        	// The image list stays index-aligned with titlelist; moon rows get "dpxx" appended
	        	// to the image name while dpgd is negative.
	        	if(yxs.length()==0)
	        	{
	        		imglist.add( tjxingarray[ii].jpgfilename);
	        	}
	        	else
	        	{
	        		String s1 = "";
	        		if(dpgd<0)
	        		{
	        			s1 = "dpxx";
	        		}
	        		imglist.add( tjxingarray[ii].jpgfilename+s1);       //月亮在地平线下时用特别的图
	        	}
        	}
        }
        PanAdapter3 pan = new PanAdapter3(getActivity(),R.layout.mylist3,titlelist,imglist,redmode);	// 生成 PanAdapter
        listview.setAdapter(pan);      // 安装 PanAdapter
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  // 列表单击响应
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,    // 传入被单击的那个列表视图，被单击的 View（内容），第几项，数据id
                                    long arg3) {                                 // 这个pos就是第几项
            	
            	
            	// Until loaddata has run there are no records to go to.
            	if(data == null) return;   	// 没读数据
            	String gotodatastring = tjxingarray[pos].name;		//赶往的星象名字
            	// Rebuilds the same name#RA#Dec form that loaddata used for native lookups, so the
            	// host receives coordinates for double-star entries.
            	if( tjxingarray[pos].name.contains("双星表"))      //如果是双星表，则双星表赶往名称用双星表 第一颗 的赤经 赤纬
            	{
            		String[] chijinstrs0 = tjxingarray[pos].gczn.split(getString(R.string.gotofragment3_chijinmaohao));   // 根据赤经冒号切双星表
            		if(chijinstrs0.length>1)    // 切开了，数组>=2
            		{
            			String chijinstr1 = chijinstrs0[1].split(" ")[0];   //取双星表中的赤经
                		String chijingaocistr2 = tjxingarray[pos].gczn.split(getString(R.string.gotofragment3_chiweimaohao))[1].split(" ")[0];  //取双星表中的赤纬
                		gotodatastring = tjxingarray[pos].name+"#"+chijinstr1+"#"+chijingaocistr2;    //双星表记录，名称是双星表 第一颗 的赤经 赤纬
            		}
            		
            	}
            	// The native date-time is set to the chosen spinner time before the host is told,
            	// and the target string is passed as a Uri.
            	setdatetimestringJNI(usedatetimestring);                  //设置所选时间，通知主页赶往的星象名字
                mListener.onFragmentInteraction(Uri.parse(gotodatastring));
            }
        });
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
    
    /**
     * Reads gctj.dau (count line, then lines), shows the even-index labels and restores the index
     * saved under "gotofragment3_s3i" (default 0). A selection saves the index, parses the paired
     * value into hjjxd, recomputes jxxd and rebuilds the list.
     */
    private void setspinner3()
    {
    	try { 				    	
    		Context c = (Context)mListener;	
    		InputStream is  = c.getAssets().open("gctj.dau");
    		BufferedReader br = new BufferedReader(new InputStreamReader(is));
    		String buf = br.readLine();
    		int num = Integer.parseInt(buf);
    		hjstrings = new String[num];
    		int ii = 0;
    		while((buf = br.readLine()) != null)
    		{
    			hjstrings[ii] = buf;
    			ii++;
    			if(ii>=num) break;
    		}
    		is.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}   
        
        ArrayList<String> data_list = new ArrayList<String>();     //生成了一个显示的列表
        // Integer halving drops an unpaired last line, e.g. 7 lines give 3 labels.
        int num = hjstrings.length/2;
        for(int ii=0;ii<num;ii++)
        {
        	data_list.add(hjstrings[ii*2]);
        }       
        myspinnerAdapter arr_adapter= new myspinnerAdapter(getActivity(),R.layout.myspinneritem, data_list,redmode);
        arr_adapter.textsize = 14;
        if(redmode==1)
        {
            arr_adapter.setDropDownViewResource(R.layout.myspinneritemdropdown_red);// 下拉列表的类型（下拉列表里的项显示的模式）

        }
        else
        {
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 下拉列表的类型（下拉列表里的项显示的模式）
        }
        spinner3.setAdapter(arr_adapter);
        spinner3item = getSPfint("gotofragment3_s3i",0);
        spinner3.setSelection(spinner3item);
        //绑定 Spinner 监听器
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {                    //为Spinner绑定监听器
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {                               //选择项发生变化时调用此方法

            	if(pos>=0)
            	{
            		spinner3item = pos;
            		setSPfint("gotofragment3_s3i",spinner3item);
                	// Position pos maps to label pos*2 and value pos*2+1.
                	String jxstring = hjstrings[pos*2+1];
                			
                	hjjxd = Float.parseFloat(jxstring);
                	jxxd = wyjjxxd - hjjxd;
                	setlistview();
            	}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { 
            } 
        });
    }
    

    
    /**
     * Same pattern as setspinner3, using gctjwyj.dau and the key "gotofragment3_s2i" with default
     * index 9.
     */
    private void setspinner2()
    {
    	try { 				    	
    		Context c = (Context)mListener;	
    		InputStream is  = c.getAssets().open("gctjwyj.dau");
    		BufferedReader br = new BufferedReader(new InputStreamReader(is));
    		String buf = br.readLine();
    		int num = Integer.parseInt(buf);
    		wyjstrings = new String[num];
    		int ii = 0;
    		while((buf = br.readLine()) != null)
    		{
    			wyjstrings[ii] = buf;
    			ii++;
    			if(ii>=num) break;
    		}
    		is.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}   
        
        ArrayList<String> data_list = new ArrayList<String>();     //生成了一个显示的列表
        int num = wyjstrings.length/2;
        for(int ii=0;ii<num;ii++)
        {
        	data_list.add(wyjstrings[ii*2]);
        }       
        myspinnerAdapter arr_adapter= new myspinnerAdapter(getActivity(),R.layout.myspinneritem, data_list,redmode);
        arr_adapter.textsize = 14;
        if(redmode==1)
        {
            arr_adapter.setDropDownViewResource(R.layout.myspinneritemdropdown_red);// 下拉列表的类型（下拉列表里的项显示的模式）

        }
        else
        {
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 下拉列表的类型（下拉列表里的项显示的模式）
        }
        spinner2.setAdapter(arr_adapter);
        spinner2item = getSPfint("gotofragment3_s2i",9);
        spinner2.setSelection(spinner2item);
        //绑定 Spinner 监听器
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {                    //为Spinner绑定监听器
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {                               //选择项发生变化时调用此方法

            	if(pos>=0)
            	{
            		spinner2item = pos;
            		setSPfint("gotofragment3_s2i",spinner2item);
                	String jxstring = wyjstrings[pos*2+1];
                			
                	wyjjxxd = Float.parseFloat(jxstring);
                	jxxd = wyjjxxd - hjjxd;
                	
                	String zdbsstring = wyjstrings[pos*2];
                	// A label containing "×" sets both fields to the integer before it, e.g.
                	// "10×50" gives 10 and 10. Otherwise the integer before "mm" is doubled into
                	// wyjzgbs and wyjzdbs is fixed at 30, e.g. "80mm" gives 160 and 30.
                	if(zdbsstring.contains("×"))
                	{
                		String[] zdbsstrings = zdbsstring.split("×");
                		wyjzdbs = wyjzgbs = Integer.parseInt(zdbsstrings[0]);
                	}
                	else
                	{
                		wyjzgbs = Integer.parseInt(zdbsstring.split("mm")[0])*2;
                		wyjzdbs = 30;
                	}
                	setlistview();
            	}
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { 
            } 
        });
    }
    
    /**
     * Default shared preferences; the setters use commit, which writes synchronously and returns
     * whether it succeeded.
     */
    private String getSPfstring(String key,String defaultvalue)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sp.getString(key,defaultvalue);
    }
    
    private boolean setSPfstring(String key,String value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor e = sp.edit();
        e.putString(key,value);
        return e.commit();
    }
    
    /**
     * Candidates are the 24 whole hours from 12:00 of day through 11:00 of the next day, where
     * hh/24 adds the day and hh%24 gives the hour. Two passes run because the array size must be
     * known before filling. Only hours for which getsungaoduJNI is negative after setting that
     * time are kept.
     */
    private void setspinner1()
    {
    	
    	nowdatetimestring = getSPfstring("cameraactivity_datetime","");     // 当前时间
    	String nowname = getSPfstring("cameraactivity_datetime_name","");
    	
    	double dd = datetimestring2dfJNI(nowdatetimestring);         // 当前时间的天数
    	int day = (int)dd;                                           // 整数天
    	int sungaodu = getsungaoduJNI();
    	setdatetimestringJNI(nowdatetimestring);
    	int nn = 0;
    	if(sungaodu<0)
    	{
    		item0isnow = true;
        	// At night, a time before midday moves the window back one day, e.g. dd = 1000.3 gives
        	// day 999, so the hours run from noon of day 999 to 11:00 of day 1000.
        	if(dd-day<0.5)
        	{
        		day--;
        	}
        	for(int ii=0;ii<24;ii++)    //算一下总个数，从中午12点起的24个整点
        	{ 
        		int hh = ii+12;
        		String tmpy = df2datestringJNI(hh/24+day) + String.format(" %02d:00:00",hh%24);
        		setdatetimestringJNI(tmpy);
        		if(getsungaoduJNI()<0)
        		{
        			nn++;
        		}
        	}
        	sjstrings = new String[nn+1];
        	
        	// Index 0 combines the stored name and the stored current time, ahead of the whole
        	// hours.
        	sjstrings[0]=nowname+" "+nowdatetimestring;
        	int jj = 1;
        	for(int ii=0;ii<24;ii++)    //生成列表
        	{ 
        		int hh = ii+12;
        		String tmpy = df2datestringJNI(hh/24+day) + String.format(" %02d:00:00",hh%24);
        		setdatetimestringJNI(tmpy);
        		if(getsungaoduJNI()<0)
        		{
        			sjstrings[jj] = tmpy;
        			jj++;
        		}
        	}
        	spinner1item = 0;
    	}
    	else
    	{
    		item0isnow = false;
        	for(int ii=0;ii<24;ii++)    //算一下总个数，从中午12点起的24个整点
        	{ 
        		int hh = ii+12;
        		String tmpy = df2datestringJNI(hh/24+day) + String.format(" %02d:00:00",hh%24);
        		setdatetimestringJNI(tmpy);
        		if(getsungaoduJNI()<0)
        		{
        			nn++;
        		}
        	}
        	sjstrings = new String[nn];
        	int jj = 0;
        	for(int ii=0;ii<24;ii++)    //生成列表
        	{ 
        		int hh = ii+12;
        		String tmpy = df2datestringJNI(hh/24+day) + String.format(" %02d:00:00",hh%24);
        		setdatetimestringJNI(tmpy);
        		if(getsungaoduJNI()<0)
        		{
        			sjstrings[jj] = tmpy;
        			jj++;
        		}
        	}
			// Without the current-time entry, the third listed hour is preselected.
			spinner1item = 2;
        	
    	}
        
        ArrayList<String> data_list = new ArrayList<String>();     //生成了一个显示的列表
        for(String s:sjstrings)
        {
        	data_list.add(s);
        }

        myspinnerAdapter arr_adapter= new myspinnerAdapter(getActivity(),R.layout.myspinneritem, data_list,redmode);
        arr_adapter.textsize = 14;
        if(redmode==1)
        {
            arr_adapter.setDropDownViewResource(R.layout.myspinneritemdropdown_red);// 下拉列表的类型（下拉列表里的项显示的模式）

        }
        else
        {
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 下拉列表的类型（下拉列表里的项显示的模式）
        }
        spinner1.setAdapter(arr_adapter);
        spinner1.setSelection(spinner1item);
        //绑定 Spinner 监听器
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {                    //为Spinner绑定监听器
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {                               //选择项发生变化时调用此方法

        		// Index 0 in night mode uses the stored current time and saves an empty string
        		// under "gotofragment3_time"; any other index saves its hour string. Every choice
        		// then reloads and re-ranks the records with native values for that time.
        		if(item0isnow && pos==0)    // 如果是当前时间，则通知JNI是当前时间
        		{
        			setdatetimestringJNI(nowdatetimestring);
        			usedatetimestring = nowdatetimestring;
        			setSPfstring("gotofragment3_time","");
        		}
        		else
        		{
            		String datetimestring = sjstrings[pos];
            		setdatetimestringJNI(datetimestring);
            		usedatetimestring = datetimestring;
            		setSPfstring("gotofragment3_time",datetimestring);
        		}

        		spinner1item =  pos;
                loaddata();                        // 加载数据
                setlistview();                    //   刷新列表
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { 
            } 
        });
        // Called after the loops, which last set the native date-time to the final candidate hour;
        // the selection listener sets its own time afterwards.
        restoredatetimeJNI();
    }
    
    private boolean setSPfint(String key,int value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor e = sp.edit();
        e.putInt(key,value);
        return e.commit();
    }
    
    private int getSPfint(String key,int defaultvalue)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sp.getInt(key,defaultvalue);
    }
    
    /**
     * The name is passed as GBK bytes and the float is truncated toward zero, e.g. -0.7 becomes 0,
     * which makes getgdinfostring take neither its positive nor its negative branch; an encoding
     * failure gives 0.
     */
    public int getdpgd(String namestring)      //得到地平高度
    {
		byte[] gbkbytes = null;
		float dpgdf = 0;
		try {
			gbkbytes = namestring.getBytes("gbk");
			dpgdf = getdpgdJNI(gbkbytes);
		} catch (UnsupportedEncodingException e) {
		}
    	return (int)dpgdf;
    }

    
    /**
     * Returns the raw float, or 0 if GBK encoding fails; getgdinfostring compares it with 180.
     */
    public float getdpfw(String namestring)    //得到星象方位角
    {
		byte[] gbkbytes = null;
		float dpfwf = 0;
		try {
			gbkbytes = namestring.getBytes("gbk");
			dpfwf = getdpfwJNI(gbkbytes);
		} catch (UnsupportedEncodingException e) {

		}
    	return dpfwf;
    }
    
    /**
     * Same GBK call and truncation to int as getdpgd, so only values of 1 or more count as
     * positive.
     */
    public int getmaxdpgd(String namestring)      //得到最大地平高度
    {
		byte[] gbkbytes = null;
		float dpgdf = 0;
		try {
			gbkbytes = namestring.getBytes("gbk");
			dpgdf = getmaxdpgdJNI(gbkbytes);
		} catch (UnsupportedEncodingException e) {
		}
    	return (int)dpgdf;
    }
    public native float getdpgdJNI(byte[] namestring);  //得到地平高度
    public native float getmaxdpgdJNI(byte[] namestring);  //得到最大地平高度
    public native float getdpfwJNI(byte[] namestring);  //得到地平方位角
    
    public native void restoredatetimeJNI();
    
    /**
     * Returns 0 when GBK encoding fails; setlistview treats 0 as "no value" and omits it.
     */
    public float findmddxd(String namestring)
    {
		byte[] gbkbytes = null;
		float mdmxdf = 0;
		try {
			gbkbytes = namestring.getBytes("gbk");
			mdmxdf = findmddxdJNI(gbkbytes);
		} catch (UnsupportedEncodingException e) {

		}
    	return mdmxdf;
    }

    /**
     * Returns null when GBK encoding fails; setlistview skips null or empty size text.
     */
    public String findmddsizeinfo(String namestring)     //得到mddsizeinfo
    {
		byte[] gbkbytes = null;
		String sizeinfostring = null;
		try {
			gbkbytes = namestring.getBytes("gbk");
			sizeinfostring = findmddsizeinfoJNI(gbkbytes);
		} catch (UnsupportedEncodingException e) {

		}
    	return sizeinfostring;
    }
    public native float findmddxdJNI(byte[] namestring);

    public native String findmddsizeinfoJNI(byte[] namestring);
    
    public native String df2datestringJNI(double df);
    public native int getsungaoduJNI();
    
    public native void setdatetimestringJNI(String datestring);
    
    public native double datetimestring2dfJNI(String datestring);
    
    /**
     * Returns an empty string when GBK encoding fails, otherwise whatever the native call returns.
     */
    public String getshengtimestring(String namestring)      //得到升时间
    {
		byte[] gbkbytes = null;
    	String gstsjs = "";
		try {
			gbkbytes = namestring.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			return gstsjs;
		}
    	gstsjs = getshengtimestringJNI(gbkbytes);		
    	return gstsjs;
    }
    
    
    /**
     * An empty result makes getgdinfostring show the gotoFragment3_wu text instead of a time.
     */
    public String getluotimestring(String namestring)      //得到落时间
    {
		byte[] gbkbytes = null;
    	String gstsjs = "";
		try {
			gbkbytes = namestring.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			return gstsjs;
		}
    	gstsjs = getluotimestringJNI(gbkbytes);		
    	return gstsjs;
    }
    
    //    JNI

    public native float getmoonxwjJNI();        //得到月亮相位角

	/**
	 * Unlike the other lookups, this one takes the Java string directly rather than GBK bytes.
	 */
	public native int ygcfindcishuJNI(String sgtstring);

    public native String getshengtimestringJNI(byte[] namestring);
    public native String getluotimestringJNI(byte[] namestring);




}

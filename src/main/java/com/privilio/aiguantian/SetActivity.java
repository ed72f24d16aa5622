/*
 * Shows a list of on/off drawing options plus a numeric factor field and a level slider, loaded
 * from native settings and written back on OK. Labels come from the asset set.dau, and the 13
 * checkbox states come from native getters into a boolean array that SetAdapter edits in place. OK
 * copies every array entry, the slider value and the factor back through the native setters, then
 * closes with RESULT_OK. Cancel closes with RESULT_CANCELED and writes nothing.
 */
package com.privilio.aiguantian;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SetActivity extends BaseActivity implements View.OnClickListener {
	private SeekBar SeekBar_xztxld=null;
	private EditText EditText_fdbs=null;

	private ListView listview=null;
	/**
	 * Kept as a field so onClick can read adapter.chs, the same array onCreate filled.
	 */
	SetAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set);

		// 初始化数据为ListView提供内容
		List<String> data = new ArrayList<String>();
		// set.dau holds a count on its first line, then one label per line; reading stops after
		// that many labels or at end of file. For example, a first line of 13 followed by 15
		// labels keeps only the first 13. If the asset cannot be opened, the list stays empty and
		// no options are shown.
		try {
			InputStream myInput = this.getAssets().open("set.dau");
			BufferedReader reader = new BufferedReader(new InputStreamReader( myInput));
			int len=Integer.parseInt(  reader.readLine()  );
			int ids=0;
			String s;
			while ((s = reader.readLine()) != null) {
				data.add(s);
				ids++;
				if(ids>=len)
					break;
			}
			myInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Index order defines which label controls which setting: row i toggles chs[i], and
		// onClick writes chs[i] to the setter with the same index, so label order in set.dau must
		// follow this order.
		boolean[] chs=new boolean[13];
		for (int i = 0; i < chs.length; i++) {
			chs[i]=false;
		}
		chs[0] =getdrawsetxingzuolianxianJNI();
		chs[1] =getdrawsetxingzuotuxingJNI();
		chs[2] =getdrawsetzhongwenmingJNI();
		chs[3] =getdrawsetbianhaoJNI();
		chs[4] =getdrawsetxinxingxingmingJNI();
		chs[5] =getdrawsetshenkongJNI();
		chs[6] =getdrawsetxsjjbzJNI();
		chs[7] =getdrawsetxxnsJNI();
		chs[8] =getdrawsetmxyJNI();
		chs[9] =getdrawsetkdwJNI();
		chs[10] =getdrawsetmltJNI();
		chs[11] =getdrawsetxdgljjJNI();
		chs[12] =getdrawsetngcJNI();

		// 找到ListView在布局中的 ID
		listview = findViewById(R.id.setactivity_listview);

		// 设置ListView的适配器并传递数据
		adapter = new SetAdapter(this, R.layout.mysetlist, data,chs);
		listview.setAdapter(adapter);

		// Clicking a row itself does nothing; toggling happens through each row's checkbox.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// 启用单选模式
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		((Button)super.findViewById(R.id.setactivity_button1)).setOnClickListener(this);
		((Button)super.findViewById(R.id.setactivity_button2)).setOnClickListener(this);

		EditText_fdbs=findViewById(R.id.setactivity_editText);//输入值
		// Typed input passes through an InputFilterMinMax built with 1.0 and 3.0, and the field
		// starts with the stored int value.
		EditText_fdbs.setFilters(new   InputFilter[]{new InputFilterMinMax(1.0f,3.0f) });
		EditText_fdbs.setText(String.valueOf(getdrawsetfdbsJNI()));

		SeekBar_xztxld= findViewById(R.id.seekBar_xztxld);
		// The slider's progress is the stored level minus 10, so a stored 30 shows as progress 20.
		SeekBar_xztxld.setProgress( getdrawsetxztxldJNI() -10);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setactivity_button1) {//OK
			setdrawsetxingzuolianxianJNI(adapter.chs[0] );//星座连线
			setdrawsetxingzuotuxingJNI(adapter.chs[1]);//星座图形
			setdrawsetzhongwenmingJNI(adapter.chs[2]) ;//中文名
			setdrawsetbianhaoJNI(adapter.chs[3]) ;
			setdrawsetxinxingxingmingJNI(adapter.chs[4]) ;
			setdrawsetshenkongJNI(adapter.chs[5]) ;
			setdrawsetxsjjbzJNI(adapter.chs[6]) ;
			setdrawsetxxnsJNI(adapter.chs[7]) ;
			setdrawsetmxyJNI(adapter.chs[8]) ;
			setdrawsetkdwJNI(adapter.chs[9]) ;
			setdrawsetmltJNI(adapter.chs[10]) ;
			setdrawsetxdgljjJNI(adapter.chs[11]) ;
			setdrawsetngcJNI(adapter.chs[12]) ;
			// Adds back the offset removed in onCreate: progress 20 is stored as 30.
			setdrawsetxztxldJNI( SeekBar_xztxld.getProgress()+10) ;

			String dc=EditText_fdbs.getText().toString();
			// An empty field keeps the stored value. The factor is stored whole, so "1.25" is
			// rounded to 1.
			if(dc.length()>0) {
				setdrawsetfdbsJNI(Math.round(Float.valueOf(dc)));
			}
			// The intent that started this screen is returned unchanged as the result data.
			setResult(RESULT_OK, getIntent());
			finish();
		}else  if (v.getId() == R.id.setactivity_button2) {//cancel
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
	}

	/**
	 * Each get/set pair reads or writes one drawing setting held in native code; this class
	 * ignores the boolean the setters return.
	 */
	public native boolean getdrawsetzhongwenmingJNI();
	public native boolean setdrawsetzhongwenmingJNI(boolean chk);

	public native int getdrawsetchinesexzJNI();
	public native boolean setdrawsetchinesexzJNI(int chk);

	public native boolean getdrawsetdrawnoselJNI();
	public native boolean setdrawsetdrawnoselJNI(boolean chk);

	public native boolean getdrawsetxingzuolianxianJNI();
	public native boolean setdrawsetxingzuolianxianJNI(boolean chk);

	public native boolean getdrawsetxingzuotuxingJNI();
	public native boolean setdrawsetxingzuotuxingJNI(boolean chk);

	public native boolean getdrawsetbianhaoJNI();
	public native boolean setdrawsetbianhaoJNI(boolean chk);

	public native boolean getdrawsetxinxingxingmingJNI();
	public native boolean setdrawsetxinxingxingmingJNI(boolean chk);

	public native boolean getdrawsetshenkongJNI();
	public native boolean setdrawsetshenkongJNI(boolean chk);

	public native boolean getdrawsetxsjjbzJNI();
	public native boolean setdrawsetxsjjbzJNI(boolean chk);
	public native boolean getdrawsetxxnsJNI();
	public native boolean setdrawsetxxnsJNI(boolean chk);
	public native boolean getdrawsetmxyJNI();
	public native boolean setdrawsetmxyJNI(boolean chk);

	public native boolean getdrawsetkdwJNI();
	public native boolean setdrawsetkdwJNI(boolean chk);
	public native boolean getdrawsetmltJNI();
	public native boolean setdrawsetmltJNI(boolean chk);
	public native boolean getdrawsetxdgljjJNI();
	public native boolean setdrawsetxdgljjJNI(boolean chk);
	public native boolean getdrawsetngcJNI();
	public native boolean setdrawsetngcJNI(boolean chk);

	public native boolean setdrawsetxztxldJNI(int db);
	public native int getdrawsetxztxldJNI() ;

	public native boolean setdrawsetfdbsJNI(int fd);
	public native int getdrawsetfdbsJNI();

}

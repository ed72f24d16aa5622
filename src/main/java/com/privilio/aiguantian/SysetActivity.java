/*
 * Edits the watermark setting through an on/off checkbox, two radio buttons that pick the mode,
 * and a text field for the watermark text. The mode is an int kept in native code, while the text
 * is kept in default SharedPreferences for users whose stored Vipvalue is 1 or 2. setenabled
 * derives which controls are usable from Vipvalue and the checkbox state, and runs again on every
 * checkbox click. Toggling the checkbox writes the mode immediately; OK writes it again and saves
 * the text, and Cancel only closes.
 */
package com.privilio.aiguantian;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class SysetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read in onCreate from the preference agtpzrx_vipvalue, default 0. Values 1 and 2 unlock
	 * editing, and any value above 0 changes the header text.
	 */
	int Vipvalue=0;
	CheckBox CheckBox1=null;
	EditText editText1=null;
	RadioButton RadioButton1=null;
	RadioButton RadioButton2=null;
	Button Button3=null;
	TextView textView1=null;

	/**
	 * These helpers use the app's default preferences file; commit writes synchronously and
	 * returns whether the write succeeded.
	 */
	private boolean setSPfInt(String key, int n){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt(key, n);
		return editor.commit();
	}
	private int getSPfInt(String key,int defaultn){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPreferences.getInt(key,defaultn);
	}
	private boolean setSPfbooleam(String key, boolean ck){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean(key, ck);
		return editor.commit();
	}
	private boolean getSPfbooleam(String key,boolean defaultn){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPreferences.getBoolean(key,defaultn);
	}
	private boolean setSPfString(String key, String ck){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString(key, ck);
		return editor.commit();
	}
	private String getSPfString(String key,String defaultn){
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPreferences.getString(key,defaultn);
	}

	/**
	 * Trace: with Vipvalue 0 and stored mode 0, v becomes 2, so the checkbox is left untouched and
	 * radio 1 is checked. With Vipvalue 1 and mode 0, the checkbox is unchecked, v becomes 2, and
	 * radio 1 is checked. Mode 1 selects radio 2.
	 */
	void setenabled(){
		int v=getdrawsetshuiyinJNI();//0关闭1自适应(反水印)2正常（水印可修改）
		if(Vipvalue==1 ||Vipvalue==2) {
		}else if(v==0){
			v=2;//正常
		}
		if(v==0){
			CheckBox1.setChecked(false);
			v=2;
		}
		// For Vipvalue 1 or 2, the text field, radios and append button follow the checkbox. Other
		// users cannot toggle the checkbox or edit the text, and the append button is hidden, but
		// they can still pick a radio.
		if(Vipvalue==1|| Vipvalue==2) {
			Button3.setVisibility(View.VISIBLE);
			CheckBox1.setEnabled(true);
			if (CheckBox1.isChecked()) {
				Button3.setEnabled(true);
				editText1.setEnabled(true);
				RadioButton1.setEnabled(true);
				RadioButton2.setEnabled(true);
			} else {
				Button3.setEnabled(false);
				editText1.setEnabled(false);
				RadioButton1.setEnabled(false);
				RadioButton2.setEnabled(false);
			}
		}else{
			Button3.setVisibility(View.INVISIBLE);
			CheckBox1.setEnabled(false);
			editText1.setEnabled(false);
			RadioButton1.setEnabled(true);
			RadioButton2.setEnabled(true);
		}
		if(v==1)
			RadioButton2.setChecked(true);
		else
			RadioButton1.setChecked(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_syset);

		Vipvalue=getSPfInt("agtpzrx_vipvalue",0);

		CheckBox1 = (CheckBox)findViewById(R.id.sysetactivity_checkBox1);
		CheckBox1.setOnClickListener(this);
		((Button)super.findViewById(R.id.sysetactivity_button1)).setOnClickListener(this);
		((Button)super.findViewById(R.id.sysetactivity_button2)).setOnClickListener(this);
		editText1 = (EditText)findViewById(R.id.sysetactivity_edit1);
		String chars="";
		// Users with Vipvalue 1 or 2 see their saved text; others see the text returned by native
		// code.
		if(Vipvalue==1 ||Vipvalue==2)
		{
			chars=getSPfString("agtpzrx_shuiyin","");
		}else {
			chars=getwjhshuiyinJNI();
		}
		editText1.setText(chars);
		RadioButton1 = (RadioButton)findViewById(R.id.sysetactivity_radioButton1);
		RadioButton2 = (RadioButton)findViewById(R.id.sysetactivity_radioButton2);
		Button3 = (Button)super.findViewById(R.id.sysetactivity_button3);
		Button3.setOnClickListener(this);

		textView1= (TextView)findViewById(R.id.sysetactivity_textView);
		if(Vipvalue>0){
			textView1.setText(R.string.sysetactivity_ysvip);
		}
		setenabled();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sysetactivity_button1) {//OK
			int s=0;
			// Mode written on OK is 0 when unchecked, 1 when radio 2 is checked, and 2 otherwise.
			// The text is saved only when the box is checked and Vipvalue is above 0.
			if(CheckBox1.isChecked())
			{
				s=2;
				if(RadioButton2.isChecked())
					s=1;
				if(Vipvalue>0) {
					//记录显示
					String h = editText1.getText().toString();//得到输入框中的字段
					setSPfString("agtpzrx_shuiyin", h);
				}
			}
			setdrawsetshuiyinJNI(s);
			setResult(RESULT_OK, getIntent());
			finish();
		}else  if (v.getId() == R.id.sysetactivity_button2) {//cancel
			setResult(RESULT_CANCELED, getIntent());
			finish();
		}
		else  if (v.getId() == R.id.sysetactivity_button3) {//应由APPNAME
			// Appends the string resource app_name_yqsy on a new line: "abc" becomes "abc", a line
			// break, then that text, while an empty field gets the text with no leading break.
			String h = editText1.getText().toString();//得到输入框中的字段
			if(h.length()>0)
				h+="\n";
			h+=getString(R.string.app_name_yqsy);

			editText1.setText(h);

		}else if(v.getId() == R.id.sysetactivity_checkBox1) {
			// Uses the same mode mapping as OK, but writes it at once, so pressing Cancel after
			// toggling does not undo the new mode.
			int s=2;
			if(RadioButton2.isChecked())
				s=1;
			if(!CheckBox1.isChecked())
				s=0;
			setdrawsetshuiyinJNI(s);
			setenabled();
		}
	}

	public native int getdrawsetshuiyinJNI();//0关闭1自适应(反水印)2正常（水印可修改）
	public native boolean setdrawsetshuiyinJNI(int db);
	public native String getwjhshuiyinJNI();

}

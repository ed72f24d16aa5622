/*
 * Settings screen for a checkbox flag and a JPEG quality number, both kept in the default shared
 * preferences under "agtpzrx_gsms" and "agtpzrx_jpgquality". onCreate loads the stored values into
 * the views. The first button saves them and finishes with RESULT_OK; the second finishes with
 * RESULT_CANCELED without writing anything.
 */
package com.privilio.aiguantian;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class NewsetActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Default quality used when no value is stored yet; onCreate replaces it with the stored
     * value.
     */
    int jpgquality =90;
    CheckBox CheckBox1 =null;
    EditText editText1 = null;
    private boolean setSPfInt(String key, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    private int getSPfInt(String key, int defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getInt(key, defaultValue);
    }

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
        setContentView(R.layout.activity_newset);
        CheckBox1 = findViewById(R.id.sysetactivity_checkBox1);
        boolean agtpzrx_gsms = getSPfbooleam("agtpzrx_gsms", false);
        CheckBox1.setChecked(agtpzrx_gsms);
        Button button = findViewById(R.id.sysetactivity_button1);
        button.setOnClickListener(this);
         button = findViewById(R.id.sysetactivity_button2);
        button.setOnClickListener(this);
        editText1=findViewById(R.id.sysetactivity_edit1);
        // The filter is built with the bounds 0 and 100 for the typed text.
        editText1.setFilters(new InputFilter[] { new InputFilterMinMax(0.0f,100.0f) });
        jpgquality= getSPfInt("agtpzrx_jpgquality", jpgquality);
        editText1.setText(String.valueOf(jpgquality));
    }
    @Override
    public void  onClick(View v){
        if (v.getId() == R.id.sysetactivity_button1) {
            // The checkbox state is saved on every confirm, even when the quality entry is dropped
            // below.
            setSPfbooleam("agtpzrx_gsms", CheckBox1.isChecked());
            String s = editText1.getText().toString();
            // Empty text keeps the previously stored quality. Otherwise the value is rounded and
            // stored only when it is at least 80: 79.6 rounds to 80 and is saved, while 75 is
            // dropped and the old value stays.
            if(s.length()>0) {
                jpgquality = Math.round(Float.valueOf(s));
                if(jpgquality>=80) {
                    setSPfInt("agtpzrx_jpgquality", jpgquality);
                }
            }

            Intent intent = getIntent();
            setResult(RESULT_OK   , intent);
            finish();               //销毁当前活动
        }
        if (v.getId() == R.id.sysetactivity_button2) {
            Intent intent = getIntent();
            setResult(RESULT_CANCELED  , intent);
            finish();               //销毁当前活动
        }
		}
}

/*
 * Shows three radio buttons and a checkbox, set from the "extra_data_aztype" and
 * "extra_data_anzhuangtype" int extras. Confirming maps the selection back to those two ints,
 * writes them into the launching intent and returns it with RESULT_OK. The second button returns
 * RESULT_CANCELED. redmode 1 recolors the whole view tree once the controls are set up.
 */
package com.privilio.aiguantian;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class dhyysetActivity extends BaseActivity  implements View.OnClickListener {
    CheckBox checkBox1;

    int redmode = 0;

    /**
     * Recursively recolors each child, with later type checks adding to the TextView color. The
     * immersive flags and root background are reapplied on each call.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dhyyset);

        Intent intent=getIntent();

        // Missing extras default to 0, which selects the first branch below.
        int aztype=intent.getIntExtra("extra_data_aztype",0);
        redmode=intent.getIntExtra("extra_data_redmode",0);
        int anzhuangtype=intent.getIntExtra("extra_data_anzhuangtype",0);

        RadioButton radioButton1=(RadioButton)findViewById(R.id.dhyysetactivity_radioButton1);
        RadioButton radioButton2=(RadioButton)findViewById(R.id.dhyysetactivity_radioButton2);
        RadioButton radioButton3=(RadioButton)findViewById(R.id.dhyysetactivity_radioButton3);

        // anzhuangtype maps 0 to radio 1, 2 to radio 2 and 1 to radio 3. aztype 1 always selects
        // radio 2. aztype 2 selects radio 3 when anzhuangtype is 1 and radio 1 otherwise. Other
        // aztype values check no radio button.
        if(aztype==0){//不拨动安装指引
            if(anzhuangtype==0) radioButton1.setChecked(true);
            else if (anzhuangtype==2) radioButton2.setChecked(true);
            else if (anzhuangtype==1) radioButton3.setChecked(true);
        }else if(aztype==1){//按北极星安装方式
            radioButton2.setChecked(true);
        }else if(aztype==2){//按星站高差
            if(anzhuangtype==1) radioButton3.setChecked(true);
            else radioButton1.setChecked(true);
        }

        checkBox1=(CheckBox)findViewById(R.id.dhyysetactivity_checkBox1);

        // Any positive aztype checks the box, so an unchecked box means aztype 0.
        if(aztype>0) checkBox1.setChecked(true);

        Button button1 = (Button) findViewById(R.id.dhyysetactivity_button1);
        button1.setOnClickListener(this);

        Button button2 = (Button) findViewById(R.id.dhyysetactivity_button2);
        button2.setOnClickListener(this);

        // Recoloring runs after the radio buttons and checkbox have their states.
        if (redmode == 1) {
            // 获取根视图
            ViewGroup rootView = findViewById(android.R.id.content);
            setAllViewsColorRed(rootView);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The radio buttons are looked up again because only checkBox1 is kept in a field.
        if(id==R.id.dhyysetactivity_button1){
            Intent intent=getIntent();

            RadioButton radioButton1=(RadioButton)findViewById(R.id.dhyysetactivity_radioButton1);
            RadioButton radioButton2=(RadioButton)findViewById(R.id.dhyysetactivity_radioButton2);
            RadioButton radioButton3=(RadioButton)findViewById(R.id.dhyysetactivity_radioButton3);


            int aztype=0;//不拨动指引
            int anzhuangtype=0;//标准安装方式

            // With the box checked, radio 2 gives aztype 1 and radio 1 or 3 gives aztype 2.
            // Unchecked leaves aztype at 0. For example, input aztype 2 with anzhuangtype 1 shows
            // radio 3 checked and round-trips unchanged.
            if(checkBox1.isChecked()){
                if(radioButton1.isChecked()){//按星站高差
                    aztype=2;
                }else if(radioButton2.isChecked()){//拨动指引
                    aztype=1;
                }else if(radioButton3.isChecked()) aztype=2;
            }

            // anzhuangtype follows the selected radio button whether or not the box is checked,
            // using the inverse of the mapping in onCreate.
            if(radioButton1.isChecked()){
                anzhuangtype=0;
            }else if(radioButton2.isChecked()){
                anzhuangtype=2;
            }else if(radioButton3.isChecked()) anzhuangtype=1;

            // Both extras overwrite the values in the launching intent, which is returned as the
            // result.
            intent.putExtra("extra_data_anzhuangtype", anzhuangtype);
            intent.putExtra("extra_data_aztype", aztype);

            setResult(RESULT_OK, intent);
            finish();
        }else if(view.getId()==R.id.dhyysetactivity_button2){
            // Returns the launching intent unmodified.
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }
}

/*
 * Edits a single coefficient passed in as "extra_data_jjxs". Once the button confirms a valid
 * number, it is returned under the same key in the launching Intent with RESULT_OK; invalid text
 * shows a message and puts focus back on the field.
 */
package com.privilio.aiguantian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class JjxsActivity extends BaseActivity implements View.OnClickListener{

    EditText lsJjxsText ;
    float lsjjxs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jjxs);

        Intent intent = getIntent();
        lsjjxs = intent.getFloatExtra("extra_data_jjxs", 0.0f);

        lsJjxsText = findViewById(R.id.JjxsText);
        lsJjxsText.setText(Float.toString(lsjjxs));

        Button button = (Button) findViewById(R.id.jjxtbutton);
        button.setOnClickListener(this);
    }
    @Override
    public void  onClick(View v){
        if (v.getId() == R.id.jjxtbutton) {
            String mystring = lsJjxsText.getText().toString();
            float myfloat;
            try {myfloat = Float.parseFloat(mystring);}catch(Exception exce){
                Toast.makeText(this, R.string.jjxsform_qsrfw , Toast.LENGTH_SHORT).show();
                lsJjxsText.setFocusable(true);
                lsJjxsText.setFocusableInTouchMode(true);
                lsJjxsText.requestFocus();
                return;
            }
            // Accepts 0 or a value from 0.20 to 6.0. For example, 0.1 and 7 are rejected and 1.5
            // passes. Text that does not parse is rejected by the catch above with the same
            // message.
            if (myfloat!=0&&(myfloat<0.20 ||myfloat> 6.0 )) {
                Toast.makeText(this, R.string.jjxsform_qsrfw, Toast.LENGTH_SHORT).show();
                lsJjxsText.setFocusable(true);
                lsJjxsText.setFocusableInTouchMode(true);
                lsJjxsText.requestFocus();
                return ;
            }
            lsjjxs = myfloat;

            // setResult is only called here, so leaving the screen any other way returns no value.
            Intent intent = getIntent();
            intent.putExtra("extra_data_jjxs", lsjjxs);
            setResult(RESULT_OK , intent);             //向上一个活动返回数据
            finish();               //销毁当前活动
        }
    }
}

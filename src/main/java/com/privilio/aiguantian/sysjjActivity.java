/*
 * Lets the user enter a replacement for the value passed in through the launching intent and
 * returns the choice to the caller. onCreate reads the float extras, prefills the edit box from
 * extra_data_xzjj when it is positive, and shows extra_data_jj with the device maker, model, focal
 * length and sensor sizes. Confirm validates the text and returns it as extra_data_xzjj with
 * RESULT_OK. Cancel returns lsjj as extra_data_jj with RESULT_CANCELED. Both reuse the launching
 * intent, so its other extras go back with it.
 */
package com.privilio.aiguantian;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

//设焦距界面
public class sysjjActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Starts as the extra_data_jj value and is replaced by the accepted entry on confirm.
     */
    float lsjj;
    EditText lsJjText;
    float sensorwidth=0;
    float sensorheight=0;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysjj);
        Intent intent = getIntent();
        lsjj = intent.getFloatExtra("extra_data_jj",0);    //视频里的焦距
        float xzjj = intent.getFloatExtra("extra_data_xzjj", 0);    //选择的焦距
        sensorwidth = intent.getFloatExtra("extra_data_sensorwidth", 0);
        sensorheight = intent.getFloatExtra("extra_data_sensorheight", 0);
        float focaLength=intent.getFloatExtra("extra_data_focalLength", 0);


        lsJjText =  findViewById(R.id.sysjjactivity_JjEdit);

        // A missing extra reads as 0, so the box stays empty rather than showing 0.
        if (xzjj>0)
        {
            lsJjText.setText(Float.toString(xzjj));
        }

        Button bt1 = findViewById(R.id.sysjjactivity_button1);
        bt1.setOnClickListener(this);
        Button btqx = findViewById(R.id.sysjjactivity_button_qx);
        btqx.setOnClickListener(this);
        final TextView txjj = findViewById(R.id.sysjjactivity_textView);
        txjj.setText(Float.toString(lsjj));
        final TextView txjjxh = findViewById(R.id.sysjjactivity_textView_xh);
        txjjxh.setText(Build.MANUFACTURER + " " + Build.MODEL+"  "+String.valueOf(focaLength)+" "+String.valueOf(sensorwidth)+" "+String.valueOf(sensorheight));
    }

    public void onClick(View v) {
        if (v.getId() == R.id.sysjjactivity_button1) {

            float fv;
            String ns = lsJjText.getText().toString();
            // Empty text means 0, which skips the range check and is returned as is.
            if (ns.length()==0)
            {
                fv=0;
            }
            else
            {
                try
                {
                    fv = Float.parseFloat(ns);
                }
                catch (Exception e)
                {
                    // Text such as "abc" makes parseFloat throw; the user gets a toast, focus
                    // returns to the box and the screen stays open.
                    Toast.makeText(sysjjActivity.this,R.string.sysjjactivity_qsrfw, Toast.LENGTH_SHORT).show();
                    lsJjText.setFocusable(true);
                    lsJjText.setFocusableInTouchMode(true);
                    lsJjText.requestFocus();
                    return;
                }

                // Bounds are inclusive: 20 and 35 pass, 19.9 or 36 is rejected, and 0 always
                // passes.
                if ((fv!=0)&&((fv < 20) || (fv > 35)))
                {
                    Toast.makeText(sysjjActivity.this,R.string.sysjjactivity_qsrfw, Toast.LENGTH_SHORT).show();
                    lsJjText.setFocusable(true);
                    lsJjText.setFocusableInTouchMode(true);
                    lsJjText.requestFocus();
                    return;
                }
            }
            lsjj = fv;
            Intent xxIntent = getIntent();
            xxIntent.putExtra("extra_data_xzjj", lsjj);
            setResult(RESULT_OK, xxIntent);
            finish();
        }
        if (v.getId() == R.id.sysjjactivity_button_qx) {
            // lsjj still holds the incoming value here, since confirm overwrites it only just
            // before finishing the activity.
            Intent xxIntent = getIntent();  //取消
            xxIntent.putExtra("extra_data_jj", lsjj);
            setResult(RESULT_CANCELED, xxIntent);
            finish();
        }
    }
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }
}

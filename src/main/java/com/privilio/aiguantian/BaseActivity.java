package com.privilio.aiguantian;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Every screen extends this. The native library is loaded once, and each onCreate tells it the
 * files dir, where settings and records live.
 */
public class BaseActivity extends AppCompatActivity {
    static {
        System.loadLibrary("aiguantian");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setdatadirJNI(getFilesDir().getAbsolutePath());
    }

    native void setdatadirJNI(String dir);
}

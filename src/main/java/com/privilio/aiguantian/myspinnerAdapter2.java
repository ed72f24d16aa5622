package com.privilio.aiguantian;

import android.content.Context;

import java.util.List;

/**
 * Same as myspinnerAdapter; used by the record query spinners.
 */
class myspinnerAdapter2 extends myspinnerAdapter {
    public myspinnerAdapter2(Context context, int resource, List<String> objects, int redmode) {
        super(context, resource, objects, redmode);
    }
}

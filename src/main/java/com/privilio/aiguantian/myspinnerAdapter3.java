package com.privilio.aiguantian;

import android.content.Context;

import java.util.List;

/**
 * Same as myspinnerAdapter; used by the description list of addgcjlActivity.
 */
class myspinnerAdapter3 extends myspinnerAdapter {
    public myspinnerAdapter3(Context context, int resource, List<String> objects, int redmode) {
        super(context, resource, objects, redmode);
    }
}

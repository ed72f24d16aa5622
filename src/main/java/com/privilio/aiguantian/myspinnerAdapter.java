package com.privilio.aiguantian;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * String list for spinners and lists. The row layout's root is a TextView; in red mode its text
 * turns red, and a textsize above 0 (sp) replaces the layout's size.
 */
class myspinnerAdapter extends ArrayAdapter<String> {
    public int textsize=0;
    int redmode=0;

    public myspinnerAdapter(Context context, int resource, List<String> objects, int redmode) {
        super(context, resource, objects);
        this.redmode=redmode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setstyle(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setstyle(super.getDropDownView(position, convertView, parent));
    }

    private View setstyle(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (redmode == 1) textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_redmode_text));
            if (textsize > 0) textView.setTextSize(textsize);
        }
        return view;
    }
}

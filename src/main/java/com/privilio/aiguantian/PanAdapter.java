/*
 * List adapter that shows each string of its list as HTML-formatted text in the row's text1 field.
 * It inflates the row layout given to the constructor only when no recycled view is offered.
 */
package com.privilio.aiguantian;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class PanAdapter extends ArrayAdapter<String> {

    List<String> mdata;
    Context savecontext;
    int saveresourceid;

    public PanAdapter(Context context,
                         int resource,
                         List<String> data) {
        super(context, resource, data);
        savecontext=context;
        mdata=data;
        saveresourceid=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(savecontext).inflate(saveresourceid, parent, false);
        } else {
            view = convertView;
        }
        TextView textview = view.findViewById(R.id.text1); //用HTML显示
         // A row whose layout has no text1 is returned without new content, and a recycled row
         // then keeps the text it already had.
         if (textview != null) {
             String html = mdata.get(position);
             textview.setText(Html.fromHtml(html));
         }
        return view;
    }
}

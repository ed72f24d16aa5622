/*
 * Renders each label as a checkbox row and records toggles into the shared boolean array chs,
 * which the owning screen reads back later. Row i shows chs[i] as its checked state. When a box
 * changes, its listener finds the row by the checkbox's text in mdata and writes the new state to
 * that index.
 */
package com.privilio.aiguantian;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import java.util.List;

class SetAdapter extends ArrayAdapter<String> {
    Context savecontext;
    List<String> mdata;
    int redmode=0;
    /**
     * Holds the last checkbox shown at each position; because it is sized to chs, the list must
     * have no more rows than chs has entries.
     */
    CheckBox checkBoxs[];
    int saveresourceid;
    /**
     * This is the caller's own array, assigned without copying, so every toggle is visible to the
     * caller through this field.
     */
    public boolean[] chs;
    public SetAdapter(Context context, int resource, List<String> objects,boolean[] _chs) {
        super(context, resource, objects);
        savecontext=context;
        this.mdata=objects;
        this.saveresourceid=resource;
        this.chs=_chs;
        checkBoxs=new CheckBox[this.chs.length];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(savecontext);
            convertView = inflater.inflate(saveresourceid, parent, false); // 加载自定义布局
        }

        CheckBox checkBox=(CheckBox)convertView.findViewById(R.id.mysetlist_checkbox1);
        checkBoxs[position]=checkBox;

        // 填充列表项的内容
        if (checkBox != null) {
            checkBox.setText(mdata.get(position));
            // Text is set before the checked state, so a listener left on a recycled row looks up
            // the new label and writes back the value just set, leaving chs unchanged.
            checkBox.setChecked(chs[position]);//已存数据
            if(redmode==1){
                checkBox.setTextColor( ContextCompat.getColor(getContext(),R.color.color_redmode_text)  );
                checkBox.setButtonTintList(ColorStateList.valueOf( ContextCompat.getColor(getContext(),R.color.color_redmode_text)));
            }
            // 设置复选框点击事件监听器
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 获取被点击复选框所属的列表项数据
                    String data = buttonView.getText().toString();
                    // 根据列表项数据找到对应的位置
                    int p=mdata.indexOf(data);
                    if(p>=0) {
                        chs[p] = isChecked;
                    }
                }
            });
        }

        return convertView;
    }
}

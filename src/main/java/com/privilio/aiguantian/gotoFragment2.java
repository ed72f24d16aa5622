/*
 * Fragment with two ways to choose an object, each of which calls the native restoredatetimeJNI
 * and then passes a Uri string to the host activity's OnFragmentInteractionListener. The first is
 * a form of a name, an hour/minute pair and a signed degree/minute pair. The second is a lookup
 * that joins a prefix label (M, NGC, IC, C, Mel, HIP or empty) with a typed number and sends it to
 * the native findJNI. When redmode is 1, a red layout is inflated and the fields are switched from
 * the system keyboard to a PopupWindow digit keypad built in createredkeyboard. The shared
 * noweditText field records which field the keypad writes into. onCreateView binds the form and
 * the keypad, and onActivityCreated wires the buttons found in the activity hierarchy.
 */
package com.privilio.aiguantian;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;

public class gotoFragment2 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Form fields; cjh, cjm, cwdu and cwfen get range filters in onCreateView, and all of them are
     * read by the submit handler in onActivityCreated.
     */
    private EditText EditText_name,EditText_cjh,EditText_cjm,EditText_cwdu,EditText_cwfen,EditText_bh;
    private TextView textView_xunxing,textView_jg;
    private Button btn_hip,btn_find,btn_zw,btn1,btn_m,btn_ngc,btn_ic,btn_c,btn_mel;

    /**
     * Bound only in red mode; chulifindxbbuttonclick reaches it only after its redmode check, so
     * in other modes it is never dereferenced.
     */
    private TextView textView_srfred=null;
    /**
     * Keypad state shared by every listener: popupWindow is the keypad, noweditText is the field
     * it writes into (null when none), and keyboardtextview mirrors that field's text inside the
     * keypad.
     */
    PopupWindow popupWindow = null;
    EditText noweditText = null;
    TextView keyboardtextview = null;

    /**
     * Read only in onCreateView and chulifindxbbuttonclick, so it has to hold its value before the
     * view is created to pick the layout and input style.
     */
    int  redmode;  //1是红色模式
    private TextView textView_xb;

    public gotoFragment2() {
        // Required empty public constructor
    }

    /**
     * Assigned in createredkeyboard; before that they are null, so edittextset would install null
     * listeners if called earlier.
     */
    View.OnFocusChangeListener  editfocusChangeListener=null;
    View.OnClickListener editonClickListener=null;

    //红色键盘
private void createredkeyboard(){
    // Builds the keypad popup and the two EditText listeners that open it. Every key shares one
    // click listener that branches on the view id.
    View contentView = getLayoutInflater().inflate(R.layout.keyboard_redmode,null);

    // Popup spans the full width and is created focusable (last argument true); the transparent
    // background is set next.
    popupWindow=new PopupWindow(contentView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true);

    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    editfocusChangeListener= new View.OnFocusChangeListener(){

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus makes this field the keypad target and shows its text; losing focus
            // hides the keypad and clears the target, so later key presses change nothing.
            if(hasFocus) {
                noweditText = (EditText)v;
                keyboardtextview.setText(noweditText.getText().toString());
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0,0);
            }else {
                popupWindow.dismiss();
                noweditText = null;
            }
        }
    };

    editonClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Clicking a field that already has focus raises no focus change, so the click path
            // repeats the show logic.
            noweditText = (EditText) v;
            keyboardtextview.setText(noweditText.getText().toString());
            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    };


    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // OK clears the target and closes the keypad; the field keeps its text.
            if (R.id.keyborad_buttonok == v.getId()) {      //按下ok
                noweditText = null;
                popupWindow.dismiss();
            } else if (R.id.keyborad_imageButton_del == v.getId()) {  //del
                Editable editable = noweditText.getText();
                // Removes one trailing character, e.g. "123" becomes "12"; on an empty field
                // nothing changes and the mirror is not refreshed.
                if (editable.length() > 0)//先判断EditText是否还有内容
                {
                    editable.delete(editable.length() - 1, editable.length());
                    keyboardtextview.setText(noweditText.getText().toString());
                }


            } else {   //数字
                // Any other id counts as a key whose label is appended, e.g. field "4" plus key
                // "5" gives "45"; setText runs the field's input filters, such as the
                // InputFilterMinMax set in onCreateView, which decide whether the new text is
                // kept.
                Button btn = (Button) v;
                if (noweditText != null) {
                    String gg;
                    gg = noweditText.getText().toString();
                    noweditText.setText(gg + btn.getText());
                    keyboardtextview.setText(noweditText.getText().toString());
                }
            }


        }
    };

             //注册事件
    contentView.findViewById(R.id.keyborad_button1).setOnClickListener(listener);


    contentView.findViewById(R.id.keyborad_button2).setOnClickListener(listener);
    contentView.findViewById(R.id.keyborad_button3).setOnClickListener(listener);
    contentView.findViewById(R.id.keyborad_button4).setOnClickListener(listener);
    contentView.findViewById(R.id.keyborad_button5).setOnClickListener(listener);
    contentView.findViewById(R.id.keyborad_button6).setOnClickListener(listener);
    contentView.findViewById(R.id.keyborad_button7).setOnClickListener(listener);
    contentView.findViewById(R.id.keyborad_button8).setOnClickListener(listener);
    contentView.findViewById(R.id.keyborad_button9).setOnClickListener(listener);
    // The f key goes through the same append branch, so its label text is added like a digit.
    contentView.findViewById(R.id.keyborad_buttonf).setOnClickListener(listener);
    contentView.findViewById(R.id.keyborad_button0).setOnClickListener(listener);
    contentView.findViewById(R.id.keyborad_buttonok).setOnClickListener(listener);
    contentView.findViewById(R.id.keyborad_imageButton_del).setOnClickListener(listener);

    // Looked up after the listeners are made; they read it only once a field is focused or
    // clicked, and by then it has been assigned.
    keyboardtextview=(TextView)contentView.findViewById(R.id.keyborad_textView);


}

/**
 * Hands a field to the keypad: TYPE_NULL keeps the system keyboard from opening, the listeners
 * route focus and clicks to the popup, and the cursor stays visible to show the insertion point.
 */
private void edittextset(EditText editText){
    editText.setInputType(InputType.TYPE_NULL); //禁用软键盘的设置是TYPE_NULL
    editText.setRawInputType(InputType.TYPE_NULL);

    editText.setOnFocusChangeListener(editfocusChangeListener);
    editText.setOnClickListener(editonClickListener);
    editText.setCursorVisible(true);

}
    /**
     * Opens the keypad on the number field directly, without waiting for a focus change.
     */
    private void edittextbhsetfocus_zjy(){//编辑框设置焦点
        noweditText = EditText_bh;
        keyboardtextview.setText(noweditText.getText().toString());
        popupWindow.showAtLocation(EditText_bh, Gravity.BOTTOM, 0, 0);

    }
    /**
     * Undoes edittextset: plain text input for the system keyboard and no keypad listeners.
     */
    private void edittextset2default(EditText editText){
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        editText.setOnFocusChangeListener(null);
        editText.setOnClickListener(null);
        editText.setCursorVisible(true);


    }

    /**
     * Hides the system keyboard for whichever view in the activity has focus; does nothing when no
     * view is focused.
     */
    private void hidesyskeyboard(){
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {

                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

/**
 * Clears the number field on every prefix change; then, only in red mode, true hands the field to
 * the system keyboard and shows textView_srfred, while false hides the system keyboard and gives
 * the field back to the keypad.
 */
private void  chulifindxbbuttonclick(boolean bl){
    EditText_bh.setText("");

if(redmode!=1)return;

    if(bl) {
        // The keypad listeners are removed before requestFocus, so the focus change does not open
        // the keypad over the system keyboard.
        edittextset2default(EditText_bh);
        textView_srfred.setVisibility(View.VISIBLE);
        EditText_bh.requestFocus();
        InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            im.showSoftInput(EditText_bh, InputMethodManager.SHOW_IMPLICIT);

        }

    }else{
        // The system keyboard is hidden first; the keypad opens on the field's next focus or
        // click.
        hidesyskeyboard();
        edittextset(EditText_bh);
        textView_srfred.setVisibility(View.INVISIBLE);

    }
}
    /**
     * The arguments go into a Bundle so they survive fragment recreation; onCreate reads them
     * back.
     */
    public static gotoFragment2 newInstance(String param1, String param2) {
        gotoFragment2 fragment = new gotoFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was made through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View gotofragment2_view;
        // Both layouts must supply the ids looked up below; gotofragment2_textView_srfred is read
        // only from the red layout.
        if(redmode==1){  //红色模式
            gotofragment2_view= inflater.inflate(R.layout.gotofragment_2_redmode, container, false);
        }else{
            gotofragment2_view= inflater.inflate(R.layout.gotofragment_2, container, false);

        }
        EditText_name=(EditText)gotofragment2_view.findViewById(R.id.gotofragment2_name);
        EditText_cjh=(EditText)gotofragment2_view.findViewById(R.id.gotofragment2_cjh);
        // Filters bound the entered values: hour 0 to 23, minutes 0 to 59, and degrees -89 to 89.
        EditText_cjh.setFilters(new InputFilter[]{new InputFilterMinMax(0F,23F)});
        EditText_cjm=(EditText)gotofragment2_view.findViewById(R.id.gotofragment2_cjm);
        EditText_cjm.setFilters(new InputFilter[]{new InputFilterMinMax(0F,59F)});
        EditText_cwdu=(EditText)gotofragment2_view.findViewById(R.id.gotofragment2_cwdu);
        EditText_cwdu.setFilters(new InputFilter[]{new InputFilterMinMax(-89F,89F)});

        EditText_cwfen=(EditText)gotofragment2_view.findViewById(R.id.gotofragment2_cwfen);
        EditText_cwfen.setFilters(new InputFilter[]{new InputFilterMinMax(0F,59F)});

        textView_xunxing=(TextView)gotofragment2_view.findViewById(R.id.gotofragment2_xunxing);

        EditText_bh=(EditText)gotofragment2_view.findViewById(R.id.gotofragment2_EditText_bh);

        if(redmode==1){  //红色模式
            textView_srfred=(TextView)gotofragment2_view.findViewById(R.id.gotofragment2_textView_srfred);
            textView_srfred.setVisibility(View.INVISIBLE);
            // createredkeyboard must run before edittextset, because it assigns the listener
            // fields that edittextset installs.
            createredkeyboard();
            edittextset(EditText_name);
            edittextset(EditText_cjh);
            edittextset(EditText_cjm);
            edittextset(EditText_cwdu);
            edittextset(EditText_cwfen);
            edittextset(EditText_bh);

        }

        return gotofragment2_view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Buttons are looked up through the activity, so these ids must be unique across the
        // activity's whole view hierarchy.
        btn1=(Button)getActivity().findViewById(R.id.gotofragment2_button1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              String gg="";
              String cwdu=EditText_cwdu.getText().toString();


              // Checks fields in order and focuses the first one that fails: a lone minus sign in
              // degrees is cleared, then the first empty field among hour, minute, degree and
              // minute is focused; the name may be empty.
              if(cwdu.length()==1&&cwdu.equals("-")){
                    EditText_cwdu.setText("");
                  EditText_cwdu.requestFocus();
              }else if(EditText_cjh.getText().toString().length()==0){
                  EditText_cjh.requestFocus();
              }else if(EditText_cjm.getText().toString().length()==0){
                  EditText_cjm.requestFocus();
              }else if(EditText_cwdu.getText().toString().length()==0){
                  EditText_cwdu.requestFocus();
              }else if(EditText_cwfen.getText().toString().length()==0){
                  EditText_cwfen.requestFocus();
              }else {
                  // With name A and values 18, 36, 38, 47 the string is the gotofragment2_zdyxb
                  // resource followed by "A#18h36m#38°47'"; restoredatetimeJNI runs before the
                  // listener receives it.
                  gg=getString(R.string.gotofragment2_zdyxb)+EditText_name.getText()+"#"+EditText_cjh.getText()+ "h"+EditText_cjm.getText()+ "m#"+ EditText_cwdu.getText()+"°"+EditText_cwfen.getText() +"'";
                  restoredatetimeJNI();
                  mListener.onFragmentInteraction(Uri.parse(gg));

              }

            }
        });
        // Rebinds the number field through the activity hierarchy, replacing the reference from
        // onCreateView.
        EditText_bh=(EditText)getActivity().findViewById(R.id.gotofragment2_EditText_bh);
        textView_xb=(TextView)getActivity().findViewById(R.id.gotofragment2_textView_xb);
        textView_jg=(TextView)getActivity().findViewById(R.id.gotofragment2_textView_jg);
        textView_jg.setText("");
        btn_find=(Button)getActivity().findViewById(R.id.gotofragment2_button_find);
        btn_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is the prefix label plus the typed number, e.g. "NGC" and "224" give
                // "NGC224", encoded as GBK bytes for the native lookup.
                String strxh= textView_xb.getText().toString()+EditText_bh.getText().toString();
                byte[] bb;
                try {
                    bb=strxh.getBytes("gbk");
                    String r=findJNI(bb);
                    // An empty result shows the not-found text; any other result shows the success
                    // text and is passed on as the Uri string.
                    if(!r.isEmpty()){
                       textView_jg.setText(getString(R.string.gotofragment2_cxcg));
                        restoredatetimeJNI();
                        mListener.onFragmentInteraction(Uri.parse(r));
                    }else{
                        textView_jg.setText(getString(R.string.gotofragment2_cxwzd));

                    }
                } catch (UnsupportedEncodingException e) {
                        // If GBK is unsupported, the click ends here and the result text stays as
                        // it was.
                        return;
                }

            }
        });

        btn_m=(Button)getActivity().findViewById(R.id.gotofragment2_button_m);
        btn_m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Each prefix button sets the label used by the find query, clears the last result
             // and, in red mode, puts the number field back on the keypad.
             textView_xb.setText("M");
                textView_jg.setText("");
                chulifindxbbuttonclick(false);
            }
        });
        btn_ngc=(Button)getActivity().findViewById(R.id.gotofragment2_button_ngc);
        btn_ngc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView_xb.setText("NGC");
                textView_jg.setText("");
                chulifindxbbuttonclick(false);
            }
        });

        btn_ic=(Button)getActivity().findViewById(R.id.gotofragment2_button_ic);
        btn_ic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView_xb.setText("IC");
                textView_jg.setText("");
                chulifindxbbuttonclick(false);
            }
        });
        btn_c=(Button)getActivity().findViewById(R.id.gotofragment2_button_c);
        btn_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView_xb.setText("C");
                textView_jg.setText("");
                chulifindxbbuttonclick(false);
            }
        });

        btn_mel=(Button)getActivity().findViewById(R.id.gotofragment2_button_mel);
        btn_mel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView_xb.setText("Mel");
                textView_jg.setText("");
                chulifindxbbuttonclick(false);
            }
        });
        btn_hip=(Button)getActivity().findViewById(R.id.gotofragment2_button_hip);
        btn_hip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView_xb.setText("HIP");
                textView_jg.setText("");
                chulifindxbbuttonclick(false);

            }
        });

        btn_zw=(Button)getActivity().findViewById(R.id.gotofragment2_button_zw);
        btn_zw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty prefix makes the typed text the whole query; true allows the system
                // keyboard in red mode.
                textView_xb.setText("");
                textView_jg.setText("");
                chulifindxbbuttonclick(true);
            }
        });
        Button btn_zw2=(Button)getActivity().findViewById(R.id.gotofragment2_button_zw2);
        // INVISIBLE hides the button but keeps its space in the layout.
        btn_zw2.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so onButtonPressed stops forwarding to the old activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Takes the GBK bytes of the query and returns an empty string when nothing matches; otherwise
     * the result is used as the Uri string.
     */
    public native String findJNI(byte[] b);
    public native void restoredatetimeJNI();
}

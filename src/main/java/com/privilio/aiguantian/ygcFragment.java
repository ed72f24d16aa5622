/*
 * Fragment screen that shows records fetched as a line-based string from the native method
 * ygcgetdaufilecsJNI and renders them as HTML-styled rows in a ListView. loadRecords parses that
 * string into three things: the summary text, the row markup handed to PanAdapter, and the
 * parallel data array that item clicks forward to the host. The checkbox switches between option 0
 * and option 1 of the native call. The fx button runs fenxiang, which uses createfxbitmap to
 * compose a scaled bitmap of the summary, caption views and list rows. It then either sends that
 * bitmap through a system chooser from a cache file or saves it to MediaStore, depending on a
 * stored preference. redmode must be set before onCreateView, since it picks the layout, colors
 * and toast style there.
 */
package com.privilio.aiguantian;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ygcFragment extends Fragment {

    /**
     * 1 selects the red layout, red row colors, red bitmap background and the custom red toast;
     * any other value uses the default look. Changing it after onCreateView only affects rows
     * rebuilt by a later loadRecords, later bitmaps and later toasts.
     */
    public int redmode = 0;

    private OnFragmentInteractionListener mListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    public ListView listview;
    private CheckBox checkBox;
    Button fxbutton;

    /**
     * Kept so createfxbitmap can inflate every row offscreen through getView, including rows
     * scrolled out of sight.
     */
    PanAdapter listviewadapter;

    TextView agttextview;
    TextView wqbxstextview;

    private TextView textview;
    /**
     * Set at the end of onCreateView; measuretextview and createfxbitmap read its width and screen
     * position, so they need the view to be laid out.
     */
    View rootview;

    /**
     * The two strings are stored in the arguments Bundle so they survive fragment re-creation;
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static ygcFragment newInstance(String param1, String param2) {
        ygcFragment fragment = new ygcFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ygcFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Clears the cache image through deletefxfile; requireContext still works here because
     * onDetach runs after onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        deletefxfile();
    }

    /**
     * Holds the raw item text of each row, filled in the same loop as the row markup, so data[i]
     * always matches list position i; item clicks pass it on as a Uri.
     */
    String[] data = null;
    private void loadRecords(int filedsndx)
    {
        ArrayList<String> arr = new ArrayList<>();
        String[] lines = ygcgetdaufilecsJNI(filedsndx).split("\\R");
        int zongshu = Integer.parseInt(lines[0]);
        String str = getString(R.string.ygcfragment_zongshu) + String.valueOf(zongshu);
        int startndx = 1;
        if (zongshu > 0)
        {
            String xxmxy = "";
            // Star count is value*5/denominator+1 with integer division, e.g. 55 over 110 gives
            // 55*5/110 = 2, plus 1 = 3 stars, and 110 gives 6; a value of 0 gets no stars because
            // of the guard.
            if (Integer.parseInt(lines[1]) > 0)
                for (int z = 0; z < (Integer.parseInt(lines[1]) * 5 / 110 + 1); ++z) xxmxy = xxmxy + "★";
            str = str + "\n" + getString(R.string.ygcfragment_mxyttb) + lines[1] + "/110 " + xxmxy;

            String xxkdwe = "";
            if (Integer.parseInt(lines[2]) > 0)
                for (int z = 0; z < (Integer.parseInt(lines[2]) * 5 / 109 + 1); ++z) xxkdwe = xxkdwe + "★";
            str = str + "\n" + getString(R.string.ygcfragment_kdwettb) + lines[2] + "/109 " + xxkdwe;

            String xxmlt = "";
            if (Integer.parseInt(lines[3]) > 0)
                for (int z = 0; z < (Integer.parseInt(lines[3]) * 5 / 242 + 1); ++z) xxmlt = xxmlt + "★";
            str = str + "\n" + getString(R.string.ygcfragment_mltttb) + lines[3] + "/242 " + xxmlt;

            // Records start after the three counter lines; with a zero total the counters are not
            // read and startndx stays 1.
            startndx = 4;
        }
        textview.setText(str);
        // Option 0 lays each record out as 4 lines: the item text, the count, the first time and
        // the last time. Because cishu is read at offset +1, the display order differs from the
        // storage order.
        if (filedsndx == 0) {
            data = new String[zongshu];
            for (int z = 0; z < zongshu; ++z, startndx += 4) {
                String f = lines[startndx];
                data[z] = f;
                String shijianfirst = lines[startndx + 2];
                String shijianend = lines[startndx + 3];
                String cishu = lines[startndx + 1];

                String fstr = null;
                if(redmode == 1)
                {
                    fstr = "<br><font color='" + "#800000" + "'>";
                }
                else
                {
                    fstr = "<br><font color='" + "#808080" + "'>";
                }
                fstr += "<big>" + f + "</font><br>";
                if (redmode == 1)
                {
                    fstr += "<font color='" + "#800000" + "'><small><small>";
                }
                else
                {
                    fstr += "<font color='" + "#808080" + "'><small><small>";
                }

                fstr += " " + getString(R.string.ygcfragment_cishu) + cishu + "<br>" + getString(R.string.ygcfragment_shijianfirst) + shijianfirst;
                // A record seen once has equal first and last times, so the end time is shown only
                // when the count string is not exactly "1".
                if (cishu.equals("1") == false)
                    fstr +=  "<br>" + getString(R.string.ygcfragment_shijianend) + shijianend + "</font>";

                arr.add(fstr);
            }
        } else {
            // Option 1 has its own row count on the line after the header, followed by 2 lines per
            // record: the item text and one detail line.
            int querylen = Integer.parseInt(lines[startndx]);
            ++startndx;
            data = new String[querylen];
            for (int z = 0; z < querylen; ++z, startndx += 2) {
                String f = lines[startndx];
                data[z] = f;
                String fstr = null;
                if(redmode == 1)
                {
                    fstr = "<br><font color='" + "#800000" + "'>";
                }
                else
                {
                    fstr = "<br><font color='" + "#808080" + "'>";
                }
                fstr += "<big>" + f + "</font><br>";
                if (redmode == 1) {
                    fstr += "<font color='" + "#800000" + "'><small><small>";
                }
                else
                {
                    fstr += "<font color='" + "#808080" + "'><small><small>";
                }
                fstr += " " + lines[startndx + 1] + "</font>";
                arr.add(fstr);
            }
        }

        // A new adapter replaces the old one on every reload, and listviewadapter is updated so
        // the bitmap export renders the rows currently shown.
        PanAdapter adapter = new PanAdapter(getActivity(), R.layout.mylist, arr);
        listview.setAdapter(adapter);
        listviewadapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View ygcfragment_view = null;
        if (redmode == 1)
        {
            ygcfragment_view = inflater.inflate(R.layout.fragment_ygc_redmode, container, false);//1.获取布局文件
        }
        else
        {
            ygcfragment_view = inflater.inflate(R.layout.fragment_ygc, container, false);//1.获取布局文件
        }

        listview = ygcfragment_view.findViewById(R.id.ygcfragment_ListView);
        checkBox = ygcfragment_view.findViewById(R.id.ygcfragment_checkBox);

        // 设置复选框的点击事件
        checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checked loads option 0 and unchecked loads option 1, matching the initial
                // loadRecords(1) call below.
                int n = 0;
                if (checkBox.isChecked()) n = 0;
                else n = 1;
                loadRecords(n);
            }
        });

        fxbutton = ygcfragment_view.findViewById(R.id.ygcfragment_button_fx);
        // These two caption views belong to no layout; they are only measured and drawn into the
        // exported bitmap.
        agttextview = createagttextview();
        wqbxstextview = createwqbxstextview();

        textview = ygcfragment_view.findViewById(R.id.ygcfragment_textView);
        TextView textview2 = ygcfragment_view.findViewById(R.id.ygcfragment_textView2);

        if (redmode == 1)
        {
            Context context = getContext();
            textview.setTextColor(context.getColor(R.color.color_redmode_text));
            checkBox.setTextColor(context.getColor(R.color.color_redmode_text));
            ColorStateList colorStateList1 = ColorStateList.valueOf(context.getColor(R.color.color_redmode_text));
            checkBox.setButtonTintList(colorStateList1);
            fxbutton.setTextColor(context.getColor(R.color.color_redmode_text));
            fxbutton.setBackgroundColor(context.getColor(R.color.color_redmode_button));
            agttextview.setTextColor(context.getColor(R.color.color_redmode_text));
            wqbxstextview.setTextColor(context.getColor(R.color.color_redmode_text));

            textview2.setTextColor(context.getColor(R.color.color_redmode_text));
        }
        else
        {
            textview.setTextColor(0xFF00E5FF);
            checkBox.setTextColor(0xFF00E5FF);
            ColorStateList colorStateList2 = ColorStateList.valueOf(0xFF00E5FF);
            checkBox.setButtonTintList(colorStateList2);
            agttextview.setTextColor(0xFF00E5FF);
            wqbxstextview.setTextColor(0xFF808080);

            textview2.setTextColor(0xFF00E5FF);
        }

        fxbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fenxiang();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // data is null only before the first loadRecords; the clicked row's text is parsed
                // as a Uri and handed to the host Activity.
                if (data == null) return;
                String pz = data[i];

                mListener.onFragmentInteraction(Uri.parse(pz));
            }
        });
        // 设置控件的选择模式
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // textview and listview must already be assigned here, because loadRecords writes to both.
        loadRecords(1);

        rootview = ygcfragment_view;
        return ygcfragment_view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host Activity must implement OnFragmentInteractionListener, otherwise attaching throws;
     * the reference is dropped again in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns 0 when there is no Activity or the window background is not a plain ColorDrawable,
     * e.g. a gradient or image background.
     */
    private int getDecorViewBackgroundColor()
    {
        Activity activity = getActivity();
        if (activity == null) return 0;

        View dv = activity.getWindow().getDecorView();
        int bgcolor = 0;
        if (dv.getBackground() instanceof ColorDrawable)
        {
            bgcolor = ((ColorDrawable) dv.getBackground()).getColor();
        }
        return bgcolor;
    }

    /**
     * Background for the exported bitmap; drawing color 0 leaves the bitmap unchanged.
     */
    private int getbackgroundcolor()
    {
        int color = 0;
        if(redmode == 1)
        {
            color = requireContext().getColor(R.color.color_redmode_bg);
        }
        else
        {
            color = getDecorViewBackgroundColor();
        }
        return color;
    }

    private TextView createagttextview()
    {
        TextView v = new TextView(requireContext());
        v.setText(getString(R.string.gcjlfragment_agtfzwyjgoto));
        v.setTextSize(16.0f);
        return v;
    }

    private TextView createwqbxstextview()
    {
        TextView v = new TextView(requireContext());
        v.setText(getString(R.string.gcjlfragment_wqbxs));
        v.setTextSize(16.0f);
        return v;
    }

    /**
     * Gives an unattached TextView the root width and its wrapped text height, then lays it out at
     * the origin; without this its size stays zero and drawing it paints nothing.
     */
    private void measuretextview(TextView v)
    {
        int parentwidth = rootview.getWidth();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(parentwidth, ViewGroup.LayoutParams.WRAP_CONTENT);  // 宽度填充父容器，高度包裹内容
        v.setLayoutParams(params);  // 将布局参数设置到 TextView 上

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(parentwidth, View.MeasureSpec.EXACTLY);  // 宽度填充父容器的大小
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  // 高度包裹内容的大小

        v.measure(widthMeasureSpec, heightMeasureSpec);  // 进行测量

        int measuredHeight = v.getMeasuredHeight();  // 获取 TextView 的高度

        v.layout(0, 0, parentwidth, measuredHeight);  // 布置 TextView 的位置和大小
    }

    private Bitmap createfxbitmap()
    {
        // （1）求出组合界面里几个控件相对于 rootview 的位置、大小

        // textview 在 rootview 内的坐标
        int pagex_zero; // textview 的计算坐标
        int pagey_zero; // textview 的计算坐标

        // 获取 rootView 的位置
        int[] rootViewLocation = new int[2];
        // Screen positions are turned into offsets from rootview so the bitmap reproduces the
        // on-screen arrangement in its own coordinates.
        rootview.getLocationOnScreen(rootViewLocation);

        // 获取 childview 的位置
        int[] pzlocation = new int[2];
        textview.getLocationOnScreen(pzlocation);
        // 计算 childview 相对于 rootView 的坐标
        pzlocation[0] -= rootViewLocation[0];
        pzlocation[1] -= rootViewLocation[1];
        pagex_zero = pzlocation[0];
        pagey_zero = pzlocation[1];

        // checkbox 的高度
        int checkboxheight = checkBox.getHeight();

        // listview 在 rootview 内的坐标、大小
        int[] lvlocation = new int[2];
        listview.getLocationOnScreen(lvlocation);
        // 计算 childview 相对于 rootView 的坐标
        lvlocation[0] -= rootViewLocation[0];
        lvlocation[1] -= rootViewLocation[1];
        // The checkbox is not drawn in the bitmap, so the list is shifted up by the checkbox
        // height to close that gap.
        lvlocation[1] -= checkboxheight;

        // agttextview 的布置、宽度设置、测量
        measuretextview(agttextview);
        // agttextview 的高度
        int agttextviewheight = agttextview.getHeight();

        // agttextview 的坐标位置
        int[] agtlocation = new int[2];
        agtlocation[0] = pagex_zero;
        // The caption goes at half the summary's top offset, and everything below it is pushed
        // down by the caption height.
        agtlocation[1] = pagey_zero / 2;

        // 调整其他坐标位置、有效高度
        pagey_zero += agttextviewheight; // 调整 textview 的计算坐标
        lvlocation[1] += agttextviewheight;
        int totalheight = lvlocation[1]; // 累计计算高度

        // 部分坐标位置、大小已经求得。

        totalheight += 50;

        // （2）求出合成图里 ListView 要绘制的条目、图片总高度，求解出合成图的宽度、高度

        // 求合成位图的宽度。
        int pan_bitmap_width = 0;
        // Width is the wider of list and summary plus equal margins on both sides; e.g. a list at
        // x=20 with width 1040 gives 20*2+1040 = 1080.
        int listviewrightpos = lvlocation[0] * 2 + listview.getWidth(); // listview 加上两侧边距的宽度
        int pzrightpos = pagex_zero * 2 + textview.getWidth(); // textview 加上两侧边距的宽度
        pan_bitmap_width = listviewrightpos; // 暂用全体最大宽度
        if(pzrightpos > pan_bitmap_width) pan_bitmap_width = pzrightpos;

        // 高度
        int listviewitemlines = listview.getDividerHeight();
        Drawable listviewitemDivider = listview.getDivider();
        int listviewitemnum = listview.getCount();
        float c0 = pan_bitmap_width; // 合成图未缩放的宽度
        // Fallback scale that shrinks the width to 540; with c0 = 1080 it is 0.5.
        float minscale = 540 / c0; // 较小的缩放比例（宽度缩为 540）
        // 按每像素 4 字节估算，在位图内存不超过 94371840 字节的前提下，求出 ListView 的最多条目数量。
        int totalheight_l = totalheight;
        int maxlistviewitemnum = 0;
        // Rows are measured one by one and added to the unscaled height until the 540-wide
        // estimate at 4 bytes per pixel reaches the byte limit. With c0 = 1080 a scaled row costs
        // 540*4 = 2160 bytes, so counting stops once the unscaled height reaches about 87382.
        for (int i = 0; i < listviewitemnum; ++i)
        {
            View convertview = listviewadapter.getView(i, null, listview);
            convertview.measure(
                    View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            int listviewitemheight = convertview.getMeasuredHeight();
            totalheight_l += listviewitemheight;
            // A divider is counted after every row except the last in the list, and only when the
            // list has a divider drawable with positive height.
            if (i < (listviewitemnum - 1))
            {
                if (listviewitemDivider != null && listviewitemlines > 0)
                {
                    totalheight_l += listviewitemlines;
                }
            }
            ++maxlistviewitemnum;
            if(totalheight_l * minscale * c0 * minscale * 4 >= 94371840) // 总高度已经很大，够了。
            {
                // On truncation, one extra row height is added as room for the wqbxstextview note
                // drawn in step 7.
                totalheight_l += listviewitemheight;
                break;
            }
        }
        float d0 = totalheight_l; // 合成图未缩放的高度
        // The preferred scale maps the width to 1080; with c0 = 1080 it is 1.0, and heights of
        // about 21846 or more switch to minscale. The estimate uses 4 bytes per pixel, while the
        // bitmap is RGB_565 at 2 bytes per pixel.
        float scale = 1080 / c0; // 宽度缩为 1080 的缩放比例
        // 第二轮缩小处理，满足 94371840 字节内存限制条件。
        if(d0 * scale * c0 * scale * 4 >= 94371840)
        {
            scale = minscale;
        }

        // （3）创建成品位图，即合成位图。
        Bitmap pan_bitmap = Bitmap.createBitmap((int) (c0 * scale), (int) (d0 * scale), Bitmap.Config.RGB_565);
        // 将Bitmap转换为Canvas
        Canvas canvas = new Canvas(pan_bitmap);

        // 设置背景颜色
        canvas.drawColor(getbackgroundcolor());

        // （4）绘制 agttextview，缩放、位移后。
        float sx = scale;
        float sy = scale;

        // Each piece is drawn with scale applied first and translation in unscaled coordinates, so
        // positions computed above need no rescaling; save and restore keep transforms from piling
        // up.
        canvas.save(); // 保存当前Canvas状态
        canvas.scale(sx, sy);
        // 移动画布的坐标(相对于未缩放的坐标系)
        canvas.translate(agtlocation[0], agtlocation[1]);
        // 缩放后绘制对象
        agttextview.draw(canvas);
        canvas.restore(); // 恢复Canvas状态

        // （5）绘制 textview，缩放、位移后。
        canvas.save(); // 保存当前Canvas状态
        canvas.scale(sx, sy);
        // 移动画布的坐标(相对于未缩放的坐标系)
        canvas.translate(pagex_zero, pagey_zero);
        // 缩放后绘制对象
        textview.draw(canvas);
        canvas.restore(); // 恢复Canvas状态

        // （6）绘制 ListView 的条目及条目间的分隔线，缩放、位移后。
        int drawnitemnum = maxlistviewitemnum; // listview 要绘制的条目个数。
        int listviewtop = lvlocation[1]; // 当前条目的顶端，已经加上各类偏移。
        // Rows are inflated again rather than taken from the ListView, so rows not currently on
        // screen are also drawn; each needs measure and layout before draw.
        for(int i = 0; i < drawnitemnum; ++i)
        {
            View convertView = listviewadapter.getView(i, null, listview);
            convertView.measure(
                    View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            int listviewitemheight = convertView.getMeasuredHeight();
            // 绘制 listview 的当前条目。
            convertView.layout(0, 0, listview.getWidth(), listviewitemheight);
            canvas.save(); // 保存当前Canvas状态
            canvas.scale(sx, sy);
            canvas.translate(lvlocation[0], listviewtop);
            convertView.draw(canvas);
            canvas.restore(); // 恢复Canvas状态
            listviewtop += listviewitemheight; // 当前条目的底端。

            // The comparison uses the full row count, so the last drawn row of a truncated list
            // still gets a divider after it.
            if (i < (listviewitemnum - 1))
            {
                if (listviewitemDivider != null && listviewitemlines > 0)
                {
                    // Bounds are in unscaled coordinates because the canvas scale is applied just
                    // before drawing.
                    listviewitemDivider.setBounds(lvlocation[0], listviewtop, lvlocation[0] + listview.getWidth(), listviewtop + listviewitemlines);
                    canvas.save(); // 保存当前Canvas状态
                    canvas.scale(sx, sy);
                    listviewitemDivider.draw(canvas);
                    canvas.restore(); // 恢复Canvas状态
                    listviewtop += listviewitemlines;
                }
            }
        }

        // （7）如果 ListView 未绘制所有条目，绘制 wqbxstextview ，缩放、位移后。
        if(drawnitemnum < listviewitemnum)
        {
            // 绘制 wqbxstextview
            measuretextview(wqbxstextview);

            // The note is placed right below the last drawn row, in the space reserved when
            // counting stopped early.
            canvas.save(); // 保存当前Canvas状态
            canvas.scale(sx, sy);
            // 移动画布的坐标(相对于未缩放的坐标系)
            canvas.translate(lvlocation[0], listviewtop);
            // 缩放后绘制对象
            wqbxstextview.draw(canvas);
            canvas.restore(); // 恢复Canvas状态
        }

        return pan_bitmap;
    }

    /**
     * Only Android 10 and above are handled; on older versions this returns null and fenxiang
     * shows the failure toast. The millisecond timestamp in the name keeps successive saves apart.
     */
    private Uri saveBitmapToMediaStore(Bitmap bitmap) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ (Q+) using MediaStore API
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "share_" + System.currentTimeMillis() + ".png");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

            final ContentResolver resolver = requireContext().getContentResolver();
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                // 将Bitmap保存到媒体库
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream); // 100为最高质量
                } catch (IOException e) {
                    // Removing the inserted entry keeps a half-written image out of the gallery,
                    // and the null result reports failure to the caller.
                    e.printStackTrace();
                    // 如果保存失败，删除已插入的记录
                    resolver.delete(uri, null, null);
                    uri = null;
                }
            }
        }

        return uri;
    }

    /**
     * Creates the share folder if it is absent, then registers fx.png for deletion when the Java
     * runtime exits normally; nothing is deleted at once.
     */
    private void deletefxfile()
    {
        // 创建一个文件路径
        File cachePath = new File(requireContext().getCacheDir(), "share");
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }
        File deletefile = new File(cachePath, "fx.png");
        deletefile.deleteOnExit();
    }

    /**
     * Every call writes the same cache file share/fx.png, overwriting the previous export, and
     * returns null if writing fails.
     */
    private Uri saveBitmapToCache(Bitmap bitmap) {
        // 创建一个文件路径
        File cachePath = new File(requireContext().getCacheDir(), "share");
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }

        // 退出时删除临时文件
        File deletefile = new File(cachePath, "fx.png");
        deletefile.deleteOnExit();

        // 写入临时文件
        File file = new File(cachePath, "fx.png");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // 创建分享的URI
        Uri uri;
        // From Android 7 a content Uri is needed to pass a file to another app. The authority is
        // the package name plus ".fileprovider" and must match a declared FileProvider whose paths
        // include this folder, otherwise getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0+ (N+) 使用FileProvider
            uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    private int getSpInt(String key,int def) {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(key, def);
    }

    /**
     * The preference agtpzrx_hongmengi, default -1, picks the path: 1 saves the image to
     * MediaStore and reports by toast, any other value sends it through the system chooser.
     */
    private void fenxiang() {
        // 创建一个分享Bitmap的Intent
        if (this.getSpInt("agtpzrx_hongmengi", -1) != 1) {
            Bitmap bitmap = createfxbitmap();

            Uri bitmapUri = saveBitmapToCache(bitmap);  // 将Bitmap保存到缓存并获取Uri
            // 回收 bitmap
            bitmap.recycle();

            // The bitmap can be recycled before sending, because the receiver reads the written
            // file and not the bitmap.
            if (bitmapUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri); // 将Bitmap的Uri放入Intent

                // 启动系统分享选择对话框
                startActivity(Intent.createChooser(shareIntent, getString(R.string.gcjlfragment_fenxiang)));
            } else {
                this.showToast(getString(R.string.gcjlfragment_bctpsb), Toast.LENGTH_LONG);
            }
        } else {
            Bitmap bitmap = createfxbitmap();

            // 将Bitmap保存到MediaStore相册
            Uri bitmapUri = saveBitmapToMediaStore(bitmap);

            if (bitmapUri == null) {
                this.showToast(getString(R.string.gcjlfragment_bcsb), Toast.LENGTH_LONG);
            } else {
                this.showToast(getString(R.string.gcjlfragment_hmbctp), Toast.LENGTH_LONG);
            }

            // 回收Bitmap
            bitmap.recycle();
        }
    }

    /**
     * The duration argument is not used; the custom red toast always shows with Toast.LENGTH_LONG.
     */
    private void showRedToast(String message, int duration) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_custom_toast_red, null);

        // 设置 Toast 文本
        TextView toastText = layout.findViewById(R.id.toast_text);
        toastText.setText(message);

        // 创建自定义 Toast
        Toast toast = new Toast(requireContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Picks the red custom toast when redmode is 1, else a standard text toast with the given
     * duration.
     */
    private void showToast(String message, int duration) {
        if (this.redmode == 1) {
            // 使用调用类的实例来调用 showRedToast
            this.showRedToast(message, duration);
        } else {
            Toast.makeText(getContext(), message, duration).show();
        }
    }

    // 由本地库获取该页面的数据。
    public native String ygcgetdaufilecsJNI(int option);
}

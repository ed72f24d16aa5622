/*
 * Fills list rows whose first text view shows an image built from HTML and whose second shows the
 * row's HTML text. getView builds an img tag pointing into the tjimages asset folder and passes it
 * to Html.fromHtml with imageGetter. imageGetter either picks a bundled moon-phase drawable by
 * rounding the current phase value, or decodes the named asset. In red mode each image becomes a
 * red-only grayscale bitmap, and every image is sized to imgdpwidth dp square.
 */
package com.privilio.aiguantian;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class PanAdapter3 extends ArrayAdapter<String> {
    Context savecontext;
    List<String> mdata;
    /**
     * Asset file names under tjimages/, one per row at the same positions as mdata. The adapter's
     * row count comes from mdata, so this list must be at least as long.
     */
    List<String> mjpgfilenamesdata;
    /**
     * 1 switches every image to the red-only grayscale rendering and the horizon label to dark
     * red; any other value keeps normal colors.
     */
    int redmode;
    int saveresourceid;
    public PanAdapter3(Context context, int resource, List<String> objects,List<String> mjpgfilenamesdata,int _redmode) {
        super(context, resource, objects);
        savecontext=context;
        this.mdata=objects;
        this.mjpgfilenamesdata=mjpgfilenamesdata;
        this.saveresourceid=resource;
        this.redmode=_redmode;
    }

    /**
     * Html.fromHtml calls this once per img tag, with source set to the src that getView built; it
     * returns null whenever no drawable can be produced.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            if(source.contains("moon")
                ||source.contains(savecontext.getString(R.string.YUELIANG))
                ){
                // 月相百分比取最近的 5 的倍数，对应 phase_XXX 图片
                int moon=(int)tjGrobleData.moonxwjf;
                // Rounds the phase value to the nearest multiple of 5. For example, 37 gives
                // 39.5/5 = 7.9, cut to 7, times 5 = 35, so phase_035, while 38 gives 8.1, cut to
                // 8, so phase_040.
                int index=(int)((moon+2.5)/5);
                index*=5;

                // %03d pads to three digits, so 5 becomes phase_005 and 100 stays phase_100.
                String phase="phase_"+String.format("%03d",index);
                int resID = savecontext.getResources().getIdentifier(phase, "drawable", savecontext.getPackageName());
                // getIdentifier returns 0 when no drawable has that name, for example a rounded
                // value with no matching phase image.
                if (resID == 0) {
                    return null;
                } else {
                    Drawable d = savecontext.getResources().getDrawable(resID, savecontext.getTheme());

                    // The horizon label is drawn before any red conversion, so in red mode the
                    // label is recolored together with the image.
                    if(source.contains("dpxx")){
                        d=drawdpxx(d);
                    }

                    // Both branches size the image to imgdpwidth dp square; at density 2.0 that is
                    // 200 by 200 pixels.
                    if(redmode==1){
                        int wtopx=dpToPx(imgdpwidth);
                        Bitmap bitpan = toredgraybitmap(d);
                        d = new BitmapDrawable(savecontext.getResources(), bitpan);
                        d.setBounds(0, 0, wtopx, wtopx);
                    }else {
                        int wtopx=dpToPx(imgdpwidth);
                        d.setBounds(0, 0,wtopx, wtopx);
                    }
                    return d;
                }
            }
            else{
                //从文件
                // source is the path relative to the assets root, e.g. "tjimages/" plus the
                // file name.
                try (InputStream is = savecontext.getAssets().open(source)) {
                    // try-with-resources closes the stream after decoding; decodeStream returns
                    // null for data it cannot decode, and that becomes a null drawable.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    if(bitmap==null)
                        return null;

                    if(redmode==1){
                        bitmap=toredgraybitmap(bitmap);
                    }

                    Drawable drawable = new BitmapDrawable(savecontext.getResources(), bitmap);
                    // Bounds are always square whatever the bitmap's shape, so non-square images
                    // are stretched to fit.
                    drawable.setBounds(0, 0, dpToPx(imgdpwidth), dpToPx(imgdpwidth));
                    return drawable;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            }
        }
    };

    /**
     * Keeps each pixel's brightness but moves it into the red channel: gray = 0.299r + 0.587g +
     * 0.114b, green and blue are zeroed, and alpha is forced to 255, so transparent areas become
     * opaque. For example, r=200, g=100, b=50 gives 59.8+58.7+5.7 = 124.2, cut to 124, so the
     * pixel becomes 0xFF7C0000. The work is done on an ARGB_8888 copy, leaving the input bitmap
     * unchanged.
     */
    public static Bitmap toredgraybitmap(Bitmap bmpOriginal) {
        if(bmpOriginal==null)
            return null;

        Bitmap mutableBitmap = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        int width = mutableBitmap.getWidth();
        int height = mutableBitmap.getHeight();
        int[] pixels = new int[width * height];
        mutableBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for(int i = 0; i < pixels.length; i++){
            int color = pixels[i];
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
            pixels[i] = (0xFF << 24) | (gray << 16) | 0 | 0;
        }
        mutableBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return mutableBitmap;
    }
    /**
     * A BitmapDrawable hands back its own bitmap, so callers that draw on the result must copy it
     * first. Other drawables are rendered at their intrinsic size, using 100 pixels for any side
     * that reports zero or less.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width <= 0 ? 100 : width, height <= 0 ? 100 : height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Drawable overload: flattens the drawable to a bitmap, then applies the per-pixel red
     * conversion above.
     */
    public Bitmap toredgraybitmap(Drawable d) {
        Bitmap bjpg= drawableToBitmap(d);
        return toredgraybitmap(bjpg );
    }

    /**
     * Draws the label onto a mutable ARGB_8888 copy; the copy is needed because a Canvas requires
     * a mutable bitmap, and drawableToBitmap may return the resource's own bitmap. Sizes are raw
     * pixels: 30 px bold text, left edge 40 px, baseline 180 px from the top.
     */
    private  Drawable drawdpxx(Drawable d){//标出dp线

        int titleHeight=180;
        int meixiaBian=40;

        Bitmap bjpg0= drawableToBitmap(d);
        Bitmap bjpg=bjpg0.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(bjpg);

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setTextSize(30);

        //文字红色字体
        paint.setTypeface(Typeface.DEFAULT_BOLD);//设置字体
        // The label is dark red in red mode and dark gray otherwise.
        if( redmode==1)
            paint.setColor(0xffb00000);
        else
            paint.setColor(0xff505050);
        canvas.drawText("地平线下", meixiaBian, titleHeight, paint);
        return new BitmapDrawable(savecontext.getResources(), bjpg) ;
    }

    /**
     * Width and height of every image in dp, used both in the img tag and for the drawable bounds.
     */
    final int imgdpwidth=100;
    /**
     * Truncates toward zero: 100 dp at density 1.5 gives 150, and at 2.625 gives 262.
     */
    private int dpToPx(int dp) {
        Resources resources = savecontext.getResources();
        float scale = resources.getDisplayMetrics().density; // 获取屏幕密度
        return (int) (dp * scale); // 计算像素值
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; a recycled row needs no clearing because
        // both text views are overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(savecontext);
            convertView = inflater.inflate(saveresourceid, parent, false); // 加载自定义布局
        }
        // 填充列表项的内容
        TextView textView1 = convertView.findViewById(R.id.text1);
        // Either text view may be absent from the layout; each one is filled only if found.
        if (textView1 != null) {
            String path="tjimages/"+ mjpgfilenamesdata.get(position);
            String imagePath = "<img src=\""  + path+ "\" width=\""+imgdpwidth+"\" height=\""+imgdpwidth+"\" />";
            textView1.setText(Html.fromHtml(imagePath, imageGetter, null));
        }

        TextView textView2 = convertView.findViewById(R.id.text2);
        if (textView2 != null) {
            // Row text is parsed as HTML, so any tags in it render as markup rather than as
            // literal text.
            textView2.setText(Html.fromHtml(mdata.get(position)));
        }

        return convertView;
    }
}

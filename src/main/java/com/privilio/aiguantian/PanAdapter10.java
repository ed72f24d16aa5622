/*
 * List adapter whose rows pair an image with HTML text, optionally recolored into red shades.
 * getView takes the image name as the first space-separated word of namesdata at the row's
 * position, builds an img tag for tjimages/<name>.jpg and renders it through imageGetter; the
 * matching entry of data becomes HTML text. imageGetter loads a moon-phase drawable resource when
 * the source names the moon, otherwise decodes the file from assets, and sizes either one to 100
 * dp square. With redmode equal to 1, every image that loads passes through toredgraybitmap.
 */
package com.privilio.aiguantian;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class PanAdapter10 extends ArrayAdapter<String> {

    List<String> mdata;
    /**
     * Parallel to mdata: the row count comes from mdata, so this list needs at least as many
     * entries.
     */
    List<String> namesdata;
    Context savecontext;
    int saveresourceid;
    /**
     * Square edge in dp, used both in the img tag and in the drawable bounds.
     */
    int imgdpwidth=100;
    int redmode;

    public PanAdapter10(Context context,
                      int resource,
                      List<String> data,
                      List<String> namesdata,int redmode) {
        super(context, resource, data);
        savecontext=context;
        mdata=data;
        this.namesdata=namesdata;
        saveresourceid=resource;
        this.redmode=redmode;
    }

    /**
     * Works on an ARGB_8888 copy, so the input bitmap is left unchanged. Each pixel's luminance
     * goes into the red channel, green and blue are set to zero, and alpha is forced opaque. For
     * example, red 200, green 100 and blue 50 give 59.8 + 58.7 + 5.7 = 124.2, truncated to 124,
     * written as 0xFF7C0000.
     */
    public static Bitmap toredgraybitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null; // 返回空表示不更新
        }
        Bitmap redBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = redBitmap.getWidth();
        int height = redBitmap.getHeight();
        int[] pixels = new int[width * height];  // 原图对应像素数组
        redBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int pixel;
        // 以每个像素点为单位循环处理
        for (int i = 0; i < pixels.length; i++) {
            pixel = pixels[i];
            int red = (pixel >> 16) & 0xFF;
            int green = (pixel >> 8) & 0xFF;
            int blue = pixel & 0xFF;
// 根据人眼的特性，计算灰度值
            int gray = (int) (0.299 * red + 0.587 * green + 0.114 * blue);
            red = gray;
            green = 0;
            blue = 0;
// 混合成一个像素点
            pixel = (0xFF << 24) | (red << 16) | (green << 8) | blue;
            pixels[i] = pixel;
        }
        redBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return redBitmap;
    }


    /**
     * A bitmap-backed drawable returns its own bitmap. Any other drawable is painted onto a new
     * canvas of its intrinsic size, with 100 pixels used for any side reported as zero or less.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            // 为Drawable创建新的画布并将其绘制到画布上以获取Bitmap
            int width=drawable.getIntrinsicWidth();
            int height=drawable.getIntrinsicHeight();
            if(width<=0) width=100;
            if(height<=0) height=100;
            Bitmap bitmap = Bitmap.createBitmap(width,height , Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }
    public  Bitmap toredgraybitmap(Drawable drawable) {

        Bitmap bitmap=drawableToBitmap(drawable);
        return toredgraybitmap(bitmap);

    }

    //月亮图片取自drawable资源，其余图片从assets读取
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // getView always produces a tjimages/... source, so this branch is taken when the
            // image name itself contains "moon" or the YUELIANG string.
            if (source.contains("moon") || source.contains(savecontext.getString(R.string.YUELIANG)) ) {
                //根据月相获取对应的图片资源
                int percent = (int)(tjGrobleData.moonxwjf +2.5) / 5  *5 ; //0-100
                String imageName = "phase_"+String.format("%03d", percent);
                @SuppressLint("DiscouragedApi") int imageResId = savecontext.getResources().getIdentifier(
                        imageName, "drawable", savecontext.getPackageName());

                // getIdentifier yields 0 when no drawable has that name, and returning null leaves
                // that image out.
                if(imageResId==0) return null;
                Drawable drawable = savecontext.getResources().getDrawable(imageResId, savecontext.getTheme());
                if(redmode==1) {
                    Bitmap grayBitmap = toredgraybitmap(drawable);
                    drawable = new BitmapDrawable(savecontext.getResources(),grayBitmap);
                }
                drawable.setBounds(0, 0, dpToPx(imgdpwidth), dpToPx(imgdpwidth));

                return drawable;
            }
            // try-with-resources closes the asset stream on both the success path and the
            // IOException path. A stream that does not decode returns null.
            try (InputStream is = savecontext.getAssets().open(source)) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                if (bitmap == null) { // 当图片返回为空时，不改变图片显示
                    return null;
                }else {
                    if (redmode == 1) {
                        bitmap = toredgraybitmap(bitmap);
                    }
                }
                Drawable drawable = new BitmapDrawable(savecontext.getResources(), bitmap);
                // 图片的四个属性，分别为Drawable距离drawable左边缘的距离，距离upper顶部的距离，以及右边缘，底部。设置好后，drawable会按照设置的大小显示
                drawable.setBounds(0, 0, dpToPx(imgdpwidth), dpToPx(imgdpwidth));
                return drawable;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }
    };

    // 将 dp 转换为 px
    private int dpToPx(int dp) {
        // The cast truncates, so 100 dp becomes 150 px at density 1.5 and 262 px at density 2.625.
        return (int) (dp * savecontext.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 使用convertView重用视图，避免不必要的布局加载
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(savecontext).inflate(saveresourceid, parent, false);
        } else {
            view = convertView;
        }
        // 第一个字段为图片名
        String[] info=namesdata.get(position).split(" ");

         //从assets加载图片(jpg格式)
        TextView textview = view.findViewById(R.id.text1);
        if (textview != null) {
            String imgname = info[0];
            String htmlContent = "<img src=\"tjimages/" + imgname +  ".jpg"+"\" width=\"" + imgdpwidth + "\" height=\"" + imgdpwidth + "\" />";
             textview.setText(Html.fromHtml(htmlContent,imageGetter,null)); //html显示图片
        }
        //用HTML显示文本
        TextView txt_hint = view.findViewById(R.id.text2);
        if (txt_hint != null) {
            String htmlContent = mdata.get(position);

            txt_hint.setText(Html.fromHtml(htmlContent));
        }
        return view;
    }
}

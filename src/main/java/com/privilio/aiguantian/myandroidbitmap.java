/*
 * Holds a white-filled ARGB_8888 bitmap of the requested size and a Canvas that draws into it;
 * finalize recycles the bitmap when the object is collected.
 */
package com.privilio.aiguantian;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class myandroidbitmap {

    public Bitmap bmp;
    public Canvas canvas;

    /**
     * Leaves bmp and canvas null.
     */
    public myandroidbitmap() {
    }

    public myandroidbitmap(int x, int y) {
        //创建准备填充的位图
        bmp = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);//创建原画区
        canvas = new Canvas();//在原画区创建画布
        canvas.setBitmap(bmp);//将画布输出到原画区

        // region 填充默认背景色。画布大一个像素，不留白边
        Paint drawPaint = new Paint();
        drawPaint.setColor(Color.WHITE);
        drawPaint.setStyle(Paint.Style.FILL);
        // The rectangle extends one pixel past each edge so the fill covers every pixel of the
        // bitmap.
        canvas.drawRect(-1, -1, x + 1, y + 1, drawPaint);
        // endregion
    }

    @Override
    public void finalize() {
        // The null check covers objects made with the no-argument constructor.
        if (bmp != null) this.bmp.recycle();
        this.bmp = null;
        System.gc();
        canvas = null;
    }
}

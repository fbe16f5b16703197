/*
 * Crops a bitmap to its centred square, then paints that square through a BitmapShader into a
 * circle on a new bitmap, optionally stroking a ring just inside the edge. Picasso calls transform
 * on each loaded image and caches the result under key(), so the key must change whenever the
 * output would.
 */
package com.miviro.androidframework.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the image to a centred circle and draws a border around it.
 */
public class CircularTransformation implements Transformation {

    private final int borderWidth;
    private final String borderColor;

    /**
     * @param borderWidth Border width in pixels; 0 draws no border.
     * @param borderColor Border colour as parsed by Color.parseColor, e.g. "#FFFFFF".
     */
    public CircularTransformation(int borderWidth, String borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: a 300x200 source gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may hand back the source itself when the crop covers all of it, so only a
        // distinct copy lets the source be recycled.
        if (squared != source) {
            source.recycle();
        }

        // getConfig can return null for some bitmaps, so ARGB_8888 is the fallback.
        Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(size, size, config);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(Color.parseColor(borderColor));
            // A stroke is centred on its path, so the radius shrinks by half the width to keep the
            // ring inside the bitmap: size 200 and width 4 give radius 98.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, borderPaint);
        }

        // squared is recycled only after both draws, because the shader reads its pixels during
        // drawCircle.
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // Width and colour both change the output, so both go into the cache key, for example
        // circular(4,#FFFFFF).
        return "circular(" + borderWidth + "," + borderColor + ")";
    }
}

/*
 * Draws the image's bitmap clipped to a circle inside a solid ring of the border width. onMeasure
 * stores the content width, which is the measured width less the border on both sides, and onDraw
 * derives the circle's radius from it, so drawing relies on an earlier measure pass. A drawable
 * that is not a bitmap draws nothing. The ring's colour comes from borderPaint, which stays black
 * until setBorderColor is called.
 */
package com.miviro.androidframework.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    private int borderWidth = 7;
    private int contentWidth, contentHeight;

    private Paint bitmapPaint;

    private Paint borderPaint;

    private Bitmap bitmap;

    public RoundedImageView(Context context) {
        super(context);

        initPaints();

    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
    }

    /**
     * invalidate only redraws, so contentWidth keeps the value from the last measure until the
     * next layout pass.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.invalidate();
    }


    public void setBorderColor(int borderColor) {
        if (borderPaint != null) {
            borderPaint.setColor(borderColor);
        }

        this.invalidate();

    }

    private void updateBitmap() {

        // Any non-BitmapDrawable, such as a color or vector drawable, counts as no bitmap.
        BitmapDrawable bitmapDrawable = this.getDrawable() instanceof BitmapDrawable
                ? (BitmapDrawable) this.getDrawable() : null;

        // If the drawable is null, nothing is drawn.
        bitmap = bitmapDrawable != null ? bitmapDrawable.getBitmap() : null;

    }


    @Override
    public void onDraw(Canvas canvas) {

        updateBitmap();
        if (bitmap != null) {

            // A new scaled copy is made on every draw and stretched to the whole canvas, not to
            // the content area, so the circle shows the middle part of that stretched image.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight(), false);
            BitmapShader shader;
            shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            bitmapPaint.setLinearText(true);
            bitmapPaint.setShader(shader);

            // For a 100 px wide view with the default 7 px border, contentWidth is 86 and radius
            // is 43, so both circles are centred at 50. The border circle then has radius 50 and
            // the image circle 43, which leaves a 7 px ring. Only the width is used, so in a view
            // taller than it is wide the circle stays at the top.
            int radius = contentWidth / 2;

            canvas.drawCircle(
                    borderWidth + radius,
                    borderWidth + radius,
                    borderWidth + radius,
                    borderPaint);

            // Drawn second, so the image covers the middle of the border circle.
            canvas.drawCircle(
                    borderWidth + radius,
                    borderWidth + radius,
                    radius,
                    bitmapPaint);
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);


        contentWidth = measuredWidth - borderWidth * 2;
        contentHeight = measuredHeight - borderWidth * 2;

        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY sizes are honoured. For wrap_content or AT_MOST, the drawable's width plus the
        // border on both sides is used, within the spec's limit.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;

        } else {
            // getIntrinsicWidth returns -1 when the drawable has no intrinsic size, so the value
            // is clamped to 0. Under AT_MOST, resolveSize caps the wanted size at the spec size: a
            // 200 px drawable with a 7 px border wants 214, and an AT_MOST limit of 150 gives 150.
            result = resolveSize(getDrawable() == null ? 0
                    : Math.max(getDrawable().getIntrinsicWidth(), 0) + borderWidth * 2, measureSpec);
        }

        return result;
    }


    private int measureHeight(int measureSpecHeight) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;

        } else {
            // Follows the same rule as measureWidth, applied to the drawable's intrinsic height.
            result = resolveSize(getDrawable() == null ? 0
                    : Math.max(getDrawable().getIntrinsicHeight(), 0) + borderWidth * 2, measureSpecHeight);
        }

        return result;
    }
}

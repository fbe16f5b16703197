/*
 * Checks how RoundedImageView measures and draws its drawable. The view has to wrap the drawable
 * plus 14 pixels on each axis, the same on every measure pass. It must draw the current image, and
 * it must draw nothing once the image is cleared.
 */
package com.miviro.androidframework.widget.imageview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedImageViewTest {

    private static int centre(RoundedImageView view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // Draws the whole view into a fresh bitmap and samples its middle pixel.
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void wrapsItsImageAndDrawsOnlyTheCurrentOne() {
        RoundedImageView view = new RoundedImageView(RuntimeEnvironment.getApplication());
        Bitmap image = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        view.setImageBitmap(image);
        int wrap = MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST);
        // The second pass proves that measuring again does not grow the size.
        for (int pass = 0; pass < 2; pass++) {
            view.measure(wrap, wrap);
            // A 50-pixel image gives 64, the intrinsic size plus 14.
            assertEquals(view.getDrawable().getIntrinsicWidth() + 14, view.getMeasuredWidth());
            assertEquals(view.getDrawable().getIntrinsicHeight() + 14, view.getMeasuredHeight());
        }
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertEquals(Color.RED, centre(view));

        view.setImageDrawable(null);
        // Once the drawable is cleared, the earlier red image must not be drawn.
        assertEquals(Color.TRANSPARENT, centre(view));
        view.setImageDrawable(new ColorDrawable(Color.BLUE));
        // Only checks that drawing a ColorDrawable completes; the pixel is not asserted.
        centre(view);
    }
}

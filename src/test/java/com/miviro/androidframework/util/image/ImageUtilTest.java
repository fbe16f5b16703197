/*
 * Exercises ImageUtil under Robolectric with native graphics, so bitmaps carry real pixels and
 * sizes. It covers resized loads from a file URL, scaling a file into a view, rejecting a file
 * that is not an image, a gallery intent with nothing behind it, and turning a drawable into a
 * bitmap.
 */
package com.miviro.androidframework.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.miviro.bink.ServerTestCase;
import com.miviro.bink.ui.activities.CardEditorGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private File photo() throws IOException {
        // A red image named photo.png in the cache dir, obtained from CardEditorGallery.photo.
        return CardEditorGallery.photo(context.getCacheDir(), "photo.png", Color.RED);
    }

    private static int loadedWidth(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Gives -1 until a bitmap has been loaded, so the width check keeps failing while Picasso
        // is still working.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    @Test
    public void loadsAnImageResizedToTheGivenSize() throws IOException {
        String url = Uri.fromFile(photo()).toString();
        ImageView view = new ImageView(context);
        ImageView framed = new ImageView(context);
        // Covers both loadImage overloads, without and with placeholder and error drawables, each
        // asked for 40 by 30.
        ImageUtil.loadImage(context, url, view, 40, 30);
        ImageUtil.loadImage(context, url, android.R.drawable.ic_menu_gallery, android.R.drawable.ic_delete, framed, 40, 30);
        // Picasso hands its results over after a delay that runs by the simulated clock.
        ServerTestCase.await("the resized images", () -> {
            // Each poll moves the simulated clock 50 ms so Picasso's delayed hand-over can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return loadedWidth(view) == 40 && loadedWidth(framed) == 40;
        });
    }

    @Test
    public void scalesAPhotoOrReportsAFileThatIsNoImage() throws IOException {
        ImageView view = new ImageView(context);
        ImageUtil.scaleImageIntoImageView(photo().getAbsolutePath(), view);
        assertNotNull(view.getDrawable());

        File text = new File(context.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        // A text file renamed as an image cannot be decoded, so scaleImage returns null.
        assertNull(ImageUtil.scaleImage(context, text.getAbsolutePath(), "scaled", "notes.png", 40, 30,
                Bitmap.CompressFormat.PNG, 100));
    }

    @Test
    public void galleryWithoutAnAnswerGivesNoBitmap() {
        // No provider answers this content URI, so no bitmap is returned.
        assertNull(ImageUtil.getBitmapFromGallery(new Intent().setData(Uri.parse("content://none/images/1")), context));
    }

    @Test
    public void convertsAColourDrawable() {
        Bitmap bitmap = ImageUtil.drawableToBitmap(new ColorDrawable(Color.BLUE));
        // The pixel at (0, 0) has to carry the drawable's colour.
        assertEquals(Color.BLUE, bitmap.getPixel(0, 0));
    }
}

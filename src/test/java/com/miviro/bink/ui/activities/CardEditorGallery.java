package com.miviro.bink.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.miviro.bink.R;
import com.miviro.bink.ServerTestCase;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's gallery for the card editor tests: the picker's answer and the media store
 * that tells the picked file's path.
 */
public final class CardEditorGallery {

    /**
     * Index i holds the path of the i-th picked file, and a picked URI's last segment is that
     * index. Entries are only ever added, so a URI from an earlier pick still resolves to its own
     * file.
     */
    private static final List<String> FILES = new ArrayList<>();

    private CardEditorGallery() {
    }

    /**
     * The media store: a picked image's row holds its file path in "_data".
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            // Projection, selection and order are ignored. Every query gives one row whose "_data"
            // is the FILES entry named by the URI's last segment. A segment that is not a number,
            // or is past the end, throws.
            cursor.addRow(new Object[] {FILES.get(Integer.parseInt(uri.getLastPathSegment()))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A photo on the device: a PNG of one colour.
     */
    public static File photo(File dir, String name, int color) throws IOException {
        // 200 by 120 pixels. Android ignores the quality value for PNG, since PNG is lossless.
        Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File photo(File dir, String name) throws IOException {
        return photo(dir, name, Color.rgb(30, 120, 200));
    }

    /**
     * Checks that the screen opened the gallery on the user's (external) photos and picks the file
     * there.
     */
    static void pick(Activity activity, File file) {
        Intent picker = ServerTestCase.nextStartedActivity(activity);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // The provider is registered before the result is delivered, because the screen reads the
        // picked file's path from the media store when it receives the result.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        FILES.add(file.getAbsolutePath());
        // The first file picked gets ".../images/media/0", the second ".../images/media/1", and so
        // on.
        Uri picked = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(FILES.size() - 1)).build();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    static Fragment content(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_content_frame);
    }

    /**
     * Hands the picker's answer to the screen that started it.
     */
    static void returnResult(Activity caller, Intent request, Activity picker) {
        // The picker must have set its result first, through its save or confirm button; otherwise
        // the caller gets whatever the picker holds by default.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}

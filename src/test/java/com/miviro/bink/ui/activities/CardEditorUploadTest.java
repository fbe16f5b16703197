package com.miviro.bink.ui.activities;

import static com.miviro.bink.ui.activities.CardEditorGallery.photo;
import static com.miviro.bink.ui.activities.CardEditorGallery.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.miviro.bink.LaunchApp;
import com.miviro.bink.R;
import com.miviro.bink.ServerTestCase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Uploading a card template image from Home's admin menu (J25).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CardEditorUploadTest extends ServerTestCase {

    @Test
    public void templateImageFromTheGalleryIsUploadedOrTheFailureShown() throws Exception {
        signUp("max", "Max");
        Home home = launch(Home.class, new Intent());
        shadowOf(home).clickMenuItem(R.id.adm_upload_templates);
        UploadCardTemplate screen = launch(UploadCardTemplate.class, nextStartedActivity(home));

        // Upload before any photo is picked opens the gallery; a pick the media store cannot
        // place shows why, and the next upload opens the gallery again.
        screen.findViewById(R.id.upload_button).performClick();
        // The result is tied to the gallery intent the screen just started. A content URI with id
        // 0 has no row in the media store, so the pick succeeds but no file can be read from it.
        shadowOf(screen).receiveResult(nextStartedActivity(screen), Activity.RESULT_OK,
                new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("0").build()));
        awaitShown(screen, R.string.error_getting_file);
        screen.findViewById(R.id.upload_button).performClick();
        pick(screen, photo(context.getCacheDir(), "template.png", Color.rgb(200, 40, 40)));
        // The placeholder hides and the preview gets a drawable only after a pick that could be
        // read.
        assertEquals(View.GONE, screen.findViewById(R.id.placeholder_text).getVisibility());
        assertNotNull(((ImageView) screen.findViewById(R.id.photo_preview)).getDrawable());
        // Native graphics mode lets the saved screen show the picked image as it was drawn.
        LaunchApp.saveScreen(screen.getWindow().getDecorView(), new File("target/screens/editor-upload.png"));
        screen.findViewById(R.id.upload_button).performClick();
        awaitShown(screen, R.string.upload_template_success);

        // The upload has no token renewal: an expired token ends in the error message.
        server.expireAccessTokens();
        // The photo is still picked, so this click uploads again rather than opening the gallery.
        // It meets the expired token with no retry.
        screen.findViewById(R.id.upload_button).performClick();
        awaitShown(screen, R.string.upload_template_error);
    }
}

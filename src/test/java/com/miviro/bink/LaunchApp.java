package com.miviro.bink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): Robolectric creates the Application and launches the launcher
 * activity as Android does, against the stand-in server; each activity the app starts is followed
 * and every screen is saved as a PNG under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends ServerTestCase {

    @Test
    public void start() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // At most 10 screens, so activities that keep starting each other still end the run. The
        // loop stops when a screen starts nothing.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // The looper has run before the screen is saved, so the saved image shows what the
            // activity drew by then.
            intent = startedWithinFiveSeconds(activity);
            String name = screen + "-" + activity.getClass().getSimpleName();
            saveScreen(activity.getWindow().getDecorView(), new File("target/screens", name + ".png"));
            System.out.println("screen " + name);
        }
    }

    /**
     * Runs the main looper for up to five seconds until the activity starts another one.
     */
    private static Intent startedWithinFiveSeconds(Activity activity) throws InterruptedException {
        // 500 passes of 10ms sleep give about five seconds, plus idle time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are skipped, because the next screen is built from the
            // class name.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    public static void saveScreen(View root, File file) throws IOException {
        // Creates target/screens on the first save.
        file.getParentFile().mkdirs();
        // At least 1×1, because createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

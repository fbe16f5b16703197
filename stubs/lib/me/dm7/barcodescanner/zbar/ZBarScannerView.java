// Stand-in for the dm7 ZBar scanner view. There is no camera here: startCamera() decodes the PNG named
// by the system property "stub.scanner.image" with ZXing and posts the text to the result handler on
// the main looper. No picture, or no code in it, delivers nothing. stopCamera() drops a pending result.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.InputStream;

public class ZBarScannerView extends FrameLayout
{
    public interface ResultHandler
    {
        void handleResult(Result rawResult);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;

    public ZBarScannerView(Context context)
    {
        super(context);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    public void setResultHandler(ResultHandler resultHandler)
    {
        this.resultHandler = resultHandler;
    }

    /**
     * Decodes the picture once per call, while the real view keeps reading camera frames until it
     * finds a code.
     */
    public void startCamera()
    {
        final String text = decode(System.getProperty("stub.scanner.image"));
        if (text == null)
        {
            return;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (resultHandler != null)
                {
                    resultHandler.handleResult(new Result(text));
                }
            }
        });
    }

    public void stopCamera()
    {
        handler.removeCallbacksAndMessages(null);
    }

    private static String decode(String path)
    {
        if (path == null)
        {
            return null;
        }
        try (InputStream in = new FileInputStream(path))
        {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        }
        catch (Exception e)
        {
            // Unreadable file, not a picture, or no code found: the scan sees nothing.
            return null;
        }
    }
}

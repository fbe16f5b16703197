/*
 * Reads an image file's EXIF orientation tag and turns a bitmap to match it. rotateBitmap asks
 * getExifOrientation for the tag value and maps it to a rotate and/or mirror Matrix. It then draws
 * a transformed copy and recycles the input bitmap. getExifOrientation reaches
 * android.media.ExifInterface through reflection, and any failure gives orientation 1, which
 * leaves the bitmap as it is.
 */
package com.miviro.androidframework.util.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;

import com.miviro.androidframework.util.logging.AppLogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class that provides utility methods for Exif based image operations.
 *
 */
public final class ExifUtil {

    /**
     * CONSTRUCTOR
     */
    private ExifUtil () {
        // Required empty constructor
    }

    //------------------------------------------------------------------------------------------
    //  STATIC METHODS
    //------------------------------------------------------------------------------------------

    /**
     * Rotates bitmap based from the degrees from Exif Orientation.
     *
     * @param filepath      The image filepath
     * @param bitmap        The image bitmap
     *
     * @return              The rotated image bitmap.
     */
    public static Bitmap rotateBitmap (final String filepath, Bitmap bitmap) {
        try {
            // Orientation 1 means the pixels are already upright, so that value skips the matrix
            // work and returns the bitmap untouched.
            int orientation = getExifOrientation(filepath);
            if (orientation != 1) {
                Matrix m = new Matrix();
                // The EXIF orientation values 2 to 8 each stand for a mirror, a rotation or both.
                // For example, 6 needs a 90 degree clockwise turn and 8 needs a 90 degree
                // counter-clockwise turn. Any value outside this range returns the input
                // unchanged.
                switch (orientation) {
                    case 2: m.setScale(-1.0f, 1.0f);                                        break;
                    case 3: m.setRotate(180);                                               break;
                    // postScale applies the horizontal flip after the rotation. So 4 is a 180
                    // degree turn followed by a mirror, and 5 is a 90 degree turn followed by a
                    // mirror.
                    case 4: m.setRotate(180); m.postScale(-1.0f, 1.0f);                     break;
                    case 5: m.setRotate(90);  m.postScale(-1.0f, 1.0f);                     break;
                    case 6: m.setRotate(90);                                                break;
                    case 7: m.setRotate(-90); m.postScale(-1.0f, 1.0f);                     break;
                    case 8: m.setRotate(-90);                                               break;
                    default: return bitmap;
                }

                try {
                    // The final true enables filtering while the matrix is applied. The copy is a
                    // new bitmap, so once it exists the caller's input bitmap is recycled and must
                    // not be drawn again.
                    Bitmap orientedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), m, true);
                    bitmap.recycle();
                    bitmap = orientedBitmap;
                }
                catch (OutOfMemoryError e) {
                    AppLogUtil.e("EXIF_UTIL", "Error rotating bitmap.");
                }
            }
        }
        catch (Exception e) {
            AppLogUtil.e("EXIF_UTIL", "Error rotating bitmap.");
        }
        return bitmap;
    }

    //------------------------------------------------------------------------------------------
    //  PRIVATE STATIC METHODS
    //------------------------------------------------------------------------------------------

    private static int getExifOrientation (final String filepath) {
        int orientation = 1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            try {
                Class<?> exifClass = Class.forName("android.media.ExifInterface");
                Constructor<?> exifConstructor = exifClass.getConstructor(String.class);
                Object exifInstance = exifConstructor.newInstance(filepath);

                // The constructor reads the file's EXIF data. An unreadable file surfaces here as
                // InvocationTargetException and leaves the default orientation.
                Method getAttributeInt = exifClass.getMethod("getAttributeInt", String.class, int.class);

                Field tagOrientationField = exifClass.getField("TAG_ORIENTATION");
                String tagOrientation = (String) tagOrientationField.get(null);
                // The default of 1 means an image with no orientation tag gets no transformation.
                orientation = (Integer) getAttributeInt.invoke(exifInstance, tagOrientation, 1);
            }
            catch (ClassNotFoundException e) {
                AppLogUtil.e("EXIF_UTIL", "Error getting Exif Orientation");
            }
            catch (SecurityException e) {
                AppLogUtil.e("EXIF_UTIL", "Error getting Exif Orientation");
            }
            catch (NoSuchMethodException e) {
                AppLogUtil.e("EXIF_UTIL", "Error getting Exif Orientation");
            }
            catch (InstantiationException e) {
                AppLogUtil.e("EXIF_UTIL", "Error getting Exif Orientation");
            }
            catch (IllegalArgumentException e) {
                AppLogUtil.e("EXIF_UTIL", "Error getting Exif Orientation");
            }
            catch (InvocationTargetException e) {
                AppLogUtil.e("EXIF_UTIL", "Error getting Exif Orientation");
            }
            catch (IllegalAccessException e) {
                AppLogUtil.e("EXIF_UTIL", "Error getting Exif Orientation");
            }
            catch (NoSuchFieldException e) {
                AppLogUtil.e("EXIF_UTIL", "Error getting Exif Orientation");
            }
        }
        else {
            AppLogUtil.w("EXIF_UTIL", "The Android Build Version SDK should be 5 or higher.");
        }
        return orientation;
    }

}

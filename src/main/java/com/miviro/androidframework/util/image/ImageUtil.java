package com.miviro.androidframework.util.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.miviro.androidframework.graphics.CircularTransformation;
import com.miviro.androidframework.util.file.FileUtil;
import com.miviro.androidframework.util.logging.AppLogUtil;
import com.google.common.base.Objects;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class that provides utility methods for various image operations.
 *
 */
public final class ImageUtil {

    /**
     * CONSTRUCTOR
     */
    private ImageUtil () {
        // Required empty constructor
    }

    //------------------------------------------------------------------------------------------
    //  INTERFACE
    //------------------------------------------------------------------------------------------

    /**
     * Loads image to an ImageView.
     *
     * @param context   Application context.
     * @param url       Image URL.
     * @param view      ImageView to load the image.
     */
    public static void loadImage (Context context, final String url, ImageView view) {
        // The three-argument overloads load without resizing. The others add placeholder, error,
        // fit or resize as shown.
        Picasso.with(context)
                .load(url)
                .into(view);
    }

    /**
     * Loads and resizes image to an ImageView.
     *
     * @param context               Application Context
     * @param url                   Image URL
     * @param placeholderImgResID   Place holder image while loading
     * @param errorImgResID         Drawable to be displayed in case of error
     * @param view                  Image View to load the image to
     */
    public static void loadImage (Context context, final String url, int placeholderImgResID,
                                  int errorImgResID, ImageView view) {
        Picasso.with(context)
                .load(url)
                .placeholder(placeholderImgResID)
                .error(errorImgResID)
                .fit()
                .into(view);
    }

    /**
     * Loads and resizes image to an ImageView.
     *
     * @param context   Application context.
     * @param url       Image URL.
     * @param view      ImageView to load the image.
     * @param width     Desired image view width in pixels
     * @param height    Desired image view height in pixels
     */
    public static void loadImage (Context context, final String url, ImageView view,
                                  int width, int height) {
        // resize() scales to the given size. Picasso's fit() cannot be combined with resize(), so
        // it is not used here.
        Picasso.with(context)
                .load(url)
                .resize(width, height)
                .into(view);
    }

    /**
     * Loads image into an ImageView.
     *
     * @param context               Application Context
     * @param url                   Image URL
     * @param placeholderImgResID   Place holder image while loading
     * @param errorImgResID         Drawable to be displayed in case of error
     * @param view                  Image View to load the image to
     * @param width                 Image width
     * @param height                Image height
     */
    public static void loadImage (Context context, final String url, int placeholderImgResID,
                                  int errorImgResID, ImageView view, int width, int height) {
        // This resizes without fit() in the same way as the width/height overload above.
        Picasso.with(context)
                .load(url)
                .placeholder(placeholderImgResID)
                .error(errorImgResID)
                .resize(width, height)
                .into(view);
    }

    /**
     * Loads and resizes image from using a resource ID to an ImageView.
     *
     * @param context   Application context.
     * @param resId     Image resource ID.
     * @param view      ImageView to load the image.
     */
    public static void loadImage (Context context, int resId, ImageView view) {
        Picasso.with(context)
                .load(resId)
                .into(view);
    }

    public static void loadCircularImage (Context context, int imageID, ImageView view,
                                          int borderWidth, String borderColor) {
        Picasso.with(context)
                .load(imageID)
                .transform(new CircularTransformation(borderWidth, borderColor))
                .into(view);
    }

    /**
     * Loads and resizes image from using a resource ID to an ImageView.
     *
     * @param context               Application context.
     * @param resId                 Image resource ID.
     * @param placeHolderResID      Place holder image while loading
     * @param errorImgResID         Drawable to be displayed in case of error
     * @param view                  ImageView to load the image.
     */
    public static void loadImage (Context context, int resId, int placeHolderResID,
                                  int errorImgResID, ImageView view) {
        Picasso.with(context)
                .load(resId)
                .placeholder(placeHolderResID)
                .error(errorImgResID)
                .into(view);
    }

    /**
     * Loads image from file to an ImageView.
     *
     * @param context  The Context to be used.
     * @param file     Image file.
     * @param view     ImageView to load the image.
     */
    public static void loadImage (Context context, File file, ImageView view) {
        Picasso.with(context)
                .load(file)
                .into(view);
    }

    /**
     * Loads an image into an ImageView(with placeholder and error image).
     *
     * @param context  The Context to be used.
     * @param file     Image file.
     * @param view     ImageView to load the image.
     * @param placeHolderImage      Place holder image while loading
     * @param errorImage            Drawable to be displayed in case of error
     *
     */
    public static void loadImage (Context context, File file,
                                  int placeHolderImage, int errorImage, ImageView view) {
        Picasso.with(context)
                .load(file)
                .placeholder(placeHolderImage)
                .error(errorImage)
                .into(view);
    }

    public static void loadCircularImage (Context context, File file, int placeHolderImage,
                                          int errorImage, ImageView view,
                                          int borderWidth, String borderColor) {
        Picasso.with(context)
                .load(file)
                .transform(new CircularTransformation(borderWidth, borderColor))
                .placeholder(placeHolderImage)
                .error(errorImage)
                .into(view);
    }

    public static void loadCircularImage (Context context, final String url, int placeholderImgResID,
                                          int errorDrawableResID, ImageView view, int borderWidth,
                                          String borderColor) {
        Picasso.with(context)
                .load(url)
                .transform(new CircularTransformation(borderWidth, borderColor))
                .placeholder(placeholderImgResID)
                .error(errorDrawableResID)
                .into(view);
    }

    //------------------------------------------------------------------------------------------
    //  METHODS
    //------------------------------------------------------------------------------------------

    /**
     * Converts bitmap image into an array of pixel integers.
     *
     * @param bitmap    Bitmap image to be converted.
     * @return          Pixel array of the image.
     */
    public static int[] bitmapToIntArray (Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // width*height can overflow int for extremely large bitmaps. The array holds one ARGB
        // pixel per element, in row-major order with stride equal to width.
        int[] pixels = new int[width*height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        return pixels;
    }

    /**
     * Scale an image based on required width and height.
     *
     * @param context           Application context.
     * @param filePath          Path of the image.
     * @param internalFilePath  Internal storage path of the application files.
     * @param filename          Name of the image.
     * @param width             Width to be scaled.
     * @param height            Height to be scaled.
     * @param format            Compression format (JPEG/PNG)
     * @param quality           JPEG/PNG quality (0-100)
     * @return                  Scaled image path.
     */
    public static String scaleImage (Context context, final String filePath,
                                     String internalFilePath, String filename, int width, int height,
                                     Bitmap.CompressFormat format, int quality) {
        BitmapFactory.Options bmpFactoryOptions;
        bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(filePath, bmpFactoryOptions);

        int imageWidth = bmpFactoryOptions.outWidth;
        int imageHeight = bmpFactoryOptions.outHeight;

        // This decodes the full image a second time just to test its orientation, which costs a
        // full-size allocation. A file that cannot be decoded gives null here and below, and the
        // method returns null.
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        int inSampleSize;
        if (bmp != null && bmp.getWidth() > bmp.getHeight()) {
            // Landscape images are compared against the swapped target sides
            inSampleSize = Math.min(imageWidth / height, imageHeight / width);
        } else {
            inSampleSize = Math.min(imageWidth / width, imageHeight / height);
        }

        /**
         * Decode bitmap with in sampleSize set.
         */
        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inSampleSize = inSampleSize;
        bmpFactoryOptions.inPurgeable = true;

        bmp = BitmapFactory.decodeFile(filePath, bmpFactoryOptions);

        // Path where the directory will be created.
        internalFilePath = context.getFilesDir() + File.separator + internalFilePath;

        // Create the directory if not exists
        FileUtil.createDirectory(internalFilePath);

        // Create the image file
        File file = new File(internalFilePath, filename);

        try {
            // An existing file with the same name is kept as it is, not overwritten, and its path
            // is still returned.
            if (!file.exists()){

                FileOutputStream fos = new FileOutputStream(file);

                // The stream is not closed if compress or flush throws, and bmp is null when the
                // second decode fails.
                bmp.compress(format, quality, fos);
                fos.flush();
                fos.close();
            }

        } catch(Exception e) {
            AppLogUtil.e("IMAGE_UTIL", "Error compressing image.");
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * Scale an image based on required width and height.
     *
     * @param context           Application context.
     * @param bmp               Bitmap of the image.
     * @param internalFilePath  Internal storage path of the application files.
     * @param filename          Name of the image.
     * @param format            Compression format (JPEG/PNG)
     * @param quality           JPEG/PNG quality (0-100)
     * @return                  Scaled image path.
     */
    public static Uri scaleImage (Context context, Bitmap bmp,
                                     String internalFilePath, String filename,
                                     Bitmap.CompressFormat format, int quality) {

        // Path where the directory will be created.
        internalFilePath = context.getFilesDir() + File.separator + internalFilePath;

        // Create the directory if not exists
        FileUtil.createDirectory(internalFilePath);

        // Create the image file
        File file = new File(internalFilePath, filename);


        try {
            if (!file.exists()){

                FileOutputStream fos = new FileOutputStream(file);

                bmp.compress(format, quality, fos);
                fos.flush();
                fos.close();
            }

        } catch(Exception e) {
            AppLogUtil.e("IMAGE_UTIL", "Failed to scale the image.");
            return null;
        }

        AppLogUtil.i("IMAGE_UTIL", "Image resized successfully.");
        return Uri.parse("file:///" + file.getAbsolutePath());
    }

    /**
     * Sets background for an ImageView.
     *
     * @param iView         View where the converted image will be viewed.
     * @param drawable      Drawable that will be converted.
     */
    @SuppressLint("NewApi")
    public static void setImageViewBackground (ImageView iView, Drawable drawable) {
        // setBackground exists only from JELLY_BEAN on. Older versions use the deprecated
        // setBackgroundDrawable, which is why NewApi is suppressed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            iView.setBackgroundDrawable(drawable);
        } else {
            iView.setBackground(drawable);
        }
    }

    /**
     * Scale an image before loading it into memory.
     *
     * @param filepath          Image file path.
     * @param reqWidth          Required image width.
     * @param reqHeight         Required image height.
     *
     * @return	                Scaled Bitmap image.
     */
    public static Bitmap scaleImage (final String filepath, int reqWidth, int reqHeight) {

		BitmapFactory.Options bmpFactoryOptions;
        bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, bmpFactoryOptions);

        int width = bmpFactoryOptions.outWidth;
        int height = bmpFactoryOptions.outHeight;
        // This uses the same floor-ratio rule as above, without the landscape swap. For example,
        // 3000x2000 with a 500x500 request gives min(6, 4) = 4. A request dimension of 0 throws an
        // ArithmeticException.
        int inSampleSize = Math.min(width/reqWidth, height/reqHeight);

        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inSampleSize = inSampleSize;
        bmpFactoryOptions.inPurgeable = true;
        bmpFactoryOptions.inInputShareable = true;
        // A 16 KB scratch buffer is allocated fresh for each decode.
        bmpFactoryOptions.inTempStorage = new byte[1024*16];

        Bitmap src = BitmapFactory.decodeFile(filepath, bmpFactoryOptions);
        src = ExifUtil.rotateBitmap(filepath, src);
        // EXIF rotation is applied before cropping so the center crop matches the way the photo is
        // viewed. extractThumbnail scales and center-crops to exactly the requested size.
        return ThumbnailUtils.extractThumbnail(src, reqWidth, reqHeight);
    }

    /**
     * Scale an image into an ImageView.
     *
     * @param filepath          Image file path.
     * @param iView             View where the image will be viewed.
     *
     */
    public static void scaleImageIntoImageView (final String filepath, ImageView iView) {

        // Before layout the view reports 0 for its size; the image is then decoded unscaled.
        int iViewWidth = iView.getWidth();
        int iViewHeight = iView.getHeight();

        BitmapFactory.Options bmpFactoryOptions;
        bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, bmpFactoryOptions);

        int width = bmpFactoryOptions.outWidth;
        int height = bmpFactoryOptions.outHeight;
        // This initial value is kept only while the view has no size.
        int inSampleSize = 1;

        if (iViewWidth > 0 && iViewHeight > 0) {
            inSampleSize = Math.min(width/iViewWidth, height/iViewHeight);
        }

        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inSampleSize = inSampleSize;
        bmpFactoryOptions.inPurgeable = true;
        bmpFactoryOptions.inInputShareable = true;
        bmpFactoryOptions.inTempStorage = new byte[1024*16];

        Bitmap bitmap = BitmapFactory.decodeFile(filepath, bmpFactoryOptions);
        bitmap = ExifUtil.rotateBitmap(filepath, bitmap);
        iView.setImageBitmap(bitmap);
    }

    /**
     * Adds image to Gallery.
     *
     * @param bmp       Bitmap of the image.
     * @param context   Application context.
     * @param format    Compression format (JPEG/PNG)
     * @param quality   JPEG/PNG quality (0-100)
     * @param title     Image title.
     * @return          Uri of the image in the Gallery.
     */
    public static Uri addImageToGallery (Bitmap bmp, Context context,
                                        Bitmap.CompressFormat format, int quality, String title) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The compressed bytes are not used afterwards, because insertImage takes the bitmap
        // itself.
        bmp.compress(format, quality, bytes);

        // insertImage returns null on failure, and so does this method.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                bmp, title, null);
        return url == null ? null : Uri.parse(url);
    }

    /**
     * Retrieves the image in the Bitmap format from the Gallery.
     *
     * @param data      Intent returned from the onActivityResult.
     * @param context   Application context.
     * @return          Bitmap form of the image.
     */
    public static Bitmap getBitmapFromGallery (Intent data, Context context) {
        Uri selectedImageUri = data.getData();
        String[] projection = { MediaStore.Images.Media.DATA };

        // The DATA column gives a filesystem path. A null cursor, or one that is empty or lacks
        // the column, gives no path, and decodeFile then returns null.
        Cursor cursor = context.getContentResolver().query(selectedImageUri, projection, null,
                null, null);
        if (cursor == null) {
            return null;
        }
        boolean hasRow = cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(projection[0]);
        String filePath = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : null;
        cursor.close();

        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * Creates a thumbnail for videos in a specific directory.
     *
     * @param filepath      Video directory file path.
     * @return              Bitmap of the video thumbnail.
     */
    public static Bitmap createVideoThumb (String filepath) {
        return ThumbnailUtils.createVideoThumbnail(filepath,
                MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Creates image thumbnail.
     *
     * @param drawable      Drawable of the image.
     * @param width         Desired width pixels of the thumbnail.
     * @param height        Desired height pixels of the thumbnail.
     * @return              Bitmap of the image thumbnail.
     */
    public static Bitmap createImageThumb (Drawable drawable, int width, int height) {
        // This works only for a BitmapDrawable; any other drawable throws a ClassCastException.
        return ThumbnailUtils.extractThumbnail(((BitmapDrawable)drawable).getBitmap(),
                width, height);
    }

    /**
     * Adds image to a specific directory from the given Bitmap.
     *
     * @param bmp               Bitmap of the image.
     * @param externalFilePath  Specific directory in the external storage.
     * @param filename          Image file name.
     * @param format            Compression format (JPEG/PNG)
     * @param quality           JPEG/PNG quality (0-100)
     * @return                  Uri of the image in the directory.
     */
    public static Uri addImageToDirectory (Bitmap bmp, String externalFilePath, String filename,
                                            Bitmap.CompressFormat format, int quality) {

        // Path where the directory will be created.
        externalFilePath = Environment.getExternalStorageDirectory() + File.separator +
                externalFilePath;

        // Create the directory if not exists
        FileUtil.createDirectory(externalFilePath);

        // Create the image file
        File file = new File(externalFilePath, filename);

        try {
            // An existing file with the same name is overwritten.
            FileOutputStream fos = new FileOutputStream(file);

            bmp.compress(format, quality, fos);
            fos.flush();
            fos.close();

        } catch(Exception e) {
            AppLogUtil.e("IMAGE_UTIL", "Failed to add image to a directory.");
            return null;
        }

        return  Uri.parse("file:///" + file.getAbsolutePath());
    }

    //------------------------------------------------------------------------------------------
    //  CONVERSION METHODS
    //------------------------------------------------------------------------------------------

    /**
     * Converts Bitmap image to byte array.
     *
     * @param bmp   Bitmap to be converted.
     * @return      Converted byte array.
     */
    public static byte[] bitmapToByteArray (Bitmap bmp) {
        byte[] byteArray = null;
        if (bmp != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 is ignored by that format.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byteArray = stream.toByteArray();
        }
        return byteArray;
    }

    /**
     * Converts byte array into Bitmap image format.
     *
     * @param byteArray     Byte array to be converted.
     * @return              Converted Bitmap image.
     */
    public static Bitmap byteArrayToBitmap (byte[] byteArray) {
        Bitmap bmp = null;
        if(byteArray != null && byteArray.length != 0){
            bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        return bmp;
    }

    /**
     * Converts drawable image to Bitmap format.
     *
     * @param drawable  Drawable image to be converted.
     * @return          Converted Bitmap image.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // For a BitmapDrawable the returned bitmap is the drawable's own instance, so recycling it
        // affects the drawable as well. Any other drawable is drawn into a new bitmap of its
        // intrinsic size (at least 1x1, as a colour has none).
        if (!(drawable instanceof BitmapDrawable)) {
            Bitmap bmp = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                    Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bmp;
        }

        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Converts image file directory to Bitmap format.
     *
     * @param filePath      File directory of the image.
     * @return              Converted Bitmap image.
     */
    public static Bitmap getBitmapFromImagePath (String filePath) {
        File imgFile = new  File(filePath);
        Bitmap myBitmap = null;
        if(imgFile.exists()){
            myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return myBitmap;
    }

    /**
     * Converts Bitmap image to drawable format.
     *
     * @param bmp   Bitmap image to be converted.
     * @return      Converted drawable image.
     */
    public static Drawable bitmapToDrawable (Bitmap bmp) {
        Drawable drawable = null;
        if (bmp != null) {
            // This constructor has no Resources, so the drawable uses the default density.
            drawable = new BitmapDrawable(bmp);
        }
        return drawable;
    }

    /**
     * Converts drawable image to byte array.
     *
     * @param drawable      Drawable to be converted.
     * @return              Converted byte array.
     */
    public static byte[] drawableToByte(Drawable drawable) {
        return bitmapToByteArray(drawableToBitmap(drawable));
    }

    /**
     * Converts byte array to drawable format.
     *
     * @param byteArray     Byte array to be converted.
     * @return              Converted drawable image.
     */
    public static Drawable byteToDrawable(byte[] byteArray){
        return bitmapToDrawable(byteArrayToBitmap(byteArray));
    }

    /**
     * A method to save bitmap to internal storage on the phone.
     *
     * @param context  The Context to be used.
     * @param bitmapImage The Bitmap to be stored.
     * @param fileName The Name of the Image File
     */
    public static String saveBitmapToInternalStorage(Context context, Bitmap bitmapImage,
                                                    String fileName) {
        String directoryPath = null;

        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());

        // getDir creates the app-private "app_image" directory if it is missing.
        File directory = cw.getDir("image", Context.MODE_PRIVATE);

        try {
            // A failed write is only logged, and the path below is still returned, so a path may
            // point to a missing or partial file.
            FileOutputStream fileOutputStream = new FileOutputStream(new File(directory, fileName));
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            AppLogUtil.e("IMAGE_UTIL", "Failed to save Bitmap to internal storage.");
        }

        // Returns the absolute path of the saved image file.
        if(!Objects.equal(directory.getAbsolutePath(), null)){
            directoryPath = directory.getAbsolutePath() + File.separator + fileName;
        }

        return directoryPath;
    }

    /**
     * A method to retrieve an Bitmap from the internal storage on the phone.
     *
     * @param context  The Context to be used.
     * @param fileDirectory    This represent the directory or the path of the
     *                         where the Bitmap image is stored. E.g: App Data/Bitmaps/
     * @param fileName      This is the name of the Bitmap image file. E.g: image.png
     */
    public static Bitmap loadBitmapImageFromInternalStorage(Context context, String fileDirectory,
                                                                   String fileName) {

        Bitmap imageBitmap = null;

        try {
            File file = new File(fileDirectory, fileName);
            // decodeStream returns null for unreadable image data.
            FileInputStream inputStream = new FileInputStream(file);
            imageBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            AppLogUtil.e("IMAGE_UTIL", e.getMessage());
            AppLogUtil.e("IMAGE_UTIL", "Failed to load Bitmap from internal storage.");
        }

        return imageBitmap;
    }
}

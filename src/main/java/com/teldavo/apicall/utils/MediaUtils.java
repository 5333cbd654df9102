/*
 * Turns Android content and document URIs into file paths, and saves, copies, scales, crops,
 * rotates and compresses bitmaps and image files. getPath sorts a URI by provider authority and
 * scheme, and getDataColumn then reads the data column of the matching media row. Saved images go
 * under getDirectory with names from getFileName, so files made in the same millisecond share a
 * name. Most methods catch failures, print them and return null or the input unchanged;
 * getPicassoFile alone rethrows. Decoding goes through getSampleSize, which picks the downsampling
 * factor from an image's bounds.
 */
package com.teldavo.apicall.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class MediaUtils {

    private static final String TAG = "#ImageUtils#";

    /*
     * @return image file path
     */

    public static String getPath(Context context, Uri uri) {
        // Document URIs are matched by provider; a document from an unknown provider, or an
        // external storage volume other than "primary", falls through to the final null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) { // ExternalStorageProvider
                final String docId = DocumentsContract.getDocumentId(uri);
                // The document id is split on its first colon into a volume type and a relative
                // path, e.g. "primary:Pictures/a.jpg" gives the external storage root plus
                // "/Pictures/a.jpg"; an id with no colon makes split[1] throw.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                final String id = DocumentsContract.getDocumentId(uri);
                // Only a numeric id names a public download; any other id falls through to the
                // final null.
                if (id.matches("\\d+")) {
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    return getDataColumn(context, contentUri, null, null);
                }
            } else if (isMediaDocument(uri)) { // MediaProvider
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                // Stays null for types other than image, video and audio, which give null.
                Uri contentUri = null;
                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                final String selection = "_id=?";
                // The part after the colon is bound to the _id placeholder, so the query matches
                // exactly one media row.
                final String[] selectionArgs = new String[]{split[1]};
                return contentUri == null ? null : getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } // File
        else if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        // Reached for unhandled URIs, and for schemes other than content or file.
        return null;
    }

    /**
     * Asks only for the DATA column and returns its value from the first row, or null when the
     * query gives no cursor or no rows. The finally block closes the cursor on every path,
     * including the early returns.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = null;

        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null) {
                return path;
            }
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
                return path;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // Stretches to the exact size without keeping the aspect ratio; the true flag applies
        // bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Function to resize image..
     *
     * @param bitmap    bitmap image for resize
     * @param newHeight new height of image
     * @param newWidth  new width of image
     * @return bitmap Scaled bitmap.
     */
    public static Bitmap getResizedBitmapNew(Bitmap bitmap, int newHeight, int newWidth) {
        // Parameter order is height then width, the reverse of getResizedBitmap. For a 400x200
        // bitmap and newWidth 200, newHeight 100, both scale factors are 0.5; any failure returns
        // null.
        Bitmap resizedBitmap = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(((float) newWidth / (float) width), ((float) newHeight / (float) height));
            // RECREATE THE NEW BITMAP
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resizedBitmap;
    }


    /**
     * Function to crop image from given width & height.
     *
     * @param bitmap    bitmap to be cropped
     * @param newWidth  new width of image.
     * @param newHeight new Height of image.
     * @return bitmap bitmap of Cropped Image.
     */
    public static Bitmap getCropedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // Dimensions smaller than the target are first stretched up to it, then the top-left
        // region newWidth wide and newHeight tall is kept. For example, 300x500 cut to 400x200 is
        // stretched to 400x500 and then cut to 400x200; a wider source is cut to newWidth too.
        int cutHeight = bitmap.getHeight();
        int cutwidth = bitmap.getWidth();
        if (cutwidth < newWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, cutHeight, false);
            cutwidth = bitmap.getWidth();
        }
        if (cutHeight < newHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, cutwidth, newHeight, false);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, newWidth, newHeight);
    }


    /**
     * Function to check given image is in landscap mode.
     *
     * @param bitmap bitmap to check.
     * @return boolean true if is landscap else false.
     */
    public static boolean isLandscapImage(Bitmap bitmap) {
        try {
            // A square bitmap counts as not landscape, and any exception also yields false.
            return bitmap.getWidth() > bitmap.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        // Zero returns the same instance unchanged; any other angle allocates a new filtered
        // bitmap, with width and height swapped for 90 or 270.
        if (degrees == 0) return bitmap;

        Matrix m = new Matrix();

        m.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return bitmap;
    }

    public static int getCameraPhotoOrientation(Context context, String filePath) {

        int rotate = 0;

        try {
            File imageFile = new File(filePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // A missing orientation tag reads as normal, so the result is 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are mapped; mirrored and other EXIF values leave 0, as
            // does a file that cannot be read. The result fits rotateBitmap's degrees argument.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }


    public static String createFileFromBitmap(Bitmap bitmap) {
        try {
            new File(getDirectory()).mkdirs();
            File file = new File(getDirectory(), getFileName());
            while (!file.createNewFile()) {
                file = new File(getDirectory(), getFileName());
            }
            //Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.close();
            // The bitmap is encoded to PNG in memory first and then written in one call; the
            // absolute path is returned, or null on any failure.
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static File saveBitmap(Bitmap bitmap) {

        String dir = MediaUtils.getDirectory();
        new File(dir).mkdirs();
        File fileTemp = new File(dir, MediaUtils.getFileName());

        // While the timestamped name is already taken, a new name is taken from the current time.
        while (fileTemp.exists()) {
            fileTemp = new File(dir, MediaUtils.getFileName());
        }

        OutputStream fOutputStream;
        File file = fileTemp;
        try {
            fOutputStream = new FileOutputStream(file);
            // Writes a PNG at quality 100 and returns the file; any failure returns null.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream); // saving the Bitmap to a file as a PNG
            fOutputStream.flush();
            fOutputStream.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File saveBitmap(File file, Bitmap bitmap) {

        String path = file.getAbsolutePath();

        // The existing file at that path is deleted and the same path is written again, so the
        // result always replaces the old content.
        if (file.exists()) {
            file.delete();
            file = new File(path);
        }

        OutputStream fOutputStream;
        try {
            fOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream); // saving the Bitmap to a file as a PNG
            fOutputStream.flush();
            fOutputStream.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Function to get unique filename for each image.
     *
     * @return String file name.
     */
    public static String getFileName() {
        // Yields "<millis>_.png", so two calls in the same millisecond return the same name.
        return System.currentTimeMillis() + "_" + ".png";
    }

    public static String getDirectory() {
        return Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "data" + File.separator + "com.img.store";
    }


    public static File compressImageFile(File file, int maxWidthRequired, int maxHeightRequired, int compressQuality) {
        // Returns the input unchanged for null, for names not ending in .png, .jpg or .jpeg, for
        // .9.png files and for files that fail to decode. A size bound or quality of zero or less
        // falls back to 1280, 1920 and 100.
        if (file == null)
            return file;
        try {
            String fileName = file.getName().toLowerCase(Locale.US);
            if (!fileName.endsWith(".png") && !fileName.endsWith(".jpg") && !fileName.endsWith(".jpeg") || fileName.endsWith(".9.png"))
                return file;
            if (maxWidthRequired <= 0) {
                maxWidthRequired = 1280;
            }
            if (maxHeightRequired <= 0) {
                maxHeightRequired = 1920;
            }
            if (compressQuality <= 0) {
                compressQuality = 100;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                return file;
            }
            // Downsampling happens only while both sides meet or exceed their bounds; one side
            // below its bound is enough to skip it.
            if (bitmap.getWidth() >= maxWidthRequired && bitmap.getHeight() >= maxHeightRequired) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                // decode with a growing sample size until the bitmap falls below the required bounds
                while (bitmap.getWidth() >= maxWidthRequired && bitmap.getHeight() >= maxHeightRequired) {
                    // Each pass decodes again from disk with a sample size one larger. For a
                    // 4000x3000 image with bounds 1280x1920, size 2 gives 2000x1500, and the loop
                    // stops because 1500 is below 1920.
                    opts.inSampleSize += 1;
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
                }
            }

            // The copy sits beside the source with a millisecond prefix on the lowercased name,
            // e.g. "photo.png" becomes "<millis>_photo.png".
            File compressedFileImage = new File(file.getParentFile(), System.currentTimeMillis() + "_" + fileName);

            compressedFileImage.createNewFile();

            String compressedFilePath = compressedFileImage.getAbsolutePath();

            try {
                FileOutputStream out = new FileOutputStream(compressedFilePath);
                // Always encoded as JPEG, even when the name ends in .png; write failures are
                // ignored and the new file is returned anyway.
                bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
                out.flush();
                out.close();
            } catch (Exception ignored) {
            }
            compressedFileImage = new File(compressedFilePath);

            return compressedFileImage;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            return file;
        }

        return file;
    }

    public static File getPicassoFile(Context context, final Uri uri) throws Exception {
        File dir;
        // Uses a subfolder of getDirectory when external storage is mounted, and the app cache
        // directory otherwise; missing folders are created.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            dir = new File(getDirectory(), ".OCFL311");
        else dir = context.getCacheDir();

        if (!dir.exists()) dir.mkdirs();

        File file = new File(dir, getFileName());
        while (file.exists()) {
            file = new File(dir, getFileName());
        }

        InputStream inputStream = null;
        try {

            if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                inputStream = context.getContentResolver().openInputStream(uri);
            } else {
                inputStream = context.getContentResolver().openInputStream(uri);

            }

            // The stream from the content resolver is copied byte for byte into a new timestamped
            // file, and any failure is printed and rethrown to the caller.
            try (OutputStream output = new FileOutputStream(file)) {
                copyStream(inputStream, output);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Failures are printed and swallowed, so the caller cannot tell whether the destination was
     * fully written.
     */
    public static void copyFile(File source, File destination) {
        try (InputStream inputStream = new FileInputStream(source);
             OutputStream output = new FileOutputStream(destination)) {
            copyStream(inputStream, output);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * Reads 1 KB at a time until read returns -1 and returns the total bytes copied, e.g. 2500
     * bytes arrive as 1024, 1024 and 452. Neither stream is closed here, so the caller owns both.
     */
    public static int copyStream(final InputStream inputStream, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[1024];
        int n = 0;
        int totalBytes = 0;
        while (-1 != (n = inputStream.read(buffer))) {
            output.write(buffer, 0, n);
            totalBytes += n;
        }
        return totalBytes;
    }

    public static Bitmap getBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The first pass reads only the dimensions into options, which lets getSampleSize pick
            // a factor for an 800x800 target before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = MediaUtils.getSampleSize(options, 800, 800);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            // The retry reuses options in whatever state the exception left them; if
            // inJustDecodeBounds is still true, this decode returns null.
            return BitmapFactory.decodeFile(path, options);
        }
    }


    public static int getDeviceHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @param activity instance of activity that calls this method
     * @return device width.
     */
    public static int getDeviceWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * Function returns sample size of given options.
     */
    public static int getSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The ratio of the side that exceeds its bound is rounded to a whole factor. If that
        // rounds to 1 or less, the other side's ratio is used instead. For 1000 tall and 3000 wide
        // against 800x800, height gives round(1.25) = 1, so width gives round(3.75) = 4. An image
        // within both bounds keeps 1.
        int inSampleSize = 1;
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / reqHeight);
            if (inSampleSize <= 1) {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        } else if (width > reqWidth) {
            // Reached only when height fits; for 600 tall and 2000 wide, round(2.5) gives 3.
            inSampleSize = Math.round((float) width / reqWidth);
            if (inSampleSize <= 1) {
                inSampleSize = Math.round((float) height / reqHeight);
            }
        }
        return inSampleSize;
    }

}

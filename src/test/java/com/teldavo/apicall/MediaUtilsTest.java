/*
 * Checks the preference store and MediaUtils' bitmap and file helpers under Robolectric, using the
 * application context and its cache directory. The bitmap test builds images in memory and checks
 * only their sizes and orientation. The file test chains its steps, saving a JPEG, compressing it,
 * copying the result and writing an EXIF orientation into the copy, so each step's output feeds
 * the next.
 */
package com.teldavo.apicall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.teldavo.apicall.utils.MediaUtils;
import com.teldavo.apicall.utils.SharedPrefrenceUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preferences and the image and file helpers. */
@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesKeepTheirValueOrGiveTheDefault() {
        // The key is unset at first, so the default comes back; Robolectric starts each test with
        // fresh preferences.
        assertEquals("fr", SharedPrefrenceUtil.getPrefrence(context, "lang", "fr"));
        SharedPrefrenceUtil.setPrefrence(context, "lang", "en");
        assertEquals("en", SharedPrefrenceUtil.getPrefrence(context, "lang", "fr"));
    }

    @Test
    public void bitmapsAreScaledCroppedAndRotated() {
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // Landscape means wider than tall, and 100 by 80 qualifies.
        assertTrue(MediaUtils.isLandscapImage(bitmap));
        Bitmap scaled = MediaUtils.getResizedBitmap(bitmap, 50, 40);
        assertEquals(50, scaled.getWidth());
        assertEquals(40, scaled.getHeight());
        // getResizedBitmapNew(bitmap, 20, 30) is expected to give 30 wide and 20 high, while
        // getResizedBitmap(bitmap, 50, 40) gave 50 by 40.
        Bitmap resized = MediaUtils.getResizedBitmapNew(bitmap, 20, 30);
        assertEquals(30, resized.getWidth());
        assertEquals(20, resized.getHeight());
        // A crop of 60 by 50 fits inside the 100 by 80 source.
        Bitmap cropped = MediaUtils.getCropedBitmap(bitmap, 60, 50);
        assertEquals(60, cropped.getWidth());
        assertEquals(50, cropped.getHeight());
        Bitmap rotated = MediaUtils.rotateBitmap(bitmap, 90);
        // A 90-degree turn swaps the sides, from 100x80 to 80x100, so the image is no longer
        // landscape.
        assertEquals(80, rotated.getWidth());
        assertFalse(MediaUtils.isLandscapImage(rotated));
        // Robolectric's default screen stands upright.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertTrue(MediaUtils.getDeviceHeight(activity) > MediaUtils.getDeviceWidth(activity));
    }

    @Test
    public void imageFilesAreSavedCompressedCopiedAndReadForOrientation() throws Exception {
        File dir = context.getCacheDir();
        File photo = MediaUtils.saveBitmap(new File(dir, "photo.jpg"), Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        assertTrue(photo.length() > 0);
        // Both make the folder that they save in, which does not exist at first.
        Bitmap small = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        File created = new File(MediaUtils.createFileFromBitmap(small));
        // The deletes must succeed in this order, file then folder; the folder delete works only
        // on an empty folder, so it held nothing else.
        assertTrue(created.length() > 0 && created.delete() && created.getParentFile().delete());
        assertTrue(MediaUtils.saveBitmap(small).length() > 0);
        // A file URI maps straight back to its absolute path.
        assertEquals(photo.getAbsolutePath(), MediaUtils.getPath(context, Uri.fromFile(photo)));
        // A download whose id is not a number names no file.
        String downloads = "com.android.providers.downloads.documents";
        ComponentName provider = new ComponentName("com.android.providers.downloads", "DownloadStorageProvider");
        // Registers a content provider with the downloads documents authority and the
        // documents-provider filter, so the URI below is taken as a document URI.
        shadowOf(context.getPackageManager()).addProviderIfNotPresent(provider).authority = downloads;
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(provider, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        assertNull(MediaUtils.getPath(context, DocumentsContract.buildDocumentUri(downloads, "msf:12")));

        File compressed = MediaUtils.compressImageFile(photo, 200, 150, 50);
        // Compression must return a different file and shrink the width below 400.
        assertNotEquals(photo, compressed);
        assertTrue(BitmapFactory.decodeFile(compressed.getAbsolutePath()).getWidth() < 400);
        File text = new File(dir, "notes.txt");
        Files.write(text.toPath(), "x".getBytes());
        // With quality, width and height all 0, the same path comes back uncompressed.
        assertEquals(text, MediaUtils.compressImageFile(text, 0, 0, 0));

        File copy = new File(dir, "copy.jpg");
        MediaUtils.copyFile(compressed, copy);
        // The copy must have the same length as its source.
        assertEquals(compressed.length(), copy.length());

        ExifInterface exif = new ExifInterface(copy.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // An EXIF value of ROTATE_90 must read back as 90 degrees.
        assertEquals(90, MediaUtils.getCameraPhotoOrientation(context, copy.getAbsolutePath()));
        // The compressed file, whose EXIF was not edited, must read as 0.
        assertEquals(0, MediaUtils.getCameraPhotoOrientation(context, compressed.getAbsolutePath()));
    }
}

/*
 * Checks SaveToGallery: a path with no file inserts nothing, and a real PNG is inserted into the
 * external images collection under the given title. The test swaps in an ImageDecoder shadow so
 * that decoding from a file works under Robolectric. Inserts are read back from the content
 * resolver's shadow.
 */
package com.wm.saveToGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SaveToGalleryTest.FileSourceImageDecoder.class)
public class SaveToGalleryTest {

    /** Robolectric's legacy graphics cannot open an ImageDecoder file source: decode its bytes. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileSourceImageDecoder extends ShadowImageDecoder {
        /**
         * Replaces the native creator for file-descriptor sources. It reads the descriptor to its
         * end and hands the bytes to the shadow's byte-array creator; length and preferAnimation
         * are not used.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws Exception {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileInputStream in = new FileInputStream(fd);
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return ImageDecoder_nCreateByteArray(bytes.toByteArray(), 0, bytes.size(), src);
        }
    }

    @Test
    public void insertsTheImageUnderItsTitleAndSkipsAMissingFile() throws Exception {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShadowContentResolver resolver = shadowOf(unity.getContentResolver());

        SaveToGallery.SaveToGallery(new File(unity.getFilesDir(), "missing.png").getPath(), "Nothing");
        assertTrue(resolver.getInsertStatements().isEmpty());

        File png = new File(unity.getFilesDir(), "shot.png");
        // A real 4×4 PNG is written so the file can be decoded; PNG ignores the quality argument
        // of 100.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SaveToGallery.SaveToGallery(png.getPath(), "My shot");
        // The missing file added no statement, so this insert is the first one.
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        ContentValues values = insert.getContentValues();
        assertEquals("My shot", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }
}

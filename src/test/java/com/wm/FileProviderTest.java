/*
 * Checks the content URIs that the plug-in hands out through GenericFileProvider when it opens a
 * file with a chooser and when it shares an image. One Unity activity is set up as the current
 * activity, and each plug-in call gets the application id "com.wm". Every intent the calls start
 * is read back from that activity's shadow, in call order. The files are never created: the
 * expected URIs follow from each path's directory and name alone.
 */
package com.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;
import com.wm.openByFileExtension.OpenByFileExtensionActivity;
import com.wm.socialShare.SocialShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The calls that hand files out through GenericFileProvider. androidx's FileProvider caches its
 * roots per authority for the whole JVM, so they share one test method.
 */
@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {

    @Test
    public void openWithChooserAndShareImageGiveProviderUris() throws Exception {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        File pdf = new File(unity.getFilesDir(), "report.pdf");
        // The authority is the id passed in plus ".GenericFileProvider", and a file in the files
        // directory appears under the root name "files", followed by the file name.
        Uri pdfUri = Uri.parse("content://com.wm.GenericFileProvider/files/report.pdf");

        OpenByFileExtensionActivity.OpenWithChooser("com.wm", pdf.getPath(), "Open with", false);
        Intent chooser = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Open with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(pdfUri, view.getData());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With the last argument true, the VIEW intent is expected to start directly, with no
        // chooser around it. The unknown extension "zzz" leaves its type null.
        OpenByFileExtensionActivity.OpenWithChooser("com.wm", new File(unity.getCacheDir(), "data.zzz").getPath(), "Open with", true);
        Intent bare = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bare.getAction());
        assertEquals(Uri.parse("content://com.wm.GenericFileProvider/cache/data.zzz"), bare.getData());
        assertNull(bare.getType());

        // A file in the external files directory maps to the "external_files" root.
        File png = new File(unity.getExternalFilesDir(null), "shot.png");
        SocialShare.ShareImage("com.wm", "Look", png.getPath(), "Share it");
        Intent shareChooser = shadowOf(unity).getNextStartedActivity();
        assertEquals("Share it", shareChooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = shareChooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.wm.GenericFileProvider/external_files/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}

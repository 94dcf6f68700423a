/*
 * Checks that the mail composer starts a SENDTO intent on a bare mailto: URI, carrying the
 * recipient, subject and body. The flag after the body picks either a raw string or styled text.
 * Each test gets a fresh Unity activity, so started intents are read from the current one.
 */
package com.wm.mailComposer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class MailComposerTest {
    private UnityPlayerActivity unity;

    @Before
    public void startUnity() {
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void opensComposerWithPlainOrStyledBodyAndClearsFields() throws Exception {
        MailComposer.OpenMailComposer("Hi", "a@b.c", "<b>bold</b>", false);
        Intent plain = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, plain.getAction());
        assertEquals(Uri.parse("mailto:"), plain.getData());
        assertEquals("a@b.c", plain.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", plain.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("<b>bold</b>", plain.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(plain.hasExtra(Intent.EXTRA_STREAM));

        // With true the HTML is parsed: the tags become spans, and the text keeps only "bold".
        MailComposer.OpenMailComposer("Hi", "a@b.c", "<b>bold</b>", true);
        CharSequence styled = shadowOf(unity).getNextStartedActivity().getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertEquals("bold", styled.toString());
        assertTrue(((Spanned) styled).getSpans(0, styled.length(), Object.class).length > 0);

        // Every static field of MailComposer must read null or false after a call, so nothing set
        // for one mail carries into the next; a static field holding any other value, such as a
        // non-zero number, fails here.
        for (Field field : MailComposer.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            Object value = field.get(null);
            assertTrue(field.getName(), value == null || Boolean.FALSE.equals(value));
        }
    }

    @Test
    public void attachesTheFileAsStream() {
        MailComposer.OpenMailComposerWithAttachement("Hi", "a@b.c", "body", false, "/sdcard/report.pdf");
        Intent intent = shadowOf(unity).getNextStartedActivity();
        // The attachment is expected as a plain file URI built from the path, not as a provider
        // URI.
        assertEquals(Uri.fromFile(new File("/sdcard/report.pdf")), intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("body", intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}

/*
 * Checks that ShareText wraps an HTML SEND intent, holding the text and no stream, in a chooser.
 * The chooser is titled "Share" when the title is null and takes the given title otherwise.
 */
package com.wm.socialShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    @Test
    public void sharesTextInAChooserTitledShareByDefault() {
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        SocialShare.ShareText("<p>hello</p>", null);
        Intent chooser = shadowOf(unity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        assertEquals("<p>hello</p>", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));

        // A second call starts a new chooser, read as the next started intent.
        SocialShare.ShareText("hi", "Tell a friend");
        assertEquals("Tell a friend", shadowOf(unity).getNextStartedActivity().getCharSequenceExtra(Intent.EXTRA_TITLE));
    }
}

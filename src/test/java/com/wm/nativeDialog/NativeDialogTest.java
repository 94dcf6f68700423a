/*
 * Checks the native two-button dialog. ShowNativeDialog starts NativeDialogActivity from the Unity
 * activity, and the test builds that activity itself from the started intent. The clicked button
 * is reported as true or false to a callback that appends to results. An empty button text hides
 * that button.
 */
package com.wm.nativeDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogTest {
    private UnityPlayerActivity unity;
    /**
     * Collects each boolean the dialog reports, in order.
     */
    private final List<Boolean> results = new ArrayList<>();
    private NativeDialog.NativeDialogActivity dialogActivity;

    @Before
    public void startUnity() {
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private AlertDialog show(String positive, String negative) {
        NativeDialog.ShowNativeDialog(results::add, "Title", "Message", positive, negative);
        // Robolectric only records the started intent, so the activity must be created here for
        // its dialog to appear; the field keeps it for the finishing checks.
        dialogActivity = Robolectric.buildActivity(NativeDialog.NativeDialogActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // AlertDialog posts button clicks to the main looper, so the listener, and with it the
        // callback, runs only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsBothButtonsAndPositiveGivesTrue() {
        AlertDialog dialog = show("Yes", "No");
        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList(true), results);
        assertTrue(dialogActivity.isFinishing());
    }

    @Test
    public void emptyTextLeavesOneButtonAndNegativeGivesFalse() {
        AlertDialog positiveOnly = show("Ok", "");
        assertEquals(View.GONE, positiveOnly.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, positiveOnly.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // Dismissing without a click adds no result, which the single false below confirms.
        positiveOnly.dismiss();

        AlertDialog negativeOnly = show("", "Close");
        assertEquals(View.GONE, negativeOnly.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        click(negativeOnly, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList(false), results);
        // Either button finishes the activity after reporting.
        assertTrue(dialogActivity.isFinishing());
    }
}

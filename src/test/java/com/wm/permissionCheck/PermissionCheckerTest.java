/*
 * Checks PermissionChecker's status queries and its ask calls, which start
 * PermissionCheckerActivity from the Unity activity. The test builds that activity from the
 * started intent, waits for its permission request, then answers by calling
 * onRequestPermissionsResult directly. The callback gets true only when every requested permission
 * is granted. With the last argument false a denial gives false at once; with true, a dialog first
 * offers the app's settings or cancel. Each path is expected to finish the activity.
 */
package com.wm.permissionCheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private UnityPlayerActivity unity;
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Kept so a test can pause and resume the checker, as on a return from the settings screen.
     */
    private ActivityController<PermissionChecker.PermissionCheckerActivity> controller;
    private PermissionChecker.PermissionCheckerActivity checker;

    @Before
    public void startUnity() {
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Starts the activity the plug-in asked for and waits for its request from the background thread. */
    private ShadowActivity.PermissionsRequest startChecker() throws InterruptedException {
        controller = Robolectric.buildActivity(PermissionChecker.PermissionCheckerActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup();
        checker = controller.get();
        // Polls for up to 500 × 10 ms, five seconds in all, and returns null if no request has
        // been made by then.
        for (int i = 0; i < 500 && shadowOf(checker).getLastRequestedPermission() == null; i++) Thread.sleep(10);
        return shadowOf(checker).getLastRequestedPermission();
    }

    @Test
    public void statusFollowsTheGrantedState() {
        // Robolectric's application starts with no permission granted, so both queries are false
        // until the grant below.
        assertFalse(PermissionChecker.CameraAccesAllowed());
        assertFalse(PermissionChecker.ExternalStorageWriteAllowed());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, STORAGE);
        assertTrue(PermissionChecker.CameraAccesAllowed());
        assertTrue(PermissionChecker.ExternalStorageWriteAllowed());
    }

    @Test
    public void askForCameraGrantedGivesTrue() throws Exception {
        PermissionChecker.askForPermissionCameraAcess(results::add, "Why", "Settings", "Cancel", false);
        ShadowActivity.PermissionsRequest request = startChecker();
        // Request codes the tests expect: 1 for camera, 2 for storage, 3 for both together.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);

        // Stands in for the system's answer, since Robolectric shows no permission UI.
        checker.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{GRANTED});
        assertEquals(Collections.singletonList(true), results);
        assertTrue(checker.isFinishing());
    }

    @Test
    public void askForStorageDeniedOrInterruptedWithoutDialogGivesFalse() throws Exception {
        PermissionChecker.askForPermissionExternalStorageWrite(results::add, "Why", "Settings", "Cancel", false);
        ShadowActivity.PermissionsRequest request = startChecker();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        checker.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{DENIED});
        assertEquals(Collections.singletonList(false), results);
        assertTrue(checker.isFinishing());

        // An interrupted request delivers empty arrays.
        results.clear();
        PermissionChecker.askForPermissionExternalStorageWrite(results::add, "Why", "Settings", "Cancel", false);
        startChecker();
        // The empty arrays must count as a denial, so false arrives with no dialog, as the last
        // argument is false.
        checker.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertEquals(Collections.singletonList(false), results);
        assertTrue(checker.isFinishing());
    }

    /**
     * Clicks a button of the latest dialog, then idles the main looper so the posted click
     * listener runs before the test checks results.
     */
    private AlertDialog clickInDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void deniedWithDialogCancelGivesFalseAndSettingsRechecksOnResume() throws Exception {
        // With the last argument true, the denial below opens the explanation dialog instead of
        // reporting at once.
        PermissionChecker.askForPermissionCameraAcessAndExternalStorageWrite(results::add, "We need both", "Settings", "Cancel", true);
        ShadowActivity.PermissionsRequest request = startChecker();
        assertEquals(3, request.requestCode);
        assertArrayEquals(new String[]{CAMERA, STORAGE}, request.requestedPermissions);

        // One denial out of the two permissions is enough to show the dialog.
        checker.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{GRANTED, DENIED});
        // The dialog is read after its Cancel click; its views still hold the texts passed to the
        // ask call.
        AlertDialog dialog = clickInDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("We need both", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(Collections.singletonList(false), results);
        assertTrue(checker.isFinishing());

        results.clear();
        PermissionChecker.askForPermissionCameraAcess(results::add, "Why", "Settings", "Cancel", true);
        // A new checker activity replaces the finished one in controller and checker.
        request = startChecker();
        checker.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{DENIED});
        // Settings opens the app's details page for the package and holds the result back until
        // the activity resumes.
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(checker).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", "com.wm", null), settings.getData());
        assertTrue(results.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // On resume the permission is checked again; now that it is granted, it gives true and the
        // activity finishes.
        controller.pause().resume();
        assertEquals(Collections.singletonList(true), results);
        assertTrue(checker.isFinishing());
    }
}

/*
 * Exercises the main screen under Robolectric: the terms dialog that gates the app, a low-memory
 * warning, the info dialog on three screens, and the camera button's checks for a camera and for
 * the CAMERA and WRITE_EXTERNAL_STORAGE permissions before OverlaySelectionActivity opens. Each
 * test sets preferences, device features or memory class first, then launches and answers the
 * dialogs that appear.
 */
package com.mironor.framemyflorida.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.mironor.framemyflorida.DeviceTest;
import com.mironor.framemyflorida.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends DeviceTest {

    private MainActivity launchMain() {
        return launch(MainActivity.class, new Intent());
    }

    @Test
    public void freshInstallShowsTermsAndDeclineClosesTheApp() {
        MainActivity activity = launchMain();

        assertEquals(mApp.getString(R.string.dialog_message_terms), dialogMessage());
        // The terms dialog can't be dismissed by back or an outside tap, so the user must choose.
        assertFalse(shadowOf(latestDialog()).isCancelable());
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
        // Declining records no acceptance under TERMS_OF_USE.
        assertFalse(prefs().getBoolean(MainActivity.TERMS_OF_USE, false));
    }

    @Test
    public void acceptShowsMainScreenAndNextLaunchSkipsTerms() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The recreated screen has its buttons wired.
        controller.get().findViewById(R.id.btn_main_camera).performClick();
        // 103 is the request code the camera button's permission request carries, the same one
        // checked in the permission tests.
        assertEquals(103, shadowOf(controller.get()).getLastRequestedPermission().requestCode);

        // Clears recorded dialogs so a null latest dialog proves the second launch showed none.
        ShadowDialog.reset();
        launchMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstLaunchWithSmallMemoryWarns() {
        prefs().edit().putBoolean(MainActivity.TERMS_OF_USE, true).commit();
        // With terms already accepted, a memory class of 32 makes the first launch show the memory
        // warning.
        setMemoryClass(32);
        launchMain();
        assertEquals(mApp.getString(R.string.dialog_message_memory_issue), dialogMessage());
    }

    @Test
    public void infoButtonShowsInfoOnEachScreen() {
        acceptTerms();
        for (Class<? extends android.app.Activity> screen : new Class[]{MainActivity.class, OverlaySelectionActivity.class, GalleryActivity.class}) {
            launch(screen, new Intent()).findViewById(R.id.btn_info).performClick();
            // The dialog shows through the main looper, so it is run before reading the message.
            shadowOf(getMainLooper()).idle();
            // The screen's name labels a failure with the screen that lacked the dialog.
            assertEquals(screen.getSimpleName(), mApp.getString(R.string.dialog_message_info), dialogMessage());
            // Dismissed so the next screen's dialog becomes the latest.
            latestDialog().dismiss();
        }
    }

    @Test
    public void cameraButtonWithoutCameraSaysSo() {
        acceptTerms();
        // Without the camera feature the button explains instead of requesting permissions.
        shadowOf(mApp.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, false);
        launchMain().findViewById(R.id.btn_main_camera).performClick();
        assertEquals(mApp.getString(R.string.dialog_message_no_camera), dialogMessage());
    }

    @Test
    public void cameraButtonAsksDeniedCountsAndOpensSelectionOnceGranted() {
        acceptTerms();
        MainActivity activity = launchMain();
        View camera = activity.findViewById(R.id.btn_main_camera);

        camera.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(103, request.requestCode);

        // Both permissions denied with -1; the message starts with the denied count, so two
        // denials give "2 ", the message, a space, the app name and a full stop.
        activity.onRequestPermissionsResult(103, request.requestedPermissions, new int[]{-1, -1});
        assertEquals("2 " + mApp.getString(R.string.dialog_message_permissions) + " " + mApp.getString(R.string.app_name) + ".", dialogMessage());

        // Its button lets the next tap ask again.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the dialog's button the next tap asks for both again.
        camera.performClick();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        grantPermissions();
        camera.performClick();
        follow(activity, OverlaySelectionActivity.class);
    }

    @Test
    public void askedPermissionsAreReportedRejectedNotAskedAgain() {
        acceptTerms();
        // A preference under the permission's own name marks CAMERA as already asked, so the first
        // tap requests only WRITE_EXTERNAL_STORAGE and shows no dialog.
        prefs().edit().putBoolean(CAMERA, false).commit();
        MainActivity activity = launchMain();
        View camera = activity.findViewById(R.id.btn_main_camera);

        camera.performClick();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());

        // Cancelling the dialog keeps both marked as asked.
        for (int tap = 0; tap < 2; tap++) {
            // Reset so the dialog read is the one from this tap.
            ShadowDialog.reset();
            camera.performClick();
            assertTrue(dialogMessage().startsWith("2 "));
            latestDialog().cancel();
        }
        // The last request is still the first one, for one permission: the dialog taps requested
        // nothing.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }
}

/*
 * Base for Robolectric tests: before each test it resets the static CameraActivity.deviceRotated,
 * lets LaunchApp prepare the device and gives a 256 MB memory class. Its helpers preset
 * preferences and permissions, launch activities, follow the activity another one started, and
 * press dialog buttons. Subclasses chain them: set state, launch, act, then follow the next screen
 * or wait for background work.
 */
package com.mironor.framemyflorida;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.mironor.framemyflorida.activities.CameraActivity;
import com.mironor.framemyflorida.activities.MainActivity;
import com.mironor.framemyflorida.stubs.LaunchApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device that LaunchApp sets up, and the steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

    protected Application mApp;

    @Before
    public void setUpDevice() {
        mApp = RuntimeEnvironment.getApplication();
        // The flag is static and would otherwise carry over from one test to the next.
        CameraActivity.deviceRotated = false;
        LaunchApp.setUpDevice(mApp);
        // 256 keeps Utils.smallDeviceMemory false unless a test lowers it.
        setMemoryClass(256);
    }

    protected SharedPreferences prefs() {
        return mApp.getSharedPreferences(MainActivity.PREF_FMF, Context.MODE_PRIVATE);
    }

    /** A user who accepted the terms on an earlier launch. */
    protected void acceptTerms() {
        // Both keys are written at once with commit, so an activity launched next reads them at
        // once.
        prefs().edit().putBoolean(MainActivity.TERMS_OF_USE, true).putBoolean(MainActivity.FIRST_LAUNCH, false).commit();
    }

    protected void grantPermissions() {
        shadowOf(mApp).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
    }

    protected void setMemoryClass(int megabytes) {
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(megabytes);
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // returned activity is in the foreground.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Launches the next activity that the given one started, checking that it is the expected one. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so each call returns the next
        // started one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Permission requests go to the system's permission screen, not to the app.
        while (intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        // android.R.id.message is the TextView that AlertDialog puts its message in.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void pressDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        // Idling the main looper runs whatever the click posted before the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the background work that the condition waits for is done. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The wait fails with "timed out" after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper by 10 ms so posted results run, then sleeps 10
            // ms of real time so background threads move on.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

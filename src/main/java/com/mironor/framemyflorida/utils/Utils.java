/*
 * Stateless static checks and helpers the screens call: camera presence, memory class, a
 * one-button dialog, the application label, and the API-level check for runtime permissions.
 */
package com.mironor.framemyflorida.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;

/**
 * Static helpers shared by the screens.
 */
public class Utils {

    /**
     * Devices whose per-app memory class is below this many megabytes count as small.
     */
    private static final int SMALL_MEMORY_CLASS_MB = 64;

    /**
     * Checks whether the device has a camera.
     *
     * @param context The calling context.
     * @return True if the package manager reports the camera feature.
     */
    public static boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA stands for a camera facing away from the screen, so a device with only a
        // front camera reports false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Checks whether the device has little memory: a memory class (the heap an app may use, as the
     * ActivityManager reports it) below 64 MB.
     *
     * @param context The calling context.
     * @return True on a small-memory device.
     */
    public static boolean smallDeviceMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A memory class of 48 counts as small and 64 does not; the tests set 32 and 256 to reach
        // each side.
        return activityManager.getMemoryClass() < SMALL_MEMORY_CLASS_MB;
    }

    /**
     * Displays a dialog with a message and one button that closes it.
     *
     * @param context The activity the dialog belongs to.
     * @param messageRes The string resource of the message.
     * @param buttonRes The string resource of the button text.
     */
    public static void displayDialog(Context context, int messageRes, int buttonRes) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(messageRes);
        dialogBuilder.setPositiveButton(buttonRes, null);
        // create then show displays it at once; the null listener still dismisses it on a tap, and
        // the context has to be an activity for the dialog window to attach.
        dialogBuilder.create().show();
    }

    /**
     * Gets the label of the application.
     *
     * @param context The calling context.
     * @return The application's name.
     */
    public static String getApplicationName(Context context) {
        // loadLabel returns a CharSequence, so toString yields a plain String.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Checks whether permissions are granted at run time, which starts after Lollipop MR1.
     *
     * @return True if runtime permissions exist on this device.
     */
    public static boolean canMakeSmores() {
        // LOLLIPOP_MR1 is API 22, so this is true from API 23 on.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}

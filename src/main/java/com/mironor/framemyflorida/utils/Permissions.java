package com.mironor.framemyflorida.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.mironor.framemyflorida.R;

import java.util.ArrayList;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * RequestsPermissions if they aren't already granted.
 *
 */
public class Permissions {

    /**
     * The activity's onRequestPermissionsResult must check for this request code to receive the
     * answer to the request below.
     */
    public static final int ALL_PERMISSIONS_RESULT = 103;
    private SharedPreferences mSharedPreferences;
    /**
     * Both lists stay null until permissionsGranted() has run, so the add methods must not be
     * called before then.
     */
    public ArrayList<String> permissionsToRequest;
    public ArrayList<String> permissionsRejected;
    private boolean mPermissionsGranted;
    private Activity mActivity;
    private Context mContext;

    /**
     * Constructor used to get a reference to the SharedPreferences object.
     *
     * @param activity The reference to the launching activity.
     * @param context The application context.
     * @param sharedPreferences The shared preference object specific to this app.
     */
    public Permissions(Activity activity, Context context, SharedPreferences sharedPreferences) {
        mActivity = activity;
        mContext = context;
        mSharedPreferences = sharedPreferences;
    }

    /**
     * Gets a list of permissions that are not already granted.
     *
     * @return The current list of permissions to request.
     */
    public ArrayList<String> getPermissionsToRequest() {
        return permissionsToRequest;
    }

    /**
     * Adds a permission to request.
     *
     * @param permission The permission in the list to request.
     */
    public void addPermissionsToRequest(String permission) {
        permissionsToRequest.add(permission);
    }

    /**
     * Gets a list of rejected permissions, if there are any.
     *
     * @return A list of permissions.
     */
    public ArrayList<String> getPermissionsRejected() {
        return permissionsRejected;
    }

    /**
     * Adds a permission to the list of rejected permissions.
     *
     * @param permission The rejected permission
     */
    public void addPermissionsRejected(String permission) {
        permissionsRejected.add(permission);
    }

    /**
     * Requests the permissions not yet asked for and marks them as asked, or shows a dialog if some were rejected.
     *
     * @return True only if all permissions are already granted.
     */
    public boolean permissionsGranted() {
        ArrayList<String> permissions = new ArrayList<>();

        permissions.add(CAMERA);
        permissions.add(WRITE_EXTERNAL_STORAGE);

        mPermissionsGranted = false;

        // The two lists never overlap. A missing permission goes to the first list while its
        // stored flag is still true (not asked yet), and to the second once the flag is false.
        permissionsToRequest = findUnaskedPermissions(permissions);
        permissionsRejected = findRejectedPermissions(permissions);

        // The request is asynchronous, so this call still returns false. The real answer arrives
        // later through the request code.
        if (permissionsToRequest.size() > 0) {
            mActivity.requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);

            // Mark the permission as asked, this is so if the user denies any one of the more important permissions, and (Never ask again is checked) we don't get stuck in a loop.
            for (String perm : permissionsToRequest) {
                markAsAsked(perm);
            }
        }
        else if (permissionsRejected.size() == 0) {
            mPermissionsGranted = true;
        }
        else {
            displayPermissionsDialog();
        }

        return mPermissionsGranted;
    }

    /**
     * Displays the dialog to notify the user that their permission settings have not been granted.
     */
    public void displayPermissionsDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);

        // The message starts with the count of rejected permissions, for example 2 when both
        // camera and storage are denied.
        dialogBuilder.setMessage(String.valueOf(permissionsRejected.size()) + " " + mContext.getString(R.string.dialog_message_permissions) + " " + Utils.getApplicationName(mContext) + ".");
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(mContext.getString(R.string.dialog_button_text_default), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Pressing the button resets the asked flags, so the next permissionsGranted()
                // call requests these permissions again. Cancelling the dialog leaves them marked
                // as rejected.
                for (String perm : permissionsRejected) {
                    clearMarkAsAsked(perm);
                }
            }
        });

        AlertDialog dialogAlert = dialogBuilder.create();
        dialogAlert.show();
    }

    /**
     * If there is a permission, check to see if the device has that permission already granted.
     *
     * @param permission The permission 'string' as it is used in the Android API.
     * @return True or false depending on whether or not the device has granted that permission.
     */
    public boolean hasPermission(String permission) {
        // When canMakeSmores() returns false, every permission counts as granted and the runtime
        // check is skipped.
        return !(Utils.canMakeSmores() && (mContext.checkSelfPermission(permission) != PERMISSION_GRANTED));
    }

    /**
     * Checks the SharedPreference to see if the permission has been marked as asked.
     *
     * @param permission The permission 'string' as it is used in the Android API.
     * @return True or false.
     */
    private boolean shouldWeAsk(String permission) {
        // A permission with no stored entry defaults to true, meaning it has not been asked yet.
        return (mSharedPreferences.getBoolean(permission, true));
    }

    /**
     * Marks a permission as asked in the SharedPreference file.
     *
     * @param permission The permission 'string' as it is used in the Android API.
     */
    private void markAsAsked(String permission) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // later shouldWeAsk() sees false straight away.
        mSharedPreferences.edit().putBoolean(permission, false).apply();
    }

    /**
     * USed to change the permission in the SharedPreference file.
     *
     * @param permission The permission 'string' as it is used in the Android API.
     */
    private void clearMarkAsAsked(String permission) {
        mSharedPreferences.edit().putBoolean(permission, true).apply();
    }

    /**
     * Finds the permissions that are not granted and have not been asked for yet.
     *
     * @param wanted A list of permissions to use in checking.
     * @return The permissions to request.
     */
    private ArrayList<String> findUnaskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wanted) {
            if (!hasPermission(perm) && shouldWeAsk(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Finds the permissions that are not granted although they were already asked for.
     *
     * @param wanted A list of permissions.
     * @return The rejected permissions.
     */
    private ArrayList<String> findRejectedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wanted) {
            if (!hasPermission(perm) && !shouldWeAsk(perm)) {
                result.add(perm);
            }
        }

        return result;
    }
}

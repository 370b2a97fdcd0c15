/*
 * Entry screen that sizes the toolbar, records the first launch and gates the rest of the UI on a
 * stored terms-of-use flag. If that flag is not true, only the disclaimer dialog is shown and no
 * button listeners are attached. Otherwise the camera button opens OverlaySelectionActivity. The
 * gallery button opens GalleryActivity, but only when getBucketId finds a media bucket whose
 * display name equals the gallery_name string. Both buttons require a camera on the device and
 * granted permissions from Permissions. Permission results come back through
 * onRequestPermissionsResult, which records rejected ones with Permissions and asks it for a
 * dialog.
 */
package com.mironor.framemyflorida.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.mironor.framemyflorida.R;
import com.mironor.framemyflorida.utils.Permissions;
import com.mironor.framemyflorida.utils.Utils;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * These are preference keys: PREF_FMF names the file, and the other two are boolean keys
     * inside it.
     */
    public static final String FIRST_LAUNCH = "first_launch";
    public static final String PREF_FMF = "fmf_settings";
    public static final String TERMS_OF_USE = "terms_of_use";

    private ActionBar mActionBar;
    private ImageButton mBtnCamera;
    private ImageButton mBtnGallery;
    private Button mBtnInfo;
    private String mBucketId;
    private boolean mDeviceCamera;
    private Display mDisplay;
    private int mToolbarHeight;
    private int mDisplayWidth;
    private Point mDisplaySize;
    private boolean mFirstLaunch;
    private Permissions mPermissions;
    private SharedPreferences mSharedPreferences;
    private boolean mTermsOfUse;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mDisplay = getWindowManager().getDefaultDisplay();
        mDisplaySize = new Point();
        mDisplay.getSize(mDisplaySize);
        mDisplayWidth = mDisplaySize.x;
        // The toolbar uses the same 40%-of-width height rule as the other screens, for example 432
        // pixels on a 1080-pixel-wide display.
        mToolbarHeight = (int) (mDisplayWidth * 0.40);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        layoutParams.height = mToolbarHeight;
        mToolbar.setLayoutParams(layoutParams);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        // The other screens open the same preferences file through PREF_FMF.
        mSharedPreferences = getSharedPreferences(PREF_FMF, MODE_PRIVATE);

        // The default of true means a missing key counts as a first launch. The flag is written
        // false straight away with commit(), which writes synchronously, and mFirstLaunch keeps
        // the answer for this instance.
        if (mSharedPreferences.getBoolean(FIRST_LAUNCH, true)) {
            mFirstLaunch = true;
            mSharedPreferences.edit().putBoolean(FIRST_LAUNCH, false).commit();
        } else {
            mFirstLaunch = false;
        }

        // TERMS_OF_USE defaults to false, so the disclaimer keeps showing until true is stored
        // under that key; this class never writes it.
        mTermsOfUse = mSharedPreferences.getBoolean(TERMS_OF_USE, false);
        if (!mTermsOfUse) {
            DisclaimerDialogFragment disclaimerDialogFragment = new DisclaimerDialogFragment();
            disclaimerDialogFragment.show(getSupportFragmentManager(), "disclaimer");
        } else {

            mBtnCamera = (ImageButton) findViewById(R.id.btn_main_camera);
            mBtnGallery = (ImageButton) findViewById(R.id.btn_main_gallery);
            mBtnInfo = (Button) findViewById(R.id.btn_info);

            // Camera presence is checked once here and reused by both button handlers.
            mDeviceCamera = Utils.checkCameraHardware(this);
            mPermissions = new Permissions(this, this, mSharedPreferences);

            ///////////////////////////////////////////////////////////////
            // memory issue
            //
            if (mFirstLaunch) {
                // FIRST_LAUNCH was cleared above whichever branch ran. So this memory warning
                // appears only if the terms were already accepted during the very first launch.
                if (Utils.smallDeviceMemory(this)) {
                    Utils.displayDialog(this, R.string.dialog_message_memory_issue, R.string.dialog_button_text_default);
                }
            }

            mBtnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!mDeviceCamera) {
                        Utils.displayDialog(MainActivity.this, R.string.dialog_message_no_camera, R.string.dialog_button_text_default);
                    } else {
                        // If permissionsGranted() returns false, this handler does nothing
                        // further.
                        if (mPermissions.permissionsGranted()) {
                            Intent selectionIntent = new Intent(MainActivity.this, OverlaySelectionActivity.class);
                            startActivity(selectionIntent);
                        }
                    }
                }
            });
            mBtnGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The gallery button applies the same camera and permission gates as the
                    // camera button before it looks for the bucket.
                    if (!mDeviceCamera) {
                        Utils.displayDialog(MainActivity.this, R.string.dialog_message_no_camera, R.string.dialog_button_text_default);
                    } else {
                        if (mPermissions.permissionsGranted()) {
                            // getBucketId returns an empty string when no bucket name matches or
                            // the query yields no cursor, and that leads to the no-gallery dialog.
                            mBucketId = getBucketId();
                            if (mBucketId.length() > 0) {
                                Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                                startActivity(intent);
                            } else {
                                Utils.displayDialog(MainActivity.this, R.string.dialog_message_no_gallery, R.string.dialog_button_text_default);
                            }
                        }
                    }
                }
            });
            mBtnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
                    infoDialogFragment.show(getSupportFragmentManager(), "info");
                }
            });
        }
    }

    /**
     * Grant state is re-read through hasPermission for each requested permission rather than taken
     * from grantResults. The size check reads the list fetched before the loop. It reflects the
     * loop's additions only if getPermissionsRejected returns the same list that
     * addPermissionsRejected appends to.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        // Only Permissions.ALL_PERMISSIONS_RESULT is handled; results for any other code are ignored.
        switch (permsRequestCode) {
            case Permissions.ALL_PERMISSIONS_RESULT:
                // get the permissions requested
                ArrayList<String> permissionsToRequest = mPermissions.getPermissionsToRequest();
                // get the permissions rejected
                ArrayList<String> permissionsRejected = mPermissions.getPermissionsRejected();

                // check to see if the permissions requested have been granted
                for (String perms : permissionsToRequest) {
                    // user rejected permissions
                    if (!mPermissions.hasPermission(perms)) {
                        // track the permissions we were denied for a later dialog
                        mPermissions.addPermissionsRejected(perms);
                    }
                }
                // check to see whether one or more of the permissions have been rejected
                if (permissionsRejected.size() > 0) {
                    // notify the user the important permissions were rejected
                    mPermissions.displayPermissionsDialog();
                }
                break;
        }
    }

    /////////////////////////////////////////////////////////////////////
    //
    // getBucketId
    //
    // get the bucket_id of the designated gallery
    //
    /////////////////////////////////////////////////////////////////////

    private String getBucketId() {

        String bucketId = "";
        String[] projection = {"DISTINCT " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + ", " + MediaStore.Images.Media.BUCKET_ID};
        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        // A null cursor ends the loop at once, leaving the empty string. Otherwise rows are
        // scanned until the first exact, case-sensitive name match.
        while (cur != null && cur.moveToNext()) {
            String bucketName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            // Calling equals on the resource string keeps a null bucket name from throwing.
            if (getString(R.string.gallery_name).equals(bucketName)) {
                bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                break;
            }
        }
        if (cur != null) {
            cur.close();
        }

        return bucketId;
    }
}

/*
 * Shows the live camera preview behind a pager of overlay pages, and on capture saves the JPEG and
 * hands it to PhotoViewActivity. onResume opens the camera and onPause releases it. The preview
 * starts only once the camera is open and the surface exists, so openCamera and surfaceCreated
 * each try it and whichever runs second succeeds. An orientation listener keeps
 * mPortraitOrientation and the static deviceRotated current, and rebuilds the pager pages when the
 * rotation flips. The chosen page is kept in shared preferences under OVERLAY_SELECTION, so the
 * same overlay reopens and the photo view is told which one was used.
 */
package com.mironor.framemyflorida.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.mironor.framemyflorida.R;
import com.mironor.framemyflorida.adapters.CustomPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview with the chosen overlay set in a pager over it.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * True while the device is held in reverse landscape; the screen itself stays landscape.
     */
    public static boolean deviceRotated = false;

    private Camera mCamera;
    /**
     * Camera 0 is used unless onCreate finds a back-facing camera; openCamera always opens
     * whatever id this holds.
     */
    private int mCameraId = 0;
    /**
     * Refreshed from the opened camera's info in openCamera, so the switch button and the photo
     * intent always see the facing of the camera in use, even when camera 0 is not a back camera.
     */
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private ImageButton mBtnCapture;
    private ImageButton mBtnSwitch;
    private OrientationEventListener mOrientationListener;
    private CustomPagerAdapter mPagerAdapter;
    /**
     * Set by the orientation listener for tilts within 45 degrees of upright, and sent to the
     * photo view at capture.
     */
    private boolean mPortraitOrientation = false;
    private SharedPreferences mSharedPreferences;
    /**
     * Mirrors the surface callbacks; startPreview checks it because a preview display can only be
     * set on a surface that exists.
     */
    private boolean mSurfaceCreated = false;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        mSharedPreferences = getSharedPreferences(MainActivity.PREF_FMF, MODE_PRIVATE);

        mSurfaceView = (SurfaceView) findViewById(R.id.sv_camera_preview);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);

        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        // The adapter is given the display size in pixels, so the overlay pages are built for the
        // full screen.
        mPagerAdapter = new CustomPagerAdapter(this, displaySize.x, displaySize.y);
        mViewPager = (ViewPager) findViewById(R.id.vp_overlay);
        mViewPager.setAdapter(mPagerAdapter);
        // Coming back from the photo view reopens the overlay chosen before.
        int selectedOverlay = mSharedPreferences.getInt(OverlaySelectionActivity.OVERLAY_SELECTION, -1);
        // The default of -1 means no overlay was stored, so the pager stays on its first page. The
        // page is set before the listener below is added, so restoring it does not write the
        // preference again.
        if (selectedOverlay >= 0) {
            mViewPager.setCurrentItem(selectedOverlay, false);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // commit writes synchronously, so the choice is stored before this screen can
                // finish and a new one read it.
                mSharedPreferences.edit().putInt(OverlaySelectionActivity.OVERLAY_SELECTION, position).commit();
            }
        });

        mBtnCapture = (ImageButton) findViewById(R.id.btn_camera_capture);
        mBtnSwitch = (ImageButton) findViewById(R.id.btn_camera_switch);
        mBtnCapture.setOnClickListener(this);
        mBtnSwitch.setOnClickListener(this);

        // 0 is the device held upright, 90 its left side up (reverse landscape) and 270 its right
        // side up, the landscape that the screen shows.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Worked values: 20 and 350 count as portrait, 100 counts as rotated, and 200 or
                // 300 set both flags false.
                mPortraitOrientation = orientation <= 45 || orientation > 315;
                boolean rotated = orientation > 45 && orientation <= 135;
                // Only a change of the flag rebuilds the pager, so the stream of sensor events at
                // a steady angle costs nothing.
                if (rotated != deviceRotated) {
                    deviceRotated = rotated;
                    // The pager turns its pages only when it creates them.
                    int currentItem = mViewPager.getCurrentItem();
                    // Setting the adapter again throws away the pages and resets the pager to its
                    // first page, which is why the current page is read first and restored without
                    // animation.
                    mViewPager.setAdapter(mPagerAdapter);
                    mViewPager.setCurrentItem(currentItem, false);
                }
            }
        };

        // With no back camera, mCameraId stays 0, whatever way that camera faces.
        int backCameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        if (backCameraId >= 0) {
            mCameraId = backCameraId;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener runs only while the screen is resumed, the same span in which the camera is
        // held.
        mOrientationListener.enable();
        openCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released here because the device camera serves one client at a time;
        // onResume opens it again.
        mOrientationListener.disable();
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera_capture: {
                // mCamera is null after a failed open or a release, and then a tap does nothing.
                if (mCamera != null) {
                    // Only the JPEG callback is passed; shutter and raw callbacks are null.
                    mCamera.takePicture(null, null, mPictureCallback);
                }
                break;
            }
            case R.id.btn_camera_switch: {
                // Asks for the facing opposite the camera in use: with back camera 0 and front
                // camera 1, a tap while on the back camera finds 1.
                int otherCameraId = findCamera(mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                        ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
                // With no camera of the other facing, findCamera gives -1 and the current camera
                // stays open unchanged.
                if (otherCameraId >= 0) {
                    // The current camera is stopped and released before the other one is opened.
                    releaseCamera();
                    mCameraId = otherCameraId;
                    openCamera();
                }
                break;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        // If the camera opened before the surface existed, this call is the one that starts the
        // preview.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is not set up again until the next surfaceCreated.
        mSurfaceCreated = false;
    }

    /**
     * Finds the first camera facing the given way.
     *
     * @param facing CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     * @return The camera id, or -1 if there is none.
     */
    private int findCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Ids are scanned from 0, so the lowest id with the wanted facing wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private void openCamera() {
        try {
            // Camera.open throws a RuntimeException when the camera is busy or missing; mCamera
            // then keeps its previous value, null after releaseCamera, and no preview starts.
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera could not be opened: " + e);
            return;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The facing is read from the camera actually opened, so CAMERA_FACE in the photo intent
        // matches it.
        Camera.getCameraInfo(mCameraId, cameraInfo);
        mCameraFacing = cameraInfo.facing;
        startPreview();
    }

    private void startPreview() {
        // Does nothing until both hold; an IOException from setPreviewDisplay is only logged and
        // leaves the preview off.
        if (mCamera != null && mSurfaceCreated) {
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "Camera preview error: " + e);
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field makes a second release a no-op and turns capture taps into
            // no-ops.
            mCamera = null;
        }
    }

    /**
     * Saves the JPEG in the gallery folder and opens the photo view with it.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The folder is named by the gallery_name string inside the public Pictures directory.
            File galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    getString(R.string.gallery_name));
            // mkdirs returns false when the folder already exists; if it cannot be made, opening
            // the stream below throws and the IOException branch logs and returns.
            galleryDir.mkdirs();
            // The gallery lists only files whose names hold FMF.
            File photoFile = new File(galleryDir, "FMF_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream fos = new FileOutputStream(photoFile);
                fos.write(data);
                fos.close();
            } catch (IOException e) {
                Log.e(TAG, "Photo could not be saved: " + e);
                // After a failed write no photo view opens and this screen stays.
                return;
            }
            // Registers the file with the media store so the gallery and other apps list it.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{photoFile.getPath()}, null, null);

            Intent photoViewIntent = new Intent(CameraActivity.this, PhotoViewActivity.class);
            photoViewIntent.putExtra("PHOTO_LOCATION", photoFile.getPath());
            // The preview surface's size in pixels, not the photo's.
            photoViewIntent.putExtra("VIEW_WIDTH", mSurfaceView.getWidth());
            photoViewIntent.putExtra("VIEW_HEIGHT", mSurfaceView.getHeight());
            photoViewIntent.putExtra("CAMERA_FACE", mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back");
            photoViewIntent.putExtra("SELECTED_OVERLAY", mViewPager.getCurrentItem());
            photoViewIntent.putExtra("PORTRAIT_ORIENTATION", mPortraitOrientation);
            startActivity(photoViewIntent);
            // Finishing takes the camera screen off the back stack; the photo view later starts a
            // new one, which restores the overlay from preferences.
            finish();
        }
    };
}

/*
 * Shows a just-taken photo with a chosen frame overlay stacked on top, then lets the user save,
 * share or delete it. onCreate reads the photo path, view size, camera face, overlay index and
 * orientation from the launching intent. When the file exists, loadImages has Glide decode the
 * photo, rotated and/or mirrored to match how it was taken, and the overlay into two stacked image
 * views, keeping each decoded bitmap in a field. Save and share run SavePhotoTask, which needs
 * both bitmaps loaded: it draws the overlay onto the photo, writes the JPEG back over the same
 * file and rescans the gallery. A successful save, a delete, an intent missing data and the return
 * from the share chooser each start CameraActivity and finish this screen.
 */
package com.mironor.framemyflorida.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mironor.framemyflorida.R;
import com.mironor.framemyflorida.provider.OverlayImages;
import com.mironor.framemyflorida.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Class to display and process taken photos
 */
public class PhotoViewActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = PhotoViewActivity.class.getSimpleName();

    // Request code for the share chooser
    public static int SHARE_PHOTO = 1000;

    /**
     * Stream to the photo file, opened and closed inside SavePhotoTask.doInBackground.
     */
    private OutputStream mOs;

    private Intent mReceivedIntent;
    /**
     * Every exit route uses this intent to return to the camera screen.
     */
    private Intent mCameraActivityIntent;

    private ImageView mIvPhotoPreview;
    private ImageView mIvPhotoOverlay;

    private ImageButton mBtnShare;
    private ImageButton mBtnSave;
    private ImageButton mBtnDelete;

    private boolean mPortraitOrientation = false;
    /**
     * Path of the photo; it is read for the preview and later overwritten with the framed result.
     */
    private String mFileName = null;
    /**
     * Compared against "front" in loadImages; any other value takes the back-camera branches.
     */
    private String mCameraFace = "";
    private File mImageFile;
    private Canvas mCanvas;
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    /**
     * Index into OverlayImages.overlayResources that picks the top layer.
     */
    private int mSelectedOverlayPosition = 0;
    private Bundle mExtras = null;
    private Bitmap mFinalBitmap = null;
    private Drawable mBottomDrawable;
    private Drawable mTopDrawable;
    /**
     * Filled by the Glide targets; each stays null until its load finishes, and SavePhotoTask
     * composes from both.
     */
    private Bitmap mBottomImage = null;
    private Bitmap mTopImage = null;
    private SimpleTarget mBottomTarget, mTopTarget;
    /**
     * Requested decode size: SIZE_ORIGINAL unless the device is flagged as low-memory.
     */
    private int mPhotoWidth;
    private int mPhotoHeight;
    private ProgressBar mPbSavePhoto;
    private boolean mSmallMemory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        mPbSavePhoto = (ProgressBar) findViewById(R.id.pb_save_photo);
        mPbSavePhoto.setVisibility(View.INVISIBLE);
        mIvPhotoPreview = (ImageView) findViewById(R.id.iv_photo_preview);
        mIvPhotoOverlay = (ImageView) findViewById(R.id.iv_photo_overlay);

        mReceivedIntent = getIntent();
        mExtras = mReceivedIntent.getExtras();
        mCameraActivityIntent = new Intent(this, CameraActivity.class);

        // Check if intent has the keys needed, if not, go back to camera.
        if (mReceivedIntent.hasExtra("PHOTO_LOCATION") &&
                mReceivedIntent.hasExtra("VIEW_WIDTH") &&
                mReceivedIntent.hasExtra("CAMERA_FACE") &&
                mReceivedIntent.hasExtra("VIEW_HEIGHT") &&
                mReceivedIntent.hasExtra("SELECTED_OVERLAY") &&
                mReceivedIntent.hasExtra("PORTRAIT_ORIENTATION")) {

            // All six keys were checked above, so these reads never fall back to defaults for a
            // missing key.
            mFileName = mExtras.getString("PHOTO_LOCATION");
            mViewWidth = mExtras.getInt("VIEW_WIDTH");
            mCameraFace = mExtras.getString("CAMERA_FACE");
            mViewHeight = mExtras.getInt("VIEW_HEIGHT");
            mSelectedOverlayPosition = mExtras.getInt("SELECTED_OVERLAY");
            mPortraitOrientation = mExtras.getBoolean("PORTRAIT_ORIENTATION");

            // Only resize the views when both width and height are known
            if (mViewWidth != 0 && mViewHeight != 0) {
                // One params object sizes both image views, so the overlay sits exactly over the
                // preview.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mViewWidth, mViewHeight);
                mIvPhotoPreview.setLayoutParams(params);
                mIvPhotoOverlay.setLayoutParams(params);
            }

            mImageFile = new File(mFileName);

            // If the file is missing, the views stay empty but the buttons are still wired; save
            // then fails in SavePhotoTask because no bitmap was loaded.
            if (mImageFile.exists()) {
                loadImages();
            }

            mBtnShare = (ImageButton) findViewById(R.id.btn_photo_share);
            mBtnSave = (ImageButton) findViewById(R.id.btn_photo_save);
            mBtnDelete = (ImageButton) findViewById(R.id.btn_photo_delete);

            mBtnShare.setOnClickListener(this);
            mBtnSave.setOnClickListener(this);
            mBtnDelete.setOnClickListener(this);
        } else {
            // Leaving at once keeps the activity from running with a null file name and
            // unregistered buttons.
            Toast.makeText(this, R.string.toast_message_missing_info, Toast.LENGTH_LONG).show();
            startActivity(mCameraActivityIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // All three buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.btn_photo_share: {
                if (mFileName != null) {
                    // Saving runs first; the share intent is only sent from onPostExecute once the
                    // framed file is written.
                    SavePhotoTask savePhotoTask = new SavePhotoTask("share");
                    savePhotoTask.execute();
                } else {
                    Toast.makeText(this, R.string.toast_message_null_filename, Toast.LENGTH_LONG).show();
                    startActivity(mCameraActivityIntent);
                    finish();
                }
                break;
            }
            case R.id.btn_photo_save: {
                if (mFileName != null) {
                    SavePhotoTask savePhotoTask = new SavePhotoTask("save");
                    savePhotoTask.execute();
                } else {
                    Toast.makeText(this, R.string.toast_message_null_filename, Toast.LENGTH_LONG).show();
                    startActivity(mCameraActivityIntent);
                    finish();
                }
                break;
            }
            case R.id.btn_photo_delete: {
                // mImageFile is set in onCreate on the only path that registers this button, so it
                // is non-null here.
                if (mImageFile.exists()) {
                    if (mImageFile.delete()) {
                        System.out.println("File deleted : " + mFileName);
                        // Rescanning with photoDelete true lets the gallery's entry for the
                        // removed file be dropped.
                        scanGallery(true);
                        Toast.makeText(getApplicationContext(), R.string.toast_message_image_deleted, Toast.LENGTH_SHORT).show();
                    } else {
                        System.out.println("File not deleted : " + mFileName);
                        Toast.makeText(getApplicationContext(), R.string.toast_message_error_delete, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.toast_message_null_filename, Toast.LENGTH_LONG).show();
                }

                // The camera is reopened whether or not the delete worked.
                startActivity(mCameraActivityIntent);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return from the share chooser, including a cancel,
        // goes back to the camera.
        if (requestCode == SHARE_PHOTO) {
            startActivity(mCameraActivityIntent);
            finish();
        }
    }

    // Update gallery after saving or deleting the photo
    private void scanGallery(final boolean photoDelete) {
        // The scan finishes asynchronously, possibly after this activity has finished, so the
        // application context, which outlives the activity, is used.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mFileName}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // When the scanner returns a uri for a deleted path, deleting that media-store row
                // removes its gallery entry; a save passes false and only refreshes the entry.
                if (photoDelete && uri != null) {
                    getApplicationContext().getContentResolver().delete(uri, null, null);
                }
            }
        });
    }

    private void loadImages() {
        // Check if program is running in device with small memory and set resolution lower than image size
        mSmallMemory = Utils.smallDeviceMemory(this);

        mPhotoWidth = mSmallMemory ? mViewWidth / 2 : SimpleTarget.SIZE_ORIGINAL;
        // Example: on a low-memory device with mViewWidth 1080, the width is 540; the landscape
        // height is then (int)(540 * 0.75) / 2 = 405 / 2 = 202, while portrait uses mViewHeight /
        // 2. Otherwise Glide decodes at the file's full size.
        if (!mPortraitOrientation) {
            mPhotoHeight = mSmallMemory ? (int) (mPhotoWidth * 0.75) / 2 : SimpleTarget.SIZE_ORIGINAL;
        } else {
            mPhotoHeight = mSmallMemory ? mViewHeight / 2 : SimpleTarget.SIZE_ORIGINAL;
        }

        // Both targets request the same size; each callback shows its bitmap and keeps it for
        // SavePhotoTask.
        mBottomTarget = new SimpleTarget<Bitmap>(mPhotoWidth, mPhotoHeight) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                mIvPhotoPreview.setImageBitmap(resource);
                mBottomImage = resource;
            }
        };

        mTopTarget = new SimpleTarget<Bitmap>(mPhotoWidth, mPhotoHeight) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                mIvPhotoOverlay.setImageBitmap(resource);
                mTopImage = resource;
            }
        };

        // The branches are tested in order, so front-camera portrait wins over the rotated-device
        // flag. Every front-camera branch mirrors the image. The back camera gets 90° in portrait,
        // 180° when CameraActivity.deviceRotated is set, and no change otherwise.
        if (mCameraFace.equals("front") && mPortraitOrientation) {
            Glide.with(this)
                    .load(mImageFile)
                    .asBitmap()
                    .listener(requestListener)
                    .dontAnimate()
                    .transform(new RotateTransformation(this, 90f, true))
                    .into(mBottomTarget);
        } else if (mCameraFace.equals("front") && CameraActivity.deviceRotated) {
            Glide.with(this)
                    .load(mImageFile)
                    .asBitmap()
                    .listener(requestListener)
                    .dontAnimate()
                    .transform(new RotateTransformation(this, 180f, true))
                    .into(mBottomTarget);
        } else if (mCameraFace.equals("front")) {
            Glide.with(this)
                    .load(mImageFile)
                    .asBitmap()
                    .listener(requestListener)
                    .dontAnimate()
                    .transform(new MirrorTransformation(this))
                    .into(mBottomTarget);
        } else if (mPortraitOrientation) {
            // Rotate image
            Glide.with(this)
                    .load(mImageFile)
                    .asBitmap()
                    .listener(requestListener)
                    .dontAnimate()
                    .transform(new RotateTransformation(this, 90f, false))
                    .into(mBottomTarget);
        } else if (CameraActivity.deviceRotated) {
            Glide.with(this)
                    .load(mImageFile)
                    .asBitmap()
                    .listener(requestListener)
                    .dontAnimate()
                    .transform(new RotateTransformation(this, 180f, false))
                    .into(mBottomTarget);
        } else {
            // Don't rotate image
            Glide.with(this)
                    .load(mImageFile)
                    .asBitmap()
                    .listener(requestListener)
                    .dontAnimate()
                    .into(mBottomTarget);
        }

        // In portrait the overlay resource is used as stored; in landscape it is turned by -90°,
        // the opposite direction to the photo's 90° portrait rotation.
        if (mPortraitOrientation) {
            Glide.with(this)
                    .load(OverlayImages.overlayResources[mSelectedOverlayPosition])
                    .asBitmap()
                    .listener(requestListenerResource)
                    .dontAnimate()
                    .into(mTopTarget);
        } else {
            Glide.with(this)
                    .load(OverlayImages.overlayResources[mSelectedOverlayPosition])
                    .asBitmap()
                    .listener(requestListenerResource)
                    .dontAnimate()
                    .transform(new RotateTransformation(this, -90f, false))
                    .into(mTopTarget);
        }
    }

    /**
     * Only failures are reported here; returning false from either callback leaves Glide to carry
     * on as usual, so the bitmap still reaches the SimpleTarget.
     */
    private RequestListener<File, Bitmap> requestListener = new RequestListener<File, Bitmap>() {
        @Override
        public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
            Log.e(TAG, "Glide request listener error: " + e);
            Toast.makeText(PhotoViewActivity.this, R.string.toast_message_error_loading,
                    Toast.LENGTH_LONG).show();
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
            return false;
        }
    };

    /**
     * Same as requestListener, but typed for the overlay's Integer resource-id model.
     */
    private RequestListener<Integer, Bitmap> requestListenerResource = new RequestListener<Integer, Bitmap>() {
        @Override
        public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
            Log.e(TAG, "Glide request listener error: " + e);
            Toast.makeText(PhotoViewActivity.this, R.string.toast_message_error_loading,
                    Toast.LENGTH_LONG).show();
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target,
                                       boolean isFromMemoryCache, boolean isFirstResource) {
            return false;
        }
    };

    /**
     * Composes and writes the image on a background thread. The constructor string, "save" or
     * "share", picks what onPostExecute does, and a null result means nothing was written.
     */
    private class SavePhotoTask extends AsyncTask<String, Integer, String> {
        private String mBtnClicked = "";

        public SavePhotoTask(String btnClicked) {
            mBtnClicked = btnClicked;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; the spinner is hidden again in
            // onPostExecute.
            mPbSavePhoto.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                // RGB_565 has no alpha and uses 2 bytes per pixel, so a 4000x3000 photo needs
                // about 24 MB here.
                mFinalBitmap = Bitmap.createBitmap(mBottomImage.getWidth(), mBottomImage.getHeight(), Bitmap.Config.RGB_565);
                mCanvas = new Canvas(mFinalBitmap);

                mBottomDrawable = new BitmapDrawable(mBottomImage);
                mTopDrawable = new BitmapDrawable(mTopImage);

                mBottomDrawable.setBounds(0, 0, mBottomImage.getWidth(), mBottomImage.getHeight());
                // The overlay gets the photo's bounds, so it is scaled to cover the whole photo
                // whatever its own decoded size.
                mTopDrawable.setBounds(0, 0, mBottomImage.getWidth(), mBottomImage.getHeight());

                // Drawing the base image first and the overlay on top of it
                mBottomDrawable.draw(mCanvas);
                mTopDrawable.draw(mCanvas);
            } catch (Exception e) {
                // e.g. the photo is not loaded yet, or failed to load: nothing is written.
                e.printStackTrace();
                return null;
            }

            try {
                // The output goes to mFileName, so the unframed capture is replaced by the framed
                // one.
                mOs = new FileOutputStream(mFileName);
                // Quality 100 is the highest JPEG setting: the largest file, with the least loss.
                mFinalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, mOs);
                mOs.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // This string becomes the toast text after a save.
            return "Image saved.";
        }

        @Override
        protected void onPostExecute(String result) {
            // The rescan runs before the result is checked, so it also happens after a failed
            // save.
            scanGallery(false);
            mPbSavePhoto.setVisibility(View.GONE);
            // A photo that was not saved is neither shared nor left.
            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.toast_message_error_save, Toast.LENGTH_SHORT).show();
                return;
            }
            switch (mBtnClicked) {
                case "save":
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                    startActivity(mCameraActivityIntent);
                    finish();
                    break;
                case "share":
                    // The chooser is started for a result so that onActivityResult can send the
                    // user back to the camera once sharing ends.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    File shareFile = new File(mFileName);
                    Uri imageURI = Uri.fromFile(shareFile);
                    shareIntent.setType("image/jpg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);
                    startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.intent_message_share)), SHARE_PHOTO);
                    break;
            }
        }
    }

    // Mirror transformation for images taken with the front-facing camera
    public class MirrorTransformation extends BitmapTransformation {

        public MirrorTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // preScale(-1, 1) flips the image horizontally; createBitmap with a matrix moves the
            // result back to the origin, so the size stays width x height.
            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);

            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache keys for the transformed result.
            return "mirror";
        }
    }

    // Rotates the image by the given angle, optionally mirroring it
    public class RotateTransformation extends BitmapTransformation {

        /**
         * Angle in degrees passed to Matrix.postRotate; mirror adds a horizontal flip.
         */
        private float rotateRotationAngle = 0f;
        private boolean mirror = false;

        public RotateTransformation(Context context, float rotateRotationAngle, boolean mirror) {
            super(context);
            this.rotateRotationAngle = rotateRotationAngle;
            this.mirror = mirror;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

            Matrix matrix = new Matrix();
            // preScale puts the flip on the source side of the matrix, so mirroring happens before
            // the rotation. createBitmap sizes the output to the rotated bounds: a 90° turn of a
            // 4000x3000 bitmap gives 3000x4000.
            matrix.postRotate(rotateRotationAngle);
            if (mirror) {
                matrix.preScale(-1, 1);
            }
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }

        @Override
        public String getId() {
            // Gives ids such as "rotate90.0" or "rotate-90.0".
            return "rotate" + rotateRotationAngle;
        }
    }
}

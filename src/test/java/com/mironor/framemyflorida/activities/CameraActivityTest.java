/*
 * Drives the camera flow end to end under Robolectric: choosing an overlay set, the preview and
 * camera switch, orientation sensing, capture, and the photo view's save, share, delete and error
 * paths. openCamera and takePhoto build on DeviceTest's helpers to reach each screen as a user
 * would, accepting the terms and granting permissions first. pixel and assertColor check bitmaps
 * by relative position with a per-channel tolerance. Robolectric gives the SurfaceView no real
 * surface, so the test calls surfaceCreated on each registered callback itself to let the activity
 * start its preview.
 */
package com.mironor.framemyflorida.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.mironor.framemyflorida.DeviceTest;
import com.mironor.framemyflorida.R;
import com.mironor.framemyflorida.provider.OverlayImages;
import com.mironor.framemyflorida.stubs.CameraStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Static state such as OverlayImages.overlayResources and CameraActivity.deviceRotated is set by
 * each test itself where the outcome depends on it.
 */
public class CameraActivityTest extends DeviceTest {

    /** Opens the camera screen as the overlay selection button does, with its preview surface made. */
    private CameraActivity openCamera(int overlayButton) {
        acceptTerms();
        grantPermissions();
        OverlaySelectionActivity selection = launch(OverlaySelectionActivity.class, new Intent());
        selection.findViewById(overlayButton).performClick();
        CameraActivity camera = follow(selection, CameraActivity.class);
        // The fake holder keeps the callbacks the activity added in onCreate.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.sv_camera_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Calling surfaceCreated as a real surface would is what lets startPreview find both
            // camera and surface ready.
            callback.surfaceCreated(holder);
        }
        return camera;
    }

    private static int pixel(ImageView view, float x, float y) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // x and y are fractions of the bitmap, 0 the first pixel and 1 the last: x 0.5 on a
        // 400-wide bitmap reads column 199.
        return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), (int) (y * (bitmap.getHeight() - 1)));
    }

    private static void assertColor(int expected, int actual) {
        // Compares the blue, green and red bytes at shifts 0, 8 and 16 and ignores alpha; each may
        // differ by up to 11, which leaves room for JPEG compression and scaling.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 12);
        }
    }

    private static ShadowCamera openedCamera(CameraActivity activity) {
        // Reads the private mCamera field by reflection to reach the shadow of the camera the
        // activity holds at that moment.
        return shadowOf((Camera) ReflectionHelpers.getField(activity, "mCamera"));
    }

    @Test
    public void overlayButtonsOpenCameraWithTheirSet() {
        int[] buttons = {R.id.btn_overlay_florida, R.id.btn_overlay_holiday, R.id.btn_overlay_sports, R.id.btn_overlay_event};
        // Button i must install set i, compared by identity with assertSame.
        int[][] sets = {OverlayImages.overlayFlorida, OverlayImages.overlayHoliday, OverlayImages.overlaySports, OverlayImages.overlayEvent};
        OverlaySelectionActivity selection = launch(OverlaySelectionActivity.class, new Intent());
        for (int i = 0; i < buttons.length; i++) {
            selection.findViewById(buttons[i]).performClick();
            // The click assigns the static overlayResources before the camera screen is built from
            // it.
            assertSame(sets[i], OverlayImages.overlayResources);
            ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class,
                    shadowOf(selection).getNextStartedActivity()).setup();
            // The pager holds one page per resource of the set.
            assertEquals(sets[i].length, ((ViewPager) camera.get().findViewById(R.id.vp_overlay)).getAdapter().getCount());
            // Back to the selection.
            camera.pause().stop().destroy();
        }

        // 32 MB is below the 64 MB limit in Utils, so the event button picks the low-memory event
        // set.
        setMemoryClass(32);
        selection = launch(OverlaySelectionActivity.class, new Intent());
        selection.findViewById(R.id.btn_overlay_event).performClick();
        assertSame(OverlayImages.overlayEventLowMem, OverlayImages.overlayResources);
    }

    @Test
    public void cameraScreenPreviewsPagesTheSetAndSwitchesCameras() {
        CameraActivity camera = openCamera(R.id.btn_overlay_sports);
        ShadowCamera back = openedCamera(camera);
        assertTrue(back.isPreviewing());
        // The back camera has id 0 on this device and the front one id 1, as the asserts after the
        // switch show.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        ViewPager pager = camera.findViewById(R.id.vp_overlay);
        assertEquals(OverlayImages.overlaySports.length, pager.getAdapter().getCount());
        ImageView page = pager.getChildAt(0).findViewById(R.id.iv_overlay);
        // Pages load their images in the background, so the test waits for the first page's
        // drawable.
        waitUntil(() -> page.getDrawable() != null);

        pager.setCurrentItem(3);
        // The page listener commits the new position synchronously, so it can be read back at
        // once.
        assertEquals(3, prefs().getInt(OverlaySelectionActivity.OVERLAY_SELECTION, -1));

        camera.findViewById(R.id.btn_camera_switch).performClick();
        // The shadow taken before the switch must report released; openedCamera then reaches the
        // newly opened camera through the field.
        assertTrue(back.isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(openedCamera(camera).isPreviewing());
    }

    @Test
    public void orientationSensorSetsRotationAndPortrait() {
        ShadowSensorManager sensors = shadowOf((SensorManager) mApp.getSystemService(android.content.Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        CameraActivity camera = openCamera(R.id.btn_overlay_florida);

        // Gravity along the device's x axis: its left side is up, the reverse landscape.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-9.8f, 0, 0}).build());
        // -9.8 on x works out to an orientation of 90, inside the 46 to 135 range the listener
        // counts as rotated.
        assertTrue(CameraActivity.deviceRotated);

        // Gravity along its y axis: held upright.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 9.8f, 0}).build());
        // 9.8 on y works out to an orientation of 0, which clears the rotation and sets portrait.
        assertFalse(CameraActivity.deviceRotated);
        camera.findViewById(R.id.btn_camera_capture).performClick();
        // Capture runs the picture callback, whose intent carries the portrait flag from the last
        // sensor event.
        assertTrue(shadowOf(camera).getNextStartedActivity().getBooleanExtra("PORTRAIT_ORIENTATION", false));
    }

    /** Takes a photo with the third Florida overlay and waits for the photo view to show it. */
    private PhotoViewActivity takePhoto() {
        CameraActivity camera = openCamera(R.id.btn_overlay_florida);
        ((ViewPager) camera.findViewById(R.id.vp_overlay)).setCurrentItem(2);
        camera.findViewById(R.id.btn_camera_capture).performClick();
        PhotoViewActivity photoView = follow(camera, PhotoViewActivity.class);
        ImageView preview = photoView.findViewById(R.id.iv_photo_preview);
        ImageView overlay = photoView.findViewById(R.id.iv_photo_overlay);
        // Both the photo and the overlay load in the background; the helper returns only once both
        // are shown.
        waitUntil(() -> preview.getDrawable() != null && overlay.getDrawable() != null);
        return photoView;
    }

    private static String photoPath(PhotoViewActivity photoView) {
        // The path the camera wrote, read back from the photo view's own intent.
        return photoView.getIntent().getStringExtra("PHOTO_LOCATION");
    }

    private int mediaRows(String path) {
        // Counts MediaStore rows whose DATA column equals the path, which tells whether the media
        // scan registered the file.
        Cursor rows = mApp.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[]{path}, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    @Test
    public void takingPhotoSavesFmfFileAndShowsItWithTheOverlay() {
        CameraActivity camera = openCamera(R.id.btn_overlay_florida);
        ((ViewPager) camera.findViewById(R.id.vp_overlay)).setCurrentItem(2);
        camera.findViewById(R.id.btn_camera_capture).performClick();

        // peek leaves the intent in the queue, so follow can still take it below.
        Intent photoIntent = shadowOf(camera).peekNextStartedActivity();
        File photo = new File(photoIntent.getStringExtra("PHOTO_LOCATION"));
        assertTrue(photo.exists());
        assertTrue(photo.getName().contains("FMF"));
        // The file sits directly in the gallery_name folder the camera screen creates.
        assertEquals(mApp.getString(R.string.gallery_name), photo.getParentFile().getName());
        assertEquals("back", photoIntent.getStringExtra("CAMERA_FACE"));
        assertEquals(2, photoIntent.getIntExtra("SELECTED_OVERLAY", -1));
        // The camera screen finishes itself right after starting the photo view.
        assertTrue(camera.isFinishing());

        PhotoViewActivity photoView = follow(camera, PhotoViewActivity.class);
        ImageView preview = photoView.findViewById(R.id.iv_photo_preview);
        ImageView overlay = photoView.findViewById(R.id.iv_photo_overlay);
        waitUntil(() -> preview.getDrawable() != null && overlay.getDrawable() != null);
        // The preview center shows FRAME_COLOR, while the overlay is fully transparent at its
        // center (alpha 0) and opaque 1% in from its left edge.
        assertColor(CameraStandIn.FRAME_COLOR, pixel(preview, 0.5f, 0.5f));
        assertEquals(0, pixel(overlay, 0.5f, 0.5f) >>> 24);
        assertEquals(0xff, pixel(overlay, 0.01f, 0.5f) >>> 24);
    }

    @Test
    public void saveDrawsOverlayOverPhotoAndReturnsToSameOverlay() {
        PhotoViewActivity photoView = takePhoto();
        // The expected color is read from the overlay resource itself, so the check follows
        // whatever that image holds.
        int overlayColor = BitmapFactory.decodeResource(mApp.getResources(), OverlayImages.overlayFlorida[2]).getPixel(5, 200);
        photoView.findViewById(R.id.btn_photo_save).performClick();
        // Saving runs in the background and finishes the photo view when done.
        waitUntil(() -> photoView.isFinishing());

        Bitmap saved = BitmapFactory.decodeFile(photoPath(photoView));
        // The photo is written back to the same path: its center keeps the photo's color and its
        // left edge takes the overlay's.
        assertColor(CameraStandIn.FRAME_COLOR, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertColor(overlayColor, saved.getPixel(20, saved.getHeight() / 2));
        // Still exactly one media row, so saving over the same path adds no second entry.
        assertEquals(1, mediaRows(photoPath(photoView)));
        CameraActivity camera = follow(photoView, CameraActivity.class);
        // The new camera screen reopens page 2, restored from the OVERLAY_SELECTION preference.
        assertEquals(2, ((ViewPager) camera.findViewById(R.id.vp_overlay)).getCurrentItem());
    }

    /** The photo view's intent for a 400x300 view with the first overlay, as the camera sends it. */
    private static Intent photoViewIntent(File photo, String face, boolean portrait) {
        // 400x300 stands for the preview view size the camera screen would send, and
        // SELECTED_OVERLAY 0 is the first page.
        return new Intent().putExtra("PHOTO_LOCATION", photo.getPath()).putExtra("VIEW_WIDTH", 400)
                .putExtra("VIEW_HEIGHT", 300).putExtra("CAMERA_FACE", face)
                .putExtra("SELECTED_OVERLAY", 0).putExtra("PORTRAIT_ORIENTATION", portrait);
    }

    /** Taps save and returns the toast that tells how it went. */
    private static String tapSave(PhotoViewActivity photoView) {
        // Counting toasts first lets the wait tell a new toast from an older one with the same
        // text.
        int toasts = ShadowToast.shownToastCount();
        photoView.findViewById(R.id.btn_photo_save).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveThatFailsSaysSoAndStaysOnThePhoto() throws Exception {
        String notSaved = mApp.getString(R.string.toast_message_error_save);
        // The photo's folder is gone, as when storage is removed.
        PhotoViewActivity photoView = takePhoto();
        File photo = new File(photoPath(photoView));
        // Deletes the file and then its emptied folder; both must succeed for the case to hold.
        assertTrue(photo.delete() && photo.getParentFile().delete());
        assertEquals(notSaved, tapSave(photoView));
        assertFalse(photoView.isFinishing());

        // A photo that failed to load.
        File broken = new File(mApp.getExternalFilesDir(null), "FMF_broken.jpg");
        FileOutputStream out = new FileOutputStream(broken);
        out.write("not a photo".getBytes());
        out.close();
        photoView = launch(PhotoViewActivity.class, photoViewIntent(broken, "back", false));
        String notLoaded = mApp.getString(R.string.toast_message_error_loading);
        // Loading fails in the background, so the test waits for the loading-error toast before
        // tapping save.
        waitUntil(() -> notLoaded.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notSaved, tapSave(photoView));
        assertFalse(photoView.isFinishing());
        // The file still holds its 11 bytes, so the failed save left it untouched.
        assertEquals("not a photo".length(), broken.length());
    }

    @Test
    public void shareSavesOpensChooserAndReturnsToCamera() {
        PhotoViewActivity photoView = takePhoto();
        photoView.findViewById(R.id.btn_photo_share).performClick();
        // Share saves in the background first and only then starts the chooser.
        waitUntil(() -> shadowOf(photoView).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(photoView).getNextStartedActivity();
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is a file URI of the photo's path.
        assertEquals(Uri.fromFile(new File(photoPath(photoView))), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Even a canceled chooser result finishes the photo view and starts the camera screen
        // again.
        shadowOf(photoView).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(photoView.isFinishing());
        follow(photoView, CameraActivity.class);
    }

    @Test
    public void deleteRemovesPhotoAndReturnsToCamera() {
        PhotoViewActivity photoView = takePhoto();
        // The capture's media scan registered the file; delete must remove both the file and its
        // row.
        assertEquals(1, mediaRows(photoPath(photoView)));
        photoView.findViewById(R.id.btn_photo_delete).performClick();

        assertFalse(new File(photoPath(photoView)).exists());
        assertEquals(0, mediaRows(photoPath(photoView)));
        assertEquals(mApp.getString(R.string.toast_message_image_deleted), ShadowToast.getTextOfLatestToast());
        follow(photoView, CameraActivity.class);
    }

    @Test
    public void photoViewWithoutExtrasReturnsToCamera() {
        // An empty intent lacks every extra the photo view needs.
        PhotoViewActivity photoView = launch(PhotoViewActivity.class, new Intent());
        assertEquals(mApp.getString(R.string.toast_message_missing_info), ShadowToast.getTextOfLatestToast());
        assertTrue(photoView.isFinishing());
        follow(photoView, CameraActivity.class);
    }

    /**
     * The photo view turns and mirrors a photo as its camera face, orientation and the device's
     * rotation say: a photo red in its top left quarter only shows that quarter where expected.
     */
    @Test
    public void photoViewTurnsAndMirrorsByCameraAndOrientation() throws Exception {
        // The photo view is launched directly here, without the selection screen, so the overlay
        // set is assigned by hand.
        OverlayImages.overlayResources = OverlayImages.overlayFlorida;
        Bitmap marked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        marked.eraseColor(Color.BLUE);
        // Red fills the top-left 200x150 quarter of a 400x300 blue image.
        new Canvas(marked).drawRect(0, 0, 200, 150, redPaint());
        // face, portrait, rotated, then where the red quarter ends up (x, y) and whether the
        // photo is turned upright.
        Object[][] cases = {
                {"back", false, false, 0f, 0f, false},
                {"front", false, false, 1f, 0f, false},
                {"back", false, true, 1f, 1f, false},
                {"front", false, true, 0f, 1f, false},
                {"back", true, false, 1f, 0f, true},
                {"front", true, true, 1f, 1f, true},
        };
        for (Object[] c : cases) {
            // A file of its own for each case, as each photo taken is.
            File photo = new File(mApp.getExternalFilesDir(null), "FMF_" + c[0] + c[1] + c[2] + ".jpg");
            FileOutputStream out = new FileOutputStream(photo);
            marked.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The static rotation flag is set before launch, so the photo view reads it when it
            // turns the photo.
            CameraActivity.deviceRotated = (Boolean) c[2];
            Intent intent = photoViewIntent(photo, (String) c[0], (Boolean) c[1]);
            ImageView preview = launch(PhotoViewActivity.class, intent).findViewById(R.id.iv_photo_preview);
            waitUntil(() -> preview.getDrawable() != null);
            Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
            String which = c[0] + " portrait " + c[1] + " rotated " + c[2];
            // Taller than wide means the photo was turned upright: the two portrait cases expect
            // that and the four landscape ones do not.
            assertEquals(which, c[5], shown.getHeight() > shown.getWidth());
            // The fractions 0 and 1 become 0.1 and 0.9, sampling inside the expected red quarter
            // away from its edges: front, landscape, not rotated gives (0.9, 0.1), the top right,
            // because the front photo is mirrored.
            assertColor(Color.RED, pixel(preview, 0.1f + 0.8f * (Float) c[3], 0.1f + 0.8f * (Float) c[4]));
        }
    }

    private static Paint redPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        return paint;
    }
}

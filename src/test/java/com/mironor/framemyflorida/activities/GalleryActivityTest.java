/*
 * Drives the gallery screen under Robolectric as a user would. Each test saves small JPEGs into a
 * folder under the public Pictures directory and hands them to the media scanner. It then opens
 * the gallery from the main screen or directly, and taps, swipes, shares or deletes. The helpers
 * build on one another: openGallery waits for the grid's first laid-out cell, openSlideshow taps a
 * cell and waits for the "slideshow" fragment and its view, and the tests then act on the pages of
 * that fragment's pager. mediaRows reads the media store directly to check what a delete left
 * behind.
 */
package com.mironor.framemyflorida.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mironor.framemyflorida.DeviceTest;
import com.mironor.framemyflorida.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryActivityTest extends DeviceTest {

    /** Saves a small JPEG and has the media scanner add it, as the camera screen does. */
    private String savePhoto(String folder, String name) throws IOException {
        // The result of mkdirs is not checked, so a folder left by an earlier photo in the same
        // test is simply reused.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // A 40 by 30 frame of one colour keeps the file small; the tests only need a decodable
        // image whose drawable appears.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // No mime types and no callback are passed, so nothing here waits for the scan to report
        // back.
        MediaScannerConnection.scanFile(mApp, new String[]{file.getPath()}, null, null);
        return file.getPath();
    }

    private String savePhoto(String name) throws IOException {
        // The app's own gallery folder name; the two-argument form lets a test put a photo
        // elsewhere, as the "Elsewhere" photo in the first test shows.
        return savePhoto(mApp.getString(R.string.gallery_name), name);
    }

    private GalleryActivity openGallery() {
        // Returns only after the grid has laid out at least one cell, so callers must save a photo
        // first and may then tap position 0.
        GalleryActivity gallery = launch(GalleryActivity.class, new Intent());
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        waitUntil(() -> grid.getChildCount() > 0);
        return gallery;
    }

    private static void tap(RecyclerView grid, int position) {
        // getChildAt counts laid-out cells, which match adapter positions only while the grid is
        // unscrolled, as it is for the few photos these tests save.
        View cell = grid.getChildAt(position);
        // getX and getY are relative to the grid, the coordinates its dispatchTouchEvent expects;
        // a cell at x 0 and 200 wide is tapped at x 100.
        float x = cell.getX() + cell.getWidth() / 2f;
        float y = cell.getY() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart reads as a tap, well under the long-press
        // timeout, with meta state 0.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a photo in the grid and returns the slideshow's pager. */
    private static ViewPager openSlideshow(GalleryActivity gallery, int position) {
        tap((RecyclerView) gallery.findViewById(R.id.recycler_view), position);
        // The fragment appears only once its transaction commits, and its view later still, hence
        // two separate waits.
        waitUntil(() -> gallery.getSupportFragmentManager().findFragmentByTag("slideshow") != null);
        SlideshowDialogFragment slideshow = (SlideshowDialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("slideshow");
        waitUntil(() -> slideshow.getView() != null);
        return slideshow.getView().findViewById(R.id.vp_image_slider);
    }

    private int mediaRows() {
        // No projection or selection, so every image row counts, whatever its folder.
        Cursor rows = mApp.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    @Test
    public void galleryButtonOpensGalleryOnlyOncePhotosAreSavedInIt() throws IOException {
        // An image in the storage root has no bucket name.
        ContentValues rootImage = new ContentValues();
        // A row inserted directly with only a path in the storage root and no file; its bucket
        // name stays empty, and the gallery button must not count it.
        rootImage.put(MediaStore.Images.Media.DATA, new File(Environment.getExternalStorageDirectory(), "photo.jpg").getPath());
        mApp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rootImage);
        acceptTerms();
        grantPermissions();
        MainActivity main = launch(MainActivity.class, new Intent());
        View galleryButton = main.findViewById(R.id.btn_main_gallery);
        galleryButton.performClick();
        // With only that row, the button shows the no-gallery dialog instead of starting a screen.
        assertEquals(mApp.getString(R.string.dialog_message_no_gallery), dialogMessage());

        // A photo in another folder is not in the gallery's bucket.
        savePhoto("Elsewhere", "FMF_1.jpg");
        // A photo outside the gallery's folder still starts no activity.
        galleryButton.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Only a photo in the gallery's own folder lets the button start GalleryActivity.
        savePhoto("FMF_2.jpg");
        galleryButton.performClick();
        follow(main, GalleryActivity.class);
    }

    @Test
    public void galleryListsFmfPhotosTwoToARow() throws Exception {
        // Three of these five are listed: fmf_4 shows the name match is case-sensitive, and
        // holiday.jpg that other names are skipped, giving the 3 asserted below.
        savePhoto("FMF_1.jpg");
        savePhoto("FMF_2.jpg");
        savePhoto("FMF_3.jpg");
        savePhoto("fmf_4.jpg");
        savePhoto("holiday.jpg");
        // The background scan is held until the screen is up, then waited for.
        Semaphore screenUp = new Semaphore(0);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so the blocking task queued
        // first holds back any background task the activity submits on launch until screenUp is
        // released.
        Semaphore scanned = new Semaphore(0);
        AsyncTask.SERIAL_EXECUTOR.execute(screenUp::acquireUninterruptibly);
        RecyclerView grid = launch(GalleryActivity.class, new Intent()).findViewById(R.id.recycler_view);
        screenUp.release();
        // Queued after everything the activity submitted, so its release means the scan has
        // already run; acquire blocks the test thread until then.
        AsyncTask.SERIAL_EXECUTOR.execute(scanned::release);
        scanned.acquire();
        // The grid's list changes only on the main thread, where the grid is told of it.
        assertEquals(0, grid.getAdapter().getItemCount());
        // The finished scan is still undelivered because the main looper has not run since; the
        // wait lets it run and fill the grid.
        waitUntil(() -> grid.getChildCount() > 0);

        assertEquals(3, grid.getAdapter().getItemCount());
        // Equal tops for the first two cells and a lower top for the third: with 3 photos, two
        // cells share row one and the third starts row two.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());
        // The thumbnail loads after the cell is laid out, so its drawable is waited for
        // separately.
        waitUntil(() -> ((ImageView) grid.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void tapOpensSlideshowOnThatPhotoAndSwipes() throws IOException {
        savePhoto("FMF_1.jpg");
        savePhoto("FMF_2.jpg");
        savePhoto("FMF_3.jpg");
        // Tapping the second cell opens the pager on item 1, not at the start.
        ViewPager pager = openSlideshow(openGallery(), 1);
        assertEquals(1, pager.getCurrentItem());
        // getChildAt(0) is the first page view the pager holds, not necessarily the current one,
        // since ViewPager also keeps neighbouring pages; the check is that a full-screen image
        // loads.
        ImageView shown = pager.getChildAt(0).findViewById(R.id.iv_image_fullscreen_preview);
        waitUntil(() -> shown.getDrawable() != null);

        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void shareOpensChooserWithThatFile() throws IOException {
        String path = savePhoto("FMF_1.jpg");
        GalleryActivity gallery = openGallery();
        ViewPager pager = openSlideshow(gallery, 0);
        // With one photo, page 0 is the only page.
        pager.getChildAt(0).findViewById(R.id.layout_image_fullscreen_share).performClick();

        // Share starts a chooser that wraps the send intent, whose stream must be the file uri of
        // the saved path.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksFirstThenRemovesPhotoAndReopensGallery() throws IOException {
        String deleted = savePhoto("FMF_1.jpg");
        savePhoto("FMF_2.jpg");
        GalleryActivity gallery = openGallery();
        View delete = openSlideshow(gallery, 0).getChildAt(0).findViewById(R.id.layout_image_fullscreen_delete);

        delete.performClick();
        assertEquals(mApp.getString(R.string.dialog_message_delete_photo), dialogMessage());
        // Declining leaves both the file and the gallery open.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(deleted).exists());
        assertFalse(gallery.isFinishing());

        // The same button asks again each time.
        delete.performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(deleted).exists());
        // Two photos were saved and one deleted, leaving 1 row: the row goes along with its file.
        assertEquals(1, mediaRows());
        assertTrue(gallery.isFinishing());
        GalleryActivity reopened = follow(gallery, GalleryActivity.class);
        RecyclerView grid = reopened.findViewById(R.id.recycler_view);
        waitUntil(() -> grid.getChildCount() > 0);
        // The reopened gallery lists only FMF_2.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void deleteReopensGalleryWhenSlideshowIsLeftBeforeTheScanEnds() throws IOException {
        String deleted = savePhoto("FMF_1.jpg");
        GalleryActivity gallery = openGallery();
        openSlideshow(gallery, 0).getChildAt(0).findViewById(R.id.layout_image_fullscreen_delete).performClick();
        // The click is only queued on the main looper here; nothing it does has run yet.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's tasks up to the button's click, which deletes the photo and
        // starts the scan.
        while (new File(deleted).exists()) {
            // One task at a time, stopping as soon as the file is gone, before the scan's callback
            // is delivered.
            shadowOf(getMainLooper()).runOneTask();
        }
        ((DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("slideshow")).dismiss();
        // The slideshow is closed before that callback runs; the gallery must still finish and
        // reopen.
        gallery.getSupportFragmentManager().executePendingTransactions();

        // Runs the rest, the scan's callback included.
        shadowOf(getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
        follow(gallery, GalleryActivity.class);
    }
}

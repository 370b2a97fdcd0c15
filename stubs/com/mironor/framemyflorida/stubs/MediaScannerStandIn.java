// Stand-in for the device's media scanner under Robolectric (see the class comment).
package com.mironor.framemyflorida.stubs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the device's media scanner (a Robolectric shadow of MediaScannerConnection): each
 * scanned file that exists gets its row in the media store stand-in and is called back with the
 * row's uri; a file that is gone loses its row and is called back with null. As on a device, the
 * call back comes later, not within scanFile: here it is posted to the main looper.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ContentResolver resolver = context.getContentResolver();
        // The row is written before scanFile returns and only the callback is posted, unlike
        // Android, whose scanner service does the scan after the call returns; mimeTypes is not
        // used here.
        for (String path : paths) {
            File file = new File(path);
            Uri uri = null;
            if (file.exists()) {
                File bucket = file.getParentFile();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                values.put(MediaStore.Images.Media.SIZE, file.length());
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(bucket.getPath().toLowerCase().hashCode()));
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket.getName());
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[]{path});
            }
            final Uri found = uri;
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, found));
            }
        }
    }
}

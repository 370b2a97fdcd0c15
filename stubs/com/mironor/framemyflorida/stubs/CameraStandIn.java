// Stand-in for the device's camera under Robolectric (see the class comment).
package com.mironor.framemyflorida.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the device's camera (a Robolectric shadow of android.hardware.Camera): taking a
 * picture gives a real JPEG frame of the camera's picture size, one plain colour, where
 * Robolectric's own camera gives an empty array.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    /** The colour of every frame the camera takes. */
    public static final int FRAME_COLOR = Color.rgb(40, 120, 200);

    @RealObject
    private Camera mRealCamera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = mRealCamera.getParameters().getPictureSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream jpegData = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpegData);

        // The callbacks run within this call here, unlike Android, where they arrive later on the
        // looper of the thread that opened the camera.
        if (shutter != null) {
            shutter.onShutter();
        }
        // A camera without raw buffers hands the raw callback no data.
        if (raw != null) {
            raw.onPictureTaken(null, mRealCamera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(jpegData.toByteArray(), mRealCamera);
        }
    }
}

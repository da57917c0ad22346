package example;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera for runs and tests: Robolectric's camera, except that a picture taken hands
 * over the JPEG bytes that the run gave it (Robolectric's own hands over an empty array).
 */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {
    public static byte[] jpeg = new byte[0];
    /** The camera opened last, whose preview frames a run hands over. */
    public static Camera last;

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open() {
        // Records each camera as it opens, so the run can feed its preview and report its state.
        return last = ShadowCamera.open();
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpegCallback != null) {
            // A fresh copy each time, so a callback that changes the bytes leaves the next picture
            // as given. The raw callback gets nothing.
            jpegCallback.onPictureTaken(jpeg.clone(), camera);
        }
    }
}

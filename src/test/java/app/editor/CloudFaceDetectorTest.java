package app.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.zalratec.funface.idl.FFFaceModelCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.TestBackend;

/**
 * Cloud face detection: the photo is uploaded to the backend's face service and its answer
 * becomes a 72-point cloud model of the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFaceDetectorTest {

    @Test
    public void uploadedPhotoComesBackAsAFaceModelOnIt() throws Exception {
        TestBackend backend = new TestBackend();
        try {
            Bitmap photo = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(200, 150, 120));
            final FFFaceModelCloud[] detected = new FFFaceModelCloud[1];

            CloudFaceDetector.detectFace(photo, face -> detected[0] = face);
            for (int i = 0; i < 200 && detected[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("i-cl-72", detected[0].getModelType());
            assertEquals(72, detected[0].getLandmarkCount());
            // The service's face sits in the middle of the photo: its nose tip on the centre line.
            assertEquals(240, detected[0].getLandmark(57).x);
        } finally {
            backend.stop();
        }
    }
}

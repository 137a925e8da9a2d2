/*
 * Logs the bitmap's size, then hands the bitmap to FaceModelLoader for asynchronous face
 * detection; the caller gets the result through resultCallback, not a return value.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalratec.funface.idl.FFFaceModel72;

public class FaceDetectHelper {
    public static void detectFaces(Context context, Bitmap sourceBitmap, ResultCallback2<FFFaceModel72> resultCallback){
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        Logger.debug("FFSDK-Crop", "detecting image size: (%d, %d)...", bitmapWidth, bitmapHeight);
        FaceModelLoader.detectFaceAsync(context, sourceBitmap, resultCallback);
    }

}

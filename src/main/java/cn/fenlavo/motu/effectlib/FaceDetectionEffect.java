/*
 * Base for adding-effects that run face detection. It shows a progress dialog while the detection
 * task works, and lets a seek bar fade every accessory layer in or out.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;

import java.util.Iterator;

import app.editor.LayoutController2;
import app.editor.SnapSeekBarController;
import app.imagelayer.ImageLayer;

public abstract class FaceDetectionEffect extends AddingEffect implements SnapSeekBarController.ProgressListener, FaceCallback {
    private ProgressDialog mProgressDialog;

    public FaceDetectionEffect(LayoutController2 lc) {
        super(lc);
    }

    public void hideFaceDetectionDialog() {
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
    }

    /**
     * The returned value decides whether the detection task selects the last accessory afterwards;
     * false here means no selection.
     */
    public boolean onResult(boolean hasFace, Point eyeLeft, Point eyeRigt, int eyeDist) {
        return false;
    }

    public void onPostExecute() {
        hideFaceDetectionDialog();
    }

    public void onPreExecute() {
        showFaceDetectionDialog();
    }

    public void perform() {
        super.perform();
    }

    public void setFaceNum(int faceNum) {
    }

    public void showFaceDetectionDialog() {
        Context context = this.mContext;
        // Stored so that onPostExecute can dismiss it.
        this.mProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.FACE_DETECTING));
    }

    public void stopUpdate(int progressPercent, boolean fromUser) {
        updateAlpha(progressPercent);
    }

    public void update(int progressPercent) {
        updateAlpha(progressPercent);
    }

    /**
     * Maps progress 0..100 to alpha 55..255, so layers never fully vanish; for example, 50 gives
     * 50*200/100+55 = 155.
     */
    public void updateAlpha(int progressPercent) {
        Iterator<ImageLayer> iterator = getScreenControl().getAccessories().iterator();
        while (iterator.hasNext()) {
            iterator.next().setAlpha(((progressPercent * 200) / 100) + 55);
        }
    }
}

/*
 * Wraps an optional caller FaceCallback around a face detection run and shows its progress on the
 * editor's overlay layout. onPreExecute creates a full-size loading view, starts its frame
 * animation and adds it. onResult records whether a face was found. onPostExecute reuses that
 * view, so it must come after onPreExecute: it switches the view to the found or missing animation
 * and posts FaceAnimationStopper to remove it. Each event is then forwarded to the outer callback
 * when one is given, and onResult returns false whatever that callback answers.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import cn.fenlavo.motu.effectlib.FaceCallback;

public class FaceDetectionCallback implements FaceCallback
{
	public final ImageEditor editor;
	public final FaceCallback outerCallback;
	public ImageView faceView;
	public boolean faceFound;

	public FaceDetectionCallback(ImageEditor owner, FaceCallback callback)
	{
		this.editor = owner;
		this.outerCallback = callback;
	}

	@Override
	public void onPostExecute()
	{
		int staticRes = this.faceFound ? R.drawable.faceFoundAnim : R.drawable.faceMissingAnim;
		this.faceView.setImageResource(staticRes);
		AnimationDrawable animatedDrawable = (AnimationDrawable)this.faceView.getDrawable();
		animatedDrawable.start();
		// The stopper runs 1300 ms later on the view's thread and shares faceView through this
		// object.
		this.faceView.postDelayed(new FaceAnimationStopper(this, animatedDrawable), 1300L);

		if (this.outerCallback != null)
			this.outerCallback.onPostExecute();
	}

	@Override
	public void onPreExecute()
	{
		this.faceView = this.editor.createLoadingView(R.anim.loading);
		AnimationDrawable animatedDrawable = (AnimationDrawable)this.faceView.getDrawable();
		animatedDrawable.start();
		this.editor.addOverlayView(this.faceView);

		if (this.outerCallback != null)
			this.outerCallback.onPreExecute();
	}

	@Override
	public boolean onResult(boolean faceDetected, Point point1, Point point2, int faceIndex)
	{
		this.faceFound = faceDetected;
		if (this.outerCallback != null)
		{
			this.outerCallback.onResult(faceDetected, point1, point2, faceIndex);
		}

		return false;
	}

	@Override
	public void setFaceNum(int faceCount)
	{
		if (this.outerCallback != null)
			this.outerCallback.setFaceNum(faceCount);
	}
}

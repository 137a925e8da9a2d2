/*
 * Posted by FaceDetectionCallback to end the result animation. It stops the drawable, clears and
 * hides the callback's face view, and removes that view from the editor's overlay layout.
 */
package app.editor;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

public class FaceAnimationStopper implements Runnable
{
	public final FaceDetectionCallback owner;
	public final AnimationDrawable drawable;

	public FaceAnimationStopper(FaceDetectionCallback owner, AnimationDrawable drawable) {
		this.owner = owner;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		this.drawable.stop();
		this.owner.faceView.setImageResource(0);
		this.owner.faceView.setVisibility(View.GONE );
		this.owner.editor.removeOverlayView(this.owner.faceView);
	}
}

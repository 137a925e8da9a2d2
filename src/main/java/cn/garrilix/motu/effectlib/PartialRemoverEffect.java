/*
 * Removal brush. It runs in preview-only drawing mode, so a stroke gathers in the brush's guide
 * path and is passed to applyPath on lift. applyPath builds a mask from the path, runs native
 * inpainting over the stroke's bounding area on a background thread, and then records an undo
 * checkpoint on the UI thread. Radius limits come from dimension resources, and the seek bar
 * position is stored through SettingUtil between sessions.
 */
package cn.garrilix.motu.effectlib;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.garrilix.lib.SettingUtil;
import cn.garrilix.lib.filters.CMTProcessor;

import com.selfie.beautycam.camera.makeup.R;

import java.util.concurrent.Callable;

import app.editor.ScreenControl;
import app.editor.LayoutController;
import app.editor.AntiAliasPaint3;
import app.editor.Vec2;
import bolts.Task;
import bolts.Continuation;

public class PartialRemoverEffect extends PartialEffect {

	public PartialRemoverEffect(LayoutController layoutController) {
		super(layoutController);
		guideResId = R.string.remover_guide_txt;
		radiusScale = 1.0f;
		maxRadius = layoutController.getActivity().getResources().getDimensionPixelOffset(R.dimen.effect_partial_remover_radius_max);
		minRadius = layoutController.getActivity().getResources().getDimensionPixelOffset(R.dimen.effect_partial_remover_radius_min);
		// Midpoint, so progress 50 sits halfway between the limits.
		defaultRadius = (maxRadius + minRadius) / 2;
		labelResId = R.string.effect_remover_label;
		titleResId = R.string.effect_remover;
	}

	@Override
	public boolean onOk() {
		// Stores the radius step for the next session.
		SettingUtil.setRemoverState(radiusProgress);
		return super.onOk();
	}

	@Override
	public void perform() {
		// Read before super.perform so its radius setup uses the stored value.
		radiusProgress = SettingUtil.getRemoverState();
		// Must be set before super.perform, which passes it to createBrushView.
		previewOnly = true;
		super.perform();
		// Marks the tool confirmed so onOk accepts without a touch.
		confirmed = true;
		setNewStateBack();
		setDrawing(true);
	}

	@Override
	public void applyPath(Path path, AntiAliasPaint3 brush) {
		runInpaintTask(path, brush);
	}

	public final void runInpaintTask(final Path path, final AntiAliasPaint3 brush) {
		// Task.call shows the dialog on the calling thread; inpainting runs on the background
		// executor. continueWith runs on the UI thread even when that step fails, so the
		// checkpoint and dialog dismissal always happen.
		final Dialog progressDialog = getLayoutController().createProgressDialog();
		Task.call(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				progressDialog.show();
				return null;
			}
		}).onSuccess(new Continuation<Void, Object>() {

			@Override
			public Object then(Task<Void> task)
					throws Exception {
				applyPathFrom(PartialRemoverEffect.this, path, brush);
				return null;
			}

		}, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {

			@Override
			public Object then(Task<Object> task)
					throws Exception {
				refreshFrom(PartialRemoverEffect.this);

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				return null;
			}

		}, Task.UI_THREAD_EXECUTOR);
	}
	
	public static void applyPathFrom(
			PartialRemoverEffect partialRemoverEffect, Path path, AntiAliasPaint3 brush) {
		partialRemoverEffect.inpaintPath(path, brush);
	}
	
	public static void refreshFrom(
			PartialRemoverEffect partialRemoverEffect) {
		partialRemoverEffect.refreshGround();
	}
	
	@Override
	public int getType() {
		return 80;
	}

	@Override
	public void setNewStateBack() {
		// Runs once: the first use sets the shown flag and opens section panel 0; exceptions are
		// printed.
		if(!SettingUtil.getFunctionNewShowed(getActivity().getString(R.string.func_name_effect_remover))) {
			SettingUtil.setFunctionNewShowed(getActivity().getString(R.string.func_name_effect_remover), true);
			try {
				getLayoutController().showSectionPanel(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	@Override
	public void update(int progress) {

		radius = scaleRadius(progress);
		if (cursorView != null) {
			cursorView.setRadius((int) (radiusScale * radius));
			if (overlayPainter != null) {
				overlayPainter.setBrushRadius((int) (radiusScale * radius));
			}
		
			moveCursor(new Vec2(
					ScreenControl.screenWidth / 2, 
					ScreenControl.screenHeight / 2 - getLayoutController().getActivity().getResources().getDimension(R.dimen.title_bar_height)));
		}
	}

	/**
	 * Records the inpainted bitmap as an undo step.
	 */
	public final void refreshGround() {
		Bitmap tmp = getGroundImage().getBitmap();
		getLayoutController().getMosaicHelper().addCheckPoint(tmp, false);
	}
	
	public final void inpaintPath(Path path, AntiAliasPaint3 highlightPaint) {
		Bitmap src = getGroundImage().getBitmap();
		if (src == null) {
			return;
		}
		
		float[] matrixValues = new float[9];
		getGroundImage().getImageMatrix().getValues(matrixValues);
		// Dividing by the x scale turns the on-screen stroke width into bitmap pixels: 40 on
		// screen at scale 2 gives 20.
		float strokeWidth = matrixValues[Matrix.MSCALE_X];
		float strokeWidthSrc = highlightPaint.getStrokeWidth();
		Paint paint = new Paint(highlightPaint);
		paint.setStrokeWidth(strokeWidthSrc / strokeWidth);
		// Alpha 1 is enough to mark a pixel in the ALPHA_8 mask.
		paint.setColor(0x01000000);
		
		RectF bounds = new RectF();
		path.computeBounds(bounds, false);
		// Path bounds grown by half the stroke width, then clipped to the bitmap; no overlap means
		// nothing to inpaint.
		Rect roi = new Rect((int)(bounds.left - paint.getStrokeWidth()/2), 
				(int)(bounds.top - paint.getStrokeWidth()/2), 
				(int)(bounds.right + paint.getStrokeWidth()/2),
				(int)(bounds.bottom + paint.getStrokeWidth()/2));
		
		int width = src.getWidth();
		int height = src.getHeight();
		
		if (!roi.intersect(new Rect(0, 0, width, height))) {
			return;
		}
		
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(mask);
		canvas.drawPath(path, paint);
		// The mask covers the whole bitmap, but inpainting is limited to the clipped rectangle;
		// refresh then redraws the ground image.
		CMTProcessor.nativeInpainting(src, mask, roi.left, roi.top, roi.right, roi.bottom);
		
		getGroundImage().refresh();
	}
}

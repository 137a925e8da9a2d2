/*
 * Doodle effect that paints into the screen's drawing layer and merges it into the image on OK. It
 * uses a narrower pen: a static widthScale of 0.4 and a start progress of 25 give penSize 30 and
 * width 12. Checkpoints, undo and redo work on scrawlLayer rather than the canvas.
 */
package cn.garrilix.motu.effectlib;

import cn.garrilix.lib.SettingUtil;
import cn.garrilix.motu.material.utils.ProductType;

import app.editor.BitmapPair;
import app.editor.BrushItem;
import app.editor.LayoutController;

/**
 * 添加涂鸦效果
 */
public class ScrawlEffect extends ScrawDrawEffect {

	public BitmapPair scrawlLayer;

	public ScrawlEffect(LayoutController layoutController) {
		super(layoutController);
		// Assigns the static field, so every effect created later also uses 0.4.
		this.widthScale = 0.4f;
		this.initialProgress = 25;
		this.productType = ProductType.SCRAWL;
	}

	@Override
	public void addCheckPoint() {
		// Maps a given brushId to its pager position, otherwise keeps brushIndex, then applies
		// that brush and records the layer's first checkpoint.
		if (this.brushId >= 0) {
			this.brushIndex = brushEffect.findPositionByIndex(this.brushId);
		}
		this.brushEffect.setSelectedIndex(brushIndex);

		BrushItem brushItem = brushEffect.getItemAt(brushIndex);
		applyBrush(brushItem);

		getLayoutController().getMosaicHelper().addCheckPoint(scrawlLayer.bitmap, false);
	}

	@Override
	public void addInkCanvas() {
		this.inkCanvas = getScreenControl().getBrushView();
		this.scrawlLayer = getScreenControl().drawingLayer;
	}

	@Override
	public void drawInkCanvas() {
		if (scrawlLayer == null || scrawlLayer.bitmap == null) {
			return;
		}
		getScreenControl().mergeInkBitmap(scrawlLayer.bitmap);
	}

	@Override
	public void setNewStateBack() {
		SettingUtil.setScrawlNewShowed(true);
	}

	@Override
	public void onBrushChanged(BrushItem item) {
		SettingUtil.setLastScrawl(item.getIndex());
	}

	@Override
	public void perform() {
		super.perform();
	}

	@Override
	public boolean onCancel() {
		// Does not cancel loadTask; a later onPostExecute sees barLayout null and returns.
		getScreenControl().exitEffect();

		getLayoutController().getMosaicHelper().reset();

		releaseMenuLayout();
		return true;
	}

	@Override
	public int getType() {
		return 100;
	}

	@Override
	public void undo() {
		if (getLayoutController().getMosaicHelper().dropped) {
			getLayoutController().getMosaicHelper().addCheckPoint(scrawlLayer.bitmap, true);
		}
		getLayoutController().getMosaicHelper().undoWith(scrawlLayer);
	}

	@Override
	public void redo() {
		getLayoutController().getMosaicHelper().redoWith(scrawlLayer);
	}
}

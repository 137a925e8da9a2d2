/*
 * Filters a preview layer laid over the ground image and lets a 0–100 seekbar set the preview's
 * opacity. perform copies the ground bitmap into the preview and restores the alpha last cached
 * for this label. It then points mEffectControl at the preview, so the inherited background task
 * filters the copy. Seekbar callbacks only change the preview view's alpha. onOk bakes the choice
 * into the ground image: 100 replaces it, 0 keeps it, and values in between blend the two.
 * getLabel joins the filter's class name and tag, and that key names both the cache file and the
 * stored alpha.
 */
package cn.fenlavo.motu.effectlib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import cn.garrilix.lib.filters.OneKeyFilter;
import cn.fenlavo.motu.layout.EffectMenuLayout;
import cn.fenlavo.motu.layout.VerticalDegreeBarLayout;

import app.editor.BitmapFilters;
import app.editor.ErrorHandler;
import app.editor.LayoutController2;
import app.editor.SnapSeekBarController;

import app.imagelayer.ImageLayer;

/***
 * 一些Filter共用的实现
 */
public class OneKeyEffectImpl extends OneKeyEffect implements
		SnapSeekBarController.ProgressListener {
	private final int DEGREE_MAX = 100;
	private final int DEGREE_MIN = 0;
	private EffectMenuLayout mMenuLayout;
	private OneKeyFilter mFilter;
	public ImageLayer mPreviewImage;
	public final boolean mIsAbove2_3;
	public VerticalDegreeBarLayout mAlphaBarLayout;

	public OneKeyEffectImpl(LayoutController2 lc) {
		super(lc);
		// View.setAlpha(float) exists from API 11 (Honeycomb); older devices take the drawable
		// path in setImageViewAlpha.
		mIsAbove2_3 = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}

	public OneKeyEffectImpl(LayoutController2 lc, OneKeyFilter filter) {
		super(lc);
		mIsAbove2_3 = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
		mFilter = filter;
	}

	@Override
	public boolean foregroundPerform(final Context cx, final Bitmap bitmap) {
		// Opts the label into the file cache before the filter runs, so the background task can
		// store the result.
		if (mFilter.isCache()) {
			setCache();
		}
		mFilter.apply(cx, bitmap);

		return true;
	}

	/***
	 * 综合所有的filter的名字 和对应的label-suffix
	 */
	@Override
	public String getLabel() {

		String fullname = mFilter.toString();
		String className = fullname.substring(fullname.lastIndexOf('.') + 1,
				fullname.lastIndexOf('@'));
		// A filter whose toString is "x.BlurFilter@3f" and whose tag is "_2" gives "BlurFilter_2".
		return className + mFilter.getTag();
	}

	public OneKeyFilter getmFilter() {
		return mFilter;
	}

	@Override
	public boolean isImageFilter() {
		return true;
	}

	/***
	 * 用户点击取消
	 */
	@Override
	public boolean onCancel() {
		if (mPreviewImage != null && mPreviewImage.getImageView() != null)
			mPreviewImage.getImageView().setVisibility(View.GONE);

		return super.onCancel();
	}

	/***
	 * 用户确定保存文件
	 */
	@Override
	public boolean onOk() {
		// 把效果图合成到底层图片
		if (mAlphaBarLayout != null && mAlphaBarLayout.getSeekBar() != null) {
			// At 100 the filtered preview bitmap replaces the ground bitmap outright.
			if (mAlphaBarLayout.getSeekBar().getProgress() == DEGREE_MAX) {
				getGroundImage().setBitmap(mPreviewImage.getBitmap());
			} else if (mAlphaBarLayout.getSeekBar().getProgress() != DEGREE_MIN) {
				// A progress of 30 passes 1 - 30/100 = 0.7 as the blend weight; at 0 neither
				// branch runs and the ground image is kept.
				getGroundImage().setBitmap(
						BitmapFilters.blendBitmaps(getGroundImage()
								.getBitmap(), mPreviewImage.getBitmap(),
								1 - mAlphaBarLayout.getSeekBar().getProgress()
										* 1.0f / (DEGREE_MAX - DEGREE_MIN),
								getScreenControl()));
			}

			mPreviewImage.getImageView().setVisibility(View.GONE);

			return super.onOk();
		} else {
			return super.onOk();
		}
	}

	@Override
	public void perform() {

		getGroundImage().reset();
		// 设置不移动"底层"图片
		getGroundImage().setTranslatable(false);
		// 设置不缩放"底层"图片
		getGroundImage().setScalable(false);

		mMenuLayout = getLayoutController().getEffectMenu();

		// 获取前景图层(滤镜操作的图层).
		mPreviewImage = mMenuLayout.getPreviewView();
		if (mPreviewImage.getBitmap() != null
				&& mPreviewImage.getBitmap() != getGroundImage().getBitmap()) {
			mPreviewImage.release();
		}
		try {
			// Mutable copy for the filter to write into; on OutOfMemoryError the method returns
			// before super.perform, so no task is queued.
			mPreviewImage.setBitmap(getGroundImage().getBitmap().copy(
					getGroundImage().getBitmap().getConfig(), true));
			mPreviewImage.setMatrix(getGroundImage().getMatrix());
			mPreviewImage.setTranslatable(false);
			mPreviewImage.setScalable(false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ErrorHandler.handleOutOfMemory(getScreenControl());
			return;
		}
		mPreviewImage.getImageView().setVisibility(View.VISIBLE);
		// 显示透明度菜单
		mAlphaBarLayout = mMenuLayout.degreeBar;

		mMenuLayout.setMenuVisible(true);
		// Uses the alpha stored for this label, or the filter's default the first time.
		int alpha = mMenuLayout.getCachedParam(getLabel(), mFilter.getDefaultAlpha());

		mMenuLayout.setAlphaText(alpha);
		// 负责seekbar的滑动增量.
		new SnapSeekBarController(mAlphaBarLayout, this, alpha, DEGREE_MAX,
				false);
		// An alpha of 60 gives 60/100 = 0.6 opacity.
		setImageViewAlpha(mPreviewImage.getImageView(), alpha * 1.0f
				/ (DEGREE_MAX - DEGREE_MIN));

		// 对前景图片进行滤镜
		mEffectControl = mPreviewImage;

		
		super.perform();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setImageViewAlpha(ImageView view, float flAlpha) {
		if (mIsAbove2_3) {
			view.setAlpha(flAlpha);
		} else {
			Drawable d = view.getDrawable();
			// Drawable alpha is 0–255, so 0.6 becomes 153.
			d.setAlpha((int) (flAlpha * 255));
			view.setImageDrawable(d);
			view.invalidate();
		}
	}

	@Override
	public void stopUpdate(int p, boolean fromLayoutChange) {
		// The value is stored per label only when the call comes with fromLayoutChange set.
		if (fromLayoutChange)
			mMenuLayout.cacheParam(getLabel(), p);
		setImageViewAlpha(mPreviewImage.getImageView(), p * 1.0f
				/ (DEGREE_MAX - DEGREE_MIN));

		mMenuLayout.setAlphaText(p);
	}

	@Override
	public void update(int p) {
		setImageViewAlpha(mPreviewImage.getImageView(), p * 1.0f
				/ (DEGREE_MAX - DEGREE_MIN));
		mMenuLayout.setAlphaText(p);
	}
}

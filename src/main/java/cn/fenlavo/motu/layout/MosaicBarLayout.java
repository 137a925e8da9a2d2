/*
 * A mosaic toolbar holding a degree bar, an image-brush button, an eraser button and a banner
 * view. Clicks switch the selected draw type and report it through DrawTypeListener. Tapping the
 * image button also shows or hides the banner.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.fenlavo.motu.material.model.DrawBrush;

import com.galvarix.bannerview.BannerView;

import app.editor.ClickThrottle;

public class MosaicBarLayout extends RelativeLayout implements View.OnClickListener {

	public enum DrawType {
		Image,
		Eraser,
	}

	public interface DrawTypeListener {
		void onDrawTypeChanged(DrawType type);
	}

	public DegreeBarLayout degreeBar;
	public ImageView imageButton;
	public ImageView eraserButton;

	public DrawTypeListener listener;
	public BannerView bannerView;

	public MosaicBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.mosaic_bar, this);
		degreeBar = (DegreeBarLayout) view.findViewById(R.id.seek_bar);
		imageButton = (ImageView) view.findViewById(R.id.mosaic_image_btn);
		bannerView = (BannerView) findViewById(R.id.banner_view);
		eraserButton = (ImageView) view.findViewById(R.id.mosaic_eraser_btn);

		imageButton.setOnClickListener(this);
		imageButton.setSelected(true);
		eraserButton.setOnClickListener(this);
	}

	public void setBannerVisible(boolean visible) {
		// Does nothing when the banner view is absent or when the call would not change its
		// visibility. Hiding uses INVISIBLE, so the banner keeps its space.
		if (bannerView == null) {
			return;
		}

		if (bannerView.getVisibility() == View.VISIBLE && !visible) {
			bannerView.setVisibility(View.INVISIBLE);
		} else if (bannerView.getVisibility() != View.VISIBLE && visible) {
			bannerView.setVisibility(View.VISIBLE);
		}
	}

	public void setOnMosaicTypeChangeListener(DrawTypeListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the brush's icon and selects image mode on screen without notifying the listener.
	 */
	public void setCurrentBrush(DrawBrush brush) {
		imageButton.setImageBitmap(brush.getIconBitmap());
		eraserButton.setSelected(false);
		imageButton.setSelected(true);
	}

	public DegreeBarLayout getDegreeBarLayout() {
		return degreeBar;
	}

	@Override
	public void onClick(View v) {
		// The click is dropped when ClickThrottle.tryAcquire returns true.
		if (ClickThrottle.tryAcquire())
			return;

		// The listener is called without a null check, so one must be set before clicks arrive.
		// Each image-button tap also flips the banner: visible becomes invisible, and invisible
		// becomes visible.
		if (v.getId() == R.id.mosaic_image_btn) {
			eraserButton.setSelected(false);
			imageButton.setSelected(true);
			listener.onDrawTypeChanged(DrawType.Image);
			if (bannerView.getVisibility() == View.VISIBLE) {
				setBannerVisible(false);
			} else {
				setBannerVisible(true);
			}
		} else if (v.getId() == R.id.mosaic_eraser_btn) {
			eraserButton.setSelected(true);
			imageButton.setSelected(false);
			listener.onDrawTypeChanged(DrawType.Eraser);
		}
	}
}

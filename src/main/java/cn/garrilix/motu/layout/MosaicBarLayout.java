/*
 * Holds the mosaic tool bar: brush and eraser buttons acting as a two-way toggle, a looping banner
 * list of mosaic patterns, a pen width bar and a guide button. Clicks first pass through
 * CounterDoubleClick.handle, which can drop them. Brush and eraser clicks update the selected
 * states and report the new DrawType to the listener from setOnMosaicTypeChangeListener, which has
 * to be set before those buttons are tapped. The brush button also toggles the pattern list, while
 * the eraser only hides it.
 */
package cn.garrilix.motu.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.utils.CounterDoubleClick;
import cn.garrilix.motu.model.DrawBrush;

import com.selfie.beautycam.camera.makeup.R;
import com.galvarix.bannerview.BannerView;

import app.editor.BrushItem;
import app.editor.GuideHelper;
import app.editor.LoopPagerAdapter;
import com.bumptech.glide.Glide;

public class MosaicBarLayout extends RelativeLayout implements View.OnClickListener {
	public ImageView brushButton;
	public ImageView eraserButton;

	public BannerView mosaicList;
	public DegreeBarLayout penWidthBar;
	public final View graffitiGuide;

	public TypeChangeListener typeChangeListener;

	public MosaicBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = LayoutInflater.from(context);

		View mosaicView = factory.inflate(R.layout.mosaic_bar_layout, this);

		penWidthBar = (DegreeBarLayout) mosaicView.findViewById(R.id.seekbar_penwidth);
		brushButton = (ImageView) mosaicView.findViewById(R.id.mosaic_brush);
		mosaicList = (BannerView) findViewById(R.id.mosaic_list);
		eraserButton = (ImageView) mosaicView.findViewById(R.id.mosaic_eraser);
		graffitiGuide = mosaicView.findViewById(R.id.graffiti_guide);
		graffitiGuide.setOnClickListener(this);

		brushButton.setOnClickListener(this);
		// Brush starts selected, so the toggle shows one active tool before any click.
		brushButton.setSelected(true);
		eraserButton.setOnClickListener(this);

	}

	/**
	 * The adapter is set before start and setCurrentPage so the banner has pages to run through
	 * and to select.
	 */
	public void setMosaicAdapter(LoopPagerAdapter adapter, int selectPosition) {
		mosaicList.setAdapter(adapter);
		mosaicList.start();
		mosaicList.setCurrentPage(selectPosition);
	}

    public void release() {
    }

	/**
	 * Changes visibility only when it differs from the request; a GONE list counts as hidden and
	 * becomes VISIBLE, while hiding uses INVISIBLE so the bar keeps its space.
	 */
	public void setMosaicListVisible(boolean visible) {
		if (mosaicList == null) {
			return;
		}

		if (mosaicList.getVisibility() == View.VISIBLE && !visible) {
			mosaicList.setVisibility(View.INVISIBLE);
		} else if (!(mosaicList.getVisibility() == View.VISIBLE) && visible) {
			mosaicList.setVisibility(View.VISIBLE);
		}
	}

	public DegreeBarLayout getDegreeBarLayout() {
		return penWidthBar;
	}

	@Override
	public void onClick(View v) {
		// A true result drops the click entirely.
		if (CounterDoubleClick.handle()) {
			return;
		}

		switch (v.getId()) {
			case R.id.graffiti_guide:
				GuideHelper guideHelper = new GuideHelper();
				// The view's context is cast to Activity, so this bar has to be inflated with an
				// Activity context for the guide to open.
				guideHelper.showGuide((Activity) v.getContext(), 0);
				break;
            case R.id.mosaic_brush:
                eraserButton.setSelected(false);
                brushButton.setSelected(true);
                typeChangeListener.changeType(DrawType.Image);
                // Tapping brush while it is already active opens or closes the pattern list, so
                // one button both selects the tool and shows its choices.
                if (mosaicList.getVisibility() == View.VISIBLE){
                    setMosaicListVisible(false);
                }else {
                    setMosaicListVisible(true);
                }
                break;
            case R.id.mosaic_eraser:
                eraserButton.setSelected(true);
                brushButton.setSelected(false);
                typeChangeListener.changeType(DrawType.Eraser);
                // Switching to the eraser only ever hides the pattern list.
                if (mosaicList.getVisibility() == View.VISIBLE){
                    setMosaicListVisible(false);
                }
                break;
            default:
                break;

		}
	}

    public View getmGraffiti() {
        return graffitiGuide;
    }

    /**
     * Both setCurrentBrush variants also reset the toggle to the brush.
     */
    public void setCurrentBrush(DrawBrush drawBrush) {
        brushButton.setImageBitmap(drawBrush.getIconBitmap());
        eraserButton.setSelected(false);
        brushButton.setSelected(true);
    }

    public void setCurrentBrush(BrushItem brushItem) {
        // A ready icon bitmap is used when present; otherwise Glide loads the image from
        // getMicPath into the button asynchronously.
        if (brushItem.getIcon() != null) {
            brushButton.setImageBitmap(brushItem.getIcon());
        } else {
            String brushURi = brushItem.getMicPath();
            Glide.with(brushButton).load(brushURi).into(brushButton);
        }
        eraserButton.setSelected(false);
        brushButton.setSelected(true);
    }

    public interface TypeChangeListener{
		void changeType(DrawType drawType);
	}

	public void setOnMosaicTypeChangeListener(TypeChangeListener typeChangeListener) {
		this.typeChangeListener = typeChangeListener;
	}
	public enum DrawType{
		Image,Eraser
	}
}

/*
 * Base for editor effect tools that share one LayoutController to place their menu views in its
 * action layout and to reach the activity, the ScreenControl and its ground image. Subclasses
 * implement perform, onOk and onCancel, and the remaining hooks default to doing nothing or
 * returning false. type holds one of the EFFECT_ constants and is set by the caller, not by this
 * class.
 */
package app.editor;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.selfie.beautycam.camera.makeup.R;

public abstract class EffectTool
{
	/**
	 * Effect type codes, spaced by ten; the three blur variants share the 60 range as 60, 61 and
	 * 62.
	 */
	public static final int EFFECT_NONE = 0;
	public static final int EFFECT_FILTER = 10;
	public static final int EFFECT_MOSAIC = 20;
	public static final int EFFECT_TONE = 30;
	public static final int EFFECT_CROP = 40;
	public static final int EFFECT_ROTATE = 50;
	public static final int EFFECT_BLUR_CIRCLE = 60;
	public static final int EFFECT_BLUR_LINE = 61;
	public static final int EFFECT_BLUR_GLOBAL = 62;
	public static final int EFFECT_STICKER = 70;
	public static final int EFFECT_REMOVE_PEN = 80;
	public static final int EFFECT_WATER_REFLECT = 90;
	public static final int EFFECT_GRAFFITI = 100;
	
	private int type;
	public boolean mShouldDetectFace = false;
	private LayoutController mLayoutController;
	
	public EffectTool(LayoutController layoutController)
	{
		mLayoutController = layoutController;
	}
	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public abstract void perform();

	public void perform(String className, int type)
	{
	}

	public abstract boolean onOk();

	public abstract boolean onCancel();
	
	public boolean disableBackKey()
	{
		return false;
	}
	
	public boolean isImageFilter()
	{
		return false;
	}
	
	public void setNewStateBack()
	{
		
	}
	
	public void updateView(String key, int value)
	{
		
	}
	

	/**
	 * 把一个View添加到底栏
	 * @return -- true,添加成功, false 添加失败
	 */
	private boolean addViewToBarLayout(View view, RelativeLayout.LayoutParams params)
	{
		if (mLayoutController != null)
		{
			// Without caller params the view is sized to its content, centred horizontally at the
			// parent's bottom and placed above the topbar_layout view.
			if (params == null)
			{
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.ABOVE,R.id.topbar_layout);
			}
			mLayoutController.getActionLayout().addView(view, params);
			return true;
		}
		else
		{
			return false;
		}
	}

	public void addMenuLayout(View view)
	{
		addMenuLayout(view,null);
	}
	public void addMenuLayout(View view, RelativeLayout.LayoutParams params)
	{
		// Clears the action layout first, so only the new view remains and it becomes the overlay
		// view; addMosaicMenuLayout skips this step and stacks the view over what is already
		// there.
		mLayoutController.getActionLayout().removeAllViews();
		if (addViewToBarLayout(view, params))
		{
			mLayoutController.setOverlayView(view);
		}
	}

	public void addMosaicMenuLayout(View view)
	{
		
		if (addViewToBarLayout(view, null))
		{
			mLayoutController.setOverlayView(view);
		}
	}

	/**
	 * 移除底栏中的某个view
	 */
	public void removeMenuLayout(View view)
	{
		// A null view is ignored; otherwise the controller's overlay view is cleared, whichever
		// view was removed.
		if (view == null)
			return;

		if (mLayoutController != null)
		{
			mLayoutController.getActionLayout().removeView(view);
			mLayoutController.clearOverlayView();
		}
	}
	
	public LayoutController getLayoutController()
	{
		return mLayoutController;
	}
	
	public Activity getActivity()
	{
		return mLayoutController.getActivity();
	}
	
	public ScreenControl getScreenControl()
	{
	    // The ScreenControl here is the controller's editor session.
	    return mLayoutController.getEditorSession();		
	}
	
	public GroundImage getGroundImage()
	{
	    return getScreenControl().getGroundImage();
	}
}

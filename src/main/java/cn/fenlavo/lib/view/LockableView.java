/*
 * Shows an image filling the view, with a lock icon overlaid at its bottom-right corner that is
 * visible only while locked. The initial state comes from the locked XML attribute and defaults to
 * false. setLocked changes it later, and the image setters pass straight to the inner image view.
 */
package cn.fenlavo.lib.view;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;


public class LockableView extends RelativeLayout {
	public ImageView contentView;
	public ImageView lockIcon;
	public boolean locked;
	
	public LockableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public LockableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public final void init(Context context, AttributeSet attrs) {
		// content
		contentView = new ImageView(context);
		addView(contentView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// lock icon
		lockIcon = new ImageView(context);
		lockIcon.setImageResource(R.drawable.LOCK_ICON);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which enables the rule; together the two rules put the icon
		// at the bottom-right corner.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		addView(lockIcon, lp);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LockableView, 0, 0);
		// The typed array is recycled in finally so it is released even if reading the attribute
		// throws.
		try {
			locked = a.getBoolean(R.styleable.LockableView_locked, false);
		} finally {
			a.recycle();
		}
		
		lockIcon.setVisibility(locked ? View.VISIBLE : View.GONE);
	}

	public void setImageBitmap(Bitmap bm) {
		contentView.setImageBitmap(bm);
	}

	public void setImageResource(int resId) {
		contentView.setImageResource(resId);
	}
	
	public void setLocked(boolean locked) {
		// Does nothing when the state is unchanged. Otherwise it updates the icon and requests a
		// relayout, because GONE removes the icon from layout.
		if (locked != this.locked) {
			this.locked = locked;
			lockIcon.setVisibility(locked ? View.VISIBLE : View.GONE);
			invalidate();
			requestLayout();
		} 
	}
	
}

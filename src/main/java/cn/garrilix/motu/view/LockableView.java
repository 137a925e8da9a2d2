/*
 * Stacks a full-size ring progress view on top of a full-size icon image, both built in code when
 * the view is created. stopProgress hides the ring, and resetProgress shows it again and sets its
 * background colour back to the one used at creation.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldato.resstore.ui.common.RingProgressView;

public class LockableView extends RelativeLayout {
    public ImageView iconImage;
    public RingProgressView mRingProgressView;

    public LockableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public LockableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    public final void initViews(Context context, AttributeSet attrs) {
        this.iconImage = new ImageView(context);
        // Added first, so the ring added next is drawn over the icon.
        addView(this.iconImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.mRingProgressView = new RingProgressView(context);
        this.mRingProgressView.setBgColor(822083583);
        addView(this.mRingProgressView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void stopProgress() {
        // The ring is created in every constructor, so the null check only guards against the
        // field being replaced later.
        if (this.mRingProgressView != null) {
            this.mRingProgressView.hide();
        }
    }

    public void resetProgress() {
        if (this.mRingProgressView != null) {
            this.mRingProgressView.show();
            // Sets the background colour again, in case it was changed while the ring was in use.
            this.mRingProgressView.setBgColor(822083583);
        }
    }

    public ImageView getIconImage() {
        return this.iconImage;
    }

    public RingProgressView getmRingProgressView() {
        return this.mRingProgressView;
    }
}

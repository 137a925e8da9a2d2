/*
 * Sizes a camera preview frame to the preview's aspect ratio, pinned to the top of its
 * RelativeLayout parent and centered horizontally. layoutPreview() stores the callback and preview
 * size, falling back to the callback's own width and height when CameraSizeChooser rejects the
 * size, then fitToScreen() writes the layout params. Every later measure pass hands those params
 * back to callback.applyPreviewSize(). Layout passes go to a LayoutChangeNotifier and size changes
 * to an optional listener. fitToScreen() keeps a running maximum of the screen width and height in
 * SettingUtil, so a smaller later reading is replaced by the stored value.
 */
package cn.garrilix.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import cn.garrilix.lib.SettingUtil;
import cn.garrilix.lib.utils.DisplayUtils;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.CameraFeatures;
import app.editor.CameraSize;
import app.editor.CameraSizeChooser;
import app.editor.LayoutChangeListener;
import app.editor.LayoutChangeNotifier;
import app.editor.Logger;
import app.editor.PreviewLayoutHelper;
import app.editor.ScreenSize;

public class PreviewFrameLayout extends RelativeLayout {
    public double aspectRatio;
    public LayoutChangeNotifier layoutHelper;

    /**
     * Both callback and previewSize stay null until layoutPreview(); onMeasure() reports nothing
     * before then.
     */
    public PreviewLayoutHelper callback = null;
    public CameraSize previewSize = null;
    public SizeChangedListener sizeChangedListener;

    public interface SizeChangedListener {
        void onChanged(int w, int h);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAspectRatio(4.0 / 3.0);
        layoutHelper = new LayoutChangeNotifier(this);
    }

    public Point layoutPreview(PreviewLayoutHelper callback, CameraSize previewSize,
                               Activity owner) {
        this.callback = callback;
        this.previewSize = previewSize;

        if (!CameraSizeChooser.isValid(previewSize)) {
            this.previewSize = new CameraSize(callback.getWidth(), callback.getHeight());
        }
        // This path uses the activity-based fit, not fitToScreenWidth().
        return fitToScreen(this.previewSize, owner);
    }

    /**
     * Same fit as fitToScreen() but against the DisplayUtils screen sizes with no stored maxima;
     * callback must already be set because its top margin is read below.
     */
    public final Point fitToScreenWidth(CameraSize previewSize) {
        LayoutParams lp;
        LayoutParams currentLp = (LayoutParams) this.getLayoutParams();
        if (null != currentLp) {
            lp = currentLp;
        } else {
            lp = new RelativeLayout.LayoutParams(0, 0);
        }

        lp.width = DisplayUtils.sScreenWidth;
        // Preview width over height sets the frame height from the screen width, for example 1080
        // wide with a 1280x720 preview gives 1920 tall.
        lp.height = (int) (DisplayUtils.sScreenWidth * (double)previewSize.width
                / previewSize.height);
        // If the frame is too tall it is clamped to the screen height and the width shrinks to
        // match; with a 1800px screen: 1800*720/1280 = 1012 wide.
        if (lp.height > DisplayUtils.sScreenHeight) {
            lp.height = DisplayUtils.sScreenHeight;
            lp.width = (int) (DisplayUtils.sScreenHeight * (double)previewSize.height
                    / previewSize.width);
        }

        // -1 is RelativeLayout.TRUE, which turns the rule on.
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        lp.setMargins(0, callback.getTopMargin(), 0, 0);
        setLayoutParams(lp);
        requestLayout();

        Logger.info("CAM_preview", "resize[" + lp.width + "x" + lp.height
                + "]");

        return new Point(lp.width, lp.height);
    }

    public final Point fitToScreen(CameraSize previewSize, Activity owner) {
        LayoutParams lp;
        LayoutParams currentLp = (LayoutParams) this.getLayoutParams();
        if (null != currentLp) {
            lp = currentLp;
        } else {
            lp = new RelativeLayout.LayoutParams(0, 0);
        }

        int screenWidth = ScreenSize.getActivityWidth(owner);
        int lastWidth = SettingUtil.getCameraScreenWidth();
        // A narrower reading than the stored one is replaced by the stored one; otherwise the new
        // width becomes the stored maximum.
        if (screenWidth < lastWidth) {
            Logger.logWarning("YTL", "1. width < lastWidth;  width=" + screenWidth
                    + ";lastWidth=" + lastWidth);
            screenWidth = lastWidth;
        } else {
            SettingUtil.setCameraScreenWidth(screenWidth);
        }

        int screenHeight = ScreenSize.getScreenHeight();
        int lastHeight = SettingUtil.getCameraScreenHeight();
        if (screenHeight < lastHeight) {
            Logger.logWarning("YTL", "2. height < lastHeight;  height=" + screenHeight
                    + ";lastHeight=" + lastHeight);
            screenHeight = lastHeight;
        } else {
            SettingUtil.setCameraScreenHeight(screenHeight);
        }

        lp.width = screenWidth;
        // Same calculation as fitToScreenWidth(), but using the possibly raised width and height
        // from above.
        lp.height = (int) (screenWidth * (double)previewSize.width
                / previewSize.height);

        if (lp.height > screenHeight) {
            lp.height = screenHeight;
            lp.width = (int) (screenHeight * (double)previewSize.height
                    / previewSize.width);
        }

        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        lp.setMargins(0, callback.getTopMargin(), 0, 0);
        this.setLayoutParams(lp);
        this.requestLayout();
        Logger.info("CAM_preview", "resize2 [" + lp.width + "x" + lp.height
                + "]");

        return new Point(lp.width, lp.height);
    }

    @Override
    public void onFinishInflate() {
        // The face view stub is inflated only when the feature flag is on, and only once, since a
        // second lookup finds no stub.
        if (CameraFeatures.faceViewEnabled) {
            ViewStub stub = (ViewStub) findViewById(R.id.face_view_stub);
            if (stub != null) {
                stub.inflate();
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The notifier runs after children are positioned.
        layoutHelper.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int _width = MeasureSpec.getSize(widthSpec);
        int _height = MeasureSpec.getSize(heightSpec);
        // Whatever the spec mode, the frame is measured at exactly the size its parent offers.
        super.onMeasure(MeasureSpec.makeMeasureSpec(_width,
                MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(_height,
                        MeasureSpec.EXACTLY));
        // Report the preview size fitted by layoutPreview() once sizes are known.
        if (null != previewSize) {
            if (null != callback) {
                // Runs on every measure pass once layoutPreview() has set both fields. It hands
                // the size already applied to the layout params to the callback.
                LayoutParams lp = (LayoutParams) this.getLayoutParams();
                // Layout params are non-null here because fitToScreen() set them before callback
                // could be non-null.
                callback.applyPreviewSize(new Point(lp.width, lp.height));
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        if (null != sizeChangedListener) {
            sizeChangedListener.onChanged(w, h);
        }
    }

    public void setAspectRatio(double ratio) {
        // Zero or negative ratios throw; an equal ratio skips the relayout.
        if (ratio <= 0.0) {
            throw new IllegalArgumentException();
        }
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    public void setOnLayoutChangeListener(LayoutChangeListener layoutListener) {
        layoutHelper.setListener(layoutListener);
    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }
}

/*
 * Shows three tappable blur modes (a circle area, a band, the whole image) next to a
 * DegreeBarLayout slider, and turns a tap into a BlurType callback. onClick restyles all three
 * icons and labels so that only the tapped one shows the pressed drawable and the tint color. It
 * then calls setType with 0, 1 or 2, which maps the index to a BlurType and notifies the single
 * registered listener. No selection is stored beyond those drawables and colors. The listener must
 * be set before a tap for the tap to reach anyone.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selfie.beautycam.camera.makeup.R;

public class BlurBarLayout extends SeekBarLayout implements View.OnClickListener {

    /**
     * The constant order matches the indexes setType accepts: ByCircle is 0, ByLine is 1 and
     * ByGlobal is 2.
     */
    public static enum BlurType {
        ByCircle,
        ByLine,
        ByGlobal,
    }

    public static interface OnBlurTypeChangeListener {
        public void onBlurTypeChanged(BlurType blurType);
    }

    public DegreeBarLayout blurSeekBar;
    public ViewGroup circleLayout;
    public ViewGroup lineLayout;
    public ViewGroup globalLayout;
    public ImageView circleIcon;
    public ImageView lineIcon;
    public ImageView globalIcon;
    public TextView circleText;
    public TextView lineText;
    public TextView globalText;
    /**
     * Only one listener is held. A later setOnBlurTypeChangeListener call replaces it, and passing
     * null stops all callbacks.
     */
    public OnBlurTypeChangeListener blurTypeListener;

    public BlurBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final View root = LayoutInflater.from(context).inflate(R.layout.blur_bar_layout, this);
        blurSeekBar = (DegreeBarLayout) root.findViewById(R.id.seekbar_1);

        circleLayout = (ViewGroup) root.findViewById(R.id.blur_by_circle);
        // This view's own findViewById searches the same tree as root, because inflate attached
        // the layout to this view.
        circleIcon = (ImageView) findViewById(R.id.blur_by_circle_img);
        circleText = (TextView) findViewById(R.id.blur_by_circle_text);

        lineLayout = (ViewGroup) root.findViewById(R.id.blur_by_line);
        lineIcon = (ImageView) findViewById(R.id.blur_by_line_img);
        lineText = (TextView) findViewById(R.id.blur_by_line_text);

        globalLayout = (ViewGroup) root.findViewById(R.id.blur_by_global);
        globalIcon = (ImageView) findViewById(R.id.blur_by_global_img);
        globalText = (TextView) findViewById(R.id.blur_by_global_text);

        circleLayout.setOnClickListener(this);
        lineLayout.setOnClickListener(this);
        globalLayout.setOnClickListener(this);
    }

    public DegreeBarLayout getBlurSeekBar() {
        return blurSeekBar;
    }

    /**
     * The view is looked up on every call rather than cached. Like any findViewById, it returns
     * null if the inflated tree has no compare_button.
     */
    public View getCompareView() {
        return findViewById(R.id.compare_button);
    }

    public void setOnBlurTypeChangeListener(OnBlurTypeChangeListener listener) {
        blurTypeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Each case sets all three icons and all three texts, which clears the previous choice
        // without tracking it. Clicks from any other id fall to default and change nothing.
        switch (v.getId()) {
            case R.id.blur_by_circle://指定一个圆形区域进行模糊
                circleIcon.setBackgroundResource(R.drawable.blur_circle_pressed_icon);
                lineIcon.setBackgroundResource(R.drawable.blur_line_icon);
                globalIcon.setBackgroundResource(R.drawable.blur_global_icon);
                circleText.setTextColor(getResources().getColor(R.color.tint_color));
                lineText.setTextColor(getResources().getColor(R.color.text_color_white_normal));
                globalText.setTextColor(getResources().getColor(R.color.text_color_white_normal));
                setType(0);
                break;
            case R.id.blur_by_line://指定一个带状区域进行模糊
                circleIcon.setBackgroundResource(R.drawable.blur_circle_icon);
                lineIcon.setBackgroundResource(R.drawable.blur_line_pressed_icon);
                globalIcon.setBackgroundResource(R.drawable.blur_global_icon);
                circleText.setTextColor(getResources().getColor(R.color.text_color_white_normal));
                lineText.setTextColor(getResources().getColor(R.color.tint_color));
                globalText.setTextColor(getResources().getColor(R.color.text_color_white_normal));
                setType(1);
                break;
            case R.id.blur_by_global://整张图进行模糊
                circleIcon.setBackgroundResource(R.drawable.blur_circle_icon);
                lineIcon.setBackgroundResource(R.drawable.blur_line_icon);
                globalIcon.setBackgroundResource(R.drawable.blur_global_pressed_icon);
                circleText.setTextColor(getResources().getColor(R.color.text_color_white_normal));
                lineText.setTextColor(getResources().getColor(R.color.text_color_white_normal));
                globalText.setTextColor(getResources().getColor(R.color.tint_color));
                setType(2);
                break;
            default:
                break;
        }
    }

    public void reset() {

    }

    /**
     * Only 0, 1 and 2 are handled; any other index does nothing. Nothing happens either when no
     * listener is set. For example, setType(1) with a listener calls onBlurTypeChanged(ByLine). A
     * direct call does not restyle the icons; only onClick does that.
     */
    public void setType(int index) {
        BlurType type = null;
        if (index == 0) {
            if (blurTypeListener != null) {
                type = BlurType.ByCircle;
                blurTypeListener.onBlurTypeChanged(type);
            }
        } else if (index == 1) {
            if (blurTypeListener != null) {
                type = BlurType.ByLine;
                blurTypeListener.onBlurTypeChanged(type);
            }
        } else if (index == 2) {
            if (blurTypeListener != null) {
                type = BlurType.ByGlobal;
                blurTypeListener.onBlurTypeChanged(type);
            }
        }
    }
}

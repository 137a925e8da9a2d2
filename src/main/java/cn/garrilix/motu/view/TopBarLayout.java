package cn.garrilix.motu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Top bar of the editor and of the content pages: a left view (a Back button until another is
 * set), a centred title and an optional right view. A tap on the left view reaches the back
 * listener, a tap on the right view the right listener.
 */
public class TopBarLayout extends RelativeLayout {

    public interface BackClickListener {
        void onBackClick();
    }

    public interface RightClickListener {
        void onRightClick();
    }

    private View leftView;
    private View rightView;
    private View titleView;
    private final TextView titleText;
    private BackClickListener backClickListener;
    private RightClickListener rightClickListener;

    public TopBarLayout(Context context) {
        this(context, null);
    }

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setTitleView(titleText);
        ImageView back = new ImageView(context);
        back.setImageResource(com.selfie.beautycam.camera.makeup.R.drawable.top_bar_back);
        setLeftView(back);
    }

    /**
     * A child the layout tags "right" becomes the right view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View right = findViewWithTag("right");
        if (right != null) {
            setRightView(right);
        }
    }

    public void setOnBackClickListener(BackClickListener listener) {
        backClickListener = listener;
    }

    public void setOnRightClickListener(RightClickListener listener) {
        rightClickListener = listener;
    }

    public View getLeftView() {
        return leftView;
    }

    /**
     * A view that has no click listener yet reports its clicks to the back listener.
     */
    public void setLeftView(View view) {
        leftView = replace(leftView, view, RelativeLayout.ALIGN_PARENT_LEFT);
        if (view != null && !view.hasOnClickListeners()) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backClickListener != null) {
                        backClickListener.onBackClick();
                    }
                }
            });
        }
    }

    /**
     * A view that has no click listener yet reports its clicks to the right listener.
     */
    public void setRightView(View view) {
        rightView = replace(rightView, view, RelativeLayout.ALIGN_PARENT_RIGHT);
        if (view != null && !view.hasOnClickListeners()) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightClickListener != null) {
                        rightClickListener.onRightClick();
                    }
                }
            });
        }
    }

    /**
     * A text button for the right side; the caller sets it with setRightView.
     */
    public View createRightView(int textId) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(textId);
        return view;
    }

    public void setTitleView(View view) {
        titleView = replace(titleView, view, RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * 0 clears the title.
     */
    public void setTitle(int textId) {
        setTitle(textId == 0 ? "" : getContext().getString(textId));
    }

    public void setTitle(CharSequence text) {
        titleText.setText(text);
    }

    public CharSequence getTitle() {
        return titleText.getText();
    }

    /**
     * Gives the left and right views back their taps after a tool disabled them.
     */
    public void reset() {
        for (View view : new View[]{leftView, rightView}) {
            if (view != null) {
                view.setEnabled(true);
                view.setClickable(true);
            }
        }
    }

    public void release() {
        backClickListener = null;
        rightClickListener = null;
    }

    private View replace(View old, View view, int rule) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.addRule(rule);
            addView(view, params);
        }
        return view;
    }
}

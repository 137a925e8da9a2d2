/*
 * A menu panel that pairs a degree bar with a horizontal gallery, two mode icons, and a vertical
 * alpha bar with a percentage label. showGallery and hideGallery swap the gallery and the degree
 * bar and switch both icons between their active and normal images. The alpha bar and its text are
 * visible only while the gallery is shown. As in the other seek-bar layouts, setSeekbarType points
 * the inherited mSeekBar at the degree bar's current seek bar.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;


public class BoobsEnlargeMenuLayout extends SeekBarLayout {

    public Context context;
    public DegreeBarLayout degreeBarLayout;
    public SeekBarLayout alphaLayout = null;

    public ImageView showCleavageView = null;
    public ImageView showBreastEnlargeView = null;
    public HorizontalListView gallery = null;
    public TextView alphaText;



    public BoobsEnlargeMenuLayout(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.boobs_enlarge_menu_layout, this);

        degreeBarLayout = (DegreeBarLayout) layout.findViewById(R.id.degree_bar);
        // Runs after degreeBarLayout is found, since setSeekbarType uses it; true puts the degree
        // bar in range mode.
        setSeekbarType(true);
        alphaLayout = (VerticalDegreeBarLayout) layout.findViewById(R.id.alpha_layout);
        // Consumes every touch on the alpha bar that none of its children take, so those touches
        // do not fall through to views beneath it.
        alphaLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        alphaText = (TextView) layout.findViewById(R.id.alpha_text);

        showBreastEnlargeView = (ImageView) findViewById(R.id.show_breast_enlarge);
        showBreastEnlargeView.setImageResource(R.drawable.breast_enlarge_icon);
        showCleavageView = (ImageView) findViewById(R.id.show_cleavage);
        showCleavageView.setImageResource(R.drawable.cleavage_icon);
        gallery = (HorizontalListView) findViewById(R.id.gallery);

        // The panel starts with the alpha bar and its text hidden; showGallery reveals them.
        setAlphaViewsVisibility(View.INVISIBLE);
    }

    public void hideGallery() {
        Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.gallery_out);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // These steps wait for the end of the animation, so the gallery stays on screen
                // while it slides out and the degree bar returns only afterwards.
                gallery.setVisibility(View.GONE);
                degreeBarLayout.setVisibility(View.VISIBLE);
                showCleavageView.setImageResource(R.drawable.cleavage_icon);
                showBreastEnlargeView.setImageResource(R.drawable.breast_enlarge_icon);
            }

        });
        gallery.startAnimation(hideAnimation);
        // The alpha views are hidden at once, not at the end of the animation.
        setAlphaViewsVisibility(View.INVISIBLE);
    }

    public void showGallery() {
        if (gallery == null) {
            return;
        }
        gallery.setVisibility(View.VISIBLE);
        Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.gallery_in);
        gallery.startAnimation(showAnimation);
        // Unlike hideGallery, this swap happens immediately: the gallery and alpha views appear,
        // the degree bar goes GONE, and both icons switch to their active images.
        setAlphaViewsVisibility(View.VISIBLE);

        degreeBarLayout.setVisibility(View.GONE);
        showCleavageView.setImageResource(R.drawable.cleavage_icon_active);
        showBreastEnlargeView.setImageResource(R.drawable.breast_enlarge_icon_active);
    }

    public SeekBarLayout getAlphaLayout() {
        return alphaLayout;
    }

    public HorizontalListView getGallery() {
        return gallery;
    }

    public View getShowBreastEnlargeView() {
        return showBreastEnlargeView;
    }

    public View getShowCleavageView() {
        return showCleavageView;
    }

    public void setAlphaText(int progress) {
        // Appends a percent sign, so a progress of 40 displays as "40%".
        alphaText.setText(progress + "%");
    }

    public void setSeekbarType(boolean isRangeType) {
        if (isRangeType) {
            degreeBarLayout.setType(true);
            mSeekBar = degreeBarLayout.getSeekBar();
        } else {
            degreeBarLayout.setType(false);
            mSeekBar = degreeBarLayout.getSeekBar();
        }
    }

    /**
     * Keeps the alpha bar and its label in the same visibility state.
     */
    private void setAlphaViewsVisibility(int visibility) {
        alphaLayout.setVisibility(visibility);
        alphaText.setVisibility(visibility);
    }
}

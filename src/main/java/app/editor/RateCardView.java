/*
 * Builds and animates a result-page card that asks the user to rate the app. createView inflates
 * the layout once and, when the language starts with "ar", shows the second container and binds
 * its image views instead. shouldShowPanel shows the card once inflated, or when the network is
 * up, the Rc switch is on, the card was not clicked and its show count is below the maximum.
 * playAnimation chains animations through end listeners: the hand animation, then the shake and
 * oneImage scale, then the final image fade while the other three images fade and are hidden.
 */
package app.editor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selfie.beautycam.camera.makeup.R;

import java.util.Locale;

/**
 * Result page card prompting the user to rate the app.
 */
public class RateCardView extends PanelView {

    public View cardView;
    public ImageView finalImage, oneImage, handleImage, fourImage;
    public boolean inflated;
    public Locale locale;
    public boolean animationStarted;

    public RateCardView(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        if (cardView == null) {
            cardView = inflater.inflate(R.layout.result_page_rate_card_layout, null);
            // The locale is read once and kept, so a language change after the first inflate does
            // not swap layouts. It is always set whenever cardView is non-null, which
            // playAnimation relies on.
            if(locale == null) {
                locale = Locale.getDefault();
            }
            if (locale.getLanguage().startsWith("ar")) {
                cardView.findViewById(R.id.outer_rly).setVisibility(View.INVISIBLE);
                cardView.findViewById(R.id.outer_rly1).setVisibility(View.VISIBLE);
                finalImage = (ImageView) cardView.findViewById(R.id.final_img1);
                fourImage = (ImageView) cardView.findViewById(R.id.four_img1);
                oneImage = (ImageView) cardView.findViewById(R.id.one_img1);
                handleImage = (ImageView) cardView.findViewById(R.id.handle_img1);
            } else {
                finalImage = (ImageView) cardView.findViewById(R.id.final_img);
                fourImage = (ImageView) cardView.findViewById(R.id.four_img);
                oneImage = (ImageView) cardView.findViewById(R.id.one_img);
                handleImage = (ImageView) cardView.findViewById(R.id.handle_img);
            }
            inflated = true;
        }
        return cardView;
    }

    @Override
    public boolean shouldShowPanel() {
        // inflated is never reset, so once createView has run the card keeps passing this check
        // whatever the network or pref values.
        return inflated || (NetworkUtils.isNetworkAvailable(context)
                && PromptPrefs.isRcSwitchOn()
                && AppPrefs.hasRcClicked() == false
                && AppPrefs.getRcShowCount() < PromptPrefs.getRcMaxShow());
    }

    public boolean getAnimationStarted() {
        return animationStarted;
    }

    /**
     * Does nothing before createView. A call afterwards marks the animation as started even if the
     * image views turn out null.
     */
    public void playAnimation() {
        if (cardView == null) {
            return;
        } else {
            animationStarted = true;
        }

        // Languages starting with "ar" get a separate hand animation resource to match the second
        // set of views.
        int animResid = locale.getLanguage().startsWith("ar") ? R.anim.rate_hand_trans_alpha_anim_ar :
            R.anim.rate_hand_trans_alpha_anim;
        final Animation handTransAlphaAnim = AnimationUtils.loadAnimation(context.getApplicationContext(),
                animResid);

        final Animation handleShakeAnim = AnimationUtils.loadAnimation(context.getApplicationContext(),
                R.anim.optimize_trigger_handle_shake);

        final Animation oneStarScaleAnim = AnimationUtils.loadAnimation(context.getApplicationContext().getApplicationContext(),
                R.anim.optimize_trigger_onestar_scale);

        final Animation outAlpha = AnimationUtils.loadAnimation(context.getApplicationContext().getApplicationContext(),
                R.anim.optimize_tirgger_out_alpha);

        final Animation handleAlpha = AnimationUtils.loadAnimation(context.getApplicationContext().getApplicationContext(),
                R.anim.optimieze_trigger_handle_alpha_animation);
        final Animation tipAlpha = AnimationUtils.loadAnimation(context.getApplicationContext().getApplicationContext(),
                R.anim.optimize_trigger_tips_translate);

        // This listener is attached to handleAlpha, which all three images share, so it hides
        // oneImage, fourImage and handleImage when that shared animation ends.
        AnimationEndListener animationListener = new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                oneImage.setVisibility(View.INVISIBLE);
                fourImage.setVisibility(View.INVISIBLE);
                handleImage.setVisibility(View.INVISIBLE);
            }
        };
        handleAlpha.setAnimationListener(animationListener);

        AnimationEndListener starInAnimationListener = new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finalImage.setVisibility(View.VISIBLE);
                finalImage.startAnimation(outAlpha);
                // One Animation object is started on three views, so they run the same fade in
                // step.
                oneImage.startAnimation(handleAlpha);
                fourImage.startAnimation(handleAlpha);
                handleImage.startAnimation(handleAlpha);
            }
        };
        oneStarScaleAnim.setAnimationListener(starInAnimationListener);

        // This is the first stage: when the hand animation ends, the shake and scale begin, and
        // the scale's end listener triggers the final stage.
        AnimationEndListener handInAnimationListener = new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handleImage.startAnimation(handleShakeAnim);
                oneImage.startAnimation(oneStarScaleAnim);
            }
        };
        handTransAlphaAnim.setAnimationListener(handInAnimationListener);

        // The chain starts only if the hand view was found; without it no later stage runs.
        if(handleImage != null) {
            handleImage.setVisibility(View.VISIBLE);
            handleImage.startAnimation(handTransAlphaAnim);
        }
    }
}

/*
 * Panel card that asks the user to rate the app and animates a hand tapping the stars. createView
 * builds the view once, choosing an alternate view set for Arabic locales, and binds the four
 * image fields. playHandAnimation then chains several animations on those images. rateApp opens
 * the store rating screen, sends a local "go_rate" broadcast and may start a guide screen. The
 * rateInProgress flag blocks repeat launches.
 */
package app.editor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.editor.ToastUtils;
import cn.garrilix.motu.resultpage.rate.RateGuideActivity;

import com.selfie.beautycam.camera.makeup.R;

import java.util.Locale;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RateCard extends PanelView {

    public View rootView;
    public Locale locale;
    public boolean rateShown;
    public ImageView handleImage;
    public ImageView fourImage;
    public ImageView finalImage;
    public ImageView oneImage;
    public boolean rateInProgress;

    public RateCard(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        // Inflated only once, and later calls return the same root.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.main_page_rate_card_layout, null);
            // The locale is captured on the first build and reused by playHandAnimation, so later
            // locale changes do not switch layouts.
            if (locale == null) {
                locale = Locale.getDefault();
            }
            // For Arabic the default container is hidden and the alternate "1" view set is shown.
            // All four image fields then point into whichever set is visible.
            if (locale.getLanguage().startsWith("ar")) {
                View outerRly = rootView.findViewById(R.id.outer_rly);
                outerRly.setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.outer_rly1).setVisibility(View.VISIBLE);
                finalImage = rootView.findViewById(R.id.final_img1);
                fourImage = rootView.findViewById(R.id.four_img1);
                oneImage = rootView.findViewById(R.id.one_img1);
                handleImage = rootView.findViewById(R.id.handle_img1);
            } else {
                finalImage = rootView.findViewById(R.id.final_img);
                fourImage = rootView.findViewById(R.id.four_img);
                oneImage = rootView.findViewById(R.id.one_img);
                handleImage = rootView.findViewById(R.id.handle_img);
            }
            rateShown = true;
        }
        return rootView;
    }

    @Override
    public boolean shouldShowPanel() {
        // Shown once it has been built, or else only while the network is available.
        return rateShown || NetworkUtils.isNetworkAvailable(context);
    }


    /**
     * After a successful launch rateInProgress stays true, and nothing in this class clears it, so
     * later calls return at once.
     */
    public void rateApp(int action) {
        if (rateInProgress) return;
        try {
            rateShown = false;
            this.rateInProgress = true;
            Context context = this.context;
            // If starting the rating intent throws, the broadcast and guide are skipped and the
            // catch block runs.
            context.startActivity(MarketUtils.Rating.getRateIntent(context));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("go_rate"));
            if (MarketUtils.Rating.shouldShowGuide(context)) {
                RateGuideActivity.start(context);
            }
        } catch (Exception unused) {
            // Clearing the guard lets the user try again after the store could not be opened.
            this.rateInProgress = false;
            ToastUtils.showShortToastRes(R.string.mark_dialog_market_not_found);
        }
    }

    /**
     * Does nothing until createView has run, which also guarantees a non-null locale. The sequence
     * is: the hand enters; then the hand shakes while the one-star image scales; when the scale
     * ends, the final image appears and fades, and the other three run handleAnimation, which
     * hides them when it ends.
     */
    public void playHandAnimation() {
        if (rootView == null)
            return;
        Animation beforeAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(),
                locale.getLanguage().startsWith("ar")
                        ? R.anim.rate_hand_trans_alpha_anim_ar
                        : R.anim.rate_hand_trans_alpha_anim);

        final Animation animationHand = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.optimize_trigger_handle_shake);

        final Animation scaleAnimation = AnimationUtils.loadAnimation(context.getApplicationContext().
                getApplicationContext(), R.anim.optimize_trigger_onestar_scale);

        final Animation outAnimation = AnimationUtils.loadAnimation(context.getApplicationContext().
                getApplicationContext(), R.anim.optimize_tirgger_out_alpha);

        final Animation handleAnimation = AnimationUtils.loadAnimation(context.getApplicationContext().
                getApplicationContext(), R.anim.optimieze_trigger_handle_alpha_animation);

        AnimationUtils.loadAnimation(context.getApplicationContext().
                getApplicationContext(), R.anim.optimize_trigger_tips_translate);
        // The same handleAnimation instance runs on three views, and its end listener hides all
        // three at once.
        handleAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                oneImage.setVisibility(View.INVISIBLE);
                fourImage.setVisibility(View.INVISIBLE);
                handleImage.setVisibility(View.INVISIBLE);
            }
        });
        scaleAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finalImage.setVisibility(View.VISIBLE);
                finalImage.startAnimation(outAnimation);
                oneImage.startAnimation(handleAnimation);
                fourImage.startAnimation(handleAnimation);
                handleImage.startAnimation(handleAnimation);
            }
        });
        beforeAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                handleImage.startAnimation(animationHand);
                oneImage.startAnimation(scaleAnimation);
            }
        });
        // All listeners are attached before this start, so the chain begins only here.
        if (handleImage != null) {
            handleImage.setVisibility(View.VISIBLE);
            handleImage.startAnimation(beforeAnimation);
        }
    }
}

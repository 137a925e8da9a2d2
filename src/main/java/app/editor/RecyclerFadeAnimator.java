/*
 * Slides and fades a sticker RecyclerView in and out with two 200 ms ValueAnimators, and fills its
 * adapter when the list is shown. show makes the list visible and registers this object on the
 * show animator; that animator's start triggers loadItems, which applies local materials first and
 * then lets a network result replace them. Each frame sets translationY from the animated value
 * and alpha from the fraction. At the end, hide sets the list to GONE, and each animator detaches
 * this object so repeated show and hide calls do not stack listeners.
 */
package app.editor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;

public class RecyclerFadeAnimator implements ValueAnimator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    public RecyclerView recyclerView;
    public ValueAnimator showAnimator;
    public ValueAnimator hideAnimator;
    public Context context;
    public StickerListAdapter adapter;
    public RecyclerFadeAnimator(RecyclerView view) {
        recyclerView = view;
        context=view.getContext();
        // Show moves the list from 100 px down to its place, and hide moves it from its place to
        // 100 px down.
        showAnimator = ValueAnimator.ofFloat(100f, 0f).setDuration(200);
        hideAnimator = ValueAnimator.ofFloat(0, 100).setDuration(200);
        // The RecyclerView must already hold a StickerListAdapter; another adapter type fails the
        // cast here.
        adapter = (StickerListAdapter) recyclerView.getAdapter();
    }

    public final void loadItems() {
        applyItems();
        //需要网络加载
        MaterialListUtils.fetchMergedMaterials(new NetworkTaskManager.ListCallback() {
            @Override
            public void onResult(ArrayList<StickerIcon> result) {
                // Only a non-empty network result replaces the list, so a failed or empty fetch
                // keeps the local materials.
                if (result != null && result.size() > 0) {
                    adapter.setStickers(result);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }


    public final void applyItems() {
        ArrayList<StickerIcon> items = MaterialListUtils.loadAllMaterials();
        adapter.setStickers(items);
        adapter.notifyDataSetChanged();
    }

    public void show() {
        // Without a network only a toast is shown; the list still opens and loads local items.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        recyclerView.setVisibility(View.VISIBLE);
        showAnimator.addListener(this);
        showAnimator.addUpdateListener(this);
        showAnimator.start();
    }

    public void hide() {
        // Does nothing unless the list is visible, so hiding a hidden list starts no animation.
        if (recyclerView.getVisibility() == View.VISIBLE) {
            hideAnimator.addListener(this);
            hideAnimator.addUpdateListener(this);
            hideAnimator.start();
        }
    }


    @Override
    public void onAnimationStart(Animator animation) {
        if ((showAnimator).equals(animation)) {
            loadItems();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only the hide animator hides the view; any other animator that ends here is treated as
        // the show animator.
        if ((hideAnimator).equals(animation)) {
            recyclerView.setVisibility(View.GONE);
            hideAnimator.removeListener(this);
            hideAnimator.removeUpdateListener(this);
        } else {
            showAnimator.removeListener(this);
            showAnimator.removeUpdateListener(this);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        float value = (float) animation.getAnimatedValue();
        // Halfway through show this gives a translation of 50 px and alpha 0.5, with alpha running
        // from 0 to 1 on show and from 1 to 0 on hide.
        recyclerView.setTranslationY(value);
        if ((showAnimator).equals(animation))
            recyclerView.setAlpha(fraction);
        else
            recyclerView.setAlpha(1-fraction);
    }
}

/*
 * Wires the main screen's three entry tiles to their screens and shows a red badge. bindViewHolder
 * makes this binder the click listener of each tile. It shows the badge in the UI process while
 * AppPrefs.isMbrpEnabled() is false. onClick first checks a throttle, then opens the picker or
 * permission screen for the tile and reports the tile's code to StatsReporter.
 */
package app.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.garrilix.lib.utils.RuntimeCheck;
import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

public class MainEntryBinder extends BaseClickAdapter implements View.OnClickListener {

    /**
     * Kept from the last bind so that onClick can hide it; the holder must be bound before the
     * collage tile is clicked.
     */
    public View mRedPoint;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder h = (ItemViewHolder) holder;
        View left = h.findViewById(R.id.editor_left);
        left.setOnClickListener(this);

        View right = h.findViewById(R.id.makeup_center);
        right.setOnClickListener(this);

        View maskLeftView = h.findViewById(R.id.collage_right);
        maskLeftView.setOnClickListener(this);
        mRedPoint = h.findViewById(R.id.red_piont);
        if (RuntimeCheck.isUiProcess() && !AppPrefs.isMbrpEnabled()) {
            mRedPoint.setVisibility(View.VISIBLE);
        }
    }

    public final void openRecommendDetail(final View view) {
        Bundle bundle = new Bundle();
        bundle.putString("RES", "4");
        bundle.putInt("from_t", 2);
        bundle.putInt("from_p", -1);
        bundle.putBoolean(ImagePickerLauncher.FROM_MAIN_KEY, true);
        ImagePickerLauncher.startPickerChecked((Activity) view.getContext(), "from_rec_detail", bundle);
    }

    @Override
    public void onClick(View view) {
        // A true result from tryAcquire means this click is dropped.
        if (ClickThrottle.tryAcquire()) {
            return;
        }
        switch (view.getId()) {
            case R.id.editor_left: {
                Bundle bundle = new Bundle();
                bundle.putString("RES", "1");
                bundle.putInt("ad_from", 1001);
                bundle.putBoolean(ImagePickerLauncher.FROM_MAIN_KEY, true);
                ImagePickerLauncher.startPickerChecked((Activity) view.getContext(), "from_main", bundle);
                StatsReporter.getInstance(MainApplication.getAppInstance()).reportPageClick("page_main", "1");
                break;
            }

            // The collage tile opens the picker with RES 4, calls enableMbrp and hides the badge.
            case R.id.collage_right: {
                openRecommendDetail(view);
                AppPrefs.enableMbrp();
                mRedPoint.setVisibility(View.GONE);
                StatsReporter.getInstance(MainApplication.getAppInstance()).reportPageClick("page_main", "12");
                break;
            }

            case R.id.makeup_center:
                PermissionLauncher.startNoExtras((Activity) view.getContext(), true);
                StatsReporter.getInstance(MainApplication.getAppInstance()).reportPageClick("page_main", "2");
                break;
        }
    }
}

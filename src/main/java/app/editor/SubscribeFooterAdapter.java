/*
 * Shows a footer that opens the store's library page, reporting a show event on each bind and a
 * click event on each tap.
 */
package app.editor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

public class SubscribeFooterAdapter extends BaseClickAdapter implements View.OnClickListener{

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;
        // The adapter handles the click itself, whatever view is bound.
        vh.rootView.setOnClickListener(this);
        vh.setText(R.id.footer_tv, MainApplication.getAppInstance().getString(R.string.open_all));
        StatsReporter.getInstance(MainApplication.getAppInstance()).reportSubscribeClick("sub_en_sh");
    }

    @Override
    public void onClick(View v) {
        StatsReporter.getInstance(MainApplication.getAppInstance()).reportSubscribeClick("sub_en_cl");
        // page_main is passed as the source page.
        StoreSdk.openLibraryPage(v.getContext(), "page_main");
    }
}

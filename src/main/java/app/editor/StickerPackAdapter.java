/*
 * RecyclerView adapter that shows one preview image per string in urls, loaded by Glide into
 * item_material_layout rows. Every row is the single view type 0 and uses a PreviewHolder.
 */
package app.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selfie.beautycam.camera.makeup.R;
import com.bumptech.glide.Glide;


public class StickerPackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public String[] urls;
	public Context context;

	public StickerPackAdapter(final Context context, final String[] _mArrayDatas, boolean hasHeader) {
		this.context = context;
		urls = _mArrayDatas;
	}

	@Override
	public int getItemCount() {
		// A null array is shown as an empty list.
		return urls == null ? 0 : urls.length;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof PreviewHolder) {
			// Glide cancels any earlier request on the same ImageView, so a recycled row does not
			// show a stale image.
			Glide.with(context).load(urls[position])
					.into(((PreviewHolder) holder).preview);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		final View view = LayoutInflater.from(context).inflate(R.layout.item_material_layout, parent, false);
		return new PreviewHolder(view);
	}

	@Override
	public int getItemViewType(final int position) {
        return 0;
	}

	/**
	 * 素材封面预览。
	 */
	public class PreviewHolder extends RecyclerView.ViewHolder {
		public ImageView preview;

		public PreviewHolder(final View itemView) {
			super(itemView);
			preview = itemView.findViewById(R.id.img_sticker_pack_cloud_preview);
		}

	}

}

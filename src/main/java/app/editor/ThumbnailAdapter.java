/*
 * Feeds a RecyclerView grid showing one StickerItem2: a header with its name, thumbnail count and
 * cover, one cell per thumbnail, and a footer. Positions are shifted by one, so adapter position p
 * shows thumbnail p - 1, and with no data the list is empty. Header and footer report a span of
 * four while each thumbnail reports one. setData swaps the item and redraws everything. Thumbnails
 * load through Glide with the thumbnail corner radius and placeholder, the header cover with the
 * cover ones.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Null until setData is called. getItemCount then reports 0, so no bind reads it.
     */
    public StickerItem2 data;

    /**
     * Edge length in pixels applied to each thumbnail image view on bind.
     */
    public int itemSize;
    public final LayoutInflater inflater;

    public RequestOptions normalOptions;
    public RequestOptions selectedOptions;

    public ThumbnailAdapter(Context context, int itemSize) {
        super();

        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        // roundCorners and normalOptions hold the same object, so the placeholder and error calls
        // both configure the thumbnail options.
        RequestOptions roundCorners = normalOptions = RequestOptions.bitmapTransform(new RoundedCorners(this.context.getResources().getDimensionPixelOffset(R.dimen.thumbnail_corner_radius)));
        roundCorners.placeholder(R.drawable.thumbnail_placeholder);
        normalOptions.error(R.drawable.thumbnail_placeholder);
        selectedOptions = RequestOptions.bitmapTransform(new RoundedCorners(this.context.getResources().getDimensionPixelOffset(R.dimen.cover_corner_radius))).placeholder(R.drawable.cover_placeholder).error(R.drawable.cover_placeholder);

        this.itemSize = itemSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // View type 0 is the header, 2 the footer and anything else a thumbnail cell, matching
        // getItemViewType.
        if (viewType == 0) {
            vh = new HeaderViewHolder(inflater.inflate(R.layout.thumbnail_header, parent, false));
        } else if (viewType == 2) {
            vh = new FooterViewHolder(inflater.inflate(R.layout.thumbnail_footer, parent, false));
        } else {
            vh = new ThumbnailViewHolder(inflater.inflate(R.layout.thumbnail_item, parent, false));
        }
        return vh;
    }

    @Override
    public int getItemCount() {
        // Two extra rows hold the header and footer. For example, 10 thumbnails give 12 positions:
        // header at 0, thumbnails at 1 to 10, footer at 11.
        return data == null ? 0 : data.getThumbCount()+2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so with no thumbnails the count is 2, the header takes 0 and
        // the footer takes 1.
        if (position <= 0) {
            return 0;
        }
        if (position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            // A header holder is filled on its first bind and again whenever setData has supplied
            // a different item since its last fill.
            if (vh.pendingBind || vh.boundData != data) {
                vh.title.setText(data.getModelName());
                vh.count.setText(context.getString(R.string.thumbnail_count, data.getThumbCount()));
                RequestManager requestManager = Glide.with(context);
                // Merges the cover options into this context's request manager defaults before
                // loading the mask path.
                requestManager.applyDefaultRequestOptions(selectedOptions);
                requestManager.load(data.getMaskPath()).into(vh.cover);
                vh.boundData = data;
                vh.pendingBind = false;
            }
        } else if (holder instanceof FooterViewHolder) {

        } else {
            ThumbnailViewHolder vh = (ThumbnailViewHolder) holder;

            ImageView imageView = vh.thumbnail;
            FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            // The layout params are changed in place, so each cell is sized to itemSize by
            // itemSize.
            llp.height = this.itemSize;
            llp.width = this.itemSize;

            if(imageView!=null){
                RequestManager requestManager = Glide.with(context);
                // Replaces the manager's default options with the thumbnail options, rather than
                // merging them as the header bind does.
                requestManager.setDefaultRequestOptions(normalOptions);
                requestManager.load(data.getPath(position - 1)).into(imageView);
            }

            // The holder keeps the item id and the zero-based thumbnail index so its click handler
            // can report them.
            vh.bind(data.getItemId(), position - 1);
        }
    }

    public int getSpanSize(int position) {
        // Header and footer return 4 each, thumbnails 1.
        if (position == 0) {
            return 4;
        }
        if (position == getItemCount() - 1) {
            return 4;
        }
        return 1;
    }

    public void setData(StickerItem2 data) {
        this.data = data;
        // Every position is rebound afterwards, and a header holder refills because its boundData
        // no longer matches.
        notifyDataSetChanged();
    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public int position;

        public String itemId;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_image);

            itemView.findViewById(R.id.thumbnail_index);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position and itemId are read when the click happens, so the event reports
                    // the values from the latest bind.
                    EventTracker.EventBuilder eb = EventTracker.builder();
                    eb.put("pgtg", "rs_dtl");
                    eb.put("miimn", position);
                    eb.put("cltg", "rs_st_im");
                    eb.put("miid", itemId);
                    eb.send(v.getContext(), "rs_cmn_cl");
                }
            });
        }

        public void bind(String itemId, int position) {
            this.position = position;
            this.itemId = itemId;
        }

    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView count;

        public ImageView cover;

        /**
         * Set true by the constructor, so each new header is filled on its first bind.
         */
        public boolean pendingBind = false;

        /**
         * This is the item the header was last filled with.
         */
        public StickerItem2 boundData;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.header_cover);
            title = (TextView) itemView.findViewById(R.id.header_title);
            count = (TextView) itemView.findViewById(R.id.header_count);
            pendingBind = true;
        }

    }

}

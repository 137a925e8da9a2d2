/*
 * Feeds a RecyclerView with an optional header row followed by one thumbnail row per sticker in a
 * StickerItem2. setData supplies the data and click listener and turns the header on, so adapter
 * positions sit one past data indexes. onBindViewHolder stores each data index in the item view's
 * tag for onClick to read. Clicking a thumbnail moves the selected state to that view, reports the
 * item to the listener and sends a tracking event. The header's subscribe button forwards to
 * subscribeListener and sends its own event.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teldato.resstore.ui.common.RippleView;
import com.teldato.resstore.ui.picker.StickerPicker;
import com.bumptech.glide.Glide;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.BaseViewHolder> implements View.OnClickListener {

    public Context context;
    public StickerItem2 pickerData;
    /**
     * Only setData sets this, always to true. It shifts every position by one and decides the view
     * type of row 0.
     */
    public boolean hasHeader;
    /**
     * Selection lives on the View object, not on a data index, so a recycled view can carry it to
     * another row.
     */
    public View selectedView;
    public SubscribeListener subscribeListener;
    public ItemClickListener itemListener;

    public RippleView footerRipple, headerRipple;

    public StickerAdapter(Context context, StickerPicker picker, RecyclerView recyclerView) {
        // Keeps only the application context, which is used for inflating rows and for Glide.
        this.context = context.getApplicationContext();
    }

    @Override
    public StickerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;

        // Type 1 is the header row, as returned by getItemViewType for position 0.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.headerItem, parent, false);
            viewHolder = new StickerAdapter.ActionViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.stickerItem, parent, false);
            // Only thumbnail rows route clicks to this adapter's onClick.
            itemView.setOnClickListener(this);
            viewHolder = new StickerAdapter.ImageViewHolder(itemView);
        }

        return viewHolder;
    }

    public void setSubscribeListener(SubscribeListener listener) {
        subscribeListener = listener;
    }

    public void setData(StickerItem2 data, ItemClickListener listener) {
        pickerData = data;
        itemListener = listener;
        hasHeader = true;
        notifyDataSetChanged();
    }

    public void clearRipples() {
        // Stops whichever ripples have been captured; headerRipple is set each time the header row
        // binds.
        if (footerRipple != null) {
            footerRipple.stop();
        }

        if (headerRipple != null) {
            headerRipple.stop();
        }
    }

    @Override
    public int getItemCount() {
        // A header plus 12 thumbnails gives 13 rows; with no data, only the header row counts.
        return (hasHeader ? 1 : 0) + (pickerData == null ? 0 : pickerData.getThumbCount());
    }

    @Override
    public void onClick(View view) {
        view.setSelected(true);

        // Deselects the previous view unless the same view is clicked again.
        if (selectedView != null && !selectedView.equals(view)) {
            selectedView.setSelected(false);
        }
        selectedView = view;

        if (itemListener != null) {
            // The tag is the data index set in onBindViewHolder, already minus the header offset.
            int position = (Integer) view.getTag();
            itemListener.onItemClick(pickerData, position);
            EventTracker.EventBuilder builder = EventTracker.builder();
            builder.put("pgtg", "rs_pkr");
            builder.put("cltg", "rs_st_im");
            builder.put("miid", pickerData.getItemId());
            builder.put("miimn", position);
            // Logged as the inverse of hasHeader.
            builder.put("pd", !hasHeader);
            builder.sendClick(context);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // With the header, adapter position 3 binds data index 2; the header row gets no tag.
        int offset = hasHeader ? 1 : 0;
        if (offset > 0 && position == 0) {
            holder.bind(0);
        } else {
            holder.itemView.setTag(position - offset);
            holder.bind(position - offset);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader && position == 0 ? 1 : 0;
    }

    public interface SubscribeListener {
        void onSubscribe();
    }

    public interface ItemClickListener {
        void onItemClick(StickerItem2 data, int position);
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(int position) {
        }
    }

    public class ImageViewHolder extends BaseViewHolder {
        public ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            ImageView labelImage = itemView.findViewById(R.id.labelImage);

        }

        @Override
        public void bind(int position) {
            String path = pickerData.getPath(position);
            // A null or empty path skips loading, so the ImageView keeps whatever it last showed.
            if (!TextUtils.isEmpty(path)) {
                Glide.with(context)
                        .load(path)
                        .into(image);
            }
        }
    }

    public class ActionViewHolder extends BaseViewHolder {

        public RippleView ripple;
        public View subscribeView;

        public ActionViewHolder(View itemView) {
            super(itemView);

            TextView text = itemView.findViewById(R.id.headerText);
            ripple = itemView.findViewById(R.id.ripple);
            subscribeView = itemView.findViewById(R.id.subscribeButton);
        }

        @Override
        public void bind(int position) {

            // The listener is set again on every bind and reads pickerData at click time.
            subscribeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (subscribeListener != null) {
                        subscribeListener.onSubscribe();
                    }

                    EventTracker.EventBuilder builder = EventTracker.builder();
                    builder.put("pgtg", "rs_pkr");
                    builder.put("cltg", "rs_subs_ent");
                    builder.put("miid", pickerData.getItemId());
                    builder.sendClick(context);
                }
            });

            // Records the most recently bound header's ripple so clearRipples can stop it.
            headerRipple = ripple;
        }

    }
}

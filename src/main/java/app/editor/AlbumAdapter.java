/*
 * Shows album folders in a RecyclerView, each row with a rounded cover image, the folder name
 * followed by its count in brackets, and a frame drawable and text colour that mark the selected
 * folder. setItems copies a list into albumItems and redraws every row. Each view holder sizes its
 * images once from the screen width when it is created, and bind then fills it from albumItems at
 * the given position. A tap reads the position stored in the row's tag, moves the selection flag
 * to that folder, reports a page click and passes position and folder to the listener.
 */
package app.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;
import cn.garrilix.lib.utils.DisplayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    public List<AlbumFolder> albumItems = new ArrayList<>();
    /**
     * Read without a null check when a row is tapped, so it must be set through
     * setOnAlbumClickListener before rows can be clicked.
     */
    public OnAlbumClickListener listener;

    public static List<AlbumFolder> getItems(AlbumAdapter adapter) {
        return adapter.albumItems;
    }

    public static OnAlbumClickListener getListener(AlbumAdapter adapter) {
        return adapter.listener;
    }

    public interface OnAlbumClickListener {
        void onAlbumClicked(int position, AlbumFolder item);
    }

    /**
     * Copies the contents rather than keeping the caller's list, so later changes to that list do
     * not reach the adapter. Entries may be null; bind draws those as unselected, unclickable
     * rows.
     */
    public void setItems(List<AlbumFolder> items) {
        this.albumItems.clear();
        this.albumItems.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout params from the XML are kept.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_piacker_album_adapter_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return albumItems.size();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView bgFirst;
        public ImageView bgSecond;
        public ImageView photo;
        public ImageView chooseIcon;

        public TextView descText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            bgFirst = itemView.findViewById(R.id.iv_bg_first);
            bgSecond = itemView.findViewById(R.id.iv_bg_second);
            photo = itemView.findViewById(R.id.iv_photo);
            chooseIcon = itemView.findViewById(R.id.iv_choose_album);
            descText = itemView.findViewById(R.id.tv_desc);
            itemView.setOnClickListener(this);

            // Two sevenths of the screen width minus a 28dp margin. The division runs before the
            // multiplication, so the remainder is dropped. For example, on a 1080px screen where
            // 28dp is 84px: (1080 - 84) / 7 = 142, times 2 = 284px. bgFirst then gets 224px (20dp
            // = 60px narrower) and bgSecond 254px (10dp narrower).
            int itemWidth = (ScreenSize.getScreenWidth() - DisplayUtils.dpToPx(28)) / 7 * 2;
            ViewGroup.LayoutParams bgFirstParams = bgFirst.getLayoutParams();
            bgFirstParams.width = itemWidth - DisplayUtils.dpToPx(20);
            bgFirst.setLayoutParams(bgFirstParams);

            ViewGroup.LayoutParams bgSecondParams = bgSecond.getLayoutParams();
            bgSecondParams.width = itemWidth - DisplayUtils.dpToPx(10);
            bgSecond.setLayoutParams(bgSecondParams);

            ViewGroup.LayoutParams chooseIconParams = chooseIcon.getLayoutParams();
            chooseIconParams.width = itemWidth;
            chooseIcon.setLayoutParams(chooseIconParams);

            // The photo and the frame share the full width, so the frame sits over the cover while
            // the two narrower backgrounds stagger out behind it.
            ViewGroup.LayoutParams photoParams = photo.getLayoutParams();
            photoParams.width = itemWidth;
            photo.setLayoutParams(photoParams);
        }

        public void bind(int position) {
            final AlbumFolder item = albumItems.get(position);
            // A null folder gets tag -1 so onClick ignores taps on it. Only the frame is reset, so
            // the text and photo keep whatever a recycled row last showed.
            if (item == null) {
                itemView.setTag(-1);
                chooseIcon.setImageResource(R.drawable.album_item_normal_bg);
                return;
            }

            // onClick reads this tag to find which folder was tapped.
            itemView.setTag(position);

            //判断选中
            if (item.isSelected()) {
                chooseIcon.setImageResource(R.drawable.album_item_select_bg);
                descText.setTextColor(MainApplication.getAppInstance().getResources().getColor(R.color.album_info_select_color));
            } else {
                chooseIcon.setImageResource(R.drawable.album_item_normal_bg);
                descText.setTextColor(MainApplication.getAppInstance().getResources().getColor(R.color.album_info_normal_color));
            }

            String showText = item.name + "(" + String.valueOf(item.count) + ")";
            descText.setText(showText);

            // CenterCrop runs first so the 4dp corners are rounded on the cropped image that fills
            // the view, not on the uncropped source.
            RequestOptions options = new RequestOptions()
                    .transform(
                            new MultiTransformation<>(
                                    new CenterCrop(),
                                    new RoundedCorners(DisplayUtils.dpToPx(4))
                            )
                    );
            // Loading against the application context ties the request to the app's lifetime
            // rather than to the screen holding the list.
            Glide.with(MainApplication.getAppInstance())
                    .load(item.coverPath)
                    .apply(options)
                    .into(photo);

        }

        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();
            // Skips rows bound to a null folder, which carry tag -1.
            if (position < 0) return;
            if (getItems(AlbumAdapter.this) != null) {
                int count = getItems(AlbumAdapter.this).size();
                // Clearing every non-null entry first keeps at most one folder selected.
                for (int i = 0; i < count; i++) {
                    if (getItems(AlbumAdapter.this).get(i) != null) {
                        getItems(AlbumAdapter.this).get(i).setSelected(false);
                    }
                }
                // No notify call follows, so frames and text colours on screen change only once
                // the rows are bound again.
                getItems(AlbumAdapter.this).get(position).setSelected(true);
            }
            StatsReporter.getInstance(MainApplication.getAppInstance())
                    .reportPageClick("pg_abm", "2");
            getListener(AlbumAdapter.this).onAlbumClicked(position, getItems(AlbumAdapter.this).get(position));
        }
    }
}

package app.editor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garrilix.motu.imagepicker.ImagePickerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The image picker's grid. Position 0 (view type 0, a full row) is the strip of albums; a tap on
 * an album shows its pictures, and the "all pictures" album (no path) shows every picture. The
 * other positions are the pictures' thumbnails; a tap hands the picture to the listener. The
 * picker's onward bundle changes nothing in the grid.
 */
public class AlbumPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnImageClickListener {
        void onItemClick(LabeledId image);
    }

    public final ImagePickerActivity activity;
    public final AlbumAdapter albumAdapter = new AlbumAdapter();
    public final List<LabeledId> images = new ArrayList<LabeledId>();
    public OnImageClickListener listener;

    public AlbumPickerAdapter(ImagePickerActivity activity, Bundle extras) {
        this.activity = activity;
        albumAdapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClicked(int position, AlbumFolder item) {
                if (item.path == null) {
                    AlbumPickerAdapter.this.activity.refreshViews();
                } else {
                    AlbumPickerAdapter.this.activity.selectAlbum(item);
                }
                albumAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows these pictures. fromCamera (the picker was opened by the camera) gives the same grid.
     */
    public void setImages(List<LabeledId> images, boolean fromCamera) {
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    public void setAlbums(List<AlbumFolder> albums) {
        albumAdapter.setItems(albums);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return images.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            RecyclerView albumList = new RecyclerView(parent.getContext());
            albumList.setLayoutManager(new LinearLayoutManager(parent.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            albumList.setAdapter(albumAdapter);
            albumList.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(albumList) {
            };
        }
        ImageView thumb = new ImageView(parent.getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
        thumb.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new RecyclerView.ViewHolder(thumb) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            return;
        }
        final LabeledId image = images.get(position - 1);
        ImageView thumb = (ImageView) holder.itemView;
        int size = thumb.getLayoutParams().height;
        ImageLoader2.getInstance(activity).loadImage(image.label, size, 0, thumb, size, size);
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(image);
                }
            }
        });
    }
}

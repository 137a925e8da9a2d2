/*
 * Adapts a list of picked images for a CustomGridView: setItems replaces the contents and notifies
 * the grid, and getView fills square cells sized to the grid's column width, loading ImageItem
 * entries from their file paths through Glide.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garrilix.motu.collage.ImagePickerActivity;
import cn.garrilix.motu.view.CustomGridView;
import cn.garrilix.motu.view.ForegroundImageView;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

public class ImagePickerAdapter extends BaseAdapter {
    public ImagePickerActivity activity;
    public List<Object> items = new ArrayList<>();

    public ImagePickerAdapter(final ImagePickerActivity activity) {
        this.activity = activity;
    }

    public void setItems(final List<ImageItem> list, final boolean b) {
        this.items.clear();
        this.items.addAll(list);
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(final int position) {
        return this.items.get(position);
    }

    public long getItemId(final int position) {
        return position;
    }

    public int getItemViewType(final int position) {
        // ImageItem entries get type 0, and any other object gets type 1.
        return (this.items.get(position) instanceof ImageItem) ? 0 : 1;
    }

    @SuppressLint({"NewApi"})
    public View getView(int n, View view, final ViewGroup viewGroup) {
        final Object item = this.items.get(n);
        final int itemViewType = this.getItemViewType(n);
        // Builds a new ForegroundImageView only when there is no view to recycle and the type is 0
        // or 2; a recycled view is reused as is.
        if (view == null && (itemViewType == 0 || itemViewType == 2)) {
            final ForegroundImageView foregroundImageView = new ForegroundImageView(this.activity);
            view = foregroundImageView;
            foregroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            foregroundImageView.setBackgroundColor(this.activity.getResources().getColor(R.color.content_background_color));
        }
        // The parent must be a CustomGridView; n now holds its column width, which sets both sides
        // of the cell.
        n = ((CustomGridView)viewGroup).getColumnWidth();
        switch (itemViewType) {
            case 2: {
                final ImageView imageView = (ImageView)view;
                imageView.setLayoutParams(new AbsListView.LayoutParams(n, n));
                imageView.setImageDrawable(null);
                imageView.setImageResource(R.drawable.photo_icon);
                break;
            }
            case 0: {
                final ImageItem imageItem = (ImageItem)item;
                final ImageView imageView = (ImageView)view;
                imageView.setLayoutParams(new AbsListView.LayoutParams(n, n));
                final Uri url = Uri.fromFile(new File(imageItem.path));
                // Clearing the drawable first stops a recycled cell from showing its previous
                // image while Glide loads the file URI.
                imageView.setImageDrawable(null);
                Glide.with(this.activity).load(url).into(imageView);
                break;
            }
        }
        return view;
    }

    public int getViewTypeCount() {
        // Must exceed every type that getItemViewType returns; 3 covers types 0 to 2.
        return 3;
    }
}

/*
 * Feeds the image picker's grid: setImages replaces the item list and asks the grid to redraw, and
 * getView builds square thumbnail views sized to the grid's column width. Each bound thumbnail
 * opens its item in the activity when tapped and loads the item's label through Glide as a file
 * path. Entries that are not LabeledId count as a second view type.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garrilix.motu.imagepicker.OldImagePickerActivity;
import cn.garrilix.motu.view.CustomGridView;
import cn.garrilix.motu.view.ForegroundImageView;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

/**
 * Adapter for the image picker grid.
 */
public class ImageGridAdapter extends BaseAdapter {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_MENU = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    public List<Object> items = new ArrayList<Object>();

    public OldImagePickerActivity activity;

    public ImageGridAdapter(OldImagePickerActivity oldImagePickerActivity) {
        activity = oldImagePickerActivity;
    }

    public void setImages(List<LabeledId> images) {
        items.clear();
        // The items are added after clearing into the adapter's own list, so later changes to the
        // caller's list do not reach the grid.
        items.addAll(new ArrayList<Object>(images));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a LabeledId, null included, is reported as TYPE_MENU.
        return items.get(position) instanceof LabeledId ? TYPE_IMAGE : TYPE_MENU;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        int type = getItemViewType(position);
        // The parent must be a CustomGridView; its column width sets both sides of a new
        // thumbnail.
        int width = ((CustomGridView)parent).getColumnWidth();

        if (convertView == null) {
            if (type == TYPE_IMAGE) {
                ForegroundImageView imageView = new ForegroundImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundColor(
                        activity.getResources().getColor(R.color.content_background_color));
                imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
                convertView = imageView;
            } else {
                return null;
            }
        }

        if (item == null) {
            return convertView;
        }

        if (type == TYPE_IMAGE) {
            final LabeledId labeledId = (LabeledId)item;
            ImageView iv = (ImageView)convertView;
            // The listener is set on every bind, so a recycled view opens the item it now shows.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openPhoto(labeledId);
                }
            });

            if (!TextUtils.isEmpty(labeledId.label)) {
                // label is used as a file path. Its file URI is loaded as is, keeping percent
                // escapes.
                Uri uriEscaped = Uri.fromFile(new File(labeledId.label));
                // Clearing first keeps a recycled view from showing its previous image while the
                // load runs; with an empty label the old image stays.
                iv.setImageDrawable(null);
                Glide
                        .with(activity)
                        .load(uriEscaped)
                        .into(iv);
            }
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setImages reorders the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}

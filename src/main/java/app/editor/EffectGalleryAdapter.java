/*
 * A list adapter for a row of effect buttons. The constructor reads a typed array of resource ids;
 * each id names a nested typed array that becomes a ToolItem and whose first entry is the icon.
 * getView reuses row views through ViewHolder and binds label, hint, tag, icon and selection for
 * each position. The outer typed array is recycled as soon as the constructor's loadItems call
 * returns, so loadItems relies on running before that.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.utils.DisplayUtils;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

public class EffectGalleryAdapter extends BaseAdapter {

    public static class ViewHolder {
        public TextView labelView;
        public ImageView iconView, lockIcon;
        public RelativeLayout itemLayout;
        public int itemWidth;
        /**
         * Caches the child views once per row view, and the row width fixed by the adapter.
         */
        public ViewHolder(Context context, View view, int width) {
            labelView = (TextView) view.findViewById(R.id.text);
            iconView = (ImageView) view.findViewById(R.id.effect_icon);
            lockIcon = (ImageView) view.findViewById(R.id.image_locked);
            itemLayout = (RelativeLayout) view.findViewById(R.id.itemlayout);
            itemWidth = width;
        }

        public void bind(ToolItem item, Drawable iconDrawable, boolean selected, int position) {
            // For a null item the row keeps whatever a previous bind left in it.
            if (item == null)
                return;
            lockIcon.setVisibility(View.INVISIBLE);
            labelView.setText(item.getValue());
            labelView.setHint(item.getName());
            labelView.setTag(item.getLabel());
            iconView.setImageDrawable(iconDrawable);
            iconView.setSelected(selected);
            // Each row gets the adapter's width and a fixed height of 44 dp.
            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
                    DisplayUtils.dpToPx(44.0F)));
        }

    }

    public Context context;
    public TypedArray iconAttributes;
    public int count;
    public List<Drawable> drawables;
    public ToolItem[] items;
    /**
     * -1 marks no row as selected, since positions start at 0.
     */
    public int selectedIndex = -1;
    public int itemSize;

    public EffectGalleryAdapter(Activity activity, int icons, int width) {
        context = activity;
        iconAttributes = activity.getResources().obtainTypedArray(icons);
        count = iconAttributes.length();
        drawables = new ArrayList<Drawable>();
        items = new ToolItem[count];
        itemSize = width;
        loadItems();
        iconAttributes.recycle();
    }

    public void loadItems() {
        Resources res = context.getResources();
        for (int i = 0; i < count; ++i) {

            // A 0 returned for a missing id is passed straight to obtainTypedArray.
            int resId = iconAttributes.getResourceId(i, 0);
            TypedArray ar = res.obtainTypedArray(resId);
            items[i] = new ToolItem(ar);
            Drawable drawable = ar.getDrawable(0);
            // The bounds are set to the icon's intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawables.add(drawable);
            ar.recycle();
        }
    }

    /**
     * Nothing is notified here; the highlight moves only when rows are rebound.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getLayoutId() {
        return R.layout.item_bounce_gallery_edit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If inflating or binding throws, the error is printed and convertView is returned as it
        // stands; it is null when inflation itself failed.
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(getLayoutId(), parent, false);
                holder = new ViewHolder(context,convertView, itemSize);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bind(items[position], drawables.get(position),
                    position == selectedIndex, position);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

}

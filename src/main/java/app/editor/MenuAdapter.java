/*
 * RecyclerView adapter for a fixed five-entry menu. Four entries report their action index (0 to
 * 3) to an OnSelectListener and become the single selected item. The fifth only plays a shake on
 * its icon. Selection is kept two ways: a selected flag on each MenuItem survives recycling, and
 * selectedView tracks the view currently showing it. onBindViewHolder and the click handler keep
 * the two in step.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ItemHolder> {

    public Context context;
    public List<MenuItem> items;
    public View selectedView;
    public OnSelectListener listener;

    public MenuAdapter(Context context, OnSelectListener listener) {
        // Stores the application context, which is used for item strings, icons and inflation.
        this.context = context.getApplicationContext();
        this.listener = listener;
        items = new ArrayList<>();
        addItem(R.drawable.firstMenuIcon, R.string.firstMenuTitle, 0);
        addItem(R.drawable.secondMenuIcon, R.string.secondMenuTitle, 1);
        addItem(R.drawable.thirdMenuIcon, R.string.thirdMenuTitle, 2);
        addItem(R.drawable.fourthMenuIcon, R.string.fourthMenuTitle, 3);
        addItem(R.drawable.lastMenuIcon, R.string.lastMenuTitle, RATE);
        // The first entry starts selected, and its view becomes selectedView when it is first
        // bound.
        items.get(0).selected = true;
    }

    /**
     * Each item gets its own anonymous listener instance. Later, the selected item is found by
     * comparing listener identity.
     */
    public final void addItem(int drawableRes, int stringRes, int action) {
        items.add(new MenuItem(context.getResources().getString(stringRes),
                context.getResources().getDrawable(drawableRes),
                isEnabled(), new View.OnClickListener() {
            @Override
            public void onClick(final View itemView) {
                if (action == RATE)
                {
                    // This entry only shakes its icon instead of being selected
                    ValueAnimator va = ValueAnimator.ofInt(0, -10, 0, 10, 0, -10, 0).setDuration(400);
                    // Rotates the icon through 0, -10, 0, 10, 0, -10, 0 degrees over 400 ms. The
                    // listener is never told about this entry.
                    final View icon = itemView.findViewById(R.id.menuItemIcon);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            icon.setRotation(value);
                        }
                    });
                    va.start();
                    return;
                }
                // Without a listener, a click changes no selection at all.
                if (listener != null) {
                    itemView.setSelected(true);
                    if (selectedView != null && !selectedView.equals(itemView))
                        selectedView.setSelected(false);
                    selectedView = itemView;
                    for (MenuItem menuItem : items)
                        menuItem.selected = menuItem.clickListener == this;
                    // isEnabled always returns true, so the second argument is always true.
                    listener.onSelect(action, isEnabled());
                }
            }
        }));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Reconciles selectedView with recycled views. A view that showed the selected item but
        // now holds another one stops being selectedView, so a later click does not deselect it.
        MenuItem item = items.get(position);
        holder.bind(item);
        if (item.selected)
            selectedView = holder.itemView;
        else if (holder.itemView == selectedView)
            selectedView = null;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.menuItem, parent, false));
    }

    /**
     * Always true, and passed both into each MenuItem and to onSelect.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;

        public ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.menuItemIcon);
            title = itemView.findViewById(R.id.menuItemTitle);
        }

        public void bind(MenuItem item) {
            image.setImageDrawable(item.icon);
            title.setText(item.title);
            // The listener is reassigned on every bind, so a recycled view acts for the item it
            // currently shows.
            itemView.setOnClickListener(item.clickListener);
            itemView.setSelected(item.selected);
        }
    }

    public static class MenuItem {
        public String title;
        public Drawable icon;
        public View.OnClickListener clickListener;
        public boolean selected;

        public MenuItem(String title, Drawable icon, boolean enabled, View.OnClickListener clickListener) {
            this.title = title;
            this.icon = icon;
            this.clickListener = clickListener;
            selected = false;
        }
    }

    public interface OnSelectListener {
        void onSelect(int action, boolean selected);
    }

    /**
     * Sits outside the 0 to 3 range used by the selectable entries.
     */
    private static final int RATE = -1;
}

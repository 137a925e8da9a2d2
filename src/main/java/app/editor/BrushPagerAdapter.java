package app.editor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.model.DrawBrush;

/**
 * The mosaic tool's brush pages: 12 brushes a page (6 by 2), the selected one marked on a tile; a
 * tap reports the brush to the listener, which ignores locked brushes, and moves the mark to an
 * unlocked one.
 */
public class BrushPagerAdapter extends LoopPagerAdapter {

    private static final int PAGE_SIZE = 12;

    public interface BrushClickListener {
        void clickBrush(DrawBrush brush);
    }

    private List<DrawBrush> brushes = new ArrayList<DrawBrush>();
    private BrushClickListener listener;
    private int selectedPosition = -1;

    public BrushPagerAdapter(Activity activity, ProductType productType, ScreenControl screenControl,
                             LayoutController layoutController) {
        super(activity);
    }

    public void setBrushes(List<DrawBrush> list) {
        brushes = list == null ? new ArrayList<DrawBrush>() : list;
        pageCount = (brushes.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        refreshPages();
    }

    public void setListener(BrushClickListener listener) {
        this.listener = listener;
    }

    /**
     * The brush at a list position, or null outside the list.
     */
    public DrawBrush getBrush(int position) {
        return position >= 0 && position < brushes.size() ? brushes.get(position) : null;
    }

    /**
     * The list position of the brush with the given product id, or -1.
     */
    public int getPositionById(int id) {
        for (int i = 0; i < brushes.size(); i++) {
            if (brushes.get(i).getProductId() == id) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        refreshPages();
    }

    /**
     * How many of the brushes are unlocked.
     */
    public int getUnlockLevel() {
        int count = 0;
        for (DrawBrush brush : brushes) {
            if (!brush.isLocked()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(PAGE_SIZE / 2);
        int padding = (int) (5 * context.getResources().getDisplayMetrics().density);
        for (int i = page * PAGE_SIZE; i < Math.min(brushes.size(), (page + 1) * PAGE_SIZE); i++) {
            final DrawBrush brush = brushes.get(i);
            final int position = i;
            ImageView icon = new ImageView(context);
            icon.setImageBitmap(brush.getIconBitmap());
            icon.setBackgroundResource(R.drawable.mosaic_tool_bg);
            icon.setPadding(padding, padding, padding, padding);
            icon.setSelected(i == selectedPosition);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.clickBrush(brush);
                    }
                    if (!brush.isLocked()) {
                        setSelectedPosition(position);
                    }
                }
            });
            grid.addView(icon);
        }
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int page, Object object) {
        container.removeView((View) object);
    }
}

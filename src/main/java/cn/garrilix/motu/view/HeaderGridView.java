package cn.garrilix.motu.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with full-width header views above its items. Each header takes a whole row: its
 * first cell holds the header stretched to the grid's width, the other cells stay empty. Item
 * clicks report positions counted from the first item, so a header gives a negative position.
 */
public class HeaderGridView extends GridView {

    public final List<View> headers = new ArrayList<View>();
    public ListAdapter itemAdapter;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeader(View header) {
        headers.add(header);
        if (itemAdapter != null) {
            setAdapter(itemAdapter);
        }
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public int columns() {
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    /** The cells taken by the headers, before the first item. */
    public int headerCells() {
        return headers.size() * columns();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        if (old instanceof HeaderAdapter) {
            HeaderAdapter wrapper = (HeaderAdapter) old;
            wrapper.items.unregisterDataSetObserver(wrapper.observer);
        }
        itemAdapter = adapter;
        super.setAdapter(adapter == null || headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - headerCells(), id);
            }
        });
    }

    /**
     * Holds a header and measures it at the grid's full width rather than one column's.
     */
    public class FullWidthCell extends FrameLayout {
        public FullWidthCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * The items after the header rows; header cells come first.
     */
    public class HeaderAdapter extends BaseAdapter {
        public final ListAdapter items;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        public HeaderAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : items.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && items.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCells() ? items.getViewTypeCount() : items.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return items.getView(position - headerCells(), convertView, parent);
            }
            View header = headers.get(position / columns());
            if (position % columns() != 0) {
                // The rest of the header's row: as tall as the header, empty.
                View rest = new View(parent.getContext());
                rest.setMinimumHeight(header.getHeight());
                rest.setVisibility(INVISIBLE);
                return rest;
            }
            if (header.getParent() instanceof FullWidthCell) {
                // The header's own cell, so the cell that shows keeps it.
                return (View) header.getParent();
            }
            FullWidthCell cell = new FullWidthCell(parent.getContext());
            cell.addView(header);
            return cell;
        }
    }
}

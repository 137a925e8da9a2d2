/*
 * Shows crop aspect ratios from CropScaleAdapter in a horizontal list with 24 dp gaps. Picking an
 * item highlights it in the adapter and passes the item's float scale to the registered listener,
 * with move set to false. The adapter holds the selected position.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.utils.DisplayUtils;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.selfie.beautycam.camera.makeup.R;

import app.editor.ClickThrottle;
import app.editor.CropScaleAdapter;

public class CropBarLayout extends RelativeLayout implements AdapterView.OnItemClickListener {
    public interface OnCropScaleChangedListener {
        public void onCropScaleChanged(float scale, boolean move);
    }

    public OnCropScaleChangedListener cropScaleListener = null;
    public HorizontalListView cropScaleList;
    public View rootView;

    public CropBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.crop_bar_layout, this);

        cropScaleList = (HorizontalListView)rootView.findViewById(R.id.crop_scale_list);
        CropScaleAdapter adapter = new CropScaleAdapter(context);
        cropScaleList.setAdapter(adapter);
        cropScaleList.setOnItemClickListener(this);
        // The 24 dp gap is converted to pixels for the current screen density.
        int width = DisplayUtils.dpToPx(24);
        cropScaleList.setDividerWidth(width);
    }

    public void reset() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        CropScaleAdapter adapter = (CropScaleAdapter)adapterView.getAdapter();
        // The adapter's item must be a Float, which is unboxed here to a float.
        float scale = (Float)adapter.getItem(position);
        // The highlight and the callback happen only when tryAcquire returns false. Otherwise the
        // tap changes nothing.
        if (!ClickThrottle.tryAcquire()) {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            if (this.cropScaleListener != null) {
                cropScaleListener.onCropScaleChanged(scale, false);
            }
        }
    }

    public void setCropScaleChangedListener(OnCropScaleChangedListener listener) {
        this.cropScaleListener = listener;
    }

}

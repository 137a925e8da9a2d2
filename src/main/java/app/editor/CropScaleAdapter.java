package app.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrilix.lib.utils.DisplayUtils;

import com.selfie.beautycam.camera.makeup.R;

/**
 * The crop bar's ratios (width / height); 0 is the free crop. The selected ratio is highlighted.
 */
public class CropScaleAdapter extends BaseAdapter {

    private static final float[] SCALES = {0f, 1f, 3f / 4f, 4f / 3f, 9f / 16f, 16f / 9f};
    private static final String[] LABELS = {null, "1:1", "3:4", "4:3", "9:16", "16:9"};

    private final Context mContext;
    private int mSelectedPosition = 0;

    public CropScaleAdapter(Context context) {
        mContext = context;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        return SCALES.length;
    }

    @Override
    public Object getItem(int position) {
        return SCALES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        view.setGravity(Gravity.CENTER);
        // a finger-sized target: 6 items 40dp wide with the bar's 24dp gaps fill a 360dp screen
        view.setMinWidth(DisplayUtils.dpToPx(40));
        view.setMinHeight(DisplayUtils.dpToPx(48));
        view.setText(LABELS[position] != null ? LABELS[position] : mContext.getString(R.string.edit_crop));
        view.setTextColor(position == mSelectedPosition ? Color.YELLOW : Color.WHITE);
        return view;
    }
}

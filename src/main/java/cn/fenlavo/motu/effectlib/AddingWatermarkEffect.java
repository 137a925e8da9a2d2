/*
 * Keeps the watermark choice in the WatermarkManager singleton. initEffect, run by both perform
 * variants, builds a WatermarkAdapter over the manager's list and stored index and registers this
 * class as the list's click listener. Clicks move only the adapter's highlight and the overlay
 * preview, and onOk copies the adapter index into selectedIndex, so initEffect must have run
 * before onOk reads mAdapter.
 */
package cn.fenlavo.motu.effectlib;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import app.editor.BitmapUtils2;
import app.editor.WatermarkManager;
import app.editor.LayoutController2;
import app.editor.ImageSource;

import app.imagelayer.ImageLayer;

/**
 * Lists the WatermarkManager watermarks in the effect list. A click previews a watermark on the main
 * overlay. Only onOk stores the choice. onAdding adds nothing, and onCancel keeps the stored
 * selection.
 */
public class AddingWatermarkEffect extends AddingEffect implements AdapterView.OnItemClickListener {

    private WatermarkManager mWatermarkManager;

    private WatermarkAdapter mAdapter;

    public AddingWatermarkEffect(LayoutController2 controller) {
        super(controller);
        mToastID = 0;
        mWatermarkManager = WatermarkManager.getInstance(mContext);
    }

    @Override
    public ImageLayer onAdding(Bitmap bitmap, Object effID) {
        return null;
    }

    @Override
    public boolean onCancel() {
        return true;
    }

    @Override
    public boolean onOk() {
        // Stores -1 when the stored index was out of range and no item has been clicked since.
        mWatermarkManager.selectedIndex = mAdapter.getSelectedItemId();
        return true;
    }

    @Override
    public void perform() {
        super.perform();
        initEffect();
    }

    @Override
    public void perform(String menuResType, int resId) {
        super.perform(menuResType, resId);
        initEffect();
    }

    private void initEffect() {
        final AdapterView effectList = getLayoutController().getEffectList();
        effectList.setVisibility(View.VISIBLE);
        // A fresh adapter per perform; an out-of-range stored index leaves it with no highlighted
        // item.
        mAdapter = new WatermarkAdapter(mWatermarkManager.watermarks, mWatermarkManager.selectedIndex);
        effectList.setAdapter(mAdapter);
        effectList.setSelection(mWatermarkManager.selectedIndex);
        effectList.setOnItemClickListener(this);
        // The preview starts from the manager's current watermark.
        this.getScreenControl().getMainOverlay().setCurrentItem(mWatermarkManager.getCurrentWatermark());
    }

    @Override
    public void updateView(String menuResType, int resId) {
        super.updateView(menuResType, resId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageSource ground = (ImageSource) mAdapter.getItem(position);
        // The highlight is updated before the preview; setSelectedItemId redraws the list through
        // notifyDataSetChanged.
        mAdapter.setSelectedItemId(position);
        getScreenControl().getMainOverlay().setCurrentItem(ground);
    }

    public class WatermarkAdapter extends BaseAdapter {
        /**
         * -1 means no item is highlighted; the constructor and the setter both ignore indexes
         * outside 0 to size - 1.
         */
        private int mSelectedItemId = -1;
        private List<ImageSource> mWatermarks;

        public WatermarkAdapter(List<ImageSource> watermarks, int selectedItemId) {
            mWatermarks = watermarks;
            if (selectedItemId >= 0 && selectedItemId < mWatermarks.size()) {
                mSelectedItemId = selectedItemId;
            }
        }

        @Override
        public int getCount() {
            return mWatermarks.size();
        }

        @Override
        public Object getItem(int position) {
            return mWatermarks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, so the selected id is a list position.
            return position;
        }

        public int getSelectedItemId() {
            return mSelectedItemId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageSource pageItem = mWatermarks.get(position);
            Bitmap bitmap = pageItem.getBitmap();
            if (position == mSelectedItemId) {
                // The highlighted item shows a framed copy from BitmapUtils2.addDefaultFrame; if
                // that returns null the plain bitmap is shown.
                Bitmap selected = BitmapUtils2.addDefaultFrame(bitmap, bitmap.getWidth() + 1,
                        bitmap.getWidth() + 1, 4.0f, 3);
                if (selected != null) {
                    bitmap = selected;
                }
            }
            RelativeLayout view = null;
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row is reused only when it is a RelativeLayout; otherwise watermark_item
            // is inflated with the parent for layout params but not attached to it.
            if (convertView != null && convertView instanceof RelativeLayout) {
                view = (RelativeLayout) convertView;
            } else {
                view = (RelativeLayout) inflater.inflate(R.layout.watermark_item, parent, false);
            }
            ((ImageView) view.findViewById(R.id.watermark_image)).setImageBitmap(bitmap);

            View vip = view.findViewById(R.id.vip_badge);

            // The VIP badge is set on every bind, since a reused row may still carry the previous
            // item's state.
            vip.setVisibility(pageItem.isVip() ? View.VISIBLE : View.GONE);

            return view;
        }

        public void setSelectedItemId(int selectedItemId) {
            // Out-of-range positions are ignored and trigger no refresh.
            if (selectedItemId >= 0 && selectedItemId < mWatermarks.size()) {
                mSelectedItemId = selectedItemId;
                this.notifyDataSetChanged();
            }
        }
    }

}

/*
 * A Gallery that shows an endless, looping strip of sticker banners. initGallery installs a single
 * StickerAdapter as adapter, click listener and selection listener, and selects a position deep
 * inside a range of Integer.MAX_VALUE items. It then starts loadStickers, which reads a
 * locale-specific asset on a worker thread and hands the parsed products to the adapter on the
 * main thread. Banner images come from a fixed table of three, while click targets come from the
 * loaded products, each indexed by position modulo its own size. When reflection succeeds, flings
 * are rerouted through Gallery's private fling runnable with a clamped velocity.
 */
package cn.garrilix.motu.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.motu.materialstore.MaterialDetailActivity;
import cn.garrilix.motu.materialstore.ProductInformation;

import com.selfie.beautycam.camera.makeup.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.editor.AppPrefs;
import app.editor.AppUtils;
import app.editor.BackgroundExecutor;
import app.editor.StatsReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.editor.LocaleUtils2;

public class GalleryView extends Gallery {

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGallery();
    }

    public GalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGallery();
    }

    /**
     * The main-thread Runnable in loadStickers uses this to reach the adapter.
     */
    public static GalleryView.StickerAdapter adapterOf(GalleryView x) {
        return x.adapter;
    }

    public static String stickerJsonOf(GalleryView x) {
        return x.getStickerJson();
    }

    /**
     * Stored as the tag of each inflated item view, so recycled views skip the findViewById
     * lookups.
     */
    public static class ItemHolder {
        public ImageView image;
        public ImageView adFlag;
    }

    public class StickerAdapter extends BaseAdapter implements OnItemClickListener, OnItemSelectedListener {

        /**
         * The banner image table. getView and both stats events index it with position % 3,
         * regardless of how many products are loaded.
         */
        public int[] bannerIds = new int[]{
                R.drawable.sticker_banner1,
                R.drawable.sticker_banner2,
                R.drawable.sticker_banner3
        };

        /**
         * Null until loadStickers delivers, and null again if reading or parsing fails.
         */
        public ArrayList<ProductInformation> items;

        @Override
        public int getCount() {
            // Reports a practically unbounded count so the strip can scroll either way; positions
            // are folded back with modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public ProductInformation getItem(int position) {
            if (items != null && items.size() > 0) {
                // Example: with 5 items, position 12 maps to item 2. Returns null before loading
                // and for an empty list.
                return items.get(position % items.size());
            }
            return null;
        }

        public static void updateItems(StickerAdapter target, ArrayList<ProductInformation> items) {
            target.setItems(items);
        }

        public final void setItems(ArrayList<ProductInformation> newItems) {
            // The previous list is emptied before the reference is replaced.
            if (items != null) {
                items.clear();
            }
            items = newItems;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Status 0 shows the image, 1 hides it, and any other value leaves it unchanged.
         */
        public void setAdVisibility(ItemHolder holder,int status){
            if (status == 0) {
                holder.image.setVisibility(View.VISIBLE);

            } else if (status == 1) {
                holder.image.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.sticker_gallery_item_layout, null);
                RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.gallery_item_image);
                ImageView adFlag = (ImageView) convertView.findViewById(R.id.ad_flag);
                ImageView targetView = (ImageView) layout.findViewById(R.id.imageview);
                holder = new ItemHolder();
                holder.image = targetView;
                holder.adFlag = adFlag;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // The banner depends only on position, not on the loaded products; the ad flag is
            // always hidden and the image always shown.
            holder.image.setImageResource(bannerIds[position % bannerIds.length]);
            holder.adFlag.setVisibility(View.GONE);
            setAdVisibility(holder, 0);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProductInformation information = getItem(position);
            // Products with a non-null tag, and clicks made before loading finishes, open nothing,
            // but the counter update and click event below still run.
            if (information != null && information.getTag() == null) {
                Intent intent = new Intent(getContext(), MaterialDetailActivity.class);
                intent.putExtra("production", information);
                getContext().startActivity(intent);
            }

            // Any click raises the stored auto-scroll count to at least 3; higher values are kept.
            if (AppPrefs.getAutoScrollCount() < 3) {
                AppPrefs.setAutoScrollCount(3);
            }

            try {
                JSONObject exAttr = new JSONObject();
                exAttr.put("event", "ck");
                // Reports the banner slot, 0 to 2, rather than the raw position. If a
                // JSONException occurs it is dropped and no event is sent.
                exAttr.put("pos", position % bannerIds.length);
                StatsReporter.getInstance(getContext()).sendEvent("sbjk", exAttr);
            } catch (JSONException e) {
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                JSONObject exAttr = new JSONObject();
                // Sent on every selection change, with the same slot numbering as clicks.
                exAttr.put("event", "sh");
                exAttr.put("pos", position % bannerIds.length);
                StatsReporter.getInstance(getContext()).sendEvent("sbjk", exAttr);
            } catch (JSONException e) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private String getStickerJson() {
        final String lang = LocaleUtils2.getLanguage(getContext());
        // Any language code starting with zh gets the Chinese list. Everything else, including a
        // null language, gets the default list.
        if (lang != null && lang.startsWith("zh")) {
            return "stickers/stickers_zh.json";
        } else {
            return "stickers/stickers.json";
        }
    }

    public final void initGallery() {
        adapter = new StickerAdapter();
        // The same adapter instance also serves as the click and selection listener, so it has to
        // exist before these three calls.
        setAdapter(adapter);
        setOnItemClickListener(adapter);
        setOnItemSelectedListener(adapter);
        // Starting far from position 0 lets the user scroll left as well as right. Since
        // 1073741825 % 3 is 2, the third banner is shown first.
        setSelection(1073741825);
        // Loading is asynchronous, so the adapter has no products during the first layouts.
        loadStickers();

        // Grab Gallery's private fling runnable so flings can be started with a clamped velocity.
        try {
            Field field = Gallery.class.getDeclaredField("mFlingRunnable");
            field.setAccessible(true);
            // If any reflective step fails, the exception is swallowed and one or both fields can
            // stay null, which sends onFling down the plain Gallery path.
            flingRunnable = field.get(this);
            Class<?> classFling = Class.forName("android.widget.Gallery$FlingRunnable");
            startFlingMethod = classFling.getDeclaredMethod("startUsingVelocity", int.class);
            startFlingMethod.setAccessible(true);

        } catch (Exception e) {
        }
    }

    public final void loadStickers() {
        // Asset read and parsing run off the main thread, and setItems is posted back to the main
        // thread.
        BackgroundExecutor.postToWorker(new Runnable() {
            @Override
            public void run() {
                String stickerData = AppUtils.readAssetText(getContext(), getStickerJson());
                ArrayList<ProductInformation> items = null;
                if (!TextUtils.isEmpty(stickerData)) {
                    try {
                        JSONObject obj = new JSONObject(stickerData);
                        // getJSONObject and getJSONArray throw instead of returning null when a
                        // key is missing, so a missing data or list key leaves items null.
                        JSONObject dataObject = obj.getJSONObject("data");
                        if (dataObject != null) {
                            JSONArray list = dataObject.getJSONArray("list");
                            if (list != null) {
                                items = new ArrayList<ProductInformation>();
                                int count = list.length();
                                // Together the two loops add every entry in list order; with count
                                // 5, the first covers indices 0 and 1 and the second covers 2 to
                                // 4. optJSONObject yields null for entries that are not objects,
                                // and that null is passed to ProductInformation as is.
                                for (int i = 0; i < count / 2; i++) {
                                    items.add(new ProductInformation(list.optJSONObject(i)));
                                }
                                for (int i = count / 2; i < count; i++) {
                                    items.add(new ProductInformation(list.optJSONObject(i)));
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                // Copied into a final local so the posted Runnable can capture it. A null result
                // also replaces the adapter's current items.
                final ArrayList<ProductInformation> loaded = items;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        StickerAdapter.updateItems(adapterOf(GalleryView.this), loaded);
                    }
                });
            }
        });
    }

    public StickerAdapter adapter;
    /**
     * Both are null when reflection failed in initGallery.
     */
    public Object flingRunnable;
    public Method startFlingMethod;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (null != flingRunnable && null != startFlingMethod) {
            // Super is called with zero velocity, and the fling is then restarted with the clamped
            // value.
            super.onFling(e1, e2, 0, 0);
            float velocity = velocityX;
            if (velocity > 3000) {
                velocity = 3000;
            } else if (velocity < -3000) {
                // Example: velocityX 5200 is clamped to 3000 and startUsingVelocity receives
                // -3000, while -1200 passes unclamped and becomes 1200.
                velocity = -3000;
            }
            try {
                startFlingMethod.invoke(flingRunnable, -(int) velocity);
            } catch (Exception e) {
            }
        } else {
            super.onFling(e1, e2, velocityX, velocityY);
        }
        // The fling is always reported as consumed, on both paths.
        return true;
    }
}

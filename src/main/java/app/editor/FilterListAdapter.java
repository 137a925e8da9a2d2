/*
 * Backs a filter picker list whose position 0 is a fixed header and whose positions 1 to n show
 * filters[position - 1]. The constructor starts LoadFiltersTask on the thread pool. That task
 * collects downloaded filters from per-id directories and built-in ones from resource arrays, then
 * renders a rounded thumbnail of the host's main bitmap through each filter. Back on the UI thread
 * it swaps the new list in, refreshes the views and reports to the listener. The loading and
 * loaded flags let a listener registered later still receive the outcome.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenlavo.lib.filters.onekey.CustomOneKeyFilter;
import cn.fenlavo.motu.effectlib.EffectFactory;
import cn.fenlavo.motu.material.model.ImageFilters;
import cn.fenlavo.motu.material.utils.ProductType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilterListAdapter extends BaseAdapter {
    public ImageEditor host;
    public Context context;

    /**
     * Null until a load succeeds; while it is null the list shows only the header.
     */
    public ArrayList<ImageFilters> filters = null;
    /**
     * Product id of the highlighted filter, not a position; -1 means none.
     */
    public int selectedId = -1;

    public boolean loaded;
    public boolean loading;

    public OnLoadListener listener;

    public Bitmap sourceBitmap;

    public ProductType productType;

    public static interface OnLoadListener {
        public void onLoaded(boolean success);
    }

    @Override
    public int getCount() {
        // One extra row for the header, so 5 filters give a count of 6, and an empty or unloaded
        // list gives 1.
        return this.filters != null ? this.filters.size() + 1 : 1;
    }

    @Override
    public long getItemId(int position) {
        // The header and out-of-range rows report -1.
        return getItem(position) != null ? getItem(position).getProductId() : -1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        try {
            ViewHolder viewHolder = null;
            // A recycled view is reused only if it is a LinearLayout carrying the ViewHolder tag
            // set here; anything else is inflated anew.
            if ((view == null) || !(view instanceof LinearLayout)) {
                view = ((LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        getItemLayout(), viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            if (position == 0) {
                viewHolder.iconView.setSelected(false);
                viewHolder.titleView.setText(R.string.filter_header_title);
                // The header shows the new-content icon when AppSettings counts more than zero for
                // this product type's path.
                if (AppSettings.getCount(productType.getPath()) > 0) {
                    viewHolder.iconView.setImageResource(R.drawable.filter_header_icon_new);
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.filter_header_icon);
                }
            } else {
                ImageFilters imageFilters = getItem(position);
                if (imageFilters != null) {
                    viewHolder.titleView.setText(imageFilters.mProductName);
                    viewHolder.iconView.setImageBitmap(imageFilters.getDataBitmap());

                    // The highlight follows the product id, so it stays on the right filter even
                    // if the list is rebuilt in another order.
                    if (selectedId == imageFilters.getProductId()) {
                        viewHolder.iconView.setSelected(true);
                    } else {
                        viewHolder.iconView.setSelected(false);
                    }
                } else {
                    // A row without a filter is hidden but keeps its place in the list.
                    view.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public ImageFilters getItem(int position) {
        ImageFilters filters = null;
        // With 3 filters, positions 1 to 3 read indices 0 to 2, while position 0 and positions
        // above 3 give null.
        if (this.filters != null &&
                this.filters.size() > 0 &&
                position <= this.filters.size()) {
            if (position > 0)
                filters = this.filters.get(position - 1);
        }
        return filters;
    }

    /**
     * 获取指定id对应的位置
     */
    public int positionOfId(int id) {
        // Linear scan over rows; because the header's id is -1, asking for id -1 returns 0 rather
        // than -1.
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == id)
                return i;
        }
        return -1;
    }

    public class ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public ViewHolder(View view) {
            this.titleView = ((TextView) view.findViewById(R.id.filter_name));
            this.iconView = ((ImageView) view.findViewById(R.id.filter_icon));
        }
    }

    public FilterListAdapter(Context context, ProductType productType, ImageEditor host) {
        this.context = context;
        this.host = host;
        this.productType = productType;

        this.sourceBitmap = host.getMainBitmap();

        loadFilters();
    }

    public int getItemLayout() {
        return R.layout.filter_list_item;
    }

    public void loadFilters() {
        new LoadFiltersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;

        // executeOnExecutor runs onPreExecute before it returns, so loading is already true right
        // after construction and the listener is then called only from onPostExecute. Once loading
        // has finished, the listener is called at once with the stored result.
        if (!this.loading) {
            this.listener.onLoaded(this.loaded);
        }
    }

    /**
     * Takes a row position and stores that row's product id, or -1 for the header or a missing
     * row.
     */
    public void setSelectedId(int position) {
        if (getItem(position) != null)
            this.selectedId = getItem(position).getProductId();
        else
            this.selectedId = -1;
    }

    /**
     * 加载特效滤镜
     */
    public class LoadFiltersTask extends AsyncTask<Object, Void, Integer> {

        public ProgressDialog progressDialog;

        private ArrayList<ImageFilters> loadedFilters;


        /**
         * 显示进度提示
         */
        public final void showDialog() {
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading));
        }

        /**
         * Draws an opaque rounded rectangle, then draws the source with SRC_IN so only pixels
         * inside it remain, leaving transparent corners in the ARGB_8888 result. The input bitmap
         * is recycled, so callers must use only the returned one.
         */
        public final Bitmap roundCorners(Bitmap bitmap, float roundPixels) {
            Bitmap roundBitmap = null;
            roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            bitmap.recycle();

            return roundBitmap;
        }

        /**
         * 取消进度提示
         */
        public final void dismissDialog() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            showDialog();
            // Set on the UI thread before the work starts, so setOnLoadListener defers to
            // onPostExecute.
            loading = true;
            loaded = false;
        }

        @Override
        public Integer doInBackground(Object... s) {

            try {
                ArrayList<ImageFilters> tempFilters = new ArrayList<>();

                ProductTypeRegistry.getDefaultProductDir(productType);
                String dir = ProductTypeRegistry.getImageDirectory(productType, true);
                File assetFile = new File(dir);
                // Each subdirectory holding a config file is a downloaded filter whose directory
                // name is its integer product id. A non-numeric name throws NumberFormatException
                // and skips only that directory.
                File[] files = assetFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        try {
                            if (file != null && file.exists() &&
                                    file.isDirectory()) {
                                File config = new File(file.getPath() + "/config");
                                if (config.exists() && config.isFile()) {
                                    String jsonString = ProductTypeRegistry.readFileText(config.getPath());
                                    if (jsonString != null) {
                                        ImageFilters filters = new ImageFilters(jsonString, true, context);
                                        filters.mProductType = productType;
                                        filters.setContext(context);
                                        filters.setAssetType(false);
                                        filters.setClassName("CustomOneKeyFilter");
                                        filters.mProductId = Integer.parseInt(file.getName());
                                        filters.mLastModified = config.lastModified();
                                        if (filters.isInitialized()) {
                                            tempFilters.add(filters);
                                        } else {
                                            // Directories whose config does not initialize, or
                                            // that lack a config file, are passed to
                                            // FileUtils2.isAccessory.
                                            FileUtils2.isAccessory(file.getPath());
                                        }
                                    }
                                } else {
                                    FileUtils2.isAccessory(file.getPath());
                                }
                            }
                        } catch (NumberFormatException ne) {
                            ne.printStackTrace();
                        }
                    }
                    // Only the downloaded filters are sorted; the built-in ones are appended after
                    // them in resource order.
                    if (tempFilters.size() > 0) {
                        Collections.sort(tempFilters);
                    }
                }

                int arrayId = -1;
                // The array depends on the product type, and for art also on the API level:
                // art_filters is used only above KITKAT.
                switch (productType) {
                    case EFFECT_SCENE:
                        arrayId = R.array.scene_filters;
                        break;
                    case EFFECT_ART:
                        arrayId = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT ?
                                R.array.art_filters : R.array.art_filters_legacy;
                        break;
                    case EFFECT_CLASSIC:
                        arrayId = R.array.classic_filters;
                        break;
                    default:
                        arrayId = R.array.default_filters;
                        break;
                }

                Resources resources = context.getResources();
                TypedArray arrayRes = resources.obtainTypedArray(arrayId);
                try {
                    for (int i = 0; i < arrayRes.length(); i++) {
                        // Each entry is itself a typed array: index 0 is the name, 1 the class
                        // name, 2 the description and 3 the product id.
                        TypedArray filter = resources.obtainTypedArray(arrayRes.getResourceId(i, 0));
                        ImageFilters filters = new ImageFilters();
                        filters.setAssetType(true);
                        filters.mProductType = productType;
                        filters.setContext(context);
                        filters.mProductId = filter.getInt(3, 0);
                        filters.mProductName = filter.getString(0);
                        filters.setClassName(filter.getString(1));
                        filters.mDescription = filter.getString(2);

                        if (filters.isInitialized()) {
                            tempFilters.add(filters);
                        }
                        filter.recycle();
                    }
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                arrayRes.recycle();

                // Scales the shorter side to the thumbnail size and crops a centered square. With
                // size 100, a 1000x2000 image becomes 100x200 cropped from y 50, and a 3000x2000
                // image becomes 150x100 cropped from x 25.
                int borderlength = context.getResources().getDimensionPixelSize(R.dimen.filter_thumb_size);
                int origW = sourceBitmap.getWidth();
                int origH = sourceBitmap.getHeight();
                int newW, newH;
                int sx = 0, sy = 0;
                if (origW < origH) {
                    newW = borderlength;
                    newH = (int) ((float) origH * borderlength / origW);
                    sy = (newH - borderlength) / 2;
                } else {
                    newH = borderlength;
                    newW = (int) ((float) origW * borderlength / origH);
                    sx = (newW - borderlength) / 2;
                }
                Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, newW, newH, true);
                Bitmap smallthumbBitmap = null;
                // When the crop would cover the whole scaled bitmap, as with a square source, the
                // scaled bitmap is used as it is.
                if ((sx + borderlength >= bitmap.getWidth()) && (sy + borderlength) >= bitmap.getHeight()) {
                    smallthumbBitmap = bitmap;
                } else {
                    smallthumbBitmap = Bitmap.createBitmap(bitmap, sx, sy, borderlength, borderlength);
                }

                // The scaled bitmap is recycled only when it is neither the thumbnail nor the
                // source, so no bitmap still in use gets freed.
                if (bitmap != smallthumbBitmap && bitmap != sourceBitmap) {
                    bitmap.recycle();
                }

                for (int i = 0; i < tempFilters.size(); i++) {
                    Bitmap smallbitmap = Bitmap.createBitmap(smallthumbBitmap, 0, 0, borderlength, borderlength);
                    // createBitmap over a full region can return the same object, so a mutable
                    // copy gives each filter its own bitmap to render into.
                    if (smallbitmap == smallthumbBitmap)
                        smallbitmap = smallthumbBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    ImageFilters filters = tempFilters.get(i);
                    // Downloaded filters render through a CustomOneKeyFilter fed with their
                    // config; built-ins render through the class named in their resource entry.
                    if (!filters.isAssetType()) {
                        CustomOneKeyFilter effect = (CustomOneKeyFilter) EffectFactory.getEffectFromClassName(
                                filters.getClassName(),
                                null);

                        effect.setImageFilters(filters);

                        EffectFactory.getInstance(null).getIconEffectBitmap(context,
                                effect, smallbitmap, host);

                        // roundCorners recycles smallbitmap and returns the version with 8 px
                        // rounded corners, which becomes the row icon.
                        Bitmap roundBitmap = roundCorners(smallbitmap, 8);
                        filters.setDataBitmap(roundBitmap);
                    } else {
                        Object effectObject = EffectFactory.getEffectFromClassName(
                                filters.getClassName(), null);
                        EffectFactory.getInstance(null).getIconEffectBitmap(
                                context, effectObject, smallbitmap, host);
                        Bitmap roundBitmap = roundCorners(smallbitmap, 8);
                        filters.setDataBitmap(roundBitmap);
                    }
                }
                // Recycles the thumbnail unless it is the source bitmap itself, since that bitmap
                // came from the host.
                if (smallthumbBitmap != sourceBitmap)
                    smallthumbBitmap.recycle();

                loadedFilters = tempFilters;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns -1 with loadedFilters left null, so onPostExecute keeps the
                // previous list and reports false.
                return -1;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return -1;
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {
            try {
                // 取消进度提示
                dismissDialog();

                loading = false;
                // loaded is true only for a result of 0.
                loaded = (result == 0);

                if (loadedFilters != null)
                    filters = loadedFilters;

                notifyDataSetChanged();

                if (listener != null)
                    listener.onLoaded(loaded);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

    }
}

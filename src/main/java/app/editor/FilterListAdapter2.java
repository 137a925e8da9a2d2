/*
 * Supplies the rows of a filter picker for one product type, each showing a filter name and a
 * thumbnail of the current image with that filter applied. The constructor captures the
 * ScreenControl's current bitmap and starts LoadFiltersTask on the thread pool. In the background
 * the task builds downloaded filters from numbered folders and built-in filters from resource
 * arrays, then renders one rounded thumbnail per filter. On the main thread it swaps in the new
 * list, reports locked filters, refreshes the rows and calls the listener; the loading and
 * loadSucceeded flags let setListener answer at once when no load is running.
 */
package app.editor;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.filters.onekey.CustomOneKeyFilter;
import cn.garrilix.lib.utils.DisplayUtils;
import cn.garrilix.motu.material.model.ImageFilters;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.photowonder.MotuProgressDialog;

import com.selfie.beautycam.camera.makeup.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterListAdapter2 extends BaseAdapter
{
    public Context context = null;

        /**
         * Product id of the highlighted filter, or -1 for none; getView compares it with each
         * item's id, so the highlight follows the id when the list is reloaded or reordered.
         */
        public int selectedId = -1;
        //过滤包括自定义过滤器在内的所有过滤器，　异步获取图片
        public ProductType productType = null;
        /**
         * Taken once in the constructor; every load renders thumbnails from this bitmap, and the
         * task checks identity before each recycle so this bitmap is never freed by it.
         */
        public Bitmap sourceBitmap = null;
        /**
         * Null until the first successful load, and getCount reports 0 meanwhile; a failed load
         * leaves the previous list in place.
         */
        public ArrayList<ImageFilters> filters = null;
        public List<String> unlockedIds;
        public boolean showProgress = true;
        /**
         * True from onPreExecute until onPostExecute; while it is true, setListener leaves the
         * callback to the end of the load.
         */
        public boolean loading;
        /**
         * Result of the last finished load, passed to the listener.
         */
        public boolean loadSucceeded;
        public OnFilterLoadedListener listener;
        public ScreenControl screenControl = null;


        public FilterListAdapter2(Context ctx, ProductType productType, ScreenControl screenControl,
                                     boolean showProgress, List<String> unlockedIds)
        {
            this.context = ctx;
            // The load started below reads these ids off the main thread.
            this.unlockedIds = unlockedIds;
            this.screenControl = screenControl;
            this.productType = productType;
            // The bitmap is read only here, so later loads keep using this one even if the
            // ScreenControl's bitmap changes.
            this.sourceBitmap = screenControl.getCurrentBitmap();
            this.showProgress = showProgress;
            // Fields are assigned first because executeOnExecutor runs onPreExecute on this thread
            // and the background step reads productType, unlockedIds and sourceBitmap. loading is
            // already true when the constructor returns.
            loadFilters();
        }

        /**
         * Static accessors take the adapter as an argument; LoadFiltersTask passes
         * FilterListAdapter2.this to reach the adapter's fields through them, and the setters
         * return the value they store.
         */
        public static boolean isShowProgress(FilterListAdapter2 adapter)
        {
            return adapter.showProgress;
        }

        public static boolean setLoading(FilterListAdapter2 adapter, boolean loading)
        {
            adapter.loading = loading;
            return loading;
        }

        public static boolean isLoadSucceeded(FilterListAdapter2 adapter)
        {
            return adapter.loadSucceeded;
        }

        public static boolean setLoadSucceeded(FilterListAdapter2 adapter, boolean loadSucceeded)
        {
            adapter.loadSucceeded = loadSucceeded;
            return loadSucceeded;
        }

        public static ProductType getProductType(FilterListAdapter2 adapter)
        {
            return adapter.productType;
        }

        public static List<String> getUnlockedIds(FilterListAdapter2 adapter)
        {
            return adapter.unlockedIds;
        }

        public static Bitmap getSourceBitmap(FilterListAdapter2 adapter)
        {
            return adapter.sourceBitmap;
        }

        public static ArrayList<ImageFilters> getFilters(FilterListAdapter2 adapter)
        {
            return adapter.filters;
        }

        public static ArrayList<ImageFilters> setFilters(FilterListAdapter2 adapter, ArrayList<ImageFilters> filters)
        {
            adapter.filters = filters;
            return filters;
        }

        public static void reportLockedItem(FilterListAdapter2 adapter, int id)
        {
            adapter.reportLockedFilterShown(id);
        }

        public static OnFilterLoadedListener getListener(FilterListAdapter2 adapter)
        {
            return adapter.listener;
        }

        public int getCount()
        {
            int count = 0;
            if (filters != null)
            {
                count = filters.size();
            }
            return count;
        }

        public long getItemId(int position)
        {
            // Rows are keyed by product id; positions past the end give -1.
            if (getItem(position) != null)
            {
                return getItem(position).getProductId();
            }
            else
            {
                return -1;
            }
        }

        public class ViewHolder
        {
            public TextView title;
            public ImageView selectedIcon;
            public ImageView icon;
            public ViewGroup layout;

            public ViewHolder(View convertView)
            {
                this.title = (TextView)convertView.findViewById(R.id.text);
                this.icon = (ImageView)convertView.findViewById(R.id.effect_icon);
                this.selectedIcon = (ImageView)convertView.findViewById(R.id.selected_icon);
                this.layout = (ViewGroup)convertView.findViewById(R.id.filter_item_layout);
            }
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            try
            {
                // Only a recycled LinearLayout is reused with its ViewHolder tag; any other view
                // is replaced by a fresh inflate.
                if (convertView != null && convertView instanceof LinearLayout)
                    holder = (ViewHolder)convertView.getTag();
                else
                {
                    convertView =
                            ((LayoutInflater)context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                    getItemLayoutId(), parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }


                ImageFilters item = getItem(position);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.layout
                        .getLayoutParams();
                // Margins are set on every bind because recycled rows keep old ones: 15dp before
                // the first row, 15dp after the last, none between. In a one-row list position 0
                // is also the last, but the first branch wins, so only the left margin is set.
                if(position == 0){
                    layoutParams.setMargins(DisplayUtils.dpToPx(15), 0, 0, 0);
                } else if(position == getCount()-1){
                    layoutParams.setMargins(0, 0, DisplayUtils.dpToPx(15), 0);
                } else {
                    layoutParams.setMargins(0,0,0,0);
                }
                holder.layout.setLayoutParams(layoutParams);

                boolean isLocked = false;
                if (item != null)
                {
                    holder.title.setText(item.mProductName);
                    holder.icon.setImageBitmap(item.getDataBitmap());
                    isLocked = item.mIsLocked;

                    // An "Original" filter gets its own selected drawable and every other selected
                    // filter shares one; unselected rows hide the icon, which recycled rows need.
                    if (selectedId == item.getProductId())
                    {
                        if (item.getClassName().equals("Original"))
                        {
                            holder.selectedIcon.setImageResource(R.drawable.img_filters_selected_original);
                        }
                        else
                        {
                            holder.selectedIcon.setImageResource(R.drawable.img_filters_selected);
                        }
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.selectedIcon.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // A position with no item hides the row while keeping its space.
                    convertView.setVisibility(View.INVISIBLE);
                }
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                ErrorHandler.handleOutOfMemory(this.screenControl);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ErrorHandler.handleOutOfMemory(this.screenControl);
            }

            return convertView;
        }


        public ImageFilters getItem(int position)
        {
            // Positions past the end give null, including position 0 while filters is null, since
            // getCount is then 0 and the test is 0 <= -1. Positions must not be negative.
            if (position <= getCount() - 1)
                return filters.get(position);
            else
                return null;
        }

        public int indexOfItemId(int id)
        {
            // Linear scan returning the first position whose product id equals id, or -1 when none
            // matches.
            for (int position = 0; position < getCount(); position++)
            {
                if (getItemId(position) == id)
                {
                    return position;
                }
            }
            return -1;
        }

        public ArrayList<ImageFilters> getFilterList()
        {
            return filters;
        }

        public final void reportLockedFilterShown(int id)
        {
            // Sends a "locked_filter" event carrying the id under "lf_item_show"; if building the
            // JSON throws, no event is sent.
            JSONObject decs = new JSONObject();
            try
            {
                decs.put("lf_item_show", id);
                StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("locked_filter", decs);
            }
            catch (JSONException ignored)
            {

            }
        }

        public void loadFilters()
        {
            // Each call starts a separate task and none is cancelled, so when two overlap, the
            // list stored by the last one to finish successfully is the one shown.
            new LoadFiltersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void setUnlockedIds(List<String> unlockedIds)
        {
            // Affects only the next load; filters already built keep their mIsLocked value.
            this.unlockedIds = unlockedIds;
        }

        public void setListener(OnFilterLoadedListener l)
        {
            listener = l;
            // If no load is running, l is called at once with the last result, so it must be
            // non-null then; otherwise onPostExecute calls it when the load ends.
            if (!loading)
            {
                l.onFilterLoaded(loadSucceeded);
            }
        }

        public interface OnFilterLoadedListener
        {
            public void onFilterLoaded(boolean loadSucceeded);
        }

        public void setSelectedPosition(int position)
        {
            // Stores the product id at that position, or -1 past the end, so the selection is kept
            // by id rather than by position.
            if (getItem(position) != null)
            {
                selectedId = getItem(position).getProductId();
            }
            else
            {
                selectedId = -1;
            }
        }


        /**
         * Layout inflated for new rows. ViewHolder looks up the text, effect_icon, selected_icon
         * and filter_item_layout ids in it, and getView casts the last one's params to
         * RelativeLayout.LayoutParams, so an override must keep these.
         */
        public int getItemLayoutId()
        {
            return R.layout.item_bounce_gallery_filters;
        }

        /**
         * @return 默认不显示
         */
        public boolean isDisplayLocked()
        {
            return false;
        }

        /**
         * @return 默认不显示
         */
        public boolean isDisplayCustom()
        {
            return false;
        }

        /**
         * 加载滤镜并生成缩略图
         */
        public class LoadFiltersTask extends AsyncTask<Object, Void, Integer>
        {
            /**
             * Shown only when the adapter's showProgress is set; otherwise it stays null, which
             * dismissProgress checks.
             */
            public MotuProgressDialog progressDialog = null;
            /**
             * Filled only at the end of a background run that got through every thumbnail;
             * onPostExecute uses it only when the result code is 0.
             */
            private ArrayList<ImageFilters> loadedFilters = null;

            public final void showProgress()
            {
                progressDialog = MotuProgressDialog.showLoading(context);
            }

            public final void dismissProgress()
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onPreExecute()
            {
                if (isShowProgress(FilterListAdapter2.this))
                {
                    showProgress();
                }
                setLoading(FilterListAdapter2.this, true);
                setLoadSucceeded(FilterListAdapter2.this, false);
            }

            @Override
            public Integer doInBackground(Object... arg0)
            {
                try{
                // 初始化
                ArrayList<ImageFilters> filterList = new ArrayList<ImageFilters>();

                // List列表中加入从acctory中取得的滤镜特效
                ProductCatalog.getProductFolder(getProductType(FilterListAdapter2.this));
                // Each subfolder here is one downloaded filter: its name is the product id, and
                // the text of its config file builds the ImageFilters.
                String folder = ProductCatalog.getProductImageFolder(getProductType(FilterListAdapter2.this), true);
                File packFolder = new File(folder);
                File[] dirs = packFolder.listFiles();
                // listFiles gives null when the folder is missing or unreadable, and then only
                // built-in filters are loaded.
                if (dirs != null)
                {
                    for (File dir : dirs)
                    {
                        if (dir == null)
                        {
                            continue;
                        }
                        try{
                            if (dir.exists() && dir.isDirectory())
                            {
                                File configFile = new File(dir.getPath() + "/config");
                                if (configFile.exists() && configFile.isFile())
                                {
                                    String json = ProductCatalog.readFileText(configFile.getPath());
                                    if (json == null)
                                    {
                                        continue;
                                    }
                                    ImageFilters imageFilter = new ImageFilters(json, true, context);
                                    imageFilter.mProductType = getProductType(FilterListAdapter2.this);

                                    imageFilter.setContext(context);
                                    imageFilter.setDownload(true);
                                    // Downloaded filters are always rendered through
                                    // CustomOneKeyFilter, with this ImageFilters as its settings.
                                    imageFilter.setClassName("CustomOneKeyFilter");
                                    // A folder name that is not a number throws here, and the
                                    // catch below skips that folder and continues. Example: folder
                                    // "1024" gives product id 1024, while folder "tmp" is skipped.
                                    imageFilter.setProductId(Integer.parseInt(dir.getName()));
                                    imageFilter.mLastModified = configFile.lastModified();
                                    // Folders whose filter fails isInitialized, or that have no
                                    // config file, are left out of the list and their path goes to
                                    // FileUtils2.isAccessory.
                                    if (imageFilter.isInitialized())
                                    {
                                        filterList.add(imageFilter);
                                    }
                                    else
                                    {                                            
                                        FileUtils2.isAccessory(dir.getPath());                                            
                                    }
                                }
                                else
                                {                                    
                                    FileUtils2.isAccessory(dir.getPath());                                        
                                }
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (filterList.size() > 0)
                    {
                        // Only downloaded filters are sorted, by ImageFilters' natural order;
                        // built-in filters are appended after them in resource order.
                        Collections.sort(filterList);
                    }
                }

                // List列表中加入滤镜效果
                int resId = R.array.effect_ren_xiang_conf;
                switch (getProductType(FilterListAdapter2.this))
                {
                case EFFECT_CLASSIC:
                    resId = R.array.effect_jingdian_conf;
                    break;
                case EFFECT_SCENE:
                    resId = R.array.effect_qing_jing_conf;
                    break;
                case EFFECT_ART:
                    // Art filters use a second array on SDK levels above KITKAT.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                    {
                        resId = R.array.effect_yi_shu_conf;
                    }
                    else
                    {
                        resId = R.array.effect_yi_shu_conf_50;
                    }
                    break;
                default:
                    break;
                }
                Resources res = context.getResources();

                TypedArray ta = res.obtainTypedArray(resId);
                try{
                for (int i = 0; i < ta.length(); i++)
                {
                    int id = ta.getResourceId(i, 0);
                    // Each entry of the outer array is itself an array resource describing one
                    // filter: index 0 name, 1 class name, 2 description, 3 product id, 4
                    // mGoogleId.
                    TypedArray effectConfig = res.obtainTypedArray(id);

                    ImageFilters imageFilterEffect = new ImageFilters();
                    imageFilterEffect.setDownload(false);
                    imageFilterEffect.mProductType = getProductType(FilterListAdapter2.this);
                    imageFilterEffect.setContext(context);

                    imageFilterEffect.setProductId(effectConfig.getInt(3, 0));
                    imageFilterEffect.mProductName = effectConfig.getString(0);                    
                    imageFilterEffect.setClassName(effectConfig.getString(1));
                    imageFilterEffect.mDescription = effectConfig.getString(2);
                    imageFilterEffect.mGoogleId = effectConfig.getString(4);
                    // 是否锁住
                    imageFilterEffect.mIsLocked = !getUnlockedIds(FilterListAdapter2.this).contains(imageFilterEffect.getClassName());

                    if (imageFilterEffect.isInitialized())
                    {
                        filterList.add(imageFilterEffect);
                    }
                    
                    effectConfig.recycle();
                }
                }catch(OutOfMemoryError e){
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }
                ta.recycle();

                // The source is scaled so its shorter side equals itemSize, then centre-cropped to
                // an itemSize square. Example: a 400x600 source with itemSize 100 scales to
                // 100x150, dy = (150-100)/2 = 25, and the crop covers rows 25 to 124.
                int itemSize =
                        context.getResources().getDimensionPixelSize(
                                R.dimen.bottom_effect_icon_bound);
                int sourceWidth = getSourceBitmap(FilterListAdapter2.this).getWidth();
                int sourceHeight = getSourceBitmap(FilterListAdapter2.this).getHeight();
                int dx = 0;
                int dy = 0;
                int svgWidth = 0;
                int svgHeight = 0;
                if (sourceWidth < sourceHeight)
                {
                    svgHeight = (int)((float)sourceHeight * itemSize / sourceWidth);
                    dy = (svgHeight - itemSize) / 2;
                    svgWidth = itemSize;
                }
                else
                {
                    svgWidth = (int)((float)sourceWidth * itemSize / sourceHeight);
                    dx = (svgWidth - itemSize) / 2;
                    svgHeight = itemSize;
                }

                // createScaledBitmap may hand back the source itself when no scaling is needed,
                // which is why the recycles below compare against the source bitmap.
                Bitmap svgIcon = Bitmap.createScaledBitmap(getSourceBitmap(FilterListAdapter2.this), svgWidth, svgHeight, true);

                Bitmap svgIconCrop = svgIcon;
                // Crops only when the scaled image is larger than the square. Example: a 500x500
                // source with itemSize 100 scales to 100x100, 0+100 < 100 is false on both axes,
                // and svgIcon is used as is.
                if (dx + itemSize < svgIcon.getWidth() || dy + itemSize < svgIcon.getHeight())
                {
                    svgIconCrop = Bitmap.createBitmap(svgIcon, dx, dy, itemSize, itemSize);
                }

                // The scaled copy is freed only when a separate crop replaced it and it is not the
                // source bitmap.
                if (svgIcon != svgIconCrop && svgIcon != getSourceBitmap(FilterListAdapter2.this))
                    svgIcon.recycle();

                for (int i = 0; i < filterList.size(); ++i)
                {
                    // Each filter gets its own square copy to draw into. createBitmap returns the
                    // same object when asked for the whole of an immutable bitmap, so in that case
                    // a mutable ARGB_8888 copy is made instead.
                    Bitmap thumbnail =
                            Bitmap.createBitmap(svgIconCrop, 0, 0, itemSize, itemSize);
                    if (thumbnail == svgIconCrop)
                        thumbnail = svgIconCrop.copy(Bitmap.Config.ARGB_8888, true);
                    ImageFilters filter = filterList.get(i);
                    // Downloaded filters load CustomOneKeyFilter and hand it their ImageFilters
                    // before applying; built-ins load the class named in their config and apply it
                    // directly.
                    if (filter.isDownload())
                    {
                        CustomOneKeyFilter imgFilter =
                                (CustomOneKeyFilter)EffectFactory2.loadEffect(filter.getClassName(),
                                        null);
                        imgFilter.setmImageFilters(filter);
                        EffectFactory2.getInstance(null).applyFilter(context, imgFilter, thumbnail,
                                screenControl);
                        // roundCorners recycles thumbnail, so only the rounded copy is kept on the
                        // filter.
                        filter.setDataBitmap(roundCorners(thumbnail,DisplayUtils.dpToPx(4)));
                    }
                    else
                    {
                        Object selEffect = EffectFactory2.loadEffect(filter.getClassName(), null);


                        EffectFactory2.getInstance(null).applyFilter(context, selEffect, thumbnail, screenControl);
                        filter.setDataBitmap(roundCorners(thumbnail,DisplayUtils.dpToPx(4)));
                    }

                }
                // The crop is freed after the loop unless it is the source bitmap itself.
                if (svgIconCrop != getSourceBitmap(FilterListAdapter2.this))
                    svgIconCrop.recycle();

                // The list is handed to onPostExecute only after every thumbnail is made. A failure
                // earlier leaves the previous list in place.
                loadedFilters = filterList;
                }catch(Exception e){
                    // Any failure returns -1 with loadedFilters still null; an OutOfMemoryError
                    // also goes to ErrorHandler.
                    e.printStackTrace();
                    return -1;
                }catch(OutOfMemoryError e){
                    e.printStackTrace();
                    ErrorHandler.handleOutOfMemory(screenControl);
                    return -1;
                }
                catch(ExceptionInInitializerError e){
                    e.printStackTrace();
                    return -1;
                }

                // 0 tells onPostExecute the load succeeded.
                return 0;
            }
            
            /**
             * Masks bitmap to a rounded rectangle with corner radius pixels and returns the result
             * as a new ARGB_8888 bitmap of the same size; the input is recycled.
             */
            public final Bitmap roundCorners(Bitmap bitmap,float pixels){
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                
                final Paint paint = new Paint();
                final Rect rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
                final RectF rectF = new RectF(rect);
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0,0);
                paint.setColor(0xff424242);
                // An opaque rounded rectangle is drawn first, then SRC_IN keeps the bitmap's
                // pixels only where that shape is, leaving the corners transparent. The grey
                // colour matters only for its full alpha.
                canvas.drawRoundRect(rectF, pixels, pixels, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
                bitmap.recycle();
                return output;
            }


            @Override
            public void onPostExecute(Integer code)
            {
                try{
                    dismissProgress();
                    // The flags are updated before the list changes and the listener runs, so a
                    // setListener call after this point gets an immediate answer.
                    setLoading(FilterListAdapter2.this, false);
                    setLoadSucceeded(FilterListAdapter2.this, code == 0);
                    if (code == 0 && loadedFilters != null)
                    {
                        setFilters(FilterListAdapter2.this, loadedFilters);
                    }

                    // Locked items are reported for whatever list is current, so after a failed
                    // reload the previous list's locked filters are reported again.
                    if (getFilters(FilterListAdapter2.this) != null)
                    {
                        for (int i = 0; i < getFilters(FilterListAdapter2.this).size(); i++)
                        {
                        	ImageFilters filter = getFilters(FilterListAdapter2.this).get(i);
                            if (filter.mIsLocked)
                            {
                                reportLockedItem(FilterListAdapter2.this, filter.getProductId());
                            }
                        }
                    }
                    // Refreshes the rows on the main thread even when the load failed.
                    notifyDataSetChanged();

                    if (getListener(FilterListAdapter2.this) != null)
                    {
                        getListener(FilterListAdapter2.this).onFilterLoaded(isLoadSucceeded(FilterListAdapter2.this));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }catch(OutOfMemoryError e){
                    e.printStackTrace();
                    ErrorHandler.handleOutOfMemory(screenControl);
                }
            }
        }



}

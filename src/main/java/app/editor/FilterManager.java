/*
 * Keeps the camera's filter picker in step with the chosen effect, using a main row of filters and
 * a separate colour panel for the members of the magic_color group. The constructor builds the
 * list with original first, then downloaded filters, then the group and the built-in effects. It
 * inflates one FilterView per entry into each container and restores the saved choice. Taps,
 * swipes through nextFilter/previousFilter and the restore all end in selectFilter or
 * selectColorFilter, which create the GPUImageFilter, move the highlight and notify the listener.
 * currentFilter and selectedFilter track the two rows, and orientation drives rotation and margins
 * for both.
 */
package app.editor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.garrilix.camera.FilterView;
import cn.garrilix.camera.ui.PEColorFilterContainer;
import cn.garrilix.camera.ui.PEColorFilterPanel;
import cn.garrilix.camera.ui.PEFilterContainer;
import cn.garrilix.lib.utils.DisplayUtils;
import cn.garrilix.motu.photowonder.MainApplication;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理{@link PEFilterContainer}与{@link PEColorFilterContainer}.
 */
public class FilterManager {

    /**
     * Used to inflate views, read strings and resources in createFilter, and reach StatsReporter.
     */
    public Context context;
    /**
     * Main row container; its LinearLayout children are the FilterViews inserted by addFilterView,
     * in filters order at build time.
     */
    public PEFilterContainer filterContainer;
    /**
     * Taken from the panel in the constructor; holds one FilterView per magic_color member.
     */
    public PEColorFilterContainer colorFilterContainer;
    public PEColorFilterPanel colorFilterPanel;
    // 滤镜信息（名称、图标、类型）
    public List<ColorFilterInfo> filters;
    /**
     * Holds downloaded filters only, keyed by the numeric id from FilterDlConfig.
     * SparseArray.indexOfValue compares by reference, so an entry maps back to its id only if it
     * is the same object loadFilters stored here; built-in entries resolve to -1.
     */
    public SparseArray<ColorFilterInfo> filtersById = new SparseArray<ColorFilterInfo>();
    /**
     * The magic_color FilterGroup. Its index in filters marks where downloaded entries end, and
     * its members feed the colour panel.
     */
    public ColorFilterInfo magicFilterGroup;

    /**
     * Main-row views keyed by ColorFilterInfo.key; a repeated key replaces the earlier view in the
     * map.
     */
    public Map<String, FilterView> filterViews;
    /**
     * Colour-panel views keyed the same way, built in initColorFilters.
     */
    public Map<String, FilterView> colorFilterViews;

    /**
     * The magic group member currently applied. It starts at the red_color member when one exists,
     * and getCurrentFilterOf returns this field.
     */
    public ColorFilterInfo selectedFilter;
    /**
     * The entry highlighted in the main row. It can be the magic group itself after
     * showColorFilterItem, and getSelectedFilterOf returns this field.
     */
    public ColorFilterInfo currentFilter;

    /**
     * Rotation step count: an even value means portrait, and (orientation % 4) * 90 gives the view
     * rotation, so the starting value 4 means 0 degrees in portrait.
     */
    public int orientation = 4;
    /**
     * True when the last setOrientation/setRotation call flipped between portrait and landscape;
     * view margins are reset only then.
     */
    public boolean orientationChanged = false;
    /**
     * When false, selectFilter and selectColorFilter return without changing anything.
     */
    public boolean enabled = true;

    public FilterListener listener;

    // 滤镜配置有变化时使用
    public int savedFilterCount = 0;
    /**
     * Sent as the from value with the stats events this class reports.
     */
    public int source = 0;

    public static interface OnTakePictureListener {
        public void onTakePicture();
    }

    /**
     * Called when the entry that is already selected is tapped again, in either row.
     */
    public OnTakePictureListener takePictureListener;

    public FilterManager(Context context, PEColorFilterPanel panel, PEFilterContainer filterContainer,
            int source, FilterListener listener, OnTakePictureListener takePictureListener) {
        // Delegates with a false flag to the full constructor, which builds both rows and restores
        // the saved choice.
        this(false, context, panel, filterContainer, source, listener, takePictureListener);
    }

    /**
     * Ends the manager's use. It drops the main container and listener and empties filters and
     * filterViews, which the selection, rotation and menu methods read, so nothing else should be
     * called afterwards.
     */
    public void destroy() {
        this.filterContainer = null;
        this.listener = null;
        this.filters.clear();
        this.filterViews.clear();
    }

    // 颜色滤镜的统计
    public void reportColorFilterAction(String key, int from) {
        // Any exception from building or sending the event is swallowed, so stats problems don't
        // reach the caller. A JSONException only logs, and the event is still sent with whatever
        // fields were set.
        try {
            JSONObject json = new JSONObject();
            try {
                json.put("camera_color_filter_action", key);
                json.put("camera_color_filter_from", from);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(context).sendEvent("camera_color_filter_key",
                    json);
            return;
        } catch (Exception e) {
            return;
        }
    }

    // 滤镜的统计
    public void reportFilterAction(String eventKey, String key, int from) {
        // Follows the same pattern as reportColorFilterAction, but the caller supplies the event
        // name, and key is a view position as a string.
        try {
            JSONObject json = new JSONObject();
            try {
                json.put("camera_filter_position_key", key);
                json.put("camera_filter_from", from);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(context).sendEvent(eventKey,
                    json);
        } catch (Exception e) {
        }
    }

    /**
     * 设置滤镜面板旋转角度
     */
    public final void refreshColorFilterRotation() {
        // No rotation or margin change is made when SUPPORT_MULTI_ORIENTATION is off.
        if (!CameraFeatures.SUPPORT_MULTI_ORIENTATION)
            return;

        boolean isPortrait = ((orientation % 2) == 0);
        colorFilterContainer.setPortrait(isPortrait);

        // Example: orientation 1 gives 90 degrees in landscape, 2 gives 180 in portrait, 3 gives
        // 270 in landscape, and 4 gives 0 in portrait.
        float rotation = (orientation % 4) * 90;
        // 当水平显示时，需要重新计算view之间的间距
        int margin = DisplayUtils.dpToPx(8.0f);
        // Landscape doubles the side margin from 8dp to 16dp.
        if (!isPortrait)
            margin *= 2;

        for (String key : colorFilterViews.keySet()) {
            View view = colorFilterViews.get(key);
            view.setRotation(rotation);

            // Margins are reset only on a portrait/landscape flip, so a 180 degree turn keeps
            // them. The cast holds because each view sits in the container's LinearLayout.
            if (orientationChanged) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
                        .getLayoutParams();
                params.leftMargin = margin;
                params.rightMargin = margin;
                view.setLayoutParams(params);
            }
        }
    }

    // 旋转滤镜
    public final void refreshFilterRotation() {
        // Repeats the steps of refreshColorFilterRotation, but for the main-row views in
        // filterViews.
        if (!CameraFeatures.SUPPORT_MULTI_ORIENTATION)
            return;

        boolean isPortrait = ((orientation % 2) == 0);
        filterContainer.setPortrait(isPortrait);
        float rotation = (orientation % 4) * 90;
        int margin = DisplayUtils.dpToPx(8.0f);
        if (!isPortrait)
            margin *= 2;

        for (String key : filterViews.keySet()) {
            View view = filterViews.get(key);
            view.setRotation(rotation);

            if (orientationChanged) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
                        .getLayoutParams();
                params.leftMargin = margin;
                params.rightMargin = margin;
                view.setLayoutParams(params);
            }
        }
    }

    public final void selectNextInGroup() {
        // Requires currentFilter to be a FilterGroup, which nextFilter checks before calling.
        FilterGroup group = (FilterGroup) currentFilter;

        int pos = group.filters.indexOf(selectedFilter);
        // Wraps around: with 5 members, position 4 goes to 0. A selectedFilter that is not in the
        // group gives indexOf -1 and lands on member 0.
        if (pos != (group.filters.size() - 1)) {
            pos++;
        } else {
            pos = 0;
        }

        selectColorFilter(group.filters.get(pos));
    }

    public final void selectPreviousInGroup() {
        // Mirrors selectNextInGroup: position 0 wraps to the last member.
        FilterGroup group = (FilterGroup) currentFilter;

        int pos = group.filters.indexOf(selectedFilter);
        if (pos != 0) {
            pos--;
        } else {
            pos = group.filters.size() - 1;
        }

        selectColorFilter(group.filters.get(pos));
    }

    /**
     * 选择"原图"
     */
    public void selectOriginal() {
        // Index 0 is the original entry. loadFilters rewrites only the range after it, so it stays
        // first.
        ColorFilterInfo info = filters.get(0);
        selectFilter(info);
    }

    /**
     * 显示颜色滤镜
     */
    public void showColorPanel() {
        if (selectedFilter != null) {
            // The panel opens on the magic group. Nothing is shown if no group member has been
            // selected yet.
            showColorFilterItem(magicFilterGroup);
        }
    }

    /**
     * 选择index指定的滤镜
     *
     * @param index 滤镜在当前列表中的索引
     */
    public void selectFilterAt(int index) {
        // A group at this index is ignored rather than passed to selectFilter. The index must be
        // within filters.
        ColorFilterInfo info = filters.get(index);
        if (info != null && !(info instanceof FilterGroup)) {
            selectFilter(info);
        }
    }

    /**
     * 选择当前列表里的下一个滤镜
     */
    public void nextFilter() {
        // 如果颜色滤镜面板正在显示，则在滤镜组里切换
        if (colorFilterPanel.isShown()) {
            // While the panel is open, this call does nothing unless currentFilter is a group.
            if (currentFilter instanceof FilterGroup) {
                selectNextInGroup();
            }
            return;
        }

        // Example with no downloaded filters: the list reads original(0), magic_color(1),
        // interest(2)… From original, pos 1 is the group, so it steps on to interest. From the
        // last entry it wraps to 0. If currentFilter is the group itself, the entry after it is
        // chosen.
        int pos = filters.indexOf(currentFilter);
        if (pos != (filters.size() - 1)) {
            pos++;
        } else {
            pos = 0;
        }

        // Only one step is skipped. loadFilterList adds built-in entries after the group, so the
        // extra step stays in range.
        if (filters.get(pos) instanceof FilterGroup) {
            pos++;
        }

        selectFilter(filters.get(pos));
    }

    /**
     * 选择当前列表里的上一个滤镜
     */
    public void previousFilter() {
        // 如果颜色滤镜面板正在显示，则在滤镜组里切换
        if (colorFilterPanel.isShown()) {
            if (currentFilter instanceof FilterGroup) {
                selectPreviousInGroup();
            }
            return;
        }

        // Going backwards, from interest(2) the group at 1 is skipped to original(0), and from 0
        // it wraps to the last entry.
        int pos = filters.indexOf(currentFilter);
        if (pos != 0) {
            pos--;
        } else {
            pos = filters.size() - 1;
        }

        if (filters.get(pos) instanceof FilterGroup) {
            pos--;
        }

        selectFilter(filters.get(pos));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 设置滤镜容器要旋转的角度.
     */
    public void setOrientation(int degree) {
        // Only runs while the colour panel is shown, and only rotates the colour views.
        // setRotation handles the main filter row.
        if (!CameraFeatures.SUPPORT_MULTI_ORIENTATION || !isColorPanelShown())
            return;

        // Compares parity only: going from 4 to 1 is a flip (0 vs 1), while going from 1 to 3 is
        // not. It shares orientation with setRotation, so a later setRotation measures its change
        // from this value.
        orientationChanged = (((orientation % 2) != (degree % 2)));
        orientation = degree;
        refreshColorFilterRotation();
    }

    /**
     * 设置滤镜变化监听器
     */
    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Rotates the main row; unlike setOrientation, it runs whether or not the colour panel is
     * shown.
     */
    public void setRotation(int degree) {
        if (!CameraFeatures.SUPPORT_MULTI_ORIENTATION) {
            return;
        }

        orientationChanged = (((orientation % 2) != (degree % 2)));
        orientation = degree;
        refreshFilterRotation();
    }

    // 获取目前选择的滤镜，并在界面上选中
    public final void selectInitialFilter() {
        // 从偏好设置里获取滤镜的索引值
        int savedFilter = AppPrefs.getSavedCameraFilter(filtersById.size() + 0);

        // 获取偏好设置里的索引值
        if (savedFilter < filters.size()) {
            // The saved value is an index into filters as written by selectFilter, and
            // filtersById.size() is passed to the lookup. With n downloaded filters in place, the
            // list reads original, the n downloaded filters, then magic_color at n + 1.
            currentFilter = filters.get(savedFilter);
        } else {
            // A saved index past the end falls back to position filtersById.size() + 1, which is
            // the magic group when the downloaded ids are distinct. Example: 2 downloaded filters
            // put the group at index 3.
            currentFilter = filters.get(filtersById.size() + 1);
        }

        // 如果当前滤镜是魔法滤镜组（里面有多个滤镜）
        if (currentFilter instanceof FilterGroup) {
            // selectedFilter is normally already the red_color member set by initColorFilters;
            // this branch covers a group without that member. The colour panel is not opened here:
            // the member's filter is created and reported to the listener.
            if (selectedFilter == null) {
                // selectedFilter ：滤镜组里的当前滤镜
                // magicFilterGroup ：仅代表滤镜组，不具体指代滤镜组里的哪个滤镜
                // 这个是默认选中的magic_color组里的滤镜
                FilterGroup group = (FilterGroup) magicFilterGroup;
                selectedFilter = group.filters.get(0);
            }
            selectColorFilter(selectedFilter);
        } else {
            selectFilter(currentFilter);
            clearFilterSelection();
            // Needs a view for currentFilter.key, which initFilterViews has created by the time
            // the constructor gets here. The view index is then recorded as the container's
            // default index.
            FilterView filterView = filterViews.get(currentFilter.key);
            filterView.setSelected(true);
            boolean isPortrait = (orientation % 2 == 0);
            filterContainer.scrollToIndex(filterView.getIndex(), isPortrait);

            if (null != listener) {
                listener.onFilterSelected(currentFilter);
            }

            // 设置默认选中滤镜的index值
            filterContainer.setDefaultIndex(filterView.getIndex());
        }
    }

    /**
     * 选中相应的滤镜
     */
    public final void showColorFilterItem(ColorFilterInfo info) {
        // selectedFilter must be set before this call, because selectColorFilter reads its filter;
        // showColorPanel checks that. Making the group currentFilter highlights the group's tile
        // in the main row while the panel is open.
        colorFilterPanel.show(true);
        this.currentFilter = info;  // 当前选中的滤镜组
        updateFilterSelection(this.orientation % 2 == 0);
        selectColorFilter(selectedFilter);
        reportColorFilterAction("camera_color_filter_show", source);
    }

    /**
     * 显示/隐藏 滤镜配置项.
     */
    public boolean toggleMenu() {
        // Returns the new visibility: false after hiding, true after showing. Showing first
        // reports one show event per tile position.
        if (filterContainer.isShown()) {
            filterContainer.hide(true);
            return false;
        }

        if (filterContainer != null && filterContainer.getLinearLayout() != null) {
            int size = filterContainer.getLinearLayout().getChildCount();
            for (int i = 0; i < size; i++) {
                reportFilterAction("camera_filter_action_show", String.valueOf(i), source);
            }
        }
        filterContainer.show(true);
        return true;
    }

    /**
     * 刷新选中状态(单个)
     */
    public final void updateColorFilterSelection(boolean isPortrait) {
        // There is nothing to highlight before a member is chosen. The view lookup expects
        // selectedFilter to be a magic_color member, since only members have colour views.
        if (selectedFilter == null)
            return;

        FilterView filterView = colorFilterViews.get(selectedFilter.key);
        clearColorSelection();
        filterView.setSelected(true);
        colorFilterContainer.scrollToIndex(filterView.getIndex(), isPortrait);
    }

    /**
     * 刷新滤镜的选中状态(所有)
     */
    public final void updateFilterSelection(boolean isPortrait) {
        if (currentFilter == null)
            return;

        FilterView filterView = filterViews.get(currentFilter.key);

        // 当切换过滤镜时，就认为用户已经知道这个新滤镜，关闭小红点
        int position = filtersById.indexOfValue(currentFilter);
        // Only downloaded filters have an id here; built-in entries give -1 and skip the new-tag
        // check.
        int index = position > -1 ? filtersById.keyAt(position) : -1;
        if (index > -1 && FilterDlConfig.isFilterNewTag(index)) {
            FilterDlConfig.clearFilterNewTag(index);
            filterView.setNewArriving(false);
        }

        // Clearing every view first leaves a single tile selected.
        clearFilterSelection();
        filterView.setSelected(true);
        filterContainer.scrollToIndex(filterView.getIndex(), isPortrait);
    }

    // 增加滤镜VIEW
    public final void addFilterView(final ColorFilterInfo info, int index) {
        // Each call inflates a fresh view and inserts it at index, shifting later children. Its
        // tag and index keep the insert position and are not renumbered when later views are
        // inserted before it.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FilterView view = (FilterView) inflater.inflate(R.layout.item_livefilter_icon, null);
        view.setIcon(info.iconResId);
        view.setText(info.name);
        view.setTag(index);
        view.setIndex(index);
        filterContainer.getLinearLayout().addView(view, index);

        // A key already present is replaced in the map, while the older view stays in the layout.
        filterViews.put(info.key, view);
        // 提供的"小红点"
        int position = filtersById.indexOfValue(info);
        // Shows the red dot for downloaded filters that FilterDlConfig still flags as new;
        // updateFilterSelection clears the flag when the filter is selected.
        int i = position > -1 ? filtersById.keyAt(position) : -1;
        if (i > -1 && FilterDlConfig.isFilterNewTag(i)) {
            FilterView filterView = filterViews.get(info.key);
            filterView.setNewArriving(true);
        }

        // 再次点击已选中的滤镜时，触发拍照动作
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A true result from ClickThrottle.tryAcquire drops the tap.
                if (ClickThrottle.tryAcquire())
                    return;

                // The live layout position is reported, which can differ from the captured index
                // after refresh inserts views ahead of this one.
                int index = indexOfView(FilterManager.this, v);
                reportFilterAction("camera_filter_action_click", String.valueOf(index), source);

                // There are three outcomes. A group tile opens the colour panel, and a tile other
                // than currentFilter gets selected. Tapping the tile that is already currentFilter
                // takes a picture and reports a double click. Note that getSelectedFilterOf
                // returns currentFilter.
                if (info instanceof FilterGroup || getSelectedFilterOf(FilterManager.this) == null
                        || (info == null) || !getSelectedFilterOf(FilterManager.this).key.equals(info.key)) {
                    if (info instanceof FilterGroup) {
                        showColorFilterGroup(FilterManager.this, info);
                    }else {
                        changeFilterFromView(FilterManager.this, info);
                    }
                } else {
                    if (getTakePictureListenerOf(FilterManager.this) != null) {
                        getTakePictureListenerOf(FilterManager.this).onTakePicture();
                    }
                    reportFilterAction("camera_filter_double_click",
                            String.valueOf(index), source);
                }
            }
        });
    }

    /**
     * Reloads the downloaded set and adds views for the newcomers, removing none.
     */
    public void refresh() {
        // 加载新的滤镜信息
        loadFilters(context);

        if (filterContainer == null || context == null || filtersById.size() <= 0) {
            return;
        }

        // 为新添加的滤镜创建新的VIEW
        int initialCount = filtersById.size();
        // Example: the previous load had 2 downloaded filters and this one has 3, so one view is
        // added for filters[1] at position 1. loadFilters reverses the sequence, so the last id in
        // it lands at index 1.
        int newFilterCount = initialCount - savedFilterCount;
        if (newFilterCount > 0) {
            for (int i = 0; i < newFilterCount; i++) {
                addFilterView(filters.get(i + 1), i + 1);
            }
        }
    }

    /**
     * 加载效果中间的配置信息
     */
    public final void loadFilters(final Context context) {
        // Downloaded filters arrive as a comma-separated list of numeric ids. An empty list, or
        // one that splits to nothing such as a lone comma, leaves filters and filtersById as they
        // were.
        List<ColorFilterInfo> newFilters = null;
        String supportedFilters = FilterDlConfig.getFilterFinishSeq();
        if (TextUtils.isEmpty(supportedFilters))
            return;

        String[] filterArray = supportedFilters.split(",");
        if (filterArray.length <= 0)
            return;

        // Remembers how many downloaded filters the previous load had, so refresh can
        // tell how many new ones arrived.
        savedFilterCount = filtersById.size();
        filtersById.clear();
        newFilters = new ArrayList<ColorFilterInfo>();

        ColorFilterInfo info = null;
        for (String type : filterArray) {
            // Each entry must parse as a decimal int. Otherwise Integer.parseInt throws
            // NumberFormatException, leaving filtersById already cleared while filters still holds
            // the old entries.
            int filterId = Integer.parseInt(type);
            switch (filterId) {
                // Ids 0 to 4 map to the five effects createFilter builds directly from GPUImage
                // classes; the key string is what createFilter matches on.
                case 0:
                    info = new ColorFilterInfo("Sepia",
                            context.getString(R.string.filters_name_caramel),
                            R.drawable.filter_caramel, null);
                    newFilters.add(info);
                    break;
                case 1:
                    info = new ColorFilterInfo("Vignette", context
                            .getString(R.string.filters_name_spotlight),
                            R.drawable.filter_spotlight, null);
                    newFilters.add(info);
                    break;
                case 2:
                    info = new ColorFilterInfo("Lookup",
                            context.getString(R.string.filters_name_dusk),
                            R.drawable.filter_dusk, null);
                    newFilters.add(info);
                    break;
                case 3:
                    info = new ColorFilterInfo("Tonecurve", context
                            .getString(R.string.filters_name_lvory),
                            R.drawable.filter_lvory, null);
                    newFilters.add(info);
                    break;
                case 4:
                    info = new ColorFilterInfo("Sketch",
                            context.getString(R.string.filters_name_sketch),
                            R.drawable.filter_sketch, null);
                    newFilters.add(info);
                    break;
                default:
                    // continue skips the put below, so an unknown id doesn't store the previous
                    // iteration's info under its number.
                    continue;
            }
            filtersById.put(filterId, info);
        }

        // Example: the sequence "0,2,9" keeps Sepia and Lookup and drops 9, then reverses them to
        // Lookup, Sepia. It removes the old entries between original and magic_color, yielding
        // original, Lookup, Sepia, magic_color, interest and the rest.
        Collections.reverse(newFilters);
        // Requires magicFilterGroup to be in filters, which loadFilterList adds before calling.
        this.filters.subList(1, this.filters.indexOf(magicFilterGroup)).clear();
        this.filters.addAll(1, newFilters);
    }

    /**
     * 选择滤镜效果(从颜色滤镜的列表中选择的)
     */
    public final void selectColorFilter(ColorFilterInfo info) {
        if (!isEnabled())
            return;

        // 只在第一次选中时创建滤镜效果
        if (info.filter == null)
            info.filter = createFilter(context, info.key);

        // Only selectedFilter changes; currentFilter stays on the group, so the main-row highlight
        // is kept.
        this.selectedFilter = info;
        updateColorFilterSelection(this.orientation % 2 == 0);

        if (null != listener) {
            listener.onColorFilterSelected(info);
        }
        reportColorFilterAction("camera_color_filter_item_click", source);
    }

    /**
     * 选中当前选择的滤镜
     *
     * @param info 滤镜的info信息ColorFilterInfo
     */
    public final void selectFilter(ColorFilterInfo info) {
        // A group is passed on to selectColorFilter as is, without changing currentFilter or the
        // saved index.
        if (info instanceof FilterGroup) {
            selectColorFilter(info);
            return;
        }

        if (!isEnabled())
            return;
        // Unlike selectColorFilter, this builds a new GPUImageFilter on every selection, replacing
        // any earlier one on info.
        info.filter = createFilter(context, info.key);
        Logger.debug("changeFilter", "info=" + info.name);

        this.currentFilter = info;
        updateFilterSelection(orientation % 2 == 0);

        if (null != listener) {
            listener.onFilterSelected(info);
        }

        // 将选中滤镜的索引值保存到AppPrefs中去
        AppPrefs.setSavedCameraFilter(filters.indexOf(currentFilter));
    }

    /**
     * 清空颜色滤镜选择状态(单独行)
     */
    public final void clearColorSelection() {
        // Called before a single colour view is reselected.
        for (Map.Entry<String, FilterView> entry : colorFilterViews.entrySet()) {
            FilterView view = entry.getValue();
            view.setSelected(false);
        }
    }

    public final void clearFilterSelection() {
        for (Map.Entry<String, FilterView> entry : filterViews.entrySet()) {
            FilterView view = entry.getValue();
            view.setSelected(false);
        }
    }

    public ColorFilterInfo getCurrentFilter() {
        return currentFilter;
    }

    // 根据滤镜类型新建一个滤镜效果
    public static GPUImageFilter createFilter(Context context, String filterType) {
        // null and "original" both map to the factory's original effect, as does any key not
        // matched below.
        if (filterType == null || filterType.equals("original")) {
            return FilterFactory.create(context, "original");
        }  else if(filterType.equals("lomopath")) {
            // Keys from here down to clfugu_smooth_speedup are passed to FilterFactory under the
            // same name.
            return FilterFactory.create(context, "lomopath");
        } else if(filterType.equals("qiu_se")) {
            return FilterFactory.create(context, "qiu_se");
        } else if(filterType.equals("hei_bai")) {
            return FilterFactory.create(context, "hei_bai");
        }else if(filterType.equals("hui_yi")) {
            return FilterFactory.create(context, "hui_yi");
        }else if(filterType.equals("fu_gu")) {
            return FilterFactory.create(context, "fu_gu");
        }else if(filterType.equals("cmeibai_smooth_speedup")) {
            return FilterFactory.create(context, "cmeibai_smooth_speedup");
        }else if(filterType.equals("ctianmei_smooth_speedup")) {
            return FilterFactory.create(context, "ctianmei_smooth_speedup");
        }else if(filterType.equals("cllomo_smooth_speedup")) {
            return FilterFactory.create(context, "cllomo_smooth_speedup");
        }else if(filterType.equals("cqingxin_smooth_speedup")) {
            return FilterFactory.create(context, "cqingxin_smooth_speedup");
        }else if(filterType.equals("clrixi_smooth_speedup")) {
            return FilterFactory.create(context, "clrixi_smooth_speedup");
        }else if(filterType.equals("clweimei_smooth_speedup")) {
            return FilterFactory.create(context, "clweimei_smooth_speedup");
        }else if(filterType.equals("clvivid_smooth_speedup")) {
            return FilterFactory.create(context, "clvivid_smooth_speedup");
        }else if(filterType.equals("clfugu_smooth_speedup")) {
                return FilterFactory.create(context, "clfugu_smooth_speedup");
        }else if (filterType.equals("Sepia")) {
            return new GPUImageSepiaToneFilter();
        }
        else if (filterType.equals("Vignette")) {
            // Centre (0.5, 0.5) is the middle of the image in GPUImage's normalised coordinates.
            // The float array is a black vignette colour, followed by the start and end of the
            // fade.
            PointF centerPoint = new PointF();
            centerPoint.x = 0.5f;
            centerPoint.y = 0.5f;
            return new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f,
                    0.75f);
        }
        else if (filterType.equals("Tonecurve")) {
            GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
            // The tone curve is parsed from a raw resource stream.
            filter.setFromCurveFileInputStream(context.getResources().openRawResource(
                    R.raw.tone_cuver_sample));

            return filter;
        }
        else if (filterType.equals("Lookup")) {
            // The lookup filter takes two inputs; the decoded lookup_amatorka image becomes its
            // second texture.
            GPUImageTwoInputFilter filter = new GPUImageLookupFilter();
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.lookup_amatorka));
            return filter;
        }
        else if (filterType.equals("Sketch")) {
            return new GPUImageSketchFilter();
        }
        else if (filterType.equals("red_color")) {
            // Each colour key builds a HueFilter with its own setHueRange arguments.
            HueFilter filter = new HueFilter(context);
            filter.setHueRange(340, 26, 1);

            return filter;
        }
        else if (filterType.equals("purple_color")) {
            HueFilter filter = new HueFilter(context);
            filter.setHueRange(240, 340, 2);

            return filter;
        }
        else if (filterType.equals("green_color")) {
            HueFilter filter = new HueFilter(context);
            filter.setHueRange(66, 180, 2);

            return filter;
        }
        else if (filterType.equals("blue_color")) {
            HueFilter filter = new HueFilter(context);
            filter.setHueRange(180, 240, 2);

            return filter;
        }
        else if (filterType.equals("orange_color")) {
            HueFilter filter = new HueFilter(context);
            filter.setHueRange(15, 60, 2);

            return filter;
        }
        // 精彩功能
        else if (filterType.equals("interest")) {
            // The remaining keys map to fixed filter classes that need no setup.
            return new InterestFilter();
        }
        // 镜像功能
        else if (filterType.equals("mirror")) {
            return new MixRatioFilter2();
        }
        // 反色功能
        else if (filterType.equals("inverted")) {
            return new GPUImageColorInvertFilter();
        }
        else {
            return FilterFactory.create(context, "original");
        }
    }

    // 获取可见FilterView在容器里的索引值
    public final int indexOfChild(View child) {
        // Returns -1 when the container is null or the view isn't a direct child. Matching is by
        // reference.
        if (filterContainer != null) {
            LinearLayout layout = filterContainer.getLinearLayout();
            int count = layout.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = layout.getChildAt(i);
                if (view == child) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 隐藏当前的滤镜组面板，并显示上一级（滤镜列表）
     *
     * @return true:如果滤镜组面板是显示状态; false:如果滤镜组是隐藏状态
     */
    public boolean hideColorPanel() {
        // true means the panel was visible and is now being hidden; false means nothing changed.
        if (colorFilterPanel.isShown()) {
            colorFilterPanel.hide(true);
            return true;
        }
        return false;
    }

    /**
     * 隐藏滤镜配置项
     */
    public boolean collapseMenu() {
        // Follows the same contract as hideColorPanel, for the main filter container.
        if (filterContainer.isShown()) {
            filterContainer.hide(true);
            return true;
        }
        return false;
    }

    public interface FilterListener {
        /**
         * Called for main-row selections from selectFilter and selectInitialFilter.
         */
        public void onFilterSelected(ColorFilterInfo info);

        /**
         * Called when a magic_color member becomes the applied filter.
         */
        public void onColorFilterSelected(ColorFilterInfo info);
    }

    //滤镜模块
    public final void initColorFilters() {
        // Without a FilterGroup, colorFilterViews stays unset and selectedFilter stays null.
        if (magicFilterGroup != null && magicFilterGroup instanceof FilterGroup) {
            colorFilterViews = new HashMap<String, FilterView>();
            // This local filters shadows the field and holds the group's members.
            List<ColorFilterInfo> filters = ((FilterGroup) magicFilterGroup).filters;
            for (int i = 0; i < filters.size(); i++) {
                final ColorFilterInfo info = filters.get(i);
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                FilterView view = (FilterView) inflater.inflate(R.layout.item_livefilter_icon,
                        null);
                view.setIcon(info.iconResId);
                view.setText(info.name);
                view.setTag(i);
                view.setIndex(i);

                // magic_color组里的默认滤镜
                if (info.key.equals("red_color")) {
                    // The red_color member becomes the default; selectInitialFilter keeps it when
                    // it is set.
                    selectedFilter = info;
                }

                colorFilterContainer.getLinearLayout().addView(view, i);
                colorFilterViews.put(info.key, view);
                // Tapping a member other than selectedFilter selects it; tapping the selected
                // member again takes a picture. getCurrentFilterOf returns selectedFilter, not
                // currentFilter.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.tryAcquire())
                            return;

                        // 再次点击时，触发拍照动作
                        if (getCurrentFilterOf(FilterManager.this) == null ||
                                (info == null) ||
                                !getCurrentFilterOf(FilterManager.this).key.equals(info.key)) {
                            clickColorFilter(FilterManager.this, info);
                        } else {
                            if (getTakePictureListenerOf(FilterManager.this) != null) {
                                getTakePictureListenerOf(FilterManager.this).onTakePicture();
                            }
                            reportColorFilterAction("camera_color_filter_take_pic", source);
                        }
                    }
                });
            }
        }
    }

    // 初始化滤镜组件
    public final void initFilterViews(PEFilterContainer filterContainer) {
        filterContainer.getLinearLayout();

        // Each call creates a fresh map, and views are added from position 0 upward.
        filterViews = new HashMap<String, FilterView>();

        filterContainer.getContext();
        // View positions equal list positions at build time, and scrollToIndex and setDefaultIndex
        // use them through FilterView.getIndex.
        for (int i = 0; i < filters.size(); i++) {
            final ColorFilterInfo info = filters.get(i);
            addFilterView(info, i);
        }
    }
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isColorPanelShown() {
        return colorFilterPanel.isShown();
    }

    public boolean isMenuShown() {
        return filterContainer.isShown();
    }

    public final void loadFilterList(Context context) {
        // Builds a new list each call. Original must come first and magic_color after it, so that
        // loadFilters can insert downloaded filters between them.
        filters = new ArrayList<ColorFilterInfo>();
        // 原图
        ColorFilterInfo originalInfo = new ColorFilterInfo("original",
                context.getString(R.string.yuan_tu), R.drawable.camera_yuantu, null);
        filters.add(originalInfo);
        // 魔法滤镜
        String color_title = MainApplication.getAppInstance().getResources().getString(R.string.colorful_title);
        // The group title is read through the application's resources rather than through this
        // context.
        magicFilterGroup = new FilterGroup(context, "magic_color", color_title,
                R.drawable.filter_origin_item_bg);
        filters.add(magicFilterGroup);
        // 精彩
        ColorFilterInfo interestInfo = new ColorFilterInfo("interest",
                context.getString(R.string.interest_title), R.drawable.camera_interst, null);
        filters.add(interestInfo);
        // 镜像
        ColorFilterInfo mirrorInfo = new ColorFilterInfo("mirror",
                context.getString(R.string.mirror_title), R.drawable.camera_mirror, null);
        filters.add(mirrorInfo);

        // 反色
        ColorFilterInfo inverted = new ColorFilterInfo("inverted",
                context.getString(R.string.inverted_title),
                R.drawable.camera_inverted, null);
        filters.add(inverted);

        // Keys added from here on are the FilterFactory-backed effects that createFilter
        // recognises by name.
        ColorFilterInfo meibaiInfo = new ColorFilterInfo("cmeibai_smooth_speedup", context.getString(R.string.filters_name_meibai), R.drawable.camera_nenbai, null);
        filters.add(meibaiInfo);
        ColorFilterInfo tianmeiInfo = new ColorFilterInfo("ctianmei_smooth_speedup", context.getString(R.string.filters_name_tianmei), R.drawable.camera_tianmi, null);
        filters.add(tianmeiInfo);

        ColorFilterInfo lomoInfo = new ColorFilterInfo("cllomo_smooth_speedup", context.getString(R.string.filters_name_lomopath), R.drawable.camera_shenmi, null);
        filters.add(lomoInfo);
        ColorFilterInfo qingxinInfo = new ColorFilterInfo("cqingxin_smooth_speedup", context.getString(R.string.filters_name_qingxin), R.drawable.camera_qingxin, null);
        filters.add(qingxinInfo);
        ColorFilterInfo weimeiInfo = new ColorFilterInfo("clweimei_smooth_speedup", context.getString(R.string.filters_name_weimei), R.drawable.camera_nvshen, null);
        filters.add(weimeiInfo);

        ColorFilterInfo vividInfo = new ColorFilterInfo("clvivid_smooth_speedup", context.getString(R.string.filters_name_vivid), R.drawable.camera_muse, null);
        filters.add(vividInfo);


        ColorFilterInfo fuguInfo = new ColorFilterInfo("clfugu_smooth_speedup", context.getString(R.string.shi_guang), R.drawable.camera_shiguang, null);
        filters.add(fuguInfo);
        ColorFilterInfo nuanInfo = new ColorFilterInfo("clrixi_smooth_speedup", context.getString(R.string.filters_name_rixi), R.drawable.camera_sennv, null);
        filters.add(nuanInfo);

        ColorFilterInfo lomo = new ColorFilterInfo("lomopath",
                context.getString(R.string.lomo), R.drawable.camera_lomo, null);
        filters.add(lomo);
        ColorFilterInfo hei_bai = new ColorFilterInfo("hei_bai",
                context.getString(R.string.hei_bai), R.drawable.camera_heibai, null);
        filters.add(hei_bai);
        ColorFilterInfo fugu = new ColorFilterInfo("fu_gu",
                context.getString(R.string.filters_name_fugu), R.drawable.camera_fugu, null);
        filters.add(fugu);
        ColorFilterInfo qiuse = new ColorFilterInfo("qiu_se",
                context.getString(R.string.qiu_se), R.drawable.camera_qiuse, null);
        filters.add(qiuse);

        ColorFilterInfo huiyi = new ColorFilterInfo("hui_yi",
                context.getString(R.string.hui_yi), R.drawable.camera_huiyi, null);
        filters.add(huiyi);

        // Fills in the downloaded filters before any view exists, so initFilterViews inflates them
        // too.
        loadFilters(context);
    }

    /**
     * Constructor.
     */
    public FilterManager(boolean flag, Context context, PEColorFilterPanel filterPanel,
            PEFilterContainer filterContainer, int source, FilterListener listener,
            OnTakePictureListener takePictureListener) {
        // Order matters: the list must exist before either row is inflated. Colour views must
        // exist before selectInitialFilter, which may highlight a member, and main views before
        // the main-row highlight.
        this.context = context;
        this.filterContainer = filterContainer;
        this.colorFilterContainer = filterPanel.getColorFIlterContainer();
        this.colorFilterPanel = filterPanel;
        this.listener = listener;
        this.takePictureListener = takePictureListener;
        this.source = source;

        loadFilterList(this.context);
        initColorFilters();
        initFilterViews(filterContainer);   // 初始化滤镜组件
        selectInitialFilter();       // 选择当前应使用的滤镜

    }

    public static ColorFilterInfo getCurrentFilterOf(FilterManager mFilterManager) {
        // Returns selectedFilter, the applied group member, while getSelectedFilterOf returns
        // currentFilter.
        return mFilterManager.selectedFilter;
    }

    public static FilterManager.OnTakePictureListener getTakePictureListenerOf(FilterManager mFilterManager) {
        return mFilterManager.takePictureListener;
    }

    public static int getSourceOf(FilterManager mFilterManager) {
        return mFilterManager.source;
    }

    public static void clickColorFilter(FilterManager mFilterManager, ColorFilterInfo info) {
        mFilterManager.selectColorFilter(info);
    }

    public static int indexOfView(FilterManager mFilterManager, View v) {
        // Delegates to indexOfChild, so the result is -1 when the view isn't in the main row.
        return mFilterManager.indexOfChild(v);
    }

    public static ColorFilterInfo getSelectedFilterOf(FilterManager mFilterManager) {
        // Returns currentFilter, the main-row entry, which may be the magic group.
        return mFilterManager.currentFilter;
    }

    public static void showColorFilterGroup(FilterManager mFilterManager, ColorFilterInfo info) {
        // Opens the colour panel on the given group via showColorFilterItem.
        mFilterManager.showColorFilterItem(info);
    }

    public static void changeFilterFromView(FilterManager mFilterManager, ColorFilterInfo info) {
        mFilterManager.selectFilter(info);
    }

 }

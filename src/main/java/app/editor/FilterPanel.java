/*
 * Drives a horizontal strip of filter effects that are grouped under five coloured bars (mirror,
 * red, blue, yellow, gray) plus an ungrouped set, along with an intensity slider panel. The
 * constructor builds a flat effect list, sorts it into per-group lists, inflates one FilterView
 * per effect and then restores the last persisted filter. Taps on a filter, next/previous calls
 * and a settled scroll all go through applyEffect or assignSelectedBall. These share selectedItem,
 * currentGroupName, selectedGroup and the selected bar, then repaint the bars and animate the bar
 * highlight. Slider moves are cut to steps of ten and forwarded to FilterChangeListener, and extra
 * non-filter views can be spliced into the strip, counted by shiftCount.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.motionstickerlib.cameraui.common.TwoWaysRangeSeekBar;
import com.zalratec.motionstickerlib.cameraui.filter.FilterView;
import com.zalratec.motionstickerlib.cameraui.filter.PEFilterContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener of the five group bars and as the slider listener; all state sits in
 * public fields, so outside code can read or change it too.
 */
public class FilterPanel implements View.OnClickListener, TwoWaysRangeSeekBar.OnRangeSeekBarChangeListener {
    /**
     * Only its parity is read: an even value makes every scrollToIndex call here centre the item
     * (4 % 2 == 0 gives true), and an odd value passes false.
     */
    public int LAYOUT_MODE_SHOW_GROUP_ICONS = 4;
    public FilterSelectionListener selectionListener;
    public boolean enabled = true;
    /**
     * Size of methodPosition just before the last loadEffectsFromLocalLanguage rebuilt it;
     * populateFilterViews subtracts it to find how many effects are new.
     */
    public int itemOffset  = 0;
    /**
     * Current percentage from 0 to 100. applyEffect sets it exactly, and the slider sets it in
     * multiples of ten, comparing against it to skip repeated notifications. The constructor's
     * applyEffect call overwrites the initial 80.
     */
    public int intensity = 80;
    /**
     * Group number before the latest change, in the numbering of assignSelectedBall(String)
     * (mirror 1 to gray 5); Integer.MAX_VALUE means none or the ungrouped set, and
     * animateBarTransition skips the animation for it.
     */
    public int previousGroup = Integer.MAX_VALUE;
    /**
     * Bar holder drawn as selected; null after assignSelectedBall(String) sees a label with no
     * bar, which makes doSelectBarColors paint nothing.
     */
    public ItemViewHolder2 selectedFilter;
    public LinearLayout groupContainer;
    public String grayGroupName;
    public String blueGroupName;
    public String mirrorGroupName;
    public String redGroupName;
    public String previousGroupName;
    public String yellowGroupName;
    public FilterChangeListener onIntensityChangedListener;
    public String currentGroupName;
    public FilterParam selectedItem;
    /**
     * Maps a numeric effect id from the language setting (0 to 4) to the FilterParam built for it;
     * addFilterView and selectItemView look an item up by reference to recover its id for the
     * download badge.
     */
    public SparseArray<FilterParam> methodPosition = new SparseArray<FilterParam>();
    /**
     * Effect key to inflated view, filled by addFilterView; lookups by selectedItem.key assume
     * every effect shown has an entry here.
     */
    public Map<String, FilterView> filterViews;
    /**
     * Number of extra non-filter views inserted by addExtraView; the scroll handler subtracts it
     * from the slot under the centre so that slot maps back to an effectLists index.
     * removeNonFilterViews resets it to 0.
     */
    public int shiftCount = 0;
    public Map<String, Integer> filterColors;
    public PEFilterContainer filterContainer;
    public View panelView;
    public TwoWaysRangeSeekBar seekbar;
    public TextView percentText;
    public View root;
    public Context mContext;
    /**
     * Every effect in strip order once sortList has run; the scroll position and next/previous
     * navigation all index into it.
     */
    public List<FilterParam> effectLists;
    public List<FilterParam> redFilterLists;
    public List<FilterParam> blueFilterLists;
    public List<FilterParam> yellowFilterLists;
    public List<FilterParam> grayFilterLists;
    public List<FilterParam> mirrorFilterLists;
    public List<FilterParam> othersFilterLists;
    /**
     * Group number of the highlighted bar; it starts at 0, and once copied into previousGroup
     * animateBarTransition treats 0 as no earlier group.
     */
    public int selectedGroup;
    public ItemViewHolder2 redBaseBar;
    public ItemViewHolder2 blueBaseBar;
    public ItemViewHolder2 yellowBaseBar;
    public ItemViewHolder2 grayBaseBar;
    public ItemViewHolder2 mirrorBaseBar;
    /**
     * Start and end icons of the bar animation; each handler copies toImageView into fromImageView
     * first, so the last target becomes the next start.
     */
    public ImageView fromImageView;
    public ImageView toImageView;
    public LinearLayout redFilter;
    public LinearLayout blueFilter;
    public LinearLayout yellowFilter;
    public LinearLayout grayFilter;
    public LinearLayout mirrorFilter;
    /**
     * Bar layout of the current group, null for the ungrouped set; preSelectedView keeps the one
     * before it.
     */
    public View selectView;
    public View preSelectedView;
    /**
     * Zero drops the mirror group from the list, the strip and the bar row; any other value keeps
     * it.
     */
    public int extend;

    /**
     * Same as the full constructor with isInNightMode set to false.
     */
    public FilterPanel(Context context, View root, View panelView, FilterChangeListener onIntensityChangedListener, FilterSelectionListener selectionListener, int extend) {
        this(false, context, root, panelView, onIntensityChangedListener, selectionListener, extend);
    }

    /**
     * Order matters here: seekbar, percentText and the listeners are bound before initEffectLists,
     * sortList and addFilterViews build the data and views, and switchToDefaultEffect needs all of
     * them because it calls applyEffect and reads filterViews.
     */
    public FilterPanel(boolean isInNightMode, Context context, View root, View panelView, FilterChangeListener onIntensityChangedListener, FilterSelectionListener selectionListener, int extend) {
        this.extend = extend;
        mContext = context;
        redGroupName = mContext.getString(R.string.redGroupName);
        blueGroupName = mContext.getString(R.string.blueGroupName);
        yellowGroupName = mContext.getString(R.string.yellowGroupName);
        grayGroupName = mContext.getString(R.string.grayGroupName);
        mirrorGroupName = mContext.getString(R.string.mirrorGroupName);

        // Border colour per group name, used by addFilterView; labels missing from this map get
        // R.color.defaultColor.
        filterColors = new HashMap<String, Integer>();
        filterColors.put(redGroupName, mContext.getResources().getColor(R.color.red));
        filterColors.put(blueGroupName, mContext.getResources().getColor(R.color.blue));
        filterColors.put(yellowGroupName, mContext.getResources().getColor(R.color.yellow));
        filterColors.put(grayGroupName, mContext.getResources().getColor(R.color.gray));
        filterColors.put(mirrorGroupName, mContext.getResources().getColor(R.color.mirror));
        this.root=root;
        groupContainer = (LinearLayout) root.findViewById(R.id.groupContainer);

        mirrorFilter = (LinearLayout) groupContainer.findViewById(R.id.mirrorLayout);
        // With extend 0 the mirror bar is hidden, and its effects and their views are not created.
        if (this.extend == 0) {
            mirrorFilter.setVisibility(View.GONE);
        }
        mirrorFilter.setOnClickListener(this);
        // Each bar layout is wrapped in an ItemViewHolder2 labelled with its group name;
        // doSelectBarColors later switches on that label.
        mirrorBaseBar = new ItemViewHolder2(mContext,mirrorFilter);
        mirrorBaseBar.setLabel(mirrorGroupName);

        redFilter = (LinearLayout) groupContainer.findViewById(R.id.redLayout);
        redFilter.setOnClickListener(this);
        redBaseBar = new ItemViewHolder2(mContext,redFilter);
        redBaseBar.setLabel(redGroupName);


        blueFilter = (LinearLayout) groupContainer.findViewById(R.id.blueLayout);
        blueFilter.setOnClickListener(this);
        blueBaseBar = new ItemViewHolder2(mContext,blueFilter);
        blueBaseBar.setLabel(blueGroupName);


        yellowFilter = (LinearLayout) groupContainer.findViewById(R.id.yellowLayout);
        yellowFilter.setOnClickListener(this);
        yellowBaseBar = new ItemViewHolder2(mContext,yellowFilter);
        yellowBaseBar.setLabel(yellowGroupName);

        grayFilter = (LinearLayout) groupContainer.findViewById(R.id.grayLayout);
        grayFilter.setOnClickListener(this);
        grayBaseBar = new ItemViewHolder2(mContext,grayFilter);
        grayBaseBar.setLabel(grayGroupName);

        // new Handler() binds to the looper of the thread running this constructor.
        filterContainer = (PEFilterContainer)root.findViewById(R.id.filterView);
        filterContainer.setHandler(new Handler());
        // When a drag or fling settles, the effect under the screen centre makes its group
        // current, but its filter is not applied.
        filterContainer.setOnScrollStateChangedListener(new PEFilterContainer.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(PEFilterContainer.ScrollType newState) {
                switch(newState){
                    case IDLE:
                        // The last animation target becomes the next start, as in onClick.
                        fromImageView = toImageView;
                        preSelectedView = selectView;
                        // 根据滚动位置计算屏幕中间的滤镜项
                        int curState = filterContainer.getCurrX();
                        int margin = mContext.getResources().getDimensionPixelSize(ResIds.itemMargin);
                        // The second argument is 1 only while extra views are present; the +1
                        // keeps a zero width from reaching the division, and the guard on the next
                        // line covers a result of zero after that.
                        int itemWidth = filterContainer.getItemWidth(margin,shiftCount >0?1:0)+1;
                        // Example: scroll x 300, visible width 1080, margin 10 and item width 150
                        // give (300 + 540 - 10) / 150 = 5, the slot under the centre.
                        int selected = (curState + ScreenUtils2.visibleWidth/2 - margin)/(itemWidth == 0 ? 1 : itemWidth);
                        // Extra views sit in front of the effects, so they are subtracted: with
                        // shiftCount 2, slot 5 becomes effect 3, and any result at or below zero
                        // becomes 0. The next line caps it at the last effect.
                        selected = selected - shiftCount > 0?selected - shiftCount:0;
                        selected = selected >= effectLists.size()?effectLists.size()-1:selected;
                        String currentSelectedItem = effectLists.get(selected).getLabel();

                        // Only these literal labels pick a bar; any other label leaves selectView
                        // at its previous value.
                        switch (currentSelectedItem){
                            case "Red":
                                selectView = redFilter;
                                break;
                            case "Blue":
                                selectView = blueFilter;
                                break;
                            case "Yellow":
                                selectView = yellowFilter;
                                break;
                            case "Gray":
                                selectView = grayFilter;
                                break;
                            case "Mirror":
                                selectView = mirrorFilter;
                                break;
                        }
                        previousGroupName = currentGroupName;
                        currentGroupName = currentSelectedItem;
                        // The ungrouped set has no bar, so its group becomes Integer.MAX_VALUE and
                        // selectView is cleared, with the old one kept in preSelectedView.
                        if(currentGroupName.equals("Others")){
                            previousGroup = selectedGroup;
                            selectedGroup = Integer.MAX_VALUE;
                            preSelectedView = selectView;
                            selectView = null;
                        }
                        // != compares references, so the group switch, repaint and animation run
                        // unless both names are the same String object.
                        if (currentGroupName != previousGroupName) {
                            assignSelectedBall(currentGroupName);
                            clearSelectedBarSelection();
                            doSelectBarColors();
                            animateBarTransition();
                        }
                        break;
                    default:
                        break;
                }
            }

        });
        this.panelView = panelView;
        seekbar = (TwoWaysRangeSeekBar) panelView.findViewById(R.id.intensityBar);
        percentText = (TextView) panelView.findViewById(R.id.percentText);
        this.onIntensityChangedListener = onIntensityChangedListener;
        this.selectionListener = selectionListener;
        seekbar.setOnRangeSeekBarChangeListener(this);

        // Build order: the flat list first, then the group buckets, then the views; addFilterViews
        // walks the bucket lists that sortList creates.
        initEffectLists(mContext);

        sortList();
        addFilterViews(filterContainer);

        // Index 0 is only a fallback; a persisted mode key found in effectLists wins.
        switchToDefaultEffect(0);
        doSelectBarColors();
    }

    /**
     * Static, so callers can build an effect for a key and percent without a panel instance.
     */
    public static FilterEffect createFilter(Context context, String key, float percent) {
        return FilterFactory.create(context, key, percent);
    }

    /**
     * Persists the key through the same setMode call applyEffect makes; switchToDefaultEffect
     * reads it back with getMode at start-up.
     */
    public static void saveSelectedFilter(String key) {
        MotionSticker.getInstance().setMode(key);
    }

    @Override
    public void onClick(View v) {
        fromImageView = toImageView;
        View lastSelectedView = selectView;
        preSelectedView = lastSelectedView;
        selectView = v;
        if(v  == mirrorFilter){
            if(lastSelectedView == v){
                return;
            }
            selectedFilter = mirrorBaseBar;
            assignSelectedBall(mirrorFilter);
        }
        else if(v == redFilter){
            if(lastSelectedView == v){
                return;
            }
            selectedFilter = redBaseBar;
            assignSelectedBall(redFilter);
        }
        else if(v == blueFilter){
            if(lastSelectedView == v){
                return;
            }
            selectedFilter = blueBaseBar;
            assignSelectedBall(blueFilter);
        }
        else if(v== yellowFilter ){
            if(lastSelectedView == v){
                return;
            }
            selectedFilter = yellowBaseBar;
            assignSelectedBall(yellowFilter);
        }
        else if(v==grayFilter){
            if(lastSelectedView == v){
                return;
            }
            selectedFilter = grayBaseBar;
            assignSelectedBall(grayFilter);
        }
        // For a view that is none of the five bars, selectedFilter keeps its earlier value.
        toImageView = selectedFilter.getIcon();
        animateBarTransition();

        clearSelectedBarSelection();
        doSelectBarColors();
    }

    /**
     * Makes a bar's group current without applying a filter. It takes the group's first effect, or
     * the first ungrouped effect when the group is empty or the view is not a bar, records its
     * label as currentGroupName, sends a stats event and scrolls the strip to that effect's view.
     * The fallback needs othersFilterLists to hold an item, or get(0) throws
     * IndexOutOfBoundsException.
     */
    public final void assignSelectedBall(LinearLayout selectedView){
        FilterParam groupItem;
        if(selectedView  == mirrorFilter){
            if(mirrorFilterLists.size()>0){
                groupItem = mirrorFilterLists.get(0);
            }else{
                groupItem = othersFilterLists.get(0);
            }
        }else if(selectedView == redFilter){
            if(redFilterLists.size() >0){
                groupItem = redFilterLists.get(0);
            }else {
                groupItem = othersFilterLists.get(0);
            }
        }else if(selectedView == blueFilter){
            if(blueFilterLists.size() >0){
                groupItem = blueFilterLists.get(0);
            }else{
                groupItem = othersFilterLists.get(0);
            }
        }else if(selectedView == yellowFilter){
            if(yellowFilterLists.size() >0){
                groupItem = yellowFilterLists.get(0);
            }else {
                groupItem = othersFilterLists.get(0);
            }
        }else if(selectedView == grayFilter){
            if(grayFilterLists.size()>0){
                groupItem = grayFilterLists.get(0);
            }else{
                groupItem = othersFilterLists.get(0);
            }
        }else{
            groupItem = othersFilterLists.get(0);
        }
        String currentSelectedItem = groupItem.getLabel();
        currentGroupName = currentSelectedItem;
        // The event carries only the chosen group label; a JSONException is printed and the method
        // carries on.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ms_fctc",currentSelectedItem);
            StatsReporter.reportEvent(mContext,"ms_ftc",jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(currentGroupName.equals("Others")){
            previousGroup = selectedGroup;
            selectedGroup = Integer.MAX_VALUE;
            preSelectedView = selectView;
            selectView = null;
        }
        String groupName = currentGroupName;
        if (groupName != previousGroupName) {
            // Calls the String overload, not this method, so there is no recursion; it maps the
            // label to a group number and bar holder.
            assignSelectedBall(groupName);
            clearSelectedBarSelection();
            doSelectBarColors();
            animateBarTransition();
        }

        // The position is taken among all container children, extra views included, so it stays
        // right after addExtraView.
        FilterView filterView = filterViews.get(groupItem.key);
        int selected = filterContainer.getLinearLayout().indexOfChild(filterView);
        filterContainer.scrollToIndex(selected, (LAYOUT_MODE_SHOW_GROUP_ICONS % 2 == 0));
    }

    /**
     * Sets selectedGroup and selectedFilter from a group label: Mirror 1, Red 2, Blue 3, Yellow 4,
     * Gray 5, in bar order, so animateBarTransition can use the difference as a distance. Any
     * other label gives Integer.MAX_VALUE and a null bar. Null or empty input changes nothing, not
     * even previousGroup.
     */
    public final void assignSelectedBall(String currentSelectedItem) {
        if (currentSelectedItem == null || currentSelectedItem.equals("")) {
            return;
        }else{
            previousGroup = selectedGroup;
            switch (currentSelectedItem){
                case  "Red":
                    selectedGroup = 2;
                    selectedFilter = redBaseBar;
                    break;
                case  "Blue":
                    selectedGroup = 3;
                    selectedFilter = blueBaseBar;
                    break;
                case  "Yellow":
                    selectedGroup = 4;
                    selectedFilter = yellowBaseBar;
                    break;
                case  "Gray":
                    selectedGroup = 5;
                    selectedFilter = grayBaseBar;
                    break;
                case  "Mirror":
                    selectedGroup = 1;
                    selectedFilter = mirrorBaseBar;
                    break;
                default :
                    selectedGroup = Integer.MAX_VALUE;
                    selectedFilter = null;
                    break;

            }
        }

    }

    /**
     * Paints only the bar in selectedFilter with its group colour and selected icon and does not
     * reset the other bars, so callers run clearSelectedBarSelection first. A label matching no
     * case leaves the bar as it is.
     */
    public final void doSelectBarColors() {
        if (selectedFilter != null) {
            String groupName = selectedFilter.getLabel();

            switch (groupName){
                case "Mirror":
                    selectedFilter.setLabelColor(mContext.getResources().getColor(R.color.mirror));
                    selectedFilter.setIconResource(R.drawable.mirrorSelected);
                    break;
                case "Red":
                    selectedFilter.setLabelColor(mContext.getResources().getColor(R.color.red));
                    selectedFilter.setIconResource(R.drawable.redSelected);
                    break;
                case "Blue":
                    selectedFilter.setLabelColor(mContext.getResources().getColor(R.color.blue));
                    selectedFilter.setIconResource(R.drawable.blueSelected);
                    break;
                case "Yellow":
                    selectedFilter.setLabelColor(mContext.getResources().getColor(R.color.yellow));
                    selectedFilter.setIconResource(R.drawable.yellowSelected);
                    break;
                case "Gray":
                    selectedFilter.setLabelColor(mContext.getResources().getColor(R.color.gray));
                    selectedFilter.setIconResource(R.drawable.graySelected);
                    break;
            }
        }
    }

    /**
     * Builds the flat, unsorted effect list: the original entry first, the three mirror effects
     * when extend is non-zero, the built-in effects each labelled with a group name, and last the
     * effects named in the language setting. A label must equal a group name or "Others", or
     * sortList drops the entry.
     */
    public final void initEffectLists(Context context) {
        effectLists = new ArrayList<FilterParam>();

        FilterParam none = new FilterParam("original", context.getString(R.string.originalLabel), R.drawable.original, null);
        none.setLabel(context.getString(R.string.originalDescription));
        effectLists.add(none);

        FilterParam mirror;
        if (extend != 0) {
            mirror = new FilterParam("mirror4", "mirror4", R.drawable.mirror4, null);
            mirror.setLabel(context.getString(R.string.mirrorGroupName));
            effectLists.add(mirror);

            FilterParam horizon = new FilterParam("horizon", "horizon", R.drawable.horizon, null);
            horizon.setLabel(context.getString(R.string.mirrorGroupName));
            // Mirror variants other than mirror4 start at full strength; applyEffect(item) turns
            // 100 into 1.0.
            horizon.setPercent(100);
            effectLists.add(horizon);

            FilterParam vertical = new FilterParam("vertical", "vertical", R.drawable.vertical, null);
            vertical.setLabel(context.getString(R.string.mirrorGroupName));
            vertical.setPercent(100);
            effectLists.add(vertical);
        }

        FilterParam ashe = new FilterParam("ashe", context.getString(R.string.ashe), R.drawable.ashe, null);
        ashe.setLabel(context.getString(R.string.blueGroupName));
        effectLists.add(ashe);

        FilterParam sejuani = new FilterParam("sejuani", context.getString(R.string.sejuani), R.drawable.sejuani, null);
        sejuani.setLabel(context.getString(R.string.blueGroupName));
        effectLists.add(sejuani);

        FilterParam evelynn = new FilterParam("evelynn", context.getString(R.string.evelynn), R.drawable.evelynn, null);
        evelynn.setLabel(context.getString(R.string.blueGroupName));
        effectLists.add(evelynn);

        FilterParam sona = new FilterParam("sona", context.getString(R.string.sona), R.drawable.sona, null);
        sona.setLabel(context.getString(R.string.redGroupName));
        effectLists.add(sona);

        FilterParam ctianmei_smooth_speedup = new FilterParam("ctianmei_smooth_speedup", context.getString(R.string.ctianmeiLabel), R.drawable.ctianmei, null);
        ctianmei_smooth_speedup.setLabel(context.getString(R.string.redGroupName));
        effectLists.add(ctianmei_smooth_speedup);

        FilterParam cmeibai_smooth_speedup = new FilterParam("cmeibai_smooth_speedup", context.getString(R.string.cmeibaiLabel), R.drawable.cmeibai, null);
        cmeibai_smooth_speedup.setLabel(context.getString(R.string.redGroupName));
        effectLists.add(cmeibai_smooth_speedup);

        FilterParam cllomo_smooth_speedup = new FilterParam("cllomo_smooth_speedup", context.getString(R.string.cllomoLabel), R.drawable.cllomo, null);
        cllomo_smooth_speedup.setLabel(context.getString(R.string.yellowGroupName));
        effectLists.add(cllomo_smooth_speedup);


        FilterParam cqingxin_smooth_speedup = new FilterParam("cqingxin_smooth_speedup", context.getString(R.string.cqingxinLabel), R.drawable.cqingxin, null);
        cqingxin_smooth_speedup.setLabel(context.getString(R.string.yellowGroupName));
        effectLists.add(cqingxin_smooth_speedup);

        FilterParam clrixi_smooth_speedup = new FilterParam("clrixi_smooth_speedup", context.getString(R.string.clrixiLabel), R.drawable.clrixi, null);
        clrixi_smooth_speedup.setLabel(context.getString(R.string.blueGroupName));
        effectLists.add(clrixi_smooth_speedup);

        FilterParam clfugu_smooth_speedup = new FilterParam("clfugu_smooth_speedup", context.getString(R.string.clfuguLabel), R.drawable.clfugu, null);
        clfugu_smooth_speedup.setLabel(context.getString(R.string.yellowGroupName));
        effectLists.add(clfugu_smooth_speedup);

        FilterParam clweimei_smooth_speedup = new FilterParam("clweimei_smooth_speedup", context.getString(R.string.clweimeiLabel), R.drawable.clweimei, null);
        clweimei_smooth_speedup.setLabel(context.getString(R.string.redGroupName));
        effectLists.add(clweimei_smooth_speedup);

        FilterParam clvivid_smooth_speedup = new FilterParam("clvivid_smooth_speedup", context.getString(R.string.clvividLabel), R.drawable.clvivid, null);
        clvivid_smooth_speedup.setLabel(context.getString(R.string.redGroupName));
        effectLists.add(clvivid_smooth_speedup);


        FilterParam qiuSe = new FilterParam("qiu_se", context.getString(R.string.qiuSeLabel), R.drawable.qiuSe, null);
        qiuSe.setLabel(context.getString(R.string.yellowGroupName));
        effectLists.add(qiuSe);

        FilterParam fuGu = new FilterParam("fu_gu", context.getString(R.string.fuGuLabel), R.drawable.fuGu, null);
        fuGu.setLabel(context.getString(R.string.redGroupName));
        effectLists.add(fuGu);

        FilterParam lomopath = new FilterParam("lomopath", context.getString(R.string.lomopathLabel), R.drawable.lomopath, null);
        lomopath.setLabel(context.getString(R.string.yellowGroupName));
        effectLists.add(lomopath);

        FilterParam huiYi = new FilterParam("hui_yi", context.getString(R.string.huiYiLabel), R.drawable.huiYi, null);
        huiYi.setLabel(context.getString(R.string.yellowGroupName));
        effectLists.add(huiYi);

        FilterParam heiBai = new FilterParam("hei_bai", context.getString(R.string.heiBaiLabel), R.drawable.heiBai, null);
        heiBai.setLabel(context.getString(R.string.grayGroupName));
        effectLists.add(heiBai);

        FilterParam heiBaiBlue = new FilterParam("hei_bai_blue", context.getString(R.string.heiBaiBlueLabel), R.drawable.heiBaiBlue, null);
        heiBaiBlue.setLabel(context.getString(R.string.grayGroupName));
        effectLists.add(heiBaiBlue);


        // Appended last; sortList then moves them into their group buckets.
        loadEffectsFromLocalLanguage(context);
    }

    /**
     * Reads a comma-separated list of numeric ids from the shared settings and appends one effect
     * for each id from 0 to 4, in the reverse of the list's order. Example: "1,3" builds vignette
     * and then tonecurve, so tonecurve, vignette is appended. Each call appends again without
     * removing earlier additions, and rebuilds methodPosition from scratch.
     */
    public final void loadEffectsFromLocalLanguage(Context context) {

        String local = MotionSticker.getInstance().getLanguage();
        if(TextUtils.isEmpty(local)){
            return;
        }
        String localStr[] = local.split(",");
        if (localStr.length > 0) {
            // Saved before the clear so that populateFilterViews can compare the old and new
            // counts.
            itemOffset = methodPosition.size();

            methodPosition.clear();
            List<FilterParam> localEffectLists = new ArrayList<FilterParam>();
            FilterParam cur = null;
            for (String item : localStr){
                int effectId = 0;
                // A token that is not a number stays 0 and so maps to sepia.
                try{effectId = Integer.parseInt(item);
                }catch(NumberFormatException e){}
                switch (effectId){
                    case 0:
                        cur = new FilterParam("sepia", context.getString(R.string.sepiaLabel), R.drawable.sepia, null);
                        cur.setLabel(context.getString(R.string.yellowGroupName));
                        localEffectLists.add(cur);
                        break;
                    case 1:
                        cur = new FilterParam("vignette", context.getString(R.string.vignetteLabel), R.drawable.vignette, null);
                        cur.setLabel(context.getString(R.string.yellowGroupName));
                        localEffectLists.add(cur);
                        break;
                    case 2:
                        cur = new FilterParam("lookup", context.getString(R.string.lookupLabel), R.drawable.lookup, null);
                        cur.setLabel(context.getString(R.string.blueGroupName));
                        localEffectLists.add(cur);
                        break;
                    case 3:
                        cur = new FilterParam("tonecurve", context.getString(R.string.tonecurveLabel), R.drawable.tonecurve, null);
                        cur.setLabel(context.getString(R.string.yellowGroupName));
                        localEffectLists.add(cur);
                        break;
                    case 4:
                        cur = new FilterParam("sketch", context.getString(R.string.sketchLabel), R.drawable.sketch, null);
                        cur.setLabel(context.getString(R.string.grayGroupName));
                        localEffectLists.add(cur);
                        break;
                }
                // Ids outside 0 to 4 add no effect and are not recorded; a repeated id adds the
                // effect twice, and the map keeps the later object.
                if(effectId >= 0 && effectId <= 4){
                    methodPosition.put(effectId,cur);
                }
            }

            Collections.reverse(localEffectLists);
            effectLists.addAll(localEffectLists);
        }
    }
    /**
     * Reapplies the item at its stored percent, e.g. 80 gives 0.8 and the slider shows 80%.
     */
    public final void applyEffect(FilterParam item) {
        applyEffect(item, item.percent / 100f);
    }

    /**
     * Central apply path. When enabled it highlights and centres the item, shows the slider only
     * for effects other than original and mirror4, sets intensity from filterPosition, notifies
     * the listener, persists the key and refreshes the group bars. When disabled it returns before
     * touching any state.
     */
    public final void applyEffect(FilterParam item, float filterPosition) {
        if (!isEnabled()) {
            return;
        }
        selectedItem = item;
        // 选中项滚动到中间位置
        boolean isCenter = LAYOUT_MODE_SHOW_GROUP_ICONS % 2 == 0;
        selectItemView(isCenter);
        // Slider visibility is only changed while the strip is on screen.
        if (filterContainer.isShown()) {
            setPanelVisible(!(item.key.equals("original") || item.key.equals("mirror4")));
        }
        // 根据滤镜面板的百分比，计算出选中滤镜的浓度
        intensity = Math.round(filterPosition * 100);
        // Example: filterPosition 0.456 gives Math.round(45.6) = 46; the value is written back
        // into item so the next applyEffect(item) restores it.
        seekbar.setProgress(intensity);
        percentText.setText(intensity + "%");
        item.setPercent(intensity);
        // 切换滤镜效果。
        if (onIntensityChangedListener != null) {
            onIntensityChangedListener.onItemChanged(item);
        }
        // 更新配置，记录最近使用的滤镜效果
        MotionSticker.getInstance().setMode(selectedItem.key);
        // 更新barView的选中效果
        previousGroupName = currentGroupName;
        // The item's label becomes the current group; previousGroupName keeps the old one for the
        // identity check below.
        currentGroupName = selectedItem.getLabel();
        if(currentGroupName.equals("Others")){
            previousGroup = selectedGroup;
            selectedGroup = Integer.MAX_VALUE;
            preSelectedView = selectView;
            selectView = null;
        }
        // Identity comparison again: the bar update runs unless the label and previousGroupName
        // are the same String object.
        if (selectedItem.getLabel() != previousGroupName) {
            assignSelectedBall(currentGroupName);
            clearSelectedBarSelection();
            doSelectBarColors();
            animateBarTransition();
        }
    }

    /**
     * Splits effectLists into group buckets by label, then refills effectLists in the strip's
     * display order. Labels that match no group name and are not "Others" are left out of both. A
     * rerun rebuilds the buckets from the current effectLists.
     */
    public void sortList() {
        mirrorFilterLists = new ArrayList<FilterParam>();
        redFilterLists = new ArrayList<FilterParam>();
        blueFilterLists = new ArrayList<FilterParam>();
        yellowFilterLists = new ArrayList<FilterParam>();
        grayFilterLists = new ArrayList<FilterParam>();
        othersFilterLists = new ArrayList<FilterParam>();

        for (int i = 0; i < effectLists.size(); i++) {
            FilterParam item = effectLists.get(i);
            if (item.getLabel().equals(mirrorGroupName)) {
                mirrorFilterLists.add(item);
            } else if (item.getLabel().equals(grayGroupName)) {
                grayFilterLists.add(item);
            }else if (item.getLabel().equals(yellowGroupName)) {
                yellowFilterLists.add(item);
            }else if (item.getLabel().equals(blueGroupName)) {
                blueFilterLists.add(item);
            }else if (item.getLabel().equals(redGroupName)) {
                redFilterLists.add(item);
            } else if (item.getLabel().equals("Others")) {
                othersFilterLists.add(item);
            }
        }

        // Rebuilds effectLists in display order: others, mirror (unless extend is 0), red,
        // blue, yellow, gray. Scroll positions and next/previous navigation index into this order.
        effectLists.clear();
        effectLists.addAll(othersFilterLists);
        if (extend != 0) {
            effectLists.addAll(mirrorFilterLists);
        }
        effectLists.addAll(redFilterLists);
        effectLists.addAll(blueFilterLists);
        effectLists.addAll(yellowFilterLists);
        effectLists.addAll(grayFilterLists);
    }


    /**
     * Resets the icon and label colour of all five bars; the null checks skip any bar holder not
     * yet assigned.
     */
    public final void clearSelectedBarSelection(){
        if(redBaseBar!=null){
            redBaseBar.clearIcon();
            redBaseBar.resetLabelColor();
        }
        if(blueBaseBar!=null){
            blueBaseBar.clearIcon();
            blueBaseBar.resetLabelColor();
        }
        if(yellowBaseBar!=null){
            yellowBaseBar.clearIcon();
            yellowBaseBar.resetLabelColor();
        }
        if(grayBaseBar!=null){
            grayBaseBar.clearIcon();
            grayBaseBar.resetLabelColor();
        }
        if(mirrorBaseBar!=null){
            mirrorBaseBar.clearIcon();
            mirrorBaseBar.resetLabelColor();
        }
    }

    /**
     * Deselects every filter view; callers then select one, so only the chosen one stays
     * highlighted.
     */
    public final void setViewSelectedState() {
        for (Map.Entry<String, FilterView> entry : filterViews.entrySet()) {
            entry.getValue().setSelected(false);
        }
    }

    /**
     * Inflates views group by group in the reverse of display order (gray, yellow, blue, red,
     * mirror, ungrouped), inserting each at its index within its group. Each later group is
     * inserted from position 0 and pushes the earlier groups right, so the strip ends up matching
     * effectLists. Example: gray G1, G2 and then yellow Y1, Y2 give Y1, Y2, G1, G2. Grouped items
     * get a path such as YL3 for the third yellow effect; ungrouped ones get none.
     */
    public final void addFilterViews(PEFilterContainer root) {
        LinearLayout linearLayout = root.getLinearLayout();
        filterViews = new HashMap<String, FilterView>();
        LayoutInflater inflater = (LayoutInflater) root.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int i = 0;
        int index = 0;
        for (; i< grayFilterLists.size(); i++) {
            final FilterParam filter = grayFilterLists.get(i);
            index = i + 1;
            filter.setPath("GY"+index);
            addFilterView(filter,i);
        }
        i = 0;
        for (; i< yellowFilterLists.size(); i++) {
            final FilterParam filter = yellowFilterLists.get(i);
            index = i + 1;
            filter.setPath("YL"+index);
            addFilterView(filter,i);
        }
        i = 0;
        for (; i< blueFilterLists.size(); i++) {
            final FilterParam filter = blueFilterLists.get(i);
            index = i + 1;
            filter.setPath("BU"+index);
            addFilterView(filter,i);
        }
        i = 0;
        for (; i< redFilterLists.size(); i++) {
            final FilterParam filter = redFilterLists.get(i);
            index = i + 1;
            filter.setPath("RD"+index);
            addFilterView(filter, i);
        }
        i = 0;
        if (extend != 0) {
            for (; i < mirrorFilterLists.size(); i++) {
                final FilterParam filter = mirrorFilterLists.get(i);
                index = i + 1;
                filter.setPath("M" + index);
                addFilterView(filter, i);
            }
        }
        i = 0;
        for (; i < othersFilterLists.size(); i++) {
            final FilterParam filter = othersFilterLists.get(i);
            addFilterView(filter, i);
        }
    }


    /**
     * Inflates one strip item, colours its border by group, inserts it at index in the container
     * and registers it under the effect key. The tag and view index hold index, which is the
     * position inside its group, not in the strip. Effects from the language setting whose id
     * reports downloaded get the new-arrival badge.
     */
    public final void addFilterView(final FilterParam filter,int index) {
        LayoutInflater inflater;
        FilterView filterView;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        filterView = (FilterView)inflater.inflate(ResourceIds2.filterView, null);
        filterView.setIcon(filter.icon);
        filterView.setText(filter.name);
        filterView.setTag(index);
        filterView.setIndex(index);

        Integer color = filterColors.get(filter.getLabel());
        if (color == null) {
            color = mContext.getResources().getColor(R.color.defaultColor);
        }
        filterView.setIconBorderColor(color);

        filterContainer.getLinearLayout().addView(filterView,index);

        filterViews.put(filter.key, filterView);

        // indexOfValue matches by reference; keyAt turns its position into the effect id.
        int position = methodPosition.indexOfValue(filter);
        int downloaded = position > -1 ? methodPosition.keyAt(position) : -1;
        if(downloaded > -1 && MotionSticker.getInstance().isDownloaded(downloaded)){
            filterViews.get(filter.key).setNewArriving(true);
        }

        // Tapping a different effect applies it; tapping the one already selected (same key)
        // reports onItemReselected instead.
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickDebouncer.isClickAllowed()){
                    return;
                }
                if (selectedItem == null || filter == null || !selectedItem.key.equals(filter.key) ) {
                    applyEffect(filter);
                } else {
                    if (selectionListener != null)
                        selectionListener.onItemReselected();
                }
            }
        });
    }
    /**
     * Reloads the language setting and adds views for the effects gained since the last load.
     * Example: two ids before and three now give len 1, starting at effectLists.size() - 3. The
     * new views go to container positions 0 to len - 1, at the front of the strip.
     */
    public void populateFilterViews() {
        loadEffectsFromLocalLanguage(mContext);
        if (filterContainer == null || mContext == null || methodPosition.size() <= 0) {
            return;
        }
        int len = methodPosition.size() - itemOffset;

        if (len > 0) {
            int start = effectLists.size() - methodPosition.size();
            for (int i = 0; i < len; i++) {
                addFilterView(effectLists.get(start + i),i);
            }
        }
    }

    /**
     * Inserts a non-filter view into the strip. index is clamped to 0 through filterViews.size(),
     * e.g. 50 with 20 filter views becomes 20. shiftCount grows by one for each insertion so the
     * scroll mapping skips these views.
     */
    public void addExtraView(View view, int index) {

        if (view == null) {
            return;
        }
        // index<0从最前面插入，index>max 插入到最后面。
        int max = filterViews.size();
        if (index < 0) {
            index = 0;
        } else if (index > max) {
            index = max;
        }
        // Android's addView throws IllegalStateException for a child that already has a parent, so
        // the view is detached first.
        if(view.getParent() != null){
            ((ViewGroup)view.getParent()).removeView(view); //must call this
        }
        shiftCount++;
        filterContainer.getLinearLayout().addView(view,index);
    }


    /**
     * Removes every child that is not a FilterView or whose getIsFilter() is false, and resets
     * shiftCount. After a removal the next child shifts into slot i, so i advances only when a
     * child is kept, and childCount shrinks with each removal.
     */
    public final void removeNonFilterViews() {
        LinearLayout linearLayout = filterContainer.getLinearLayout();
        int childCount = linearLayout.getChildCount();
        shiftCount = 0;
        int i = 0;
        while (i<childCount){
            View child = linearLayout.getChildAt(i);
            if (!(child instanceof FilterView) || !((FilterView)child).getIsFilter()) {
                childCount--;
                ViewGroup group = (ViewGroup) child.getParent();
                if (group != null) {
                    group.removeView(child);
                }
            }
            else{
                i++;
            }
        }
    }

    /**
     * Picks the start-up effect: the persisted mode key if some effect has it, otherwise
     * effectLists at defaultSelected, with a negative index turned into 0. It highlights and
     * scrolls to that item's view and stores its container position as the default index. It needs
     * a view in filterViews for the chosen key.
     */
    public final void switchToDefaultEffect(int defaultSelected) {
        int selected = defaultSelected;
        if (selected < 0) {
            selected = 0;
        } else if (selected > effectLists.size()) {
            selected = 0;
        }

        selectedItem = effectLists.get(selected);
        String effectMethod = MotionSticker.getInstance().getMode();

        for (FilterParam item : effectLists) {
            if (effectMethod.equals(item.key)) {
                selectedItem = item;
                break;
            }
        }
        applyEffect(selectedItem);
        setViewSelectedState();

        FilterView filterView = filterViews.get(selectedItem.key);
        filterView.setSelected(true);

        int select = filterContainer.getLinearLayout().indexOfChild(filterView);
        filterContainer.scrollToIndex(select, LAYOUT_MODE_SHOW_GROUP_ICONS % 2 == 0);

        filterContainer.setDefaultIndex(select);
    }

    public void selectNextEffect() {
        // 最后一个的下一个是第一个。
        int index = effectLists.indexOf(selectedItem);
        if (index == effectLists.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        applyEffect(effectLists.get(index));
    }

    public void selectPrevEffect() {
        // 第一个的前面是最后一个。
        int index = effectLists.indexOf(selectedItem);
        if (index == 0) {
            index = effectLists.size();
        }
        index--;
        applyEffect(effectLists.get(index));
    }

    // 滑块开始拖动
    @Override
    public void onStartTrackingTouch(TwoWaysRangeSeekBar bar, int progress) {

    }

    // 滑块停止拖动
    @Override
    public void onStopTrackingTouch(TwoWaysRangeSeekBar bar, int progress) {

    }

    // 滑块拖动，按10的步长取整
    @Override
    public void onValueChanged(TwoWaysRangeSeekBar bar, int progress, boolean fromUser) {
        // Example: 47 becomes 40, so any value from 40 to 49 gives a single notification at 40.
        progress = progress / 10 * 10;
        // 百分比发生改变
        if (progress != intensity) {
            intensity = progress;
            percentText.setText(progress + "%");

            // 通知切换百分比
            if (onIntensityChangedListener != null) {
                onIntensityChangedListener.onIntensityChanged(intensity);
            }
        }
    }

    /**
     * Fades imageView in from transparent while sliding it 30 pixels sideways into place over 200
     * ms. It starts 30 px to the left when tarX is right of curX and 30 px to the right otherwise;
     * e.g. curX 100 and tarX 300 give -30. Bar colours are redrawn only when it ends, so the
     * placeholder shows in the meantime.
     */
    public final void animateBarTansition(ImageView imageView, int curX, int tarX){
        if (imageView == null){
            return;
        }
        AlphaAnimation disappearAlpha = new AlphaAnimation(0.0f, 1.0f);
        int isDirection = 1;
        if((tarX - curX)>0){
            isDirection = -isDirection;
        }
        TranslateAnimation disappearAnim = new TranslateAnimation(isDirection * 30, 0.0f, 0.0f, 0.0f);
        //组合动画，把这两个动画合起来用就行

        AnimationSet disappearSet = new AnimationSet(true);
        //添加两个动画，一个是渐变动画，一个平移动画
        disappearSet.addAnimation(disappearAlpha);
        disappearSet.addAnimation(disappearAnim);
        disappearSet.setDuration(200);
        // The set was built with shareInterpolator true, so this linear interpolator drives both
        // child animations.
        disappearSet.setInterpolator(new LinearInterpolator());
        //开始时让imageview设置样式，结束时重置并刷新选中样式
        disappearSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageView.setImageResource(R.drawable.swapPlaceholder);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearSelectedBarSelection();
                doSelectBarColors();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        imageView.startAnimation(disappearSet);
    }

    /**
     * Moves the bar highlight from the previous group's icon to the selected group's. With no
     * earlier group (MAX_VALUE or the initial 0), no change, or the ungrouped set now selected, it
     * only repaints the bars. Otherwise the branches pick the icons by the distance between group
     * numbers, which for groups 1 to 5 resolves to the bars of previousGroup and selectedGroup;
     * e.g. red 2 to gray 5 is distance 3.
     */
    public final void animateBarTransition() {
        if (previousGroup == Integer.MAX_VALUE || previousGroup == 0){
            clearSelectedBarSelection();
            doSelectBarColors();
            return;
        }else{
            if(previousGroup == selectedGroup){
                clearSelectedBarSelection();
                doSelectBarColors();
                return;
            }else{
                if(selectedGroup == Integer.MAX_VALUE){
                    clearSelectedBarSelection();
                    doSelectBarColors();
                    return;
                }
                if(Math.abs(selectedGroup - previousGroup)==1){
                    if(previousGroup == 1){
                        fromImageView = mirrorBaseBar.getIcon();
                        toImageView = redBaseBar.getIcon();
                    }
                    if(previousGroup == 2){
                        fromImageView = redBaseBar.getIcon();
                        if(selectedGroup == 1){
                            toImageView = mirrorBaseBar.getIcon();
                        }
                        if(selectedGroup == 3){
                            toImageView = blueBaseBar.getIcon();
                        }
                    }
                    if(previousGroup == 3){
                        fromImageView = blueBaseBar.getIcon();
                        if(selectedGroup == 2){
                            toImageView = redBaseBar.getIcon();
                        }
                        if(selectedGroup == 4){
                            toImageView = yellowBaseBar.getIcon();
                        }
                    }
                    if(previousGroup == 4){
                        fromImageView = yellowBaseBar.getIcon();
                        if(selectedGroup == 3){
                            toImageView = blueBaseBar.getIcon();
                        }
                        if(selectedGroup == 5){
                            toImageView = grayBaseBar.getIcon();
                        }
                    }
                    if(previousGroup == 5){
                        fromImageView = grayBaseBar.getIcon();
                        toImageView = (yellowBaseBar.getIcon());
                    }
                }
                else if(Math.abs(selectedGroup - previousGroup) == 2){
                    if(previousGroup == 1){
                        fromImageView = mirrorBaseBar.getIcon();
                        toImageView = blueBaseBar.getIcon();
                    }
                    if(previousGroup == 2){
                        fromImageView = redBaseBar.getIcon();
                        toImageView = yellowBaseBar.getIcon();
                    }
                    if(previousGroup == 3){
                        fromImageView = blueBaseBar.getIcon();
                        if(selectedGroup == 1){
                            toImageView = mirrorBaseBar.getIcon();
                        }
                        if(selectedGroup == 5){
                            toImageView = grayBaseBar.getIcon();
                        }
                    }
                    if(previousGroup == 4){
                        fromImageView = yellowBaseBar.getIcon();
                        toImageView = redBaseBar.getIcon();
                    }
                    if(previousGroup == 5){
                        fromImageView = grayBaseBar.getIcon();
                        toImageView = blueBaseBar.getIcon();
                    }
                }
                else if(Math.abs(selectedGroup - previousGroup) == 3){
                    if(previousGroup == 1){
                        fromImageView = mirrorBaseBar.getIcon();
                        toImageView = yellowBaseBar.getIcon();
                    }
                    if(previousGroup == 2){
                        fromImageView = redBaseBar.getIcon();
                        toImageView = grayBaseBar.getIcon();
                    }
                    if(previousGroup == 4){
                        fromImageView = yellowBaseBar.getIcon();
                        toImageView = mirrorBaseBar.getIcon();
                    }
                    if(previousGroup == 5){
                        fromImageView = grayBaseBar.getIcon();
                        toImageView = redBaseBar.getIcon();
                    }
                }
                else if(Math.abs(selectedGroup-previousGroup) == 4){
                    if(previousGroup == 1){
                        fromImageView = mirrorBaseBar.getIcon();
                        toImageView = grayBaseBar.getIcon();
                    }
                    if(previousGroup == 5){
                        fromImageView = grayBaseBar.getIcon();
                        toImageView = mirrorBaseBar.getIcon();
                    }
                }
            }
        }
        // Both icons are measured in screen coordinates; only the difference of their x values is
        // passed on, to set the slide direction.
        int[] location = new int[2];
        fromImageView.getLocationOnScreen(location);
        int curX = location[0];
        toImageView.getLocationOnScreen(location);
        int tarX = location[0];

        animateBarTansition(toImageView,curX,tarX);
    }

    // 滤镜项被选中
    public final void selectItemView(boolean isCenter) {
        // Does nothing until an item is selected; the view lookup below needs an entry in
        // filterViews.
        if (selectedItem == null)
            return;

        FilterView filterView = filterViews.get(selectedItem.key);

        //接着判断新效果是否下载好了，以取消红点提示
        int position = methodPosition.indexOfValue(selectedItem);
        int downloaded = position > -1 ? methodPosition.keyAt(position) : -1;
        if(downloaded > -1 && MotionSticker.getInstance().isDownloaded(downloaded)){
            // The downloaded id is also stored as the default tab.
            MotionSticker.getInstance().setDefaultTab(downloaded);
            filterView.setNewArriving(false);
        }

        setViewSelectedState();

        filterView.setSelected(true);

        int index = filterContainer.getLinearLayout().indexOfChild(filterView);
        filterContainer.scrollToIndex(index, isCenter);
    }
    /**
     * Acts only while the strip is hidden: it removes earlier extra views and reinserts each view
     * from getViews at its map key as index, clamped by addExtraView. It then shows the strip, and
     * the slider unless original or mirror4 is selected.
     */
    public void showFilterPanel() {
        if (!filterContainer.isShown()) {
            removeNonFilterViews();
            Map<Integer, View> views = MotionSticker.getInstance().getViews();
            for (Integer item : views.keySet()) {
                int orderIndex = item;
                addExtraView(views.get(orderIndex), orderIndex);
            }
            filterContainer.show(true);

            setPanelVisible(!(selectedItem.key.equals("original") || selectedItem.key.equals("mirror4")));
        }
    }

    // 隐藏滤镜面板
    public boolean hidePanel(boolean directly) {
        // Returns true only when it actually hid the strip; the slider panel is hidden along with
        // it.
        if (filterContainer.isShown()) {
            filterContainer.hide(directly);
            setPanelVisible(false);
            return true;
        }

        return false;
    }

    // 是否可用
    public boolean isEnabled() {
        return enabled;
    }

    public final void setPanelVisible(boolean visible) {
        // GONE also frees the panel's layout space, unlike INVISIBLE.
        panelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Receives the chosen effect from applyEffect and each ten-step intensity change from the
     * slider.
     */
    public interface FilterChangeListener {
        void onItemChanged(FilterParam item);

        void onIntensityChanged(int intensity);
    }

    /**
     * Told when the user taps the effect that is already selected.
     */
    public interface FilterSelectionListener {
        void onItemReselected();
    }
}

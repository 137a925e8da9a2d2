/*
 * Builds the effect filter menu of the photo editor. A bottom tab selector picks one of four
 * effect categories, a horizontal gallery lists that category's filters, and tapping one applies
 * it through the session's layout controller. The constructor inflates the views, places a hidden
 * face frame in the session's frame container and calls selectProductType, which builds a new
 * FilterListAdapter2 each time it succeeds; when that adapter reports its filters loaded, an entry
 * is auto-selected through onItemClick. A compare button shows the unfiltered image while pressed,
 * and the next and previous methods step through filters and roll over into neighbouring
 * categories. Gallery clicks, scroll stops and tab changes send events to StatsReporter, with
 * positions shifted past the locked and custom entries that may head the list.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.editor.TipUtils;
import cn.garrilix.lib.filters.SmoothSkinProcessor;
import cn.garrilix.lib.utils.DisplayUtils;
import cn.garrilix.lib.view.FilterBottomSelectorView;
import cn.garrilix.motu.material.model.ImageFilters;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.selfie.beautycam.camera.makeup.R;

import app.editor.FaceFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.editor.StatsReporter;
import app.editor.FilterListAdapter2;
import app.editor.LayoutController;
import app.editor.ScreenControl;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectMenuLayout extends RelativeLayout implements View.OnTouchListener,
        AdapterView.OnItemClickListener, FilterBottomSelectorView.OnSelectorClickedListener {
    public Context context;
    public ScreenControl editSession;
    public LayoutController editController;

    /**
     * Per-category resource arrays in tab order. The constructor swaps slot 3 on older Android
     * versions, and because the array is an instance field the change affects only this menu.
     */
    public final int[] effectConfigIds = {
            R.array.effect_ren_xiang_conf,
            R.array.effect_jingdian_conf,
            R.array.effect_qing_jing_conf,
            R.array.effect_yi_shu_conf_50
    };
    /**
     * Category order behind the tab indices: onIndexClick indexes it by tab, the constructor and
     * selectProductType look up a type's index to highlight its tab, and the next and previous
     * methods wrap around its ends.
     */
    public final ProductType[] productTypes = {
            ProductType.EFFECT_PORTRAIT,
            ProductType.EFFECT_CLASSIC,
            ProductType.EFFECT_SCENE,
            ProductType.EFFECT_ART,
    };

    public View rootView;
    public FilterBottomSelectorView filterSelector;
    public HorizontalListView gallery;
    public VerticalDegreeBarLayout alphaBar;
    public TextView alphaText;
    public TextView compareButton;
    public FaceFrame previewView;
    public ProductType productType = null;
    /**
     * Raw gallery position passed to the last onItemClick, counting any locked and custom head
     * entries; getDefaultPostion falls back to it.
     */
    public int selectedPosition;
    /**
     * Product id of the current filter, or -1 before any choice; a positive value asks the next
     * adapter load to select that filter instead of the first real entry.
     */
    public int selectedFilterId = -1;

    public List<String> filterNames = new ArrayList<String>();
    public String savedTitle = "";
    public HashMap<String, Integer> filterLevels;

    public FilterListAdapter2 filterAdapter = null;

    public interface FilterClickListener {
    }

    public void setFilterClickListener(FilterClickListener filterClickListener) {
    }

    /**
     * Gives the caller's default when the map is null or lacks the name, e.g.
     * getFilterLevel("KeRen", 80) returns 80 until a level has been put for KeRen.
     */
    public Integer getFilterLevel(String filterName, int defaultLevel) {
        if (filterLevels != null && filterLevels.containsKey(filterName)) {
            return filterLevels.get(filterName);
        } else {
            return defaultLevel;
        }
    }

    /**
     * Ignored while the map is null; putting a name again overwrites its earlier level.
     */
    public void putFilterLevel(String filterName, Integer level) {
        if (filterLevels != null) {
            filterLevels.put(filterName, level);
        }
    }

    /**
     * Appends a percent sign, so 75 is shown as "75%"; the value is not range-checked.
     */
    public void setAlphaText(int value) {
        alphaText.setText(value + "%");
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space in the layout, so neighbouring views do not
     * shift when it appears.
     */
    public void setAlphaBarVisible(boolean visible) {
        if (visible) {
            alphaBar.setVisibility(VISIBLE);
            alphaText.setVisibility(VISIBLE);
        } else {
            alphaBar.setVisibility(INVISIBLE);
            alphaText.setVisibility(INVISIBLE);
        }
    }

    public EffectMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs a session whose layout controller and face frame are available; id is stored as
     * selectedFilterId so the first adapter load can preselect that filter.
     */
    public EffectMenuLayout(Context context, AttributeSet attrs, ScreenControl editSession, ProductType type, int id) {
        this(context, attrs);

        // API 19 and below use the alternate art filter configuration
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            effectConfigIds[3] = R.array.effect_yi_shu_conf;
        }

        this.context = context;
        this.editSession = editSession;
        this.editController = editSession.getLayoutController();
        this.productType = type;
        selectedFilterId = id;

        rootView = LayoutInflater.from(context).inflate(R.layout.effect_menu_layout, this);
        filterSelector = (FilterBottomSelectorView) rootView.findViewById(R.id.effect_menu);
        filterSelector.setOnItemClickListener(this);
        gallery = (HorizontalListView) rootView.findViewById(R.id.effect_menu_gallery);

        alphaBar = (VerticalDegreeBarLayout) rootView.findViewById(R.id.effect_alpha_seekbar);
        // Reports a seek bar release to stats; returning false leaves the event to the seek bar so
        // dragging still works.
        alphaBar.getSeekBar().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("page", "page_photowonder");
                        jsonObject.put("btn", "filter_seekbar");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatsReporter.getInstance(EffectMenuLayout.this.context).sendEvent("click", jsonObject);
                }
                return false;
            }
        });

        alphaText = (TextView) rootView.findViewById(R.id.effect_alpha_textview);
        setAlphaBarVisible(false);

        compareButton = (TextView) rootView.findViewById(R.id.effect_compare);
        compareButton.setOnTouchListener(this);

        setCompareVisible(false);

        // The face frame joins the frame container but stays hidden and non-interactive until
        // attachPreview gives it the current bitmap and shows it.
        previewView = this.editSession.getFaceFrame();
        this.editSession.getFrameContainer().addView(previewView.getView());
        previewView.getView().setVisibility(GONE);
        previewView.setTouchable(false);
        previewView.setFrameVisible(false);
        filterLevels = new HashMap<String, Integer>();

        // Highlights the tab matching the given type; selectProductType repeats this, but only
        // when the session has a ground image.
        for (int i = 0; i < productTypes.length; i++) {
            if (productTypes[i].equals(productType)) {
                filterSelector.setSelectedItem(i);
            }
        }

        // These names are given to each new adapter as it is built, before its load reads them.
        filterNames.add("Original");
        filterNames.add("KeRen");
        filterNames.add("HuiYi");
        filterNames.add("ChenGuang");
        filterNames.add("Year1936");
        filterNames.add("BanLan");
        filterNames.add("RiZhao");
        filterNames.add("YinHe");
        filterNames.add("ShanDian");

        // If the session has no ground image yet, no adapter is built and filterAdapter stays null
        // until a later selectProductType succeeds.
        selectProductType(0, productType);
    }

    public void startGalleryAnimations() {
        TipUtils.animateIn(context.getApplicationContext(), gallery);
        TipUtils.animateIn(context.getApplicationContext(), filterSelector);
    }

    public void setCompareVisible(boolean visible) {
        if (visible) {
            compareButton.setVisibility(VISIBLE);
        } else {
            compareButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * The preview is detached from any current parent first, because a view can have only one
     * parent and addView would throw otherwise; it is then given a bitmap made from the session's
     * current image and shown without touch handling or frame outline.
     */
    public void attachPreview() {
        ViewGroup parent = (ViewGroup) previewView.getView().getParent();
        if (parent != null) {
            parent.removeView(previewView.getView());
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(editSession.getCurrentBitmap());
            editSession.getFaceFrame().setBitmap(bitmap);
            editSession.getFaceFrame().refresh();
            editSession.getFrameContainer().addView(previewView.getView());
            previewView.getView().setVisibility(VISIBLE);
            previewView.setTouchable(false);
            previewView.setFrameVisible(false);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }


    }

    /**
     * Only the compare button is handled: pressing shows the original, and releasing or a
     * cancelled gesture restores the filtered preview. False is returned on every path, so the
     * view's own touch handling continues.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.effect_compare) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("page", "page_photowonder");
                    jsonObject.put("btn", "contrast");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatsReporter.getInstance(context).sendEvent("click", jsonObject);
                showOriginal(true);
            }
            return false;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (view.getId() == R.id.effect_compare) {
                showOriginal(false);
            }
            return false;
        }
        return false;
    }

    /**
     * Hiding the preview reveals what lies beneath it in the frame container. The current title is
     * saved before being replaced by the original-image string and restored on release, so calls
     * are expected to alternate true then false.
     */
    public final void showOriginal(boolean original) {
        if (original) {
            previewView.getView().setVisibility(GONE);
        } else {
            previewView.getView().setVisibility(VISIBLE);
        }

        if (original) {
            savedTitle = editController.getFilterName().toString();
            editController.setFilterNameFromRes(R.string.yuan_tu);
        } else {
            editController.setFilterName(savedTitle);
        }
    }

    /**
     * Returns without changes when there is no session or ground image. Otherwise it records the
     * type, highlights its tab and replaces the gallery's adapter with a fresh FilterListAdapter2
     * built from the controller's filter state and filterNames, so every category switch discards
     * the previous adapter.
     */
    public final void selectProductType(int type, ProductType productType) {
        ScreenControl editSession = this.editSession;
        if (editSession == null
                || editSession.getGroundImage() == null) {
            return;
        }

        this.productType = productType;


        for (int i = 0; i < productTypes.length; i++) {
            if (productTypes[i].equals(this.productType)) {
                filterSelector.setSelectedItem(i);
            }
        }


        filterAdapter = new FilterListAdapter2(context, this.productType, this.editSession, editController.getFilterState(), filterNames);
        filterAdapter.setListener(new FilterListAdapter2.OnFilterLoadedListener() {
            @Override
            public void onFilterLoaded(boolean hasFave) {

                // Cancel is disabled before the automatic selection below applies a filter.
                editController.setCancelEnabled(false);

                // Skip the leading locked and custom entries
                int position = 0;
                if (filterAdapter.isDisplayLocked()) {
                    position = 1;
                }
                if (filterAdapter.isDisplayCustom()) {
                    position++;
                }
                // Example: with both head entries shown the default is 2; if selectedFilterId is 7
                // and indexOfItemId(7) returns 5, position 5 is used instead. A non-positive id,
                // or a negative index, keeps the default.
                int requested = selectedFilterId > 0 ? filterAdapter.indexOfItemId(selectedFilterId) : -1;
                if (requested >= 0) {
                    position = requested;
                }

                // Going through onItemClick applies the filter, marks it selected, scrolls to it
                // and reports it, the same path a tap takes.
                onItemClick(gallery, null, position, -1);

                SmoothSkinProcessor.openCache();
            }
        });


        // This 15 dp divider must match the spacing that scrollToPosition uses when it computes
        // scroll offsets.
        int dividerWidth = DisplayUtils.dpToPx(15.0F);
        gallery.setDividerWidth(dividerWidth);
        gallery.setAdapter(filterAdapter);
        gallery.setOnItemClickListener(this);
        // Each time scrolling comes to rest, the filters then on screen are reported.
        gallery.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                if (scrollState == ScrollState.SCROLL_STATE_IDLE) {
                    reportVisibleFilters();
                }
            }
        });
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a category to its tab index, matching the order of productTypes; any other type counts
     * as 0.
     */
    public int getTypeIndex(ProductType productType) {
        int position = 0;

        switch (productType) {
            case EFFECT_CLASSIC:
                position = 1;
                break;
            case EFFECT_SCENE:
                position = 2;
                break;
            case EFFECT_ART:
                position = 3;
                break;
            case EFFECT_PORTRAIT:
            default:
                position = 0;
        }

        return position;
    }


    public FaceFrame getPreviewView() {
        return previewView;
    }


    public HorizontalListView getBounceGallery() {
        return gallery;
    }


    /**
     * Walks the whole list and keeps only the result for the last locked filter found: its unlock
     * state from isFilterUnlocked and its gallery position shifted past the head entries. For
     * example, a last locked filter at list index 4 with both head entries shown gives position 6.
     * The adapter is refreshed, and that filter is applied only when it counts as unlocked.
     */
    public void selectUnlockedFilter() {
        if (filterAdapter != null) {
            List<ImageFilters> filterList = filterAdapter.getFilterList();
            boolean unlockFilter = false;
            int position = 0;

            if (filterList != null) {
                for (int idx = 0; idx < filterList.size(); idx++) {
                    ImageFilters filter = filterList.get(idx);
                    if (filter.mIsLocked) {
                        unlockFilter = isFilterUnlocked(filter);
                        position = idx;
                        if (filterAdapter.isDisplayLocked()) {
                            position += 1;
                        }
                        if (filterAdapter.isDisplayCustom()) {
                            position += 1;
                        }
                    }
                }

                filterAdapter.notifyDataSetChanged();
            }

            if (unlockFilter) {
                onItemClick(gallery, null, position, -1);
            }
        }

    }

    /**
     * True only when the product id equals one of four ImageAdapterActivity region values and that
     * region's matching updated flag is set; any other id gives false.
     */
    public final boolean isFilterUnlocked(ImageFilters filter) {
        int filterIndex = filter.getProductId();

        if ((filterIndex == ImageAdapterActivity.sRegionLeft && ImageAdapterActivity.sPanelUpdated)
                || (filterIndex == ImageAdapterActivity.sRegionTop && ImageAdapterActivity.sProductUpdated)
                || (filterIndex == ImageAdapterActivity.sRegionWidth && ImageAdapterActivity.sMaterialUpdated)
                || (filterIndex == ImageAdapterActivity.sRegionHeight && ImageAdapterActivity.sResourceUpdated)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports every position from first to last visible, each shifted back by the number of head
     * entries so the sent index counts real filters; with no visible range, positions 0 to 4 are
     * used. E.g. visible 3..7 with only the locked entry shown sends 2..6. A failing event is
     * swallowed, so the remaining positions are still sent.
     */
    public final void reportVisibleFilters() {
        if (gallery == null) return;
        int begin = 0;
        int end = 4;
        if (gallery.getFirstVisiblePosition() == -1) {
            begin = 0;
        } else {
            begin = gallery.getFirstVisiblePosition();
        }
        if (gallery.getLastVisiblePosition() == -1) {
            end = 4;
        } else {
            end = gallery.getLastVisiblePosition();
        }

        int offset = 0;
        if (filterAdapter.isDisplayLocked() && filterAdapter.isDisplayCustom()) {
            offset = 2;
        } else if (filterAdapter.isDisplayLocked() || filterAdapter.isDisplayCustom()) {
            offset = 1;
        }

        for (int i = begin; i <= end; i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pt_fmik", getTypeIndex(productType));
                jsonObject.put("pt_fppk", i - offset);
                StatsReporter.getInstance(context).sendEvent("pt_pfisk", jsonObject);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Positions outside the adapter's range are ignored.
     */
    public final void scrollToPosition(int position) {
        if (position < 0 || position > filterAdapter.getCount() - 1)
            return;
        // Each item is taken as 60 dp wide plus a 15 dp divider, and subtracting half the leftover
        // screen width centres the item. E.g. at 2 px per dp on a 1080 px screen: item 120, offset
        // (1080 - 120) / 2 = 480, so position 5 scrolls to 30*5 + 5*120 - 480 = 270.
        int itemWidth = DisplayUtils.dpToPx(60.0F);
        int offset = (DisplayUtils.sScreenWidth - itemWidth) / 2;

        // Center the selected item on screen
        int targetPostion = DisplayUtils.dpToPx(15.0F) * position + position * itemWidth - offset;
        gallery.scrollTo(targetPostion);
    }

    /**
     * At or past the last index, moves to the next category, wrapping from the last tab back to
     * the first, and the new adapter's load chooses the entry as in selectProductType. Otherwise
     * the following item's id becomes selectedFilterId and is applied through onItemClick.
     */
    public void selectNextFilter() {
        if (filterAdapter == null) return;
        int pos = filterAdapter.indexOfItemId(selectedFilterId);
        if (pos >= filterAdapter.getCount() - 1) {
            for (int i = 0; i < productTypes.length; i++) {
                if (productTypes[i].equals(productType)) {
                    if (i == productTypes.length - 1) {
                        i = 0;
                    } else {
                        i++;
                    }
                    ProductType nextType = productTypes[i];
                    selectProductType(0, nextType);
                    // Set again here because selectProductType leaves productType unchanged when
                    // it returns early.
                    productType = nextType;
                    return;
                }
            }
        } else {
            // From index 0 with both head entries shown, index 1 is also a head entry, so the step
            // skips straight to index 2.
            if (pos == 0 && filterAdapter.isDisplayCustom()
                    && filterAdapter.isDisplayLocked()) {
                selectedFilterId = (int) filterAdapter.getItemId(pos + 2);
            } else {
                selectedFilterId = (int) filterAdapter.getItemId(pos + 1);
            }
            int position = filterAdapter.indexOfItemId(selectedFilterId);
            onItemClick(gallery, null, position, selectedFilterId);
        }
    }

    /**
     * At index 0 or below, moves to the previous category, wrapping from the first tab to the
     * last; setting i to the array length makes i - 1 the last index.
     */
    public void selectPreviousFilter() {
        if (filterAdapter == null) return;
        int pos = filterAdapter.indexOfItemId(selectedFilterId);
        if (pos <= 0) {
            for (int i = 0; i < productTypes.length; i++) {
                if (productTypes[i].equals(productType)) {
                    if (i == 0) {
                        i = productTypes.length;
                    }

                    ProductType nextType = productTypes[i - 1];
                    selectProductType(1, nextType);
                    productType = nextType;
                    return;
                }
            }
        } else {
            selectedFilterId = (int) filterAdapter.getItemId(pos - 1);
            // An id of -1 at the previous index is handled like the start of the list and also
            // moves to the previous category.
            if (selectedFilterId == -1) {
                for (int i = 0; i < productTypes.length; i++) {
                    if (productTypes[i].equals(productType)) {
                        if (i == 0) {
                            i = productTypes.length;
                        }
                        ProductType nextType = productTypes[i - 1];
                        selectProductType(1, nextType);
                        productType = nextType;
                        return;
                    }
                }
            } else {
                int position = filterAdapter.indexOfItemId(selectedFilterId);
                onItemClick(gallery, null, position, selectedFilterId);
            }
        }
    }

    /**
     * Reacts only to a tab other than the current category: it reports the tab's label from
     * effect_bar_text at the same index and rebuilds the gallery for that category. True is
     * returned either way.
     */
    @Override
    public boolean onIndexClick(int index) {
        if (!productTypes[index].equals(productType)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", "page_photowonder");
                jsonObject.put("btn", getResources().getStringArray(R.array.effect_bar_text)[index]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.getInstance(context).sendEvent("filter_type_click", jsonObject);
            selectProductType(-1, productTypes[index]);
        }

        return true;
    }

    /**
     * Gives the first real filter position: 2 with both head entries, 1 with either one, or the
     * last clicked position when neither is shown; 0 without an adapter.
     */
    public int getDefaultPostion() {
        int position = 0;
        if (filterAdapter != null) {

            if (filterAdapter.isDisplayLocked()
                    && filterAdapter.isDisplayCustom()) {
                position = 2;
            } else if (filterAdapter.isDisplayLocked() || filterAdapter.isDisplayCustom()) {
                position = 1;
            } else {
                position = selectedPosition;
            }
        }

        return position;
    }


    /**
     * For the category already shown with a non-positive id, only the current adapter is reloaded,
     * and its load callback then selects the default entry; this branch dereferences
     * filterAdapter. Otherwise the id is stored and the gallery is rebuilt for the type, so a
     * positive id is selected once the new adapter loads.
     */
    public void selectFilter(ProductType type, int id) {
        if (type == productType && id <= 0) {
            selectedFilterId = id;
            filterAdapter.loadFilters();
        } else {
            selectedFilterId = id;
            selectProductType(-1, type);
        }
    }

    /**
     * Shared by real taps and by the programmatic selections in this class. Head entries return
     * early, after selectedPosition has already been updated; a real filter becomes
     * selectedFilterId and is applied, highlighted and centred.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        selectedPosition = position;
        // The locked and custom entries at the head of the list are not filters
        if (filterAdapter.isDisplayLocked() && position == 0) {
            return;
        }
        if (filterAdapter.isDisplayLocked()) {
            if (filterAdapter.isDisplayCustom() && position == 1) {
                return;
            }
        } else if (filterAdapter.isDisplayCustom() && position == 0) {
            return;
        }

        ImageFilters filter = filterAdapter.getItem(position);
        if (filter == null) {
            return;
        }

        selectedFilterId = filter.getProductId();

        editController.applyImageFilter(filter);

        filterAdapter.setSelectedPosition(position);
        filterAdapter.notifyDataSetChanged();
        scrollToPosition(position);


        // The reported position counts only real filters: with both head entries, raw position 5
        // is sent as 3, and with one it is sent as 4. Stats failures are swallowed, so they never
        // undo the selection already made.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pt_fmik", getTypeIndex(productType));
            if (filterAdapter.isDisplayLocked()
                    && filterAdapter.isDisplayCustom()) {
                if (position > 1) {
                    position = position - 2;
                }
            } else if (filterAdapter.isDisplayLocked()
                    || filterAdapter.isDisplayCustom()) {
                if (position > 0) {
                    position = position - 1;
                }
            }
            jsonObject.put("pt_fppk", position);
            StatsReporter.getInstance(context).sendEvent("pt_pfick", jsonObject);
        } catch (Exception e) {

        }

    }
}

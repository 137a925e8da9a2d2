/*
 * Drives an effect-picking panel for an image editor: a bottom tab bar chooses one of four product
 * categories, a horizontal gallery lists that category's filters, and a compare button briefly
 * shows the picture without the preview layer. The constructor wires the views, attaches the
 * editor's secondary overlay as a hidden preview layer, selects the starting tab and calls
 * showEffects. showEffects builds a new FilterListAdapter for the category. When the adapter
 * reports it has loaded, its listener either applies the original effect or replays a click on the
 * saved filter. currentType and currentIndex are shared by tab clicks, item clicks and that load
 * callback, and they decide which filter is applied again after a reload.
 */
package cn.fenlavo.motu.layout;

import com.selfie.beautycam.camera.makeup.R;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.filters.SmoothSkinProcessor;
import cn.fenlavo.lib.view.BottomSelectorView;
import cn.fenlavo.motu.effectlib.EffectModal;
import cn.fenlavo.motu.material.model.ImageFilters;
import cn.fenlavo.motu.material.utils.ProductType;
import cn.fenlavo.motu.photowonder.ImageAdapterActivity;

import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.HashMap;

import app.editor.DisplayUtil;
import app.editor.FilterListAdapter;
import app.editor.ImageEditor;
import app.editor.LayoutController2;
import app.editor.ScreenSize;
import app.imagelayer.ImageLayer;

public class EffectMenuLayout extends RelativeLayout implements BottomSelectorView.OnIndexClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    public ImageEditor host;
    public Context context;
    public View rootView;
    public BottomSelectorView selector;
    public HorizontalListView gallery;
    public VerticalDegreeBarLayout degreeBar;
    public TextView alphaText, compareText;
    public ImageLayer previewView;
    /**
     * A string-keyed integer cache. getCachedParam and cacheParam are its only readers and writers
     * here, and both tolerate a null map.
     */
    public HashMap<String, Integer> paramCache;
    public LayoutController2 controller;

    /**
     * Parallel to tabTypes by index: entry i is the label array for the category tabTypes[i].
     */
    public final int[] tabIds = {
            R.array.effect_portrait_tab, R.array.effect_classic_tab, R.array.effect_scene_tab, R.array.effect_art_tab
    };

    public final ProductType[] tabTypes = {
            ProductType.EFFECT_PORTRAIT,
            ProductType.EFFECT_CLASSIC,
            ProductType.EFFECT_SCENE,
            ProductType.EFFECT_ART
    };
    /**
     * currentType is the active category. currentIndex is the product id of the applied filter,
     * and a value below zero means there is no saved filter, so the load callback applies the
     * original effect instead.
     */
    public ProductType currentType = null;
    public int currentIndex = -1;
    public FilterListAdapter adapter = null;
    public String savedTitle = "";

    public EffectMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectMenuLayout(Context context, AttributeSet attrs,
                            ImageEditor host, ProductType initType, int initIndex) {
        this(context, attrs);

        // On API 19 and below, the fourth tab's entry is overwritten with the legacy label array
        // before anything else is set up.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            tabIds[3] = R.array.effect_art_tab_legacy;

        this.context = context;
        this.host = host;
        // The controller is fetched from the host once. It is used later to apply filters and
        // modals, to reach the activity and to read and change the title.
        this.controller = host.getHost();
        currentType = initType;
        currentIndex = initIndex;

        rootView = LayoutInflater.from(context).inflate(R.layout.effect_menu, this);
        selector = (BottomSelectorView) rootView.findViewById(R.id.bottom_selector);
        selector.setOnItemClickListener(this);
        gallery = (HorizontalListView) rootView.findViewById(R.id.effect_gallery);
        degreeBar = (VerticalDegreeBarLayout) rootView.findViewById(R.id.vertical_degree_bar);
        degreeBar.setVisibility(View.GONE);
        alphaText = (TextView) rootView.findViewById(R.id.alpha_text);
        alphaText.setVisibility(View.GONE);
        compareText = (TextView) rootView.findViewById(R.id.compare_btn);
        compareText.setOnTouchListener(this);
        compareText.setVisibility(View.INVISIBLE);

        // The secondary overlay's image view is added to the editor's content layout and hidden,
        // and setCompareMode toggles it. Translation and scaling are turned off so the preview
        // stays fixed.
        previewView = host.getSecondaryOverlay();
        host.getContentLayout().addView(previewView.getImageView());
        previewView.getImageView().setVisibility(View.GONE);

        previewView.setTranslatable(false);
        previewView.setScalable(false);

        paramCache = new HashMap<String, Integer>();

        // Highlights the tab whose category equals the initial type; if none matches, no tab is
        // selected here.
        for (int i = 0; i < tabTypes.length; ++i) {
            if (tabTypes[i].equals(currentType))
                selector.setSelectedItem(i);
        }

        showEffects(currentIndex, currentType);
    }

    /**
     * Re-selecting the current category with an index of 0 or less reloads filters in the existing
     * adapter, which must already exist from an earlier showEffects. Any other call records the
     * index and rebuilds the list for the type.
     */
    public void selectEffect(ProductType type, int index) {
        if (type == currentType && index <= 0) {
            resetList();
            adapter.loadFilters();
        } else {
            currentIndex = index;
            showEffects(index, type);
        }
    }

    @Override
    public boolean onIndexClick(int index) {
        if (!tabTypes[index].equals(currentType)) {
            currentIndex = -1;
            showEffects(-1, tabTypes[index]);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            ((ImageAdapterActivity) controller.getActivity()).onProductChanged(currentType);
        } else {
            ImageFilters child = adapter.getItem(position);
            if (child == null) {
                return;
            }
            currentIndex = child.getProductId();
            controller.applyImageFilter(child);
            adapter.setSelectedId(position);
            adapter.notifyDataSetChanged();
        }
    }

    public final void showEffects(int index, ProductType type) {
        // Without a host or a main overlay nothing changes, including currentType and the adapter.
        if (host == null || host.getMainOverlay() == null) {
            return;
        }

        currentType = type;
        for (int i = 0; i < tabTypes.length; ++i) {
            if (tabTypes[i].equals(currentType))
                selector.setSelectedItem(i);
        }
        resetList();
        // A fresh adapter is made on every call and replaces the previous one in the gallery.
        adapter = new FilterListAdapter(context, currentType, host);
        FilterListAdapter.OnLoadListener listener = new FilterListAdapter.OnLoadListener() {
            @Override
            public void onLoaded(boolean newTask) {
                // Runs once the adapter has loaded; a new task also hides the degree bar, label
                // and compare button. For example, with currentIndex 12, positionOfId(12) finds
                // that filter's row, and onItemClick applies it again as if it were tapped.
                if (newTask) {
                    setMenuVisible(false);
                }
                //if switch between tabs, the last saved item of this tab should be selected and applied.
                if(currentIndex < 0) {
                    openOriginalEffect();
                }else {
                    //mark this saved item as selected and apply the effect to primary layer
                    onItemClick(EffectMenuLayout.this.gallery, null, adapter.positionOfId(currentIndex), currentIndex);
                }
                SmoothSkinProcessor.openCache();
            }
        };
        adapter.setOnLoadListener(listener);
        // The divider width comes from a 50 dp size and the screen width, passed through
        // DisplayUtil.computeSpacing.
        int dividerWidth = DisplayUtil.computeSpacing(DisplayUtil.dpToPx(50.0F), ScreenSize.getScreenWidth());
        gallery.setDividerWidth(dividerWidth);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
    }

    public final void resetList() {
    }

    /**
     * Returns defaultValue, boxed, when the cache is null or does not hold the key.
     */
    public Integer getCachedParam(String key, int defaultValue) {
        if (paramCache != null && paramCache.containsKey(key))
            return paramCache.get(key);
        else
            return defaultValue;
    }

    public void cacheParam(String key, Integer value) {
        if (paramCache != null)
            paramCache.put(key, value);
    }

    /**
     * Shows or hides the degree bar, the alpha label and the compare button together; hiding uses
     * GONE, so they give up their layout space.
     */
    public void setMenuVisible(boolean visible) {
        if (visible) {
            degreeBar.setVisibility(View.VISIBLE);
            alphaText.setVisibility(View.VISIBLE);
            compareText.setVisibility(View.VISIBLE);
        } else {
            degreeBar.setVisibility(View.GONE);
            alphaText.setVisibility(View.GONE);
            compareText.setVisibility(View.GONE);
        }
    }

    public HorizontalListView getBounceGallery() {
        return gallery;
    }

    public ImageLayer getPreviewView() {
        return previewView;
    }

    /**
     * Applies the built-in original effect through the controller, titled with the localized
     * original string.
     */
    public final void openOriginalEffect() {
        EffectModal modal = new EffectModal(controller.getActivity().getResources().getString(R.string.original), "OneKeyOriginalEffect", "Orignal");
        controller.applyModal(modal);
    }

    /**
     * While comparing, the preview layer is hidden and the title switches to the original string.
     * The current title is saved first so that releasing the button can restore it.
     */
    public final void setCompareMode(boolean compare) {
        if (compare)
            previewView.getImageView().setVisibility(View.GONE);
        else
            previewView.getImageView().setVisibility(View.VISIBLE);

        if (compare) {
            savedTitle = controller.getTitle().toString();
            controller.setTitleRes(R.string.original);
        } else {
            controller.setTitle(savedTitle);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.compare_btn)
                setCompareMode(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (v.getId() == R.id.compare_btn)
                setCompareMode(false);
        }

        return false;
    }

    /**
     * Shows the value followed by a percent sign; for example, 80 becomes "80%".
     */
    public void setAlphaText(int value) {
        alphaText.setText(value + "%");
    }
}

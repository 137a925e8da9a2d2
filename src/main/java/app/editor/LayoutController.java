/*
 * Builds the photo editor's screen on an activity and switches the bottom action area between a
 * filter menu, a section toolbar, a sticker session and a scrawl tool, driven by the bottom tabs
 * or by a product name. When a tool opens, a tool bar with cancel and ok replaces the tabs and the
 * main top bar. Ok records a checkpoint in the EditOperationQueue; cancel applies the queue's
 * current entry; both then return to the main state. Undo and redo walk the same queue, and back
 * and discard look at its checkpoint count. Saving writes either a stored temporary image or a
 * freshly rendered bitmap, then hands the resulting URI back to the activity. bindActivity must
 * run before any panel is shown, because almost every method uses the views it looks up.
 */
package app.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.filters.OneKeyFilter;
import cn.garrilix.lib.filters.onekey.CustomOneKeyFilter;
import cn.garrilix.lib.utils.CounterDoubleClick;
import cn.garrilix.lib.view.BottomSelectorView;
import cn.garrilix.motu.effectlib.OneKeyEffectImpl;
import cn.garrilix.motu.layout.EffectMenuLayout;
import cn.garrilix.motu.layout.MosaicUndoRedoLayout;
import cn.garrilix.motu.material.model.ImageFilters;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import cn.garrilix.motu.photowonder.MainActivity;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.photowonder.MotuProgressDialog;
import cn.garrilix.motu.view.TopBarLayout;

import com.selfie.beautycam.camera.makeup.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the filter click listener on every effect menu it builds, so menu selections come
 * back into this controller.
 */
public class LayoutController implements View.OnKeyListener, EffectMenuLayout.FilterClickListener {
    public static final String TAG = "LayoutController";
    /**
     * Written only by a successful save, copied from the effect menu's alpha seek bar when that
     * bar exists.
     */
    public int seekProgress;
    /**
     * Maps tab indexes 0 to 3 onto the effect menu, the section toolbar, the sticker session and
     * the scrawl tool, and records the matching mode. It returns true for every index, so an
     * unknown index is consumed without changing anything.
     */
    private BottomSelectorView.OnSelectorClickedListener tabClickListener = new BottomSelectorView.OnSelectorClickedListener() {

        @Override
        public boolean onIndexClick(int index) {
            switch (index) {
                case 0: {
                    if (vipPreviewView != null) {
                        vipPreviewView.setVisibility(isSaveInProgress() ? View.VISIBLE : View.INVISIBLE);
                    }
                    showEffectMenu();
                    setCurrentMode(MODE_EFFECT);
                }
                break;
                case 1: {
                    // With 0 no toolbar item is preselected, because showSectionPanel only
                    // preselects ids above 0.
                    showSectionPanel(0);
                    setCurrentMode(MODE_DECORATION);
                }
                break;
                case 2: {
                    showStickerPanel();
                    setCurrentMode(MODE_STICKER);
                }
                break;
                case 3: {
                    showScrawlPanel();
                    setCurrentMode(MODE_SCRAWL);
                }
                break;
            }
            return true;
        }
    };

    private MotuProgressDialog progressDialog;
    private String filterName;
    private Activity activity;
    /**
     * Changed only by tab clicks; showPanelForType and showProductPanel leave it as it is.
     */
    private int currentMode = MODE_EFFECT;
    private View rootView;
    private RelativeLayout actionLayout;
    /**
     * A view a running tool registers through setOverlayView. It counts in isAnyPanelVisible,
     * takes part in toggleViews, and is dropped whenever removeActionView takes any view out of
     * the action area.
     */
    private View overlayView = null;
    /**
     * The tool the ok and cancel listeners act on; non-null while the tool bar is up, and cleared
     * by restoreEditorState.
     */
    private EffectTool currentEffect;
    /**
     * The effect menu currently in use. showEffectMenu reuses it, showPanelForType always replaces
     * it, and showEffectMenuByType replaces it only when the new menu was actually added.
     */
    private EffectMenuLayout effectMenu = null;
    /**
     * Static, so every controller instance shares it. It is true before any panel is shown and
     * while the sticker session is up, and it makes showStickerPanel return early when the action
     * area already has children.
     */
    public static boolean isMainMenu = true;

    // 特效id记录类
    private EffectIdCollector effectRecorder = new EffectIdCollector();
    // 取消按钮
    private boolean isCancelEnabled = true;
    // 完成按钮
    private boolean isConfirmEnabled = true;
    // 区域列表面板
    private boolean hasSectionPanel = false;
    // 特效面板
    private boolean isEffectMode = false;
    /**
     * The main bar that holds save, back, undo and redo; it is hidden while a tool runs.
     */
    private TopBarLayout topBarLayout;
    /**
     * The bar shown while a tool runs, holding cancel, ok and the tool title.
     */
    private TopBarLayout topMenuLayout;

    private BottomSelectorView tabLayout;
    private RelativeLayout adBannerLayout;

    /**
     * True while the keep-or-discard dialog is up; its two buttons, and finishing without a
     * dialog, set it back to false.
     */
    public boolean isSaveDialogShowing;

    private ToolItem scrawlConfig;

    private View adView;

    private MosaicUndoRedoLayout mosaicLayout;
    /**
     * Together with the three saved visibilities below, this is the value toggleViews swaps with
     * the mosaic bar's current visibility.
     */
    private int savedMosaicVisibility = View.INVISIBLE;
    private float density;
    /**
     * Set by showIconPanel. When it is true, restoreEditorState puts the section toolbar back
     * after a tool closes. Effect, sticker and scrawl panels reset it to false, so closing their
     * tools leaves the action area empty.
     */
    private boolean hasAppliedItem = false;
    private DiscardListener discardListener;
    public void onLayoutReset() {

    }

    /**
     * Only creates the undo helpers and the session; no view exists until bindActivity inflates
     * the layout.
     */
    public LayoutController(Context context) {
        new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                }
            }
        };
        // All saved visibilities start INVISIBLE, so the first toggleViews hides every visible
        // view and the second one shows them again.
        savedTopBarVisibility = View.INVISIBLE;
        savedOverlayVisibility = View.INVISIBLE;
        savedMenuVisibility = View.INVISIBLE;
        // Lets applyImageFilter skip its first call when the editor is opened on a tab;
        // getFilterState reports it.
        isFirstLaunch = true;
        mosaicHelper = new UndoRedoQueue(this);
        operationStack = new EditOperationQueue(this);
        editorSession = new ScreenControl();
    }

    /**
     * The activity must be an ImageAdapterActivity, because it is cast to that class to open the
     * result page.
     */
    private void sendResultToActivity(Uri uri) {
        if (this.activity != null) {
            ((ImageAdapterActivity) activity).openResultPage(uri);
        }
    }

    private int savedTopBarVisibility;
    private int savedOverlayVisibility;
    private int savedMenuVisibility;

    private boolean isFirstLaunch;
    private UndoRedoQueue mosaicHelper;

    /**
     * The mode values equal the tab indexes 0 to 3 that tabClickListener handles.
     */
    static final int MODE_EFFECT = 0;

    static final int MODE_DECORATION = 1;

    static final int MODE_STICKER = 2;
    static final int MODE_SCRAWL = 3;

    /**
     * Builds a non-cancelable dialog on the bound activity; the caller must show and dismiss it.
     */
    public Dialog createProgressDialog() {
        Dialog progressDialog = new Dialog(activity, R.style.TransparentDialog);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * The ToolItem is built from the typed array only once and reused on later scrawl tab clicks.
     */
    public void showScrawlPanel() {
        if (scrawlConfig == null) {
            scrawlConfig = new ToolItem(activity.getResources().obtainTypedArray(R.array.icon_conf_edit_scrawl));
        }
        reportEditAction(STATISTIC_KEY_VER_SCRAWL_CHOOSE);
        actionLayout.removeAllViews();
        showIconPanel(scrawlConfig);
        // This overrides the true that showIconPanel just set, so closing the scrawl tool does not
        // put the section toolbar back.
        hasAppliedItem = false;
    }

    /**
     * Turns a product name into a panel. Effect types open a filter menu of that type. Decoration,
     * frame, scrawl, mosaic and bubble types open a tool built from their icon array. Any other
     * type leaves resId at 0, and nothing is shown.
     */
    public void showProductPanel(String product, int defaultFilterId) {

        if(activity == null){
            return;
        }

        ProductType productType = ProductCatalog.getProductTypeByName(product);

        int resId = 0;
        switch (productType) {
            case HOT:
            case ACCESSORY:
            case STICKER:
            case TEXT:
                resId = R.array.icon_conf_decoration;
                break;
            case FRAME_N:
            case FRAME_HV:
                resId = R.array.icon_conf_frame;
                break;
            case SCRAWL:
                resId = R.array.icon_conf_edit_scrawl;
                break;
            case MOSAIC:
                resId = R.array.icon_conf_edit_mosaic;
                break;
            case BUBBLE:
                resId = R.array.icon_conf_decoration_bubble;
                break;
            default:
                break;
        }

        // The effect check comes first, so an effect type goes to the filter menu whatever resId
        // holds.
        if (productType.isEffectType()) {
            showEffectMenuByType(productType, defaultFilterId);
        } else if (resId != 0) {
            // init function configure
            TypedArray icons = activity.getResources().obtainTypedArray(resId);

            if (icons == null) {
                return;
            }

            // ToolItem has to take what it needs from the array in its constructor, because the
            // array is recycled right after.
            ToolItem functionConf = new ToolItem(icons);

            if (icons != null) {
                icons.recycle();
            }


            showConfiguredPanel(functionConf, product, defaultFilterId);
        }
    }

    /**
     * Builds a new filter menu for the given type with the filter to preselect. It clears the
     * action area, and only when the menu is really added does it become effectMenu, receive swipe
     * handling and report clicks back here. The recorder is marked as coming from the effect menu
     * even when nothing was added.
     */
    public void showEffectMenuByType(ProductType type, int defaultFilterId) {
        EffectMenuLayout menuLayout = new EffectMenuLayout(activity, null, getEditorSession(), type, defaultFilterId);
        if (menuLayout.getParent() != null) {
            removeActionView(menuLayout);
        }
        actionLayout.removeAllViews();
        menuLayout.startGalleryAnimations();
        if (addActionView(menuLayout)) {
            isMainMenu = false;
            isEffectMode = true;
            hasSectionPanel = false;
            effectMenu = menuLayout;
            menuLayout.setOnTouchListener(touchListener);
            effectMenu.setFilterClickListener(this);
        }
        effectRecorder.setFromEffectMenu(true);
    }

    /**
     * Does nothing without a running tool. A tool that is not an image filter updates itself. For
     * an image filter, only effect product types reach the menu's selectFilter; other types are
     * ignored.
     */
    public void updateProduct(String product, int defaultFilterId) {
        if (this.currentEffect == null) {
            return;
        }
        if (this.currentEffect.isImageFilter() == false) {
            this.currentEffect.updateView(product, defaultFilterId);
        } else if (effectMenu != null) {
            ProductType type = ProductCatalog.getProductTypeByName(product);

            if (type.isEffectType()) {
                effectMenu.selectFilter(type, defaultFilterId);
            }
        }
    }

    /**
     * Closes a running tool first, as cancel does, if the tool bar is up and the tool accepts the
     * cancel. It then chooses between a dialog and finishing: with 1 checkpoint or fewer the
     * editor finishes at once, and with 2 or more the user is asked to keep or discard.
     */
    public void handleBackPressed() {
        if (topMenuLayout.getVisibility() == View.VISIBLE) {
            if (currentEffect != null) {
                // A tool that returns false from onCancel stays open, but the checkpoint check
                // below still runs.
                if (currentEffect.onCancel()) {
                    // Same sequence as CancelClickListener: apply the queue's current entry,
                    // switch editing off, restore the main bars and reset the ground image to
                    // normal size.
                    operationStack.applyCurrent();
                    if (vipPreviewView != null)
                        vipPreviewView.setVisibility(View.INVISIBLE);
                    getEditorSession().setEditing(false);
                    restoreEditorState();
                    getEditorSession().onEditingFinished();
                    MosaicUndoRedoLayout mosaicLayout = getMosaicLayout();
                    if (mosaicLayout != null) {
                        mosaicLayout.setOnUndoRedoListener(null);
                    }
                    getEditorSession().getGroundImage().setControlSize(SizeMode.ImageControlSize.NORMAL_SIZE);
                }
            }
        }

        // Requires bindActivity to have run, because the dialog is built on the bound activity.
        if (operationStack != null && operationStack.checkPoints != null && operationStack.checkPoints.size() > 1) {
            final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_loading_noDim);
            View layout = View.inflate(getActivity(), R.layout.collage_sticker_abandon_dialog, null);
            dialog.setContentView(layout);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // Keep only closes the dialog and leaves the user in the editor.
            TextView keepTv = (TextView) layout.findViewById(R.id.dialog_title_keep);
            keepTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    reportEditAction("skc");
                    dialog.dismiss();
                    isSaveDialogShowing = false;
                }
            });
            TextView discardTv = (TextView) layout.findViewById(R.id.dialog_title_discard);
            // Discard finishes the activity first and only then tells the discard listener, if one
            // was set.
            discardTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    reportEditAction("adc");
                    dialog.dismiss();
                    isSaveDialogShowing = false;
                    getActivity().finish();
                    if(discardListener != null){
                        discardListener.onDiscard();
                    }
                }
            });
            dialog.show();
            isSaveDialogShowing = true;
            // Counts each time the dialog is shown, separately from the keep and discard clicks
            // reported above.
            StatsReporter.getInstance(activity).reportEvent(STATISTIC_KEY_KSS, STATISTIC_KEY_SGS);

        } else {
            isSaveDialogShowing = false;
            finishEditor();
        }
    }

    /**
     * Commits the running tool and returns to the main state. It does nothing when no tool is
     * running.
     */
    public class OkClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (currentEffect == null) {
                return;
            }
            currentEffect.onOk();

            // The checkpoint is taken after onOk, so it holds what the tool committed. getType has
            // to be read here, before restoreEditorState sets currentEffect to null.
            operationStack.addCheckPoint(getEditorSession().getCurrentBitmap(), currentEffect.getType());
            // Marking the queue unsaved makes the next saveImage render or load again instead of
            // taking the already-saved shortcut.
            operationStack.setSavedUri(false, null);
            getEditorSession().setEditing(false);

            restoreEditorState();
            getEditorSession().onEditingFinished();

            MosaicUndoRedoLayout mosaicLayout = getMosaicLayout();
            if (mosaicLayout != null) {
                mosaicLayout.setOnUndoRedoListener(null);
            }
            getEditorSession().getGroundImage().setControlSize(SizeMode.ImageControlSize.NORMAL_SIZE);
            reportKeyEditorEvent("value_editor_ok_click");

        }
    }

    /**
     * Closes the running tool only if it accepts the cancel; the cancel click is reported either
     * way, even with no tool.
     */
    public class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (currentEffect != null) {
                if (currentEffect.onCancel()) {
                    operationStack.applyCurrent();
                    if (vipPreviewView != null)
                        vipPreviewView.setVisibility(View.INVISIBLE);
                    getEditorSession().setEditing(false);
                    restoreEditorState();
                    getEditorSession().onEditingFinished();
                    MosaicUndoRedoLayout mosaicLayout = getMosaicLayout();
                    if (mosaicLayout != null) {
                        mosaicLayout.setOnUndoRedoListener(null);
                    }
                    getEditorSession().getGroundImage().setControlSize(SizeMode.ImageControlSize.NORMAL_SIZE);
                }

            }
            reportKeyEditorEvent("value_editor_cancel_click");
        }

    }

    /**
     * Builds a comma list of checkpoint indexes: indexes 0, 3 and 5 give "0,3,5", and an empty
     * queue gives an empty string. That list is put under the action name itself and under the
     * options key, next to the action and the locked flag.
     */
    private void reportKeyEditorEvent(String pageable) {
        StringBuilder opt = new StringBuilder();
        if (operationStack != null && operationStack.checkPoints != null && operationStack.checkPoints.size() > 0) {

            for (int i = 0; i < operationStack.checkPoints.size(); i++) {
                opt.append(operationStack.checkPoints.get(i).getIndex());
                if (i < operationStack.checkPoints.size() - 1) opt.append(",");
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(pageable, opt);

            jsonObject.put(STATISTIC_KEY_PAGE_KEY_EDITOR_ACTION, pageable);
            jsonObject.put(STATISTIC_KEY_PAGE_KEY_EDITOR_OPTIONS, opt);
            boolean isLocked = false;
            if(vipPreviewView != null){
                // isShown is true only when the preview view and all of its ancestors are visible,
                // so a hidden parent reports the edit as unlocked.
                isLocked = vipPreviewView.isShown() == true ? true :false;
            }
            jsonObject.put(STATISTIC_KEY_PAGE_IS_PRO, isLocked);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent(STATISTIC_KEY_PAGE_KEY_EDITOR, jsonObject);

    }


    /**
     * The listener runs only from the discard button of the dialog in handleBackPressed.
     */
    public void setExitListener(DiscardListener listener){
        discardListener = listener;
    }


    /**
     * Inflated without a parent and placed into the tool bar. bindButtonClicks relies on this
     * button having been created here.
     */
    public void initRightButton(LayoutInflater inflater, int viewId) {
        if (inflater != null) {
            View okBtn = inflater.inflate(viewId, null);
            okButton = okBtn;
            topMenuLayout.setRightView(okButton);
        }
    }

    /**
     * Inflated without a parent and placed into the tool bar; bindButtonClicks attaches the cancel
     * listener to it.
     */
    public void initLeftButton(LayoutInflater inflater, int viewId) {
        if (inflater != null) {
            View cancelBtn = inflater.inflate(viewId, null);
            cancelButton = cancelBtn;
            topMenuLayout.setLeftView(cancelButton);
        }
    }

    /**
     * Exceptions while building the buttons are printed, so bindActivity carries on even if a
     * button stays null.
     */
    private void initTopMenu(LayoutInflater inflater) {
        topMenuLayout = (TopBarLayout) this.rootView.findViewById(R.id.topMenu_gc);
        try {
            initLeftButton(inflater, R.layout.top_bar_cancel_button);
            initRightButton(inflater, R.layout.top_bar_ok_button);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCurrentMode(int mode) {
        this.currentMode = mode;
    }

    public View.OnTouchListener touchListener;
    private float touchDownX;
    private float touchLastX;

    /**
     * Order matters here. density must be set before any swipe is measured, the content view
     * before any lookup, and the top bars after the listeners they do not depend on. The preview
     * view is looked up last, and it stays null until this point.
     */
    public void bindActivity(Activity activity) {

        this.activity = activity;

        DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
        this.density = metrics.density;

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.rootView = inflater.inflate(R.layout.activity_edit_main, null);

        this.activity.setContentView(this.rootView);

        actionLayout = (RelativeLayout) rootView.findViewById(R.id.actionLayout);

        tabLayout = (BottomSelectorView) rootView.findViewById(R.id.tab_layout);
        tabLayout.setVisibility(View.VISIBLE);

        adBannerLayout = (RelativeLayout) rootView.findViewById(R.id.ad_banner);
        adView = null;

        adBannerLayout.setVisibility(View.GONE);

        if(adView != null){
            adBannerLayout.removeAllViews();
            adBannerLayout.addView(adView);
            adBannerLayout.setVisibility(View.VISIBLE);
            reportAdShown();
        }

        tabLayout.setOnItemClickListener(tabClickListener);

        rootView.findViewById(R.id.iap_stickers_container);

        // horizontal swipes on the effect menu switch to the previous or next filter
        touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                switch (e.getAction()) {
                    // Returning true for ACTION_DOWN makes the view deliver the rest of the
                    // gesture, including the ACTION_UP measured below.
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = e.getX();
                    }
                    return true;
                    case MotionEvent.ACTION_UP:
                        touchLastX = e.getX();
                        int deltaPos = (int) (touchLastX - touchDownX);
                        // The threshold is 60 dp in pixels. At density 3.0 it is 180 px, so a 200
                        // px swipe to the right selects the previous filter, -200 px selects the
                        // next one, and 150 px does nothing.
                        int sliceWidth = (int) (60 * density);
                        if (Math.abs(deltaPos) > sliceWidth) {
                            CounterDoubleClick.handle();
                            Logger.debug(TAG, "----  delta = " + deltaPos);
                            if (deltaPos > 0) {
                                // This listener is only attached to the menu that effectMenu
                                // holds, so effectMenu is set whenever a swipe reaches here.
                                effectMenu.selectPreviousFilter();
                            } else if (deltaPos < 0) {
                                effectMenu.selectNextFilter();
                            }

                        }
                        break;
                }

                // Every event except ACTION_DOWN returns false, so the menu's own handlers still
                // see moves and releases.
                return false;
            }
        };

        // init the top bar
        initTopBar(inflater);
        initTopMenu(inflater);

        rootView.invalidate();
        vipPreviewView = rootView.findViewById(R.id.edit_vip_preview);
    }

    /**
     * Checks the main bar, the overlay and the effect menu; the tool bar, the tabs and the mosaic
     * bar are not counted.
     */
    public boolean isAnyPanelVisible() {

        if (topBarLayout != null && topBarLayout.getVisibility() == View.VISIBLE) {
            return true;
        }

        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            return true;
        }

        if (effectMenu != null && effectMenu.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Returns to the main state: hides the tool bar, refreshes undo and redo from the queue, shows
     * the main bar and the tabs, clears the action area, resets the activity's effect class to 0,
     * and drops the running tool.
     */
    private void restoreEditorState() {
        if (topMenuLayout != null) {
            topMenuLayout.setVisibility(View.INVISIBLE);
        }
        if (topBarLayout != null) {
            setUndoRedoButtons(operationStack.canUndo(), operationStack.canRedo());
            topBarLayout.setVisibility(View.VISIBLE);
        }
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        if (actionLayout != null) {
            actionLayout.removeAllViews();
            if (hasAppliedItem) {
                // Only after a tool opened from the section toolbar is that toolbar rebuilt, at
                // the position its class keeps statically.
                EffectToolbar toolbar = new EffectToolbar(this.activity, null);
                toolbar.setSection(EffectToolbar.selectedPosition);
                addActionView(toolbar);
            }
        }
        // The activity is cast to ImageAdapterActivity, so this controller only works when bound
        // to one.
        if (((ImageAdapterActivity) activity).mEffectClassName != 0) {
            ((ImageAdapterActivity) activity).mEffectClassName = 0;
        }
        currentEffect = null;
    }

    /**
     * New listeners replace any set before. They read currentEffect when clicked, not when bound,
     * so an earlier binding still acts on a tool started later.
     */
    private void bindButtonClicks() {
        OkClickListener okClickListener = new OkClickListener();
        okButton.setOnClickListener(okClickListener);

        CancelClickListener cancelClickListener = new CancelClickListener();
        cancelButton.setOnClickListener(cancelClickListener);
    }

    /**
     * filterName is only sent with the save click event; getFilterName reads the tool bar title
     * instead.
     */
    public void setFilterNameFromRes(int id) {
        filterName = activity.getString(id);
    }

    /**
     * The name of the running tool or filter, as its bar shows it.
     */
    public CharSequence getFilterName() {
        return topMenuLayout.getTitle();
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    /**
     * Creates the tool named by the config, switches to the tool bar, wires ok and cancel, titles
     * the bar and records the tool id. The tool is stored on the session before performEffect runs
     * it.
     */
    public void showIconPanel(ToolItem config) {

        currentEffect = EffectFactory2.getInstance(null).createEffect(config.getName(), config.getLabel(), this);

        hideTopControls();

        bindButtonClicks();

        setTopBarTitle(config.getValue());

        effectRecorder.addEffect(config.getName());

        getEditorSession().effect = currentEffect;
        EffectFactory2.getInstance(null).performEffect(currentEffect, getEditorSession());
        hasAppliedItem = true;
    }

    /**
     * Like showIconPanel, but it passes the product and default filter to the tool. It sets no
     * title and binds no buttons, so ok and cancel work only if an earlier call bound them.
     * hasAppliedItem is left unchanged.
     */
    private void showConfiguredPanel(ToolItem config, String productType, int defaultFilterId) {

        currentEffect = EffectFactory2.getInstance(null).createEffect(config.getName(), config.getLabel(), this);

        hideTopControls();

        effectRecorder.addEffect(config.getName());

        getEditorSession().effect = currentEffect;

        EffectFactory2.getInstance(null).performEffectWithArgs(currentEffect, getEditorSession(), productType, defaultFilterId);
    }

    /**
     * Returns early when the section toolbar is already up with children. Ids above 0 preselect a
     * toolbar item, as showPanelForType does with 1 and 5.
     */
    public void showSectionPanel(int sectionId) {
        if (hasSectionPanel && actionLayout.getChildCount() > 0) {
            return;
        }
        hasSectionPanel = true;
        isEffectMode = false;
        isMainMenu = false;

        reportEditAction(STATISTIC_KEY_VEEC);

        if (effectMenu != null && effectMenu.getParent() != null) {
            removeActionView(effectMenu);
        }
        actionLayout.removeAllViews();
        EffectToolbar panel = new EffectToolbar(activity, null);
        if (sectionId > 0) {
            panel.setSelectItem(sectionId);
        }
        addActionView(panel);
    }

    public void resetTopBar() {
        if (topBarLayout != null) {
            topBarLayout.reset();
        }
    }

    /**
     * Returns early when the effect menu is already up. Otherwise it creates a portrait menu with
     * no preset filter the first time, attaches it again, and clicks its default gallery position
     * so a default filter is applied at once.
     */
    void showEffectMenu() {
        if (isEffectMode && actionLayout.getChildCount() > 0) {
            return;
        }
        hasSectionPanel = false;
        isEffectMode = true;
        isMainMenu = false;

        if (effectMenu == null) {
            effectMenu = new EffectMenuLayout(activity, null, this.getEditorSession(), ProductType.EFFECT_PORTRAIT, -1);
        }
        reportEditAction(STATISTIC_KEY_VEFC);

        getEditorSession().prepareEffectMode();

        if (effectMenu != null && effectMenu.getParent() != null) {
            removeActionView(effectMenu);
        }
        actionLayout.removeAllViews();

        effectMenu.startGalleryAnimations();
        if (addActionView(effectMenu)) {
            effectMenu.attachPreview();
            effectMenu.setOnTouchListener(touchListener);
        }

        if (effectMenu != null && effectMenu.getBounceGallery() != null) {
            int defaultPosition = effectMenu.getDefaultPostion();
            // Simulates a click on the default item with no view and id 0, which goes through the
            // gallery's normal item click handling.
            effectMenu.getBounceGallery().performItemClick(null, defaultPosition, 0);
        }

        hideTopControls();
        hasAppliedItem = false;
    }


    /**
     * When the activity was opened with the tab extra set, the first call only clears
     * isFirstLaunch and returns, and every later call applies the filter. Clearing it also turns
     * getFilterState false.
     */
    public void applyImageFilter(ImageFilters product) {
        if (activity.getIntent().getBooleanExtra(ImageAdapterActivity.TAB_ID_KEY, false) && isFirstLaunch) {
            isFirstLaunch = false;
            return;
        }

        currentEffect = EffectFactory2.getInstance(null).createEffect(product.getClassName(), product.mDescription, this);

        hideTopControls();
        bindButtonClicks();

        setTopBarTitle(product.mProductName);

        ScreenControl screenControl = getEditorSession();

        screenControl.effect = currentEffect;

        if (currentEffect instanceof OneKeyEffectImpl) {

            // The product is handed to a custom one-key filter before performEffect, so the filter
            // has its data when the tool runs.
            OneKeyFilter oneKeyFilter = ((OneKeyEffectImpl) currentEffect).getFilter();
            if (oneKeyFilter instanceof CustomOneKeyFilter) {
                ((CustomOneKeyFilter) oneKeyFilter).setmImageFilters(product);
            }
        }

        effectRecorder.addEffect(product.getClassName());

        EffectFactory2.getInstance(null).performEffect(currentEffect, getEditorSession());
    }

    /**
     * Returns early only while the main-menu flag is set and the action area has children. It
     * starts a sticker tool from the session, resets the session, and switches to the tool bar.
     */
    void showStickerPanel() {
        if (isMainMenu && actionLayout.getChildCount() > 0) {
            return;
        }
        hasSectionPanel = false;
        isEffectMode = false;
        isMainMenu = true;

        currentEffect = getEditorSession().createEffectTool();

        getEditorSession().resetSession();
        getEditorSession().setSessionActive(true);
        hideTopControls();
        bindButtonClicks();

        setTopBarTitle(MainApplication.getAppInstance().getResources().getString(R.string.collage_master_sticker_name));
        reportEditAction(STATISTIC_KEY_VESC);

        // Removing the swipe listener stops horizontal swipes on the menu from changing filters
        // while stickers are edited.
        if (effectMenu != null) {
            effectMenu.setOnTouchListener(null);
        }

        editorSession.reset();
        hasAppliedItem = false;
    }

    /**
     * Sends the given short action code under the fixed event key; the codes are the values
     * recorded.
     */
    private void reportEditAction(String action) {
        StatsReporter.getInstance(activity).reportEvent(STATISTIC_KEY_KSC, action);
    }

    private void setTopBarTitle(String text) {
        if (topMenuLayout != null) {
            topMenuLayout.setTitle(text);
        }
    }

    /**
     * filterName may still be null if no name was set. The key editor event is sent right after
     * the save starts, not when it finishes.
     */
    public void onSaveClicked() {
        // save the modifications

        JSONObject data = new JSONObject();

        try {
            data.put("page", "page_photowonder");
            data.put("btn", "photoedit_ok");
            data.put("filter", filterName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(activity).sendEvent("click", data);

        saveImage();
        reportKeyEditorEvent("value_editor_save_click");
    }

    /**
     * Clearing the action area first means the child-count guards in showStickerPanel and
     * showSectionPanel cannot stop them. A null type goes back to the main state. Sticker, scrawl,
     * remover pen and water reflex select tabs 2, 3, 1 and 1. Any other type gets a new filter
     * menu and tab 0.
     */
    public void showPanelForType(ProductType type) {
        actionLayout.removeAllViews();
        if (type == null) {
            restoreEditorState();
            return;
        }
        if (type.equals(ProductType.STICKER)) {
            showStickerPanel();
            tabLayout.setSelectedItem(2);
        } else if (type.equals(ProductType.SCRAWL)) {
            showScrawlPanel();
            tabLayout.setSelectedItem(3);
        } else if (type.equals(ProductType.REMOVER_PEN)) {
            showSectionPanel(1);
            tabLayout.setSelectedItem(1);
        } else if (type.equals(ProductType.WATER_REFLEX)) {
            showSectionPanel(5);
            tabLayout.setSelectedItem(1);
        } else {
            effectMenu = new EffectMenuLayout(activity, null, getEditorSession(), type, -1);
            if (effectMenu.getParent() != null) {
                removeActionView(effectMenu);
            }
            effectMenu.startGalleryAnimations();
            if (addActionView(effectMenu)) {
                isMainMenu = false;
                isEffectMode = true;
                hasSectionPanel = false;
                effectMenu.setOnTouchListener(touchListener);
                effectMenu.setFilterClickListener(this);
            }
            effectRecorder.setFromEffectMenu(true);
            tabLayout.setSelectedItem(0);
        }
    }

    /**
     * Adds a view at the bottom center of the action area. It returns false only when the action
     * area does not exist yet, that is before bindActivity.
     */
    private boolean addActionView(View v) {
        if (actionLayout != null) {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            actionLayout.addView(v, layoutParam);
            return true;
        }
        return false;
    }

    /**
     * Adds the mosaic bar at the top center and hands it to mosaicHelper. Later calls are ignored
     * until removeMosaicLayout clears the field.
     */
    public void addMosaicLayout(MosaicUndoRedoLayout v) {
        if (actionLayout != null && this.mosaicLayout == null) {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            actionLayout.addView(v, layoutParam);
            this.mosaicLayout = v;
            mosaicHelper.setUndoRedoLayout(v);
        }
    }

    /**
     * Every removal also drops the overlay reference, whatever view is removed.
     */
    public void removeActionView(View v) {
        if (v == null) {
            return;
        }
        if (actionLayout != null) {
            actionLayout.removeView(v);
            clearOverlayView();
        }
    }

    /**
     * Clearing the field lets addMosaicLayout add a new bar later.
     */
    public void removeMosaicLayout(MosaicUndoRedoLayout v) {
        if (v == null) {
            return;
        }
        if (actionLayout != null) {
            actionLayout.removeView(v);
            mosaicLayout = null;
        }
    }

    public MosaicUndoRedoLayout getMosaicLayout() {
        return mosaicLayout;
    }

    public void clearOverlayView() {
        overlayView = null;
    }

    public void setOverlayView(View view) {
        overlayView = view;
    }

    /**
     * Swaps each present view's visibility with its own saved value. With the main bar VISIBLE and
     * its saved value INVISIBLE, one call hides it and stores VISIBLE, and the next call shows it
     * again. Views that are null keep their saved values.
     */
    public void toggleViews() {
        int oldVisibility = View.INVISIBLE;
        if (topBarLayout != null) {
            oldVisibility = topBarLayout.getVisibility();
            topBarLayout.setVisibility(savedTopBarVisibility);
            savedTopBarVisibility = oldVisibility;
        }
        if (overlayView != null) {
            oldVisibility = overlayView.getVisibility();
            overlayView.setVisibility(savedOverlayVisibility);
            savedOverlayVisibility = oldVisibility;
        }
        if (effectMenu != null) {
            oldVisibility = effectMenu.getVisibility();
            effectMenu.setVisibility(savedMenuVisibility);
            savedMenuVisibility = oldVisibility;
        }
        if (mosaicLayout != null) {
            oldVisibility = mosaicLayout.getVisibility();
            mosaicLayout.setVisibility(savedMosaicVisibility);
            savedMosaicVisibility = oldVisibility;
        }
    }

    /**
     * Empties the queue first. When the activity was opened from a deep link, by either extra, the
     * main screen is started in a fresh cleared task before this activity finishes. Exceptions are
     * printed, not thrown.
     */
    public void finishEditor() {

        try {
            releaseMemory();
            if (this.activity != null) {
                boolean toMainFromDeeplink = activity.getIntent().getBooleanExtra("from_deeplink_noti", false);
                boolean toMainFromDeeplinkTransmit = activity.getIntent().getBooleanExtra("from_deeplink", false);

                if (toMainFromDeeplink || toMainFromDeeplinkTransmit) {
                    Intent intent = new Intent(MainApplication.getAppInstance(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MainApplication.getAppInstance().startActivity(intent);
                }

            }
            this.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decoded URI string under "ReturnUrl" with RESULT_OK. If an exception occurs, it
     * is printed and no result is set, and memory is released in every case.
     */
    public void returnResult(Uri uri) {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("ReturnUrl", Uri.decode(uri.toString()));
            intent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseMemory();
    }

    /**
     * Resets the queue, then asks the runtime for a garbage collection; failures are printed.
     */
    public void releaseMemory() {
        try {
            operationStack.reset();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Whether the filter list shows its loading progress: only for the menu of the first launch.
     */
    public boolean getFilterState() {
        return isFirstLaunch;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public ViewGroup getActionLayout() {
        return actionLayout;
    }

    public EffectMenuLayout getEffectMenu() {
        return effectMenu;
    }

    public boolean isConfirmEnabled() {
        return isConfirmEnabled;
    }

    public boolean isCancelEnabled() {
        return isCancelEnabled;
    }

    public void setConfirmEnabled(boolean enabled) {
        isConfirmEnabled = enabled;
    }

    public void setCancelEnabled(boolean enabled) {
        isCancelEnabled = enabled;
    }

    /**
     * Returns false for every key, so each key event continues to default handling.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        return false;
    }

    /**
     * Short codes sent to StatsReporter; the strings are the reported values, so changing one
     * changes the recorded event.
     */
    private static final String STATISTIC_KEY_VESC = "vesc";
    private static final String STATISTIC_KEY_VEFC = "vefc";
    private static final String STATISTIC_KEY_VEEC = "veec";
    private static final String STATISTIC_KEY_VER_SCRAWL_CHOOSE = "vegc";
    private static final String STATISTIC_KEY_KSS = "kss";
    private static final String STATISTIC_KEY_KSC = "ksc";
    private static final String STATISTIC_KEY_SGS = "sgs";
    private static final String STATISTIC_KEY_PAGE_KEY_EDITOR= "key_editor";
    private static final String STATISTIC_KEY_PAGE_KEY_EDITOR_ACTION= "edtr_act";
    private static final String STATISTIC_KEY_PAGE_KEY_EDITOR_OPTIONS= "edtr_opts";
    private static final String STATISTIC_KEY_PAGE_IS_PRO= "islck";

    /**
     * Called after the activity is told to finish from the discard button.
     */
    public interface DiscardListener{
        public void onDiscard();
    }

    public EditOperationQueue getEditOperationQueue() {
        return operationStack;
    }

    private EditOperationQueue operationStack;

    private ScreenControl editorSession;

    public ScreenControl getEditorSession() {
        return editorSession;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public UndoRedoQueue getMosaicHelper() {

        return mosaicHelper;
    }

    /**
     * Looks the bar up lazily, and only once the root view exists; before bindActivity this
     * returns null.
     */
    public TopBarLayout getTopBarLayout() {
        if (this.topBarLayout == null && rootView != null) {
            this.topBarLayout = (TopBarLayout) rootView.findViewById(R.id.topbar_layout);
        }

        return topBarLayout;
    }

    public View cancelButton;

    public View okButton;

    private ImageButton undoButton;

    private ImageButton redoButton;

    /**
     * The main bar starts GONE and first appears when restoreEditorState runs. Its save button
     * clears the activity's running flag before saving, and back goes through cancelEditing. One
     * listener serves undo and redo and tells them apart by view identity.
     */
    private void initTopBar(LayoutInflater inflater) {

        topBarLayout = (TopBarLayout) rootView.findViewById(R.id.topbar_layout);
        topBarLayout.setVisibility(View.GONE);
        topBarLayout.setOnRightClickListener(new TopBarLayout.RightClickListener() {

            @Override
            public void onRightClick() {

                ImageAdapterActivity.sIsRunning = false;
                onSaveClicked();
            }

        });

        topBarLayout.setOnBackClickListener(new TopBarLayout.BackClickListener() {

            @Override
            public void onBackClick() {
                cancelEditing();
            }
        });

        undoButton = (ImageButton) rootView.findViewById(R.id.top_btn_undo);
        redoButton = (ImageButton) rootView.findViewById(R.id.top_btn_redo);


        View.OnClickListener undoRedoListener =
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        EditOperationQueue stack = operationStack;

                        if (view == undoButton) {
                            stack.undo();
                            setUndoRedoButtons(stack.canUndo(), stack.canRedo());

                            // After every undo or redo the face detector's detect flag is set, so
                            // the image the queue now shows is detected again.
                            getEditorSession().getFaceDetector().setShouldDetectFace(true);

                            reportKeyEditorEvent("value_editor_undo_click");
                        } else if (view == redoButton) {

                            stack.redo();
                            setUndoRedoButtons(stack.canUndo(), stack.canRedo());

                            getEditorSession().getFaceDetector().setShouldDetectFace(true);

                            reportKeyEditorEvent("value_editor_redo_click");
                        }
                    }
                };

        undoButton.setOnClickListener(undoRedoListener);
        redoButton.setOnClickListener(undoRedoListener);
    }

    /**
     * Cancels the running tool if it accepts, without restoring the views, marks the result
     * canceled, then runs the usual back handling. A later returnResult can still replace the
     * canceled result.
     */
    public void cancelEditing() {
        if (currentEffect != null) {
            if (currentEffect.onCancel()) {
                operationStack.applyCurrent();
                getEditorSession().setEditing(false);
                getEditorSession().onEditingFinished();
            }
        }
        activity.setResult(Activity.RESULT_CANCELED);
        this.handleBackPressed();
    }

    /**
     * Exceptions here, such as buttons not yet looked up or a null Boolean, are printed and leave
     * the buttons as they were.
     */
    private void setUndoRedoButtons(Boolean undoEnabled, Boolean redoEnabled) {
        try {
            undoButton.setEnabled(undoEnabled);
            redoButton.setEnabled(redoEnabled);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * The main bar's title; getFilterName returns the tool bar's title.
     */
    public CharSequence getTitle() {
        return topBarLayout.getTitle();
    }

    /**
     * Creates a dialog only while the activity is alive and no save dialog is showing. Both
     * callbacks drop the reference, so the next save builds a new one.
     */
    private void showSaveProgress() {
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = MotuProgressDialog.showWithMessage(activity, 0, R.string.share_saving_file);
                progressDialog.setCancelable(false);
                progressDialog.setListener(new MotuProgressDialog.MotuProgressListener() {
                    @Override
                    public void onConfirm() {
                        // From the gallery, the saved URI goes back through setResult and finishes.
                        // Otherwise the activity opens its result page with the URI.
                        if (ImageAdapterActivity.sIsFromGallery) {
                            // From the gallery, the saved URI goes back through setResult and the
                            // activity finishes; otherwise the activity opens its result page with
                            // the URI.
                            returnResult(getEditOperationQueue().getSavedUri());
                        } else {
                            sendResultToActivity(getEditOperationQueue().getSavedUri());
                        }
                        progressDialog = null;
                    }

                    @Override
                    public void onDismiss() {
                        progressDialog = null;
                    }
                });
            }
        }
    }

    /**
     * Picks one of three sources. An image from the camera that is already saved is reloaded with
     * no URI. A stored temporary image with no watermark is loaded. In every other case the
     * overview bitmap, with any watermark, is rendered and saved. Error codes other than 0, -1, -7
     * and -8 leave the dialog as it is.
     */
    public void saveImage() {

        if (getActivity() == null) {
            return;
        }

        showSaveProgress();

        ImageLoadController.ResultCallback resultCallback = new ImageLoadController.ResultCallback() {
            @Override
            public void onResult(int errorCode, Uri uri, Object data) {
                switch (errorCode) {
                    case 0: {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (uri != null) {
                                // The URI is stored and the queue marked saved, so the dialog's
                                // confirm step and the camera shortcut in later saves find it.
                                operationStack.setSavedUri(true, uri);
                            }
                            if (progressDialog != null) {
                                progressDialog.completeSuccess();
                            }
                        }
                        // The seek bar value is read even when the activity is already finishing.
                        if (getEffectMenu() != null && getEffectMenu().alphaBar != null && getEffectMenu().alphaBar.getSeekBar() != null) {
                            seekProgress = getEffectMenu().alphaBar.getSeekBar().getProgress();
                        }
                    }
                    break;
                    case -1: {
                        if (progressDialog != null) {
                            progressDialog.showResultAndDismiss(R.string.save_to_local_fail, R.string.save_fail_unkown);
                        }
                    }
                    break;
                    case -7: {
                        if (progressDialog != null) {
                            progressDialog.showResultAndDismiss(R.string.save_to_local_fail, R.string.save_fail_memory);
                        }
                    }
                    break;
                    case -8: {
                        if (progressDialog != null) {
                            progressDialog.showResultAndDismiss(R.string.save_to_local_fail, R.string.save_fail_io);
                        }
                    }
                    break;
                }
            }
        };

        if (ImageAdapterActivity.sFromPwCamera && getEditOperationQueue().isSaved()) {
            new ImageLoadController().loadImage(activity, null, null, resultCallback);
        } else {

            ImageSource currentWatermark = null;
            if (AppPrefs.isWatermarkAdded()) {
                currentWatermark = WatermarkManager.getInstance(activity).getCurrentWatermark();
            }

            // The watermark is null when the preference is off, and an empty watermark counts as
            // none, so either way the stored temporary image can be used.
            if (getEditOperationQueue().getCurrent() != null && getEditOperationQueue().getCurrent().getTempUri() != null && (currentWatermark == null || currentWatermark.isEmpty())) {
                new ImageLoadController().loadImage(activity, getEditOperationQueue().getCurrent().getTempUri(), null, resultCallback);
            } else {
                Bitmap bitmap = getEditorSession().getGroundImage().getOverviewBitmap(currentWatermark);

                new ImageLoadController().saveBitmapWithCallback(activity, bitmap, null, resultCallback);
            }

        }
    }

    /**
     * Enters tool mode: the tabs go INVISIBLE, the main bar GONE and the tool bar VISIBLE, with
     * one show event each for ok and cancel. The ground image is refreshed at the end.
     */
    private void hideTopControls() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.INVISIBLE);
        }
        if (topBarLayout != null) {
            topBarLayout.setVisibility(View.GONE);
        }
        if (topMenuLayout != null) {
            topMenuLayout.setVisibility(View.VISIBLE);
            reportKeyEditorEvent("value_editor_ok_show");
            reportKeyEditorEvent("value_editor_cancel_show");
        }
        editorSession.getGroundImage().refresh();
    }

    private boolean isSaveInProgress() {
        return false;
    }

    /**
     * Looked up at the end of bindActivity; whether it is shown is sent as the locked flag with
     * every key editor event.
     */
    private View vipPreviewView;

    /**
     * Reports only when an ad view exists and its banner is visible.
     */
    public void reportAdShown() {
        if(adView != null && adBannerLayout != null && adBannerLayout.getVisibility() == View.VISIBLE){
            try{
                JSONObject data = new JSONObject();
                data.put("hb_rec_show", "ImageAdapterActivity");
                data.put("hb_rec_show_from", "form_photo_editor");

                StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("hb_rec_k_pw", data);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the menu to select an unlocked filter; it does nothing when no menu exists.
     */
    public void commitEffectMenu() {
        if (effectMenu != null) {
            effectMenu.selectUnlockedFilter();
        }
    }
}

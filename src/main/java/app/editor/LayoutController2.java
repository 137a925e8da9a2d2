/*
 * Runs the main screen of a photo editor. It builds a layout of a top bar, a back bar, a bottom
 * tab bar and a horizontal submenu, and it swaps between them as effects start and end. A tap on a
 * tab fills the submenu from a resource array. A tap on an item makes an Effect through
 * EffectFactory, stores it in currentEffect and in the shared ImageEditor, and binds the ok and
 * cancel buttons to it. Ok pushes a checkpoint onto the OperationQueue that drives undo, redo and
 * the saved state. Cancel reloads the current checkpoint. Save hands either the rendered bitmap or
 * an already saved URI to SaveTask.
 */
package app.editor;

import com.selfie.beautycam.camera.makeup.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.filters.OneKeyFilter;
import cn.fenlavo.lib.filters.onekey.CustomOneKeyFilter;
import cn.fenlavo.motu.effectlib.AddingNewFrameEffect;
import cn.fenlavo.motu.effectlib.AddingWatermarkEffect;
import cn.fenlavo.motu.effectlib.Effect;
import cn.fenlavo.motu.effectlib.EffectFactory;
import cn.fenlavo.motu.effectlib.EffectModal;
import cn.fenlavo.motu.effectlib.GlobalBitmapController;
import cn.fenlavo.motu.effectlib.GlobalMakeupEffect;
import cn.fenlavo.motu.effectlib.LiveSmoothManager;
import cn.fenlavo.motu.effectlib.OneKeyEffectImpl;
import cn.fenlavo.motu.effectlib.PartialEffect;
import cn.fenlavo.motu.layout.BottomItemLayout;
import cn.fenlavo.motu.layout.EffectMenuLayout;
import cn.fenlavo.motu.layout.MosaicUndoRedoLayout;
import cn.garrilix.motu.view.TopBarLayout;
import cn.fenlavo.motu.material.model.ImageFilters;
import cn.fenlavo.motu.material.utils.ProductType;
import cn.fenlavo.motu.photowonder.ImageAdapterActivity;
import cn.fenlavo.motu.photowonder.MotuProgressDialog;

import com.meetme.android.horizontallistview.HorizontalListView;

import app.imagelayer.ImageLayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the views of the editor screen and the effect that is currently running. init must run
 * first, because nearly every other method dereferences the views and the activity it sets up.
 */
public class LayoutController2 {

    /**
     * Left null until init, so applyProduct and the save listener check it before they use it.
     */
    public Activity activity = null;
    private RelativeLayout container;
    private AdapterView effectList;
    private TopBarLayout topBar;
    private TopBarLayout backTopBar;
    private View rootView;

    private TextView rightText;
    private TextView leftText;
    private View rightView;
    private View leftView;

    private ImageButton undoButton;
    private ImageButton redoButton;
    private View bottomBar;
    /**
     * Set by prepareEffectView when an effect takes over the screen, and cleared by restoreLayout
     * once that effect is confirmed or cancelled.
     */
    private boolean effectActive = false;

    /**
     * The effect being edited now. applyModal, applyModalWithParams and applyImageFilter replace
     * it, and the cancel path sets it back to null.
     */
    private Effect currentEffect;
    public RelativeLayout extraLayout;

    private HorizontalListView subMenuList;
    private EffectListAdapter menuAdapter;

    //底边栏id
    private final int[] bottomItemIds = {R.id.makeupTab, R.id.beautyTab, R.id.bodyTab};
    //Mosaic效果布局
    private MosaicUndoRedoLayout undoRedoLayout;
    //需要设置一个Overly盖住效果图操作的View
    private View overlayView = null;

    //页面间跳转控制
    private int fromTab;
    /**
     * fromTab indexes bottomItemIds, so it must be 0, 1 or 2. fromPosition is the submenu item to
     * open on its own. Both are read from the launching intent and reset to 0 once
     * applyPendingSelection has used them.
     */
    private int fromPosition;
    private EffectMenuLayout effectMenu = null;

    /**
     * Collects the class name of each applied effect, and a flag each time the filter effect menu
     * is opened.
     */
    private EffectTypeCollector reporter = new EffectTypeCollector();
    /**
     * Optional. When it is set, a successful save also reports its index.
     */
    public MakeupConfig2 pageCallback;

    /**
     * Looks up the top bar lazily when it has not been assigned yet, so it can be called before
     * initTopBar has run, as long as rootView exists.
     */
    public TopBarLayout getTopBar() {
        if (topBar == null && rootView != null) {
            topBar = (TopBarLayout) rootView.findViewById(R.id.effectTopBar);
        }
        return topBar;
    }

    /**
     * Reads topBar directly, so it throws if it is called before the top bar has been found.
     */
    public CharSequence getTitle() {
        return topBar.getTitle();
    }

    public TopBarLayout getTopBackBar() {
        return backTopBar;
    }

    /**
     * The top bar stays hidden until an effect starts. Its cancel and ok views are inflated now,
     * but they get listeners only when an effect exists, and none does yet at this point.
     */
    private void initTopBar(LayoutInflater layoutInflater) {
        topBar = (TopBarLayout) rootView.findViewById(R.id.effectTopBar);

        topBar.setVisibility(View.INVISIBLE);
        setLeftView(R.layout.topBarCancel);
        setRightView(R.layout.topBarOk);

    }

    /**
     * Sets up the back bar that is visible while no effect is running: back, optional camera text,
     * undo, redo and save. undoButton and redoButton must be assigned here before init calls
     * setUndoRedoEnabled.
     */
    private void initTopBarButtons(LayoutInflater layoutInflater) {
        backTopBar = (TopBarLayout) rootView.findViewById(R.id.mainTopBar);
        backTopBar.setVisibility(View.VISIBLE);

        backTopBar.setOnBackClickListener(new TopBarLayout.BackClickListener() {
            @Override
            public void onBackClick() {
                JSONObject object = new JSONObject();
                try {
                    object.put("action", "click");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reports the click before delegating, so the event is sent even when
                // onBackPressed then shows an exit prompt.
                StatsReporter.reportEvent(getActivity().getApplicationContext(), "mback", object);
                onBackPressed();
            }
        });

        //一键拍的美化效果
        if (activity.getIntent().getBooleanExtra("pwcamera", false)) {
            // Only a launch with the pwcamera extra set to true replaces the left side of the back
            // bar with a text label.
            View v = layoutInflater.inflate(R.layout.topBarLeftText, null);
            leftText = (TextView) v.findViewById(R.id.topBarText);
            backTopBar.setLeftView(v);
            leftText.setText(R.string.cameraLeftText);
        }


        undoButton = (ImageButton) backTopBar.findViewById(R.id.undoButton);
        redoButton = (ImageButton) backTopBar.findViewById(R.id.redoButton);

        undoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After undo, the button states are read back from the queue, and the gesture
                // listener is flagged so that the image it shows is refreshed.
                actionHandler.undo();
                setUndoRedoEnabled(actionHandler.canUndo(), actionHandler.canRedo());
                getEffectState().getGestureListener().setNeedUpdate(true);
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirrors the undo handler: redo, refresh both enabled states, then flag the
                // gesture listener.
                actionHandler.redo();
                setUndoRedoEnabled(actionHandler.canUndo(), actionHandler.canRedo());
                getEffectState().getGestureListener().setNeedUpdate(true);
            }
        });


        View v = layoutInflater.inflate(R.layout.topBarSave, null);
        rightText = (TextView) v.findViewById(R.id.topBarText);
        backTopBar.setRightView(v);
        rightText.setText(R.string.save);
        // The checks run in order and each one overwrites the text, so the last true flag wins.
        // For example, a gallery launch with resultState 2 shows resultConfirm, not
        // galleryConfirm.
        if (ImageAdapterActivity.fromGallery) {
            rightText.setText(R.string.galleryConfirm);
        }
        if (ImageAdapterActivity.fromPwCamera) {
            rightText.setText(R.string.cameraConfirm);
        }
        if (ImageAdapterActivity.resultState != -1) {
            rightText.setText(R.string.resultConfirm);
        }
        // A single SaveClickListener is created here, so its constructor's saved state check runs
        // once, when the screen is built.
        v.setOnClickListener(new SaveClickListener());

    }


    /**
     * mosaicHelper gets the undo and redo layout of the mosaic overlay. actionHandler holds the
     * checkpoint history that the back bar buttons and the saved state rely on.
     */
    private OperationQueue2 mosaicHelper = new OperationQueue2(this);
    private OperationQueue actionHandler = new OperationQueue(this);
    private StateTracker stateTracker = new StateTracker();
    private ImageEditor effectState = new ImageEditor();
    private GlobalBitmapController bitmapController = new GlobalBitmapController(this);
    private boolean addWatermark;

    /**
     * The order matters: setContentView, then the view lookups, then the top bars, then the tab
     * listeners. setUndoRedoEnabled needs the buttons from initTopBarButtons, and
     * setBottomItemListeners needs bottomBar.
     */
    public void init(Activity activity, int defautlEffect) {
        this.activity = activity;

        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = layoutInflater.inflate(R.layout.editorLayout, null);
        activity.setContentView(rootView);

        container = (RelativeLayout) rootView.findViewById(R.id.container);
        effectList = (AdapterView) rootView.findViewById(R.id.effectList);
        subMenuList = (HorizontalListView) rootView.findViewById(R.id.subMenuList);
        extraLayout = (RelativeLayout) rootView.findViewById(R.id.extraLayout);
        // extraLayout is optional in the inflated layout, so it is set up only when it is present.
        if (extraLayout != null) {
            AppContext.setupExtraLayout(extraLayout);
        }


        initTopBar(layoutInflater);
        initTopBarButtons(layoutInflater);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        bottomBar.setVisibility(View.VISIBLE);
        //底部栏设置按钮
        setBottomItemListeners();
        //undo和redo都不可点击
        setUndoRedoEnabled(false, false);

        //是否处于编辑状态
        effectActive = false;


        //底边栏跳转
        fromTab = activity.getIntent().getIntExtra("from_t", 0);
        fromPosition = activity.getIntent().getIntExtra("from_p", 0);

        // Selecting the tab is posted to the view's message queue, so it runs only after the
        // current work on the UI thread, once the content view is attached.
        rootView.invalidate();

        // select the initial tab once the view has been laid out
        rootView.post(new Runnable() {

            @Override
            public void run() {

                //设置体型Button的状态
                BottomItemLayout liquidItem = (BottomItemLayout) rootView.findViewById(R.id.bodyTab);
                // The body tab shows its "new" badge only when this is not a fresh install and
                // body reshaping has not been used yet.
                if (!AppSettings.isFreshInstall() && !AppSettings.isBodyReshapeDone()) {
                    liquidItem.setNew(true);
                } else {
                    liquidItem.setNew(false);
                }

                // fromTab is used as an array index here, so a from_t value outside 0 to 2 throws
                // inside this runnable. showHighlight true preselects submenu item 0 without the
                // slide-in animation.
                View v = rootView.findViewById(bottomItemIds[fromTab]);
                v.setSelected(true);
                showSubMenuFor(v, false, true);
            }
        });

        // Assigned last, and only setFullscreenMode uses it, so that method must not run before
        // init completes.
        topMarginView = rootView.findViewById(R.id.topMarginView);

    }

    /**
     * A running makeup effect never counts, because it keeps the normal bars on screen instead of
     * taking over the view.
     */
    public boolean isNormalEffectActive() {
        if (this.currentEffect instanceof GlobalMakeupEffect) {
            return false;
        }
        return effectActive;
    }

    public boolean hasVisibleView() {
        // The && binds tighter than ||, so each pair reads "not null and VISIBLE". The result is
        // true as soon as any of the seven views is shown.
        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE || topBar != null
                && topBar.getVisibility() == View.VISIBLE || backTopBar != null
                && backTopBar.getVisibility() == View.VISIBLE || effectList != null
                && effectList.getVisibility() == View.VISIBLE || subMenuList != null
                && subMenuList.getVisibility() == View.VISIBLE || overlayView != null
                && overlayView.getVisibility() == View.VISIBLE || effectMenu != null
                && effectMenu.getVisibility() == View.VISIBLE) {

            return true;
        }
        return false;
    }

    /**
     * Maps a product name to an effect. Filter type products open the effect menu. Other known
     * types build an EffectModal from their resource array and apply it with the product name and
     * item position.
     */
    public void applyProduct(String productName, int itemPos) {
        if (this.activity == null) {
            return;
        }

        ProductType pt = ProductTypeRegistry.typeOfName(productName);

        int arrayId = 0;
        switch (pt) {
            case HOT:
            case ACCESSORY:
            case STICKER:
            case TEXT:
                arrayId = R.array.stickerEffects;
                break;

            case BUBBLE:
                arrayId = R.array.bubbleEffects;
                break;

            case MOSAIC:
                arrayId = R.array.mosaicEffects;
                break;

            case SCRAWL:
                arrayId = R.array.scrawlEffects;
                break;

            case FRAME_N:
            case FRAME_HV:
                arrayId = R.array.frameEffects;
                break;
            default:
                break;
        }

        // This check runs after the switch, so effect type products never need an arrayId. Types
        // that match neither branch leave arrayId at 0 and return below.
        if (pt.isEffect()) {
            showEffectMenu(pt, itemPos);
            return;
        }

        if (arrayId == 0) {
            return;
        }

        TypedArray array = this.activity.getResources().obtainTypedArray(arrayId);
        if (array == null) {
            return;
        }

        // The TypedArray is recycled only after EffectModal has been built from it, since a
        // recycled TypedArray may not be read again.
        EffectModal effectModal = new EffectModal(array);
        if (array != null) {
            // must recycle it.
            array.recycle();
        }
        applyModalWithParams(effectModal, productName, itemPos);
        hideSubMenu();
    }


    /**
     * Update the effect view
     *
     * @param productName   Product group
     * @param productItemId Product ID
     */
    public void updateEffectView(String productName, int productItemId) {

        // Nothing is updated before an effect has been applied, or after a cancel has cleared it.
        if (null == currentEffect) {
            return;
        }

        // As opposed to image filters, which are simple, we notify the selection
        // event directly.
        if (!currentEffect.isImageFilter()) {
            currentEffect.updateView(productName, productItemId);
        } else if (effectMenu != null) {
            // Image filter selections go to the effect menu, and only when the product name maps
            // to an effect type. Other product types are ignored in this branch.
            ProductType pt = ProductTypeRegistry.typeOfName(productName);
            if (pt.isEffect()) {
                effectMenu.selectEffect(pt, productItemId);
            }
        }
    }


    /**
     * Handle onBackPressed event, callback from Activity Return: true if need to call super.onBackPressed()
     */
    public boolean onBackPressed() {
        // The cases are checked in order. A makeup effect that is in adjust mode first just leaves
        // adjust mode and returns true. With unsaved edits, AppContext.confirmExit decides. A
        // result request ends with RESULT_CANCELED. Otherwise the activity returns RESULT_OK
        // carrying the URI last saved.
        try {
            if (this.currentEffect instanceof GlobalMakeupEffect) {
                GlobalMakeupEffect makeupEffect = (GlobalMakeupEffect) this.currentEffect;
                if (makeupEffect.isAdjustMode()) {
                    makeupEffect.exitAdjustMode(false);
                    return true;
                }
            }
            if (!actionHandler.isAtSavedPoint()) {
                return AppContext.confirmExit(activity);
            } else if (ImageAdapterActivity.resultState != -1) {
                activity.setResult(Activity.RESULT_CANCELED);
                this.finishActivity();
                return false;
            } else {
                Intent intent = new Intent();
                intent.setData(actionHandler.getSavedUri());
                activity.setResult(Activity.RESULT_OK, intent);
                this.finishActivity();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.finishActivity();
            return false;
        }

    }


    /**
     * Resume effects which is hidden previously.
     */
    public void resumeEffect() {
        // Lets the current effect restore whatever it hid. It does nothing when no effect is
        // running.
        if (null != currentEffect) {
            currentEffect.onResumed();
        }
    }

    // click event callback
    // scan all bottom items; determine which one is clicked and show its
    // list-view accordingly.
    private class BottomItemClickListener implements View.OnClickListener {

        public BottomItemClickListener() {

        }

        /**
         * A tap on the tab that is already selected acts as a toggle: it deselects that tab and
         * hides the submenu. Any other tab becomes the only selected one, and its submenu is
         * shown.
         */
        @Override
        public void onClick(View v) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "click");
            } catch (JSONException e) {

            }
            if (v.getId() == R.id.makeupTab) {
                StatsReporter.reportEvent(getActivity().getApplicationContext(), "mub", jsonObject);
            } else if (v.getId() == R.id.beautyTab) {
                StatsReporter.reportEvent(getActivity().getApplicationContext(), "mbb", jsonObject);
            } else if (v.getId() == R.id.bodyTab) {
                // mark the active button.;
                BottomItemLayout item = (BottomItemLayout) v;
                // Opening the body tab clears its "new" badge and records that body reshaping was
                // used, so init will not show the badge again.
                item.setNew(false);
                AppSettings.setBodyReshapeDone();
                StatsReporter.reportEvent(getActivity().getApplicationContext(), "mbbd", jsonObject);
            }
            try {
                // A running makeup effect is cancelled when any other tab is tapped, or when the
                // makeup tab is tapped while it is already selected, which closes it. Tapping the
                // unselected makeup tab keeps it.
                if (v.getId() == R.id.makeupTab && v.isSelected() || v.getId() != R.id.makeupTab) {
                    if (currentEffect instanceof GlobalMakeupEffect) {
                        currentEffect.onCancel();
                    }
                }

                if (v.isSelected()) {
                    v.setSelected(false);
                    hideSubMenu();
                    return;
                }

                for (int index = 0; index < bottomItemIds.length; index++) {
                    View btnView = findBottomItem(bottomItemIds[index]);
                    if (null != btnView) {
                        btnView.setSelected(false);
                        continue;
                    }
                }
                // mark the active button.
                v.setSelected(true);
                showSubMenu(v);
            } catch (Exception e) {
                // ne need to handle the exception.
            } catch (OutOfMemoryError er) {
                // no need to handle it.
            }

        }
    }

    /**
     * All three tabs share one listener that tells them apart by view id. findBottomItem assumes
     * each id exists in bottomBar.
     */
    private void setBottomItemListeners() {
        final BottomItemClickListener listener = new BottomItemClickListener();
        for (int index = 0; index < bottomItemIds.length; index++) {
            BottomItemLayout item = findBottomItem(bottomItemIds[index]);
            item.setListener(listener);
        }
    }


    public Activity getActivity() {
        return activity;
    }

    public GlobalBitmapController getBitmapController() {
        return bitmapController;
    }

    /**
     * Finish current activity
     */
    public void finishActivity() {
        // Finishes first, then releases the edit session and the bitmaps and checkpoints. An
        // exception at any step skips the steps after it.
        try {
            activity.finish();
            AppContext.releaseEditSession();
            releaseResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Return the saved image uri and finish the current activity
     *
     * @param fileUri
     */
    public void returnResult(Uri fileUri) {
        // The caller receives the URI decoded to a plain string under the "ReturnUrl" extra.
        // releaseResources runs even when finishing throws.
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("ReturnUrl", Uri.decode(fileUri.toString()));
            intent.putExtras(bundle);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseResources();
    }

    /**
     * get the effect list view. in-group view
     */
    public AdapterView getEffectList() {
        return effectList;
    }

    private BottomItemLayout findBottomItem(int resId) {
        return ((BottomItemLayout) bottomBar.findViewById(resId));
    }

    /**
     * get bottom bar
     */
    public View getBottomBar() {
        return bottomBar;
    }

    public void setAddWatermark(boolean addWatermark) {
        this.addWatermark = addWatermark;
    }


    /**
     * Show sub-menu, there are three different submenus,
     *
     * @param actButton The Button which is clicked in the bottom bar
     */
    public void showSubMenu(View actButton) {
        showSubMenuFor(actButton, true, false);
    }

    /**
     * Rebuilds the adapter every time, so the selection and scroll state of the previous tab are
     * lost. A view that is not one of the three tabs yields no adapter, and the method returns
     * without changing anything.
     */
    public void showSubMenuFor(View actButton, boolean isAnimation, boolean showHighlight) {

        menuAdapter = createSubMenuAdapter(actButton);
        if (null == menuAdapter) {
            return;
        }

        if (isAnimation) {
            TipUtils.animateIn(actButton.getContext(), subMenuList);
        }

        // The usable width is the screen width minus 10 dp. computeSpacing then derives the
        // divider width from a 58 dp item width. For example, on a 1080 pixel screen where 10 dp
        // is 30 pixels, delta is 1050.
        int delta = ScreenSize.getScreenWidth()
                - DisplayUtil.dpToPx(10.0F);
        int width = DisplayUtil.computeSpacing(DisplayUtil.dpToPx(58.0F),
                delta);
        if (showHighlight) {
            menuAdapter.setSelectedPosition(0);
        }
        subMenuList.setDividerWidth(width);
        subMenuList.setAdapter(menuAdapter);
        subMenuList.setVisibility(View.VISIBLE);
        AdapterView.OnItemClickListener listener = new ItemClickListener();
        subMenuList.setOnItemClickListener(listener);
        // The makeup tab applies its second item (index 1) right away, so the makeup array must
        // hold at least two entries.
        if (actButton.getId() == R.id.makeupTab) {
            applyModal((EffectModal) menuAdapter.getItem(1));
        }


        menuAdapter.notifyDataSetChanged();
        // Runs after the adapter is attached, so a pending from_p selection can index into the new
        // adapter.
        selectPendingItemIfNeeded();

        // report the event.
        String tabTitle = "Unknown";
        if (actButton.getId() == R.id.makeupTab) {
            tabTitle = "pe_mkp_tb_mkp";
        } else if (actButton.getId() == R.id.beautyTab) {
            tabTitle = "pe_mkp_tb_bty";
        } else if (actButton.getId() == R.id.bodyTab) {
            tabTitle = "pe_mkp_tb_shpbd";
        }

        StatsReporter.EventBuilder event = StatsReporter.newEventBuilder();
        event.put("action", "show");
        event.put("vw_tb_tp", tabTitle);
        event.send(activity, "pe_mkp_tb_sh");
    }

    /**
     * Create new adapters for each submenu action
     *
     * @param actButton The action which is clicked
     * @return The created EffectListAdapter object
     */
    private EffectListAdapter createSubMenuAdapter(View actButton) {
        // Each tab reads its own resource array. All three adapters share the same ImageEditor, so
        // items can read the editing state.
        EffectListAdapter adapter = null;
        if (actButton.getId() == R.id.beautyTab) {
            adapter = new EffectListAdapter(this.activity,
                    R.array.beautyEffects, getEffectState());
        } else if (actButton.getId() == R.id.makeupTab) {
            adapter = new EffectListAdapter(this.activity, R.array.makeupEffects,
                    getEffectState());
        } else if (actButton.getId() == R.id.bodyTab) {
            adapter = new EffectListAdapter(this.activity, R.array.bodyEffects,
                    getEffectState());
        }
        return adapter;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Replaces the bottom bar with a freshly built effect menu anchored to the bottom of the
     * container. effectMenu is kept only if the container existed, and restoreLayout removes it
     * later.
     */
    private void showEffectMenu(ProductType pt, int coffset) {
        AppSettings.resetEffectNewDownload(ProductType.ALL);
        bottomBar.setVisibility(View.GONE);
        EffectMenuLayout menuLayout = new EffectMenuLayout(this.activity, null,
                getEffectState(), pt, coffset);
        if (addBottomView(menuLayout)) {
            effectMenu = menuLayout;
        }

        reporter.addFilterEffect(true);
        hideSubMenu();
    }

    /**
     * Programmatic twin of ItemClickListener, used for pending selections. On a makeup sub item
     * while a makeup effect runs, the existing effect just switches index. Otherwise the item's
     * effect is applied and the submenu hides, except for makeup items.
     */
    public void selectEffectModal(int index) {
        EffectModal effectModal = (EffectModal) this.menuAdapter.getItem(index);

        // extra process for makeup sub-effects.
        Effect effectTmp = null;
        if (GlobalMakeupEffect.class.getSimpleName().equals(effectModal.getClassName())
                && this.currentEffect instanceof GlobalMakeupEffect) {
            ((GlobalMakeupEffect) this.currentEffect).onIndexClick(index);

            // plus the effect data.
            effectTmp = this.currentEffect;
        } else {
            if (null != effectModal) {
                // This separately created instance only supplies the report type. applyModal below
                // creates and installs the effect that actually runs.
                effectTmp = EffectFactory.getInstance(null).createEffect(effectModal.getClassName(),
                        effectModal.getTag(), this);
                applyModal(effectModal);
            }
            // should not hide the submenu when there is savaging default picture
            if (!GlobalMakeupEffect.class.getSimpleName().equals(effectModal.getClassName())) {
                hideSubMenu();
            }
        }


        // report which sub-effect is operated.
        JSONObject data = new JSONObject();
        try {
            data.put("mpfc", effectTmp.getReportType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.reportEvent(getActivity().getApplicationContext(), "mpf", data);

        // mark the selection.
        this.menuAdapter.setSelectedPosition(index);
        this.menuAdapter.notifyDataSetChanged();
    }

    /**
     * Handles taps in the submenu. It follows the same branches as selectEffectModal, but takes
     * the adapter from the parent, and it creates and applies an effect only when the tapped view
     * is not null.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The adapter comes from the tapped list rather than menuAdapter, so the selection
            // mark lands on the list that was actually tapped.
            EffectListAdapter currentAdapter = (EffectListAdapter) parent.getAdapter();

            EffectModal effectModal = (EffectModal) parent
                    .getItemAtPosition(position);

            // extra process for makeup sub-effects.
            Effect effectTmp = null;
            if (GlobalMakeupEffect.class.getSimpleName().equals(effectModal.getClassName())
                    && currentEffect instanceof GlobalMakeupEffect) {
                ((GlobalMakeupEffect) currentEffect).onIndexClick(position);

                // plus the effect data.
                effectTmp = currentEffect;
            } else {
                if (null != view) {
                    effectTmp = EffectFactory.getInstance(null).createEffect(effectModal.getClassName(),
                            effectModal.getTag(), LayoutController2.this);
                    applyModal(effectModal);
                }
                // should not hide the submenu when there is savaging default picture
                if (!GlobalMakeupEffect.class.getSimpleName().equals(effectModal.getClassName())) {
                    hideSubMenu();
                }
            }


            // report which sub-effect is operated.
            JSONObject data = new JSONObject();
            try {
                data.put("mpfc", effectTmp.getReportType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsReporter.reportEvent(getActivity().getApplicationContext(), "mpf", data);


            // mark the selection.
            currentAdapter.setSelectedPosition(position);
            currentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a filter the same way as applyModal. In addition, a custom one key GPU filter
     * receives the full ImageFilters object, so it can read the filter's settings.
     */
    public void applyImageFilter(ImageFilters filter) {
        // apply the new effect.
        this.currentEffect = EffectFactory.getInstance(null).createEffect(filter.getClassName(),
                filter.mDescription, this);

        // hide the items in the submenu..
        prepareEffectView(this.currentEffect, filter.mProductName);

        // lock the ok and cancel button.
        rightView.setOnClickListener(null);
        leftView.setOnClickListener(null);

        getEffectState().effect = this.currentEffect;
        if (this.currentEffect instanceof OneKeyEffectImpl) {
            OneKeyFilter gpuFilter = ((OneKeyEffectImpl) this.currentEffect).getmFilter();
            if (gpuFilter instanceof CustomOneKeyFilter) {
                ((CustomOneKeyFilter) gpuFilter).setImageFilters(filter);
            }
        }
        this.reporter.addEffect(filter.getClassName());
        EffectFactory.getInstance(null).performEffect(this.currentEffect, this.getEffectState());

        // register the listeners.
        rightView.setOnClickListener(new OkClickListener(this.currentEffect));
        // The listeners are rebound only after performEffect, so ok and cancel stay unbound while
        // the new effect is being installed and never act on the effect it replaced.
        leftView.setOnClickListener(new CancelClickListener(this.currentEffect));
    }

    // register the effect and apply a new effect.
    public void applyModal(EffectModal effectModal) {
        // apply the new effect.
        Effect lastEffect = this.currentEffect;
        // The new effect replaces currentEffect before any listener is rebound. The previous
        // effect is not cancelled here.
        this.currentEffect = EffectFactory.getInstance(null).createEffect(effectModal.getClassName(),
                effectModal.getTag(), this);

        // Makeup data can arrive after the effect starts, so the pending selection is delayed
        // until the load callback fires.
        if (this.currentEffect instanceof GlobalMakeupEffect) {
            ((GlobalMakeupEffect) this.currentEffect)
                    .setOnLoadMakeUpListener(new GlobalMakeupEffect.OnLoadMakeUpListener() {

                        @Override
                        public void onLoadMakeUp() {
                            // after make up data downloaded, effect the middle
                            // product.
                            fromTab = getActivity().getIntent().getIntExtra("from_t", 0);
                            fromPosition = getActivity().getIntent().getIntExtra("from_p", 0);

                            applyPendingSelection();
                        }
                    });
        }

        prepareEffectView(this.currentEffect, effectModal.getTitle());

        // lock the ok and cancel button.
        rightView.setOnClickListener(null);
        leftView.setOnClickListener(null);

        this.reporter.addEffect(effectModal.getClassName());

        getEffectState().effect = this.currentEffect;
        EffectFactory.getInstance(null).performEffect(this.currentEffect, getEffectState());

        // register the listeners.
        rightView.setOnClickListener(new OkClickListener(this.currentEffect));
        leftView.setOnClickListener(new CancelClickListener(this.currentEffect));
    }

    // apply a new effect with specific effector's name and effector ID.
    private void applyModalWithParams(EffectModal effectModal, String effectorName, int effectorId) {
        // apply the new effect.
        Effect lastEffect = this.currentEffect;
        this.currentEffect = EffectFactory.getInstance(null).createEffect(effectModal.getClassName(),
                effectModal.getTag(), this);


        prepareEffectView(currentEffect, effectModal.getTitle());

        // lock the ok and cancel button.
        rightView.setOnClickListener(null);
        leftView.setOnClickListener(null);

        this.reporter.addEffect(effectModal.getClassName());

        getEffectState().effect = this.currentEffect;
        EffectFactory.getInstance(null).performEffect(this.currentEffect, getEffectState(),
                effectorName, effectorId);

        // rebind the listeners.
        rightView.setOnClickListener(new OkClickListener(this.currentEffect));
        leftView.setOnClickListener(new CancelClickListener(this.currentEffect));
    }

    /**
     * Acts on the controller's currentEffect at the time of the click. The effect passed to the
     * constructor is not kept.
     */
    private class CancelClickListener implements View.OnClickListener {

        public CancelClickListener(Effect effect) {
        }

        @Override
        public void onClick(View arg0) {
            // Nothing is undone unless the effect agrees to cancel. When it does, the image goes
            // back to the current checkpoint before the layout is restored.
            if (null != currentEffect && currentEffect.onCancel()) {
                actionHandler.reloadCurrent();
                getEffectState().setReadOnly(false);
                restoreLayout(currentEffect);
                getEffectState().bindTouchListeners();
                MosaicUndoRedoLayout undoRedo = getUndoRedoLayout();
                if (undoRedo != null) {
                    undoRedo.setOnUndoRedoListener(null);
                    undoRedo.setOnUndoRedoListener(null);
                }
                getEffectState().getMainOverlay().setSizeMode(
                        ImageLayer.ImageControlSize.NORMAL_SIZE);
                // Cleared before onEffectFinished runs, so the hook sees no active effect after a
                // cancel.
                currentEffect = null;
                onEffectFinished();
            }
        }

    }

    /**
     * Returns the screen to its normal state after an effect. It drops the effect menu if one
     * exists, hides the effect views, shows both bars, and releases the factory's effect.
     */
    private void restoreLayout(Effect effect) {
        // remove the prepared bottom view.
        // then move all style lists out/remove it.
        boolean doAnimation = false;
        if (null != effectMenu) {
            doAnimation = true;
            if (null != container) {
                container.removeView(effectMenu);
                effectMenu = null;
            }
        }

        // show the last used views.
        this.hideViews();
        backTopBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // The submenu comes back only when no effect menu was removed, the effect was neither a
        // watermark nor a frame, and the activity's effectClassId is 0.
        if (!doAnimation && !(effect instanceof AddingWatermarkEffect)
                && !(effect instanceof AddingNewFrameEffect) && ((ImageAdapterActivity) this.activity).effectClassId == 0) {
            subMenuList.setVisibility(View.VISIBLE);
        }

        // Runs after the visibility check above, so a nonzero effectClassId suppresses the submenu
        // once and then no longer applies.
        if (((ImageAdapterActivity) this.activity).effectClassId != 0) {
            ((ImageAdapterActivity) this.activity).effectClassId = 0;
        }

        EffectFactory.getInstance(null).releaseEffect();

        effectActive = false;

    }

    /**
     * Recycle Bitmaps and Cached Bitmap-files
     */
    public void releaseResources() {
        // Bitmaps are released first, then the checkpoint queue is reset. A failure while
        // resetting is only logged.
        bitmapController.release();

        try {
            actionHandler.reset();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseSession() {
        AppContext.releaseEditSession();
    }

    private boolean isSaveLocked() {
        return false;
    }

    /**
     * Saves the edited image. It first confirms a running makeup effect, shows a progress dialog,
     * and then either renders a new bitmap or reuses the URI already saved on the current
     * checkpoint.
     */
    private class SaveClickListener implements View.OnClickListener {
        private MotuProgressDialog progressDialog;

        public SaveClickListener() {
            // A camera launch without a watermark, or with an empty one, starts in the saved
            // state. Back then returns straight away, and save can reuse the captured image.
            ImageSource item = WatermarkManager.getInstance(getActivity()).getCurrentWatermark();
            if (ImageAdapterActivity.fromPwCamera && (item == null || item.isEmpty())) {
                actionHandler.setSavedState(true, null);
            }
        }

        /**
         * Runs only after a successful save that was not started from the gallery. It notifies
         * AppContext and the state tracker, and it reports the page index when a callback is set.
         */
        private void saveImage(Uri uri) {

            if (activity != null) {
                AppContext.onImageSaved(activity, 0, uri);
                stateTracker.onSaved();
                // 美妆保存数据统计
                if (null != pageCallback) {
                    int index = pageCallback.getIndex();
                    JSONObject eventData = new JSONObject();
                    try {
                        eventData.put("pe_omsi", index);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    StatsReporter.reportEvent(getActivity().getApplicationContext(), "pe_maos", eventData);
                }
            }
        }

        private void showProgress() {
            // A second dialog is not opened while one is already showing. Both callbacks clear the
            // reference so that the next save can open a new one.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = MotuProgressDialog.showProgress(activity,
                        R.string.saving, 0);
                progressDialog.setCancelable(false);
                progressDialog.setListener(new MotuProgressDialog.ProgressListener() {

                    @Override
                    public void onDismissed() {
                        progressDialog = null; // clear the progress dialog.
                    }

                    @Override
                    public void onComplete() {
                        // Gallery launches return the saved URI to the caller and finish. Other
                        // launches stay on the editor.
                        if (ImageAdapterActivity.fromGallery) {
                            ToastUtils.showShortToastText(activity
                                    .getString(R.string.savedToast));
                            returnResult(actionHandler.getSavedUri());
                        } else {
                            saveImage(actionHandler.getSavedUri());
                        }

                        progressDialog = null; // clear the progress dialog.
                    }

                });
            }

        }

        @Override
        public void onClick(View v) {

            if (LayoutController2.this.activity == null) {
                return;
            }

            // Saving stops without feedback when AppContext refuses it.
            if (!AppContext.canSave(actionHandler
                    .isSupported())) {
                Logger.debug("LayoutController", "forbidden saving from outside");
                return;
            }

            // A running makeup effect is confirmed through its ok button first, so it is committed
            // into a checkpoint before anything is saved.
            if (currentEffect instanceof GlobalMakeupEffect) {
                rightView.performClick();
            }
            showProgress();

            // 保存完成的回调函数
            SaveTask.Callback cb = new SaveTask.Callback() {
                /**
                 * 这里主要执行界面相关的处理，保存逻辑处理放在AppContext
                 */
                @Override
                public void onResult(int rc, Uri uri, Object data) {
                    // -8, -7 and -1 show a failure message and close the dialog. 0 marks the state
                    // as saved with the new URI and completes the dialog, which triggers
                    // onComplete. Other codes change nothing.
                    switch (rc) {
                        case -8: {
                            if (null != progressDialog) {
                                progressDialog.showThenAutoDismiss(R.string.saveFailed,
                                        R.string.saveIoError);
                            }
                            break;
                        }
                        case -7: {
                            if (null != progressDialog) {
                                progressDialog.showThenAutoDismiss(R.string.saveFailed,
                                        R.string.saveNotAvailable);
                            }
                            break;
                        }
                        case -1: {
                            if (null != progressDialog) {
                                progressDialog.showThenAutoDismiss(R.string.saveFailed,
                                        R.string.saveException);
                            }
                            break;
                        }
                        case 0: {
                            ImageSource item = WatermarkManager.getInstance(activity).getCurrentWatermark();
                            // The saved state is updated only while the activity is still running.
                            if (null != activity && !activity.isFinishing()) {
                                actionHandler.setSavedState(true, uri);

                                if (progressDialog != null) {
                                    progressDialog.complete();
                                }
                            }
                            break;
                        }
                        default: {
                            //
                        }
                    }
                }
            };

            // When a camera capture has not been edited since it was saved, the save is finished
            // without passing any image or URI.
            if (ImageAdapterActivity.fromPwCamera && actionHandler.isAtSavedPoint()) {
                new SaveTask().saveUri(activity,
                        null, null, cb);
                return;
            }
            Bitmap saveBmp = null;
            ImageSource item = null;
            if (addWatermark) {
                Logger.debug("LayoutController",
                        "isAddWatermark=" + addWatermark);
                item = WatermarkManager.getInstance(activity).getCurrentWatermark();
            }
            // A new bitmap is rendered when the current checkpoint has no saved URI, or when a
            // non-empty watermark has to be drawn onto it. Otherwise the URI that was already
            // written is saved again as is.
            if (actionHandler.getCurrentCheckPoint().getSavedUri() == null
                    || item != null && !item.isEmpty()) {
                saveBmp = getEffectState().getMainOverlay()
                        .getPreviewBitmap(item);
                new SaveTask().saveBitmap(activity, saveBmp, null, cb);
            } else {
                new SaveTask().saveUri(activity, actionHandler.getCurrentCheckPoint().getSavedUri(),
                        null, cb);
            }
        }

    }

    public EffectMenuLayout getEffectMenu() {
        return effectMenu;
    }

    public void setCallback(MakeupConfig2 callback) {
        pageCallback = callback;
    }

    /**
     * @param btnDisable the visibility of button
     */
    public void setBackBarVisible(boolean btnDisable) {
        // The flag works as "visible". For example, passing true shows the back bar and false sets
        // it to GONE.
        backTopBar.setVisibility(btnDisable ? View.VISIBLE : View.GONE);
    }

    /**
     * get mosaic undo/redo buttons layout
     */
    public MosaicUndoRedoLayout getUndoRedoLayout() {
        return undoRedoLayout;
    }

    /**
     * add bottom view to container.
     */
    private boolean addBottomView(View v) {
        // Anchors the view at the bottom center of the container. It returns false, and adds
        // nothing, when there is no container.
        if (container != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            container.addView(v, lp);
            return true;
        }
        return false;
    }

    /**
     * Only one layout is held at a time. Later calls are ignored until removeUndoRedoLayout clears
     * the field, and mosaicHelper always gets the one that is held.
     */
    public void addUndoRedoLayout(MosaicUndoRedoLayout undoRedoLayout) {
        if (container == null) {
            return;
        }
        if (this.undoRedoLayout == null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            container.addView(undoRedoLayout, lp);
            this.undoRedoLayout = undoRedoLayout;
            mosaicHelper.setUndoRedoLayout(this.undoRedoLayout);
        }
    }

    public void removeUndoRedoLayout(MosaicUndoRedoLayout undoRedoLayout) {
        // Removes whichever layout it is given and clears the stored one, even if the two are
        // different objects.
        if (undoRedoLayout == null) {
            return;
        }
        if (container != null) {
            container.removeView(undoRedoLayout);
            this.undoRedoLayout = null;
        }
    }

    /**
     * @param undoEnable the visibility of undo button
     * @param redoEnable the visibility of redo button
     */
    private void setUndoRedoEnabled(Boolean undoEnable, Boolean redoEnable) {
        // Both values are unboxed from Boolean. Any exception, such as a null argument or buttons
        // not yet set up, is printed and otherwise ignored.
        try {
            undoButton.setEnabled(undoEnable);
            redoButton.setEnabled(redoEnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the submenu once for each selected tab. When no tab is selected, the submenu keeps its
     * current visibility.
     */
    public void deselectBottomItems() {
        View v = getBottomBar();
        for (int index = 0; index < bottomItemIds.length; index++) {
            View btn = v.findViewById(bottomItemIds[index]);
            if (btn.isSelected()) {
                btn.setSelected(false);
                hideSubMenu();
            }
        }
    }

    public void hideSubMenu() {
        // Any running animation on the list is cleared first, so the list is hidden at once.
        subMenuList.clearAnimation();
        subMenuList.setVisibility(View.INVISIBLE);
    }


    /**
     * The last visibility stored for the overlay view, exchanged by swapVisibilities.
     */
    private int savedOverlayVisibility = View.INVISIBLE;

    /**
     * Clear the overlay view
     */
    public void clearOverlayView() {
        // Only drops the reference. The view itself stays where it is.
        overlayView = null;
    }

    /**
     * Set the overlay view
     *
     * @param view The overlay view
     */
    public void setOverlayView(View view) {
        overlayView = view;
    }

    // Var to save the visibilities of different views.
    private int savedBottomBarVisibility = View.INVISIBLE;
    /**
     * Every stored value starts as INVISIBLE. The first swapVisibilities call therefore hides
     * every bar it finds, and the second call restores what was shown before.
     */
    private int savedTopBarVisibility = View.INVISIBLE;
    private int savedListVisibility = View.INVISIBLE;
    private int savedSubListVisibility = View.INVISIBLE;
    private int savedUndoVisibility = View.INVISIBLE;
    private int savedTopBackVisibility = View.INVISIBLE;
    private int savedMenuVisibility = View.INVISIBLE;

    /**
     * enter into the full screen mode by hide all available views.
     */
    public void prepareEffectView(Effect currentEffect, String title) {
        // prepare the layout for cancel and ok...

        if (null != backTopBar) {
            if (!(currentEffect instanceof GlobalMakeupEffect)) {
                backTopBar.setVisibility(View.GONE);
            }
        }

        if (null != subMenuList) {
            if (!(currentEffect instanceof GlobalMakeupEffect)) {
                subMenuList.setVisibility(View.INVISIBLE);
            }
        }
        if (null != bottomBar) {
            if (!(currentEffect instanceof GlobalMakeupEffect)) {
                bottomBar.setVisibility(View.GONE);
            }
        }
        if (topBar != null) {
            if (!(currentEffect instanceof GlobalMakeupEffect)) {
                topBar.setVisibility(View.VISIBLE);
                this.setTitle(title);
            }
        }
        if (currentEffect instanceof AddingNewFrameEffect) {
            hideSubMenu();
        } else if (currentEffect instanceof GlobalMakeupEffect) {
            subMenuList.setVisibility(View.VISIBLE);
        }
        // Marks the screen as editing for every effect type, makeup included, though
        // isNormalEffectActive still reports false for makeup.
        effectActive = true;
        // 进入界面的时候，mainoverlay 进入编辑状态
        try {
            // Flags the main overlay as edited when entering. A missing overlay or an exception is
            // silently skipped.
            if (getEffectState().getMainOverlay() != null) {
                getEffectState().getMainOverlay().setEdited(true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * get view layouts, the left of top bar
     */
    public void setLeftView(int layoutId) {
        // topBar must already be assigned. The cancel listener is bound only when an effect
        // already exists, so calls made during init leave it unbound.
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            leftView = inflater.inflate(layoutId, null);
            if (this.currentEffect != null) {
                leftView.setOnClickListener(new CancelClickListener(
                        this.currentEffect));
            }
            this.topBar.setLeftView(leftView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setLeftView for the ok side, but without the try block, so an inflate failure
     * propagates to the caller.
     */
    public void setRightView(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rightView = inflater.inflate(layoutId, null);
        if (this.currentEffect != null) {
            rightView.setOnClickListener(new OkClickListener(
                    this.currentEffect));
        }
        this.topBar.setRightView(rightView);
    }

    /**
     * Holds the effect it was created for, so a confirm always commits that effect even if
     * currentEffect has been replaced since.
     */
    class OkClickListener implements View.OnClickListener {

        private Effect effect;

        OkClickListener(Effect effect) {
            this.effect = effect;
        }

        public void onClick(View v) {
            // When ClickThrottle.tryAcquire returns true, the tap is dropped, so fast repeated
            // taps do not commit twice.
            if (ClickThrottle.tryAcquire()) {
                return;
            }
            if (null != this.effect) {
                getStateTracker().record(this.effect);

                // The state tracker records the effect before it runs. Everything below applies
                // only if the effect reports that it accepted the confirm.
                boolean ret = this.effect.onOkPressed();
                if (ret) {
                    // Every accepted effect except the watermark pushes the main bitmap as a new
                    // checkpoint. Undo and redo states are then refreshed from the queue.
                    if (!(this.effect instanceof AddingWatermarkEffect)) {
                        actionHandler
                                .pushCheckPoint(
                                        getEffectState().getMainBitmap(),
                                        isSaveLocked());
                        // 异步缓存平滑图
                        LiveSmoothManager.getInstance().asyncCacheSmoothBitmap(
                                activity, getEffectState().getMainBitmap());
                        setUndoRedoEnabled(actionHandler.canUndo(),
                                actionHandler.canRedo());
                        if (this.effect instanceof PartialEffect) {
                            ((PartialEffect) this.effect)
                                    .setmHasClickedOk();
                        }
                    }
                    // Any accepted confirm marks the image as unsaved, and a camera launch changes
                    // its confirm label back to "save".
                    actionHandler.setSavedState(false, null);
                    if (ImageAdapterActivity.fromPwCamera) {
                        rightText.setText(activity.getResources().getString(
                                R.string.save));
                    }
                    // A makeup effect never took over the screen, so the layout is left as it is.
                    // Other effects unlock the editor and restore the normal bars.
                    if (!(this.effect instanceof GlobalMakeupEffect)) {
                        getEffectState().setReadOnly(false);
                        restoreLayout(this.effect);
                    }
                    getEffectState().bindTouchListeners();

                    MosaicUndoRedoLayout undoRedo = getUndoRedoLayout();
                    if (null != undoRedo) {
                        // release the listener.
                        undoRedo.setOnUndoRedoListener(null);
                    }

                    getEffectState().getMainOverlay().setSizeMode(
                            ImageLayer.ImageControlSize.NORMAL_SIZE);

                    onEffectFinished();
                }
            }

        }

    }

    /**
     * Called at the end of every accepted confirm or cancel, after the layout has been restored.
     * It is empty here.
     */
    public void onEffectFinished() {
        // default implementatino do nothing.
    }

    public void setTitleRes(int titleId) {
        this.topBar.setTitle(this.activity.getString(titleId));
    }

    public void setTitle(String title) {
        this.topBar.setTitle(title);
    }

    public StateTracker getStateTracker() {
        return this.stateTracker;
    }

    /**
     * Hides only the views that belong to effects. Both bars are left to restoreLayout, which
     * shows them right after this call.
     */
    private void hideViews() {
        if (null != topBar) {
            topBar.setVisibility(View.INVISIBLE);
        }
        if (null != undoRedoLayout) {
            undoRedoLayout.setVisibility(View.INVISIBLE);
        }
        if (null != this.effectList) {
            this.effectList.setVisibility(View.INVISIBLE);
            // The submenu is hidden only when effectList exists, and it is not null checked
            // itself.
            this.subMenuList.setVisibility(View.INVISIBLE);
        }
        if (null != overlayView) {
            overlayView.setVisibility(View.INVISIBLE);
        }
        if (null != this.effectMenu) {
            this.effectMenu.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * swap between visibilities of view and its cached visibility.
     */
    public void swapVisibilities() {
        // Each view exchanges its current visibility with its stored one, so two calls in a row
        // give back the original state. For example, a VISIBLE bottom bar with a stored INVISIBLE
        // becomes INVISIBLE and stores VISIBLE.
        int tmpVisibility = View.INVISIBLE;
        if (null != bottomBar) {
            tmpVisibility = bottomBar.getVisibility();
            bottomBar.setVisibility(savedBottomBarVisibility);
            savedBottomBarVisibility = tmpVisibility;
        }

        if (null != topBar) {
            tmpVisibility = topBar.getVisibility();
            topBar.setVisibility(savedTopBarVisibility);
            savedTopBarVisibility = tmpVisibility;
        }

        if (null != backTopBar) {
            tmpVisibility = backTopBar.getVisibility();
            backTopBar.setVisibility(savedTopBackVisibility);
            savedTopBackVisibility = tmpVisibility;
        }

        if (null != effectList) {
            tmpVisibility = effectList.getVisibility();
            effectList.setVisibility(savedListVisibility);
            savedListVisibility = tmpVisibility;
        }

        if (null != subMenuList) {
            tmpVisibility = subMenuList.getVisibility();
            subMenuList.setVisibility(savedSubListVisibility);
            savedSubListVisibility = tmpVisibility;
        }

        if (null != undoRedoLayout) {
            tmpVisibility = undoRedoLayout.getVisibility();
            undoRedoLayout.setVisibility(savedUndoVisibility);
            savedUndoVisibility = tmpVisibility;
        }

        if (null != overlayView) {
            tmpVisibility = overlayView.getVisibility();
            overlayView.setVisibility(savedOverlayVisibility);
            savedOverlayVisibility = tmpVisibility;
        }

        if (null != effectMenu) {
            tmpVisibility = effectMenu.getVisibility();
            effectMenu.setVisibility(savedMenuVisibility);
            savedMenuVisibility = tmpVisibility;
        }
    }

    public OperationQueue getActionHandler() {
        return this.actionHandler;
    }

    public OperationQueue2 getMosaicHelper() {
        return mosaicHelper;
    }

    public ImageEditor getEffectState() {
        return effectState;
    }

    /**
     * apply pending selection.
     */
    private void selectPendingItemIfNeeded() {
        // && binds tighter than ||. Any positive position applies. Position 0 applies only on tab
        // 2, the body tab. For example, from_t 2 with from_p 0 selects the first body item, while
        // from_t 0 with from_p 0 selects nothing.
        if (fromPosition > 0 || fromTab == 2 && fromPosition == 0) {
            applyPendingSelection();
        }
    }

    /**
     * apply pending selection.
     */
    private void applyPendingSelection() {
        // Out of range positions are skipped without resetting the pending values. For example,
        // with 5 items a position of 5 is ignored and stays pending.
        if (fromPosition >= this.menuAdapter.getCount() || fromPosition < 0) {
            return;
        }

        selectEffectModal(fromPosition);
        this.subMenuList.setSelection(fromPosition);
        // reset back.
        fromPosition = 0;
        fromTab = 0;
    }

    private View topMarginView;

    public void setFullscreenMode(boolean fullscreen) {
        // Fullscreen swaps the bottom bar and submenu for the top bar, and turning it off swaps
        // them back.
        bottomBar.setVisibility(fullscreen?View.GONE:View.VISIBLE);
        subMenuList.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        topBar.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        // The top margin is adjusted only while the margin view is visible. Otherwise the method
        // returns after changing the visibility of the bars.
        final boolean isEffectActive = topMarginView.getVisibility() == View.VISIBLE;
        if (!isEffectActive) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topMarginView.getLayoutParams();
        lp.topMargin = (int) getActivity().getResources().getDimension(fullscreen ?
                R.dimen.fullscreenTopMargin : R.dimen.normalTopMargin);
        topMarginView.setLayoutParams(lp);
    }


}

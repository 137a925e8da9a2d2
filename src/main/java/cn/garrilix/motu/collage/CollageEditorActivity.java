/*
 * Runs the collage editor screen. It builds the toolbar, a two-tab pager for template and free
 * layouts, and the background, gap and template panels, then passes the rendering work to a
 * CollageRenderer created with messageHandler. Panel callbacks send edits to the renderer:
 * background bitmaps, colors, gap, corner and template. onReset, onBackPressed and the close
 * callbacks hide whichever panel or cell toolbar is showing. Saving closes the panels and exports
 * the image on a UriFetchThread, which posts message 3 back to messageHandler. That handler opens
 * the result screen and finishes the activity, and the saving flag stops a second save while one
 * is running.
 */
package cn.garrilix.motu.collage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.garrilix.lib.ImageFile;
import app.editor.ModeConstants;
import app.editor.ToastUtils;
import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.resultpage.SingleCardResultActivity;
import cn.garrilix.motu.template.CollageTemplate;

import com.google.android.material.tabs.TabLayout;
import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import app.editor.StatsReporter;
import app.editor.ClickThrottle;
import app.editor.BaseFragment;
import app.editor.CollageRenderer;
import app.editor.CollageModeFragment;
import app.editor.CollageConfig;

import org.json.JSONException;
import org.json.JSONObject;
import app.editor.ScreenSize;
import app.imagelayer.ImageLayer;
import app.editor.TabLayoutUtils;

public class CollageEditorActivity extends CompatEditorActivity implements View.OnClickListener, BackgroundEditorWidget.BgEditorCallback, ClassicGapEditorWidget.GapEditorCallback, TemplateEditorWidget.TemplateEditorCallback {
    public LinearLayout mJigsawButtons;
    public ImageView mReverseMacWeb;
    public ImageView mFlipLeftRight;
    public ImageView mRotateClockwise;
    public ImageView mRollLeftRight;
    public ImageView mFinish;
    public View mainView;
    /**
     * Last gap value from the gap panel; onTemplateChanged applies it again to each new template
     * when it is non-zero.
     */
    public int gapSize;
    /**
     * Last corner value from the gap panel; onTemplateChanged applies it again when it is
     * non-zero.
     */
    public int borderSize;
    /**
     * Cleared by both exit dialog buttons.
     */
    public boolean hasUnsavedChanges;
    /**
     * Created with the no-argument Handler constructor while the activity is built, so it is bound
     * to the main thread's looper and its messages run on the UI thread even when sent from
     * UriFetchThread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                // message 3 carries the uri of the saved collage
                if (message.what != 3) {
                    // Any message other than 3 is a load result from the renderer; arg1 is passed
                    // through unchanged.
                    CollageEditorActivity.getPresenter(CollageEditorActivity.this).onLoadResult(message.arg1);
                } else {
                    CollageEditorActivity.this.imageUri = (Uri) message.obj;
                    CollageEditorActivity.this.returnResult(CollageEditorActivity.this.imageUri);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                CollageEditorActivity.this.onLoadFailed();
            } catch (Exception e) {
                e.printStackTrace();
                CollageEditorActivity.this.onLoadFailed();
            }
        }
    };
    public CollageRenderer editorPresenter;
    public TextView mCloseBT;
    public TextView mSaveBT;
    public Uri imageUri;
    /**
     * When true, saveCollage exports on a worker thread; setLoading overwrites it, and showResult
     * sets it to false once the result screen is started.
     */
    public boolean processInBackground = true;
    /**
     * Guards saveCollage against re-entry; saveUri clears it when the export result comes back. It
     * is volatile so a read from any thread sees the latest write.
     */
    public volatile boolean saving = false;
    public ViewPager pagerViewPager;
    public TabLayout tabLayout;
    public Uri uri;
    public int collageMode;
    /**
     * Index of the chosen background pattern, or -1 until onPatternSelected runs; reported as
     * ceasbv.
     */
    public int selectedIndex = -1;
    public TabPagerAdapter adapter;
    public ImageView bgButton = null;
    /**
     * Position of the free-layout tab, which is 1 because it is the tab count after the first tab
     * is added.
     */
    public int secondTabIndex;
    /**
     * The toolbox starts expanded; toggleToolbox flips it.
     */
    public boolean toolboxExpanded = true;
    public LinearLayout collageToolbox;
    public ImageView collageToolboxSwitch;
    public BackgroundEditorWidget backgroundEditorWidget;
    public ClassicGapEditorWidget gapEditorWidget;
    /**
     * Width and height of the render area from computeRenderSize, exposed to callers through
     * getEndIndex and getStartIndex.
     */
    public int renderWidth;
    public int renderHeight;
    public TemplateEditorWidget templateEditorWidget;

    /**
     * All three callbacks are empty; tab switching is handled by the TabLayout listener in
     * initTabs.
     */
    public ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Binds the background panel from the layout and routes its pattern and color picks back to
     * this activity.
     */
    public final void initBackgroundWidget() {
        backgroundEditorWidget = (BackgroundEditorWidget) findViewById(R.id.background_editor_widget);

        backgroundEditorWidget.setBgEditorCallback(this);
    }

    /**
     * Shows the gap button and relabels the template text view with the background string, and
     * gives the background image view its selector drawable.
     */
    public final void initBackgroundButton() {
        final View view = findViewById(R.id.collage_edit_gap);
        view.setVisibility(View.VISIBLE);

        final TextView textBtnView = (TextView) findViewById(R.id.collage_master_edit_template_text);
        textBtnView.setText(R.string.collage_editor_background);

        bgButton = (ImageView) findViewById(R.id.collage_modify_bg_img);
        bgButton.setImageResource(R.drawable.collage_modify_bg_selector);
    }

    @SuppressWarnings("deprecation")
    public final void initJigsawButtons() {
        mJigsawButtons = (LinearLayout) findViewById(R.id.jigsaw_edit_model_layout);
        mRotateClockwise = (ImageView) findViewById(R.id.jigsaw_edit_model_clockwise);
        mFlipLeftRight = (ImageView) findViewById(R.id.jigsaw_edit_model_left_right);
        mReverseMacWeb = (ImageView) findViewById(R.id.jigsaw_edit_model_left_romate);
        mRollLeftRight = (ImageView) findViewById(R.id.jigsaw_edit_model_exchange);
        mFinish = (ImageView) findViewById(R.id.edit_btn_close);
        mRotateClockwise.setOnClickListener(this);
        mFlipLeftRight.setOnClickListener(this);
        mReverseMacWeb.setOnClickListener(this);
        mRollLeftRight.setOnClickListener(this);
        mFinish.setOnClickListener(this);

        int screenWidth = ScreenSize.getActivityWidth(this);
        int editWidth = getResources().getDimensionPixelSize(R.dimen.collage_editwidth);
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Created lazily, on the first border tap or onSaveStarted, so gapEditorWidget stays null
     * until then and other code checks for null before using it.
     */
    public final void initGapWidget() {
        gapEditorWidget = (ClassicGapEditorWidget) findViewById(R.id.gap_editor_widget);
        gapEditorWidget.setCallback(this);
    }

    /**
     * Creates the renderer only once; it gets the collage mode and messageHandler so that its load
     * results come back through handleMessage.
     */
    public final void initPresenter() {
        if (editorPresenter == null) {
            editorPresenter = new CollageRenderer(this, collageMode, messageHandler);
        }
    }

    /**
     * Closing the background panel goes through onEditModeEntered, which hides it.
     */
    @Override
    public void onEditorClose() {
        onEditModeEntered();
    }

    /**
     * Builds two tabs that use the same fragment class and differ only in title; selecting a tab
     * reconfigures the renderer rather than the fragment.
     */
    public final void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.view_tab_layout);
        final List<TabInfo> tabInfos = new ArrayList<TabInfo>();

        TabInfo templateInfo = new TabInfo();
        templateInfo.titleResId = R.string.collage_master_poster_name;
        templateInfo.fragmentClass = CollageModeFragment.class;
        tabInfos.add(templateInfo);

        secondTabIndex = tabInfos.size();

        TabInfo freeModeInfo = new TabInfo();
        freeModeInfo.titleResId = R.string.main_tab_free;
        freeModeInfo.fragmentClass = CollageModeFragment.class;
        tabInfos.add(freeModeInfo);

        pagerViewPager = (ViewPager) findViewById(R.id.content_pager);
        adapter = new TabPagerAdapter(getSupportFragmentManager(), tabInfos);
        pagerViewPager.setAdapter(adapter);
        pagerViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // A limit equal to the tab count keeps both pages alive when switching tabs.
        pagerViewPager.setOffscreenPageLimit(tabInfos.size());
        tabLayout.setupWithViewPager(pagerViewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);

        TabLayoutUtils.adjustTabLayout(this, tabLayout, 30, 30);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pagerViewPager.setCurrentItem(tab.getPosition());
                // The free tab uses the last template in the renderer's list and hides the
                // template panel and board. For example, with 10 templates it applies index 9.
                // This needs a non-empty template list.
                if (tab.getPosition() == getSecondTabIndex(CollageEditorActivity.this)) {
                    onReset();
                    getPresenter(CollageEditorActivity.this).setTemplate(getPresenter(CollageEditorActivity.this).getTemplates().get(getPresenter(CollageEditorActivity.this).getTemplates().size() - 1), false);
                    findViewById(R.id.template_editor_widget_layout).setVisibility(View.GONE);
                    findViewById(R.id.view_board).setVisibility(View.GONE);

                    StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("cacsk", "cafs");
                } else {
                    onReset();
                    // Any other tab restores the first template and refills the template panel
                    // from the renderer's list.
                    getPresenter(CollageEditorActivity.this).setTemplate(getPresenter(CollageEditorActivity.this).getTemplates().get(0), false);
                    getTemplateWidget(CollageEditorActivity.this).setTemplates(getPresenter(CollageEditorActivity.this).getTemplates());
                    findViewById(R.id.template_editor_widget_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_board).setVisibility(View.VISIBLE);

                    StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("cacsk", "cats");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Logs the template tab on entry, the same event that selecting that tab sends.
        StatsReporter.getInstance(this).reportEvent("cacsk", "cats");
    }

    /**
     * When the panel has no templates yet, it is filled from the renderer after a 1000 ms delay on
     * the main thread. This runs after initPresenter, so the renderer exists when the delayed task
     * reads it.
     */
    public final void initTemplateWidget() {
        templateEditorWidget = (TemplateEditorWidget) findViewById(R.id.template_editor_widget);
        templateEditorWidget.setTemplateEditorCallBack(this);
        if (!templateEditorWidget.hasTemplates()) {
            MainApplication.postMainDelayed(new Runnable() {
                @Override
                public void run() {
                    getTemplateWidget(CollageEditorActivity.this).setTemplates(getPresenter(CollageEditorActivity.this).getTemplates());
                    getTemplateWidget(CollageEditorActivity.this).setVisibility(View.VISIBLE);
                }
            }, 1000L);
        }
    }

    public final void initToolbar() {
        mCloseBT = (TextView) findViewById(R.id.top_btn_text);
        mCloseBT.setOnClickListener(this);

        mSaveBT = (TextView) findViewById(R.id.bt_save);
        mSaveBT.setOnClickListener(this);

        collageToolbox = (LinearLayout) findViewById(R.id.collage_toolbox_content);
        collageToolboxSwitch = (ImageView) findViewById(R.id.collage_toolbox_btn);
        collageToolboxSwitch.setOnClickListener(this);

        findViewById(R.id.collage_edit_border).setOnClickListener(this);
        findViewById(R.id.collage_edit_bg).setOnClickListener(this);
    }

    /**
     * Render width is the activity width minus the renderTargetVerticalMargin dimension on both
     * sides. Render height is the screen height minus the top and bottom margins, the bottom bar
     * height and the status bar. For example, 1920 - 20 - 30 - 150 - 60 = 1660.
     */
    public final void computeRenderSize() {
        int topMargin = getResources().getDimensionPixelSize(R.dimen.renderTargetVerticalMargin);
        int marginTop = getResources().getDimensionPixelSize(R.dimen.renderTargetTopMargin);
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.renderTargetBottomMargin);

        renderWidth = ScreenSize.getActivityWidth(this) - topMargin * 2;

        // This reads the bottom bar's height from its layout params, so the value is the layout's
        // fixed height, not a measured one.
        int tabHeight = findViewById(R.id.collage_editor_bottom_bar).getLayoutParams().height;
        int variedHeight = ScreenSize.getScreenHeight() - marginTop - marginBottom - tabHeight - ImageLayer.getStatusBarHeight(this);
        renderHeight = variedHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with a 32-bit window format.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mainView = inflater.inflate(R.layout.collage_main_activity_layout, null, true);
        setContentView(mainView);

        // The mode is read before initPresenter, which passes it to the renderer constructor.
        collageMode = CollageConfig.getInstance().getCollageMode();

        initToolbar();

        initTabs();
        initJigsawButtons();
        initBackgroundWidget();
        initBackgroundButton();

        // The render size is computed before the renderer is created, and the template widget is
        // set up after it, because the widget's delayed fill reads the renderer.
        computeRenderSize();
        initPresenter();
        initTemplateWidget();
    }

    /**
     * Clears the saving flag so a later save can start, then opens the result screen for the uri,
     * or shows a toast if it is null.
     */
    public final void saveUri(Uri uri) {
        this.uri = uri;
        saving = false;
        showResult(uri);
    }

    /**
     * Back closes the innermost open layer first: the background panel, then the gap panel, then
     * the cell toolbar. Only when none is showing does it offer the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (backgroundEditorWidget != null && backgroundEditorWidget.getVisibility() == View.VISIBLE) {
            onEditModeEntered();
        } else if (gapEditorWidget != null && gapEditorWidget.getVisibility() == View.VISIBLE) {
            onTextDeleted();
        } else if (mJigsawButtons.getVisibility() == View.VISIBLE) {
            onReset();
        } else {
            onExitRequested();
        }
    }

    public final void onExitRequested() {
        showExitDialog();
    }

    /**
     * Opens the image picker with request code 0 in pick mode; onActivityResult uses the chosen
     * image to replace the selected cell's image.
     */
    public final void pickReplacementImage() {
        Intent intent = new Intent();
        intent.putExtra("is_pick_mode", true);
        intent.putExtra("clear_status", false);
        intent.putExtra("ImagePicker.ReturnDirectly", true);
        intent.putExtra("is_from", "EditRePicker");
        intent.setClass(CollageEditorActivity.this, ImagePickerActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View view) {
        // When tryAcquire reports true, the click is dropped before any handling.
        if (ClickThrottle.tryAcquire()) {
            return;
        }
        switch (view.getId()) {
            case R.id.collage_toolbox_btn: {
                toggleToolbox();
            }
            break;
            case R.id.collage_edit_bg:
                // Each panel button first calls onReset, which hides the cell toolbar and leaves
                // cell edit mode before the panel appears.
                onReset();
                StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("ceak", "ceasmbs");
                backgroundEditorWidget.setVisibility(View.VISIBLE);

                // Tab position 0 is the template tab, and the event name records which tab the
                // panel was opened from.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    StatsReporter.getInstance(this).reportEvent("ceak", "ceabv");
                } else {
                    StatsReporter.getInstance(this).reportEvent("ceak", "ceabfv");
                }
                break;
            case R.id.collage_edit_border:
                onReset();
                StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("ceak", "ceasmbos");
                // Creates the gap panel on first use.
                if (gapEditorWidget == null) {
                    initGapWidget();
                }
                gapEditorWidget.setVisibility(View.VISIBLE);

                if (tabLayout.getSelectedTabPosition() == 0) {
                    StatsReporter.getInstance(this).reportEvent("ceak", "ceagv");
                } else {
                    StatsReporter.getInstance(this).reportEvent("ceak", "ceagfv");
                }
                break;
            case R.id.collage_edit_template:
                onReset();
                // Fills the template panel from the renderer only if it is still empty.
                if (!templateEditorWidget.hasTemplates()) {
                    templateEditorWidget.setTemplates(editorPresenter.getTemplates());
                }
                templateEditorWidget.setVisibility(View.VISIBLE);
                break;
            case R.id.top_btn_text:
                showExitDialog();
                break;
            case R.id.jigsaw_edit_model_clockwise:
                applyJigsawTransform(ModeConstants.ROTATE_RIGHT);

                StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("ceak", "ceaemcv");
                break;
            case R.id.jigsaw_edit_model_left_romate:
                applyJigsawTransform(ModeConstants.FLIP_VERTICAL);
                StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("ceak", "ceaemudv");
                break;
            case R.id.jigsaw_edit_model_left_right:
                applyJigsawTransform(ModeConstants.FLIP_HORIZONTAL);
                StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("ceak", "ceaemlrv");
                break;
            case R.id.jigsaw_edit_model_exchange:
                pickReplacementImage();
                StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("ceak", "ceadmev");
                break;
            // reportResult runs on every tap, including one where saveCollage returns early
            // because a save is already running.
            case R.id.bt_save:
                saveCollage();
                reportResult();
                break;
            case R.id.edit_btn_close:
                onReset();
                StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("ceak", "ceadmcv");
                break;
        }
    }

    /**
     * Sends the save statistics. ceastv joins the collage mode with the template panel's selected
     * index when the template tab is active, or with an empty string otherwise; for example, mode
     * 2 with template 5 gives "2,5" and on the free tab "2,". ceasbv is the background pattern
     * index, -1 if none was picked.
     */
    public void reportResult() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("ceastv", collageMode + "," + (tabLayout.getSelectedTabPosition() == 0 ? (Object) Integer.valueOf(templateEditorWidget.selectedIndex) : ""));
            extra.put("ceasbv", getSelectedIndex());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(this).sendEvent("ceak", extra);
        StatsReporter.getInstance(this).reportResultFrom("collage", "from_main");
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Only the picker result with request code 0 is handled. Images outside ImageFile's scale
        // range get a toast instead of replacing the cell, and any error, including running out of
        // memory, is only logged.
        if (request == 0 && result == RESULT_OK) {
            try {
                Uri uri = data.getData();
                if (uri != null) {
                    if (!ImageFile.inScaleRange(CollageEditorActivity.this, uri)) {
                        ToastUtils.showShortToastRes(R.string.photo_size_scale_range_error);
                    } else {
                        editorPresenter.replaceImage(uri);
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Describes one pager tab: its title string and the fragment class that getItem creates.
     */
    public class TabInfo {
        public int titleResId;
        public Class<? extends BaseFragment> fragmentClass;

    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public List<TabInfo> tabs;

        public TabPagerAdapter(FragmentManager fm, List<TabInfo> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        /**
         * Creates the fragment by reflection with a no-argument constructor; if that throws, the
         * error is logged and null is returned.
         */
        @Override
        public Fragment getItem(final int position) {
            Fragment fragment = null;
            try {
                fragment = tabs.get(position).fragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are shown in upper case.
            return getString(tabs.get(position).titleResId).toUpperCase();
        }
    }

    /**
     * Closes the background and gap panels first, so they are gone before the export runs.
     */
    public final void saveCollage() {
        onEditModeEntered();
        onTextDeleted();
        onEditModeExited();
        // The flag is checked and set on the UI thread, so a second tap while an export is running
        // returns here.
        if (saving) {
            return;
        }
        saving = true;

        if (editorPresenter != null) {
            onReset();
        }

        // In background mode, the export runs on UriFetchThread and the result arrives as message
        // 3. Otherwise the uri field as it stands now is returned at once.
        if (isProcessingEnabled()) {
            new UriFetchThread().start();
        } else {
            returnResult(this.uri);
        }
    }

    /**
     * Opens the result screen through saveUri, then finishes this activity; it finishes even when
     * the uri is null and only a toast was shown.
     */
    public final void returnResult(Uri uri) {
        saveUri(uri);
        finish();
    }

    /**
     * Does nothing until the renderer exists.
     */
    public final void applyJigsawTransform(ModeConstants action) {
        if (editorPresenter != null) {
            editorPresenter.applyRotateOrFlip(action);
        }
    }

    /**
     * The dialog can be dismissed with back but not by touching outside it. Keep only closes the
     * dialog, while discard also finishes the activity without saving.
     */
    public final void showExitDialog() {
        final Dialog dialog = new Dialog(CollageEditorActivity.this, R.style.Dialog_loading_noDim);
        View view = View.inflate(CollageEditorActivity.this, R.layout.collage_sticker_abandon_dialog, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleKeep = (TextView) view.findViewById(R.id.dialog_title_keep);
        titleKeep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("ceak", "ceadkcv");

                dialog.dismiss();

                hasUnsavedChanges = false;
            }
        });

        TextView titleDiscard = (TextView) view.findViewById(R.id.dialog_title_discard);
        titleDiscard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("ceak", "ceadcv");

                hasUnsavedChanges = false;
                finish();
            }
        });

        dialog.show();
        StatsReporter.getInstance(CollageEditorActivity.this).reportEvent("ceak", "ceadsv");

    }

    public boolean isProcessingEnabled() {
        return processInBackground;
    }

    @Override
    public void setLoading(boolean in) {
        processInBackground = in;
    }

    @Override
    public Handler getHandler() {
        return messageHandler;
    }

    /**
     * Returns the render height computed in computeRenderSize.
     */
    @Override
    public int getStartIndex() {
        return renderHeight;
    }

    /**
     * Returns the render width computed in computeRenderSize.
     */
    @Override
    public int getEndIndex() {
        return renderWidth;
    }

    @Override
    public String getPageName() {
        return "page_collage_editor";
    }

    @Override
    public void onJigsawTextSelected(JigsawTextView jigsawview) {

    }

    /**
     * Keeps the background panel's pattern selection in step with the renderer, if the panel
     * exists.
     */
    @Override
    public void onSizeChanged(int pos) {
        if (backgroundEditorWidget != null) {
            backgroundEditorWidget.setPatternSelect(pos);
        }
    }

    /**
     * Remembers the index for reportResult, then has the renderer draw the pattern bitmap as the
     * background.
     */
    @Override
    public void onPatternSelected(Bitmap bm, int index) {
        selectedIndex = index;
        editorPresenter.setBackgroundBitmap(bm);
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Reports whether the renderer is in free mode.
     */
    @Override
    public boolean isEditing() {
        return editorPresenter.isFreeMode();
    }

    @Override
    public void onColorSelected(int color) {
        editorPresenter.setFilter(color);
    }

    /**
     * Mirrors a color change into the background panel, if it exists.
     */
    @Override
    public void onColorChanged(int colorint) {
        if (backgroundEditorWidget != null) {
            backgroundEditorWidget.setColorSelect(colorint);
        }
    }

    /**
     * Padding from the gap panel goes to applyVerticalClip and is stored so that template changes
     * can apply it again.
     */
    @Override
    public void onPaddingChanged(int padding) {
        editorPresenter.applyVerticalClip(padding);
        gapSize = padding;
    }

    /**
     * The corner value goes to applyHorizontalClip and is stored for the same reason as gapSize.
     */
    @Override
    public void onRoundCornerChanged(int borderradiu) {
        editorPresenter.applyHorizontalClip(borderradiu);
        borderSize = borderradiu;
    }

    /**
     * A new template is set first, and then the stored border and gap values are applied again,
     * because zero is treated as "not set" and skipped. The cell toolbar is then hidden.
     */
    @Override
    public void onTemplateChanged(CollageTemplate template) {
        editorPresenter.setTemplate(template, true);
        if (borderSize != 0) {
            editorPresenter.applyHorizontalClip(borderSize);
        }
        if (gapSize != 0) {
            editorPresenter.applyVerticalClip(gapSize);
        }
        onReset();
    }

    /**
     * Creates the gap panel if needed and returns it to its default values.
     */
    @Override
    public void onSaveStarted() {
        if (gapEditorWidget == null) {
            initGapWidget();
        }
        if (gapEditorWidget != null) {
            gapEditorWidget.resetDefaults();
        }
    }

    /**
     * A cell was selected, so the cell toolbar is shown; both arguments are ignored.
     */
    @Override
    public void onPositionChanged(int position, int inx) {
        mJigsawButtons.setVisibility(View.VISIBLE);
        StatsReporter.getInstance(this).reportEvent("ceak", "ceasmbes");
    }

    /**
     * Hides the cell toolbar and takes the renderer out of cell edit mode. Tab changes, panel
     * openings, template changes and saving all call this.
     */
    @Override
    public void onReset() {
        mJigsawButtons.setVisibility(View.GONE);
        if (editorPresenter != null) {
            editorPresenter.exitEditMode();
        }
    }

    @Override
    public void onLoadFailed() {
        ToastUtils.showShortToastRes(R.string.open_error);
        finish();
    }

    /**
     * On success, opens the result screen with request code 2, passing the uri string and an entry
     * code of 6, and turns off background processing. A null uri shows the open-error toast
     * instead.
     */
    public final void showResult(Uri uri) {
        if (uri != null) {
            final Intent intent = new Intent(CollageEditorActivity.this, SingleCardResultActivity.class);
            Bundle extras = new Bundle();
            extras.putString("share_uri", uri.toString());
            extras.putInt("activity_enter", 6);
            intent.putExtras(extras);
            intent.setType("image/jpg");
            startActivityForResult(intent, 2);
            setLoading(false);
        } else {
            ToastUtils.showShortToastRes(R.string.open_error);
        }
    }

    /**
     * Exports the collage off the UI thread. A missing renderer or a failed export sends a null
     * uri, which ends in the error toast and finish.
     */
    public class UriFetchThread extends Thread {

        @Override
        public void run() {
            Uri uri = null;
            if (getPresenter(CollageEditorActivity.this) != null) {
                uri = getPresenter(CollageEditorActivity.this).exportImage();
            }
            Message msg = new Message();
            msg.what = 3;
            msg.obj = uri;
            // Message 3 tells handleMessage to treat obj as the saved uri.
            getMessageHandler(CollageEditorActivity.this).sendMessage(msg);
        }
    }

    /**
     * Hides the template panel as INVISIBLE, so it keeps its layout space.
     */
    @Override
    public void onCloseClicked() {
        templateEditorWidget.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onGapCloseClicked() {
        onTextDeleted();
    }

    /**
     * Hides the gap panel if it exists and is visible; despite its name, saving and the back key
     * call it for that purpose.
     */
    @Override
    public void onTextDeleted() {
        if (gapEditorWidget != null && gapEditorWidget.getVisibility() == View.VISIBLE) {
            gapEditorWidget.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEditModeExited() {
    }

    /**
     * Hides the background panel if it is visible; saving, back and the panel's own close button
     * all call it for that.
     */
    @Override
    public void onEditModeEntered() {
        if (backgroundEditorWidget != null && backgroundEditorWidget.getVisibility() == View.VISIBLE) {
            backgroundEditorWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the toolbox between shown and hidden, swaps the arrow icon, and returns the new
     * expanded state.
     */
    public final boolean toggleToolbox() {
        if (toolboxExpanded) {
            collageToolbox.setVisibility(View.GONE);
            collageToolboxSwitch.setImageResource(R.drawable.collage_toolbox_btn_down);
        } else {
            collageToolbox.setVisibility(View.VISIBLE);
            collageToolboxSwitch.setImageResource(R.drawable.collage_toolbox_btn_up);
        }
        toolboxExpanded = toolboxExpanded ? false : true;
        return toolboxExpanded;
    }

    /**
     * These static accessors let the anonymous handler, listeners and UriFetchThread reach the
     * activity's fields and methods through an explicit instance.
     */
    public static Uri getImageUri(CollageEditorActivity activity) {
        return activity.imageUri;
    }

    public static Uri setImageUri(CollageEditorActivity activity, Uri uri) {
        activity.imageUri = uri;
        return activity.imageUri;
    }

    public static Handler getMessageHandler(CollageEditorActivity activity) {
        return activity.messageHandler;
    }

    public static void deliverResult(CollageEditorActivity activity, Uri uri) {
        activity.returnResult(uri);
    }

    public static CollageRenderer getPresenter(CollageEditorActivity activity) {
        return activity.editorPresenter;
    }

    public static TemplateEditorWidget getTemplateWidget(CollageEditorActivity activity) {
        return activity.templateEditorWidget;
    }

    public static ViewPager getPagerViewPager(CollageEditorActivity activity) {
        return activity.pagerViewPager;
    }

    public static int getSecondTabIndex(CollageEditorActivity activity) {
        return activity.secondTabIndex;
    }
}

/*
 * Runs the collage editor screen, a full-screen activity with two pager tabs, poster and free
 * collage, whose fragments are built from the classes stored in TabItem. onCreate inflates the
 * layout, then bindViews wires the buttons and the toolbox panel, and only after that does
 * setupTabs build the pager, because tab selection writes into that panel. Other code posts
 * results to the Handler returned by getHandler. Message 3 carries the saved image uri and leads
 * to the result screen and then finish; any other message goes to the CollageRenderer listener.
 */
package cn.garrilix.motu.collage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.editor.BaseCollageFragment;
import app.editor.CollageRenderer;
import app.editor.FreeCollageFragment;
import app.editor.PosterCollageFragment;
import app.editor.TabLayoutUtils;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.editor.ToastUtils;
import cn.garrilix.motu.resultpage.SingleCardResultActivity;

import com.google.android.material.tabs.TabLayout;
import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

public class CollageMainActivity extends CompatEditorActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Pairs a tab's title string resource with the fragment class the pager creates for that tab.
     */
    public class TabItem {
        public int titleResId;
        public Class<? extends BaseCollageFragment> fragmentClass;

    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        public List<TabItem> tabs;

        public TabPagerAdapter(FragmentManager fm, List<TabItem> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is read from its resource and upper-cased for the tab label.
            return getString(tabs.get(position).titleResId).toUpperCase();
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fr = null;

            try {
                TabItem tab = tabs.get(position);
                // newInstance needs a public no-argument constructor on the fragment class; any
                // exception is printed and null is returned for that page.
                fr = tab.fragmentClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return fr;
        }
    }

    /**
     * Holds the uri delivered by handler message 3 just before it is passed on to the result
     * screen.
     */
    public Uri imageUri;

    /**
     * Receives onLoadResult with msg.arg1 for each handler message whose what is not 3, so it must
     * be set through setListener before such a message arrives.
     */
    public CollageRenderer listener;

    public void setListener(CollageRenderer listener) {
        this.listener = listener;
    }

    public TextView topTextButton;
    public TextView saveButton;

    public ViewPager viewPager;
    public int toolboxTabIndex;
    public TabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;

    public LinearLayout toolboxContent;
    public ImageView toolboxButton;
    /**
     * Starts false, so the first toolbox button click shows the panel.
     */
    public boolean toolboxVisible;

    public final void setupTabs() {

        tabLayout = (TabLayout) findViewById(R.id.view_tab_layout);

        List<TabItem> tabs = new ArrayList<>();

        TabItem tabInfo;

        // Read before any tab is added, so the value is 0 and the toolbox belongs to the poster
        // tab at index 0.
        toolboxTabIndex = tabs.size();

        tabInfo = new TabItem();
        tabInfo.titleResId = R.string.collage_master_poster_name;
        tabInfo.fragmentClass = PosterCollageFragment.class;
        tabs.add(tabInfo);
        tabs.size();

        // 自由拼贴
        tabInfo = new TabItem();
        tabInfo.titleResId = R.string.main_tab_free;
        tabInfo.fragmentClass = FreeCollageFragment.class;
        tabs.add(tabInfo);

        viewPager = (ViewPager) findViewById(R.id.content_pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // With two tabs the limit is 2, so both fragments stay alive while the user swipes between
        // them.
        viewPager.setOffscreenPageLimit(tabs.size());

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        TabLayoutUtils.adjustTabLayout(this, tabLayout, 60, 60);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            // Uses tab.getPosition() as the page index, and rebuilds the toolbox whenever that index equals
            // toolboxTabIndex.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                if (tab.getPosition() == toolboxTabIndex) {
                    // Clearing first keeps repeated selections of the tab from stacking several
                    // toolbox copies in the panel.
                    toolboxContent.removeAllViews();
                    LinearLayout toolbox = (LinearLayout) getLayoutInflater().inflate(R.layout.collage_tool_box_layout, null);
                    LinearLayout.LayoutParams toolboxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    toolboxContent.addView(toolbox, toolboxParams);
                    toolboxParams.gravity = Gravity.CENTER;
                }
            }
        });
    }

    public final void bindViews() {
        topTextButton = (TextView) findViewById(R.id.top_btn_text);
        topTextButton.setOnClickListener(this);

        saveButton = (TextView) findViewById(R.id.bt_save);
        saveButton.setOnClickListener(this);

        toolboxContent = (LinearLayout) findViewById(R.id.collage_toolbox_content);
        toolboxButton = (ImageView) findViewById(R.id.collage_toolbox_btn);
        toolboxButton.setOnClickListener(this);
    }

    /**
     * The field initializer creates this with no Looper argument, so it binds to the looper of the
     * thread that constructs the activity. An OutOfMemoryError or any other exception while
     * handling a message is printed and routed to onLoadFailed, which has an empty body in this
     * class.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Any what other than 3, including 0, is treated as a load result whose value
                // travels in arg1.
                if (msg.what != 3) {
                    listener.onLoadResult(msg.arg1);
                } else {
                    // 3: the saved image's uri arrives in obj
                    imageUri = (Uri) msg.obj;

                    finishWithUri(imageUri);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                onLoadFailed();
            } catch (Exception e) {
                e.printStackTrace();
                onLoadFailed();
            }
        }
    };

    @Override
    public Handler getHandler() {
        return handler;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The status bar is hidden before the content view is set.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.collage_main_activity_layout);

        // bindViews runs first because the tab listener installed in setupTabs uses
        // toolboxContent.
        bindViews();
        setupTabs();
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    /**
     * Flips the panel between VISIBLE and GONE and returns the new state, true when the panel is
     * now shown.
     */
    public final boolean toggleToolbox() {
        if (toolboxVisible) {
            toolboxContent.setVisibility(View.GONE);
            toolboxVisible = false;
        } else {
            toolboxContent.setVisibility(View.VISIBLE);
            toolboxVisible = true;
        }

        return toolboxVisible;
    }

    @Override
    public void onClick(View v) {
        // Only the toolbox button and the top text button have a case here; a click on any other
        // view does nothing.
        switch (v.getId()) {
            case R.id.collage_toolbox_btn:
                toggleToolbox();
                break;
            case R.id.top_btn_text:
                finish();
                break;
        }
    }

    /**
     * The result screen is started before finish, so it opens even though this activity closes.
     * With a null uri only a toast appears, and the activity still finishes.
     */
    public final void finishWithUri(Uri uri) {
        openResultPage(uri);
        finish();
    }


    public final void openResultPage(Uri uri) {
        startResultActivity(uri);
    }

    /**
     * Sends the uri as the string extra share_uri, sets activity_enter to 6 and the intent type to
     * image/jpg, and uses request code 2.
     */
    public final void startResultActivity(Uri imgUri) {
        if (imgUri != null) {
            Intent intent = new Intent(this, SingleCardResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("share_uri", imgUri.toString());
            bundle.putInt("activity_enter", 6);
            intent.putExtras(bundle);
            intent.setType("image/jpg");
            startActivityForResult(intent, 2);
            // setLoading has an empty body in this class, so this call changes nothing here.
            setLoading(false);
        } else {
            ToastUtils.showShortToastRes(R.string.open_error);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int value) {

        }

        @Override
        public void onPageScrollStateChanged(int value) {

        }
    };

    /**
     * From here on the editor callbacks are empty or return fixed values: isEditing is false, the
     * selection and range indices are 0, and the page name is a constant.
     */
    @Override
    public void onTextDeleted() {

    }

    @Override
    public void onEditModeEntered() {

    }

    @Override
    public void onEditModeExited() {

    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public String getPageName() {
        return "pg_alg";
    }

    @Override
    public void onSaveStarted() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public int getStartIndex() {
        return 0;
    }

    @Override
    public int getEndIndex() {
        return 0;
    }

    @Override
    public void onPositionChanged(int gravityFlag, int index) {

    }

    @Override
    public void onJigsawTextSelected(JigsawTextView textView) {

    }

    @Override
    public void onSizeChanged(int newSizeIndex) {

    }

    @Override
    public void onColorChanged(int newColorIndex) {

    }

    @Override
    public void setLoading(boolean loading) {

    }
}

/*
 * A horizontal toolbar view that lists editing effects and applies the tapped one to the hosting
 * activity's image editor. The constructor inflates the toolbar layout, finds its gallery and
 * calls setup. setup fills the gallery from a resource array, animates it in and attaches the
 * inner ItemClickListener. A tap, or setSelectItem, logs the position, stores it in the static
 * selectedPosition, applies the effect when the editor accepts it, hides the gallery and marks the
 * item selected in the adapter. The three interface callbacks here are no-ops; all click work goes
 * through the inner listener.
 */
package app.editor;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.view.BottomSelectorView;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import cn.garrilix.motu.photowonder.MainApplication;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.selfie.beautycam.camera.makeup.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectToolbar extends RelativeLayout
        implements BottomSelectorView.OnSelectorClickedListener,
        View.OnTouchListener, AdapterView.OnItemClickListener
{

    //region Members
    public View toolbarView;
    public HorizontalListView gallery;
    public Activity activity;
    public ItemClickListener itemClickListener;
    //endregion

    //region Constructors
    public EffectToolbar(Activity activity, AttributeSet attributeSet) {
        super(activity, attributeSet);
        this.activity = activity;

        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated with no parent and attached below with addView, so its layout
        // params come from that call.
        toolbarView = inflater.inflate(R.layout.edit_effect_toolbar_layout, null);

        // Find the gallery
        gallery = (HorizontalListView)toolbarView.findViewById(R.id.action_gallery);

        // setup runs before the view is added and needs the gallery to be found already.
        setup(this.activity);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(toolbarView, params);
    }

    public final EffectGalleryAdapter createAdapter(Activity activity) {
        // A fifth and a half of the screen width, so five and a half items show at once; on a
        // 1080px screen each item is 196px (1080/5.5 = 196.36, truncated).
        int itemWidth = (int)(ScreenSize.getScreenWidth() / 5.5f);

        EffectGalleryAdapter adapter =
                new EffectGalleryAdapter(activity, R.array.main_edit_catelog_conf, itemWidth);

        return adapter;
    }

    public void hide() {
        // Stops any running animation, such as the one from setup, before hiding. INVISIBLE keeps
        // the gallery's layout space.
        gallery.clearAnimation();
        gallery.setVisibility(View.INVISIBLE);
    }

    public final void logOpen() {
        StatsReporter.getInstance(MainApplication.getAppInstance()).reportEvent("kegs", "vegs");
    }
    //endregion

    //region Public Methods
    @Override
    public boolean onIndexClick(int index) {
        return false;
    }
    //endregion

    //region View.onTouchListener
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    //endregion

    //region OnItemClickListener
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            selectAt( EffectToolbar.this, position);

            // Static, so the last selection is shared by every toolbar instance.
            selectedPosition = position;

            if (EffectToolbar.this.activity != null) {
                // The cast assumes the host is an ImageAdapterActivity; any other activity throws
                // ClassCastException here.
                ToolItem toolItem = (ToolItem) parent.getItemAtPosition(position);
                
                ScreenControl screenControl = ((ImageAdapterActivity)EffectToolbar.this.activity).getImageEditor();
                
                // The effect is applied only when an editor exists and accepts the item's name.
                // Hiding and the selection update below run either way.
                if(screenControl != null 
                        && screenControl.canApply(toolItem.getName())) {
                    ((ImageAdapterActivity)EffectToolbar.this.activity).applyEffectData(toolItem);
                }
            }

            hide();

            // Setting the index and notifying the adapter redraws which item is highlighted.
            EffectGalleryAdapter adapter = (EffectGalleryAdapter) parent.getAdapter();
            adapter.setSelectedIndex(position);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The gallery does not use this callback; setup gives it itemClickListener instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    //endregion

    //region show related
    public void setup(Activity activity) {
        EffectGalleryAdapter adapter = createAdapter(activity);
        if (adapter == null) {
            return;
        }

        TipUtils.animateIn(activity, gallery);
        gallery.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gallery.setVisibility(View.VISIBLE);

        // Each setup call creates and attaches a new listener.
        itemClickListener = new ItemClickListener();
        gallery.setOnItemClickListener(itemClickListener);

        logOpen();
    }

    public final void logSelection(int position) {
        JSONObject logJSON = new JSONObject();
        try {
            // A JSONException from put is only printed, and the event is still sent, possibly
            // without the field.
            logJSON.put("veip", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StatsReporter.getInstance(MainApplication.getAppInstance())
                .sendEvent("keic", logJSON);
    }

    public void setSelectItem(int position)
    {
        // Runs the same path as a tap, with no view and id -1, which the listener ignores. It
        // needs setup to have created itemClickListener.
        itemClickListener.onItemClick(gallery, null, position, -1);
    }

    public void setSection(int section)
    {
        this.gallery.setSelection(section);
    }

    public static void selectAt(EffectToolbar toolbar, int position) {
        toolbar.logSelection(position);
    }

    public static int selectedPosition = 0;
    //endregion
}

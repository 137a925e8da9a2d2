/*
 * Inflates a menu layout and fills its menu area with four text items. Each item is tagged with an
 * Integer id and shares one click listener. The listener acts on the id: settings, feedback dialog
 * with a stats event, test screen or about screen. It then passes the id to an optional outside
 * listener. Both constructors build the same listener before calling init, and the settings and
 * about actions need the view's context to be an Activity.
 */
package cn.garrilix.motu.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrilix.motu.photowonder.AboutActivity;
import cn.garrilix.motu.photowonder.TestActivity;
import cn.garrilix.motu.resultpage.rate.RateDialog;
import cn.garrilix.motu.setting.SettingActivity;

import com.selfie.beautycam.camera.makeup.R;

import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu whose items dispatch on their Integer tag: 1 settings, 2 feedback, 100 test, 3 about.
 */
public class PopMenuView extends FrameLayout {
    /**
     * Must be assigned before init, because refreshMenu attaches it to every item.
     */
    public View.OnClickListener clickListener;
    public Context context;
    public LinearLayout menuArea;
    public OnMenuItemClickListener onMenuItemClickListener;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int itemId);
    }

    public PopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.clickListener = new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Each item gets its tag in refreshMenu. A view without an Integer tag would fail
                // this cast or unboxing.
                int clickedId = ((Integer) view.getTag()).intValue();
                switch (clickedId) {
                    case 1:
                        Intent intent = new Intent(PopMenuView.this.getContext(), SettingActivity.class);
                        ((Activity) PopMenuView.this.getContext()).startActivityForResult(intent, 0);
                        break;
                    case 2:
                        RateDialog dlg = new RateDialog(PopMenuView.this.context);
                        // The dialog is shown only when both its views exist, switched to feedback
                        // with grading hidden. The stats event below is sent either way.
                        if (dlg.getGradeView() != null && dlg.getFeedbackView() != null) {
                            dlg.getFeedbackView().setVisibility(View.VISIBLE);
                            dlg.getGradeView().setVisibility(View.INVISIBLE);
                            dlg.show();
                        }
                        JSONObject extraData = new JSONObject();
                        try {
                            extraData.put("fk_ac", "fk_sh");
                            extraData.put("fk_fr", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StatsReporter.getInstance(PopMenuView.this.getContext()).sendEvent("fdbk", extraData);
                        break;
                    case 3:
                        Intent aboutIntent = new Intent(PopMenuView.this.getContext(), AboutActivity.class);
                        ((Activity) PopMenuView.this.getContext()).startActivityForResult(aboutIntent, 0);
                        break;
                    case 100:
                        // Started with the stored context and no request code, so this screen
                        // returns no result.
                        PopMenuView.this.context.startActivity(new Intent(PopMenuView.this.context, TestActivity.class));
                        break;
                }
                // Runs after any built-in action, and also for ids the switch does not handle.
                if (PopMenuView.this.onMenuItemClickListener != null) {
                    PopMenuView.this.onMenuItemClickListener.onMenuItemClick(clickedId);
                }
            }
        };
        init(context);
    }

    @TargetApi(11)
    public PopMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same as the listener in the two-argument constructor. A change to one must be copied to
        // the other.
        this.clickListener = new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                int clickedId = ((Integer) view.getTag()).intValue();
                switch (clickedId) {
                    case 1:
                        Intent intent = new Intent(PopMenuView.this.getContext(), SettingActivity.class);
                        ((Activity) PopMenuView.this.getContext()).startActivityForResult(intent, 0);
                        break;
                    case 2:
                        RateDialog dlg = new RateDialog(PopMenuView.this.context);
                        if (dlg.getGradeView() != null && dlg.getFeedbackView() != null) {
                            dlg.getFeedbackView().setVisibility(View.VISIBLE);
                            dlg.getGradeView().setVisibility(View.INVISIBLE);
                            dlg.show();
                        }
                        JSONObject extraData = new JSONObject();
                        try {
                            extraData.put("fk_ac", "fk_sh");
                            extraData.put("fk_fr", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        StatsReporter.getInstance(PopMenuView.this.getContext()).sendEvent("fdbk", extraData);
                        break;
                    case 3:
                        Intent aboutIntent = new Intent(PopMenuView.this.getContext(), AboutActivity.class);
                        ((Activity) PopMenuView.this.getContext()).startActivityForResult(aboutIntent, 0);
                        break;
                    case 100:
                        PopMenuView.this.context.startActivity(new Intent(PopMenuView.this.context, TestActivity.class));
                        break;
                }
                if (PopMenuView.this.onMenuItemClickListener != null) {
                    PopMenuView.this.onMenuItemClickListener.onMenuItemClick(clickedId);
                }
            }
        };
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.main_menu_view, this);
        this.menuArea = (LinearLayout) findViewById(R.id.menu_area);
        refreshMenu();
    }

    public void refreshMenu() {
        // Clearing first lets refreshMenu run again without duplicating items.
        this.menuArea.removeAllViews();
        LayoutInflater.from(this.context).inflate(R.layout.menu_item_view, this.menuArea);
        // Inflating with a root attaches the item and returns the root, so the new item is found
        // as the last child.
        TextView settingItem = (TextView) this.menuArea.getChildAt(this.menuArea.getChildCount() - 1);
        settingItem.setOnClickListener(this.clickListener);
        settingItem.setTag(1);
        settingItem.setText(getResources().getString(R.string.home_setting));
        LayoutInflater.from(this.context).inflate(R.layout.menu_item_view, this.menuArea);
        TextView itemView = (TextView) this.menuArea.getChildAt(this.menuArea.getChildCount() - 1);
        itemView.setOnClickListener(this.clickListener);
        itemView.setTag(2);
        itemView.setText(getResources().getString(R.string.menu_text));
        LayoutInflater.from(this.context).inflate(R.layout.menu_item_view, this.menuArea);
        TextView testItem = (TextView) this.menuArea.getChildAt(this.menuArea.getChildCount() - 1);
        testItem.setOnClickListener(this.clickListener);
        testItem.setTag(100);
        testItem.setText(getResources().getString(R.string.home_test));
        // The order is settings, feedback, test, then about. Only this last item gets the bottom
        // background.
        LayoutInflater.from(this.context).inflate(R.layout.menu_item_view, this.menuArea);
        TextView aboutItem = (TextView) this.menuArea.getChildAt(this.menuArea.getChildCount() - 1);
        aboutItem.setOnClickListener(this.clickListener);
        aboutItem.setTag(3);
        aboutItem.setText(getResources().getString(R.string.about));
        aboutItem.setBackgroundResource(R.drawable.menu_bottom_item_bg);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }
}

/*
 * Builds a settings screen that lists ImageControlBase entries. At present the only candidate is a
 * WatermarkSetting, and it is added only when isValid() says so. SettingAdapter shows each entry's
 * tag as the row title and gives a WatermarkSetting row's right-side ImageView to bindToggle.
 * Tapping a row reads the entry back through the adapter and calls its process().
 */
package cn.garrilix.motu.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrilix.motu.photowonder.BaseActivity;
import cn.garrilix.motu.view.TopBarLayout;

import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

import app.editor.ImageControlBase;
import app.editor.WatermarkSetting;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public ListView listView;
    public SettingAdapter adapter;
    public List<ImageControlBase> settingItems;
    public ImageControlBase item;

    /**
     * Must run after setContentView, because findViewById resolves against the inflated
     * collage_setting_activity layout; listView stays null until this has run.
     */
    public final void initViews() {
        TopBarLayout topBar = findViewById(R.id.top_bar);
        topBar.setOnBackClickListener(new TopBarLayout.BackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_setting_activity);

        initViews();
        // The list is filled before the adapter is made; if the watermark setting is not valid,
        // the list stays empty and the screen shows no rows.
        settingItems = new ArrayList<ImageControlBase>();
        item = new WatermarkSetting(this);
        if(item.isValid()){
            settingItems.add(item);
        }

        // The adapter keeps a reference to settingItems, not a copy, so both share one list.
        adapter = new SettingAdapter(this,settingItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, so the position maps straight to the order of
        // settingItems.
        ImageControlBase controlBase = (ImageControlBase) parent.getAdapter().getItem(position);
        controlBase.process();
    }

    @Override
    public String getPageName() {
        return "page_setting";
    }

    public class SettingAdapter extends BaseAdapter{

        public Context context;
        public List<ImageControlBase> items;
        public SettingAdapter(Context context,List<ImageControlBase> items){
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // The position must lie in 0..getCount()-1, since List.get throws for anything outside
            // that range.
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from the position and ignores the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageControlBase controlBase = (ImageControlBase) getItem(position);
            // A recycled row is reused as it is; the row layout is inflated only when no view is
            // passed in.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.setting_item_layout,parent,false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.txt_title);
            // A null item gives an empty title instead of a NullPointerException.
            textView.setText(controlBase != null ? controlBase.getTag() : "");
            // Only WatermarkSetting rows get their right indicator bound; other items leave that
            // ImageView as the row layout or the last binding left it.
            if(controlBase instanceof WatermarkSetting){
                WatermarkSetting setting = (WatermarkSetting) controlBase;
                ImageView rightIndicate = (ImageView) convertView.findViewById(R.id.iv_right_indicate);
                setting.bindToggle(rightIndicate);
            }

            return convertView;
        }
    }
}

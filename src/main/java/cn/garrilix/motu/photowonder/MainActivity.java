package cn.garrilix.motu.photowonder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garrilix.motu.permission.PermissionBaseActivity;
import cn.garrilix.motu.setting.SettingPopMenuDialog;
import cn.garrilix.motu.view.ConcealDialog;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selfie.beautycam.camera.makeup.R;

import java.util.ArrayList;
import java.util.List;

import app.editor.ActivityFlags;
import app.editor.BannerHolder;
import app.editor.BaseClickAdapter;
import app.editor.GlobalConfig;
import app.editor.ItemViewHolder;
import app.editor.MainEntryBinder;
import app.editor.OlderVideoItem;
import app.editor.PromoItemAdapter;
import app.editor.StatsReporter;
import app.editor.SubscribeConfig;
import app.editor.SubscribeFooterAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen at route "/main/home": a list of BaseClickAdapter items (the banner, the
 * editor, makeup camera and recommend entries, the two effect video cards, the promo tiles and,
 * when switched on, the subscribe footer), and a menu button. On a first open it shows the welcome
 * (conceal) dialog; when opened with permissions still missing it shows the permission dialog.
 */
@Route(path = "/main/home")
public class MainActivity extends PermissionBaseActivity implements View.OnClickListener {

    /** The permissions to ask for again on arrival. */
    public static final String EXTRA_PERMISSIONS = "main_permissions";

    /**
     * The promo tiles: picture, title and PromoItemAdapter tag.
     */
    public static final int[][] PROMO_TILES = {
            {R.drawable.rec_hair, R.string.promo_hair_dye, 16},
            {R.drawable.rec_makeup, R.string.promo_makeup_look, 3},
            {R.drawable.rec_filter, R.string.promo_edit_photo, 2},
            {R.drawable.rec_graffiti, R.string.promo_graffiti, 14},
            {R.drawable.sticker_banner1, R.string.promo_sticker_pack, 4},
            {R.drawable.beauty_banner, R.string.promo_smooth_skin, 1},
            {R.drawable.main_rec_native1, R.string.promo_makeup_style, 6},
            {R.drawable.sticker_banner2, R.string.promo_sticker_pack, 5},
            {R.drawable.beauty_banner, R.string.promo_beauty_face, 7},
            {R.drawable.sticker_banner3, R.string.promo_sticker_pack, 8},
            {R.drawable.frame_banner, R.string.promo_slim_body, 9},
            {R.drawable.frame_banner, R.string.promo_long_legs, 10},
            {R.drawable.frame_banner, R.string.promo_body_shape, 11},
            {R.drawable.beauty_banner, R.string.promo_bright_eyes, 12},
            {R.drawable.album_banner, R.string.promo_water_reflection, 13},
            {R.drawable.album_banner, R.string.promo_remover, 15},
    };

    public RecyclerView homeList;
    public List<BaseClickAdapter> items = new ArrayList<BaseClickAdapter>();
    public BannerHolder bannerHolder;
    public List<OlderVideoItem> videoItems = new ArrayList<OlderVideoItem>();
    public SettingPopMenuDialog menuDialog;
    public ConcealDialog concealDialog;

    /**
     * Opens home and shows the permission dialog for denied (none when null).
     */
    public static void startWithDeniedPermissionsFrom(Activity activity, String[] denied, String fromPage) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("from_page", fromPage);
        if (denied != null) {
            intent.putExtra(EXTRA_PERMISSIONS, denied);
        }
        activity.startActivity(intent);
    }

    public static void startWithDeniedPermissions(Activity activity, String[] denied) {
        startWithDeniedPermissionsFrom(activity, denied, null);
    }

    public static void startForPermissions(Activity activity, String[] permissions) {
        startWithDeniedPermissionsFrom(activity, permissions, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_menu_btn).setOnClickListener(this);
        buildItems();
        homeList = (RecyclerView) findViewById(R.id.main_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position) instanceof PromoItemAdapter ? 1 : 2;
            }
        });
        homeList.setLayoutManager(layoutManager);
        homeList.setAdapter(new HomeAdapter());

        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        if (!GlobalConfig.getInstance(this).isConcealConfirmed()) {
            concealDialog = new ConcealDialog(this);
            concealDialog.show();
        }
    }

    public final void buildItems() {
        bannerHolder = new BannerHolder();
        items.add(bannerHolder);
        items.add(new MainEntryBinder());
        videoItems.add(new OlderVideoItem("", "", "old", R.drawable.funface_home));
        videoItems.add(new OlderVideoItem("", "", "trending", R.drawable.funface_home));
        items.addAll(videoItems);
        for (int[] tile : PROMO_TILES) {
            items.add(new PromoItemAdapter(tile[0], getString(tile[1]), tile[2]));
        }
        if (SubscribeConfig.isSubscribeEntryEnabled()) {
            items.add(new SubscribeFooterAdapter());
        }
    }

    /**
     * The layout of one item's row, which is also its view type.
     */
    public static int layoutOf(BaseClickAdapter item) {
        if (item instanceof BannerHolder) {
            return R.layout.main_banner_item;
        } else if (item instanceof MainEntryBinder) {
            return R.layout.main_entry_item;
        } else if (item instanceof OlderVideoItem) {
            return R.layout.main_video_item;
        } else if (item instanceof PromoItemAdapter) {
            return R.layout.main_promo_item;
        }
        return R.layout.main_footer_item;
    }

    /**
     * Hands each row to its item, which binds the views and their clicks.
     */
    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return layoutOf(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            items.get(position).bindViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Reports a notification that opened home (noti_id and noti_create_time from the router, or
     * the NotifySDK tag), and asks for the permissions the caller passed.
     */
    public final void handleIntent(Intent intent) {
        int notiId = intent.getIntExtra("noti_id", -1);
        String notifySdk = intent.getStringExtra("NotifySDK");
        if (notiId != -1 || !TextUtils.isEmpty(notifySdk)) {
            JSONObject json = new JSONObject();
            try {
                json.put("from", getFromPage());
                json.put("noti_id", notiId);
                json.put("noti_create_time", intent.getLongExtra("noti_create_time", 0L));
                json.put("sdk", notifySdk);
                StatsReporter.getInstance(this).sendEvent("noti_click", json);
            } catch (JSONException e) {
            }
        }
        String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions != null && permissions.length > 0) {
            requestPermissionsSafely(permissions);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_menu_btn) {
            menuDialog = new SettingPopMenuDialog(this);
            menuDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityFlags.markActive(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving home, most often for the store: its pictures start loading now.
        ActivityFlags.deactivate(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityFlags.markStopped(this);
        if (bannerHolder != null) {
            bannerHolder.stopBanner();
        }
    }

    @Override
    public void onDestroy() {
        for (OlderVideoItem item : videoItems) {
            item.releaseVideo();
        }
        ActivityFlags.markInactive(this);
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "page_main";
    }
}

package app.editor;

import android.content.res.AssetManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selfie.beautycam.camera.makeup.R;
import com.zalratec.motionstickerlib.display.MsResourcesInfo;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * One entry of the motion-sticker camera's sticker list. A sticker is a folder holding icon.png
 * and one sub-folder per animated part (its PNG frames); the folder is in the app's assets
 * (msdata/ID), in the sticker cache after a download, or not there yet for a sticker of the
 * server list, which then knows its zip to download. The blank first entry (id "default") stands
 * for no sticker.
 */
public class StickerIcon {
    public static final String DEFAULT_ID = "default";
    public static final String ICON_FILE = "icon.png";

    public String stickerId;
    /** The sticker's folder: an asset path when fromAssets, else a file path. */
    public String path;
    public boolean fromAssets;
    public boolean downloaded;
    public boolean selected;
    public String zipUrl;
    public String iconUrl;
    public long size;
    /** A sticker the host app shows with a view of its own instead of an icon; none here. */
    public View customView;

    /** The "no sticker" entry. */
    public StickerIcon() {
        this(DEFAULT_ID, null, false);
    }

    /**
     * A sticker whose folder is already there, in the assets when fromAssets is set.
     */
    public StickerIcon(String stickerId, String path, boolean fromAssets) {
        this.stickerId = stickerId;
        this.path = path;
        this.fromAssets = fromAssets;
        this.downloaded = true;
    }

    /**
     * A sticker of the server's list: id, baseurl, icon, zipurl and size; it counts as downloaded
     * once its folder holds the icon.
     */
    public static StickerIcon fromJson(JSONObject json) {
        String id = json.optString("id");
        String base = json.optString("baseurl");
        StickerIcon icon = new StickerIcon(id, AppPaths.getStickerDir() + id, false);
        icon.zipUrl = base + json.optString("zipurl");
        icon.iconUrl = base + json.optString("icon");
        icon.size = json.optLong("size");
        icon.downloaded = new File(icon.path, ICON_FILE).exists();
        return icon;
    }

    public String getStickerId() {
        return stickerId;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public long getSize() {
        return size;
    }

    public boolean isBuiltIn() {
        return customView == null;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * After a download attempt: on success the sticker is read from its cache folder.
     */
    public void updatePaths(boolean downloaded) {
        this.downloaded = downloaded;
        if (downloaded) {
            fromAssets = false;
            path = AppPaths.getStickerDir() + stickerId;
        }
    }

    public void bindLayout(RelativeLayout container) {
        if (customView != null) {
            container.addView(customView);
        }
    }

    public void reset() {
        selected = false;
    }

    /** The icon to show: the one in the folder once there, else the server's. */
    public Object iconModel() {
        if (DEFAULT_ID.equals(stickerId)) {
            return R.drawable.ms_sticker_none;
        }
        if (!downloaded) {
            return iconUrl;
        }
        return fromAssets ? "file:///android_asset/" + path + "/" + ICON_FILE
                : new File(path, ICON_FILE);
    }

    public void loadIcon(ImageView view) {
        Glide.with(view).load(iconModel()).into(view);
    }

    public void loadCircleIcon(ImageView view) {
        Glide.with(view).load(iconModel()).apply(RequestOptions.circleCropTransform()).into(view);
    }

    /**
     * The sticker's parts, one per sub-folder with its number of PNG frames; null for no sticker
     * or a sticker not downloaded yet.
     */
    public MsResourcesInfo getResourcesInfo() {
        if (DEFAULT_ID.equals(stickerId) || !downloaded || path == null) {
            return null;
        }
        MsResourcesInfo info = new MsResourcesInfo();
        info.id = stickerId;
        info.loadOption = fromAssets ? MsResourcesInfo.LOAD_FROM_ASSETS : MsResourcesInfo.LOAD_FROM_FILE;
        for (String part : list(path)) {
            int frames = 0;
            for (String name : list(path + "/" + part)) {
                if (name.endsWith(".png")) {
                    frames++;
                }
            }
            if (frames > 0) {
                MsResourcesInfo.MsSubResourcesInfo sub = new MsResourcesInfo.MsSubResourcesInfo();
                sub.name = part;
                sub.folder = path;
                sub.frameCount = frames;
                sub.loadOption = info.loadOption;
                info.subResources.put(part, sub);
            }
        }
        return info;
    }

    public final String[] list(String dir) {
        String[] names = null;
        if (fromAssets) {
            try {
                AssetManager assets = MotionSticker.getInstance().getContext().getAssets();
                names = assets.list(dir);
            } catch (IOException e) {
                Logger.logWarning("StickerIcon", "can't list " + dir, e);
            }
        } else {
            names = new File(dir).list();
        }
        return names == null ? new String[0] : names;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StickerIcon && stickerId != null
                && stickerId.equals(((StickerIcon) o).stickerId);
    }

    @Override
    public int hashCode() {
        return stickerId == null ? 0 : stickerId.hashCode();
    }
}

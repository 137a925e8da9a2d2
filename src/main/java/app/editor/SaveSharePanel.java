/*
 * Builds the result-page card that previews the saved image and offers save and share actions.
 * createView inflates the layout once, and setupViews wires it up. The save item opens the image
 * picker in pick mode, and up to three share views show the icons of the first share targets from
 * ShareMenu. A share click checks free storage, logs a stats event for the target type, and starts
 * a deep-link activity carrying the image URI, text and target id in a bundle.
 */
package app.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.editor.ToastUtils;
import cn.garrilix.lib.exception.OtherException;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import cn.garrilix.lib.utils.ImageFileUtilsCompat;

/**
 * 加载保存和分享组件
 */
public class SaveSharePanel extends PanelView {
    /**
     * Used both for the thumbnail and as the ShareURI passed to the share activity.
     */
    public Uri imageUri = null;
    public String shareUrl = null;
    public String shareText = "";
    public String shareTitle = null;
    public String shareDesc = null;
    /**
     * A value of 3 switches launchShareIntent into link sharing with title, description and URL
     * text.
     */
    public int shareType;

    public View rootView;
    public Activity activity;
    public List<ShareLauncher> shareItems;
    public List<View> shareItemViews;

    public SaveSharePanel(Activity activity, int shareType, Uri imageUri, String shareUrl,
                          String shareText, String shareTitle, String shareDesc) {
        super(activity);
        this.imageUri = imageUri;
        this.shareType = shareType;
        this.shareUrl = shareUrl;
        this.shareText = shareText;
        this.shareTitle = shareTitle;
        this.shareDesc = shareDesc;
        this.activity = activity;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflates and wires the view only once; later calls return the same view, so listeners
        // are not attached twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.result_page_save_and_share_card_layout, null);
            setupViews();
        }
        return rootView;
    }

    @Override
    public boolean shouldShowPanel() {
        return super.shouldShowPanel();
    }

    /**
     * Requires rootView to be inflated already; it is called only from createView.
     */
    public final void setupViews() {
        rootView.findViewById(R.id.save_item_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.getInstance(SaveSharePanel.this.context).reportEvent("rp_sck", "rp_scck");

                // 定位相册
                Intent intent = new Intent();
                // These extras open the picker in pick mode showing the saved path, and tag the
                // caller as the saved preview.
                intent.putExtra("is_pick_mode", true);
                intent.putExtra("clear_status", false);
                intent.putExtra("ImagePicker.ReturnDirectly", true);
                intent.putExtra("show_saved_path", true);
                intent.putExtra("is_from", "SavedPreview");

                intent.setClass(SaveSharePanel.this.context, ImagePickerActivity.class);

                SaveSharePanel.this.context.startActivity(intent);
            }
        });

        // The thumbnail decode is bounded to the card image width in both dimensions.
        int saveCardImgWidth = context.getResources().getDimensionPixelOffset(R.dimen.result_page_save_card_img_width);

        try {
            // Decode failures are swallowed, which leaves the ImageView empty.
            Bitmap bmp = MediaImageUtils.decodeBitmap(MainApplication.getAppInstance(), imageUri, saveCardImgWidth, saveCardImgWidth);
            ((ImageView) rootView.findViewById(R.id.save_img)).setImageBitmap(bmp);
        } catch (OtherException e) {
        } catch (FileNotFoundException e) {
        }

        // At most three targets are loaded, matching the three item views.
        shareItems = loadShareItems(3);

        shareItemViews = new ArrayList<View>();
        shareItemViews.add(rootView.findViewById(R.id.share_item_1));
        shareItemViews.add(rootView.findViewById(R.id.share_item_2));
        shareItemViews.add(rootView.findViewById(R.id.share_item_3));

        // A null list wires nothing; with fewer targets than views, the extra views keep their
        // layout defaults and get no listener.
        for (int i = 0; shareItems != null && i < shareItemViews.size() && i < shareItems.size(); i++) {
            View item = shareItemViews.get(i);
            final ShareLauncher share = shareItems.get(i);
            ((ImageView) item.findViewById(R.id.share_table_icon)).setImageResource(share.getShareMode());

            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When storage is full, a toast is shown and the click stops before any stats
                    // or share step.
                    if (ImageFileUtilsCompat.isSdcardFull()) {
                        ToastUtils.showShortToastRes(R.string.sdcard_full_text);
                        return;
                    }
                    try {
                        // The item is looked up by index at click time, not taken from the share
                        // captured for the icon.
                        ShareLauncher item = shareItems.get(index);
                        reportShareEvent(item);
                        launchShareIntent(item, imageUri);
                    } catch (NullPointerException e) {
                        // A NullPointerException during the share is printed and the click is
                        // ignored.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Trims the list returned by buildShareList in place, from the end; -1 keeps every target. For
     * example, with 5 targets and a count of 3, indices 4 and then 3 are removed, keeping the
     * first three.
     */
    public final List<ShareLauncher> loadShareItems(int shareItemCount) {
        List<ShareLauncher> shareList;
        List<ShareLauncher> listShares = ShareMenu.buildShareList(activity);
        if (listShares == null) {
            return null;
        }
        if (shareItemCount == -1) {
            shareList = listShares;
        } else {
            shareList = listShares;
            while (shareList.size() > shareItemCount) {
                shareList.remove(shareList.size() - 1);
            }
        }
        return shareList;
    }

    /**
     * Only the three handler classes checked here log an event; other share types send nothing.
     */
    public final void reportShareEvent(ShareLauncher share) {
        //Facebook
        if (share instanceof FacebookShareHandler) {
            StatsReporter.getInstance(context).reportEvent("rp_shck", "rp_shcfck");
            //Instagram
        } else if (share instanceof InstagramShareHandler) {
            StatsReporter.getInstance(context).reportEvent("rp_shck", "rp_shcick");
        } else if (share instanceof MoreShare) {
            StatsReporter.getInstance(context).reportEvent("rp_shck", "rp_shcmck");
        }
    }

    public final void launchShareIntent(ShareLauncher share, Uri shareURI) {
        // Opens a deep link rather than a target app directly; its result comes back to the
        // activity's onActivityResult with request code 100.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sampleapp://share.example/send_share"));
        Bundle args = new Bundle();
        if (shareURI != null) {
            args.putString("ShareURI", shareURI.toString());
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            args.putString("shareUrl", shareUrl);
        }
        String text = shareText;
        // Only for type 3 are ShareType 4, title and description added, and the URL merged into
        // the text. With URL u, empty text becomes "u ", "hi" becomes "hi u ", and text already
        // containing u is left unchanged.
        if (shareType == 3) {
            args.putInt("ShareType", 4);
            args.putString("shareTitle", shareTitle);
            args.putString("shareDesc", shareDesc);
            if (!TextUtils.isEmpty(shareUrl)) {
                if (TextUtils.isEmpty(text)) {
                    text = shareUrl + " ";
                } else if (!text.contains(shareUrl)) {
                    text += " " + shareUrl + " ";
                }
            }
        }
        args.putString("ShareText", text);
        args.putBoolean("full_screen", true);
        // ShareID tells the share activity which target was chosen.
        args.putInt("ShareID", share.getShareType());
        intent.putExtras(args);
        activity.startActivityForResult(intent, 100);
    }
}

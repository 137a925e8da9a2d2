/*
 * Builds intents for the app's own deep links and posts one custom notification for them.
 * showDeepLinkNotification picks the layout, icon and text by matching the URI against the three
 * link constants. It returns early when that kind of notification is switched off in PromptPrefs;
 * otherwise it posts under a fixed ID, sends a stats event for the known kinds and records the
 * show time. createDeepLinkIntent supplies the tap intent, and saveDeepLinkShown sends the stats
 * event.
 */
package app.editor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.garrilix.motu.photowonder.MainApplication;
import cn.garrilix.motu.utils.DeepLinkMiddleActivity;

import com.selfie.beautycam.camera.makeup.R;

import org.json.JSONException;
import org.json.JSONObject;

// 深度链接通知工具类
// 主要功能：
// 1. 创建深度链接Intent
// 2. 处理不同类型的深度链接通知（美妆、贴纸、滤镜等）
// 3. 发送通知并记录统计数据

public class DeepLinkNotifier
{
    // 应用包名
    public static final String PACKAGE_NAME = AppConfig.packageName;
    
    // 相机深度链接
    public static final String CAMERA_DEEPLINK = "LifieCamera" + "://" + PACKAGE_NAME + "/" + "cn.garrilix.gpucamera.ActivityGPUCamera"; // cn.garrilix.gpucamera.ActivityGPUCamera
    
    // 滤镜深度链接
    public static final String LVJING_DEEPLINK = "LifieCamera" + "://" + PACKAGE_NAME + "/" + "cn.garrilix.motu.imagepicker.ImagePickerActivity"; // cn.garrilix.motu.imagepicker.ImagePickerActivity
    
    // 贴纸深度链接
    public static final String STICKER_DEEPLINK = "LifieCamera" + "://" + PACKAGE_NAME + "/" + "cn.garrilix.motu.materialstore.StickerPackCloudPreviewActivity"; // cn.garrilix.motu.materialstore.StickerPackCloudPreviewActivity
    
    // 统计相关常量
    private static final String DEEPLINK_KEY = "deeplink_key";
    /**
     * Type values reported under deeplink_noti_show; an unrecognised URI gets an empty type and so
     * no stats event.
     */
    private static final String DEEPLINK_LVJING = "lvjing";
    private static final String DEEPLINK_Meizhuang = "meizhuang";
    private static final String DEEPLINK_Sticker = "sticker";
    
    // 通知ID
    private static final int NOTIFICATION_ID = 108;
    
    /**
     * 创建深度链接Intent
     * 
     * @param dataUri 深度链接URI
     * @return Intent对象，如果URI为空则返回null
     */
    public static Intent createDeepLinkIntent(String dataUri)
    {
        // The intent names DeepLinkMiddleActivity explicitly and carries the URI as ACTION_VIEW
        // data.
        Intent intent = null;

        // 检查URI是否为空
        if (!TextUtils.isEmpty(dataUri)) {
            Context appContext = MainApplication.getAppInstance().getApplicationContext();
            intent = new Intent(appContext, DeepLinkMiddleActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(dataUri));
            // 标记是从深度链接启动的
            intent.putExtra("from_deeplink", true);
            // 设置包名，确保Intent只能由本应用接收
            intent.setPackage(PACKAGE_NAME);
        }

        return intent;
    }
    
    /**
     * 保存深度链接通知显示记录
     * 
     * @param type 通知类型
     */
    public static void saveDeepLinkShown(String type)
    {
        JSONObject extraData = new JSONObject();
        
        // A JSONException is only printed; the event is still sent with whatever the object holds.
        try {
            extraData.put("deeplink_noti_show", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // 发送统计事件
        StatsReporter.getInstance( MainApplication.getAppInstance()).sendEvent(DEEPLINK_KEY, extraData);
    }
    
    /**
     * 显示深度链接通知
     * 
     * @param dataUri 深度链接URI
     */
    public static void showDeepLinkNotification(String dataUri)
    {
        // dataUri must not be null, because the equals checks below call methods on it. The
        // PendingIntent uses request code 108 with FLAG_CANCEL_CURRENT, so each call replaces the
        // pending intent made by the previous call.
        Context appContext = MainApplication.getAppInstance();
        Intent intent = createDeepLinkIntent(dataUri);
        
        // 创建PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 108, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        // 默认通知内容和图标
        String content = MainApplication.getAppInstance().getString(R.string.notification_lvjing_text);
        // These defaults stay in place for a URI that matches none of the three constants, which
        // still shows a notification with the filter text and icon.
        String type = "";
        int contentLayoutResId = R.layout.deeplink_notification_layout;
        int iconResId = R.drawable.lvjing_noti_icon;
        
        // 根据不同深度链接设置不同通知内容
        if (dataUri.equals(LVJING_DEEPLINK)) {
            // 滤镜通知
            if (!PromptPrefs.isFilterNotifyOn()) {
                // Returning here skips posting, the stats event and recordNotifyShown alike.
                return;
            }
            
            // Sets the same text as the default; for the filter link only type changes.
            content = MainApplication.getAppInstance().getString(R.string.notification_lvjing_text);
            type = DEEPLINK_LVJING;
            
        } else if (dataUri.equals(CAMERA_DEEPLINK)) {
            // 美妆相机通知
            if (!PromptPrefs.isMakeUpNotifyOn()) {
                return;
            }
            
            iconResId = R.drawable.meizhuang_noti_icon;
            contentLayoutResId = R.layout.deeplink_notification_layout_mz;
            content = MainApplication.getAppInstance().getString(R.string.notification_meizhuang_text);
            type = DEEPLINK_Meizhuang;
            
        } else if (dataUri.equals(STICKER_DEEPLINK)) {
            // 贴纸通知
            if (!PromptPrefs.isStickerNotifyOn()) {
                return;
            }
            
            iconResId = R.drawable.tiezhi_noti_icon;
            contentLayoutResId = R.layout.deeplink_notification_layout_sticker;
            content = MainApplication.getAppInstance().getString(R.string.notification_sticker_text);
            type = DEEPLINK_Sticker;
        }

        // 创建通知
        Notification notification = new Notification();
        
        // 创建自定义通知视图
        RemoteViews contentView = new RemoteViews(appContext.getPackageName(), contentLayoutResId);
        // The chosen layout must contain views with the ids notification_content and
        // notification_icon.
        contentView.setTextViewText(R.id.notification_content, content);
        contentView.setImageViewResource(R.id.notification_icon, iconResId);

        // 设置通知属性
        notification.icon = R.drawable.float_notify_small;
        notification.contentView = contentView;
        notification.contentIntent = pendingIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除

        // 获取NotificationManager并发送通知
        NotificationManager notificationManager = (NotificationManager)
                appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed ID means a new deep-link notification replaces any that is still shown rather
        // than adding another.
        notificationManager.notify(NOTIFICATION_ID, notification);
        
        // 记录通知显示
        if (!TextUtils.isEmpty(type)) {
            // Only the three known kinds are reported; recordNotifyShown below runs for every
            // posted notification.
            saveDeepLinkShown(type);
        }
        
        // 更新通知显示时间
        PromptPrefs.recordNotifyShown();
    }

}

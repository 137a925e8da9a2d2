/*
 * Routes a tap on a deep-link notification back into the app. onCreate first logs which of three
 * known deep-link strings arrived. It then builds a VIEW intent with the same data, limited to the
 * app's own package and marked with from_deeplink_noti, and picks how to launch it from shared app
 * state. The intent is handed to ImageAdapterActivity when that is running on the main menu,
 * parked in MakeupFlow when a flow is pending, or started directly. The activity finishes itself
 * in every branch and shows nothing.
 */
package cn.garrilix.motu.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.garrilix.motu.photowonder.BaseActivity;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;
import cn.garrilix.motu.photowonder.MainApplication;

import app.editor.AppConfig;
import app.editor.AppContext;
import app.editor.DeepLinkNotifier;
import app.editor.LayoutController;
import app.editor.MakeupFlow;
import app.editor.PromptPrefs;
import app.editor.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkMiddleActivity extends BaseActivity {

    @Override
    public String getPageName() {
        return "DeepLinkMiddleActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PromptPrefs.resetNotifyShownCount();
        // 统计
        String typeStr = "";
        String dataString = getIntent().getDataString();
        // Only exact matches to the three DeepLinkNotifier constants are counted. Any other data
        // string leaves typeStr empty, so no event is sent.
        if (dataString.equals(DeepLinkNotifier.LVJING_DEEPLINK)) {
            typeStr = "lvjing";
        } else if (dataString.equals(DeepLinkNotifier.CAMERA_DEEPLINK)) {
            typeStr = "meizhuang";
        } else if (dataString.equals(DeepLinkNotifier.STICKER_DEEPLINK)) {
            typeStr = "sticker";
        }
        if (!TextUtils.isEmpty(typeStr)) {
            reportDeepLink(typeStr);
        }

        if (ImageAdapterActivity.sIsRunning && LayoutController.isMainMenu) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(getIntent().getData());
            intent.setPackage(AppConfig.packageName);
            intent.putExtra("from_deeplink_noti", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This branch never calls startActivity. The intent is registered as
            // ImageAdapterActivity's exit action, then the exit broadcast is sent, so the action
            // has to be set before the broadcast goes out.
            ImageAdapterActivity.setExitAction(new ImageAdapterActivity.ExitIntentLauncher(intent));
            ImageAdapterActivity.sendExitBroadcast();
            finish();
        } else if (AppContext.hasPendingFlow()) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(getIntent().getData());
            intent.setPackage(AppConfig.packageName);
            intent.putExtra("from_deeplink_noti", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The pending-flow marker is cleared only after the intent has been parked in
            // MakeupFlow.
            MakeupFlow.setPendingLaunch(new MakeupFlow.PendingLaunch(intent));
            AppContext.clearPendingFlow();
            finish();
        }
        else {
            try {
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(getIntent().getData());
                intent.putExtra("from_deeplink_noti", true);
                intent.setPackage(AppConfig.packageName);
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
            }
            finish();
        }
    }

    public final void reportDeepLink(String typeStr) {
        JSONObject eventAttrs = new JSONObject();
        try {
            // A JSONException here is only printed; the event is still sent with whatever
            // eventAttrs holds.
            eventAttrs.put("deeplink_noti_click", typeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatsReporter.getInstance(MainApplication.getAppInstance()).sendEvent("deeplink_key", eventAttrs);
    }
}

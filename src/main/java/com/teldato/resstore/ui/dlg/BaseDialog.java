/*
 * Base for dialogs that log page events and pass the host page's pause and resume to subclass
 * hooks. The constructor picks pageName from the host page and registers lifecycle callbacks on
 * the Application. These callbacks react only to the host activity and are removed when it is
 * destroyed. show() records startTime and logs "rs_pg_rm". dismiss() closes the window only while
 * it is attached and logs "rs_pg_ps" with the milliseconds since show(). Subclasses supply the tag
 * through getPageTag().
 */
package com.teldato.resstore.ui.dlg;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.teldato.resstore.ui.BaseActivity;

import app.editor.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础弹窗类
 */
public abstract class BaseDialog extends Dialog {

    /**
     * 所属弹窗的页面名
     */
    public String pageName;

    /**
     * Set by show(). dismiss() subtracts it from the current time: shown at 1000 and dismissed at
     * 4500 logs 3500. It stays 0 until the first show().
     */
    public long startTime;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);

        // A BaseActivity host supplies its own tag, so events record which page opened the dialog.
        // Any other context gets the fixed tag below.
        if (context instanceof BaseActivity) {
            pageName = ((BaseActivity) context).getPageTag();
        } else {
            pageName = "rs_pg_unk";
        }

        // Only activity contexts get callbacks. Because the callback is registered for the whole
        // application, each method compares the activity with this dialog's context.
        if (context instanceof Activity) {
            Application application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity.equals(context)) {
                        onHostPaused();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity.equals(context)) {
                        onHostResumed();
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Removing the callback when the host is destroyed stops the application from
                    // holding it, and the dialog it captures, after the page is gone.
                    if (activity.equals(context)) {
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        }
    }

    // 宿主页面暂停时回调
    public void onHostPaused() {
    }

    // 宿主页面恢复时回调
    public void onHostResumed() {
    }

    @Override
    public void dismiss() {
        Window window = getWindow();
        // With no window the method returns early, so neither the close nor the event happens.
        if (window == null) {
            return;
        }

        // super.dismiss() runs only while the decor view has a parent. The event below is logged
        // in both cases.
        View decorView = window.getDecorView();
        if (decorView != null && decorView.getParent() != null) {
            super.dismiss();
        }

        // "st" is the elapsed milliseconds since show(). A JSONException drops the event silently.
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("pgtg", getPageTag());
            eventObj.put("frm", pageName);
            eventObj.put("st", (System.currentTimeMillis() - startTime));

            EventTracker.log(getContext(), "rs_pg_ps", eventObj);
        } catch (JSONException e) {
        }
    }

    @Override
    public void show() {
        super.show();

        // startTime is set even for an empty tag, so dismiss() can still measure. Only this show
        // event is skipped, and dismiss() logs without checking the tag.
        startTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(getPageTag())) {
            return;
        }

        JSONObject eventObj = new JSONObject();
        try {
            eventObj.put("pgtg", getPageTag());
            eventObj.put("frm", pageName);
        } catch (JSONException e) {
        }
        EventTracker.log(getContext(), "rs_pg_rm", eventObj);
    }

    /**
     * The tag that names this dialog in events. If it is empty or null, show() logs nothing.
     */
    public abstract String getPageTag();
}

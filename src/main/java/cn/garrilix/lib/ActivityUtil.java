package cn.garrilix.lib;

import app.editor.ToastUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selfie.beautycam.camera.makeup.R;

import java.util.List;

public class ActivityUtil {
    /**
     * Launches the first activity the package lists for ACTION_MAIN.
     */
    public static void doStartApplicationWithPackageName(Context ctx, String packagename) {
        doStartApplicationWithPackageNameAndClassname(ctx, packagename, null);
    }

    /**
     * A null or empty className uses the first ACTION_MAIN activity found in the package. A
     * package that is not installed shows a toast and returns.
     */
    public static void doStartApplicationWithPackageNameAndClassname(Context ctx, String packagename, String className) {
        PackageInfo packageinfo = null;
        try {
            packageinfo = ctx.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageinfo == null) {
            ToastUtils.showShortToastText(packagename + " not install");
            return;
        }

        // Only the action and package are set, so the query can return every ACTION_MAIN activity
        // of the package, not just the launcher one.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.setPackage(packageinfo.packageName);

        List<ResolveInfo> resolveinfoList = ctx.getPackageManager().queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
        	String packageName = resolveinfo.activityInfo.packageName;
        	// If the param is set, use it
        	String activityName = (TextUtils.isEmpty(className) ? resolveinfo.activityInfo.name : className);

            Intent intent = new Intent(Intent.ACTION_MAIN);

            // setFlags replaces any existing flags rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            ComponentName cn = new ComponentName(packageName, activityName);

            intent.setComponent(cn);
            ctx.startActivity(intent);

        }
    }

    /**
     * Only the image-capture and get-content actions get a message; other actions fail without
     * one.
     */
    private static void showErrorToast(String action) {
        if(MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            ToastUtils.showLongToastRes(R.string.start_fail_image_capture);
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            ToastUtils.showLongToastRes(R.string.start_fail_get_content);
        }
    }

    /**
     * To detect whether the intent can be started.
     *
     * @param errorMsgId message shown when no app handles the intent
     * @return false if the intent can't be handled by any app.
     */
    public static boolean tryStartActivity(Context context, Intent intent, int errorMsgId) {
    	// Only ActivityNotFoundException is caught; any other failure reaches the caller.
    	try {
            context.startActivity(intent);
            return true;
        } catch(ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showLongToastRes(errorMsgId);
            return false;
        }
    }

    /**
     * To detect whether the intent can be started for result.
     *
     * @param requestCode request code passed to startActivityForResult
     * @param errorMsgId message shown when no app handles the intent
     * @return false if the intent can't be handled by any app.
     */
    public static boolean tryStartActivityForResult(Activity activity, Intent intent, int requestCode, int errorMsgId) {
    	try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch(ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showLongToastRes(errorMsgId);
            return false;
        }
    }

    /**
     * True when the activity can no longer show anything: none, finishing or destroyed.
     */
    public static boolean isUnusable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean tryStartActivity(Context ctx, Intent i) {
        try {
            ctx.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
        	e.printStackTrace();
        	// A toast appears only for http or https data; other failed intents just return false.
        	Uri uriData = i.getData();
        	// if the uri is a url
        	if (uriData != null && (uriData.toString().startsWith("http://") ||
        			uriData.toString().startsWith("https://"))) {
        		ToastUtils.showLongToastRes(R.string.website_open_error);
        	}
        	return false;
        }
    }

    /**
     * Failure is reported through showErrorToast, chosen by the intent's action.
     */
    public static boolean tryStartActivityForResult(Activity activity, Intent intent, int requestCode) {
    	try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
        	e.printStackTrace();
        	showErrorToast(intent.getAction());
        	return false;
        }
    }
}

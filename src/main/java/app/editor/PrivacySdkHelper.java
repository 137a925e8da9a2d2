package app.editor;

import android.content.Context;

import cn.garrilix.motu.photowonder.WebViewActivity;

import com.selfie.beautycam.camera.makeup.R;

/**
 * Shows the list of third-party SDKs the app uses and what each of them collects, as a page in
 * WebViewActivity.
 */
public class PrivacySdkHelper {
    public static final String SDK_LIST_URL = "http://pages.example/legal/privacy-sdk.htm";

    private final Context context;

    private PrivacySdkHelper(Context context) {
        this.context = context;
    }

    public static PrivacySdkHelper getInstance(Context context) {
        return new PrivacySdkHelper(context);
    }

    public void show() {
        WebViewActivity.start(context, SDK_LIST_URL, context.getString(R.string.privacy_sdk_list));
    }
}

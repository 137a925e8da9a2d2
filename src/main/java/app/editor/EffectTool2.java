package app.editor;

import android.content.Context;

import com.selfie.beautycam.camera.makeup.R;
import com.valvatec.checker.ui.ConsentActivity;

/**
 * The consent tool made by ToolFactory. Its settings are given first; setting the callback, the
 * last step, launches ConsentActivity, which answers the callback.
 */
public class EffectTool2 {

    public Context context;
    public boolean privacyCheck;
    public String privacyUrl;
    public int layoutRes = R.layout.gdpr_activity_consent;

    public EffectTool2(Context context) {
        this.context = context;
    }

    /**
     * With the check on, the consent screen shows only in a region that requires consent.
     */
    public void setPrivacyCheck(boolean check) {
        privacyCheck = check;
    }

    public void setPrivacyUrl(String url) {
        privacyUrl = url;
    }

    public void setToggleCallback(ToolFactory.ToggleCallback callback) {
        ConsentActivity.launch(context, privacyCheck, layoutRes, privacyUrl, callback);
    }
}

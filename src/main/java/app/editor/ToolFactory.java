package app.editor;

import android.content.Context;

/**
 * Entry to the consent tool (com.valvatec.checker). The splash asks it on a first run whether
 * consent is already settled and, if not, builds the tool that shows the consent screen.
 */
public class ToolFactory {

    /**
     * Answers the consent screen: true when the user agreed (or no screen was needed), false when
     * the user backed out.
     */
    public interface ToggleCallback {
        void onToggled(boolean open);
    }

    /**
     * True once the user has agreed, so nothing more needs asking.
     */
    public static boolean isSupported(Context context) {
        return ConsentPrefs.isPersonalizedEnabled(context);
    }

    public static EffectTool2 createEffectTool(Context context) {
        return new EffectTool2(context);
    }
}

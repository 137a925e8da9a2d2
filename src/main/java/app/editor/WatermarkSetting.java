/*
 * A settings entry that flips the watermark preference and shows its state on a toggle image.
 * bindToggle stores the toggle, picks the on or off drawable from the preference and logs the
 * state. process inverts the preference and rebinds the stored toggle, so bindToggle must be
 * called first.
 */
package app.editor;

import android.content.Context;
import android.widget.ImageView;

import cn.garrilix.motu.photowonder.MainApplication;

import com.selfie.beautycam.camera.makeup.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WatermarkSetting extends ImageControlBase {
    public WatermarkSetting(Context context) {
        super(context);
    }

    @Override
    public String getTag() {
        return context.getResources().getString(R.string.setting_item_water_mark);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void process() {
        boolean hasWatermark = AppPrefs.isWatermarkAdded();
        hasWatermark = !hasWatermark;
        AppPrefs.setWatermarkAdded(hasWatermark);

        bindToggle(toggle);
    }

    public void bindToggle(ImageView toggle) {
        this.toggle = toggle;

        boolean hasWatermark = AppPrefs.isWatermarkAdded();
        toggle.setImageResource(hasWatermark ?
                R.drawable.toggle_button_on : R.drawable.toggle_button_off);

        // The state is logged as "1" for on and "2" for off, once per bind, which includes each
        // process call.
        String state = hasWatermark ? "1": "2";

        logState(state);
    }

    public void logState(String state) {
        JSONObject logJSON = new JSONObject();
        try {
            // If put fails, sendEvent is skipped and the exception is dropped.
            logJSON.put("st", state);

            StatsReporter.getInstance(MainApplication.getAppInstance())
                    .sendEvent("wm_st", logJSON);
        } catch (JSONException e) {

        }
    }

    public ImageView toggle;
}

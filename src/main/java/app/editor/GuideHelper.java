package app.editor;

import android.app.Activity;
import android.content.Intent;

import com.selfie.beautycam.camera.makeup.R;

import cn.fenlavo.motu.photowonder.FunctionGuideActivity;

/**
 * Opens the how-to page of an editor tool (type 0 scrawl and mosaic, 1 brush tools, 2 water
 * reflection; all share one page); a tap on the page closes it.
 */
public class GuideHelper {

    public void showGuide(Activity activity, int type) {
        Intent intent = new Intent(activity, FunctionGuideActivity.class);
        intent.putExtra("layoutResource", R.layout.function_guide_layout);
        activity.startActivity(intent);
    }
}

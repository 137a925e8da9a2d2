package app.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.photowonder.ImageAdapterActivity;

import java.io.File;

/**
 * The app's side of the motion-sticker camera, handed to MotionSticker.init at start-up: a
 * picture taken there opens in the editor, the camera's album button opens the picker, errors
 * are logged.
 */
public class MotionStickerCallback implements MotionSticker.StickerCallback,
        MotionSticker.ErrorListener {
    private static final String TAG = "MotionStickerCallback";
    public static final String RESULT_FROM = "MotionStickerActivity";

    /**
     * Opens the picture (a file path) in the editor and closes the camera; without a picture the
     * camera just closes.
     */
    @Override
    public void onShareResult(Activity activity, boolean success, String path, String type,
            int from, Bundle bundle) {
        if (success && path != null) {
            ImageAdapterActivity.startEditor(activity, Uri.fromFile(new File(path)), true, 0,
                    RESULT_FROM);
        }
        activity.finish();
    }

    /** The camera's album button: pick a photo instead of taking one. */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        if (savedInstanceState != null) {
            intent.putExtra("extr_nx_act_bndl", savedInstanceState);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onFocusChanged(Activity activity, boolean hasFocus) {
    }

    @Override
    public void onStickerCount(int count) {
        Logger.debug(TAG, "stickers shown: %d", count);
    }

    @Override
    public void onViewCount(int count) {
        Logger.debug(TAG, "extra filter views: %d", count);
    }

    @Override
    public void onError(Throwable throwable) {
        Logger.logError(TAG, throwable);
    }
}

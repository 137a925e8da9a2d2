package com.zalratec.motionstickerlib.cameraui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A button icon of the motion-sticker camera that is drawn light over the preview and dark over
 * the white bars around a smaller preview.
 */
public class MsThemeImageView extends ImageView {
    public static final int LIGHT_COLOR = Color.WHITE;
    public static final int DARK_COLOR = 0xFF333333;

    public boolean light = true;

    public MsThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThemeMode(true);
    }

    public void setThemeMode(boolean light) {
        this.light = light;
        setColorFilter(light ? LIGHT_COLOR : DARK_COLOR, PorterDuff.Mode.SRC_IN);
    }
}

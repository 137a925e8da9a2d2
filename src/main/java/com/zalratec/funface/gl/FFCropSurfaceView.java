/*
 * A GLSurfaceView subclass that runs the base init() through super and then its own empty
 * initCropView in both constructors.
 */
package com.zalratec.funface.gl;

import android.content.Context;
import android.util.AttributeSet;

public class FFCropSurfaceView extends FFBaseSurfaceView {
    public FFCropSurfaceView(Context context) {
        super(context);
        initCropView();
    }

    public FFCropSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCropView();
    }

    private void initCropView() {

    }

}

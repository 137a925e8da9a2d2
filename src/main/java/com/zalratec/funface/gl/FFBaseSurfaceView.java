/*
 * A GLSurfaceView whose two constructors both call init(), which is final so subclasses cannot
 * replace it, and is empty.
 */
package com.zalratec.funface.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class FFBaseSurfaceView extends GLSurfaceView {
    public FFBaseSurfaceView(Context context) {
        super(context);
        init();
    }

    public FFBaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {

    }

}

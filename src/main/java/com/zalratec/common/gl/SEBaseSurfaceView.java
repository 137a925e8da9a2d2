/*
 * GLSurfaceView base for layout inflation. Its constructor calls init(), which is final and empty,
 * so subclasses cannot replace that step.
 */
package com.zalratec.common.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * OpenGLES SurfaceView基类
 */
public class SEBaseSurfaceView extends GLSurfaceView {

    public SEBaseSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //初始化
    public final void init() {

    }
}

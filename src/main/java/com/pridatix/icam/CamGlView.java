/*
 * A GLSurfaceView for an OpenGL ES 2 context with an 8-bit RGBA config and a translucent surface,
 * which redraws the given renderer only when asked.
 */
package com.pridatix.icam;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

class CamGlView extends GLSurfaceView {

    public CamGlView(Context context, EngineRenderer renderer) {
        super(context);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
}

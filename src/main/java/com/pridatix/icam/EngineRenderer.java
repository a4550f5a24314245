/*
 * Forwards GLSurfaceView surface-size changes and each frame draw to the shared Engine; surface
 * creation needs no work here.
 */
package com.pridatix.icam;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class EngineRenderer implements GLSurfaceView.Renderer {

    /**
     * Passing null relies on Engine.get having already been called with a real context.
     */
    Engine engine = Engine.get(null);

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        engine.surface(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        engine.draw();
    }
}

/*
 * Bridges Java to the native Pridatix library: loading the class loads the libraries, the first
 * get creates the single instance and runs native create with the assets and files directory, and
 * the other native methods are called on that instance. Native code reports back through callback,
 * which turns each call into a local broadcast.
 */
package com.pridatix.icam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class Engine {

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("Pridatix");
    }

    private static Engine instance;
    private Context context;

    /**
     * The first call must pass a non-null context; later calls return the existing instance and
     * ignore the argument, which is what lets EngineRenderer pass null.
     */
    public static Engine get(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the calling
            // activity.
            context = context.getApplicationContext();
            instance = new Engine();
            instance.context = context;
            instance.create(context, context.getAssets(), FileUtils.getFilesDirPath(context));
        }
        return instance;
    }

    private Engine() {
    }

    /**
     * Repackages the arguments as an Intent with action "callback" and hands it to the
     * stored context's LocalBroadcastManager. Receivers must read the extras under these exact keys.
     */
    public void callback(int type, int intArg0, int intArg1, String strArg0, String strArg1) {
        Intent intent = new Intent("callback");
        intent.putExtra("type", type);
        intent.putExtra("intArg0", intArg0);
        intent.putExtra("intArg1", intArg1);
        intent.putExtra("strArg0", strArg0);
        intent.putExtra("strArg1", strArg1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    native void create(Context context, Object assets, String filesDir);
    native void surface(int width, int height);
    native void load();
    native boolean isLoaded();
    native void reset();
    native void draw();
    native void setSettings(EngineSettings settings);
    native void frame(byte[] bytes, int width, int height, int rotation, boolean mirrored, boolean capture);
    native void pause();
    native void resume();
    native void playSound(String name);
    native void save(String path, String previewPath, int maxWidth);
    native void loadThumb(int type, Bitmap bitmap);
}

/*
 * Singleton holding engine and timer settings, read from shared preferences on the first get,
 * which is the only call that needs a non-null Context. sync derives column and row counts from
 * AspectRatios, passes the settings to the Engine, and can persist them.
 */
package com.pridatix.icam;

import android.content.Context;
import android.content.SharedPreferences;

// Persist basic configuration for engine and timer
public class EngineSettings {

  static final boolean USE_BACK_CAM = false;
  static final int DEFAULT_GRID = 3;
  static final long MIN_INTERVAL = 10;
  static final long MAX_INTERVAL = 2000;
  static final long MAX_DELAY = 10000;
  private static EngineSettings sInstance;
  SharedPreferences mPrefs;
  boolean mUseBack;
  int mGrid;
  int mFx;
  long mDelay;
  long mInterval;
  int mCols;
  int mRows;

  protected EngineSettings() {
  }

  public static EngineSettings get(Context ctx) {
    if (sInstance == null) {
      sInstance = new EngineSettings();
      sInstance.load(ctx);
    }
    return sInstance;
  }

  private void load(Context ctx) {
    mPrefs = ctx.getSharedPreferences("settings3", Context.MODE_PRIVATE);
    mUseBack = mPrefs.getBoolean("useBack", USE_BACK_CAM);
    mGrid = mPrefs.getInt("grid", DEFAULT_GRID);
    mFx = mPrefs.getInt("fx", 0);
    mDelay = mPrefs.getLong("delay", 0);
    mInterval = mPrefs.getLong("interval", 0);
  }

  public void save() {
    final SharedPreferences.Editor editor = mPrefs.edit();
    editor.putBoolean("useBack", mUseBack);
    editor.putInt("grid", mGrid);
    editor.putInt("fx", mFx);
    editor.putLong("delay", mDelay);
    editor.putLong("interval", mInterval);
    // apply writes in the background, so this returns before the file changes.
    editor.apply();
  }

  void sync(boolean persist) {
    // mGrid is used as an index into AspectRatios.ratios, so it must be valid there.
    mCols = AspectRatios.ratios.get(mGrid).cols;
    mRows = AspectRatios.ratios.get(mGrid).rows;
    Engine.get(null).setSettings(this);
    if (persist) {
      save();
    }
  }

  /**
   * For example grid 3, fx 0, delay 0, interval 0 and camera 1 gives gr:3-fx:0-de:0-in:0-cam:1.
   */
  String track(final int frontCam) {
    return String.format("gr:%d-fx:%d-de:%d-in:%d-cam:%d", mGrid, mFx,
      mDelay, mInterval, frontCam);
  }
}

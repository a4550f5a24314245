/*
 * Runs a multi-shot camera screen on the legacy Camera API, where each photo is assembled from
 * several preview frames, one per cell of a chosen grid. onResume first secures permissions, then
 * loads the Engine (on a background thread if needed), and setupAfterEngineLoad builds the preview
 * views, the grid and effect pickers, and the countdown timer before the camera is opened and
 * configured. The state field drives the flow: a shoot press optionally waits through a countdown
 * and then collects frames through CameraPreview, and onBurstProgress hands a finished burst to
 * saveShot. The Engine's result comes back as a local "callback" broadcast to onShotReceived,
 * which copies the image into the gallery and opens ViewActivity. setupAfterEngineLoad must run
 * before startPreview or setState, since both use the objects it creates; onPause releases the
 * camera and startPreview reopens it.
 */
package com.pridatix.icam;

import android.Manifest;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.r22software.mirrors.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CamActivity
    extends BaseActivity
    implements OnClickListener, OnTouchListener, Camera.ErrorCallback,
               SeekBar.OnSeekBarChangeListener,
               PreviewListener, TickListener,
               ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Permission set for versions before Q, where onShotReceived copies the image to a file path
     * in the pictures directory and so also needs write access to external storage.
     */
    static String[] PERMISSIONS_WITH_STORAGE = {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    static String[] PERMISSIONS_CAMERA = {
        Manifest.permission.CAMERA,
    };
    /**
     * Chosen once when the class loads: from Q on, only CAMERA is requested, because
     * onShotReceived saves through MediaStore on those versions. hasAllPermissions and
     * shouldShowAnyRationale both loop over this array.
     */
    static String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? PERMISSIONS_CAMERA : PERMISSIONS_WITH_STORAGE;

    /**
     * The values are not in flow order, and canShoot and onClick compare them numerically. Only
     * MAIN (0) and WAIT_EXP (1) allow shooting and settings changes, while WAIT_DELAY (2),
     * WAIT_SHOT (4) and VIEWER (5) count as busy. Renumbering them changes those checks.
     */
    static final int STATE_MAIN = 0;
    static final int STATE_WAIT_DELAY = 2;
    static final int STATE_WAIT_SHOT = 4;
    static final int STATE_WAIT_EXP = 1;
    static final int STATE_VIEWER = 5;

    /**
     * startPreview offers the rate dialog when the session count is a positive multiple of this
     * value, e.g. on sessions 20, 40 and 60.
     */
    static final int SCHEDULE_RATE_EVERY_N_SESSIONS = 20;

    /**
     * Starts true and is set in onPause and onResume. When the engine finishes loading,
     * setupAfterEngineLoad starts the preview only if this is false at that moment.
     */
    boolean paused = true;
    /**
     * Set only once onResume has found every permission granted. Until then, onPause and onDestroy
     * skip teardown of the engine, camera and receiver.
     */
    boolean resumedOnce;

    /**
     * Lets setupAfterEngineLoad, which the loader thread posts back, return without building views
     * for an activity that is already destroyed.
     */
    boolean destroyed = false;

    /**
     * The permission-flow memory, held together with permissionDenials below. It lives only as
     * long as this activity instance.
     */
    boolean explainShown;

    int permissionDenials;

    EngineSettings settings;
    Engine engine;

    Camera camera;
    /**
     * -1 means no camera with that facing; detectCameras keeps the first index it finds for each
     * facing.
     */
    int frontCamId = -1, backCamId = -1;
    GridPainter gridPainter = new GridPainter();

    /**
     * Restored from the saved instance state in onCreate. It stays -1 until setupAfterEngineLoad
     * picks a camera, and stays -1 if none is found.
     */
    int camId = -1;

    Size previewSize;
    /**
     * The byte size of one NV21 preview frame, computed in configureCamera and handed to
     * cameraPreview.configure.
     */
    int frameBufferSize;

    CameraPreview cameraPreview;

    ImageView hudView;

    FrameLayout previewBox;
    CamGlView glView;

    RelativeLayout waitOverlay;

    Button shootButton;
    Button stopButton;
    Button switchCamButton;
    Button infoButton;

    /**
     * Created in setupAfterEngineLoad. setState calls stop on it and also uses cameraPreview and
     * engine, so setState may only run after that setup.
     */
    CountdownTimer timerController;

    /**
     * True while the cover view hides the preview. onFrame clears it on the first frame after the
     * camera opens, and the switch-camera click is ignored while it is true.
     */
    boolean coverVisible = true;

    /**
     * Holds one of the STATE_ constants; it is assigned only inside setState.
     */
    int state;
    /**
     * Passed to the error dialog by showDialog, which then resets it to 0.
     */
    int lastError;

    /**
     * Keeps the rate dialog to at most one showing per activity instance.
     */
    boolean rated;
    int sessionCount;

    View timerView;
    SeekBar delaySeekBar;
    SeekBar intervalSeekBar;
    TextView shotCountView;
    TextView bigTextView;
    TextView delayValueView;
    TextView intervalValueView;
    HorizontalScrollView fxBox;
    LinearLayout gridItemsLayout;

    View selectedGridView;
    View selectedFxView;

    Handler handler;

    String timerOffText;

    /**
     * Registered in setupAfterEngineLoad for local "callback" broadcasts and unregistered in
     * onDestroy. Only type 1 is acted on: intArg0 is the status, strArg0 the saved path and
     * strArg1 the error text. A missing status defaults to -1, which onShotReceived treats as a
     * failure.
     */
    BroadcastReceiver shotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", -1);
            int status = intent.getIntExtra("intArg0", -1);
            String path = intent.getStringExtra("strArg0");
            String error = intent.getStringExtra("strArg1");

            if(type == 1) {
                onShotReceived(status, path, error);
            }
        }
    };

    /**
     * Changing the grid first returns to MAIN, which discards any session in progress, because the
     * frame count depends on the grid. The tag is the index into AspectRatios.ratios set by
     * buildGridItems. setState already redraws the HUD with the old grid, so updateShotCount(0)
     * runs again after mGrid changes to draw the new one.
     */
    View.OnClickListener gridClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setState(STATE_MAIN);
            if(selectedGridView != null) {
                selectedGridView.setSelected(false);
            }
            v.setSelected(true);
            selectedGridView = v;
            settings.mGrid = (Integer)v.getTag();
            settings.sync(false);
            updateShotCount(0);
        }
    };

    /**
     * Unlike the grid listener, this one does not touch the state: picking an effect swaps the
     * highlighted view and stores the index tag set by buildFxItems.
     */
    View.OnClickListener fxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(selectedFxView != null) {
                selectedFxView.setSelected(false);
            }
            v.setSelected(true);
            selectedFxView = v;
            settings.mFx = (Integer)v.getTag();
            settings.sync(false);
        }
    };

    /**
     * Called from onResume once cameraPreview exists, or at the end of setupAfterEngineLoad. MAIN,
     * WAIT_EXP and VIEWER are kept, so a burst waiting for a tap or a save in progress survives a
     * pause. A countdown or active capture falls back to MAIN because onPause released the camera.
     */
    private void startPreview() {
        if(state != STATE_MAIN && state != STATE_WAIT_EXP && state != STATE_VIEWER) {
            setState(STATE_MAIN);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        engine.resume();
        openCamera();
        glView.onResume();

        // Example: with sessionCount 40, no rating requested yet and no prompt in this instance,
        // the rate dialog shows. Otherwise a resume ad is tried, and if showResumeAd reports
        // false, allowInterstitials(false) is called.
        if(!rated && sessionCount > 0 && !appHelper.isRatingRequested() && sessionCount % SCHEDULE_RATE_EVERY_N_SESSIONS == 0) {
            rated = true;
            showDialog("rate");
        } else {
            final boolean ok = showResumeAd();
            if(!ok) {
                allowInterstitials(false);
            }
        }
    }

    /**
     * Requires an open camera. The preview size is chosen first because the picture size is
     * matched to its aspect ratio, and frameBufferSize is derived from that same preview size.
     */
    private void configureCamera() {
        Parameters params = camera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();

        previewSize = choosePreviewSize(params);
        params.setPreviewSize(previewSize.width,
                              previewSize.height);
        params.setPreviewFormat(ImageFormat.NV21);

        // Prefers continuous video focus, then continuous picture focus. If neither is offered, or
        // the list is null, the device's default mode is left unchanged.
        List<String> modes = params.getSupportedFocusModes();
        if(modes != null) {
            String chosenMode = null;
            if(modes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                chosenMode = Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if(modes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                chosenMode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            }
            if(chosenMode != null) {
                params.setFocusMode(chosenMode);
            }
        }

        Size picSize = choosePictureSize(params, previewSize.width / (float)previewSize.height);
        params.setPictureSize(picSize.width, picSize.height);
        camera.setParameters(params);

        // NV21 uses 12 bits per pixel, so a 1280x720 preview gives 1280 * 720 * 12 / 8 = 1,382,400
        // bytes.
        int bpp = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        frameBufferSize = previewSize.width * previewSize.height * bpp / 8;
    }

    /**
     * Returns the left and right margin for each effect thumbnail and sets available[0] to true
     * when every item fits across the window. Fitting example: wndWidth 1080, fxWidth 100, 8 items
     * gives minWidth (100 + 4) * 8 = 832. Since 1076 > 832, spc = (1076 - 832) / 16 = 15, halved
     * to 7.
     */
    private static int computeFxSpacing(int wndWidth, int fxWidth, int numItems, boolean available[]) {
        int MIN_SPC = 2;
        int minWidth = (fxWidth + (2 * MIN_SPC)) * numItems;
        if(wndWidth - (2 * MIN_SPC) > minWidth) {
            int spc = (wndWidth - (2 * MIN_SPC) - minWidth) / (numItems * 2);

            // Only half of the even share of spare width is used, never below MIN_SPC. In this
            // case buildFxItems also zeroes the outer margins of the first and last items.
            spc /= 2;
            if(spc < MIN_SPC) {
                spc = MIN_SPC;
            }
            available[0] = true;
            return spc;
        } else {
            available[0] = false;
            // look for a spacing that leaves a half-visible item at the edge
            int spc = MIN_SPC + 1;
            for(; spc <= fxWidth / 2; ++spc ) {
                float spans = (wndWidth - (2 * spc)) / (float)(fxWidth + 2 * spc);
                float fr = spans - ((int) spans);
                if(fr > 0.4f && fr < 0.6) {
                    return spc;
                }
            }
            return spc;
        }
    }

    /**
     * Picks the non-square size with the greatest height that fits within both the shorter screen
     * side and 1080, breaking height ties by the smaller area. Example: on a 1080x2340 screen with
     * 1920x1080, 1440x1080 and 1280x720 offered, 1920x1080 is taken first, then replaced by
     * 1440x1080, which has the same height and a smaller area. The result is 1440x1080.
     */
    private Size choosePreviewSize(Parameters params) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int maxScreen = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        List<Size> supported = params.getSupportedPreviewSizes();
        Size chosen = camera.new Size(0, 0);
        Size largest = camera.new Size(0, 0);
        int MAX_PIXELS = 1080;
        int chosenArea = Integer.MAX_VALUE;
        for(Size s: supported) {
            int area = s.width * s.height;
            if(s.width != s.height &&
                ((s.height > chosen.height && s.height <= maxScreen && s.height <= MAX_PIXELS) ||
                 (s.height == chosen.height && area < chosenArea))) {
                    chosen = s;
                    chosenArea = area;
            }

            // Tracks the tallest size of any shape, square ones included, as the fallback for when
            // nothing passes the limits above.
            if(s.height > largest.height) {
                largest = s;
            }
        }

        if(chosen.height == 0) {
            Log.w("CamActivity", "Using max preview size");
            logError("max_size_preview");
            chosen = largest;
        }

        return chosen;
    }

    /**
     * Picks the largest-area size with width at most 5000 and an aspect within 0.1 of the
     * preview's. Example: for a 1440x1080 preview (1.333), 4000x3000 (1.333) qualifies but
     * 4608x2592 (1.778) does not. If nothing matches, it falls back to the largest area overall,
     * copied into its own Size object.
     */
    private Size choosePictureSize(Parameters params, float aspect) {
        List<Size> supported = params.getSupportedPictureSizes();
        Size chosen = camera.new Size(0, 0);
        Size largest = camera.new Size(0, 0);
        for(Size s: supported) {
            float currSpect = s.width / (float)s.height;

            if(s.width * s.height > chosen.width * chosen.height &&
                s.width <= 5000 &&
                currSpect <= aspect + 0.1f &&
                currSpect >= aspect - 0.1f) {
                chosen = s;
            }
            if(s.width * s.height > largest.width * largest.height) {
                largest.width = s.width;
                largest.height = s.height;
            }
        }

        if(chosen.width == 0) {
            chosen = largest;
        }

        return chosen;
    }

    /**
     * Maps mInterval to a 0-100 percentage of MAX_INTERVAL. Intervals below MIN_INTERVAL show as
     * 0, matching the off label.
     */
    void refreshIntervalSeekBar() {
        intervalSeekBar.setProgress(settings.mInterval < EngineSettings.MIN_INTERVAL ? 0 : (int)((settings.mInterval * 100) / EngineSettings.MAX_INTERVAL));
        updateIntervalLabel();
    }

    void stopRatePrompts() {
        appHelper.setRatingRequested(true);
    }

    /**
     * Rounds progress down to a multiple of 10, so the delay moves in tenths of MAX_DELAY; e.g.
     * progress 47 becomes 40 and mDelay = 40 * MAX_DELAY / 100. Multiplying before dividing keeps
     * integer precision.
     */
    void applyDelayFromSeekBar() {
        int progress = delaySeekBar.getProgress();
        progress = progress / 10 * 10;
        settings.mDelay = progress * EngineSettings.MAX_DELAY / 100;

        settings.sync(false);
        updateDelayLabel();
    }

    /**
     * Same stepping as applyDelayFromSeekBar, applied to the interval between captured frames.
     */
    void applyIntervalFromSeekBar() {
        int progress = intervalSeekBar.getProgress();
        progress = progress / 10 * 10;
        settings.mInterval = progress * EngineSettings.MAX_INTERVAL / 100;

        settings.sync(false);
        updateIntervalLabel();
    }

    /**
     * Marks the rating as requested before leaving, so startPreview stops scheduling the rate
     * prompt.
     */
    void openMarketPage() {
        appHelper.setRatingRequested(true);

        String path = getResources().getString(R.string.market_url);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
    }

    /**
     * Uses request code 0. onRequestPermissionsResult only defers to super, and the outcome is
     * checked again in onResume through hasAllPermissions.
     */
    void requestCameraPermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
    }

    /**
     * Shows the cover so camera switching stays blocked until the new camera delivers a frame. The
     * camera is released at once, but opening is deferred to a later pass of the main thread's
     * message queue instead of done inline.
     */
    void reopenCamera() {
        showCameraCover(true);
        releaseCamera();
        handler.post(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    /**
     * Entered from onBurstProgress once every grid cell is captured. STATE_VIEWER blocks shooting
     * and settings until openSavedImage returns to MAIN. The old output file is deleted first, so
     * a file at that path afterwards comes from this save. The longer screen side is passed to
     * engine.save, and the result arrives later through shotReceiver.
     */
    void saveShot() {
        setState(STATE_VIEWER);
        showDialog("saving");

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int maxWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        String savedImage = String.format("%s/%s", FileUtils.getWorkDirPath(this), "saved_image.jpg");
        new File(savedImage).delete();

        engine.save(savedImage, FileUtils.getSavedPreviewPath(this), maxWidth);
        glView.requestRender();
    }

    /**
     * Shows whole seconds, e.g. 5500 ms as "5"; a zero delay shows the off text.
     */
    void updateDelayLabel() {
        delayValueView.setText(settings.mDelay == 0 ? timerOffText :
            String.format("%d", settings.mDelay / 1000));
    }

    /**
     * Shows one decimal place in the default locale, e.g. 1500 ms as "1.5". Values below
     * MIN_INTERVAL show the off text.
     */
    void updateIntervalLabel() {
        intervalValueView.setText(settings.mInterval < EngineSettings.MIN_INTERVAL ? timerOffText :
            String.format("%.1f", settings.mInterval / 1000.0f));
    }

    /**
     * Runs on ACTION_DOWN. With a delay set, it enters WAIT_DELAY and starts the countdown, and
     * onTick begins the capture when time runs out. Without one, it enters WAIT_SHOT and either
     * resumes a session paused in WAIT_EXP or posts startCapture for a later main-thread pass.
     */
    void onShootPressed() {
        shootButton.setPressed(true);
        if(canShoot()) {
            hideTimerPanelIfOpen();

            if(timerController.hasDelay()) {
                setState(STATE_WAIT_DELAY);
                timerController.start();
            } else {
                setState(STATE_WAIT_SHOT);
                if(cameraPreview.hasPendingCapture()) {
                    cameraPreview.resumeSession();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startCapture();
                        }
                    });
                }
            }
        }
    }

    void onShootReleased() {
        shootButton.setPressed(false);
    }

    /**
     * Returns true as soon as any requested permission wants a rationale. It is false both before
     * the first request and after the user chose not to be asked again, and onResume uses it to
     * decide whether to request directly.
     */
    boolean shouldShowAnyRationale() {
        boolean anyRationale = false;
        for(String perm: PERMISSIONS) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                anyRationale = true;
                break;
            }
        }

        return anyRationale;
    }

    /**
     * The ad settings item is hidden unless ConsentManager reports that ads are allowed. Each
     * handled item is logged by its action name, and unknown ids return true without logging.
     */
    void showSettingsMenu() {
        PopupMenu popup = new PopupMenu(this, infoButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.settings, popup.getMenu());

        MenuItem adSettings = popup.getMenu().findItem(R.id.ad_settings);
        ConsentManager mgr = ConsentManager.getInstance();
        if(!mgr.isAdsAllowed()) {
            adSettings.setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String action = null;
                switch(item.getItemId()) {
                    case R.id.about:
                        action = "about";
                        InfoDialog.show(CamActivity.this);
                        break;
                    case R.id.privacy:
                        action = "privacy";
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_privacy)));
                        startActivity(browserIntent);
                        break;
                    case R.id.ad_settings:
                        action = "ad_settings";
                        mgr.showConsentForm(CamActivity.this, null);
                        break;
                    default:
                        return true;
                }

                logButton(action);
                return true;
            }
        });
        popup.show();
    }

    void showPermissionError() {
        showMessageWithSettings("dlgPermError", R.string.msg_err_perm_error);
    }

    /**
     * The message differs at Q, matching the split in PERMISSIONS. When it is dismissed,
     * onMessageDismissed requests the permissions.
     */
    void showPermissionExplain() {
        int msgId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        R.string.msg_err_perm_explain_new : R.string.msg_err_perm_explain_old;

        showMessage("dlgPermExplain", msgId);
    }

    /**
     * On failure it sets lastError and shows the error dialog, leaving camera null so onClick
     * ignores input. On success the camera is configured, front-camera frames are mirrored and
     * rotated per previewRotation, and the buffers are set up. An exception during preview setup
     * is only logged, and the camera stays open.
     */
    void openCamera() {
        camera = openCameraDevice();
        if(camera == null) {
            lastError = -10;
            showDialog("error");
        } else {
            settings.sync(false);
            configureCamera();
            camera.setErrorCallback(this);
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(camId, info);
                cameraPreview.setMirrored(camId == frontCamId);
                cameraPreview.setRotation(previewRotation());
                cameraPreview.configure(camera, frameBufferSize, previewSize);
            } catch(Exception e) {
                Log.e("CamActivity", "Unable to start camera preview", e);
            }
        }
    }

    /**
     * Clears the engine and starts a session sized by the selected grid, e.g. a 2x3 grid requests
     * 6 frames spaced by mInterval.
     */
    void startCapture() {
        engine.reset();
        AspectRatio ratio = AspectRatios.ratios.get(settings.mGrid);
        cameraPreview.startSession(settings.mInterval, ratio.cols * ratio.rows);
    }

    /**
     * Engine.get returns an engine that may already be loaded. If it is not, load runs on a new
     * thread and setup is posted back to the main thread, because setup builds views.
     */
    void initEngine() {
        engine = Engine.get(this);
        if(engine.isLoaded()) {
            setupAfterEngineLoad();
        } else {
            new Thread() {
                public void run() {
                    engine.load();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setupAfterEngineLoad();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Builds the camera UI once, after the engine is ready. The camera is kept if the restored
     * camId still matches a detected camera; otherwise back is preferred when mUseBack is set,
     * then front, then back. camId stays -1 if neither exists.
     */
    void setupAfterEngineLoad() {
        if(destroyed) {
            return;
        }

        engine.reset();
        // Must run before the switch-button and camId checks below, which read backCamId and
        // frontCamId.
        detectCameras();

        // both cameras available, show the switch cam button
        if(backCamId >= 0 && frontCamId >= 0) {
            switchCamButton.setVisibility(View.VISIBLE);
        }
        if(camId >= 0 && (camId == backCamId || camId == frontCamId)) {
            // ok
        } else {
            if(settings.mUseBack && backCamId >= 0) {
                camId = backCamId;
            } else if(frontCamId >= 0) {
                camId = frontCamId;
            } else if(backCamId >= 0) {
                camId = backCamId;
            }
        }

        // cameraPreview is added before glView, so the GL view is drawn above it in the
        // FrameLayout.
        cameraPreview = new CameraPreview(this, this);
        previewBox.addView(cameraPreview);
        cameraPreview.setOnClickListener(this);

        glView = new CamGlView(this, new EngineRenderer());
        previewBox.addView(glView);

        buildGridItems();
        buildFxItems();

        // Created before the setState call below, which stops this timer.
        timerController = new CountdownTimer(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(shotReceiver, new IntentFilter("callback"));

        loadResumeAd();
        loadBanner();

        // Leaves VIEWER in place; any other state goes to MAIN, which also clears the session and
        // redraws the HUD.
        if(state != STATE_VIEWER) {
            setState(STATE_MAIN);
        }
        // If the activity was paused while the engine loaded, the preview is not started here, and
        // the next onResume starts it because cameraPreview now exists.
        if(!paused) {
            startPreview();
        }
    }

    /**
     * The preview is reset before the camera is released so it stops using the device first. Both
     * steps are guarded by null checks, so the method can run when nothing is open.
     */
    void releaseCamera() {
        if(cameraPreview != null) {
            cameraPreview.reset();
        }
        showCameraCover(true);
        if(camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns whether the panel was open, which lets onBackPressed close the panel instead of
     * leaving the screen.
     */
    boolean hideTimerPanelIfOpen() {
        return closeTimerPanel(true);
    }

    void toggleTimer() {
        setTimerVisible(!isVisible(timerView));
    }

    /**
     * The first frame after a camera opens fades out the cover and clears coverVisible, which
     * re-enables camera switching. The HUD uses postInvalidate, which can be called from any
     * thread.
     */
    @Override
    public void onFrame() {
        if(coverVisible) {
            showCameraCover(false);
        }
        glView.requestRender();
        hudView.postInvalidate();
    }

    /** Handle picked shot */
    void onShotReceived(final int status, final String savedPath, final String error) {
        if(error.length() != 0) {
            logError(error);
        }

        if(status != 0) {
            openSavedImage(null);
        } else {
            logParams(settings.track(camId == frontCamId ? 1 : 0));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String displayName = String.format("%s.jpg", TimestampFormat.formatter.format(new Date()));
                        Uri uri = MediaStoreHelper.saveToPictures(CamActivity.this, displayName, savedPath);
                        handler.post(() -> openSavedImage(uri));

                    } else {
                        String image = String.format("%s/%s.jpg", FileUtils.getPicturesDirPath(CamActivity.this, true),
                                                                  TimestampFormat.formatter.format(new Date()));
                        FileUtils.copyFile(savedPath, image);
                        MediaScannerConnection.scanFile(CamActivity.this, new String[] { image }, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                handler.post(() -> openSavedImage(uri));
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /** Handle captured preview frame */
    @Override
    public void onBurstProgress(int count, boolean finished, boolean waitForTap) {
        if(state != STATE_WAIT_SHOT) {
            return;
        }

        engine.playSound("shutter");
        updateShotCount(count);
        if(finished) {
            saveShot();
        } else if(waitForTap) {
            setState(STATE_WAIT_EXP);
        }
    }

    /** Handle timer tick */
    @Override
    public void onTick(final long millisLeft) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(millisLeft <= 0) {
                    setState(STATE_WAIT_SHOT);
                    if(cameraPreview.hasPendingCapture()) {
                        cameraPreview.resumeSession();
                    } else {
                        startCapture();
                    }
                } else {
                    setBigText(Long.valueOf(millisLeft / 1000).toString());
                }
            }
        });
    }

    /** Handle chosen image */
    void openSavedImage(Uri uri) {
        dismissDialog("saving");

        setState(STATE_MAIN);
        if(uri == null) {
            showToast(R.string.msg_save_error);
            logError("save");
            return;
        }
        Intent intent = new Intent(this, ViewActivity.class);
        Bundle extras = new Bundle();
        extras.putString("uri", uri.toString());
        extras.putString("previewPath", FileUtils.getSavedPreviewPath(this));
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if(hideTimerPanelIfOpen()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Every click is ignored until the preview is ready and a camera is open. Stop during a
     * countdown that follows a paused session returns to WAIT_EXP, keeping the frames captured so
     * far; in every other case it goes to MAIN and discards the session.
     */
    @Override
    public void onClick(View v) {
        if(cameraPreview == null || camera == null || !cameraPreview.isReady()) {
            return;
        }
        int viewId = v.getId();

        if(viewId == R.id.stop) {
            if(state == STATE_WAIT_DELAY &&
                cameraPreview.hasPendingCapture()) {
                setState(STATE_WAIT_EXP);
            } else {
                setState(STATE_MAIN);
            }
            return;
        }

        // States above WAIT_EXP are WAIT_DELAY, WAIT_SHOT and VIEWER.
        if(state > STATE_WAIT_EXP) {
            return;     // don't allow changing settings during capture
        }

        // Switching needs the cover hidden, meaning the current camera has delivered a frame. The
        // new facing is saved as mUseBack so later launches prefer it.
        if(viewId == R.id.switch_cam) {
            if(!coverVisible) {
                camId = camId == frontCamId ? backCamId : frontCamId;
                reopenCamera();
                settings.mUseBack = camId == backCamId;
                settings.save();
            }
        } else if(viewId == R.id.timer ||
                  viewId == R.id.timer_close) {
            toggleTimer();
        } else if(viewId == R.id.info) {
            showSettingsMenu();
        }
    }

    /**
     * Only finds views and attaches listeners. The engine and camera are set up from onResume once
     * permissions are granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        if(savedInstanceState != null) {
            camId = savedInstanceState.getInt("camId");
        }
        settings = EngineSettings.get(this);
        handler = new Handler();

        waitOverlay = findViewById(R.id.wait_overlay);
        waitOverlay.setOnClickListener(this);

        shootButton = findViewById(R.id.shoot);
        // The shoot button uses a touch listener, so shooting starts on ACTION_DOWN rather than on
        // release.
        shootButton.setOnTouchListener(this);

        stopButton = findButton(R.id.stop);
        switchCamButton = findButton(R.id.switch_cam);
        infoButton = findButton(R.id.info);
        // findButton attaches the click listener; the timer button's reference is not kept.
        findButton(R.id.timer);
        findViewById(R.id.timer_close).setOnClickListener(this);

        hudView = findViewById(R.id.hud);
        previewBox = findViewById(R.id.preview_box);
        timerView = findViewById(R.id.timer_view);
        shotCountView = findViewById(R.id.shot_count);
        bigTextView = findViewById(R.id.big_text);
        delaySeekBar = findViewById(R.id.timer_delay);
        delaySeekBar.setOnSeekBarChangeListener(this);
        intervalSeekBar = findViewById(R.id.timer_interval);
        intervalSeekBar.setOnSeekBarChangeListener(this);
        delayValueView = findViewById(R.id.timer_value_delay);
        intervalValueView = findViewById(R.id.timer_value_interval);

        timerOffText = getResources().getString(R.string.msg_timer_off);

        fxBox = findViewById(R.id.fx_box);
        gridItemsLayout = findViewById(R.id.grid_items);
    }

    /**
     * Teardown runs only if onResume ever reached the granted path. The receiver itself is
     * registered in setupAfterEngineLoad.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        if(resumedOnce) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(shotReceiver);
            settings.sync(true);
        }
        super.onDestroy();
    }

    /**
     * Only a capture in progress is aborted, with a save-error toast and a return to MAIN; in
     * other states the error is only logged.
     */
    @Override
    public void onError(int error, Camera camera) {
        Log.e("CamActivity", String.format("Camera error %d", error));
        if(state == STATE_WAIT_SHOT) {
            showToast(R.string.msg_save_error);
            setState(STATE_MAIN);
        }
    }

    /**
     * paused is set even before the first resume, so a pending engine setup does not start the
     * preview. Every pause releases the camera, and startPreview reopens it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        if(!resumedOnce) {
            return;
        }

        engine.pause();

        releaseCamera();
        if(glView != null) {
            glView.onPause();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Only user drags are applied, and only once the preview is ready. The programmatic
     * setProgress calls in setTimerVisible arrive with fromUser false and are skipped.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(!fromUser) {
            return;
        }
        if(!cameraPreview.isReady()) {
            return;
        }

        if(seekBar == intervalSeekBar) {
            applyIntervalFromSeekBar();
        } else if(seekBar == delaySeekBar) {
            applyDelayFromSeekBar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each resume without permissions counts a denial. Example: the first launch counts 1 with no
     * rationale and requests directly. After a denial, the next resume counts 2 with a rationale
     * wanted and shows the explanation, whose dismissal requests again. After another denial, the
     * count reaches 3 and the error dialog shows, which finishes the activity on dismiss.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if(!hasAllPermissions()) {
            ++permissionDenials;

            if(permissionDenials >= 3) {
                logError("err_perm_1");
                showPermissionError();
                return;
            }

            if(!shouldShowAnyRationale()) {
                requestCameraPermissions();
                return;
            }

            // first time explanation
            if(!explainShown) {
                showPermissionExplain();
                explainShown = true;
            } else {
                // second time error
                logError("err_perm_2");
                showPermissionError();
            }
            return;
        }

        // If the engine is still loading, cameraPreview is null and neither branch runs;
        // setupAfterEngineLoad starts the preview itself.
        resumedOnce = true;
        if(engine == null) {
            initEngine();
        } else if(cameraPreview != null) {
            startPreview();
        }
    }

    /**
     * camId is stored so that onCreate reselects the same camera after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        dismissDialog("saving");
        super.onSaveInstanceState(outState);
        outState.putInt("camId", camId);
    }

    /**
     * The returned count feeds the rate-prompt check in startPreview.
     */
    @Override
    public void onStart() {
        super.onStart();
        sessionCount = appHelper.recordSession();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** Handles Shoot button press events */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(cameraPreview == null || !cameraPreview.isReady()) {
            return false;
        }

        if(v == shootButton) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onShootPressed();
                    break;
                case MotionEvent.ACTION_UP:
                    onShootReleased();
                    break;
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns the preview rotation in degrees. It is 270 for the front camera and 90 otherwise,
     * turned into 360 minus that value when isMountedReversed reports true. Example: a front camera
     * that isMountedReversed reports as true gets 360 - 270 = 90.
     */
    int previewRotation() {
        // Example: a back camera is 90, or 360 - 90 = 270 when isMountedReversed reports true.
        int rotation = (camId == frontCamId) ? 270 : 90;

        return isMountedReversed(camId) ? 360 - rotation : rotation;
    }

    /**
     * True only in MAIN and WAIT_EXP.
     */
    boolean canShoot() {
        return state <= STATE_WAIT_EXP;
    }

    /**
     * The inverse of applyDelayFromSeekBar, e.g. a delay of half of MAX_DELAY sets progress 50.
     */
    void syncDelaySeekBar() {
        delaySeekBar.setProgress((int)((settings.mDelay * 100) / EngineSettings.MAX_DELAY));
        updateDelayLabel();
    }

    /**
     * Creates 24 effect items whose thumbnails the engine renders into bitmaps, with the index as
     * each tag. Margins come from computeFxSpacing: when all items fit, the outer edges get no
     * margin; otherwise the end margins are doubled.
     */
    void buildFxItems() {
        int imgDim = Math.round(getResources().getDimension(R.dimen.fx_img_dim));
        int fxWidth = Math.round(getResources().getDimension(R.dimen.fx_item_dim));
        List<View> items = new ArrayList<View>();

        LinearLayout layout = findViewById(R.id.fx_items);
        LayoutInflater inflater = getLayoutInflater();

        for(int i = 0; i < 24; ++i) {
            Bitmap thumb = Bitmap.createBitmap(imgDim, imgDim, Bitmap.Config.ARGB_8888);
            engine.loadThumb(i, thumb);
            Drawable icon = new BitmapDrawable(getResources(), thumb);

            View item = inflater.inflate(R.layout.fx_item, layout, false);
            ImageView iconView = item.findViewById(R.id.fx_thumb);
            iconView.setImageDrawable(icon);
            items.add(item);
        }

        int wndWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        boolean available[] = new boolean[1];
        int spacing = computeFxSpacing(wndWidth, fxWidth, 24, available);

        for(int i = 0; i < 24; ++i) {
            View item = items.get(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)item.getLayoutParams();
            lp.leftMargin = lp.rightMargin = spacing;
            if(i == 0) {
                lp.leftMargin = available[0] ? 0 : 2 * spacing;
            } else if(i == 24 - 1) {
                lp.rightMargin = available[0] ? 0 : 2 * spacing;
            }

            item.setLayoutParams(lp);

            item.setOnClickListener(fxClickListener);
            item.setTag(i);
            if(i == settings.mFx) {
                selectedFxView = item;
            }
            item.setSelected(i == settings.mFx);
            layout.addView(item);
        }

        // Auto-scrolling is needed only when an effect is selected and the row does not fit on
        // screen.
        if(selectedFxView == null || available[0]) {
            return;
        }
        ViewTreeObserver vto = fxBox.getViewTreeObserver();
        if(vto == null || !vto.isAlive()) {
            return;
        }

        // scrollX is the selected item's left edge. If the item is already visible in the first
        // screenful, nothing scrolls. Example: fxWidth 100, spacing 6, mFx 12 and wndWidth 1080
        // give scrollX 1344, which is at least 974, so offset = 1344 - 540 + 50 + 12 = 866.
        final int scrollX = settings.mFx * (fxWidth + spacing * 2);
        if(scrollX < wndWidth - fxWidth - spacing) {
            return;
        }
        int offset = scrollX - wndWidth / 2 + fxWidth / 2 + 2 * spacing;

        // The scroll waits for a global layout pass, when the row has its measured width, and the
        // listener removes itself after the first call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fxBox.scrollTo(offset, 0);
                ViewTreeObserver vto2 = fxBox.getViewTreeObserver();
                if(vto2 != null && vto2.isAlive()) {
                    try {
                        vto2.removeOnGlobalLayoutListener(this);
                    } catch(Exception e) {
                        Log.e("CamActivity", "removeOnGlobalLayoutListener", e);
                    }
                }
            }
        });
    }

    /**
     * Creates one item per aspect ratio, with thumbnails drawn by gridPainter at count 0. Leftover
     * width is halved and added to the first item's left margin to centre the row. Example: dim
     * 1080, 5 ratios, gridWidth 150 and margin 10 give delta 230, so the first margin grows by
     * 115; a delta of 0 or less adds nothing.
     */
    void buildGridItems() {
        int dim = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int imgDim = Math.round(getResources().getDimension(R.dimen.grid_img_dim));
        int gridWidth = Math.round(getResources().getDimension(R.dimen.grid_item_dim));
        int gridMargin = Math.round(getResources().getDimension(R.dimen.grid_item_margin));

        int delta = dim - AspectRatios.ratios.size() * (gridWidth + gridMargin * 2);

        for(int i = 0; i < AspectRatios.ratios.size(); ++i) {
            View item = getLayoutInflater().inflate(R.layout.grid_item, gridItemsLayout, false);
            if(i == 0 && delta > 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)item.getLayoutParams();
                lp.leftMargin += delta / 2;
                item.setLayoutParams(lp);
            }

            Bitmap thumb = Bitmap.createBitmap(imgDim, imgDim, Bitmap.Config.ARGB_8888);
            gridPainter.drawGrid(thumb, AspectRatios.ratios.get(i), 0, false);
            ImageView iconView = item.findViewById(R.id.grid_thumb);
            iconView.setImageBitmap(thumb);
            item.setOnClickListener(gridClickListener);
            item.setTag(i);
            if(i == settings.mGrid) {
                selectedGridView = item;
                item.setSelected(true);
            }
            gridItemsLayout.addView(item);
        }
    }

    /**
     * Keeps the first index for each of the back and front facings; other facings are ignored.
     */
    void detectCameras() {
        int num = Camera.getNumberOfCameras();
        for(int i = 0; i < num; ++i) {
            Camera.CameraInfo ci = new Camera.CameraInfo();
            Camera.getCameraInfo(i, ci);

            if(ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCamId < 0) {
                backCamId = i;
            }

            if(ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCamId < 0) {
                frontCamId = i;
            }
        }
    }

    /**
     * Any exception from Camera.open, for example when the device is busy, is logged and reported
     * as null.
     */
    Camera openCameraDevice() {
        Camera dev;
        try {
            dev = Camera.open(camId);
        } catch(Exception e) {
            Log.e("CamActivity", "Camera.open", e);
            return null;
        }

        return dev;
    }

    boolean hasAllPermissions() {
        boolean hasPermissions = true;

        for(String perm: PERMISSIONS) {
            if(!hasPermission(perm)) {
                hasPermissions = false;
                break;
            }
        }

        return hasPermissions;
    }

    Button findButton(int id) {
        Button button = findViewById(id);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Dismissing the permission error closes the activity, and dismissing the explanation leads
     * straight to the permission request.
     */
    @Override
    void onMessageDismissed(String tag) {
        super.onMessageDismissed(tag);

        if(tag == "dlgPermError") {
            finish();
        } else if(tag == "dlgPermExplain") {
            requestCameraPermissions();
        }
    }

    /**
     * Returns true for a back camera whose sensor orientation is 270 or a front camera whose
     * orientation is 90; previewRotation then uses 360 minus its base angle.
     */
    boolean isMountedReversed(int camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(camera, info);
        return ((info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
            && info.orientation == 270) || (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
            && info.orientation == 90));
    }

    /**
     * Returns whether the panel was open before the call.
     */
    boolean closeTimerPanel(boolean nop) {
        boolean open = isVisible(timerView);
        if(open) {
            setTimerVisible(false);
        }
        return open;
    }

    /**
     * The HUD bitmap is created at hud_dim size on the first call and reused afterwards. The grid
     * is redrawn with the current count, and the label reads e.g. "3/6" for a 2x3 grid after three
     * frames.
     */
    void updateShotCount(int count) {
        BitmapDrawable drawable = (BitmapDrawable) hudView.getDrawable();
        if (drawable == null) {
            int dim = (int) getResources().getDimension(R.dimen.hud_dim);
            drawable = new BitmapDrawable(getResources(), Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888));
            hudView.setImageDrawable(drawable);
        }

        AspectRatio ratio = AspectRatios.ratios.get(settings.mGrid);
        gridPainter.drawGrid(drawable.getBitmap(), ratio, count, false);
        hudView.invalidate();

        shotCountView.setText(String.format("%d/%d", count, ratio.cols * ratio.rows));
    }

    /**
     * Showing the cover is immediate. Hiding it fades from 1 to 0 over 300 ms after a 500 ms start
     * delay, and the end alpha is set when the animation ends because a view animation does not
     * change the view's alpha property. coverVisible changes at once, before the fade finishes.
     */
    public void showCameraCover(boolean show) {
        final View cover = findViewById(R.id.camera_cover);
        coverVisible = show;

        final float from = show ? 0.0f : 1.0f;
        final float to = show ? 1.0f : 0.0f;

        if(show) {
            cover.setAlpha(to);
        } else {
            cover.setAlpha(from);
            AlphaAnimation anim = new AlphaAnimation(from, to);
            anim.setDuration(300);
            anim.setStartOffset(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cover.setAlpha(to);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            cover.startAnimation(anim);
        }
    }

    /**
     * The stop button shows in WAIT_DELAY, and in WAIT_SHOT when settings.mCols * settings.mRows
     * exceeds 1 and the interval exceeds 1000 ms. The big countdown text is cleared in every state
     * except WAIT_DELAY. MAIN and WAIT_EXP stop the countdown, and MAIN also clears the session,
     * the engine and the HUD.
     */
    void setState(int newState) {
        if(newState == STATE_WAIT_DELAY) {
            stopButton.setVisibility(View.VISIBLE);
        } else {
            setBigText(null);
            stopButton.setVisibility(View.GONE);
        }
        if(newState == STATE_WAIT_SHOT && settings.mCols * settings.mRows > 1 && settings.mInterval > 1000) {
            stopButton.setVisibility(View.VISIBLE);
        }

        if(newState == STATE_MAIN || newState == STATE_WAIT_EXP) {
            timerController.stop();
        }

        if(newState == STATE_MAIN) {
            cameraPreview.clearSession();
            engine.reset();
            updateShotCount(0);
        }
        state = newState;
    }

    /**
     * Before the panel is shown, both seek bars and labels are refreshed from settings.
     */
    void setTimerVisible(boolean show) {
        if(show) {
            syncDelaySeekBar();
            refreshIntervalSeekBar();
        }
        timerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Unknown tags show nothing. The saving dialog is not cancellable, so it stays until
     * openSavedImage dismisses it, and the error dialog takes lastError as its argument.
     */
    void showDialog(String tag) {
        DialogFragment dialog = null;
        Bundle arguments = null;

        if(tag == "saving") {
            dialog = new SavingDialogFragment();
            dialog.setCancelable(false);
        } else if(tag == "error") {
            dialog = new ErrorDialog();
            arguments = new Bundle();
            arguments.putInt("error", lastError);
            lastError = 0;
        } else if(tag == "rate") {
            dialog = new RateDialogFragment();
        } else if(tag == "info") {
            dialog = new InfoDialog();
        }

        if(dialog != null) {
            if (arguments != null) {
                dialog.setArguments(arguments);
            }
            dialog.show(getFragmentManager(), tag);
        }
    }

    boolean hasPermission(String perm) {
        return ContextCompat.checkSelfPermission(this, perm)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passing null hides the view and clears its text.
     */
    void setBigText(String text) {
        if(text == null) {
            bigTextView.setText("");
            bigTextView.setVisibility(View.GONE);
        } else {
            bigTextView.setText(text);
            bigTextView.setVisibility(View.VISIBLE);
        }
    }

    boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}

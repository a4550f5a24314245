/*
 * Splash screen that spins an image while consent is requested, then either waits for a start
 * interstitial or goes straight to CamActivity. onDone reruns initServices, because
 * BaseActivity.onCreate ran it before consent was done, and tries loadStartAd. The start listener
 * then calls onInterstitialClosed, which shows the ad only if it loaded and the activity is in
 * front, or onInterstitialDismissed; both paths end in goToCamera.
 */
package com.pridatix.icam;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.r22software.mirrors.R;

public class StartActivity extends BaseActivity implements ConsentManager.ConsentCallback {

    ImageView startImage;
    RotateAnimation spinAnimation;
    /**
     * True until onResume, so an ad that finishes loading while the screen is not in front is
     * skipped.
     */
    boolean paused = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        startImage = findViewById(R.id.start_image);
        // One full turn per second around the image centre, repeated until stopSpin.
        spinAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(1000);

        ConsentManager consent = ConsentManager.getInstance();
        consent.requestConsent(this, this);
        startSpin();
    }

    @Override
    public void onDone() {
        initServices();
        if (!loadStartAd()) {
            stopSpin();
            goToCamera();
        }
    }

    @Override
    public void onInterstitialDismissed() {
        goToCamera();
    }

    @Override
    public void onInterstitialClosed(boolean loaded) {
        stopSpin();
        boolean shown = false;
        if (!paused && loaded) {
            shown = showStartAd();
            if (!shown) {
                logError("show_interstitial");
            }
        }
        if (!shown) {
            goToCamera();
        }
    }

    void startSpin() {
        startImage.startAnimation(spinAnimation);
    }

    void stopSpin() {
        startImage.clearAnimation();
        spinAnimation.reset();
    }

    void goToCamera() {
        startActivity(new Intent(this, CamActivity.class));
        // Finishing removes the splash from the back stack.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

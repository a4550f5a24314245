/*
 * Shows the Camera preview on a TextureView and passes every preview frame to the Engine, marking
 * some of them as captures for a burst session. configure either stops the camera or starts it
 * through startWithCamera. If the surface texture does not exist yet, it stores a PendingConfig
 * that onSurfaceTextureAvailable applies later. Frames arrive through setPreviewCallbackWithBuffer
 * using two callback buffers. A CaptureSession decides which frames count as captures.
 * startSession creates it, and it is dropped when finished or by clearSession.
 */
package com.pridatix.icam;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener, Camera.PreviewCallback {

  PreviewListener listener;
  SurfaceTexture surfaceTexture;

  /**
   * Holds the arguments of a configure call made before the surface texture existed.
   */
  private class PendingConfig {

    Camera camera;
    int bufferLen;
    Camera.Size size;
  }

  // Processing related
  Camera camera;
  int rotation;
  boolean mirrored;
  /**
   * Length of each callback buffer, or 0 when none are allocated, so any nonzero length forces a
   * new allocation.
   */
  int bufferSize;
  List<byte[]> buffers;
  CaptureSession session;
  Camera.Size previewSize;

  PendingConfig pendingConfig;

  /**
   * Frame n is captured once n * interval ms have elapsed since start; interval 0 means each
   * capture waits for resumeSession.
   */
  public class CaptureSession {

    long interval;
    int maxFrames;
    int frameCount;
    boolean waitingForTap;
    long startedAt;

    CaptureSession(long interval, int maxFrames) {
      this.interval = interval;
      this.maxFrames = maxFrames;
      this.startedAt = System.currentTimeMillis();
    }
  }

  public CameraPreview(Context context, PreviewListener listener) {
    super(context);
    this.listener = listener;
    setSurfaceTextureListener(this);
  }

  public void clearSession() {
    session = null;
  }

  void setRotation(int rotation) {
    this.rotation = rotation;
  }

  public void startSession(final long interval, final int maxFrames) {
    session = new CaptureSession(interval, maxFrames);
  }

  // Configure to use given camera, or stop the preview if camera is null.
  // Deferred until the surface texture is available.
  void configure(final Camera camera, final int bufferLen, final Camera.Size previewSize) {
    // An earlier deferred config is dropped, so only the latest call counts, and a null camera
    // also cancels a deferred start.
    pendingConfig = null;
    if (camera == null) {
      if (this.camera != null) {
        this.camera.stopPreview();
      }
      this.camera = null;
      releaseBuffers();
    } else {
      if (surfaceTexture == null) {
        pendingConfig = new PendingConfig();
        pendingConfig.camera = camera;
        pendingConfig.bufferLen = bufferLen;
        pendingConfig.size = previewSize;
      } else {
        startWithCamera(camera, bufferLen, previewSize);
      }
    }
  }

  void setMirrored(final boolean mirrored) {
    this.mirrored = mirrored;
  }

  void releaseBuffers() {
    if (buffers != null) {
      buffers.clear();
      buffers = null;
    }
    bufferSize = 0;
  }

  void startWithCamera(final Camera camera, final int bufferLen, final Camera.Size previewSize) {
    this.camera = camera;
    this.previewSize = previewSize;

    // Configure preview and callback
    try {
      this.camera.setPreviewTexture(surfaceTexture);
      this.camera.setPreviewCallbackWithBuffer(this);

      // prepare buffers
      if (bufferSize != bufferLen) {
        releaseBuffers();
        bufferSize = bufferLen;
        buffers = new ArrayList<>(2);
        // Two buffers let the camera fill one while the other is being handled in onPreviewFrame.
        for (int i = 0; i < 2; i++) {
          byte[] bytes = new byte[bufferSize];
          buffers.add(bytes);
        }
        for (int i = 0; i < 2; i++) {
          this.camera.addCallbackBuffer(buffers.get(i));
        }
      }
      this.camera.startPreview();
    } catch (Exception e) {
      Log.e("Preview", "Configure preview", e);
    }
  }

  boolean isReady() {
    return (surfaceTexture != null) && (camera != null);
  }

  public boolean hasPendingCapture() {
    return (session != null) && (session.interval == 0) && session.waitingForTap;
  }

  public void resumeSession() {
    if (session != null) {
      session.waitingForTap = false;
    }
  }

  void reset() {
    configure(null, 0, null);
  }

  @Override
  public void onPreviewFrame(byte[] bytes, Camera camera) {
    boolean forCapture = false;
    // Find capture frames
    if (session != null) {
      long ts = System.currentTimeMillis();
      // With interval 500, frame n is due once 500*n ms have passed, so the first frame is
      // captured at once and the next at or after 500 ms; with interval 0 the time test always
      // passes, so waitingForTap alone gates captures.
      if (((ts - session.startedAt) >= session.frameCount * session.interval) && !session.waitingForTap) {
        forCapture = true;
      }
    }

    // Process
    Engine.get(null).frame(bytes, previewSize.width, previewSize.height, rotation, mirrored, forCapture);
    // Handing the buffer back lets the camera refill it; without this the two buffers run out and
    // frames stop arriving.
    camera.addCallbackBuffer(bytes);
    listener.onFrame();

    if (forCapture) {
      session.frameCount++;
      boolean finished = false;
      if (session.interval == 0) {
        // Tap mode blocks further captures until resumeSession clears waitingForTap.
        session.waitingForTap = true;
      }
      // With maxFrames 4 the fourth capture finishes the session; in tap mode that last report
      // still says waitForTap true.
      if (session.frameCount >= session.maxFrames) {
        finished = true;
      }
      listener.onBurstProgress(session.frameCount, finished, session.waitingForTap);
      if (finished) {
        session = null;
      }
    }
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
    // A deferred configure runs now that there is a texture to preview into.
    this.surfaceTexture = texture;
    if (pendingConfig != null) {
      startWithCamera(pendingConfig.camera, pendingConfig.bufferLen, pendingConfig.size);
      pendingConfig = null;
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
    // Stops the preview and frees buffers before the texture goes; returning true lets TextureView
    // release it.
    reset();
    this.surfaceTexture = null;
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
  }
}

/*
 * Counts down the configured delay in one-second ticks on a Timer thread and reports the remaining
 * milliseconds to a TickListener; start restarts any running countdown.
 */
package com.pridatix.icam;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {

  TickListener listener;
  volatile long remainingMs;
  EngineSettings settings;
  Timer timer;

  CountdownTimer(TickListener listener) {
    this.listener = listener;
    remainingMs = 0;
    timer = null;
    settings = EngineSettings.get(null);
  }

  void stop() {
    if (timer != null) {
      timer.cancel();
    }
    timer = null;
  }

  boolean hasDelay() {
    return settings.mDelay > 0;
  }

  void start() {
    stop();
    // The extra second offsets the immediate first tick: a delay of 3000 reports 3000, 2000, 1000,
    // then 0 and cancels.
    remainingMs = settings.mDelay + 1000;
    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        remainingMs -= 1000; // step is 1s
        listener.onTick(remainingMs);
        if (remainingMs <= 0) {
          this.cancel();
        }
      }
    };
    timer = new Timer();
    timer.schedule(timerTask, 0, 1000);
  }

}

package com.pridatix.icam;

interface PreviewListener {

  void onFrame();

  /**
   * count is frames captured so far; waitForTap mirrors session.waitingForTap.
   */
  void onBurstProgress(final int count, final boolean finished, final boolean waitForTap);
}

/*
 * Receives each countdown tick with the milliseconds still remaining.
 */
package com.pridatix.icam;

interface TickListener {

  void onTick(long remainingMs);
}

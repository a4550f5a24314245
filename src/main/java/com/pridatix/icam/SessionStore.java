/*
 * Singleton over a private preferences file that holds the rating-requested flag and session
 * counts; only the first getInstance call needs a Context.
 */
package com.pridatix.icam;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

  private static SessionStore instance;
  SharedPreferences prefs;

  protected SessionStore() {
  }

  public static SessionStore getInstance(Context ctx) {
    if (instance == null) {
      instance = new SessionStore();
      instance.load(ctx);
    }
    return instance;
  }

  private void load(Context ctx) {
    prefs = ctx.getSharedPreferences("userdata3", Context.MODE_PRIVATE);
  }

  void setRatingRequested(final boolean requested) {
    final SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("ratingRequested", requested);
    editor.apply();
  }

  boolean isRatingRequested() {
    return prefs.getBoolean("ratingRequested", false);
  }

  /**
   * Increments and stores the count and the last-use time, and writes the first-use time only when
   * none is stored; on a fresh install it returns 1 with first and last equal.
   */
  public int recordSession() {
   int session = prefs.getInt("session", 0);
   long first = prefs.getLong("first", 0);
   final SharedPreferences.Editor editor = prefs.edit();
   editor.putInt("session", (++session));
   long now = System.currentTimeMillis();
   if (first == 0) {
     editor.putLong("first", now);
   }
   editor.putLong("last", now);
   editor.apply();
   return session;
  }
}

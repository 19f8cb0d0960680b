/*
 * Holds one process-wide Interstitial behind a static instance that stays null until
 * createInstance runs, so getInstance callers must handle null; clearInstance drops it again.
 */
package com.seltarex.lettersforfriends.model;

import com.seltarex.lettersforfriends.api.entity.Interstitial;

public class InterstitialSingleton {
  private static InterstitialSingleton instance;

  private Interstitial data;

  public static InterstitialSingleton getInstance() {
    return instance;
  }

  /**
   * Each call replaces any earlier instance instead of reusing it.
   */
  public static InterstitialSingleton createInstance(Interstitial data) {
    instance = new InterstitialSingleton(data);
    return instance;
  }

  public static void clearInstance() {
    // allow gc
    instance = null;
  }

  private InterstitialSingleton(Interstitial data) {
    this.data = data;
  }

  public Interstitial getData() {
    return data;
  }

  public void setData(Interstitial data) {
    this.data = data;
  }
}

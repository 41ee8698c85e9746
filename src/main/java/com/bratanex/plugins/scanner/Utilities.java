/*
 * Logs each successfully scanned symbol and posts it to the default EventBus as a ScanEvent.
 */
package com.bratanex.plugins.scanner;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class Utilities {

  private static final String LOG_TAG = "Utilities";

  public void notifyScanSuccess(String symbol) {
    Log.d(LOG_TAG, "notifyScanSuccess: " + symbol);
    EventBus.getDefault().post(new ScanEvent(symbol));
  }
}

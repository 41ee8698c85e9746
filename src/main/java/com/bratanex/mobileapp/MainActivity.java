/*
 * Hosts the Capacitor bridge; all of its behaviour is inherited from BridgeActivity.
 */
package com.bratanex.mobileapp;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
}

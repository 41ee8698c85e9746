/*
 * Keeps one ScannerResults per Scanner and exposes the latest constructed Scanner through a static
 * accessor; echo logs its input and returns it unchanged.
 */
package com.bratanex.plugins.scanner;

import android.util.Log;

public class Scanner {

    private final ScannerResults scannerResults = new ScannerResults();

    private static Scanner sharedScanner;
    public Scanner() {
        sharedScanner = this;
    }

    public void initScannerResults() {
        scannerResults.inititalize();
    }

    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }

    /**
     * Null until the first Scanner is constructed.
     */
    public static Scanner get() {
        return sharedScanner;
    }

    public ScannerResults getScannerResults() {
        return scannerResults;
    }
}

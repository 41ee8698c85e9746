/*
 * Holds one scanned code string, fixed once the event is built.
 */
package com.bratanex.plugins.scanner;

public class ScanEvent {
    public final String code;

    public ScanEvent(String code) {
        this.code = code;
    }
}

/*
 * Pairs an int result, fixed at construction, with string data that can be changed.
 */
package com.bratanex.plugins.scanner;

public class CloseScannerEvent {
    public final int result;
    public String data;

    public CloseScannerEvent(int result, String data){
        this.result = result;
        this.data = data;
    }
}

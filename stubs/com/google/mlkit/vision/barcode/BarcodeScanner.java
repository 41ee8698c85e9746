// Stand-in for ML Kit's BarcodeScanner (com.google.mlkit:barcode-scanning, whose detector is
// Android native code): the members the scanner calls. BarcodeScanning.getClient() gives one that
// decodes with ZXing.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public interface BarcodeScanner {
    Task<List<Barcode>> process(InputImage image);

    void close();
}

// Stand-in for ML Kit's BarcodeScanning (com.google.mlkit:barcode-scanning, whose detector is
// Android native code): getClient() gives a BarcodeScanner that reads the luminance (Y) plane of
// the image and hands the decoding to ZXing (com.google.zxing:core), answering with ML Kit's own
// Barcode type.
package com.google.mlkit.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class BarcodeScanning {
    private BarcodeScanning() {}

    public static BarcodeScanner getClient() {
        return new ZxingBarcodeScanner();
    }

    static final class ZxingBarcodeScanner implements BarcodeScanner {
        private volatile boolean closed;

        @Override
        public Task<List<Barcode>> process(InputImage image) {
            if (closed) {
                return Tasks.forException(new MlKitException("This detector is already closed!", MlKitException.CANCELLED));
            }
            byte[] luminance = luminanceOf(image);
            if (luminance == null) {
                return Tasks.forException(new MlKitException("Unsupported image format", MlKitException.INVALID_ARGUMENT));
            }
            int width = image.getWidth();
            int height = image.getHeight();
            // turn the frame upright, as ML Kit reads it
            for (int turn = 0; turn < image.getRotationDegrees() / 90 % 4; turn++) {
                luminance = turnClockwise(luminance, width, height);
                int swap = width;
                width = height;
                height = swap;
            }
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            List<Barcode> barcodes = new ArrayList<>();
            try {
                Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
                for (Result result : results) {
                    barcodes.add(new Barcode(new ZxingBarcodeSource(result)));
                }
            } catch (NotFoundException e) {
                // no barcode in this frame: an empty list, as ML Kit gives
            }
            return Tasks.forResult(Collections.unmodifiableList(barcodes));
        }

        @Override
        public void close() {
            closed = true;
        }

        private static byte[] turnClockwise(byte[] luminance, int width, int height) {
            byte[] turned = new byte[luminance.length];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    turned[col * height + (height - 1 - row)] = luminance[row * width + col];
                }
            }
            return turned;
        }

        /** The Y plane, row by row without padding, or null for a format without one. */
        private static byte[] luminanceOf(InputImage image) {
            int width = image.getWidth();
            int height = image.getHeight();
            byte[] luminance = new byte[width * height];
            Image mediaImage = image.getMediaImage();
            if (mediaImage != null) {
                Image.Plane plane = mediaImage.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer().duplicate();
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        luminance[row * width + col] = buffer.get(row * plane.getRowStride() + col * plane.getPixelStride());
                    }
                }
                return luminance;
            }
            if (image.getFormat() == InputImage.IMAGE_FORMAT_NV21) {
                ByteBuffer buffer = image.getByteBuffer().duplicate();
                buffer.rewind();
                buffer.get(luminance);
                return luminance;
            }
            return null;
        }
    }

    /** What ML Kit's Barcode reads, taken from a ZXing result. */
    static final class ZxingBarcodeSource implements BarcodeSource {
        private final Result result;

        ZxingBarcodeSource(Result result) {
            this.result = result;
        }

        @Override
        public int getFormat() {
            switch (result.getBarcodeFormat()) {
                case CODE_128: return Barcode.FORMAT_CODE_128;
                case CODE_39: return Barcode.FORMAT_CODE_39;
                case CODE_93: return Barcode.FORMAT_CODE_93;
                case CODABAR: return Barcode.FORMAT_CODABAR;
                case DATA_MATRIX: return Barcode.FORMAT_DATA_MATRIX;
                case EAN_13: return Barcode.FORMAT_EAN_13;
                case EAN_8: return Barcode.FORMAT_EAN_8;
                case ITF: return Barcode.FORMAT_ITF;
                case QR_CODE: return Barcode.FORMAT_QR_CODE;
                case UPC_A: return Barcode.FORMAT_UPC_A;
                case UPC_E: return Barcode.FORMAT_UPC_E;
                case PDF_417: return Barcode.FORMAT_PDF417;
                case AZTEC: return Barcode.FORMAT_AZTEC;
                default: return Barcode.FORMAT_UNKNOWN;
            }
        }

        @Override
        public int getValueType() {
            BarcodeFormat format = result.getBarcodeFormat();
            boolean product = format == BarcodeFormat.EAN_13 || format == BarcodeFormat.EAN_8
                || format == BarcodeFormat.UPC_A || format == BarcodeFormat.UPC_E;
            // Only PRODUCT or TEXT is given, and the structured getters below are always null. ML
            // Kit parses the content into types such as URL or WiFi.
            return product ? Barcode.TYPE_PRODUCT : Barcode.TYPE_TEXT;
        }

        @Override
        public Rect getBoundingBox() {
            Point[] points = getCornerPoints();
            if (points == null || points.length == 0) {
                return null;
            }
            Rect box = new Rect(points[0].x, points[0].y, points[0].x, points[0].y);
            for (Point point : points) {
                box.union(point.x, point.y);
            }
            return box;
        }

        @Override
        public Point[] getCornerPoints() {
            ResultPoint[] resultPoints = result.getResultPoints();
            if (resultPoints == null) {
                return null;
            }
            Point[] points = new Point[resultPoints.length];
            for (int i = 0; i < resultPoints.length; i++) {
                points[i] = new Point((int) resultPoints[i].getX(), (int) resultPoints[i].getY());
            }
            return points;
        }

        @Override
        public String getDisplayValue() {
            return result.getText();
        }

        @Override
        public String getRawValue() {
            return result.getText();
        }

        @Override
        public byte[] getRawBytes() {
            return result.getRawBytes();
        }

        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
    }
}

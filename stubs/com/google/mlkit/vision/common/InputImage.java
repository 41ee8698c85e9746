// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common, whose factories start ML Kit's
// own runtime): the frame handed to a detector, as a camera image or as an NV21 buffer, with its
// size and rotation. Only the members the scanner and the ZXing stand-in call.
package com.google.mlkit.vision.common;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

public class InputImage {
    public static final int IMAGE_FORMAT_NV21 = ImageFormat.NV21;

    private final Image mediaImage;
    private final ByteBuffer byteBuffer;
    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final int format;

    private InputImage(Image mediaImage, ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
        this.mediaImage = mediaImage;
        this.byteBuffer = byteBuffer;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.format = format;
    }

    public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
        // The stub checks neither format nor rotation. ML Kit rejects a buffer format other than
        // NV21 or YV12.
        return new InputImage(null, byteBuffer, width, height, rotationDegrees, format);
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(image, null, image.getWidth(), image.getHeight(), rotationDegrees, image.getFormat());
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public int getFormat() {
        return format;
    }
}

package com.bratanex.plugins.scanner;

/**
 * Size and rotation (in degrees) of a buffered camera frame.
 */
public class FrameMetadata {
    private final int width;
    private final int height;
    private final int rotation;

    /**
     * Values are stored as given. Nothing checks the sizes or the rotation.
     */
    public FrameMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}

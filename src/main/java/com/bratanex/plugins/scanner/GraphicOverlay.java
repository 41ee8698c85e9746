package com.bratanex.plugins.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View drawn over the camera preview: holds the graphics of the last processed frame and the size
 * of the frames, so graphics can be drawn to scale.
 */
public class GraphicOverlay extends View {
    /**
     * Guards the graphics list and the image source fields. add and clear may be called off the UI
     * thread while onDraw runs on it.
     */
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;

    /**
     * Something drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // postInvalidate is called outside the lock and can be used from any thread.
        postInvalidate();
    }

    /**
     * No redraw is requested here; the new graphic appears at the next invalidate.
     */
    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    /**
     * Sets the size of the frames the graphics come from, as seen upright, and whether they are
     * mirrored (front camera).
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            // The lock is held for the whole draw, so add and clear wait until the frame is
            // finished.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}

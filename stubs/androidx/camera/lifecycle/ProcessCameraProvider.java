// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle): the camera is a
// device. This provider binds use cases to no camera; the frames given to deliverFrame (a grey
// picture, one byte of luminance a pixel) go, as YUV_420_888 images, to the analyzer of every
// bound ImageAnalysis, on the analyzer's executor. The rest of CameraX is the real library.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {}

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /** Returns no Camera: there is no camera device behind this provider. */
    public synchronized Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
        // This stub always returns null here, whereas CameraX returns the Camera the use cases
        // were bound to, so a caller cannot reach camera controls.
        return null;
    }

    public synchronized void unbind(UseCase... useCases) {
        bound.removeAll(Arrays.asList(useCases));
    }

    public synchronized void unbindAll() {
        bound.clear();
    }

    /** The camera took a frame: hands it to the analyzers of the bound ImageAnalysis use cases. */
    public void deliverFrame(byte[] luminance, int width, int height, int rotationDegrees) {
        List<UseCase> useCases;
        synchronized (this) {
            useCases = new ArrayList<>(bound);
        }
        for (UseCase useCase : useCases) {
            if (!(useCase instanceof ImageAnalysis)) {
                continue;
            }
            ImageAnalysis.Analyzer analyzer = (ImageAnalysis.Analyzer) field(useCase, "mSubscribedAnalyzer");
            Executor executor = (Executor) field(useCase, "mSubscribedAnalyzerExecutor");
            if (analyzer != null && executor != null) {
                ImageProxy frame = new Frame(luminance, width, height, rotationDegrees);
                executor.execute(() -> analyzer.analyze(frame));
            }
        }
    }

    /** ImageAnalysis keeps its analyzer private: read the one setAnalyzer stored. */
    private static Object field(Object target, String name) {
        try {
            Field field = ImageAnalysis.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One camera frame, YUV_420_888, whose chroma planes are neutral grey. */
    private static final class Frame implements ImageProxy {
        private final int width;
        private final int height;
        private final int rotationDegrees;
        private final FramePlane[] planes;
        private final Image image;
        private Rect cropRect;

        Frame(byte[] luminance, int width, int height, int rotationDegrees) {
            this.width = width;
            this.height = height;
            this.rotationDegrees = rotationDegrees;
            this.cropRect = new Rect(0, 0, width, height);
            byte[] chroma = new byte[((width + 1) / 2) * ((height + 1) / 2)];
            Arrays.fill(chroma, (byte) 128);
            planes = new FramePlane[] {
                new FramePlane(luminance, width),
                new FramePlane(chroma, (width + 1) / 2),
                new FramePlane(chroma.clone(), (width + 1) / 2)
            };
            image = new Image() {
                @Override public int getFormat() { return ImageFormat.YUV_420_888; }
                @Override public int getWidth() { return Frame.this.width; }
                @Override public int getHeight() { return Frame.this.height; }
                @Override public long getTimestamp() { return 0; }
                @Override public int getTransform() { return 0; }
                @Override public int getScalingMode() { return 0; }
                @Override public Image.Plane[] getPlanes() {
                    Image.Plane[] mediaPlanes = new Image.Plane[planes.length];
                    for (int i = 0; i < planes.length; i++) {
                        final FramePlane plane = planes[i];
                        mediaPlanes[i] = new Image.Plane() {
                            @Override public int getRowStride() { return plane.getRowStride(); }
                            @Override public int getPixelStride() { return plane.getPixelStride(); }
                            @Override public ByteBuffer getBuffer() { return plane.getBuffer(); }
                        };
                    }
                    return mediaPlanes;
                }
                @Override public void close() {}
            };
        }

        /**
         * This close frees nothing and holds back no frame. In CameraX, an analyzer that does not
         * close its ImageProxy stops receiving later frames.
         */
        @Override public void close() {}
        @Override public Rect getCropRect() { return cropRect; }
        @Override public void setCropRect(Rect rect) { cropRect = rect; }
        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getHeight() { return height; }
        @Override public int getWidth() { return width; }
        @Override public PlaneProxy[] getPlanes() { return planes; }
        @Override public Image getImage() { return image; }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override public TagBundle getTagBundle() { return TagBundle.emptyBundle(); }
                @Override public long getTimestamp() { return 0; }
                @Override public int getRotationDegrees() { return rotationDegrees; }
                @Override public Matrix getSensorToBufferTransformMatrix() { return new Matrix(); }
                @Override public void populateExifData(ExifData.Builder exifBuilder) { exifBuilder.setOrientationDegrees(rotationDegrees); }
            };
        }

        private static final class FramePlane implements PlaneProxy {
            private final byte[] data;
            private final int rowStride;

            FramePlane(byte[] data, int rowStride) {
                this.data = data;
                this.rowStride = rowStride;
            }

            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data); }
        }
    }
}

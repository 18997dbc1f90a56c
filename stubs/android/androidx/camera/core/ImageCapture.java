// Stand-in for CameraX ImageCapture (androidx.camera.core): a "shot" writes the current camera frame,
// the image file named by the system property scan.camera.frame, or a plain generated page without it.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;

    private int flashMode;
    private int targetRotation;

    ImageCapture(int flashMode, int targetRotation) {
        this.flashMode = flashMode;
        this.targetRotation = targetRotation;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    /** The frame the camera sees now; null if the named frame file cannot be read. */
    static Bitmap currentFrame() {
        String path = System.getProperty("scan.camera.frame");
        if (path != null && !path.isEmpty()) return BitmapFactory.decodeFile(path);
        Bitmap page = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        canvas.clipRect(100, 150, 700, 850);
        canvas.drawColor(Color.BLACK);
        return page;
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        boolean open = bound;
        executor.execute(() -> {
            if (!open) {
                callback.onError(new ImageCaptureException(ImageCaptureException.ERROR_CAMERA_CLOSED,
                        "Not bound to a valid Camera", null));
                return;
            }
            Bitmap frame = currentFrame();
            if (frame != null && options.metadata.isReversedHorizontal()) {
                Matrix mirror = new Matrix();
                mirror.setScale(-1, 1);
                frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), mirror, false);
            }
            try (OutputStream out = new FileOutputStream(options.file)) {
                if (frame == null || !frame.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw new java.io.IOException("Cannot read the camera frame");
                }
            } catch (Exception e) {
                callback.onError(new ImageCaptureException(ImageCaptureException.ERROR_FILE_IO, e.getMessage(), e));
                return;
            }
            callback.onImageSaved(new OutputFileResults(Uri.fromFile(options.file)));
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class Metadata {
        private boolean reversedHorizontal;

        public boolean isReversedHorizontal() {
            return reversedHorizontal;
        }

        public void setReversedHorizontal(boolean reversedHorizontal) {
            this.reversedHorizontal = reversedHorizontal;
        }
    }

    public static final class OutputFileOptions {
        final File file;
        final Metadata metadata;

        OutputFileOptions(File file, Metadata metadata) {
            this.file = file;
            this.metadata = metadata;
        }

        public static final class Builder {
            private final File file;
            private Metadata metadata = new Metadata();

            public Builder(File file) {
                this.file = file;
            }

            public Builder setMetadata(Metadata metadata) {
                this.metadata = metadata;
                return this;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file, metadata);
            }
        }
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class Builder {
        private int flashMode = FLASH_MODE_OFF;
        private int rotation;
        private boolean hasRatio;
        private boolean hasResolution;

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            this.flashMode = flashMode;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            hasRatio = true;
            return this;
        }

        public Builder setTargetResolution(Size size) {
            hasResolution = true;
            return this;
        }

        public ImageCapture build() {
            if (hasRatio && hasResolution) {
                throw new IllegalArgumentException(
                        "Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
            }
            return new ImageCapture(flashMode, rotation);
        }
    }
}

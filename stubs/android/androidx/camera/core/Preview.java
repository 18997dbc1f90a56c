// Stand-in for CameraX Preview (androidx.camera.core): hands the current camera frame to the view.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.util.Size;

public final class Preview extends UseCase {
    /** Receives the frame to show (the real one receives a surface request). */
    public interface SurfaceProvider {
        void onSurfaceRequested(Bitmap frame);
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        if (provider != null && bound) provider.onSurfaceRequested(ImageCapture.currentFrame());
    }

    public static final class Builder {
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setTargetResolution(Size size) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}

// Stand-in for CameraX ImageProxy (androidx.camera.core).
package androidx.camera.core;

public interface ImageProxy extends AutoCloseable {
    ImageInfo getImageInfo();

    @Override
    void close();
}

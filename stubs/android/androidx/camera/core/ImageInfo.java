// Stand-in for CameraX ImageInfo (androidx.camera.core).
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}

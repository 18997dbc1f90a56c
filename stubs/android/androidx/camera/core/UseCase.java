// Stand-in for CameraX UseCase (androidx.camera.core): only tracks whether it is bound.
package androidx.camera.core;

public abstract class UseCase {
    public boolean bound;
}

// Stand-in for CameraX ProcessCameraProvider (androidx.camera.lifecycle): binding only marks use cases bound.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<UseCase> bound = new ArrayList<>();

    /** The real one returns a ListenableFuture; its callers use addListener and get only. */
    public static Future getInstance(Context context) {
        return new Future();
    }

    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase == null) continue;
            useCase.bound = true;
            bound.add(useCase);
        }
    }

    public void unbindAll() {
        for (UseCase useCase : bound) useCase.bound = false;
        bound.clear();
    }

    public static final class Future {
        public void addListener(Runnable listener, Executor executor) {
            executor.execute(listener);
        }

        public ProcessCameraProvider get() {
            return INSTANCE;
        }
    }
}

// Stand-in for the Luban image compressor (top.zibin.luban): decodes, scales the longest side down to
// 1280 px and writes a JPEG into the cache folder, one file at a time off the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "luban");
        thread.setDaemon(true);
        return thread;
    });

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int ignoreByKb = 100;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            files.add(new File(path));
            return this;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        public Builder load(List<File> list) {
            files.addAll(list);
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            ignoreByKb = sizeKb;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses each loaded file; the listener hears about each on the main thread. */
        public void launch() {
            // Unlike Luban, which drops each file from its list as it goes, this stub keeps them,
            // so a second launch compresses them all again.
            Handler main = new Handler(Looper.getMainLooper());
            for (File file : files) {
                main.post(() -> { if (listener != null) listener.onStart(); });
                WORKER.execute(() -> {
                    try {
                        File result = compress(file);
                        main.post(() -> { if (listener != null) listener.onSuccess(result); });
                    } catch (Exception e) {
                        main.post(() -> { if (listener != null) listener.onError(e); });
                    }
                });
            }
        }

        private File compress(File source) throws IOException {
            if (source.length() <= ignoreByKb * 1024L) return source;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getPath(), bounds);
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            if (longest <= 0) throw new IOException("Not an image: " + source);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (longest / (options.inSampleSize * 2) >= MAX_SIDE) options.inSampleSize *= 2;
            // Luban turns a JPEG upright by its EXIF orientation; this stub keeps the pixels as
            // stored.
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
            if (bitmap == null) throw new IOException("Cannot decode " + source);
            float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            File dir = new File(context.getCacheDir(), "luban_disk_cache");
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            File target = new File(dir, System.nanoTime() + ".jpg");
            try (OutputStream out = new FileOutputStream(target)) {
                // Luban itself writes quality 60; this stub writes 80.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return target;
        }
    }
}

/*
 * A process-wide singleton created by the first getInstance call, whose thread count and order
 * then stay fixed. loadImage tags the view with its path and answers from an LRU cache sized to an
 * eighth of the heap. On a miss it queues a decode task in a shared deque. Each submission to the
 * fixed pool runs whichever task is at the head of that deque. Decoded bitmaps are cached and
 * posted to the main thread, where they are shown only if the view still carries the same path.
 */
package com.nc.rac.attachment.imgpicker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads pictures from files into ImageViews on worker threads, scaled down to the view and kept in
 * a memory cache; LIFO loads the most recently asked picture first.
 */
public class ImageLoader {
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader instance;
    private final ExecutorService pool;
    private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<Runnable>();
    private final Type type;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache;

    private ImageLoader(int threads, Type type) {
        this.type = type;
        // The budget is in KB: with a 256 MB heap, maxMemory gives 262144 KB, and an eighth of
        // that is 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are measured in KB to match the budget, with a minimum of 1 so tiny
                // bitmaps still count.
                return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
            }
        };
        pool = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
    }

    public static synchronized ImageLoader getInstance(int threads, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threads, type);
        }
        return instance;
    }

    public void loadImage(final String path, final ImageView view) {
        // The tag records the latest path asked for this view, so when a recycled row is
        // reassigned, the older result is dropped by the main-thread check.
        view.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The view's size is read on the worker thread when the task runs. A view not yet
                // laid out reports 0, so 200 px acts as the floor.
                final Bitmap bitmap = decode(path, Math.max(view.getWidth(), 200), Math.max(view.getHeight(), 200));
                // An unreadable file gives null, so nothing is cached and the view keeps its
                // current picture.
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        };
        if (type == Type.LIFO) {
            // The pool's own queue is FIFO, so ordering lives in this deque. Each pool runnable
            // takes the head, which in LIFO mode is the task added last.
            tasks.offerFirst(task);
        } else {
            tasks.offerLast(task);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // Runnables and tasks are not paired, but each call adds one of each, so every
                // runnable finds one task to run.
                Runnable next = tasks.pollFirst();
                if (next != null) {
                    next.run();
                }
            }
        });
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both halved sides still reach the target. A 4000x3000 file for
        // 200x200 gives sample 8 (500x375), because 16 would give 250x187 and 187 is below 200.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

/*
 * Loads bitmaps from the app's assets on one background thread and hands them back on the
 * handler's thread. getDrawable returns a drawable at once on a live cache hit; otherwise it
 * queues a request, starts the loader thread if needed and returns null, and the callback receives
 * the drawable later. The loader takes requests in FIFO order and, when the queue is empty, swaps
 * in a fresh unstarted thread for the next getDrawable to start. The soft-reference cache is
 * shared by both threads.
 */
package com.jalviren.glass.prank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageLoader {

    final BitmapCache cache;
    private final LoaderTask loaderTask;
    /**
     * new Handler() binds to the Looper of the thread that constructs the loader, so create must
     * be called on a thread with a Looper, and every callback runs there.
     */
    private final Handler mainHandler = new Handler();
    private final ArrayList<LoadRequest> queue;
    /**
     * Read and replaced only under the queue lock, both here and in the loader, so it is always
     * either unstarted, running or finished.
     */
    private Thread loaderThread;
    /**
     * Weak, so a queued load does not keep the context alive; once the context is collected,
     * requests that need decoding end with no callback.
     */
    private WeakReference<Context> contextRef = null;

    private static final String TAG = ImageLoader.class.getName();

    public static ImageLoader create(Context context) {
        return new ImageLoader(new MemoryBitmapCache(), context);
    }

    private ImageLoader(BitmapCache cache, Context context) {
        loaderTask = new LoaderTask();
        loaderThread = new Thread(loaderTask);
        this.cache = cache;
        queue = new ArrayList<LoadRequest>();
        contextRef = new WeakReference<Context>(context);
    }

    protected interface BitmapCache {
        Bitmap get(String url);

        void put(String url, Bitmap bitmap);

        boolean contains(String url);
    }

    /**
     * The callback may be null; the bitmap is still decoded and cached, but nobody is notified.
     */
    final class LoadRequest {
        final String url;

        final LoadCallback callback;

        public LoadRequest(String url, LoadCallback callback) {
            this.url = url;
            this.callback = callback;
        }
    }

    /**
     * Values are soft references, so contains() can be true while get() returns null after the
     * collector cleared the bitmap. Call get() only for a url that contains() reports, because a
     * missing key makes get() throw NullPointerException. The methods are synchronized because
     * the loader thread puts while the main thread reads.
     */
    protected static final class MemoryBitmapCache implements BitmapCache {

        /**
         * Entries are never removed, and a cleared soft reference stays under its key until put
         * replaces it.
         */
        private final HashMap<String, SoftReference<Bitmap>> cacheMap = new HashMap<String, SoftReference<Bitmap>>();

        public MemoryBitmapCache() {
        }

        @Override
        public final synchronized Bitmap get(String url) {
            SoftReference<Bitmap> refBitmap = cacheMap.get(url);
            return refBitmap.get();
        }

        @Override
        public final synchronized void put(String url, Bitmap bitmap) {
            cacheMap.put(url, new SoftReference<Bitmap>(bitmap));
        }

        @Override
        public final synchronized boolean contains(String url) {
            return cacheMap.containsKey(url);
        }
    }

    public interface LoadCallback {
        void onBitmapLoaded(BitmapDrawable drawable);
    }

    final class LoaderTask implements Runnable {
        private LoaderTask() {
        }

        @Override
        public final void run() {
            // All threads share the one LoaderTask, and this lock lets only one run() drain the
            // queue at a time. Example: getDrawable can start the replacement thread before the
            // old thread has left this block; the new thread waits here until the old one leaves.
            synchronized (this) {
                while (true) {
                    final LoadRequest request;
                    // The empty check and the replacement thread are under the queue's lock, so a
                    // request that getDrawable adds after the last check starts the new thread.
                    synchronized (queue) {
                        if (queue.isEmpty()) {
                            loaderThread = new Thread(loaderTask);
                            break;
                        }
                        // remove(0) keeps first-in, first-out order.
                        request = queue.remove(0);
                    }
                    if (request == null) {
                        break;
                    }
                    // Both checks are needed because a key can remain after its bitmap was
                    // cleared. Example: a url loaded earlier and then collected gives contains
                    // true and get null, so it falls to the else branch, is decoded again and put
                    // replaces the entry.
                    if ((cache.contains(request.url)) && (cache.get(request.url) != null)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (request.callback != null) {
                                    // Reads the cache again on the handler's thread; if the bitmap
                                    // was cleared in the meantime, the callback is not called.
                                    Bitmap bitmap = cache.get(request.url);
                                    if (bitmap != null) {
                                        request.callback.onBitmapLoaded(new BitmapDrawable(bitmap));
                                    }
                                }
                            }
                        });
                    } else {
                        Context context = null;
                        if (contextRef != null) {
                            context = contextRef.get();
                        }
                        if (context != null) {
                            try {
                                // The url is an asset path relative to the assets root, not a
                                // network address.
                                InputStream stream = context.getResources().getAssets().open(request.url);
                                try {
                                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                                    // decodeStream returns null for data it cannot decode; then
                                    // nothing is cached and no callback is posted.
                                    if (bitmap != null) {
                                        cache.put(request.url, bitmap);
                                        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                if (request.callback != null) {
                                                    request.callback.onBitmapLoaded(drawable);
                                                }
                                            }
                                        });
                                    }
                                } finally {
                                    // Closes the stream whether or not decoding throws; an
                                    // IOException from open or close ends this request with no
                                    // callback, and the loop moves on.
                                    stream.close();
                                }
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns non-null only for a live cache hit, and then the callback is not used. Otherwise it
     * returns null and the callback runs later, if the load succeeds. Two calls for the same
     * uncached url queue two requests; the second usually finds the bitmap already cached and is
     * answered from the cache.
     */
    public final BitmapDrawable getDrawable(String url, LoadCallback callback) {
        if (cache.contains(url)) {
            Bitmap bitmap = cache.get(url);
            if (bitmap != null) {
                return new BitmapDrawable(bitmap);
            }
        }
        LoadRequest request = new LoadRequest(url, callback);
        synchronized (queue) {
            queue.add(request);

            // The state check happens under the same lock as the loader's empty check, so a
            // request added here is never left without a thread.
            if (loaderThread.getState() == Thread.State.NEW) {
                loaderThread.start();
            } else if (loaderThread.getState() == Thread.State.TERMINATED) {
                loaderThread = new Thread(loaderTask);
                loaderThread.start();
            }
        }

        return null;
    }
}

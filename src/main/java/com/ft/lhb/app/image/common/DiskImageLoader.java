/*
 * Loads local image files into ImageViews off the UI thread, scaled down to each view's size and
 * kept in a byte-bounded LRU cache. displayImage sends cache hits straight to uiHandler; misses
 * become Runnables in taskQueue, and a dedicated looper thread takes one task per message and
 * hands it to a fixed thread pool. After each hand-off the looper waits for a permit that only a
 * finishing task returns, so pending tasks stay in the queue and are picked in FIFO or LIFO order.
 * Every result reaches the view through uiHandler, which skips a bitmap whose path no longer
 * matches the view's tag.
 */
package com.ft.lhb.app.image.common;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ft.lhb.R;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 本地加载
 */
public class DiskImageLoader {
    // 缓存
    private LruCache<String, Bitmap> bitmapCache;
    // 新开线程，来获取图片
    private Thread loaderThread;
    // 线程池(多个线程同时运行)
    private ExecutorService executor;
    // 线程池个数,默认1
    private int threadCount = 1;
    // 队列的调度方式
    private Type queueType = Type.LIFO;
    // 任务队列
    private LinkedList<Runnable> taskQueue;
    /**
     * Bound to loaderThread's looper and null until that thread has run, which is why addTask may
     * wait on loaderReady.
     */
    private Handler loaderHandler;
    // 运行在UI线程的handler，用于给ImageView设置图片
    private Handler uiHandler;
    // 引入一个值为0的信号量，防止loaderHandler未初始化完成
    private volatile Semaphore loaderReady = new Semaphore(0);
    // 引入一个值为线程数的信号量，由于线程池内部也有一个阻塞线程，防止加入任务的速度过快，使LIFO效果不明显
    private volatile Semaphore poolSemaphore;

    // 队列的调度方式
    public enum Type {
        FIFO, LIFO
    }

    // 单例
    private static DiskImageLoader instance;

    /**
     * 获取实例
     */
    public static DiskImageLoader getInstance(int threadCount, Type type) {
        // Double-checked creation: the arguments take effect only on the first call, and later
        // calls return the existing loader whatever they pass.
        if (instance == null) {
            synchronized (DiskImageLoader.class) {
                if (instance == null) {
                    instance = new DiskImageLoader(threadCount, type);
                }
            }
        }
        return instance;
    }

    private DiskImageLoader(int threadCount, Type type) {
        init(threadCount, type);
    }

    /**
     * The looper thread is started before the cache, pool and queue are built; its handler only
     * runs after addTask, which needs a constructed instance, so those fields are set by then.
     */
    private void init(int threadCount, Type type) {
        // 轮询的线程
        loaderThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                loaderHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Each message stands for exactly one task added in addTask, so the queue
                        // is not empty here; after handing the task over, the looper blocks until
                        // a worker releases a permit, leaving later tasks in taskQueue to be
                        // picked in queueType order.
                        executor.execute(pollTask());// 线程池取出一个任务进行执行
                        try {
                            poolSemaphore.acquire();
                        } catch (InterruptedException e) {
                        }
                    }
                };
                // 释放一个信号量
                loaderReady.release();
                // The permit released just before lets a caller waiting in addTask go on; from
                // here the thread only handles messages.
                Looper.loop();
            }
        };
        loaderThread.start();
        // 获取应用程序最大可用内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Budget in bytes: a 256 MB heap limit is 268435456 bytes, and dividing by 8 gives 32 MB.
        int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            protected int entrySize(String key, Bitmap value) {
                // Weighs an entry by its pixel bytes so it matches the byte budget; a 1080x1920
                // RGB_565 bitmap has 2160 row bytes and counts 2160 * 1920 = 4147200.
                return value.getRowBytes() * value.getHeight();
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return entrySize(key, value);
            }
        };
        this.executor = Executors.newFixedThreadPool(threadCount);
        // 内部的阻塞线程
        this.poolSemaphore = new Semaphore(threadCount);
        taskQueue = new LinkedList<Runnable>();
        // A null type falls back to LIFO, so the newest request is decoded first.
        this.queueType = type == null ? Type.LIFO : type;
    }

    // 添加一个任务
    private synchronized void addTask(Runnable runnable) {
        // Waits at most once, before the looper thread has created loaderHandler; after that the
        // handler is set and no permit is needed.
        try {
            if (loaderHandler == null)
                loaderReady.acquire();
        } catch (InterruptedException e) {
        }
        // Synchronized on this instance like pollTask, so the UI thread and the looper thread
        // never change the queue at the same time.
        taskQueue.add(runnable);
        // 发送空消息激活轮询线程
        loaderHandler.sendEmptyMessage(0x110);
    }

    // 取出一个任务
    private synchronized Runnable pollTask() {
        if (queueType == Type.FIFO) {
            // Oldest request first.
            return taskQueue.removeFirst();// 先进先出
        } else if (queueType == Type.LIFO) {
            // Newest request first, which favours the rows a fast-scrolling list is showing now.
            return taskQueue.removeLast();// 后进先出
        }
        return null;
    }

    private void addBitmapToCache(String path, Bitmap bitmap) {
        // Keeps the first bitmap stored for a path, so a later decode of the same path is dropped;
        // null results are never cached.
        if (getCachedBitmap(path) == null) {
            if (bitmap != null)
                bitmapCache.put(path, bitmap);
        }
    }

    private Bitmap getCachedBitmap(String path) {
        return bitmapCache.get(path);
    }

    // 计算获取View的实际大小
    private ImageSize getImageSize(ImageView imageView) {
        // Each side falls back in order: measured size, layout parameter, the view's max size,
        // then the screen size. For example a WRAP_CONTENT width with no max width on a
        // 1080-pixel-wide screen gives 1080. Without layout params both sides are 0.
        ImageSize size = new ImageSize();

        final DisplayMetrics displayMetrics = imageView.getContext()
                .getResources().getDisplayMetrics();

        final ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null) {
            size.width = 0;
            size.height = 0;
            return size;
        }

        // WRAP_CONTENT skips the measured size; MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so as layout values they also fail the next check and fall through.
        int width = (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) ? 0
                : imageView.getWidth();

        if (width <= 0) // 如果在onCreate中获取图片大小，则需要从layoutParams获取
            width = params.width;
        if (width <= 0)
            width = readImageViewIntField(imageView, "mMaxWidth");
        if (width <= 0) // 以上都没取到，只能从当前的屏幕获取最大宽高
            width = displayMetrics.widthPixels;
        int height = (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) ? 0
                : imageView.getHeight();
        if (height <= 0) // 如果在onCreate中获取图片大小，则需要从layoutParams获取
            height = params.height;
        if (height <= 0)
            height = readImageViewIntField(imageView, "mMaxHeight");
        if (height <= 0)// 以上都没取到，只能从当前的屏幕获取最大宽高
            height = displayMetrics.heightPixels;
        size.width = width;
        size.height = height;
        return size;
    }

    // 利用反射获取imageView的成员，获取方式可以查看源码，字段是在API指定好了，利用反射
    private static int readImageViewIntField(Object object, String fieldName) {
        Field field;
        int fieldValue = 0;
        try {
            field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            fieldValue = (Integer) field.get(object);
            if (fieldValue <= 0 || fieldValue >= Integer.MAX_VALUE) {
                fieldValue = 0;
            }
        } catch (Exception ignore) {
        }
        return fieldValue;
    }

    // 利用hander加载图片
    @SuppressLint("HandlerLeak")
    public void displayImage(final String path, final ImageView imageView) {
        // The tag holds the latest path asked for this view; the UI handler compares against it so
        // a recycled view does not show an older request's bitmap.
        imageView.setTag(path);
        // Created on the caller's thread at the first call, so that first call must come from the
        // UI thread for the image to be set there.
        if (uiHandler == null) {
            uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 获取得到图片，为imageview回调设置图片
                    ImgBeanHolder holder = (ImgBeanHolder) msg.obj;
                    ImageView imageView = holder.imageView;
                    String path = holder.path;
                    if (holder.bitmap != null) {
                        Bitmap bitmap = holder.bitmap;
                        // Sets the bitmap only if the view has not been asked for another path
                        // since this request.
                        if (imageView.getTag().toString().equals(path)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }else if (imageView.getTag().toString().equals(path)){
                        // A null bitmap means the file could not be decoded; the default picture
                        // is set if the view still waits for that path.
                        imageView.setImageResource(R.mipmap.image_icon_default_pic);
                    }
                }
            };
        }
        // 根据path在缓存中获取bitmap
        Bitmap bitmap = getCachedBitmap(path);
        // Cache hits also go through uiHandler instead of being set directly, so the view is
        // always updated from a queued message.
        if (bitmap != null) {
            ImgBeanHolder holder = new ImgBeanHolder();
            holder.bitmap = bitmap;
            holder.imageView = imageView;
            holder.path = path;
            Message message = Message.obtain();
            message.obj = holder;
            uiHandler.sendMessage(message);
        } else {// 没有，则需要从SD卡加载
            addTask(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread when the task is picked, so the view's measured size
                    // is used if layout has finished by then.
                    ImageSize imageSize = getImageSize(imageView);
                    ImgBeanHolder holder = new ImgBeanHolder();
                    Message message = Message.obtain();
                    // 压缩图片
                    Bitmap bm = decodeSampledBitmap(path, imageSize.width, imageSize.height);
                    // 缓存到内存
                    addBitmapToCache(path, bm);
                    // Reads back from the cache so that a bitmap cached first by another task for
                    // this path is shown; if the decode failed and nothing was cached, this is
                    // null and the default picture appears.
                    holder.bitmap = getCachedBitmap(path);
                    holder.imageView = imageView;
                    holder.path = path;
                    message.obj = holder;
                    // 通知更新UI
                    uiHandler.sendMessage(message);
                    // Returns the permit the looper took for this task, letting it hand over the
                    // next one.
                    poolSemaphore.release();
                }
            });
        }
    }

    // 根据图片需要显示的宽和高对图片进行压缩
    private Bitmap decodeSampledBitmap(String path, int width, int height) {
        // 获得图片的宽和高，并不把图片加载到内存中
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and keeps no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // 计算inSampleSize，用于压缩图片
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Scales down only when both sides exceed the target, using the larger rounded ratio.
        // Example: 4000x3000 for 1080x1920 gives round(3.70) = 4 and round(1.56) = 2, so 4, about
        // 1000x750. If only one side is larger, the result is 1.
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth && height > reqHeight) {
            int widthRadio = Math.round(width * 1.0f / reqWidth);
            int heightRadio = Math.round(height * 1.0f / reqHeight);
            inSampleSize = Math.max(widthRadio, heightRadio);
        }
        return inSampleSize;
    }

    // 封装图片的实际宽和高
    private class ImageSize {
        int width;
        int height;
    }

    /**
     * Carries a result to the UI thread together with the path it was loaded for, so the handler
     * can compare it with the view's current tag.
     */
    private class ImgBeanHolder {
        Bitmap bitmap;
        ImageView imageView;
        String path;
    }
}

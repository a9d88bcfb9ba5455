// Stand-in for xUtils3's org.xutils.x (not the vendor's code): only the image loader the app uses.
// x.image().bind(view, uri, options) loads "assets://path" from the app's assets or an http(s) URL
// on a background thread, keeps decoded pictures in a memory cache and sets the bitmap on the UI
// thread, unless the view has been bound to another uri in the meantime (recycled list rows).
package org.xutils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import org.xutils.image.ImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class x {
    private static final String TAG = "x.image";
    private static Application sApp;
    private static ImageManager sImageManager;

    private x() {
    }

    public static class Ext {
        public static void init(Application app) {
            sApp = app;
        }
    }

    public static synchronized ImageManager image() {
        if (sImageManager == null) {
            sImageManager = new ImageManager();
        }
        return sImageManager;
    }

    public static final class ImageManager {
        private static final int MAX_SIDE = 1280;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
        private final LruCache<String, Bitmap> mCache =
                new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount();
                    }
                };
        private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "x.image");
                t.setDaemon(true);
                return t;
            }
        });

        private ImageManager() {
        }

        /** Must be called on the UI thread, as list adapters and activities do. */
        public void bind(final ImageView view, final String uri, final ImageOptions options) {
            view.setScaleType(options.getImageScaleType());
            final String key = uri + (options.isCircular() ? "#circle" : "");
            synchronized (mPending) {
                mPending.put(view, key);
            }
            Bitmap cached = mCache.get(key);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            // While loading, the view is left empty, and after a failure it stays empty, because
            // this stub never shows a loading or failure drawable. xUtils3 shows the ones set in
            // the ImageOptions.
            view.setImageDrawable(null);
            if (uri == null || uri.length() == 0) {
                return;
            }
            final Context context = sApp != null ? sApp : view.getContext().getApplicationContext();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Drawable animated = null;
                    Bitmap bitmap = null;
                    try {
                        byte[] data = read(context, uri);
                        if (!options.isIgnoreGif() && !options.isCircular() && isGif(data)) {
                            animated = decodeAnimated(data);
                        }
                        if (animated == null) {
                            bitmap = decode(data);
                            if (bitmap != null && options.isCircular()) {
                                bitmap = toCircle(bitmap);
                            }
                            if (bitmap != null) {
                                mCache.put(key, bitmap);
                            }
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "cannot load " + uri + ": " + e);
                    }
                    if (bitmap == null && animated == null) {
                        Log.w(TAG, "no picture from " + uri);
                        return;
                    }
                    final Bitmap b = bitmap;
                    final Drawable d = animated;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mPending) {
                                if (!key.equals(mPending.get(view))) {
                                    return;
                                }
                            }
                            if (d != null) {
                                view.setImageDrawable(d);
                                ((Animatable) d).start();
                            } else {
                                view.setImageBitmap(b);
                            }
                        }
                    });
                }
            });
        }

        private static byte[] read(Context context, String uri) throws IOException {
            InputStream in;
            HttpURLConnection conn = null;
            if (uri.startsWith("assets://")) {
                in = context.getAssets().open(uri.substring("assets://".length()));
            } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
                conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    conn.disconnect();
                    throw new IOException("HTTP " + code);
                }
                in = conn.getInputStream();
            } else {
                throw new IOException("unsupported uri");
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private static boolean isGif(byte[] data) {
            return data.length > 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
        }

        /** An animated drawable on API 28+, else null (the GIF is then shown as a still). */
        private static Drawable decodeAnimated(byte[] data) {
            if (Build.VERSION.SDK_INT < 28) {
                return null;
            }
            try {
                Drawable d = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
                return d instanceof Animatable ? d : null;
            } catch (Exception e) {
                return null;
            }
        }

        /** Decodes, halving the size while the longer side is above MAX_SIDE. */
        private static Bitmap decode(byte[] data) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            int sample = 1;
            while (Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, o);
        }

        private static Bitmap toCircle(Bitmap src) {
            int size = Math.min(src.getWidth(), src.getHeight());
            Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix m = new android.graphics.Matrix();
            m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
            new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return out;
        }
    }
}

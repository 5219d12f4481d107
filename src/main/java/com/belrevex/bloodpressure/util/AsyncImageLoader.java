package com.belrevex.bloodpressure.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：有缓存时直接返回，否则在后台下载，完成后在主线程回调
 */
public class AsyncImageLoader {

	private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	private final ImageCallback callback;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public AsyncImageLoader(ImageCallback callback) {
		this.callback = callback;
	}

	/**
	 * @return 缓存中的图片；没有时返回null，并在下载完成后回调 imageLoaded
	 */
	public Drawable loadDrawable(final String imageUrl) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			Drawable cached = ref == null ? null : ref.get();
			if (cached != null) {
				// A new drawable over the same image, so two views never share one drawable.
				return cached.getConstantState().newDrawable();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String imageUrl) {
		InputStream is = null;
		try {
			is = new URL(imageUrl).openStream();
			return Drawable.createFromStream(is, imageUrl);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

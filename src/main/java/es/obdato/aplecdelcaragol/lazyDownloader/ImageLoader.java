package es.obdato.aplecdelcaragol.lazyDownloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Debug;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import es.obdato.aplecdelcaragol.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * Shows remote images in ImageViews. It looks in the memory cache first, then the file cache, then
 * the network, on a single background thread.
 */
public class ImageLoader {

	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache;

	private boolean isCompaniesImages;
	/**
	 * Keeps the most recent URL for each view. Weak keys let views that are gone drop out. A
	 * result is shown only if it still matches this entry.
	 */
	private Map<ImageView, String> imageViews = 
		Collections.synchronizedMap(new WeakHashMap<ImageView, String>()); 

	private Context context = null;

	final int stub_id = R.drawable.stub;

	/**
	 * It raises an inactivity counter.
	 */
	private final Handler purgeHandler = new Handler();

	/**
	 * It raises an inactivity counter.
	 */
	private final Runnable purger = new Runnable() {
		// Clears the memory cache once DELAY_BEFORE_PURGE passes without a reset, but only when
		// resetPurgeTimer has posted it.
		public void run() {
			clearCache();

			Log
					.v("firatarrega",
							"----resetPurger----Mermory : "
									+ String
											.valueOf(Debug.getNativeHeapAllocatedSize()));
		}
	};

	/**
	 * Set the default time to purge the cache.
	 */
	private final int DELAY_BEFORE_PURGE = 30 * 1000; // in milliseconds

	PhotosQueue photosQueue = new PhotosQueue();

	PhotosLoader photoLoaderThread = new PhotosLoader();

	public ImageLoader(Context context) {
		// Runs just below normal priority so the UI thread is favoured.
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		// Holds the application context, not the caller's, so an Activity is not kept alive.
		this.context = context.getApplicationContext();
		fileCache = new FileCache(context.getApplicationContext());

	}

	/**
	 * Put the url associated to the ImageView, gets the bitmap if it can from
	 * cache, or put it in a queue to downlad it
	 * 
	 * @param url
	 * @param imageView
	 * @param isPreview
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isPreview) {
		// Records the URL first, so any load still pending for an older URL on this view will not
		// be shown.
		imageViews.put(imageView, url);
		// Previews and full-size images of one url are kept apart, as in the file cache.
		Bitmap bitmap = memoryCache.get(url + isPreview);
		if (bitmap != null) {
			// Preview images are shown as they are. The others are scaled to the
			// screen every time they are displayed, including on a cache hit.
			if (isPreview) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageBitmap(resizeBitmap(bitmap));
			}
		} else {
			queuePhoto(url, imageView, isPreview);
			imageView.setImageResource(stub_id);

		}
	}

	/**
	 * It puts the PhotoToLoad in photosQueue
	 * 
	 * @param url
	 * @param imageView
	 * @param isPreview
	 */
	private void queuePhoto(String url, ImageView imageView, boolean isPreview) {
		// This ImageView might have been used for other images, so we clear
		// the queue of old tasks before starting.
		photosQueue.Clean(imageView);
		PhotoToLoad p = new PhotoToLoad(url, imageView, isPreview);
		// The push and notifyAll happen under the same lock the loader waits on, so the loader
		// wakes up for the new item.
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			// Incorpora el fil a l'espera ja que han afegit un nou element a la
			// cua.
			photosQueue.photosToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();

	}

	/**
	 * Restarts the inactivity timer that purges the cache
	 */
	private void resetPurgeTimer() {
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	/**
	 * It returns the bitmap with the correct size. If it is necessary downloads
	 * the bitmap from web server
	 * 
	 * @param url
	 * @param isPreview
	 * @return
	 */
	private Bitmap getBitmap(String url, boolean isPreview) {
		// The cached file was already sampled and saved as JPEG, so it is decoded without further
		// scaling.
		File f = fileCache.getFile(url, isPreview);

		// from SD cache

		Bitmap b = decodeFile(f, isPreview);
		if (b != null)
			return b;

		// from web
		try {
			Bitmap bitmap = null;
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			BufferedOutputStream out = null;
			InputStream is = conn.getInputStream();

			BufferedInputStream in = new BufferedInputStream(is, 4 * 1024);
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			// The whole image is held in memory because it is decoded twice: once for its bounds
			// and once for the pixels.
			try {
				out = new BufferedOutputStream(dataStream, 4 * 1024);
				copy(in, out);
				out.flush();
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			byte[] data = dataStream.toByteArray();

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass reads only the dimensions and allocates no pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);

			// The new size we want to scale to
			final int REQUIRED_SIZE;
			if (isPreview)
				REQUIRED_SIZE = 60;
			else
				REQUIRED_SIZE = 400;

			// Find the correct scale value. It should be the power of 2.

			int scale = 1;
			// Doubles scale while both halved sides stay at or above REQUIRED_SIZE. Example:
			// 1600x1200 with 400 gives scale 2 (800x600), because one more halving would make the
			// height 300.
			while (true) {
				if (o.outWidth / scale / 2 < REQUIRED_SIZE
						|| o.outHeight / scale / 2 < REQUIRED_SIZE)
					break;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, o2);
			// Saves the sampled result as JPEG at quality 90 under f, so the next request skips
			// the network. The bitmap is shown even if it cannot be saved.
			try {
				FileOutputStream cached = new FileOutputStream(f.getPath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, cached);
				cached.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		} catch (Exception ex) {
		}
		// Any failure, including data that cannot be decoded, gives null. BitmapDisplayer then
		// shows the stub.
		return null;
	}

	/**
	 * Decodes the cached file into a bitmap and returns it
	 * 
	 * @param f
	 * @param isPreview
	 * @return
	 */
	private Bitmap decodeFile(File f, boolean isPreview) {
		return BitmapFactory.decodeFile(f.getPath());

	}

	/**
	 * Just stops the thread
	 */
	public void stopThread() {
		// The loader checks its interrupt flag after each item. An interrupt while it is waiting
		// ends run through InterruptedException. Once the thread ends, queuePhoto does not start
		// it again.
		photoLoaderThread.interrupt();
	}

	/**
	 * Clears the memory cache
	 */
	public void clearCache() {
		memoryCache.clear();
	}

	/**
	 * PhotosLoader, thread implementation that loads the bitmap from queue
	 * 
	 */
	class PhotosLoader extends Thread {

		public void run() {
			try {
				while (true) {
					// thread waits until there are images in the
					// queue to be loaded

					if (photosQueue.photosToLoad.size() == 0) {
						// The size is read again inside the lock, so a photo pushed in between is
						// not missed.
						synchronized (photosQueue.photosToLoad) {
							if (photosQueue.photosToLoad.size() == 0)
								photosQueue.photosToLoad.wait();
						}
					}
					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						// creates a temporal object and then delete it from
						// photosQueue
						synchronized (photosQueue.photosToLoad) {
							// Stack order: the most recently requested image is loaded first.
							photoToLoad = photosQueue.photosToLoad.pop();
						}

						// download the image, create bitmap and puts it in the
						// cache memory

						Bitmap bmp = getBitmap(photoToLoad.url,
								photoToLoad.isPreview);

						memoryCache.put(photoToLoad.url + photoToLoad.isPreview, bmp);
						String tag = imageViews.get(photoToLoad.imageView);

						// Shown only if the view has not been given another URL since this request
						// was queued.
						if (tag != null && tag.equals(photoToLoad.url)) {
							BitmapDisplayer bd = new BitmapDisplayer(bmp,
									photoToLoad.imageView, photoToLoad.isPreview);
							// Requires the view's context to be an Activity so the result can be
							// posted to the UI thread.
							Activity a = (Activity) photoToLoad.imageView
									.getContext();

							a.runOnUiThread(bd);
						}
					}
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e("es.obdato.aplecdelcaragol", "Excepci\u00f3: " + e.getMessage());
			}
		}
	}

	/**
	 * Lauches the bitmap on the uithread
	 */
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		boolean isPreview;

		public BitmapDisplayer(Bitmap b, ImageView i, boolean isPreview) {
			bitmap = b;
			imageView = i;
			this.isPreview = isPreview;
		}

		public void run() {
			if (bitmap != null) {
				if (isPreview) {

					imageView.setImageBitmap(bitmap);
				} else {

					imageView.setImageBitmap(resizeBitmap(bitmap));
				}

			} else
				imageView.setImageResource(R.drawable.stub);
		}
	}

	/**
	 * Create a new bitmap to resize width, height in order to show whithout
	 * zoom
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap resizeBitmap(Bitmap bitmap) {
		// Scales the bitmap to fit the screen while keeping its aspect ratio. Example: 800x600 on
		// a 480x800 screen gives factors 0.6 and 1.33; the smaller one wins, giving 480x360.
		// Returns null if scaling fails.
		Bitmap nBitmap = null;

		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			// Get display

			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			int nW = dm.widthPixels;
			int nH = dm.heightPixels;

			float sW = (float) nW / w;
			float sH = (float) nH / h;

			if (sW > sH)
				sW = sH;
			else if (sH > sW)
				sH = sW;

			Matrix matrix = new Matrix();
			matrix.postScale(sW, sH);

			nBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("es.obdato.aplecdelcaragol", "Excepci\u00f3: " + e.getMessage());
		}
		return nBitmap;

	}

	/**
	 * It copies the stream
	 * 
	 * @param input
	 * @param output
	 * @return
	 * @throws IOException
	 */
	private int copy(InputStream input, OutputStream output) throws IOException {
		final byte[] buffer = new byte[4 * 1024];
		int count = 0;
		int n = 0;
		// Copies until read returns -1 and returns the total number of bytes.
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * Stack of PhotoToLoad objects that was identified by ImageView
	 * 
	 */
	class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		/**
		 * Removes all PhotoToLoad whose imageView inside this Photomap equals
		 * to the image given
		 * 
		 * @param image
		 */
		public void Clean(ImageView image) {
			// j advances only when nothing was removed, because remove shifts the later items
			// left. Views are compared by identity. The loader pops under the same lock.
			synchronized (photosToLoad) {
				for (int j = 0; j < photosToLoad.size();) {
					if (photosToLoad.get(j).imageView == image) {
						try {
							photosToLoad.remove(j);
						} catch (Exception e) {
							// Nothing.
						}
					} else {
						++j;
					}
				}
			}
		}
	}

	/**
	 * Object that contains the url andimageview to download
	 * 
	 */
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;
		public boolean isPreview;

		/**
		 * @param u
		 * @param i
		 * @param isPreview
		 */
		public PhotoToLoad(String u, ImageView i, boolean isPreview) {
			this.isPreview = isPreview;
			url = u;
			imageView = i;

		}
	}

}

package es.obdato.aplecdelcaragol.lazyDownloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps already loaded, by url. The loader thread puts and the UI thread gets, so the map is
 * synchronized. Soft references let the system take the bitmaps back when memory runs short.
 */
public class MemoryCache {

	/**
	 * Keyed by url; putting a url again replaces its earlier bitmap.
	 */
	private Map<String, SoftReference<Bitmap>> cache =
		Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * The bitmap kept for the url, or null when there is none (or it was taken back).
	 */
	public Bitmap get(String id) {
		SoftReference<Bitmap> ref = cache.get(id);
		if (ref == null)
			return null;
		// The reference may have been cleared, so null can come back for a url that was put. A
		// failed load and a reclaimed bitmap look the same here.
		return ref.get();
	}

	/**
	 * Keeps the bitmap for the url. A null bitmap (a failed load) is kept as no bitmap.
	 */
	public void put(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * Forgets every bitmap.
	 */
	public void clear() {
		cache.clear();
	}

}

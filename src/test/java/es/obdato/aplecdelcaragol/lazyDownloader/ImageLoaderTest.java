package es.obdato.aplecdelcaragol.lazyDownloader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import es.obdato.aplecdelcaragol.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * A remote image reaches its view from the server, then from the memory cache and the file cache
 * while the server is down.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private static final String URL = "http://festival.example/images/news2.png";
	/** The colour of news2.png; the stub is another one. */
	private static final int IMAGE_COLOUR = 0xFF2E86C1;

	/** True when the view shows a bitmap of the image's colour (give or take the JPEG of the file cache). */
	private static boolean showsImage(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) return false;
		// Only the top-left pixel is read, which suits an image of one colour.
		int c = ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
		// Each channel may be off by up to 5 after re-encoding in the file cache. A red of 46 read
		// back as 51 passes; 52 fails.
		return Math.abs(Color.red(c) - Color.red(IMAGE_COLOUR)) < 6
				&& Math.abs(Color.green(c) - Color.green(IMAGE_COLOUR)) < 6
				&& Math.abs(Color.blue(c) - Color.blue(IMAGE_COLOUR)) < 6;
	}

	@Test
	public void anImageComesFromTheServerThenFromTheCachesWithTheServerDown() throws Exception {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageLoader loader = new ImageLoader(activity);
		ImageView fromServer = new ImageView(activity);
		loader.DisplayImage(URL, fromServer, true);
		Host.waitFor(() -> showsImage(fromServer));

		// The full-size image is not the preview in the memory cache; it is shown even though its
		// cache file cannot be written.
		new FileCache(activity).getFile(URL, false).mkdirs();
		ImageView fullSize = new ImageView(activity);
		loader.DisplayImage(URL, fullSize, false);
		assertFalse(showsImage(fullSize));
		Host.waitFor(() -> showsImage(fullSize));

		StandInServer.failing = true;
		try {
			ImageView fromMemory = new ImageView(activity);
			loader.DisplayImage(URL, fromMemory, true);
			// No wait here: with the server failing, the image can only come from the memory
			// cache.
			assertTrue(showsImage(fromMemory));

			loader.clearCache();
			ImageView fromFile = new ImageView(activity);
			loader.DisplayImage(URL, fromFile, true);
			// With the memory cache cleared, the copy on file arrives later, not at once.
			assertFalse(showsImage(fromFile));
			Host.waitFor(() -> showsImage(fromFile));
		} finally {
			// failing is static; it is reset in finally so a failed assertion cannot leave the
			// server down for later tests.
			StandInServer.failing = false;
		}
	}
}

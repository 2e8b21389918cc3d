package es.obdato.aplecdelcaragol.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import es.obdato.aplecdelcaragol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The ad banner on a screen: the ad server's image reaches the Banner view.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsBannerTest {

	/** The colour of the stand-in ad's image (www.ads.example/banner.png). */
	private static final int AD_COLOUR = 0xFFF1C40F;

	@Test
	public void theNewsScreenShowsTheAdImage() throws Exception {
		StandInServer.start();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ImageView banner = (ImageView) news.findViewById(R.id.Banner);
		Bitmap shown = null;
		for (int i = 0; i < 200 && (shown == null || shown.getPixel(0, 0) != AD_COLOUR); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Drawable d = banner.getDrawable();
			shown = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		}
		assertEquals(AD_COLOUR, shown.getPixel(0, 0));
		assertEquals(300, shown.getWidth());
	}
}

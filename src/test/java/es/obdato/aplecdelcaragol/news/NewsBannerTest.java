package es.obdato.aplecdelcaragol.news;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.host.Host;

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
		final ImageView banner = (ImageView) news.findViewById(R.id.Banner);
		Host.waitFor(() -> shown(banner) != null && shown(banner).getPixel(0, 0) == AD_COLOUR);
		Bitmap shown = shown(banner);
		assertEquals(AD_COLOUR, shown.getPixel(0, 0));
		assertEquals(300, shown.getWidth());
	}

	private static Bitmap shown(ImageView banner) {
		Drawable d = banner.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}

/*
 * Opens NewsActivity with StandInServer up and watches the Banner ImageView, which the banner
 * library fills from the ad server. Image and sound arrive asynchronously, so each wait goes
 * through Host.waitFor. The second test puts its own ad into AdHandler.ad and restores
 * AdHandler.AD in finally, so a later test gets the usual ad even when this one fails.
 */
package es.obdato.aplecdelcaragol.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivora.banner.BrivoraBannerLib;

import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.host.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.AdHandler;
import standin.StandInServer;

/**
 * The ad banner on a screen: the ad server's image reaches the Banner view; a tap opens the ad's
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsBannerTest {

	/** The colour of the stand-in ad's image (www.ads.example/banner.png). */
	private static final int AD_COLOUR = 0xFFF1C40F;

	/**
	 * Registered with ShadowMediaPlayer below, so a player given this URL reports a 3000 ms
	 * duration and can be started.
	 */
	private static final String SOUND = "http://www.ads.example/sound.mp3";

	@Test
	public void theNewsScreenShowsTheAdImage() throws Exception {
		StandInServer.start();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final ImageView banner = (ImageView) news.findViewById(R.id.Banner);
		// The wait checks the pixel colour, not only that a bitmap is present, so a bitmap shown
		// before the ad's image arrives does not end it early.
		Host.waitFor(() -> shown(banner) != null && shown(banner).getPixel(0, 0) == AD_COLOUR);
		Bitmap shown = shown(banner);
		assertEquals(AD_COLOUR, shown.getPixel(0, 0));
		assertEquals(300, shown.getWidth());
	}

	/**
	 * The first ad of the run plays a sound and has no Out: it plays, a tap opens its page over the
	 * screen and the close button takes the page away.
	 */
	@Test
	public void aSoundAdPlaysAndItsPageOpensAndCloses() throws Exception {
		StandInServer.start();
		// The library keeps timer in a static field, which lives on between tests in one JVM;
		// setting it to null makes this run begin with no timer, as the first ad of a run does.
		Field timer = BrivoraBannerLib.class.getDeclaredField("timer");
		timer.setAccessible(true);
		timer.set(null, null);
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every player created from here on is collected, so the test can check how many there are
		// and whether one is playing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(SOUND)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		AdHandler.ad = "<Ads><Ad><Format>banner</Format><Image>http://www.ads.example/banner.png</Image>"
				+ "<Click>http://www.ads.example/campaigns/click.php?http://www.ads.example/aplec.html</Click>"
				+ "<In>11</In><Resource>" + SOUND + "</Resource></Ad></Ads>";
		try {
			NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
			ImageView banner = (ImageView) news.findViewById(R.id.Banner);
			// Exactly one player, and playing: the ad with a Resource starts its sound once.
			Host.waitFor(() -> players.size() == 1 && players.get(0).isPlaying());

			// The tap must stop the sound and add a view with id 1 under relativeNews, the close
			// button of the ad's page.
			banner.performClick();
			ViewGroup root = (ViewGroup) news.findViewById(R.id.relativeNews);
			View close = root.findViewById(1);
			assertNotNull(close);
			assertFalse(players.get(0).isPlaying());

			close.performClick();
			// Clicking close removes that view and leaves the banner enabled for another tap.
			assertNull(root.findViewById(1));
			assertTrue(banner.isEnabled());
		} finally {
			AdHandler.ad = AdHandler.AD;
		}
	}

	/**
	 * Gives null for no drawable or one that is not a BitmapDrawable, which the wait treats as
	 * nothing shown yet.
	 */
	private static Bitmap shown(ImageView banner) {
		Drawable d = banner.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}

/*
 * Exercises the colles list, the colla screen, the zoomed photo and the vote against
 * StandInServer, which setUp starts before every test. Each test fills the content provider
 * through insert, builds CollesActivity or CollesDetailactivity under Robolectric and drives it by
 * clicks. Results that the screens get on other threads are awaited with Host.waitFor, which idles
 * the main looper until a condition holds. The vote tests compare VoteHandler.count for colla 3
 * before and after, so they hold whatever votes earlier tests left on the server. The vote flag is
 * kept in the default shared preferences.
 */
package es.obdato.aplecdelcaragol.colles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.CollaP;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.VoteHandler;

/** Colles tab, colla screen, zoomed photo and the vote, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CollesTest {

	/**
	 * Prefix of every image path the tests store; insert receives full paths built from it.
	 */
	private static final String IMG = "http://server.example/img/colles/";

	@Before
	public void setUp() throws Exception {
		// Called before every test, so each test, run alone or in any order, has the server up.
		StandInServer.start();
	}

	/** Stores a colla through the provider, as the sync does, and returns its item Uri. */
	private static Uri insert(String idColla, String name, String shield, String photo1, String photo2,
			String photo3) {
		// Every colla gets the same fixed values apart from id, name and photos; photo4 and photo5
		// are always empty, and votes starts at 7, the count the screen shows before any vote.
		ContentValues v = new ContentValues();
		v.put("idColla", idColla);
		v.put("name", name);
		v.put("foundedin", "1985");
		v.put("president", "President " + name);
		v.put("shield", shield);
		v.put("description", "Descripció " + name);
		v.put("history", "Història " + name);
		v.put("photo1", photo1);
		v.put("photo2", photo2);
		v.put("photo3", photo3);
		v.put("photo4", "");
		v.put("photo5", "");
		v.put("latitude", "41.6");
		v.put("longitude", "0.62");
		v.put("published", "1");
		v.put("modifieddate", "2012-05-01 10:00:00");
		v.put("votes", "7");
		// Returns the Uri the provider assigns to the new row, which tests pass as the colla
		// screen's data.
		return RuntimeEnvironment.getApplication().getContentResolver().insert(CollaP.CONTENT_URI, v);
	}

	private static CollesDetailactivity detail(Uri colla) {
		// setup takes the screen through create, start and resume with colla as its data, so its
		// views can be read at once.
		return Robolectric.buildActivity(CollesDetailactivity.class, new Intent().setData(colla)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}


	/**
	 * Reads the pixel at the middle of the bitmap shown, (50, 50) for a 100 by 100 image; the view
	 * must hold a BitmapDrawable or the cast fails.
	 */
	private static int centre(ImageView view) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	/** True when the banner shows the stand-in ad's image (www.ads.example/banner.png). */
	private static boolean showsAd(ImageView banner) {
		// The instanceof check comes first, so the cast cannot fail while the banner is empty or
		// holds another drawable; only the top-left pixel is compared with the colour constant.
		return banner.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0) == 0xFFF1C40F;
	}

	/** Opens the mail dialog of the vote button, types the address and accepts. */
	private static void vote(Activity a, String mail) {
		// The click only opens the mail dialog; idling lets it show before getLatestDialog picks
		// it up.
		a.findViewById(R.id.colladetail_vote_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.mail)).setText(mail);
		// The second idle runs whatever accepting posted to the main looper.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listThenDetailShowTheStoredColla() throws Exception {
		// Colla 1 has a shield and two photos, and colla 2 has no shield and one photo; the row
		// and gallery checks below rely on this.
		insert("1", "Colla Verda", IMG + "escut-1.png", IMG + "foto-1-1.png", IMG + "foto-1-2.png", "");
		Uri second = insert("2", "Colla Blava", "", IMG + "foto-2-1.png", "", "");

		CollesActivity colles = Robolectric.buildActivity(CollesActivity.class).setup().get();
		ListView list = (ListView) colles.findViewById(R.id.colles_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Builds the view for position 1 with no recycled view; the assertions expect it to be
		// Colla Blava.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Colla Blava", ((TextView) row.findViewById(R.id.colles_row_textview)).getText().toString());
		// No shield: the first photo stands in for it.
		assertEquals(View.VISIBLE, row.findViewById(R.id.colles_row_image).getVisibility());

		// The click passes the adapter's id for position 1; the colla screen's data must then
		// equal the Uri that insert returned for Colla Blava.
		list.performItemClick(row, 1, list.getAdapter().getItemId(1));
		// Robolectric only records startActivity, so this builds and sets up the started activity.
		Activity colla = Host.openNextStartedActivity();

		assertTrue(colla instanceof CollesDetailactivity);
		assertEquals(second, colla.getIntent().getData());
		assertEquals("Colla Blava", text(colla, R.id.collesdetailactivity_title));
		assertEquals("President Colla Blava", text(colla, R.id.collesdetailpresident_value));
		assertEquals("1985", text(colla, R.id.collesdetail_fundacio_value));
		assertEquals("Descripció Colla Blava", text(colla, R.id.colladetaildescription));
		assertEquals("Història Colla Blava", text(colla, R.id.colladetailhistory));
		assertEquals("7", text(colla, R.id.colladetail_num_votes));
		// Colla Blava has only photo1 filled, so the gallery holds one item; empty photo fields
		// are left out.
		assertEquals(1, ((Gallery) colla.findViewById(R.id.collesGallery)).getAdapter().getCount());
	}

	@Test
	public void theBannerLoadsAgainAfterAColla() throws Exception {
		ActivityController<CollesActivity> controller = Robolectric.buildActivity(CollesActivity.class).setup();
		final ImageView banner = (ImageView) controller.get().findViewById(R.id.Banner);
		// The ad image arrives on another thread, so this polls for its colour for up to 10
		// seconds (400 tries, 25 ms apart).
		Host.waitFor(() -> showsAd(banner));

		// A colla's screen opens over the list and closes again.
		controller.pause().resume();
		// Clearing the drawable means the second wait only passes if the banner was loaded again
		// after the resume, not left from the first load.
		banner.setImageDrawable(null);
		Host.waitFor(() -> showsAd(banner));
	}

	@Test
	public void goodAddressVotesStoresTheCountAndHidesTheButtonForGood() throws Exception {
		final Uri uri = insert("3", "Colla Roja", "", IMG + "foto-3-1.png", "", "");
		// Read from the server before voting, so the check holds whatever count earlier tests
		// left.
		final int before = VoteHandler.count("3");
		final CollesDetailactivity colla = detail(uri);

		vote(colla, "anna@example.com");

		// The screen must show the server's new count, before + 1, not the 7 stored by insert plus
		// one; with before at 0 that is 1.
		final String expected = String.valueOf(before + 1);
		Host.waitFor(() -> expected.equals(text(colla, R.id.colladetail_num_votes)));
		assertEquals(before + 1, VoteHandler.count("3"));
		// The same count is written back into the colla's row, read here through its Uri.
		Cursor stored = colla.getContentResolver().query(uri, new String[] { "votes" }, null, null, null);
		stored.moveToFirst();
		assertEquals(expected, stored.getString(0));
		stored.close();
		assertEquals(View.INVISIBLE, colla.findViewById(R.id.colladetail_vote_button).getVisibility());
		// The flag lives in the default shared preferences, so it outlives this screen.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(colla).getBoolean("prefs_user_has_voted", false));

		// The flag is kept: no colla's screen offers the vote any more.
		Uri other = insert("1", "Colla Verda", "", IMG + "foto-1-1.png", "", "");
		assertEquals(View.INVISIBLE, detail(other).findViewById(R.id.colladetail_vote_button).getVisibility());
	}

	@Test
	public void badAddressToastsAndPostsNothing() throws Exception {
		final int before = VoteHandler.count("3");
		CollesDetailactivity colla = detail(insert("3", "Colla Roja", "", IMG + "foto-3-1.png", "", ""));

		vote(colla, "anna.example.com");

		assertEquals(colla.getString(R.string.incorrect_mail), ShadowToast.getTextOfLatestToast());
		// The pause gives any request made on another thread time to reach the server before the
		// count is compared.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, VoteHandler.count("3"));
		// The shown count stays at the 7 that insert stored.
		assertEquals("7", text(colla, R.id.colladetail_num_votes));
		assertEquals(View.VISIBLE, colla.findViewById(R.id.colladetail_vote_button).getVisibility());
	}

	@Test
	public void tappedPhotoOpensZoomedWithCloseButton() throws Exception {
		// No first photo: the gallery starts at the second.
		CollesDetailactivity colla = detail(insert("3", "Colla Roja", "",
				"", IMG + "foto-3-2.png", IMG + "foto-3-3.png"));
		Gallery gallery = (Gallery) colla.findViewById(R.id.collesGallery);

		// Position 0 is the first photo the gallery holds, foto-3-2.png, because photo1 is empty.
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		// The zoom screen receives the photo's path as the aplecphotos extra.
		final Activity zoom = Host.openNextStartedActivity();

		assertTrue(zoom instanceof ZoomPhotoDetailActivity);
		assertEquals(IMG + "foto-3-2.png", zoom.getIntent().getStringExtra("aplecphotos"));
		final ImageView photo = (ImageView) zoom.findViewById(R.id.imageDetail);
		// foto-3-2.png is one colour, told apart from the colla's other photos and the stub.
		Host.waitFor(() -> centre(photo) == 0xff66bb6a);

		// The close button ends the zoom screen itself.
		zoom.findViewById(R.id.closeImageDetail).performClick();
		assertTrue(zoom.isFinishing());
	}
}

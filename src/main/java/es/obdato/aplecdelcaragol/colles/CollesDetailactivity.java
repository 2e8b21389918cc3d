/*
 * Shows the detail screen for one colla, read from the content provider either by the intent's
 * data URI or by an "idcolla" extra, and finishes at once when no row matches. onCreate fills the
 * title, shield, text fields and vote count. It also fills a gallery whose adapter shares the
 * photosColla list and the ImageLoader with the click listener, and onPause clears that loader's
 * cache. The map button hands the coordinates to MTabActivity as integer microdegrees and switches
 * tab. The vote button opens a mail dialog and posts the address; a 200 JSON reply's "count" goes
 * into the provider, the counter view and a preference that keeps the button hidden on later
 * visits. The Twitter helpers match ACTION_SEND handlers against a fixed table of activity class
 * names.
 */
package es.obdato.aplecdelcaragol.colles;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;
import com.turbomanage.httpclient.ParameterMap;
import com.turbomanage.httpclient.android.AndroidHttpClient;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.MTabActivity;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.lazyDownloader.ImageLoader;
import es.obdato.aplecdelcaragol.utils.MailInputDialog;
import es.obdato.aplecdelcaragol.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollesDetailactivity extends FragmentActivity {
    private static final String ACTION_PATH = "/REST/vote";
    private String url;
    private Uri collaUri = null;
    private Colla colla = null;
    private ImageLoader imageDownloader = null;
    private Gallery gallery = null;
    /**
     * Photo paths in gallery order, filled once in onCreate; the adapter and the item click
     * listener both index into it, so a gallery position names the same photo in both.
     */
    ArrayList<String> photosColla = null;
    /**
     * Maps a display label to an activity class name; lookups compare against the values, not the
     * keys.
     */
    private HashMap<String, String> knownTwitterClients = new HashMap<String, String>();
    /**
     * Maps a matched activity class name to the ActivityInfo the package manager resolved for it.
     */
    private HashMap<String, ActivityInfo> foundTwitterClients = new HashMap<String, ActivityInfo>();
    /**
     * The key holds no colla id, so one stored vote hides the vote button on every colla's detail
     * screen.
     */
    private String PREFS_USER_HAS_VOTED = "prefs_user_has_voted";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collesdetailactivity);

        // Without a data URI, the intent must carry extras with an "idcolla" string, because
        // getExtras() is used directly.
        collaUri = getIntent().getData();
        if (collaUri == null) {
            colla = getCollaById(getIntent().getExtras().getString("idcolla"));
        } else {
            colla = getColla(collaUri);
        }

        // No row matched: there is no colla to show.
        if (colla == null) {
            finish();
            return;
        }
        // Both coordinates must parse as doubles, since the map button's click handler calls
        // Double.parseDouble without a guard.
        if (!isDouble(colla.getLatitude()) || !isDouble(colla.getLongitude())) {
            ((ImageButton) findViewById(R.id.collesdetailactivity_go_map_button))
                    .setVisibility(View.GONE);
        }


        // Created before the adapter is set, since both the shield image and every gallery view
        // are loaded through it.
        imageDownloader = new ImageLoader(this);
        photosColla = new ArrayList<String>();
        // Only non-empty slots are kept, in order 1 to 5. For example, with only photo1 and photo3
        // set the list is [photo1, photo3], so gallery position 1 opens photo3.
        if (colla.getPhoto1().length() > 0) photosColla.add(colla.getPhoto1());
        if (colla.getPhoto2().length() > 0) photosColla.add(colla.getPhoto2());
        if (colla.getPhoto3().length() > 0) photosColla.add(colla.getPhoto3());
        if (colla.getPhoto4().length() > 0) photosColla.add(colla.getPhoto4());
        if (colla.getPhoto5().length() > 0) photosColla.add(colla.getPhoto5());
        gallery = (Gallery) findViewById(R.id.collesGallery);

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(CollesDetailactivity.this, ZoomPhotoDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The position is the one in photosColla, which holds only the non-empty photos.
                String photo = photosColla.get(position);
                intent.putExtra(AplecDelcaragolApplication.PATH_PHOTOS, photo);
                startActivityForResult(intent, 100);
            }
        });
        gallery.setAdapter(new AddImgAdp(this));
        // Starts the gallery on the middle item: with 5 photos, 5/2 gives 2.
        gallery.setSelection(photosColla.size() / 2);
        ((TextView) findViewById(R.id.collesdetailactivity_title)).setText(colla.getName());
        imageDownloader.DisplayImage(colla.getShield(),
                (ImageView) findViewById(R.id.shieldCollaDetail), true);

        ((ImageButton) findViewById(R.id.collesdetailactivity_go_map_button))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The button is visible here only when both strings passed isDouble, so
                        // these parses do not throw.
                        double lat = Double.parseDouble(colla.getLatitude());
                        double lng = Double.parseDouble(colla.getLongitude());
                        MTabActivity
                                .setGeopointColla(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
                        finish();
                        // The activity finishes before the static call switches MTabActivity to
                        // the map tab, where the stored point is shown.
                        MTabActivity.selectTab(MTabActivity.TAB_MAP_COLLES_INDEX);
                    }
                });

        /* Vote */
        ((Button) findViewById(R.id.colladetail_vote_button))
                .setOnClickListener(new OnClickCollaDetailVoteForColla());
        // The flag defaults to false, so the button stays visible until a vote reply has been
        // handled successfully.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREFS_USER_HAS_VOTED,
                false)) {
            ((Button) findViewById(R.id.colladetail_vote_button)).setVisibility(View.VISIBLE);
        } else {
            ((Button) findViewById(R.id.colladetail_vote_button)).setVisibility(View.INVISIBLE);
        }

        ((TextView) findViewById(R.id.collesdetailpresident_value))
                .setText(colla.getPresident());
        ((TextView) findViewById(R.id.collesdetail_fundacio_value))
                .setText(colla.getFoundedin());
        ((TextView) findViewById(R.id.colladetaildescription)).setText(colla.getDescription());
        ((TextView) findViewById(R.id.colladetailhistory)).setText(colla.getHistory());
        ((TextView) findViewById(R.id.colladetail_num_votes)).setText(colla.getVotes());
    }

    /**
     * Reads only the first row the URI returns, with columns taken by the fixed CollaP indexes,
     * which must match the order of CollaP.PROJECTION. An empty cursor gives null. The cursor is
     * closed before returning in both cases.
     */
    private Colla getColla(Uri collaUri) {
        Colla colla = null;
        Cursor cur = getContentResolver().query(collaUri, AplecDelcaragolApplication.CollaP.PROJECTION,
                null, null, null);
        if (cur.moveToNext()) {
            colla = new Colla();
            colla.setId_colla(cur.getString(AplecDelcaragolApplication.CollaP.ID_COLLA_INDEX));
            colla.setName(cur.getString(AplecDelcaragolApplication.CollaP.NAME_INDEX));
            colla.setFoundedin(cur.getString(AplecDelcaragolApplication.CollaP.FOUNDEDIN_INDEX));
            colla.setPresident(cur.getString(AplecDelcaragolApplication.CollaP.PRESIDENT_INDEX));
            colla.setShield(cur.getString(AplecDelcaragolApplication.CollaP.SHIELD_INDEX));
            colla.setDescription(cur.getString(AplecDelcaragolApplication.CollaP.DESCRIPTION_INDEX));
            colla.setHistory(cur.getString(AplecDelcaragolApplication.CollaP.HISTORY_INDEX));
            colla.setPhoto1(cur.getString(AplecDelcaragolApplication.CollaP.PHOTO1_INDEX));
            colla.setPhoto2(cur.getString(AplecDelcaragolApplication.CollaP.PHOTO2_INDEX));
            colla.setPhoto3(cur.getString(AplecDelcaragolApplication.CollaP.PHOTO3_INDEX));
            colla.setPhoto4(cur.getString(AplecDelcaragolApplication.CollaP.PHOTO4_INDEX));
            colla.setPhoto5(cur.getString(AplecDelcaragolApplication.CollaP.PHOTO5_INDEX));
            colla.setLatitude(cur.getString(AplecDelcaragolApplication.CollaP.LATITUDE_INDEX));
            colla.setLongitude(cur.getString(AplecDelcaragolApplication.CollaP.LONGITUDE_INDEX));
            colla.setPublished(cur.getString(AplecDelcaragolApplication.CollaP.PUBLISHED_INDEX));
            colla.setVotes(cur.getString(AplecDelcaragolApplication.CollaP.VOTES_INDEX));
        }
        cur.close();
        return colla;
    }

    /**
     * Same row-to-Colla mapping as getColla, but it filters CONTENT_URI on the idColla column with
     * a bound argument. If several rows share the id, only the first is used; if none match, the
     * result is null.
     */
    private Colla getCollaById(String idColla) {
        Colla colla = null;
        Cursor cur = getContentResolver().query(AplecDelcaragolApplication.CollaP.CONTENT_URI,
                AplecDelcaragolApplication.CollaP.PROJECTION, "idColla =  ? ", new String[]{
                        idColla
                }, null);
        if (cur.moveToNext()) {
            colla = new Colla();
            colla.setId_colla(cur.getString(AplecDelcaragolApplication.CollaP.ID_COLLA_INDEX));
            colla.setName(cur.getString(AplecDelcaragolApplication.CollaP.NAME_INDEX));
            colla.setFoundedin(cur.getString(AplecDelcaragolApplication.CollaP.FOUNDEDIN_INDEX));
            colla.setPresident(cur.getString(AplecDelcaragolApplication.CollaP.PRESIDENT_INDEX));
            colla.setShield(cur.getString(AplecDelcaragolApplication.CollaP.SHIELD_INDEX));
            colla.setDescription(cur.getString(AplecDelcaragolApplication.CollaP.DESCRIPTION_INDEX));
            colla.setHistory(cur.getString(AplecDelcaragolApplication.CollaP.HISTORY_INDEX));
            colla.setPhoto1(cur.getString(AplecDelcaragolApplication.CollaP.PHOTO1_INDEX));
            colla.setPhoto2(cur.getString(AplecDelcaragolApplication.CollaP.PHOTO2_INDEX));
            colla.setPhoto3(cur.getString(AplecDelcaragolApplication.CollaP.PHOTO3_INDEX));
            colla.setPhoto4(cur.getString(AplecDelcaragolApplication.CollaP.PHOTO4_INDEX));
            colla.setPhoto5(cur.getString(AplecDelcaragolApplication.CollaP.PHOTO5_INDEX));
            colla.setLatitude(cur.getString(AplecDelcaragolApplication.CollaP.LATITUDE_INDEX));
            colla.setLongitude(cur.getString(AplecDelcaragolApplication.CollaP.LONGITUDE_INDEX));
            colla.setPublished(cur.getString(AplecDelcaragolApplication.CollaP.PUBLISHED_INDEX));
            colla.setVotes(cur.getString(AplecDelcaragolApplication.CollaP.VOTES_INDEX));
        }
        cur.close();
        return colla;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cache is dropped every time the screen leaves the foreground, so the images are
        // fetched through the loader again when they are next shown.
        imageDownloader.clearCache();
    }

    /**
     * Listen for the keypress
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After finishing, the event still goes to the superclass, so the default back handling
        // runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the table from scratch on each call. The values are full activity class names,
     * compared against ActivityInfo.name in detectTwitterClients.
     */
    private void buildKnownTwitterClientsList() {
        knownTwitterClients = new HashMap<String, String>();
        knownTwitterClients.put("Twitter", "com.twitter.android.PostActivity");

        knownTwitterClients.put("UberSocial", "com.twidroid.activity.SendTweet");

        knownTwitterClients.put("TweetDeck", "com.tweetdeck.compose.ComposeActivity");

        knownTwitterClients.put("Seesmic", "com.seesmic.ui.Composer");

        knownTwitterClients.put("TweetCaster",
                "com.handmark.tweetcaster.ShareSelectorActivity");

        knownTwitterClients.put("Plume", "com.levelup.touiteur.appwidgets.TouiteurWidgetNewTweet");

        knownTwitterClients.put("Twicca", "jp.r246.twicca.statuses.Send");
    }

    /**
     * Asks the package manager for every activity that accepts a plain-text ACTION_SEND. It keeps
     * those whose class name appears in the known table, keyed by that class name. It must run
     * before getTwitterClientComponentName, which reads only foundTwitterClients.
     */
    private boolean detectTwitterClients() {
        // Populate known clients list
        buildKnownTwitterClientsList();
        foundTwitterClients = new HashMap<String, ActivityInfo>();

        // Mock the Twitter intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = getPackageManager();

        // Now do the first match search
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
        int len = activityList.size();
        for (int i = 0; i < len; i++) {
            ResolveInfo app = activityList.get(i);
            ActivityInfo activity = app.activityInfo;
            if (knownTwitterClients.containsValue(activity.name)) {
                foundTwitterClients.put(activity.name, activity);
            }
        }

        return false;
    }

    /**
     * Returns null when no known client was found. Otherwise the choice starts from the first
     * entry the HashMap iterator yields, and HashMap iteration order is not defined.
     */
    public ComponentName getTwitterClientComponentName() {
        ComponentName result = null;

        if (foundTwitterClients.size() > 0) {
            // Return first value from found list
            ActivityInfo tweetActivity = null;
            for (Iterator<Map.Entry<String, ActivityInfo>> iterator = foundTwitterClients.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, ActivityInfo> entry = iterator.next();
                tweetActivity = entry.getValue();

                // Break on first entry
                break;
            }

            // Now override with preferred version, if found
            if (tweetActivity != null) {
                String activityName = knownTwitterClients.get(foundTwitterClients.get(0));
                if (foundTwitterClients.containsKey(activityName)) {
                    tweetActivity = foundTwitterClients.get(activityName);
                }
            }

            // Create the component name for the found application
            result = new ComponentName(tweetActivity.applicationInfo.packageName,
                    tweetActivity.name);
        }

        return result;
    }

    /**
     * An empty string gives false. Anything Double.parseDouble accepts passes, including "41.6",
     * "1e3", " 2 " with surrounding spaces, "NaN" and "Infinity".
     */
    public static boolean isDouble(String value) {
        if (value.length() >= 1) {
            try {
                Double.parseDouble(value);
                return true;
            } catch (NumberFormatException nfe) {
            }
        }
        return false;
    }

    /**
     * Click handler for the vote button. It collects an address in a dialog and sends the vote
     * only after the address validates.
     */
    private final class OnClickCollaDetailVoteForColla implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final MailInputDialog.MailInputDialogFragmentBuilder question =
                    new MailInputDialog.MailInputDialogFragmentBuilder(CollesDetailactivity.this);
            question.setTitle(getString(R.string.colla_detail_vote_for) + " " + colla.getName());
            question.setMessage(R.string.your_mail);
            question.setOnMailSetListener(new MailInputDialog.OnMailSetListener() {

                @Override
                public void onMailSet(String mail) {
                    // The address is checked before any network call. An invalid one only shows
                    // the incorrect_mail toast, and the dialog's work ends there.
                    if (Utils.isEmailValid(mail)) {
                        AndroidHttpClient httpClient = new AndroidHttpClient("http://api.example");
                        ParameterMap params = httpClient.newParams();
                        params.add("email", mail);
                        // The path is built from the colla id. For id "7" it is "/REST/vote/7",
                        // relative to the client's base URL, with the address sent as the "email"
                        // parameter.
                        httpClient.post(CollesDetailactivity.ACTION_PATH + "/"
                                + colla.getId_colla(), params, new AsyncCallback() {

                            @Override
                            public void onError(Exception e) {
                                // A failed request leaves the provider, the counter and the
                                // preference untouched, so the user can try again.
                                super.onError(e);
                                Toast.makeText(CollesDetailactivity.this,
                                        R.string.can_t_vote_in_this_moment, Toast.LENGTH_LONG)
                                        .show();
                            }

                            @Override
                            public void onComplete(HttpResponse httpResponse) {
                                // Any other status toasts that the vote could not be sent.
                                if (httpResponse.getStatus() == 200) {
                                    // The body must be a JSON object with a "count" entry.
                                    // getString also turns a number into text, so {"count":12}
                                    // yields "12".
                                    String votes = httpResponse.getBodyAsString();

                                    try {
                                        JSONObject votesObject = new JSONObject(votes);
                                        ContentValues values = new ContentValues();
                                        values.put("votes", votesObject.getString("count"));
                                        // Saves the new count to every provider row with this
                                        // idColla, so screens that read the provider see it too.
                                        getContentResolver().update(
                                                AplecDelcaragolApplication.CollaP.CONTENT_URI, values,
                                                "idColla = ?",
                                                new String[]{
                                                        colla.getId_colla()
                                                });

                                        /* Update counter */
                                        ((TextView) findViewById(R.id.colladetail_num_votes))
                                                .setText(votesObject.getString("count"));
                                        /* Make vote button invisible */
                                        ((Button) findViewById(R.id.colladetail_vote_button))
                                                .setVisibility(View.INVISIBLE);
                                        /*
                                         * Store with preferences that user has voted. Disable
                                         * button if user has voted
                                         */
                                        PreferenceManager
                                                .getDefaultSharedPreferences(
                                                        CollesDetailactivity.this).edit()
                                                .putBoolean(PREFS_USER_HAS_VOTED, true).commit();

                                    } catch (JSONException e) {
                                        // "count" is read before the provider update, so a body
                                        // that is not JSON or has no "count" fails here with
                                        // nothing stored and the button still shown.
                                        e.printStackTrace();
                                        Toast.makeText(CollesDetailactivity.this,
                                                R.string.can_t_vote_in_this_moment, Toast.LENGTH_LONG)
                                                .show();
                                    }

                                } else {
                                    Toast.makeText(CollesDetailactivity.this,
                                            R.string.can_t_vote_in_this_moment, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }

                        });
                    } else {
                        Toast.makeText(CollesDetailactivity.this, R.string.incorrect_mail,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Cancelling just closes the dialog; nothing is sent and the button stays.
            question.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Nothing is posted until the dialog's mail listener fires.
            question.show();
        }

    }

    static class AsyncVoteUpdate extends AsyncTask<Void, Void, Void> {
        private String url;
        private static final String ACTION_PATH = "/REST/VOTE/";

        AsyncVoteUpdate(CollesDetailactivity collesDetailactivity, String idColla) {
            url = "http://site.example" + ACTION_PATH + "/" + idColla;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }


        @Override
        protected Void doInBackground(Void... value) {
            return null;
        }
    }

    /**
     * Gallery adapter that reads photosColla and imageDownloader from the enclosing activity, so
     * it must be created after onCreate has filled both.
     */
    public class AddImgAdp extends BaseAdapter {
        int GalItemBg;
        private Context cont;

        public AddImgAdp(Context c) {
            cont = c;
            // obtainStyledAttributes is the activity's, resolved against its theme. The array is
            // recycled as soon as the one value has been read.
            TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
            // Reads the GalleryTheme item background. The value is 0 when
            // the theme does not set it.
            GalItemBg = typArray.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
            typArray.recycle();
        }

        @Override
        public int getCount() {
            // An empty photo list gives zero items, and the gallery then shows nothing.
            return photosColla.size();
        }

        @Override
        public Object getItem(int position) {
            // Items carry no object: getItem returns the position itself and getItemId returns the
            // same number.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call creates its own ImageView and has the loader fill it from the same
            // photosColla index that the click listener opens.
            ImageView imgView = new ImageView(cont);
            imageDownloader.DisplayImage(photosColla.get(position), imgView, false);

            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Gallery.LayoutParams are in pixels, so each thumbnail is 150 by 160 pixels whatever
            // the screen density.
            imgView.setLayoutParams(new Gallery.LayoutParams(150, 160));

            // When GalItemBg is 0, setBackgroundResource(0) leaves the view with no background.
            imgView.setBackgroundResource(GalItemBg);
            return imgView;
        }
    }
}

/*
 * Shows the tweets found by a search. onCreate starts TwitterSearchTask with the search text. Its
 * doInBackground signs the shared TwitterUtil Twitter in with the access token kept in the default
 * preferences and runs the search. Its onPostExecute runs back on the UI thread, hides the
 * progress bar and sets a TweetAdapter on the list.
 */
package es.obdato.aplecdelcaragol.twitter;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.obdato.aplecdelcaragol.R;

import twitter4j.Query;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * The festival's tweets: the result of a search of R.string.aplec_twitter, made with the stored
 * access token; each row shows the author and the text.
 */
public class TwittListActivity extends Activity {

	/** Preference: the user has signed in to Twitter (the menu then opens this list). */
	public static final String LOGUED_TWITTER = "logued_twitter";

	private ListView listView = null;
	private ProgressBar progressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listviewtweet);

		listView = (ListView) findViewById(R.id.ListViewId);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// This text arrives in doInBackground as params[0].
		new TwitterSearchTask().execute(getString(R.string.aplec_twitter));
	}

	/**
	 * Searches the tweets and fills the list.
	 */
	class TwitterSearchTask extends AsyncTask<String, String, List<twitter4j.Status>> {

		/**
		 * The task names twitter4j.Status in full because, inside an AsyncTask subclass, the
		 * simple name Status means the inherited AsyncTask.Status. TweetAdapter is outside it and
		 * uses the import.
		 */
		@Override
		protected void onPostExecute(List<twitter4j.Status> tweets) {
			// An empty list from a failed search also reaches this point, so the list is given an
			// adapter with no rows rather than being left unset.
			progressBar.setVisibility(View.GONE);
			listView.setAdapter(new TweetAdapter(TwittListActivity.this, tweets));
		}

		@Override
		protected List<twitter4j.Status> doInBackground(String... params) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String accessTokenString = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
			String accessTokenSecret = sharedPreferences.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
			try {
				// Replaces the Twitter held by the singleton, so every later getTwitter call in
				// the app acts with this token.
				TwitterUtil.getInstance().setTwitterFactory(new AccessToken(accessTokenString, accessTokenSecret));
				return TwitterUtil.getInstance().getTwitter().search(new Query(params[0])).getTweets();
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			// On a TwitterException the result is an empty list, not null, so the adapter always
			// gets a list.
			return new ArrayList<twitter4j.Status>();
		}
	}

	/** Rows twit_row: author and text of a tweet. */
	static class TweetAdapter extends ArrayAdapter<Status> {

		private LayoutInflater inflater;

		TweetAdapter(Context context, List<Status> tweets) {
			super(context, R.layout.twit_row, tweets);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view passed back by the list is reused; a new one is inflated only when none
			// is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.twit_row, parent, false);
			}
			Status tweet = getItem(position);
			((TextView) convertView.findViewById(R.id.username)).setText(tweet.getUser().getName());
			((TextView) convertView.findViewById(R.id.message)).setText(tweet.getText());
			return convertView;
		}
	}
}

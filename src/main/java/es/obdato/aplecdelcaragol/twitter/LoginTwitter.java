package es.obdato.aplecdelcaragol.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import es.obdato.aplecdelcaragol.R;

import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in: the button gets a request token and sends the browser to its sign-in page.
 * The page sends the browser back to ConstantValues.TWITTER_CALLBACK_URL, which opens MTabActivity.
 */
public class LoginTwitter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_twitter);

		Button buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An AsyncTask can run only once, so each click makes a new one. The network call
				// runs in doInBackground, off the main thread.
				new TwitterAuthenticateTask().execute();
			}
		});
	}

	/**
	 * Gets the request token and opens its sign-in page in the browser.
	 */
	class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

		@Override
		protected void onPostExecute(RequestToken requestToken) {
			// Null when the token could not be got. The click then does nothing visible.
			if (requestToken != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()));
				startActivity(intent);
			}
		}

		@Override
		protected RequestToken doInBackground(String... params) {
			// Returns the token kept from an earlier click when there is one.
			return TwitterUtil.getInstance().getRequestToken();
		}
	}
}

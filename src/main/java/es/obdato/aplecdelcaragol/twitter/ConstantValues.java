package es.obdato.aplecdelcaragol.twitter;

/**
 * Twitter settings of the app: its consumer key, the sign-in callback and the preference keys.
 */
public class ConstantValues {
	/** Consumer key of the app. */
	public static final String TWITTER_CONSUMER_KEY = "aplec-consumer-key";
	/** Consumer secret of the app. */
	public static final String TWITTER_CONSUMER_SECRET = "aplec-consumer-secret";
	/** The sign-in page sends the browser here (VIEW filter of MTabActivity). */
	public static final String TWITTER_CALLBACK_URL = "aplec-twitter://callback";
	/** Parameter of the callback that carries the verifier. */
	public static final String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	/** Preference: access token. */
	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
	/** Preference: access token secret. */
	public static final String PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
	/** Preference: the user is signed in. */
	public static final String PREFERENCE_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
}

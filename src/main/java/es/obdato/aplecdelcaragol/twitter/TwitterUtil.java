package es.obdato.aplecdelcaragol.twitter;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Holds the app's Twitter objects: the factory with the app's consumer key, the Twitter in use
 * and the request token of the sign-in under way (kept until the callback exchanges it).
 */
public final class TwitterUtil {

	/**
	 * Built eagerly when the class loads, so getInstance needs no locking.
	 */
	private static TwitterUtil instance = new TwitterUtil();

	private TwitterFactory twitterFactory = null;
	private Twitter twitter = null;
	private RequestToken requestToken = null;

	private TwitterUtil() {
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(ConstantValues.TWITTER_CONSUMER_KEY);
		configurationBuilder.setOAuthConsumerSecret(ConstantValues.TWITTER_CONSUMER_SECRET);
		twitterFactory = new TwitterFactory(configurationBuilder.build());
		// Until setTwitterFactory is called, the Twitter in use has no access token.
		twitter = twitterFactory.getInstance();
	}

	public static TwitterUtil getInstance() {
		return instance;
	}

	public TwitterFactory getTwitterFactory() {
		return twitterFactory;
	}

	/** The Twitter in use from now on acts with the given access token. */
	public void setTwitterFactory(AccessToken accessToken) {
		twitter = twitterFactory.getInstance(accessToken);
	}

	public Twitter getTwitter() {
		return twitter;
	}

	/**
	 * The request token of the sign-in, asked for on the first call (with the app's callback) by a
	 * Twitter without access token.
	 * @return the token, or null when it could not be got
	 */
	public RequestToken getRequestToken() {
		// Once got, the token is kept and returned on every later call. A failed try leaves it
		// null, so the next call asks again.
		if (requestToken == null) {
			try {
				// Asked through a new Twitter without access token, so the shared one is left
				// untouched.
				requestToken = twitterFactory.getInstance().getOAuthRequestToken(ConstantValues.TWITTER_CALLBACK_URL);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}
		return requestToken;
	}
}

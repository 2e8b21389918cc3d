package es.obdato.aplecdelcaragol.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the application: files, connectivity and text.
 */
public class Utils {

	/**
	 * Shape of an e-mail address: name@domain.tld
	 */
	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * Any <br> form: <br>, <br/>, <br />, <BR>
	 */
	private static final Pattern BR_PATTERN = Pattern.compile("<br\\s*/?>", Pattern.CASE_INSENSITIVE);

	private Utils() {}

	/**
	 * Deletes a file, or a folder with everything it holds. Returns true when it is gone.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				// Children go first, since delete() fails on a non-empty folder. It stops at the
				// first child that cannot be deleted and leaves the rest.
				if (!deleteDir(new File(dir, children[i]))) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Path of the external storage (sdcard) root.
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * True when there is an active network that is connected or connecting.
	 */
	public static boolean isDataConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active. A network that is still
		// connecting counts as a connection.
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * True when the text has the shape of an e-mail address.
	 */
	public static boolean isEmailValid(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * Turns the <br> tags of a text into new lines.
	 */
	public static String br2nl(String text) {
		// Every form is replaced: "a<br/>b<BR >c" becomes the lines a, b and c.
		return BR_PATTERN.matcher(text).replaceAll("\n");
	}
}

package es.obdato.aplecdelcaragol.lazyDownloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {
	
	private File cacheDir;

	private File cacheDirPreview;

	public FileCache(Context context) {
		// Find the dir to save cached images
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Uses external storage when it is mounted, with previews in a subfolder. Otherwise
			// both directories are the app cache dir.
			cacheDir = new File(
					android.os.Environment.getExternalStorageDirectory(),
					"es.obdato.apleccargol/aplecphotos");

			cacheDirPreview = new File(
					android.os.Environment.getExternalStorageDirectory(),
					"es.obdato.apleccargol/aplecphotos/previews");
		} else {
			cacheDir = context.getCacheDir();

			cacheDirPreview = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			// mkdirs on the preview folder also creates its parent, cacheDir, on external storage.
			// On internal storage both are the same existing dir.
			cacheDirPreview.mkdirs();

		}
		if (!cacheDirPreview.exists())
			cacheDirPreview.mkdirs();
	}

	/**
	 * The name is the URL hash followed by the flag. For example, hash -12345 with isPreview true
	 * gives "-12345true". URLs with equal hashes share a file. Preview images go to the preview
	 * dir.
	 */
	public File getFile(String url, boolean isPreview) {
		// Images are identified by the hashcode of their url.
		String filename = url.hashCode() + String.valueOf(isPreview);
		File f;
		if (isPreview)
			f = new File(cacheDirPreview, filename);
		else
			f = new File(cacheDir, filename);
		return f;

	}

	/**
	 * Resolves to the same path as getFile for the same arguments.
	 */
	public File getPhotosPath(String url, boolean isPreview) {
		// Images are identified by the hashcode of their url.
		String filename = url.hashCode() + String.valueOf(isPreview);
		File f;
		if (isPreview)
			f = new File(cacheDirPreview, filename);
		else
			f = new File(cacheDir, filename);
		return f;

	}

}

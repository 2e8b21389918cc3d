package es.obdato.aplecdelcaragol.colles;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.lazyDownloader.ImageLoader;

/**
 * Shows one photo of a colla at full size, the one whose address comes in the "aplecphotos"
 * extra, with a button that closes the screen.
 */
public class ZoomPhotoDetailActivity extends Activity {

	private ImageLoader imageDownloader = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoomphotodetaildialog);

		// Null when the extra is missing; it is passed on to the loader as it is.
		String photo = getIntent().getStringExtra(AplecDelcaragolApplication.PATH_PHOTOS);

		imageDownloader = new ImageLoader(this);
		// Not a preview: the loader scales the photo to the screen.
		imageDownloader.DisplayImage(photo, (ImageView) findViewById(R.id.imageDetail), false);

		((Button) findViewById(R.id.closeImageDetail)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, not only when the screen is closed, so the loader's cache is never
		// kept while the screen is hidden.
		imageDownloader.clearCache();
	}

}

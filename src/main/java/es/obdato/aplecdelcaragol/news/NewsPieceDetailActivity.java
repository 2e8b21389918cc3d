package es.obdato.aplecdelcaragol.news;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.AplecDelcaragolApplication.NewsPieceP;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.lazyDownloader.ImageLoader;
import es.obdato.aplecdelcaragol.utils.Utils;

/**
 * Screen that shows one piece of news, found by the content URI that NewsActivity puts in the
 * intent data (CONTENT_URI/_id): its title, its image and its description.
 */
public class NewsPieceDetailActivity extends Activity {

	private Uri uriNewsPiece;
	private NewsPiece newsPiece;
	private ImageLoader imageDownloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newspiecedetail);
		uriNewsPiece = getIntent().getData();
		// The URI must match a row. getNewsPiece returns null otherwise, and the lines below use
		// the piece without a check.
		newsPiece = getNewsPiece(uriNewsPiece);

		// The application's image loader, shared with the lists
		imageDownloader = ((AplecDelcaragolApplication)getApplication()).getImagedownloader();

		((TextView)findViewById(R.id.newspiecedetail_title)).setText(newsPiece.getTitle());
		// The image is the enclosure's url; it shows the stub until it arrives.
		imageDownloader.DisplayImage(newsPiece.getPathImage(), (ImageView)findViewById(R.id.newspiecedetail_photo), false);
		// The <br> tags of the feed are shown as new lines.
		((TextView)findViewById(R.id.newspiecedetaildescription)).setText(Utils.br2nl(newsPiece.getDescription()));
	}

	/**
	 * Reads the first row returned for the URI, or returns null when there is none. The columns
	 * follow the order of NewsPieceP.PROJECTION.
	 */
	private NewsPiece getNewsPiece(Uri uri) {
		NewsPiece piece = null;
		// Columns come back in PROJECTION order, so the *_INDEX constants are positions in it.
		Cursor cursor = getContentResolver().query(uri, NewsPieceP.PROJECTION, null, null, null);
		// Only the first row is read.
		if (cursor.moveToNext()) {
			piece = new NewsPiece();
			piece.setTitle(cursor.getString(NewsPieceP.TITLE_INDEX));
			piece.setDescription(cursor.getString(NewsPieceP.DESCRIPTION_INDEX));
			piece.setPathImage(cursor.getString(NewsPieceP.PATH_IMAGE_INDEX));
		}
		// Closed on both paths, whether or not a row was found.
		cursor.close();
		return piece;
	}

}

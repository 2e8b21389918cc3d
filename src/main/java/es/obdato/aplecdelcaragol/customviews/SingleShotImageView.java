package es.obdato.aplecdelcaragol.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the list rows (news_row, colles_row). It is an ImageView, so ImageLoader can
 * show the stub and then the downloaded image in it; it is built from the row layouts.
 */
public class SingleShotImageView extends ImageView {

	/**
	 * Only the constructor that layout inflation calls is present, so the view cannot be built in
	 * code from a Context alone.
	 */
	public SingleShotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

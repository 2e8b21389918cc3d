package es.obdato.aplecdelcaragol.events.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of a list cut into sections (one per day in the programme). A subclass gives the
 * rows through getAmazingView and shows or hides each row's own section header in
 * bindSectionHeader; the first row of a section shows it, the others don't. The section of the
 * row at the top is also shown in the header that SKSCustomListView pins over the list, which
 * this adapter feeds through configurePinnedHeader as the list scrolls.
 */
public abstract class SKSCustomListAdapter extends BaseAdapter implements SectionIndexer, OnScrollListener {

	/** No row at the top: the pinned header is not drawn. */
	public static final int PINNED_HEADER_GONE = 0;
	/** The pinned header is drawn in full at the top of the list. */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/**
	 * The top row is the last of its section, so the next section's header is coming up under
	 * the pinned one and pushes it up out of the list.
	 */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/** Pages asked for so far; the rows the adapter starts with are page 1. */
	private int page = 1;
	/** Number of rows when the last page was asked for, so that each length asks once. */
	private int countAtRequest = -1;

	/**
	 * The row from getAmazingView with its section header bound: shown when the row is the first
	 * of its section. Reaching the last row asks the subclass for the next page.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		// With 20 rows, showing row 19 asks for page 2 once. Showing row 19 again asks nothing
		// while the count stays 20. If the subclass adds 20 rows, showing row 39 asks for page 3.
		// If it adds none, nothing more is asked.
		if (position == getCount() - 1 && getCount() != countAtRequest) {
			countAtRequest = getCount();
			page++;
			onNextPageRequested(page);
		}
		bindSectionHeader(res, position, isFirstInSection(position));
		return res;
	}

	/**
	 * True when the row at position opens its section.
	 */
	public boolean isFirstInSection(int position) {
		// This holds only while getPositionForSection returns the first row of a section.
		return getPositionForSection(getSectionForPosition(position)) == position;
	}

	/**
	 * How the pinned header must be drawn when position is the row at the top of the list.
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		// With one section starting at row 5 and the next at row 9, rows 5 to 7 give VISIBLE and
		// row 8 gives PUSHED_UP. For the last section the result depends on what
		// getPositionForSection gives for a section past the end.
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		if (position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only SKSCustomListView draws a pinned header; other lists ignore the scroll.
		if (view instanceof SKSCustomListView) {
			((SKSCustomListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Called once the last row is shown, with the number of the page that should follow.
	 */
	protected abstract void onNextPageRequested(int page);

	/**
	 * Shows the section header inside the row view when displaySectionHeader, hides it otherwise.
	 */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/**
	 * The row view for position, without its section header bound.
	 */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Fills the pinned header for the row at position; alpha (0..255) falls as the header is
	 * pushed up.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

}

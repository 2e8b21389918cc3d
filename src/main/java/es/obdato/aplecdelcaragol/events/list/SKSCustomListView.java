package es.obdato.aplecdelcaragol.events.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a header pinned over its top, showing the section of the top row. The
 * header is laid out and drawn by this view, not added as a child; its SKSCustomListAdapter
 * tells, row by row, whether it shows, and is pushed up by the next section.
 */
public class SKSCustomListView extends ListView {

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private SKSCustomListAdapter adapter;

	public SKSCustomListView(Context context) {
		super(context);
	}

	public SKSCustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SKSCustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The view drawn over the top of the list; the adapter fills it in configurePinnedHeader.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// The header lies over the rows, so no fading edge should show through it.
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	/**
	 * The adapter also listens to the scrolling, to move the pinned header with the rows.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter type throws ClassCastException here. A scroll listener set later
		// replaces the adapter and stops the pinned header from following the rows.
		this.adapter = (SKSCustomListAdapter) adapter;
		setOnScrollListener(this.adapter);
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs, after the list itself.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// The header is not a child, so the list places it at its top-left by hand on every
			// layout.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Sets the pinned header for position, the row at the top: hidden when there is none, at the
	 * top, or moved up by as much as the top row's bottom has passed under it when that row ends
	 * its section.
	 */
	public void configureHeaderView(int position) {
		// Nothing is drawn until both a header and an adapter are set.
		if (mHeaderView == null || adapter == null) {
			return;
		}
		switch (adapter.getPinnedHeaderState(position)) {
		case SKSCustomListAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case SKSCustomListAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(mHeaderView, position, 255);
			// It is laid out again only when a push-up has moved it, not on every scroll.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case SKSCustomListAdapter.PINNED_HEADER_PUSHED_UP:
			// The first child is the row at the first visible position.
			View firstView = getChildAt(0);
			int y = 0;
			int alpha = 255;
			// The header moves only once the row's bottom goes above the header's height. With
			// height 40 and bottom 30, y = -10 and alpha = 255 * 30 / 40 = 191.
			if (firstView != null && firstView.getBottom() < mHeaderViewHeight) {
				y = firstView.getBottom() - mHeaderViewHeight;
				// Integer math: alpha falls from 255 to 0 as the row's bottom goes from the
				// header's height to 0.
				alpha = 255 * (mHeaderViewHeight + y) / mHeaderViewHeight;
			}
			adapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			}
			mHeaderViewVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows, so it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

}

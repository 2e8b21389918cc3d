/*
 * Stand-in for com.google.android.maps.MapView of the Google Maps API v1 (Android add-on),
 * which no registry serves: only the members the app calls. It draws no map tiles: a plain
 * background under the overlays, in a Web Mercator projection of the centre and zoom it keeps.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map with a centre and a zoom level, its overlays drawn in list order and its child views
 * (with MapView.LayoutParams) placed at their points. A touch goes to the overlays, the last one
 * first; a tap (a touch that ends where it began) goes to their onTap the same way.
 */
public class MapView extends ViewGroup {

	private static final double EARTH_CIRCUMFERENCE = 40075016.686; // meters at the equator

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	private final MapController controller = new MapController(this);

	private GeoPoint center = new GeoPoint(0, 0);

	private int zoomLevel = 1;

	private boolean satellite;

	private float downX, downY;

	private final Projection projection = new Projection() {

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = (int) Math.round(worldX(in) - worldX(center) + getWidth() / 2);
			out.y = (int) Math.round(worldY(in) - worldY(center) + getHeight() / 2);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double wx = worldX(center) + x - getWidth() / 2;
			double wy = worldY(center) + y - getHeight() / 2;
			double lng = (wx / worldSize() - 0.5) * 360;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
			return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
		}

		public float metersToEquatorPixels(float meters) {
			return (float) (meters * worldSize() / EARTH_CIRCUMFERENCE);
		}
	};

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/**
	 * This stand-in shows no zoom controls.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** Moves the map (MapController's work). */
	void moveTo(GeoPoint point, int zoom) {
		center = point;
		zoomLevel = zoom;
		requestLayout();
		invalidate();
	}

	private double worldSize() {
		return 256 * Math.pow(2, zoomLevel);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 / 360 + 0.5) * worldSize();
	}

	private double worldY(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(0x4a, 0x55, 0x3c) : Color.rgb(0xee, 0xea, 0xe0));
		for (int i = 0; i < overlays.size(); i++) {
			overlays.get(i).draw(canvas, this, true);
		}
		for (int i = 0; i < overlays.size(); i++) {
			overlays.get(i).draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point point = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			projection.toPixels(lp.point, point);
			int left = point.x + lp.x;
			int top = point.y + lp.y;
			if ((lp.alignment & LayoutParams.CENTER_HORIZONTAL) != 0) {
				left -= child.getMeasuredWidth() / 2;
			}
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Places a child view at a point of the map, moved by (x, y) pixels and aligned by alignment.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		/** The view is centred horizontally on the point. */
		public static final int CENTER_HORIZONTAL = 1;

		public GeoPoint point;

		public int x;

		public int y;

		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}

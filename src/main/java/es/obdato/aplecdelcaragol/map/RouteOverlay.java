package es.obdato.aplecdelcaragol.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * One piece of a route drawn over the map: mode 1 marks the start point gp1, mode 2 is the
 * segment from gp1 to gp2 and mode 3 marks the point gp2.
 */
public class RouteOverlay extends Overlay {

	/** Colour used when none is given. */
	private static final int DEFAULT_COLOR = Color.parseColor("#6C8715");

	private static final int START_RADIUS = 8;

	private static final int POINT_RADIUS = 4;

	private static final int STROKE_WIDTH = 6;

	private GeoPoint gp1;

	private GeoPoint gp2;

	/**
	 * Any mode other than 1, 2 or 3 draws nothing.
	 */
	private int mode = 0;

	private int defaultColor;

	public RouteOverlay(GeoPoint gp1, GeoPoint gp2, int mode) {
		this(gp1, gp2, mode, DEFAULT_COLOR);
	}

	public RouteOverlay(GeoPoint gp1, GeoPoint gp2, int mode, int defaultColor) {
		this.gp1 = gp1;
		this.gp2 = gp2;
		this.mode = mode;
		this.defaultColor = defaultColor;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn in the shadow pass, so each piece is drawn once per frame.
		if (shadow)
			return;
		Projection projection = mapView.getProjection();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(defaultColor);

		Point point = new Point();
		Point point2 = new Point();
		switch (mode) {
		case 1:
			// Start of the route
			projection.toPixels(gp1, point);
			// The oval's box is a square of side 2 × START_RADIUS, so it draws a disc 16 pixels
			// wide centred on the point.
			canvas.drawOval(new RectF(point.x - START_RADIUS, point.y - START_RADIUS, point.x + START_RADIUS, point.y + START_RADIUS), paint);
			break;
		case 2:
			// Segment
			projection.toPixels(gp1, point);
			projection.toPixels(gp2, point2);
			paint.setStrokeWidth(STROKE_WIDTH);
			// Alpha 200 of 255 leaves the line a little see-through. It must come after setColor,
			// which sets the alpha from the colour.
			paint.setAlpha(200);
			canvas.drawLine(point.x, point.y, point2.x, point2.y, paint);
			break;
		case 3:
			// A point of the route
			projection.toPixels(gp2, point2);
			canvas.drawOval(new RectF(point2.x - POINT_RADIUS, point2.y - POINT_RADIUS, point2.x + POINT_RADIUS, point2.y + POINT_RADIUS), paint);
			break;
		}
	}
}

/*
 * Places seven fixed street-name markers on the map and, at close zoom, draws each name in a
 * coloured rounded box over its point. The constructor builds each point from hard-coded
 * coordinate strings through getGeopoint, then calls populate once so that the base overlay reads
 * the markers through size and createItem. The marker is bound at its bottom centre, and each
 * label box sits with its bottom edge on the point. There is no onTap override, so taps get the
 * base overlay's handling.
 */
package es.obdato.aplecdelcaragol.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import es.obdato.aplecdelcaragol.customviews.MyMapView;

import java.util.ArrayList;

public class MyItemizedStreetLabelsOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private int offsetVerticalBalloon = 0;
	private MyMapView mapView = null;
	private View viewBubble = null;
	private LayoutInflater inflater = null;
	private OnBubbleTappedListener bubbleTapListener = null;
	private boolean hasBubble;
	private Context context 			= null;
	private int markerHeight;
	/**
	 * Slightly larger text than in the other label overlays.
	 */
	private static final int FONT_SIZE = 16;
	private String title;
	private static final int TITLE_MARGIN = 5;

	public interface  OnBubbleTappedListener {
		public void onBubbleTapped(String username);
	}

	public MyItemizedStreetLabelsOverlay(MyMapView mapView, Drawable defaultMarker,
			boolean hasBubble, Context context) {
		// boundCenterBottom sets the drawable's bounds so that the point falls at the bottom
		// centre of the marker image.
		super(boundCenterBottom(defaultMarker));

		this.mapView = mapView;
		this.inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.hasBubble = hasBubble;
		this.context 			= context;
		// A marker that is not a BitmapDrawable throws ClassCastException here.
		Bitmap bitmap 			= ((BitmapDrawable)defaultMarker).getBitmap();
		this.markerHeight 		= bitmap.getHeight();

		// Coordenadas de las etiquetas de calle
		addoverlay(new OverlayItem(getGeopoint("41.614920", "0.634805"),"C/ DE LA REGINA",null));
		addoverlay(new OverlayItem(getGeopoint("41.615151", "0.636473"),"C/ DE LA REGINA",null));
		addoverlay(new OverlayItem(getGeopoint("41.614706", "0.635213"),"C/ DEL CARAGOL BOVER",null));
		addoverlay(new OverlayItem(getGeopoint("41.614868", "0.636347"),"C/ DEL CARAGOL BOVER",null));
		addoverlay(new OverlayItem(getGeopoint("41.614479", "0.634928"),"C/ DE LA CARAGOLINA",null));
		addoverlay(new OverlayItem(getGeopoint("41.614241", "0.635336"),"C/ CARAGOL DE LA CABRA",null));
		addoverlay(new OverlayItem(getGeopoint("41.614685", "0.637086"),"C/ CARAGOL BLANC",null));

		mapView.invalidate();
		// Hay que llamarlo una vez que se hayan añadido todos los marcadores
		populate();
	}

	/**
	 * parseDouble throws NumberFormatException on non-numeric text, and the int cast drops
	 * fractions of a microdegree.
	 */
	public GeoPoint getGeopoint(String lat, String lng){
		double _lat, _lng;
		_lat = Double.parseDouble(lat);
		_lng = Double.parseDouble(lng);

		return new GeoPoint((int)(_lat*1E6), (int)(_lng*1E6));
	}

	private void addoverlay(OverlayItem overlay) {
		overlayItems.add(overlay);
	}

	public void clear() {
		// After clearing, populate refreshes the base overlay's view of the now empty list.
		overlayItems.clear();
		populate();

	}

	public void addOverlayItem(OverlayItem item) {
		addoverlay(item);
		//rebuild list
		this.populate();

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		// If zoom is far, we don't need to draw labels text and it could freeze the app :(. if zoom level is high we will draw the labels
		if (!shadow && viewBubble == null && mapView.getZoomLevel() > 20){
			for (int i=0 ; i<overlayItems.size() ; i++) {
				OverlayItem item = overlayItems.get(i);
				if (item.getTitle() != null){
					// Title and margin
					title = item.getTitle();
					// "C/ DEL CARAGOL BOVER" is exactly 20 characters and stays whole; "C/ CARAGOL
					// DE LA CABRA" (22) becomes "C/ CARAGOL DE LA CAB..".
					title = truncate(title, 20);

					GeoPoint gPoint = item.getPoint();
					Point markerBottomCenterCoords = new Point();
					mapView.getProjection().toPixels(gPoint, markerBottomCenterCoords);

					// Paint
					TextPaint paintText 	= new TextPaint();
					Paint paintRect			= new Paint();
					Rect rect				= new Rect();

					paintText.setTextSize(FONT_SIZE);
					paintRect.setTypeface(Typeface.DEFAULT_BOLD);

					// Text bounding box
					paintText.getTextBounds(title, 0, title.length(), rect);
					// Example: 80x14 px bounds widen to 90x24, and the box is placed with its left
					// edge at x-45 and its bottom edge on the point.
					rect.inset(-TITLE_MARGIN, -TITLE_MARGIN);
					rect.offsetTo(markerBottomCenterCoords.x - rect.width() / 2,	markerBottomCenterCoords.y - rect.height());

					// Text label
					paintText.setTextAlign(Paint.Align.CENTER);
					paintText.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
					paintText.setTextSize(FONT_SIZE);
					paintText.setTypeface(Typeface.SANS_SERIF);
					paintText.setColor(Color.WHITE);

					// Box background
					paintRect.setColor(Color.parseColor("#DD6483FF"));

					canvas.drawRoundRect(new RectF(rect), 2, 2, paintRect);
					// The text is centred horizontally in the box, with its baseline TITLE_MARGIN
					// above the bottom edge.
					canvas.drawText(title, rect.left + rect.width() / 2, rect.bottom - TITLE_MARGIN, paintText);
				}
			}
		}
	}

	public static int metersToRadius(float meters, MapView map, double latitude) {
		// The result is the equator pixel length divided by cos(latitude); at 60 degrees that
		// doubles the value.
		return (int) (map.getProjection().metersToEquatorPixels(meters) * (1/ Math.cos(Math.toRadians(latitude))));
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	public void setVerticalOffset(int offset) {
		this.offsetVerticalBalloon = offset;
	}

	public static String truncate(String value, int length)
	{
		// Returns null and strings up to length characters unchanged; longer strings are cut to
		// length characters and get "..".
		if (value != null && value.length() > length)
		{
			value = value.substring(0, length);
			value = value + "..";
		}
		return value;
	}

	public void setBubbleTapListener(OnBubbleTappedListener onBubbleTappedListener){
		this.bubbleTapListener = onBubbleTappedListener;
	}
}

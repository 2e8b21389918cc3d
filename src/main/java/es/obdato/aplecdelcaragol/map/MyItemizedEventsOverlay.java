/*
 * Places a map marker for each event whose coordinates parse, shows a bubble with the event's name
 * when a marker is tapped, and draws gray name labels above the markers at close zoom. The
 * constructor turns each event's latitude and longitude strings into microdegree GeoPoints and
 * removes events without coordinates from the caller's list. It then calls populate once, after
 * which the base overlay reads the markers through size and createItem. A tap index is looked up
 * in both overlayItems and arrEvents, so the two lists must stay in step. The bubble view is
 * shared state: onTap adds it, any touch removes it, and draw skips the labels while it is shown.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.customviews.MyMapView;
import es.obdato.aplecdelcaragol.events.Event;

import java.util.ArrayList;
import java.util.Iterator;

public class MyItemizedEventsOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * Backing list for the markers; size and createItem read it, and populate must run after each
	 * change before the map sees it.
	 */
	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	/**
	 * The caller's own list, pruned in place by the constructor so that index i here is marker i.
	 */
	private ArrayList<Event> arrEvents = null;
	private int offsetVerticalBalloon = 0;
	private MyMapView mapView = null;
	/**
	 * The bubble currently attached to the map, or null; at most one is shown at a time.
	 */
	private View viewBubble = null;
	private LayoutInflater inflater = null;
	private OnBubbleEventsTappedListener bubbleTapListener = null;
	private boolean hasBubble;
	private Context context 			= null;
	/**
	 * Marker bitmap height in pixels, used to lift each label above the top of its marker.
	 */
	private int markerHeight;
	private double lat,lng;
	private static final int FONT_SIZE = 14;
	private String title;
	private static final int TITLE_MARGIN = 5;

	public interface OnBubbleEventsTappedListener {
		public void onBubbleEventTapped(String eventId);
	}

	public MyItemizedEventsOverlay(MyMapView mapView, Drawable defaultMarker,
			ArrayList<Event> arrEvents, boolean hasBubble, Context context) {
		super(defaultMarker);

		this.mapView = mapView;
		this.inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.hasBubble = hasBubble;
		this.arrEvents = arrEvents;
		this.context 			= context;
		// defaultMarker must be a BitmapDrawable, or this cast throws ClassCastException.
		Bitmap bitmap 			= ((BitmapDrawable)defaultMarker).getBitmap();
		this.markerHeight 		= bitmap.getHeight();

		if (arrEvents != null){
	    	try {
	    		// Events without coordinates are dropped so list indexes match the overlay items
		    	for (Iterator<Event> iterator = arrEvents.iterator(); iterator.hasNext();){
		    		Event event = iterator.next();
		    		// An empty coordinate string drops the event. A non-numeric one makes
		    		// parseDouble throw, and the loop ends in the catch with only the markers
		    		// added so far.
		    		if (event.getLatitude().length()>0 && event.getLongitude().length()>0){
						lat = Double.parseDouble(event.getLatitude());
						lng = Double.parseDouble(event.getLongitude());
			    		// Degrees are scaled to integer microdegrees, so 2.5 becomes 2500000; the
			    		// event name becomes the title that draw uses as label text.
			    		addoverlay(new OverlayItem(new GeoPoint((int)(lat*1E6), (int)(lng*1E6)),event.getName(),null));
		    		}
		    		else iterator.remove();
		    	}
	    		mapView.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("es.obdato.aplecdelcaragol", "Excepci\u00f3: "+e.getMessage());
			}
			// Hay que llamarlo una vez que se hayan añadido todos los marcadores
			populate();
		}
	}

	public void prepareRouteOverlay(){
	}

	private void addoverlay(OverlayItem overlay) {
		overlayItems.add(overlay);
	}

	/**
	 * Only the markers are cleared; arrEvents keeps its entries.
	 */
	public void clear() {
		overlayItems.clear();
		populate();

	}

	/**
	 * The new item takes the next index, and onTap looks up arrEvents at that same index.
	 */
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
					title = item.getTitle();
					// Titles longer than 10 characters are cut, so a 12-letter name shows as its
					// first 10 letters plus "..".
					title = truncate(title, 10);

					GeoPoint gPoint = item.getPoint();
					Point markerBottomCenterCoords = new Point();
					mapView.getProjection().toPixels(gPoint, markerBottomCenterCoords);

					// Paint
					TextPaint paintText		= new TextPaint();
					Paint paintRect			= new Paint();
					Rect rect				= new Rect();

					paintText.setTextSize(FONT_SIZE);
					paintRect.setTypeface(Typeface.DEFAULT_BOLD);

					// Text bounding box
					paintText.getTextBounds(title, 0, title.length(), rect);
					rect.inset(-TITLE_MARGIN, -TITLE_MARGIN);
					rect.offsetTo(markerBottomCenterCoords.x - rect.width() /2, markerBottomCenterCoords.y - markerHeight - rect.height());

					// Draw the text label
					paintText.setTextAlign(Paint.Align.CENTER);
					paintText.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
					paintText.setTextSize(FONT_SIZE);
					paintText.setTypeface(Typeface.DEFAULT_BOLD);
					paintText.setTypeface(Typeface.SANS_SERIF);
					paintText.setColor(Color.WHITE);
					paintText.setAntiAlias(true);

					// Box background
					paintRect.setColor(Color.GRAY);
					paintRect.setAntiAlias(true);
					paintRect.setAlpha(220);
					paintText.setAlpha(220);

					canvas.drawRoundRect(new RectF(rect), 2, 2, paintRect);
					// With CENTER alignment, x is the middle of the box, and the baseline sits
					// TITLE_MARGIN above the box's bottom edge.
					canvas.drawText(title, rect.left + rect.width() / 2, rect.bottom - TITLE_MARGIN, paintText);
				}
			}
		}
	}

    /**
     * Pixels at the equator are divided by cos(latitude); at 60 degrees the cosine is 0.5, so the
     * radius doubles.
     */
    public static int metersToRadius(float meters, MapView map, double latitude) {
    	return (int) (map.getProjection().metersToEquatorPixels(meters) * (1/ Math.cos(Math.toRadians(latitude))));
    }

	@Override
	protected boolean onTap(int i) {
		if (hasBubble){
			addBubble(arrEvents.get(i));
		}
		return true;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItems.get(i);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	/**
	 * Removes any open bubble, animates the map to the event and anchors a new bubble at the
	 * event's point, centred horizontally and shifted by offsetVerticalBalloon.
	 */
	private void addBubble(Event event) {
		if (viewBubble != null) {
             mapView.removeView(viewBubble);
             viewBubble = null;
        }

		mapView.getController().animateTo(locationToGeopoint(event));

		viewBubble = inflater.inflate(R.layout.bubble, null);
		MapView.LayoutParams mvlp = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, locationToGeopoint(event), 0, offsetVerticalBalloon, MapView.LayoutParams.CENTER_HORIZONTAL);

		TextView text = (TextView)viewBubble.findViewById(R.id.bubbleTextTop);

		text.setText(event.getName());

		// The event id string is parsed into the view id so that onClick can read it back; a
		// non-numeric id throws NumberFormatException here.
		viewBubble.setId(Integer.valueOf(event.getId_event()));
		viewBubble.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// bubbleTapListener must be set through setBubbleEventsTapListener before a bubble
				// is clicked.
				bubbleTapListener.onBubbleEventTapped(String.valueOf(v.getId()));
			}
		});

		mapView.addView(viewBubble, mvlp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// With bubbles enabled, any touch removes the bubble and clears the field, so draw shows
		// the labels again.
		if (hasBubble){
			mapView.removeView(viewBubble);
	        viewBubble = null;
		}
		return super.onTouchEvent(event, mapView);
	}

	private GeoPoint locationToGeopoint(Event event) {
		// Rebuilds the point from the event's strings with the same microdegree scaling that the
		// constructor uses.
		return new GeoPoint((int) (Double.valueOf(event.getLatitude()) * 1E6),(int) (Double.valueOf(event.getLongitude()) * 1E6));
	}

	public void setVerticalOffset(int offset) {
		this.offsetVerticalBalloon = offset;
	}

	public static String truncate(String value, int length)
    {
        // Null or short values come back unchanged; longer values keep their first length
        // characters, followed by "..".
        if (value != null && value.length() > length)
        {
            value = value.substring(0, length);
            value = value + "..";
        }
        return value;
    }

	public void setBubbleEventsTapListener(OnBubbleEventsTappedListener onBubbleTappedListener){
		this.bubbleTapListener = onBubbleTappedListener;
	}
}

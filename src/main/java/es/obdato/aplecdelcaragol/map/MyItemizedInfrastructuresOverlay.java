/*
 * Places a map marker for each infrastructure entry with coordinates, shows a name bubble when one
 * is tapped, and draws gray labels above the markers at close zoom. The constructor copies each
 * located entry into its own arrInfrastructures list as it adds that entry's marker, so tap index
 * i selects the same entry in both lists. The caller's list is left unchanged. After the loop it
 * calls populate once, and the base overlay then reads the markers through size and createItem. A
 * touch on the map removes the bubble, and draw shows no labels while a bubble is open.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.customviews.MyMapView;
import es.obdato.aplecdelcaragol.infrastructures.Infrastructure;

import java.util.ArrayList;

public class MyItemizedInfrastructuresOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * Backing list read by size and createItem; after each change, populate must run before the
	 * map sees it.
	 */
	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	private int offsetVerticalBalloon = 0;
	private MyMapView mapView = null;
	private View viewBubble = null;
	private LayoutInflater inflater = null;
	private boolean hasBubble;
	private Context context 			= null;
	private double lat,lng;
	private String title;
	/**
	 * The entries that have markers, in marker order; it is filled only by the constructor.
	 */
	private ArrayList<Infrastructure> arrInfrastructures	= null;
	private static final int FONT_SIZE = 14;
	private static final int TITLE_MARGIN = 5;
	/**
	 * Height of the marker bitmap in pixels, which sets how far each label sits above its marker's
	 * point.
	 */
	private int markerHeight;

	public MyItemizedInfrastructuresOverlay(MyMapView mapView, Drawable defaultMarker,
			ArrayList<Infrastructure> arrInfrastructures, boolean hasBubble, Context context) {
		super(defaultMarker);

		this.mapView = mapView;
		this.inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.hasBubble = hasBubble;
		this.arrInfrastructures	= new ArrayList<Infrastructure>();
		this.context 			= context;
		// defaultMarker has to be a BitmapDrawable for this cast to succeed.
		Bitmap bitmap 			= ((BitmapDrawable)defaultMarker).getBitmap();
		this.markerHeight 		= bitmap.getHeight();

		if (arrInfrastructures != null){
	    	try {
		    	for (Infrastructure infrastructure:arrInfrastructures){
		    		// Entries with no coordinates are skipped and left out of this.arrInfrastructures
		    		// too, so the tap index is the entry's index there.
		    		if (infrastructure.getLatitude().length()>0 && infrastructure.getLongitude().length()>0){
						// A non-numeric coordinate throws here and ends the loop; the message is
						// logged and the entries added up to that point keep their markers.
						lat = Double.parseDouble(infrastructure.getLatitude());
						lng = Double.parseDouble(infrastructure.getLongitude());
						// Coordinates become integer microdegrees, so 1.25 becomes 1250000; the
						// name becomes the label text.
						addoverlay(new OverlayItem(new GeoPoint((int)(lat*1E6), (int)(lng*1E6)),infrastructure.getName(),null));
						this.arrInfrastructures.add(infrastructure);
		    		}
		    	}
	    		mapView.invalidate();
			} catch (Exception e) {
				Log.v("di", "" + e.getMessage());
			}
			// populate runs even after a caught exception, so the markers added before it are
			// still shown.
			populate();
		}
	}

	private void addoverlay(OverlayItem overlay) {
		overlayItems.add(overlay);
	}

	public void clear() {
		// Clears the markers but not arrInfrastructures.
		overlayItems.clear();
		populate();

	}

	public void addOverlayItem(OverlayItem item) {
		addoverlay(item);
		this.populate();

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		// If zoom is far, we don't need to draw labels text and it could freeze the app :(
		// if zoom level is high we will draw the labels
		if (!shadow && viewBubble == null && mapView.getZoomLevel() > 20){
			for (int i=0 ; i<overlayItems.size() ; i++) {
				OverlayItem item = overlayItems.get(i);
				if (item.getTitle() != null){
					// Title and margin
					title = item.getTitle();
					// Names up to 20 characters are kept whole; longer ones keep 20 characters
					// followed by "..".
					title = truncate(title, 20);

					GeoPoint gPoint = item.getPoint();
					Point markerBottomCenterCoords = new Point();
					mapView.getProjection().toPixels(gPoint, markerBottomCenterCoords);

					// Paint
					TextPaint paintText = new TextPaint();
					Paint paintRect = new Paint();
					Rect rect = new Rect();

					paintText.setTextSize(FONT_SIZE);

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

					// Box background
					paintRect.setColor(Color.GRAY);
					paintText.setAntiAlias(true);
					paintRect.setAntiAlias(true);
					paintRect.setAlpha(220);
					paintText.setAlpha(220);

					canvas.drawRoundRect(new RectF(rect), 2, 2, paintRect);
					// The text is centred on the box's middle, with its baseline TITLE_MARGIN
					// above the bottom edge.
					canvas.drawText(title, rect.left + rect.width() / 2, rect.bottom - TITLE_MARGIN, paintText);
				}
			}
		}
	}

    public static int metersToRadius(float meters, MapView map, double latitude) {
    	// The equator pixel length is divided by cos(latitude), so the result grows toward the
    	// poles; at 60 degrees it doubles.
    	return (int) (map.getProjection().metersToEquatorPixels(meters) * (1/ Math.cos(Math.toRadians(latitude))));
    }

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (hasBubble){
			// Any touch closes the open bubble and clears the field so that labels return.
			mapView.removeView(viewBubble);
	        viewBubble = null;
		}
		return super.onTouchEvent(event, mapView);
	}

	@Override
	protected boolean onTap(int i) {
		if (hasBubble){
			// The list holds only the entries with an item, in item order.
			addBubble(arrInfrastructures.get(i));
		}
		// Each tap is reported as handled, whether or not a bubble is shown.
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

	private void addBubble(Infrastructure infrastructure) {
		// Removes the previous bubble before adding the new one, which keeps a single bubble on
		// the map.
		if (viewBubble != null) {
             mapView.removeView(viewBubble);
             viewBubble = null;
        }

		mapView.getController().animateTo(locationToGeopoint(infrastructure));
		
		viewBubble = inflater.inflate(R.layout.bubble, null);
		// The bubble is anchored at the entry's point, centred horizontally and shifted by
		// offsetVerticalBalloon, which setVerticalOffset sets.
		MapView.LayoutParams mvlp = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, locationToGeopoint(infrastructure), 0, offsetVerticalBalloon, MapView.LayoutParams.CENTER_HORIZONTAL);

		TextView text = (TextView)viewBubble.findViewById(R.id.bubbleTextTop);

		text.setText(infrastructure.getName());
		
		mapView.addView(viewBubble, mvlp);
	}
	
	private GeoPoint locationToGeopoint(Infrastructure infrastructure) {
		// Parses the entry's coordinate strings again and applies the same microdegree scaling as
		// the constructor.
		return new GeoPoint((int) (Double.valueOf(infrastructure.getLatitude()) * 1E6),(int) (Double.valueOf(infrastructure.getLongitude()) * 1E6));
	}

	public void setVerticalOffset(int offset) {
		this.offsetVerticalBalloon = offset;
	}

	public static String truncate(String value, int length)
    {
        // Null values, and values no longer than length, are returned as they are.
        if (value != null && value.length() > length)
        {
            value = value.substring(0, length);
            value = value + "..";
        }
        return value;
    }
}

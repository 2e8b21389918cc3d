package es.obdato.aplecdelcaragol.map;

import android.content.Context;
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
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.colles.Colla;
import es.obdato.aplecdelcaragol.customviews.MyMapView;

import java.util.ArrayList;

public class MyItemizedCollesOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * Items are added in arrColles order; entries without coordinates are skipped and left out of
	 * arrColles too, so an item index is its colla's index.
	 */
	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

	private ArrayList<Colla> arrColles = null;

	private int offsetVerticalBalloon = 0;

	private MyMapView mapView = null;

	private View viewBubble = null;

	private LayoutInflater inflater = null;

	private OnBubbleTappedListener bubbleTapListener = null;

	private Context context = null;

	private String title;

	private static final int FONT_SIZE = 14; // Font size in pixels

	private static final int TITLE_MARGIN = 5; // Margin for popup window inside edge

	private boolean hasBubble = false;

	private int markerHeight;

	private double lat;

	private double lng;

	public MyItemizedCollesOverlay(MyMapView mapView, Drawable defaultMarker, ArrayList<Colla> colles, boolean hasBubble, Context context) {
		super(defaultMarker);

		this.mapView = mapView;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.hasBubble = hasBubble;
		this.arrColles = new ArrayList<Colla>();
		this.context = context;
		// The marker must be a BitmapDrawable or this cast throws; its height places the labels
		// above the pin.
		this.markerHeight = ((BitmapDrawable) defaultMarker).getBitmap().getHeight();

		if (colles != null) {
			// One unparsable coordinate stops the loop, and only the items before it are shown.
			try {
				for (Colla colla : colles) {
					if (colla.getLatitude().length() > 0 && colla.getLongitude().length() > 0) {
						lat = Double.parseDouble(colla.getLatitude());
						lng = Double.parseDouble(colla.getLongitude());
						addoverlay(new OverlayItem(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), colla.getName(), null));
						arrColles.add(colla);
					}
				}
				mapView.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("es.obdato.aplecdelcaragol", "Excepci\u00f3: " + e.getMessage());
			}
			// populate() must follow the additions so the base class reads size() and
			// createItem().
			populate();
		}
	}

	public void prepareRouteOverlay() {
	}

	/** Adds an item to the overlay list */
	private void addoverlay(OverlayItem overlay) {
		overlayItems.add(overlay);
	}

	/** Removes all items from the overlay list */
	public void clear() {
		overlayItems.clear();
		populate();
	}

	/** Adds an item and repopulates the overlay */
	public void addOverlayItem(OverlayItem overlay) {
		addoverlay(overlay);
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		super.draw(canvas, mapView, shadow);
			// Labels appear only at zoom above 20 and while no bubble is open, once per frame.
			if (!shadow && viewBubble == null && mapView.getZoomLevel() > 20) {
				// Draw a title label above each item
				for (OverlayItem item : overlayItems) {
					if (item.getTitle() != null) {
						title = item.getTitle();
	
						// Titles over 10 characters become their first 10 plus "..".
						title = truncate(title, 10);
						GeoPoint point = item.getPoint();
						Point markerBottomCenterCoords = new Point();
						// Convert the location to screen pixels
						mapView.getProjection().toPixels(point, markerBottomCenterCoords);
	
						TextPaint paintText = new TextPaint();
						Paint paintRect = new Paint();
						Rect rect = new Rect();
	
						// Sets the text size in pixels
						paintText.setTextSize(FONT_SIZE);
						paintRect.setTypeface(Typeface.DEFAULT_BOLD);
						paintText.getTextBounds(title, 0, title.length(), rect);
						rect.inset(-TITLE_MARGIN, -TITLE_MARGIN);
						// The label box sits directly above the marker image, whose bottom is at
						// the projected point.
						rect.offsetTo(markerBottomCenterCoords.x - rect.width() / 2, markerBottomCenterCoords.y - markerHeight - rect.height());
						paintText.setTextAlign(Paint.Align.CENTER);
						paintText.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
						// Sets the text size in pixels
						paintText.setTextSize(FONT_SIZE);
						paintText.setTypeface(Typeface.DEFAULT_BOLD);
						paintText.setTypeface(Typeface.SANS_SERIF);
						paintText.setColor(Color.WHITE);
						paintText.setAntiAlias(true);
	
						// Make it semi transparent
						paintRect.setColor(Color.GRAY);
						paintRect.setAntiAlias(true);
						paintRect.setAlpha(220);
						paintText.setAlpha(220);
	
						canvas.drawRoundRect(new RectF(rect), 2, 2, paintRect);
						// The baseline sits TITLE_MARGIN above the box bottom, matching the inset
						// applied earlier.
						canvas.drawText(title, rect.left + (rect.width() / 2), rect.bottom - TITLE_MARGIN, paintText);
	
					}
				}
	
			}
	}

	public static int metersToRadius(float meters, MapView map, double latitude) {
		// Scales the equator pixel size by 1/cos(latitude); at 60 degrees the radius doubles.
		return (int) (map.getProjection().metersToEquatorPixels(meters) * (1 / Math.cos(Math.toRadians(latitude))));
	}

	/**
	 * Index i points into arrColles, which lines up with the items; with no bubble the tap is
	 * still consumed.
	 */
	@Override
	protected boolean onTap(int i) {
		// Bubble
		if (hasBubble)
			addBubble(arrColles.get(i));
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

	private void addBubble(final Colla colla) {
		
		// Only one bubble is kept at a time.
		if (viewBubble != null) {
			mapView.removeView(viewBubble);
			viewBubble = null;
		}
		mapView.getController().animateTo(locationToGeopoint(colla));

		// Inflate the bubble
		viewBubble = inflater.inflate(R.layout.bubble, null);
		MapView.LayoutParams mvlp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, locationToGeopoint(colla), 0, offsetVerticalBalloon,
				MapView.LayoutParams.CENTER_HORIZONTAL);

		// Set the colla title
		TextView textViewTop = (TextView) viewBubble.findViewById(R.id.bubbleTextTop);
		textViewTop.setText(colla.getName());
		
		viewBubble.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A colla with an empty id opens nothing; the listener must be set before any tap
				// or this throws.
				if (colla.getId_colla().length() > 0 ){
					// Notify the listener
					bubbleTapListener.onBubbleTapped(colla.getId_colla());
				}
			}
		});

		mapView.addView(viewBubble, mvlp);
	}

	/**
	 * Any touch closes the bubble before the map handles it, including the touch that reaches
	 * onTap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// Remove Bubble on tapEvent anywhere
		if (hasBubble) {
			mapView.removeView(viewBubble);
			viewBubble = null;
		}
		return super.onTouchEvent(event, mapView);
	}

	private GeoPoint locationToGeopoint(Colla colla) {
		// Throws NumberFormatException if either coordinate string is not a number.
		return new GeoPoint((int) (Double.valueOf(colla.getLatitude()) * 1E6), (int) (Double.valueOf(colla.getLongitude()) * 1E6));

	}

	public void setVerticalOffset(int offsetBubble) {
		this.offsetVerticalBalloon = offsetBubble;
	}

	/**
	 * Truncate a string to maxLength
	 * 
	 */
	public static String truncate(String input, int maxLength) {
		if (input != null && input.length() > maxLength) {
			input = input.substring(0, maxLength);
			input += "..";
		}
		return input;
	}

	// Bubble Listener

	public interface OnBubbleTappedListener {
		public void onBubbleTapped(String collaId);
	}

	public void setBubbleTapListener(OnBubbleTappedListener l) {
		this.bubbleTapListener = l;
	}

}

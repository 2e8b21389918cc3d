package es.obdato.aplecdelcaragol.map;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;

import es.obdato.aplecdelcaragol.AplecDelcaragolApplication;
import es.obdato.aplecdelcaragol.R;
import es.obdato.aplecdelcaragol.customviews.MyMapView;
import es.obdato.aplecdelcaragol.infrastructures.Infrastructure;

import java.util.ArrayList;

/**
 * Map of the festival's infrastructures: one marker per infrastructure of the store, whose tap
 * opens a bubble with its name.
 */
public class MapInfrastructures extends MapActivity {

	private MyMapView mapView = null;

	private MapController mc;

	private MyItemizedInfrastructuresOverlay infrastructuresOverlay = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mapview);

		// Page tracking
		((AplecDelcaragolApplication) getApplication()).getTracker().trackPageView("/app_infrastructures_section");

		// The location toggles belong to the map tab
		findViewById(R.id.tb_you).setVisibility(View.GONE);
		findViewById(R.id.tb_aplec).setVisibility(View.GONE);

		mapView = (MyMapView) findViewById(R.id.mapview);
		mc = mapView.getController();
		mapView.setSatellite(true);
		mapView.setBuiltInZoomControls(true);

		// Bounds put the image's bottom centre on the geo point
		Drawable marker = getResources().getDrawable(R.drawable.pinblue);
		// A 32 x 48 marker gets bounds (-16, -48, 16, 0).
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);

		infrastructuresOverlay = new MyItemizedInfrastructuresOverlay(mapView, marker, getInfrastructures(), true, this);
		// Negative offset lifts the bubble above the marker
		infrastructuresOverlay.setVerticalOffset(-150);
		mapView.getOverlays().add(infrastructuresOverlay);

		setCenter();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Centers the map on the festival streets
	 */
	private void setCenter() {
		double lat = 41.614551978323135;
		double lng = 0.6356513500213623;
		// GeoPoint takes microdegrees: 41.614551978... becomes 41614551, since the cast truncates.
		mc.setCenter(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
		mc.setZoom(21);
	}

	private ArrayList<Infrastructure> getInfrastructures() {
		ArrayList<Infrastructure> infrastructures = new ArrayList<Infrastructure>();
		Cursor fData = getContentResolver().query(AplecDelcaragolApplication.InfrastructureP.CONTENT_URI, AplecDelcaragolApplication.InfrastructureP.PROJECTION, null, null, null);
		while (fData.moveToNext()) {
			Infrastructure infrastructure = new Infrastructure();
			infrastructure.setId_infrastructure(fData.getString(AplecDelcaragolApplication.InfrastructureP.ID_INFRASTRUCTURE_INDEX));
			infrastructure.setName(fData.getString(AplecDelcaragolApplication.InfrastructureP.NAME_INDEX));
			infrastructure.setLatitude(fData.getString(AplecDelcaragolApplication.InfrastructureP.LATITUDE_INDEX));
			infrastructure.setLongitude(fData.getString(AplecDelcaragolApplication.InfrastructureP.LONGITUDE_INDEX));
			// Only rows with both coordinates, so each marker index is its row's index in the list
			if (infrastructure.getLatitude() != null && infrastructure.getLatitude().length() > 0 && infrastructure.getLongitude().length() > 0)
				infrastructures.add(infrastructure);
		}
		// The cursor is closed once every row has been read into the list.
		fData.close();
		return infrastructures;
	}

	@Override
	protected void onDestroy() {
		// Send pending tracking data
		((AplecDelcaragolApplication) getApplication()).getTracker().dispatch();
		super.onDestroy();
	}
}

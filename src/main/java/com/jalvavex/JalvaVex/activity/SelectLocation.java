/*
 * Lets the user pick a point by moving a map under a fixed cursor image, and returns the map
 * center to the caller. The map starts at the latitude and longitude extras when both are present,
 * otherwise at the app's last known location. The my-location overlay runs only between onResume
 * and onPause. The LocationListener callbacks are empty.
 */
package com.jalvavex.JalvaVex.activity;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MyLocationOverlay;
import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.view.LHMapView;
import com.zalravio.wilda.location.LocationManager;

/**
 * Enables user to select point on the map.
 *
 */
public class SelectLocation extends MapActivity  implements LocationListener, View.OnClickListener {

	private static final String TAG = "LHSelectLocation";
	private JalvaVex mApp;
	private LHMapView mapView;
	private ImageView imgCursor;
	private MyLocationOverlay mMyLocation;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent i = getIntent();
		// NaN is the default and marks a coordinate the caller did not send; both must be present
		// or the extras are ignored.
		final double latitude = i.getDoubleExtra(BaseActivity.EXTRA_LATITUDE, Double.NaN);
		final double longitude = i.getDoubleExtra(BaseActivity.EXTRA_LONGITUDE, Double.NaN);
		mApp = (JalvaVex) getApplication();
		Location loc;

		setContentView(R.layout.select_location);
		
		imgCursor = (ImageView) findViewById(R.id.imgCursor);
		mapView = (LHMapView) findViewById(R.id.mapview);

		if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
			loc = new Location("USER");
			loc.setLatitude(latitude);
			loc.setLongitude(longitude);
		} else
			loc = mApp.ulm.getLastKnownLocation();
		
		// The cursor image is handed to the map view, which shows the point that onClick will
		// return.
		mapView.setCursor(imgCursor);
		mapView.setBuiltInZoomControls(true);

		mMyLocation = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(mMyLocation);

		if(loc != null){
			mapView.getController().setCenter(LocationManager.convertLocation2GeoPoint(loc));
			mapView.getController().setZoom(17);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates for the overlay start here and stop in onPause, so they run only while
		// the screen is in the foreground.
		mMyLocation.enableMyLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMyLocation.disableMyLocation();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this answer; no route is shown on this map.
		return false;
	}

	@Override
	public void onLocationChanged(final Location loc) {
	}

	@Override
	public void onProviderDisabled(final String provider) {
	}

	@Override
	public void onProviderEnabled(final String provider) {
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnSelectLocation:
			final Intent i = new Intent();
			// The map center is given in microdegrees, so dividing by 1E6 gives degrees; for
			// example, 48123456 becomes 48.123456.
			i.putExtra(BaseActivity.EXTRA_LATITUDE, (double) mapView.getMapCenter().getLatitudeE6() / 1E6);
			i.putExtra(BaseActivity.EXTRA_LONGITUDE, (double) mapView.getMapCenter().getLongitudeE6() / 1E6);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}

}

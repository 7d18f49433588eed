/*
 * Shows on a map the missions held by the app's MissionsController, with a pin for each one, and
 * opens a mission's detail when its balloon is tapped. onCreate centres the map on the location
 * given in the intent, or else the last known location. It adds a my-location overlay and
 * registers this activity as listener on the controller's current service. It then draws the
 * missions the controller already has. Later results arrive through missionsUpdated until
 * onDestroy unregisters the listener.
 */
package com.jalvavex.JalvaVex.activity;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.balloon.BalloonItemizedOverlay;
import com.jalvavex.JalvaVex.mission.AbstractMissionsService;
import com.jalvavex.JalvaVex.mission.IMissionsListener;
import com.jalvavex.JalvaVex.model.Mission;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.zalravio.wilda.location.LocationManager;
import com.zalravio.wilda.picture.PictureManager;

import java.util.ArrayList;
import java.util.List;

public class MissionsOnMap extends MapActivity implements LocationListener, View.OnClickListener, IMissionsListener {
    private static final String TAG = "LHMissionsOnMap";

    private MapView mapView;
    private MyLocationOverlay mMyLocation;
    private MissionsItemizedOverlay mMissionsOverlay;
    private List<Overlay> mMapOverlays;
    private JalvaVex mApp;
    private AbstractMissionsService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Intent intent = getIntent();
	Location loc;
	// NaN marks a missing extra; both coordinates must be present, or the last known location is
	// used.
	double latitude = intent.getDoubleExtra(BaseActivity.EXTRA_LATITUDE, Double.NaN);
	double longitude = intent.getDoubleExtra(BaseActivity.EXTRA_LONGITUDE, Double.NaN);
	mApp = (JalvaVex) getApplication();

	setContentView(R.layout.missions_on_map);

	mapView = (MapView) findViewById(R.id.mapview);
	mapView.setBuiltInZoomControls(true);

	if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
	    loc = new Location("USER");
	    loc.setLatitude(latitude);
	    loc.setLongitude(longitude);
	} else {
	    loc = mApp.ulm.getLastKnownLocation();
	}

	mMapOverlays = mapView.getOverlays();
	mMyLocation = new MyLocationOverlay(this, mapView);
	mMapOverlays.add(mMyLocation);
	// Assumes the controller already holds a service from an earlier list load; a null service
	// would fail here.
	mService = mApp.getMissionsController().getService();
	mService.setMissionsListener(this);
	missionsUpdated(mApp.getMissionsController().getMissions());
	
	// Center mapView on the given or last known location
	if (loc != null) {
	    mapView.getController().setCenter(LocationManager.convertLocation2GeoPoint(loc));
	    mapView.getController().setZoom(17);
	}
	 
	View btnListView = findViewById(R.id.actionBar).findViewById(R.id.btnMissionsInList);
	btnListView.setVisibility(View.VISIBLE);
	btnListView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
	super.onResume();
	PictureManager.clearCacheBigImages(128, 128);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// the service outlives this map, so it lets go of it
	mService.setMissionsListener(null);
    }

    @Override
    public void onLowMemory() {
	super.onLowMemory();
	Log.d(TAG, "OnLowMemory: I am nice and I am going to empty my cache :)");
	PictureManager.clearCache();
    }

    protected boolean isRouteDisplayed() {
	return false;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Holds its Mission so a balloon tap can open that mission. The pin uses the mission's
     * location and text, with no snippet. The three-argument constructor leaves mMission null.
     */
    class MissionOverlayItem extends OverlayItem {
	Mission mMission;

	public MissionOverlayItem(Mission m) {
	    this(LocationManager.convertLocation2GeoPoint(m.getLocation()), m.getText(), null);
	    mMission = m;
	}

	public MissionOverlayItem(GeoPoint point, String title, String snippet) {
	    super(point, title, snippet);
	}

	public Mission getMission() {
	    return mMission;
	}
    }

    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btnMissionsInList:
	    // Going back returns to the screen that opened the map.
	    onBackPressed();
	    break;
	default:
	}
    }

    /**
     * A null array is ignored. Each other call builds a new pin overlay and adds it to the map's
     * overlays, then redraws.
     */
    public void missionsUpdated(Mission[] missions) {
	if (missions != null) {
	    mMissionsOverlay = new MissionsItemizedOverlay();
	    for (Mission m : missions) {
		mMissionsOverlay.addOverlay(new MissionOverlayItem(m));
	    }
	    mMapOverlays.add(mMissionsOverlay);	    
	    mapView.invalidate();
	}
    }

    class MissionsItemizedOverlay extends BalloonItemizedOverlay<MissionOverlayItem> {
	/**
	 * Items are kept in insertion order, and createItem reads them by index.
	 */
	private List<MissionOverlayItem> maMissions = new ArrayList<MissionOverlayItem>();

	public MissionsItemizedOverlay() {
	    // The pin drawable is bounded at its bottom centre, so the pin's tip marks the location.
	    super(boundCenterBottom(getResources().getDrawable(R.drawable.ic_pin)), mapView);
	}

	public void addOverlay(MissionOverlayItem missionOverlay) {
	    maMissions.add(missionOverlay);
	    // populate runs after each add so the overlay re-reads size and createItem.
	    populate();
	}

	public int size() {
	    return maMissions.size();
	}

	@Override
	protected boolean onBalloonTap(int index, MissionOverlayItem mi) {
	    startActivity(Intentor.getMissionDetail(MissionsOnMap.this, mi.getMission()));
	    // Returning true marks the tap as handled.
	    return true;
	}

	@Override
	protected MissionOverlayItem createItem(int i) {
	    return maMissions.get(i);
	}
    }
	
    public void downloadFailure() {
    }
}

/*
 * Adds location tracking to the base screen. The activity subscribes to location updates while it
 * is resumed and unsubscribes when paused, but only while receiving is enabled. Each new fix is
 * stored in mLocation and, when the subclass requires an address, starts a background geocoding
 * task. When no provider is available, a prompt offers the location settings, and once answered it
 * is not shown again, even after the activity is recreated.
 */
package com.jalvavex.JalvaVex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.jalvavex.JalvaVex.utils.AddressController;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.location.ILocationReceiver;

public abstract class BaseLocationActivity extends BaseActivity implements ILocationReceiver {
	
	private static final String TAG = "LHBaseLocationActivity";
	
	/**
	 * Set once the user answers the enable-location prompt, so later unavailability events stay
	 * silent.
	 */
	private boolean mLocationDialogShown;

	// background task that looks up the address of a location
	private AsyncManager<Location, Address> mGeocoding = null;

	// Was the user requesting new location data?
	private boolean mReceiving = false;

	protected Address mAddress;

	protected Location mLocation;
	
    private static final int DIALOG_ENABLE_LOCALIZATION = 100;
    
    private Dialog dlgEnableLocalization;
    
    protected abstract boolean requiresAddress();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receiving starts enabled, so the first onResume subscribes.
		mReceiving = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Subscription follows visibility: on in onResume and off in onPause, and only while
		// mReceiving is true.
		if (mReceiving) {
			requestLocationUpdates();
		}
	}
	
	@Override
	public void onLocationUnavailable(){
		if (!mLocationDialogShown){
			showDialog(DIALOG_ENABLE_LOCALIZATION);
		}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mReceiving) {
			removeLocationUpdates();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ENABLE_LOCALIZATION:
			dlgEnableLocalization = new AlertDialog.Builder(this).setCancelable(true).setMessage("All location providers on your phone are disabled. Do you want to change the settings so we can find your location?").setPositiveButton("Yes", this).setNegativeButton("No", this).create();
			return dlgEnableLocalization;
		default:
			break;
		}
		// Other ids, such as the logout dialog, are built by BaseActivity.
		return super.onCreateDialog(id);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog == dlgEnableLocalization){
			dialog.dismiss();
			// Either answer marks the prompt as shown.
			if (which == DialogInterface.BUTTON_POSITIVE){
				Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(i);
			}
			mLocationDialogShown = true;
		}else{
			// Dialogs other than the location prompt go to the base listener, which handles
			// logout.
			super.onClick(dialog, which);
		}
	}
	
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putBoolean(EXTRA_SHOW_LOCATION_PROBLEM_DIALOG, mLocationDialogShown);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// If the key is missing, the default of true counts the prompt as already shown.
    	mLocationDialogShown = savedInstanceState.getBoolean(EXTRA_SHOW_LOCATION_PROBLEM_DIALOG, true);
    }
	
	
	/**
	 * Subscribe this activity to location updates.
	 * Called in the onResume method. 
	 */
	private void requestLocationUpdates() {
		mApp.ulm.subscribeLocationUpdates(this);
	}

	/**
	 * Remove location updates.
	 * Called in the onPause method.
	 */
	private void removeLocationUpdates() {
		mApp.ulm.unsubscribeLocationUpdates(this);
	}

	protected void stopReceivingLocation() {
		Log.d(TAG, "stopReceivingLocation");
		// Clearing mReceiving also stops the next onResume from subscribing again.
		mReceiving  = false;
		removeLocationUpdates();
	}
	
	protected void stopGettingAddress() {
		// Only a lookup that is still pending or running is cancelled.
		if (mGeocoding != null && mGeocoding.getStatus() != AsyncTask.Status.FINISHED){
			mGeocoding.cancel(true);
		}
	}
	
	protected void startReceivingLocation() {
		Log.d(TAG, "startReceivingLocation");
		mReceiving = true;
		requestLocationUpdates();
	}
	

	@Override
	public void onAddressed(android.location.Address address) {
		
	}

	public Location getLocation(){
		return mLocation;
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		// Null fixes are ignored, so mLocation keeps the last real position.
		if (loc != null){
			mLocation = loc;
			if (requiresAddress()) {
				startGettingAddress(loc);
			}
		}

	}

	protected void startGettingAddress(Location loc) {
		// Each fix starts a new lookup, and mGeocoding keeps only the latest one, which is the
		// task stopGettingAddress can cancel.
		mGeocoding = new AsyncManager<Location, Address>(new AddressController(this, this));
		mGeocoding.execute(loc);
	}


}

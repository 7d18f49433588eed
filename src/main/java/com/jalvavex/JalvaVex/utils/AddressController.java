/*
 * Turns a Location into a postal Address off the UI thread: doInBackground asks the platform
 * Geocoder about each given location in turn, and onBackgroundJobComplete hands the first match,
 * or null, to the IAddressReceiver given at construction.
 */
package com.jalvavex.JalvaVex.utils;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.zalravio.wilda.location.IAddressReceiver;

import java.io.IOException;
import java.util.List;

public class AddressController extends BackgroundController<Location, Address> {
	
	final private static String TAG = "WildAAddressController";
	
	IAddressReceiver mListener;
	
	public AddressController(BaseActivity context, IAddressReceiver listener) {
		// The activity's application is cast to JalvaVex, so it must be that class.
		super(context, (JalvaVex) context.getApplication());
		
		mListener = listener;
	}

	@Override
	public Address doInBackground(Location... locs) {
		Geocoder gc = new Geocoder(mContext);
		List<Address> addresses = null;
		
		for (Location loc : locs) {
			try {
				addresses = gc.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			} catch (IOException e) {
				Log.w(TAG, e);
			}
			
			// Only a reply holding exactly one address counts; a failed lookup moves on to the
			// next location, and null comes back when none matches.
			if (addresses != null && addresses.size() == 1) {
				return addresses.get(0);
			}
		}
		
		return null;
	}

	@Override
	public void onBackgroundJobComplete(Address result) {
		mListener.onAddressed(result);
	}
}

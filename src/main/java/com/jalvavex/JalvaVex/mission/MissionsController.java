/*
 * Holds the current missions service and starts loads through AsyncManager; getMissions reads
 * whatever that service has cached.
 */
package com.jalvavex.JalvaVex.mission;

import com.jalvavex.JalvaVex.model.Hero;
import com.jalvavex.JalvaVex.model.Mission;
import com.zalravio.wilda.controller.AsyncManager;

import junit.framework.Assert;

public class MissionsController {

	private static final String TAG = "LHMissionsController";
	private AbstractMissionsService mService;
	private Hero mHero;

	/**
	 * Tries to load the missions with the service already set
	 */
	public void load(Hero h) {
		// load(h) needs a service set earlier through setService or load(service, h).
		Assert.assertNotNull("MissionController not initialized properly (mService must not be null)", mService);
		mHero = h;
		new AsyncManager<>(mService).execute(h);
	}
	
	public void load(AbstractMissionsService service, Hero h) {
		setService(service);
		mHero = h;
		new AsyncManager<>(service).execute(h);
	}

	public void setService(AbstractMissionsService service) {
		// The replaced service loses its listener, so a load it still has running notifies no one.
		if (mService != null) mService.setMissionsListener(null);
		mService = service;
	}
	
	public Mission[] getMissions() {
		if (mService != null) {
			return mService.getMissions();
		} else {
			return null;
		}
	}

	public AbstractMissionsService getService() {
		return mService;
	}

	public void prefill(AbstractMissionsService service,
			IMissionsListener listener) {
		service.setMissionsListener(listener);
		// Replays the service's cached missions to the new listener without a request; the array
		// is null if the service never completed.
		service.onBackgroundJobComplete(service.getMissions());
	}

}

/*
 * Callbacks for a LocationManager subscription, plus onAddressed inherited from IAddressReceiver.
 */
package com.zalravio.wilda.location;

import android.location.Location;

/**
 * Receives location updates subscribed through LocationManager.
 */
public interface ILocationReceiver extends IAddressReceiver {
    /** The subscription started and a fix is being looked for. */
    public void onLocating();

    /**
     * Called for each new fix, and once at subscription with the last known fix, which may be old.
     */
    public void onLocationChanged(Location location);

    /** No location provider is enabled. */
    public void onLocationUnavailable();
}

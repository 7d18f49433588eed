/*
 * Wraps the platform location service so it can deliver fixes to several receivers. Each
 * subscribed receiver gets its own platform LocationListener, registered with every enabled
 * provider except the passive one and kept in mListeners so it can be removed later. Fixes
 * arriving through any listener are also kept in mLastLocation, which getLastKnownLocation
 * compares by time with the providers' own last fixes. Static helpers turn an Address into one
 * line of text and a Location into a map GeoPoint.
 */
package com.zalravio.wilda.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the fixes of the platform's enabled location providers to subscribed receivers.
 */
public class LocationManager {

    private static final String TAG = "WildALocationManager";
    /**
     * Passed to requestLocationUpdates as the minimum time between updates, in milliseconds.
     */
    private static final long MIN_TIME = 30000;
    /**
     * Passed to requestLocationUpdates as the minimum distance between updates, in metres.
     */
    private static final float MIN_DISTANCE = 50;

    private final android.location.LocationManager mManager;
    /**
     * Keyed by receiver, so each receiver has at most one platform listener at a time.
     */
    private final Map<ILocationReceiver, LocationListener> mListeners = new HashMap<ILocationReceiver, LocationListener>();
    /**
     * Shared by all subscriptions: a fix for any receiver updates it.
     */
    private Location mLastLocation;

    public LocationManager(Context context) {
        mManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Tells the receiver it is locating, then hands it the last known fix at once, if any, and
     * every new fix of the enabled providers until unsubscribeLocationUpdates. With no enabled
     * provider the receiver gets onLocationUnavailable instead.
     */
    public void subscribeLocationUpdates(final ILocationReceiver receiver) {
        // Removing first means a repeated subscribe never leaves two listeners feeding the same
        // receiver.
        unsubscribeLocationUpdates(receiver);
        receiver.onLocating();

        List<String> providers = getEnabledProviders();
        // No listener is stored in this case, so a later unsubscribe does nothing.
        if (providers.isEmpty()) {
            receiver.onLocationUnavailable();
            return;
        }

        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Stored before delivery, so getLastKnownLocation called from inside the
                // receiver's callback can already return this fix.
                mLastLocation = location;
                receiver.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(receiver, listener);
        for (String provider : providers) {
            // The same listener is registered with every provider, so the receiver gets all their
            // fixes interleaved.
            mManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener);
        }

        // Sent after registering, so a receiver may unsubscribe from within the callback.
        Location last = getLastKnownLocation();
        if (last != null) {
            receiver.onLocationChanged(last);
        }
    }

    public void unsubscribeLocationUpdates(ILocationReceiver receiver) {
        // A receiver that was never subscribed, or is already unsubscribed, is ignored.
        LocationListener listener = mListeners.remove(receiver);
        if (listener != null) {
            mManager.removeUpdates(listener);
        }
    }

    /**
     * The newest fix known to this manager or to the enabled providers; null when there is none.
     */
    public Location getLastKnownLocation() {
        Location best = mLastLocation;
        for (String provider : getEnabledProviders()) {
            Location loc = mManager.getLastKnownLocation(provider);
            // The newest fix by Location.getTime wins; when times are equal, the candidate already
            // held is kept, starting with mLastLocation.
            if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                best = loc;
            }
        }
        return best;
    }

    private List<String> getEnabledProviders() {
        // The passive provider only repeats the fixes of the others.
        List<String> providers = new ArrayList<String>(mManager.getProviders(true));
        providers.remove(android.location.LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    /**
     * The address lines joined by ", ", e.g. "12 Main St, Springfield"; without lines, its
     * locality and country. A null address gives "".
     */
    public static String formatAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        if (address != null) {
            // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped; append
            // drops null or empty lines.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                append(sb, address.getAddressLine(i));
            }
            // Example: no lines, locality Paris and country France give Paris, France.
            if (sb.length() == 0) {
                append(sb, address.getLocality());
                append(sb, address.getCountryName());
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        if (part != null && part.length() > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(part);
        }
    }

    /**
     * Degrees to the map's micro-degrees.
     */
    public static GeoPoint convertLocation2GeoPoint(Location location) {
        // Degrees times 1E6, rounded to int: latitude 48.856614 becomes 48856614.
        return new GeoPoint((int) Math.round(location.getLatitude() * 1E6),
                (int) Math.round(location.getLongitude() * 1E6));
    }
}

/*
 * Callback that receives the result of one address lookup.
 */
package com.zalravio.wilda.location;

import android.location.Address;

/**
 * Receives the result of an address lookup; the address is null when none was found.
 */
public interface IAddressReceiver {
    public void onAddressed(Address address);
}

package com.jalvavex.JalvaVex.utils;

import java.util.Date;

/**
 * Objects that implements this interface are good candidates to be cached.
 * Indeed, they contains a timestamp and object or group of object will be used to detect the age of the cache
 * 
 */
public interface Cachable {
	/**
	 * The time the object was stored, used to judge how old a cached copy is.
	 */
	public Date cacheTimestamp();
	public Date getValidityPeriod();
}

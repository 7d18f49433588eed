/*
 * Keeps values by key behind soft references, so the garbage collector may drop them under memory
 * pressure; get rebuilds a missing or dropped value through the Instantiable creator and stores it
 * again, while opt only looks.
 */
package com.jalvavex.JalvaVex.utils;

import android.util.Log;

import com.zalravio.wilda.network.RequestException;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Hashtable;

import junit.framework.Assert;

public class Cache<K, V extends Cachable> {

	final static private String TAG = "LHCache";

	private Instantiable<K> mCreator;
	private Hashtable<K, SoftReference<V>> mData;
	
	public interface Instantiable<K>  {
		public Cachable getNewInstance(K id) throws RequestException;
	}
	
	public Cache(Instantiable<K> creator) {
		mCreator = creator;
		mData = new Hashtable<K, SoftReference<V>>();
	}

	public V get(K id) throws RequestException {
		Cachable item = null;
		
		// A key can still be present after its reference was cleared, which yields null and counts
		// as a miss.
		if (mData.containsKey(id)) {
			item = mData.get(id).get();
		}
		
		if(item == null) {
			Log.v(TAG, "Cache miss: " + id.toString());
			item = mCreator.getNewInstance(id);
			// A null from the creator fails here with an AssertionFailedError instead of being
			// cached.
			Assert.assertNotNull("getting new instance was not successfull", item);
			
			mData.put(id, new SoftReference<V>((V) item));
		}
		
		return (V) item;
	}
	
	public V opt(K id) {
		return mData.containsKey(id) ? mData.get(id).get() : null;
	}

	public Collection<SoftReference<V>> getAll() {
		return mData.values();
	}

	public void add(K id, V item) {
		if(id != null) {
			mData.put(id, new SoftReference<V>(item));
		}
	}
	
	public void clear() {
		mData.clear();
	}
	
}

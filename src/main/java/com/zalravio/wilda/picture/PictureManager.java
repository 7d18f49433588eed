/*
 * Shares picture downloads among all callers. getImage returns a cached bitmap, or it registers
 * the caller's listener under the url and reuses or starts that url's downloader. Every downloader
 * reports to the one internal PictureListener. That listener caches finished bitmaps, passes each
 * event to every listener registered for the url, and drops the url's downloader after a finish or
 * failure. All state is static: the listener lists, the active downloaders and a WeakHashMap
 * cache, whose entries can vanish once their url key is no longer strongly held. Each of these has
 * its own lock. Removing the last listener for a url cancels that url's download.
 */
package com.zalravio.wilda.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zalravio.wilda.controller.AsyncManager;

import java.lang.ref.SoftReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PictureManager {
    private static final String TAG = "WildAPictureManager";
    
    /** Listeners waiting for a picture, by its url */
    private static final Map<String, List<SoftReference<IDownloadListener>>> mListeners = new Hashtable<String, List<SoftReference<IDownloadListener>>>();
    
    /** Map holds all active picture downloaders by their url */
    private static final Map<String, AsyncManager<Void, Bitmap>> mDownloaders = new Hashtable<String, AsyncManager<Void, Bitmap>>();
    private static final Map<String, Bitmap> mCache = new WeakHashMap<String, Bitmap>();
    private static final PictureListener mLocalListener = new PictureListener();
    
    private static final Lock mLockListeners = new ReentrantLock();
    private static final Lock mLockDownloaders = new ReentrantLock();
    private static final Lock mLockCache = new ReentrantLock();
    
    private static final int METHOD_START = 1;
    private static final int METHOD_FINISH = 2;
    private static final int METHOD_FAILURE = 3;
    
    public static Bitmap getImage(final Context ctx, String aUrl, IDownloadListener aListener) {
        // A null, empty or whitespace-only url is rejected before any lookup; for example, "  "
        // trims to "" and throws.
        if(aUrl == null || aUrl.trim().contentEquals("")) {
            throw new InvalidParameterException("Url cannot be empty!");
        }
        
        // On a cache hit the bitmap is returned at once, with no listener registered and no
        // callback made.
        Bitmap bmp = mCache.get(aUrl);
        
        // ...if not found
        if(bmp == null) {
            // ...if we have listener
	        if(aListener != null) {
	            // Registered before the downloader is looked up, so a download started just below
	            // already finds this listener when it broadcasts its events.
	            addListener(aUrl, aListener);
	        }

            // Check if this URL is already being downloaded...
            // ...if downloader not found or it was canceled for any reason, get new one
            mLockDownloaders.lock();
            
            try {
	            AsyncManager<Void, Bitmap> mngr = mDownloaders.get(aUrl);
	                    
	            // A cancelled manager still in the map is replaced by a fresh downloader for the
	            // same url.
	            if(mngr == null || mngr.isCancelled()) {
	                // start actual download operation
	                PictureDownloader dwnldr = new PictureDownloader(mLocalListener, aUrl);
	                mngr = new AsyncManager<Void, Bitmap>(dwnldr);
	                
	                mDownloaders.put(aUrl, mngr);
	                mngr.execute();
	            }
	            else {
	                // A live downloader for the url is reused, and the caller is told directly
	                // that the download started.
	                PictureDownloader dwnldr = (PictureDownloader) mngr.getWorker();
	                if(aListener != null) {
	                    aListener.onStart(dwnldr);
	                }
	            }
            } finally {
            	mLockDownloaders.unlock();
            }
        }
        
        // Null means the bitmap is not cached yet; a caller that passed a listener receives it
        // later through onFinish.
        return bmp;
    } // end getImage
    
    // Returns optional image
    public static Bitmap optImage(String previewUrl) {
        // Only reads the cache: it never registers a listener or starts a download, so a miss just
        // returns null.
        return mCache.get(previewUrl);
    }

    /**
     * Duplicates are not checked, so a listener added twice gets each event twice. Soft references
     * let a waiting listener be collected, and callMethod skips cleared entries.
     */
    public static void addListener(String url, IDownloadListener aListener) {
        mLockListeners.lock();
        
        try {
            List<SoftReference<IDownloadListener>>  listeners = mListeners.get(url);
            if(listeners == null) {
                listeners = new ArrayList<SoftReference<IDownloadListener>>();
                mListeners.put(url, listeners);
            }
            listeners.add(new SoftReference<IDownloadListener>(aListener));
        } finally {
        	mLockListeners.unlock();
        }
    } // end addListener
    
    /**
     * A null url is ignored. Only the first entry that refers to aListener, compared by identity,
     * is removed.
     */
    public static void removeListener(String url, IDownloadListener aListener) {
        if(url != null) {
	        mLockListeners.lock();
	        
	        try {
		        List<SoftReference<IDownloadListener>>  listeners = mListeners.get(url);
		        if(listeners != null) {
                    for(SoftReference<IDownloadListener> l : listeners) {
                        if(l.get() == aListener) {
                            listeners.remove(l);
                            // Leaving the loop right after the removal keeps the for-each iterator
                            // from advancing over the modified list.
                            break;
                        }
                    }
                    // An emptied list cancels the url's download, if one is active. This nests the
                    // downloaders lock inside the listeners lock.
                    if(listeners.size() == 0) {
                    	cancelDownload(url);
                    }
		        }
	        } finally {
	        	mLockListeners.unlock();
	        }
        }
    } // end removeListener
    
    /**
     * Drops the entry without cancelling it; it is used once a download has already finished or
     * failed.
     */
    private static void removeDownloader(String url) {
    	mLockDownloaders.lock();
    	try {
            mDownloaders.remove(url);
		} finally {
			mLockDownloaders.unlock();
		}
        
    } // end removeDownloader
    
    private static void cancelDownload(String url) {
    	mLockDownloaders.lock();
    	
    	try {
	        AsyncManager<Void, Bitmap> mngr = mDownloaders.get(url);
	        if(mngr != null) {
	        	// Cancelled and then removed, so the next getImage for this url starts a new
	        	// downloader.
	        	mngr.cancel(true);
	            mDownloaders.remove(url);
	        }
        } finally {
        	mLockDownloaders.unlock();
        }
    } // end cancelDownload
    
    /**
     * The url is not used: each call returns a new random UUID string followed by ".jpg".
     */
    private static String getPictureName(String url) {
        return UUID.randomUUID().toString() + ".jpg";
    }
    
    /**
     * Holds the listeners lock for the whole broadcast. The lock is reentrant, so a callback may
     * call addListener or removeListener on this same thread.
     */
    private static void callMethod(PictureDownloader dwnldr, int method, Bitmap bmp) {
        
        // Update interested objects
        mLockListeners.lock();
        
        try {
	        List<SoftReference<IDownloadListener>> listeners = mListeners.get(dwnldr.getUrl());
	        if(listeners == null) {
	        	// Nobody is registered for the url, so there is nothing to tell; the finally block
	        	// still releases the lock.
	        	return;
	        }
	        
	        IDownloadListener l = null;
	        
	        // A copy, since a listener may leave the list from its callback (a view showing its error image).
	        for(SoftReference<IDownloadListener> listener : new ArrayList<SoftReference<IDownloadListener>>(listeners)) {
	            l = listener.get();
	            
	            if(l != null) {
	                switch(method) {
	                case METHOD_START :
	                    l.onStart(dwnldr);
	                    break;
	                case METHOD_FAILURE :
	                    l.onFailure(dwnldr);
	                    break;
	                case METHOD_FINISH :
	                    l.onFinish(dwnldr, bmp);
	                    break;
                    default:
                        Log.e(TAG, String.format("Unknown method to call %d", method));
	                }
	            }
	        }
	        
	        // Remove all listeners...
	        // ...if we are done
	        if(method == METHOD_FAILURE || method == METHOD_FINISH) {
	            // After a terminal event the list is emptied, but its map entry stays, so a later
	            // addListener for the url reuses it.
	            listeners.clear();
	        }
        } finally {
        	mLockListeners.unlock();
        }
    } // end callMethod
    
    public static String getFileNameFromUrl(String url) {
        return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
    } // end getFileNameFromUrl
    
    public static void clearCache() {
    	// PictureView calls this when a download ran out of memory.
    	mCache.clear();
    } // end clearCache()
    // Clears the cache from all big and unwanted images
    public static void clearCacheBigImages(int maxWidth, int maxHeight) {
    	// An entry goes if either side exceeds its limit. With limits of 100x100, a 120x80 bitmap
    	// is removed and a 100x100 one is kept.
    	mLockCache.lock();

    	try {
	    	Iterator<Map.Entry<String, Bitmap>> i = mCache.entrySet().iterator();
	    	Map.Entry<String, Bitmap> entry;
	    	Bitmap bmp;
	    	
	    	while(i.hasNext()) {
	    		entry = i.next();
	    		bmp = entry.getValue();
	    		
	    		if(bmp.getWidth() > maxWidth || bmp.getHeight() > maxHeight) {
	    			// Removal goes through the iterator so the loop can continue over the map.
	    			i.remove();
	    		}
	    	}	    	
    	} finally {
    		mLockCache.unlock();
    	}
    } // end clearCacheBigImages
    
    /**
     * The single listener given to every downloader. It turns each event into a broadcast to the
     * url's registered listeners and clears the downloader entry after a terminal event.
     */
    static class PictureListener implements IDownloadListener {

        @Override
        public void onStart(PictureDownloader dwnldr) {
            callMethod(dwnldr, METHOD_START, null);
        }

        @Override
        public void onFailure(PictureDownloader dwnldr) {
            callMethod(dwnldr, METHOD_FAILURE, null);
            // Once the entry is removed, the next getImage for this url starts a fresh download.
            removeDownloader(dwnldr.getUrl());
        }
        
        @Override
        public void onFinish(PictureDownloader dwnldr, Bitmap bmp) {
        	mLockCache.lock();
        	
        	try {
        		// Cached before listeners are told, so a listener calling optImage from onFinish
        		// finds the bitmap. The out-of-memory marker is no picture, and is not cached.
        		if(bmp != PictureDownloader.OUTOFMEMORY) {
        			// A null result is stored as null, which getImage treats as a miss.
        			mCache.put(dwnldr.getUrl(), bmp);
        		}
            } finally {
            	mLockCache.unlock();
            }

            callMethod(dwnldr, METHOD_FINISH, bmp);
            // Removed after the broadcast; the cached bitmap now serves later getImage calls
            // without any download.
            removeDownloader(dwnldr.getUrl());
        }
    }


}

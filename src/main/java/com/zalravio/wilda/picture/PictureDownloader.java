/*
 * Runs one picture fetch as an async job for AsyncManager. onPreExecute tells the listener the
 * download started, doInBackground waits briefly and then fetches and decodes the url's bitmap,
 * and onBackgroundJobComplete or onFailure passes the outcome on. The listener is held through a
 * WeakReference, and every callback checks for null, so a collected listener simply misses its
 * events. An OutOfMemoryError during the fetch yields the shared OUTOFMEMORY marker instead of a
 * bitmap, and listeners compare against it by identity.
 */
package com.zalravio.wilda.picture;

import android.graphics.Bitmap;
import android.util.Log;

import com.zalravio.wilda.controller.IAsyncController;
import com.zalravio.wilda.network.NetworkManager;
import com.zalravio.wilda.network.Request;
import com.zalravio.wilda.network.RequestException;

import java.lang.ref.WeakReference;

public class PictureDownloader implements IAsyncController<Void, Bitmap> {
    private static final String TAG = "WildAPictureDownloader";
    String mUrl;
    WeakReference<IDownloadListener> mListener;
    /**
     * Set only when the initial wait is interrupted; it stops onFinish from being called with the
     * null result.
     */
    boolean canceled = false;
    
    // Marker bitmap returned when decoding ran out of memory
    public static final Bitmap OUTOFMEMORY = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    
    /*
     * Constructors
     */
    public PictureDownloader(IDownloadListener aListener, String aUrl) {
        mUrl = aUrl;
        mListener = new WeakReference<IDownloadListener>(aListener);
    }

    @Override
    public void onPreExecute() throws RequestException {
    	IDownloadListener l = mListener.get();
		if (l != null) {
			l.onStart(this);
		}
    }

    @Override
    public Bitmap doInBackground(Void... params) throws RequestException {
        // Small delay before we call the heavy network layer...
        try {
            Thread.sleep(200);
        } catch(InterruptedException ex) {
            Log.w(TAG, ex);
            // Marking the job canceled here keeps listeners from getting onFinish with a null
            // bitmap for a fetch that never ran.
            canceled = true;
            return null;
        }
        Bitmap bmp = null;
        try {
            bmp = NetworkManager.execute(new Request(mUrl)).getBitmap();
        } catch(OutOfMemoryError e) {
            // Catching the Error turns memory exhaustion into an ordinary result, so the job still
            // completes and listeners can react to the marker.
            bmp = OUTOFMEMORY;
        }
        return bmp;
    }

    @Override
    public void onBackgroundJobComplete(Bitmap result) {
    	if (!canceled) {
	        IDownloadListener l = mListener.get();
			if(l != null) {
				l.onFinish(this, result);
			}
    	}
    }

    @Override
    public void onPostExecute() {
    }

    @Override
    public void onFailure(RequestException exception) {
        Log.w(TAG, exception);
        IDownloadListener l = mListener.get();
        if(l != null) {
        	l.onFailure(this);
        }
    }
    
    /*
     * Getters
     */
    public String getUrl() {
    	return mUrl;
    }
}

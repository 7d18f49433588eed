/*
 * Keeps image files in the app's cache directory, named by a hex SHA-1 of their URL, and remembers
 * in memory the update date last stored for each URL. The constructor deletes every file in that
 * directory, so disk and the empty map start in step. draw re-stores a URL's file when its date is
 * unknown or differs, then decodes the file and sets the result, which may be null, on the
 * ImageView.
 */
package com.jalvavex.JalvaVex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;

public class ImageCache {

	private final String TAG = "LHImageCache";
	private HashMap<String, Date> cache;
	private File mCacheDir;
	private MessageDigest md;

	public ImageCache(Context context) {
		md = null;
		mCacheDir = context.getCacheDir();

		clean();
		cache = new HashMap<String, Date>();
		
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e){
			Log.w(TAG, e);
		}
	}
	
	public void clean() {
		File[] files = mCacheDir.listFiles();
		
		for (File f : files) {
			Log.d(TAG, String.format("Deleting cached file: %s (%s)", f.getName(), f.length()));
			f.delete();
		}
	}
	
	private String getSHA(String data) {
		StringBuffer SHA = new StringBuffer();
		byte[] mdbytes = md.digest(data.getBytes());
		for(int i = 0; i < mdbytes.length; i++){
			// Each digest byte is masked to 0-255 before hex formatting, so negative bytes don't
			// produce sign-extended ffffff prefixes.
			SHA.append(Integer.toHexString(0xFF & mdbytes[i]));
		}
		
		return SHA.toString();
	}

	public void draw(ImageView v, String url, Date update) {

		Date lastUpdated = cache.get(url);
		String fileName = getSHA(url);
		
		// Any difference counts, an older date as well as a newer one.
		if(lastUpdated == null || update.compareTo(lastUpdated) != 0) {
			Log.d(TAG, String.format("Updating image: %s" , url));
			storeImage(url, fileName, update);
			cache.put(url, update);
		}
		
		File f = new File(mCacheDir, fileName);
		Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
		// an empty or missing file decodes to no bitmap
		if (b != null)
			Log.d(TAG, String.format("Bitmap loaded from cache (%dx%d), %s", b.getWidth(), b.getHeight(), new Date(f.lastModified()).toString()));
		
		v.setImageBitmap(b);
	}

	private void storeImage(String url, String fileName, Date update) {
		try {
			File img = new File(mCacheDir, fileName);
			
			// Opening and closing the stream creates or truncates the file; its last-modified time
			// is then set to the given update date.
			FileOutputStream fw = new FileOutputStream(img);
			fw.close();
			
			img.setLastModified(update.getTime());
			Log.d(TAG, new Date(update.getTime()).toString());

			
		} catch (MalformedURLException e) {
			Log.w(TAG, e);
		} catch (IOException e) {
			Log.w(TAG, e);
		}
		
	}

}

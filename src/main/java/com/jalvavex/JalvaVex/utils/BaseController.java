/*
 * Shared failure handling for controllers: onFailure logs the RequestException, and on HTTP 401
 * logs the user out and opens the login screen; any other status shows a toast, detailed in debug
 * builds and a generic connectivity message otherwise.
 */
package com.jalvavex.JalvaVex.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.zalravio.wilda.controller.IAsyncController;
import com.zalravio.wilda.network.RequestException;

public abstract class BaseController<Params, ReturnType> implements IAsyncController<Params, ReturnType> {

	final private static String TAG = "LHBaseController";

	protected Activity mContext;
	protected final JalvaVex mApp;
	
	public BaseController(Activity context, JalvaVex app) {
		mContext = context;
		mApp = app;
	}
	
	@Override
	public void onFailure(RequestException e) {
		Log.w(TAG, e);
		
		// 401 means the server rejected the session.
		if (e.getStatusCode() == 401) {
			Toast.makeText(mContext, "Your session has expired, please log in.", Toast.LENGTH_LONG).show();
			mApp.logout();
			Intentor.startBecomeAHero(mContext);
		} else {
			if (mApp.isDebug()) {
				Toast.makeText(mContext, e.toNiceString(), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mApp, R.string.general_connectivity_error, Toast.LENGTH_LONG).show();
			}
		}
	}
}

/*
 * Base for background jobs that show progress while they run. onPreExecute makes a fresh random
 * key and broadcasts a progress-start Intent with it, and opens a cancelable spinner dialog when a
 * message was given. onPostExecute broadcasts the matching progress-end Intent with that same key
 * and dismisses the dialog, so it must follow onPreExecute. Subclasses supply the work itself, as
 * AddressController does.
 */
package com.jalvavex.JalvaVex.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.activity.BaseActivity;
import com.jalvavex.JalvaVex.view.ActionBar;

import java.util.UUID;

public abstract class BackgroundController<Params, ReturnType> extends
		BaseController<Params, ReturnType> implements DialogInterface.OnCancelListener {

	private final static String TAG = "LHBackroundController";

	private ProgressDialog mWorking;
	private String uuid;
	private ActionBar mActionBar;
	private String mMessage;

	public BackgroundController(Activity context, JalvaVex app) {
		super(context, app);

		if (mContext instanceof BaseActivity) {
			mActionBar = ((BaseActivity) mContext).getActionBarView();
		}
	}

	public BackgroundController(Activity context, JalvaVex app, String message) {
		this(context, app);
		mMessage = message;
	}

	public BackgroundController(Activity context, JalvaVex app, int messageRes) {
		// The resource is resolved through the activity before the message constructor runs.
		this(context, app, context.getString(messageRes));
	}

	@Override
	public void onPreExecute() {
		uuid = UUID.randomUUID().toString();
		mContext.sendBroadcast(Intentor.getProgress(uuid, true));
		
		if (mMessage != null) {
			mWorking = ProgressDialog
					.show(mContext, mApp.getString(R.string.app_name), mMessage, true, true);
			mWorking.setOnCancelListener(this);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.w(TAG, "Background work cancelled - do something with it!");
		// Cancelling the dialog ends the progress state at once by running the same steps as
		// completion.
		onPostExecute();
	}

	@Override
	public void onPostExecute() {
		mContext.sendBroadcast(Intentor.getProgress(uuid, false));
		
		if (mWorking != null) {
			mWorking.dismiss();
		}
	}
}

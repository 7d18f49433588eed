package com.jalvavex.JalvaVex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.HashMap;

/**
 * Shows a provider's login page in a WebView and finishes with RESULT_OK once the page leaves an
 * Lh-Session cookie that the server verifies. The provider extra is required.
 */
public class Login3rdParty extends BaseActivity {
	private final String TAG = "LHLogin3rdParty";
	
	/*
	 * Static values - request types
	 */
	public static final int ACTION_LOGIN = 2366;
	public static final int ACTION_ATTACH = 2367;
	private WebView web;
	private int mDialogKey;
	String mProvider;

	@Override
	public int getContentView() {
		return R.layout.login_3rd_party;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i 				= getIntent();
		String url;							// URL to call
		web = (WebView) findViewById(R.id.webview);

		CookieSyncManager.createInstance(this);
		// IMPORTANT: Without clearing the cookie is impossible to log with
		// another account
		CookieManager.getInstance().removeAllCookie();

		// Enable JavaScript execution.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setAppCacheEnabled(true);
		web.getSettings().setSavePassword(false);
		web.getSettings().setSaveFormData(false);
		web.setWebViewClient(new LoginWebClient());
		web.setVerticalScrollbarOverlay(true);

		// get provider
		mProvider 			= i.getStringExtra(EXTRA_3RD_PARTY);		
		// When the action extra is missing this is a login; any value other than the two constants
		// throws below.
		int action 			= i.getIntExtra(EXTRA_LOGIN_ACTION, ACTION_LOGIN);
		
		
		// if no provider throw exception
		if(mProvider==null)
			throw new IllegalArgumentException("3rd party provider has to be provided!");
		
		
		// set request url according to action
		switch(action){
		case ACTION_LOGIN:
			url = Protocol.getLoginUrl(mApp, mProvider);
			break;
		case ACTION_ATTACH:
			url = Protocol.getAttachUrl(mProvider);
			
			// use cookie so we can attache the 3rd party provider to the account
			CookieManager cookieManager   = CookieManager.getInstance();
		    // Runs after removeAllCookie above, so the current session survives and the server can
		    // link the provider to this account. Clearing cookies after this point would drop it.
		    String cookie = Protocol.SESSION_COOKIE + "="+mApp.getUserCookie();
			cookieManager.setCookie(Protocol.PROTOCOL_AND_HOST(), cookie);
			CookieSyncManager.getInstance().sync();
			
			break;
		default:
			throw new IllegalArgumentException("Unknown EXTRA_ACTION code: "+action);
		}
		
		
		// On recreation the WebView restores its own page history and the computed url is not
		// loaded. The cache is cleared only on a fresh start.
		if (savedInstanceState != null) {

			mDialogKey = savedInstanceState.getInt("dialogKey", 0);
			web.restoreState(savedInstanceState);

		} else {
			web.clearCache(true);
			web.loadUrl(url);
		}

		Log.w(TAG,  String.format("onCreate(dialog=%d)", mDialogKey));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the state of the WebView
		web.saveState(outState);

		// Save which dialog was opened at the time
		outState.putInt("dialogKey", mDialogKey);
		Log.w(TAG,  String.format("onSaveInstanceState(dialog=%d)", mDialogKey));
	}

	@Override
	protected void onResume() {

		Log.w(TAG,  String.format("onResume(dialog=%d)", mDialogKey));

		// If the loading dialog was open refresh it
		if (mDialogKey != 0) {
			// Rebuilds the loading dialog that onRetainNonConfigurationInstance removed before the
			// rotation.
			showDialog(mDialogKey);
		}

		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		Log.w(TAG,  String.format("onRetainNonConfigurationInstance(dialog=%d)", mDialogKey));

		// Destroy all the dialogs just for safety when we change orientation
		if (mDialogKey != 0) {
			// mDialogKey is left untouched so the saved bundle and onResume can show the dialog
			// again in the new instance.
			this.dismissDialog(mDialogKey);
			this.removeDialog(mDialogKey);
		}

		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected Dialog onCreateDialog(int key) {
		// A nonzero mDialogKey means a dialog is showing, here DIALOG_LOADING. onPageFinished
		// resets it to 0.
		mDialogKey = key;
		Log.w(TAG,  String.format("onCreateDialog(dialog=%d)", mDialogKey));
		Dialog d = null;
		switch (key) {
			case DIALOG_LOADING:
				// The dialog can be cancelled; cancelling stops the page and finishes with
				// RESULT_CANCELED.
				d = ProgressDialog.show(this, null, getString(R.string.loading), true, true, new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										web.stopLoading();
										setResult(RESULT_CANCELED);
										finish();

									}
				});
				break;
			default:
				d = super.onCreateDialog(key);
				break;
		}
		return d;
	}

	// ================================================================================================================
	// INNER CLASSES
	// ================================================================================================================
	/**
	 * Login web client - Checks for login status. If we have a session cookie
	 * available for the url, verify it and finish this activity.
	 */
	class LoginWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Open a dialog that will not allow the user to do anything if
			// he/she
			// does not remove it
			if (mDialogKey == 0) {
				Log.w(TAG,  String.format("onPageStarted(dialog=%d)", mDialogKey));
				// Redirects during login fire onPageStarted repeatedly; the key check keeps a
				// single dialog.
				showDialog(DIALOG_LOADING);
			}

			Log.d(TAG, "Starting URL: " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Close the dialog that would not allow the user to do anything if
			// he/she
			// does not remove it

			super.onPageFinished(view, url);

			CookieManager c = CookieManager.getInstance();
			String cookie = c.getCookie(url);
			Log.d(TAG, "Cookie received: " + (cookie != null));
			if (cookie != null &&  cookie.startsWith(Protocol.SESSION_COOKIE)) {

				// get rid of the ';', path and other stuff we do not need
				String delims = ";";
				// For "Lh-Session=abc; path=/", split gives "Lh-Session=abc", and skipping 10 + 1
				// characters (name plus '=') leaves "abc". Only a cookie string that begins with
				// Lh-Session is used.
				String[] tokens = cookie.split(delims);
				cookie = tokens[0];

				cookie = cookie.substring(Protocol.SESSION_COOKIE.length() + 1);

				// The server checks the session off the UI thread.
				new AsyncManager<String, Boolean>(new VerifySession(Login3rdParty.this, mApp)).execute(cookie);
			}

			Log.w(TAG, String.format("onPageFinished(dialog=%d)", mDialogKey));
			// This runs after every page. The key returns to 0 so the next page start shows the
			// dialog again; a second finish without a new start finds no dialog to dismiss.
			if (mDialogKey != 0) {
				dismissDialog(DIALOG_LOADING);
				removeDialog(DIALOG_LOADING);
			}
			mDialogKey = 0;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d(TAG, description + failingUrl);
			// Errors are only logged and toasted; the activity stays open.
			Toast.makeText(Login3rdParty.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Verifies the session cookie the login page left and signs the user in with it.
	 */
	class VerifySession extends BackgroundController<String, Boolean> {

		public VerifySession(Activity context, JalvaVex app) {
			super(context, app);
		}

		@Override
		public Boolean doInBackground(String... args) throws RequestException {
			return Protocol.verify(mApp, args[0]);
		}

		@Override
		public void onBackgroundJobComplete(Boolean verified) {
			// we are registred - login user
			if (verified) {
				HashMap<String, String> props = new HashMap<String, String>();
				props.put("provider", mProvider);
				mApp.logEvent("UserSignedIn", props);
				
				// Returns the launching intent so the caller gets its own extras back.
				setResult(RESULT_OK, getIntent());
				finish();

			} else {
				Toast.makeText(Login3rdParty.this, "Login was not successfull :(", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(RequestException e) {
			handleLoginError(e);
		}
	}

	@Override
	public BaseEntity getEntityObject() {
		return null;
	}

	@Override
	public String getTrackingName() {
		return "3rdPartyLogin";
	}

}

/*
 * Sign-in choice screen. Each button opens a signup, login or third-party login screen for
 * REQUEST_LOGIN, and a successful result is passed back to the caller as RESULT_OK before the
 * screen closes.
 */
package com.jalvavex.JalvaVex.activity;

import android.content.Intent;
import android.view.View;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;

public class BecomeAHero extends BaseActivity {

	@Override
	public int getContentView() {
		return R.layout.become_a_hero;
	}

	@Override
	public BaseEntity getEntityObject() {
		return null;
	}
	
	@Override
	public String getTrackingName() {
		return "BecomeAHero";
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		// -1 means the screen is started without expecting a result; every button here sets
		// REQUEST_LOGIN instead.
		int req_code = -1;
		switch (v.getId()) {
		case R.id.btnConnectFacebook: {
			i = new Intent(this,Login3rdParty.class);
			// The provider tag tells Login3rdParty which service to use.
			i.putExtra(EXTRA_3RD_PARTY, "fb");
			req_code = REQUEST_LOGIN;
			break;
		}
		case R.id.btnConnectTwitter: {
			i = new Intent(this,Login3rdParty.class);
			i.putExtra(EXTRA_3RD_PARTY, "tw");
			req_code = REQUEST_LOGIN;
			break;
		}
		case R.id.btnSignUp:
			i = new Intent(this,Signup.class);
			req_code = REQUEST_LOGIN;
			break;
		case R.id.btnLogin:
			i = new Intent(this,Login.class);
			req_code = REQUEST_LOGIN;
			break;
		case R.id.btnConnectOthers:
			i = new Intent(this,BecomeAHeroOthers.class);
			req_code = REQUEST_LOGIN;
			break;
		default:
			super.onClick(v);
			break;
		}
		if (i != null) {
			if (req_code == -1) {
				startActivity(i);
			} else {
				startActivityForResult(i, req_code);
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_LOGIN:
			if (resultCode == RESULT_OK){
				// Passing RESULT_OK on lets the screen that opened this one see the completed
				// login.
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_ADD_FRIENDS:
			// Returning from REQUEST_ADD_FRIENDS closes this screen whatever the result code.
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation slides the screen down.
		overridePendingTransition(0, R.anim.hide_to_bottom);
	}
	
}

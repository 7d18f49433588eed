/*
 * Additional third-party sign-in options. Each button opens Login3rdParty with its own provider
 * tag for REQUEST_LOGIN, and a successful login is passed back to the caller as RESULT_OK before
 * the screen closes.
 */
package com.jalvavex.JalvaVex.activity;

import android.content.Intent;
import android.view.View;

import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;

public class BecomeAHeroOthers extends BaseActivity {

	@Override
	public int getContentView() {
		return R.layout.become_a_hero_others;
	}

	@Override
	public BaseEntity getEntityObject() {
		return null;
	}
	
	@Override
	public String getTrackingName() {
		return "BecomeAHeroOthers";
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		// -1 would start the screen without a result; every handled button sets REQUEST_LOGIN.
		int req_code = -1;
		switch (v.getId()) {
		case R.id.btnConnectTwitter: {
			i = new Intent(this,Login3rdParty.class);
			i.putExtra(EXTRA_3RD_PARTY, "tw");
			req_code = REQUEST_LOGIN;
			break;
		}
		case R.id.btnConnectGoogle:{
			i = new Intent(this,Login3rdParty.class);
			// The provider tag in EXTRA_3RD_PARTY selects the service Login3rdParty connects to.
			i.putExtra(EXTRA_3RD_PARTY, "ga");
			req_code = REQUEST_LOGIN;
			break;
		}
		case R.id.btnConnectLinkedIn:{
			i = new Intent(this,Login3rdParty.class);
			i.putExtra(EXTRA_3RD_PARTY, "li");
			req_code = REQUEST_LOGIN;
			break;
		}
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
				// Forwarding RESULT_OK lets BecomeAHero, when it opened this screen, also finish
				// with success.
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	
}

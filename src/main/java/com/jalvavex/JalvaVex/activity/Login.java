/*
 * Signs the user in with email and password. The action-bar done button first checks that both
 * fields are filled, then runs LoginController, which logs in and loads the user off the UI
 * thread. On success the sign-in is logged and the activity returns RESULT_OK; a 400 response
 * shows a failure toast, and any other failure goes to the default handling.
 */
package com.jalvavex.JalvaVex.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.HashMap;

public class Login extends BaseActivity {

    private static final String TAG = "LHLogin";
    /**
     * Read on the UI thread when done is pressed and again inside the background step.
     */
    private EditText edtEmail, edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        // keep the virtual keyboard shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // The done button belongs to the action bar and is hidden unless shown here.
        View btnDone = mActionBar.findViewById(R.id.btnDone);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                // Both fields must be non-empty; for example, a filled email with an empty
                // password shows the toast and sends no request.
                if (edtEmail.getText().toString().contentEquals("") ||
                        edtPassword.getText().toString().contentEquals("")) {
                    Toast.makeText(this, R.string.please_enter_your_email_and_password, Toast
                            .LENGTH_LONG)
                            .show();
                } else {
                    new AsyncManager<>(new LoginController(this, mApp)).execute();
                }
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.login;
    }

    class LoginController extends BackgroundController<Void, Void> {

        public LoginController(Activity context, JalvaVex app) {
            super(context, app, R.string.logging_in);
        }

        @Override
        public Void doInBackground(Void... args) throws RequestException {
            // initUser runs only after login returns without throwing.
            Protocol.login(mApp, edtEmail.getText().toString(), edtPassword.getText().toString());
            mApp.initUser();
            return null;
        }

        @Override
        public void onBackgroundJobComplete(Void result) {
            // track the sign-in event
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("provider", "lh");
            mApp.logEvent("UserSignedIn", properties);
            Toast.makeText(Login.this, R.string.login_success, Toast.LENGTH_SHORT).show();
            // Returns the intent that started this activity as the result data.
            setResult(RESULT_OK, Login.this.getIntent());
            finish();
        }

        @Override
        public void onFailure(RequestException e) {
            // A 400 status shows a login-failure toast and keeps the screen open so the user can
            // try again.
            if (e.getStatusCode() == 400) {
                Toast.makeText(Login.this, R.string.login_failure, Toast.LENGTH_LONG).show();
            } else
                super.onFailure(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public BaseEntity getEntityObject() {
        return null;
    }

	@Override
	public String getTrackingName() {
		return "Login";
	}
}

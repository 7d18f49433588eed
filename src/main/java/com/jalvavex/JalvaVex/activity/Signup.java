/*
 * Registration screen. The action bar's Done button validates first name, last name, email and
 * password on the UI thread. If every check passes, SignUpController runs through AsyncManager and
 * calls Protocol.register with the trimmed names and the untrimmed email and password. On success
 * it logs a "UserSignedUp" event, shows a confirmation toast and finishes with RESULT_OK. Failures
 * are left to BackgroundController's handling.
 */
package com.jalvavex.JalvaVex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.model.BaseEntity;
import com.jalvavex.JalvaVex.utils.BackgroundController;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.controller.AsyncManager;
import com.zalravio.wilda.network.RequestException;

import java.util.regex.Pattern;

public class Signup extends BaseActivity {

    /**
     * Minimum password length, counted after trimming; it is also the value inserted into the
     * password error message.
     */
    private static final int MIN_PWD_LENGTH = 5;

    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtEmail;
    private EditText edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        // The Done button lives in the action bar rather than this layout, so it is looked up
        // there, made visible and routed to this activity's onClick.
        View btnDone = mActionBar.findViewById(R.id.btnDone);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Let BaseActivity handle its clicks before checking for Done.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnDone:
                if (checkForm()) {
                    new AsyncManager<>(new SignUpController(this, mApp, "Signing you up....")).execute();
                }
                break;
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, focusing that field and
     * toasting its message, so only one error shows at a time. Returns true only when every check
     * passes.
     */
    private boolean checkForm() {
        Pattern emailPattern = Pattern.compile("^[^@]+@[^@]+\\.[a-z]{2,8}$");
        boolean result = true;
        if (edtFirstName.getText().toString().trim().length() == 0) {
            edtFirstName.requestFocus();
            Toast.makeText(this, R.string.please_enter_your_first_name, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (edtLastName.getText().toString().trim().length() == 0) {
            edtLastName.requestFocus();
            Toast.makeText(this, R.string.please_enter_your_last_name, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (edtEmail.getText().toString().trim().length() == 0) {
            edtEmail.requestFocus();
            Toast.makeText(this, R.string.please_enter_your_email, Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            // The untrimmed text is matched, so a trailing space makes an otherwise valid address
            // fail the $-anchored pattern.
            String email = edtEmail.getText().toString();
            if (!emailPattern.matcher(email).matches()) {
                edtEmail.requestFocus();
                Toast.makeText(this, R.string.please_enter_valid_email, Toast.LENGTH_SHORT).show();
                result = false;
            } else if (edtPassword.getText().toString().trim().length() < MIN_PWD_LENGTH) {
                edtPassword.requestFocus();
                // The string resource takes the minimum length as its format argument.
                Toast.makeText(this, String.format(getString(R.string.please_enter_password), MIN_PWD_LENGTH),
                        Toast.LENGTH_SHORT).show();
                result = false;
            }
        }
        return result;
    }

    @Override
    public int getContentView() {
        return R.layout.signup;
    }

    @Override
    public BaseEntity getEntityObject() {
        return null;
    }

    /**
     * Background job that registers the user; the progress message is handed to
     * BackgroundController along with the activity and app.
     */
    class SignUpController extends BackgroundController<Void, Void> {

        public SignUpController(Activity context, JalvaVex app, String message) {
            super(context, app, message);
        }

        @Override
        public Void doInBackground(Void... args) throws RequestException {
            // Reads the form fields again rather than values captured by checkForm, so the request
            // carries whatever the fields hold when the job runs.
            Protocol.register(mApp, edtFirstName.getText().toString().trim(), edtLastName.getText().toString().trim(),
                    edtEmail.getText().toString(), edtPassword.getText().toString());
            return null;
        }

        @Override
        public void onBackgroundJobComplete(Void result) {
            mApp.logEvent("UserSignedUp");
            Toast.makeText(mContext, R.string.registration_successfull, Toast.LENGTH_SHORT).show();
            // Signup.this targets the enclosing activity; RESULT_OK tells the launching screen the
            // account was created.
            Signup.this.setResult(Activity.RESULT_OK);
            Signup.this.finish();
        }

    }

    @Override
    public String getTrackingName() {
        return "Signup";
    }

}

/*
 * Reads an email subject and body from a JSON string; both "subject_line" and "emailtext" are read
 * with getString, so a missing key makes the constructor throw JSONException.
 */
package com.jalvavex.JalvaVex.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Email {
    private static final String TAG = "LHEmail";

    private String mSubject;
    private String mText;

    public Email(String json) throws JSONException {
        JSONObject jsEmail = new JSONObject(json);

        setSubject(jsEmail.getString("subject_line"));
        setText(jsEmail.getString("emailtext"));
    }

    private void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    private void setSubject(String subject) {
        mSubject = subject;
    }

    public String getSubject() {
        return mSubject;
    }
}

/*
 * A checked exception that carries an HTTP status code or an app-defined code, such as 600 for a
 * failed download or 602 for a transport failure. It also holds an optional reason, cause and
 * response body. The constructors chain down to the one that takes the status code. The getters
 * turn a null reason or body into "".
 */
package com.zalravio.wilda.network;

import android.content.Context;
import android.widget.Toast;

import org.apache.http.StatusLine;

public class RequestException extends Exception{
	private static final long serialVersionUID = 5495935010276508381L;
	
	private final int mStatusCode;
	private String mReason;
	/**
	 * The cause is kept in this field and returned by the getCause override, not handed to the
	 * Exception constructor.
	 */
	private Exception mCause = null;
	private String mResponseBody;
	
	public RequestException(int statusCode){
		mStatusCode = statusCode;
	}
	
	public RequestException(int statusCode, String reason){
		this(statusCode);
		mReason = reason;
	}

	public RequestException(StatusLine statusLine, String body){
		this(statusLine.getStatusCode(), statusLine.getReasonPhrase());
		mResponseBody = body;
	}
	
	public RequestException(int statusCode, Exception e) {
		// The reason is the cause's message, which may be null; getReason then returns "".
		this(statusCode, e.getMessage(), e);
	}
	
	public RequestException(int statusCode, String reason, Exception e) {
		this(statusCode, reason);
		mCause = e;
	}
	
	public int getStatusCode(){
		return mStatusCode;
	}
	
	public String getReason(){
		return mReason!=null?mReason:"";
	}
	
	public String getResponseBody(){
		return mResponseBody!=null?mResponseBody:"";
	}
	
	public Exception getCause(){
		return mCause;
	}
	
	/**
	 * Toast needs a thread with a Looper, such as the UI thread.
	 */
	public void show(Context context){
		Toast.makeText(context, this.toString(), Toast.LENGTH_LONG).show();
		this.printStackTrace();
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(String.format("RequestException %d: %s", getStatusCode(), getReason()));
		if(getCause()!=null){
			sb.append(String.format("\nCause: %s", getCause().toString()));
		}
		return sb.toString();
	}
	
	/**
	 * Same format as toString, without the cause and with a trailing period.
	 */
	public String toNiceString(){
		return String.format("RequestException %d: %s.", getStatusCode(), getReason());
	}
}

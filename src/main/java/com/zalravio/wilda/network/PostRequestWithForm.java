/*
 * A POST request whose body is a CountingMultipartEntity built up one part at a time. Each added
 * part is also written as a readable line into postBody, which toString places under the parent's
 * method, URL and headers for logging. toHttpRequest attaches the same entity object each time it
 * is called, so all parts must be added before the request is executed.
 */
package com.zalravio.wilda.network;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class PostRequestWithForm extends Request{

	private static final String TAG = "WildAPostRequestWithForm";
	private static final Charset mCharset = Charset.forName("UTF-8");
	
	CountingMultipartEntity mEntity;
	
	public PostRequestWithForm(String url, CountingMultipartEntity.IProgressListener listener) {
		super(url);
		// The listener may be null, because the counting stream checks for null before each
		// report.
		mEntity = new CountingMultipartEntity(HttpMultipartMode.STRICT, listener);
	}

	public PostRequestWithForm(String url) {
		this(url, null);
	}
	
	/**
	 * This holds log text only and is never sent to the server.
	 */
	StringBuilder postBody = new StringBuilder();
	
	public void addPostEntity(String key, File postFile){
		postBody.append(NEW_LINE);
		postBody.append(String.format("%s: [FILE: %s]", key, postFile.getAbsoluteFile()));
		// Every file part is labelled image/jpeg and named photo.jpg, whatever the file actually
		// is.
		mEntity.addPart(key, new FileBody(postFile, ContentType.create("image/jpeg"), "photo.jpg"));
	}	
	
	public void addPostEntity(String key, String value){
		postBody.append(NEW_LINE);
		postBody.append(String.format("%s: %s", key, value));
		try {
			mEntity.addPart(key, new StringBody(value, mCharset));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on the Java platform. If this branch did run, the part
			// would be missing while the log line would still show it.
			Log.e(TAG, "THIS IS NOT EXPECTED TO HAPPEN!!", e);
		}
	}

	public MultipartEntity getPostEntity() {
		return mEntity;
	}
	
	public String getBoundary(){
		return mEntity.getBoundary();
	}
	
	@Override
	public HttpRequestBase toHttpRequest() {
		HttpPost request = new HttpPost(this.getUrl());
		request.setEntity(mEntity);
		// The URL includes any query parameters, and the headers are copied from the parent's
		// list.
		return super.fillHeaders(request);
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(super.toString());
		result.append(NEW_LINE);
		result.append(postBody);
		return result.toString();
	}
	
	@Override
	public Object getMethod() {
		return "POST";
	}
}

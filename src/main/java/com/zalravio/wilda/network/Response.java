/*
 * Wraps an HttpResponse and reads its entity fully in the constructor. Image content types are
 * decoded into a Bitmap, and everything else is read as text. The response is then logged, and any
 * status other than 200 throws a RequestException carrying the status line and body, so a Response
 * that is successfully built always has status 200.
 */
package com.zalravio.wilda.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import junit.framework.Assert;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public class Response {
	
	private static final String TAG = "WildAResponse";

    private HttpResponse mResponse = null;
    private String mBody = null;
    private Bitmap mBitmap = null;
    
    private static final int BUFFER_SIZE = 2 * 1024;
    
    public Response(HttpResponse response)throws RequestException{
        // A null response fails with JUnit's AssertionFailedError, an Error rather than a
        // RequestException.
        Assert.assertNotNull("Response object must not be null!", response);      
        mResponse = response;
        // The body is read before the status check so that an error response's body can go into
        // the exception.
        download();
        logResponse();
        StatusLine statusLine = response.getStatusLine();
        final int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK){
            throw new RequestException(statusLine, getBody() );
        }
    }

    private void download() throws RequestException{
		try {
			HttpEntity entity = mResponse.getEntity();
			// A response without a body (204) has no entity, and leaves body and bitmap null.
			if (entity == null) {
				return;
			}
			InputStream in = entity.getContent();
			// A type such as "image/png" becomes a Bitmap and leaves mBody null, so a non-200
			// image response yields an exception whose getResponseBody is "".
			if(entity.getContentType()!=null && entity.getContentType().getValue().toLowerCase().contains("image")){
				mBitmap = downloadBitmap(in);
			}else{
				mBody = downloadText(in);
			}
			in.close();
		} catch (IOException e) {
			// The original IOException is not attached to this exception.
			throw new RequestException(600, "Error during downloading data from server");
		}
    }
    
    private String downloadText(InputStream in) throws IOException {
		// The text is decoded with the platform default charset, not the charset named in the
		// content type.
		InputStreamReader isr = new InputStreamReader(in);
		String str = "";
    	char[] inputBuffer = new char[BUFFER_SIZE];
        // The loop reads until read returns -1, appending each chunk in order.
        for(int charRead; (charRead=isr.read(inputBuffer))>0;) {
            String readString = 
              String.copyValueOf(inputBuffer, 0, charRead);     
            str += readString;
            inputBuffer = new char[BUFFER_SIZE];
        }
		return str;
	}
	private Bitmap downloadBitmap(InputStream is) throws IOException {
		// decodeStream returns null when the data cannot be decoded.
		return BitmapFactory.decodeStream(is);
	}
	public String getBody(){
        return mBody;
    }
    
    public String getHeader(String headerName){ 
		Header[] headers = mResponse.getHeaders(headerName);
		// Only the first header of that name is returned, or null if there is none.
		return headers.length > 0 ? headers[0].getValue() : null; 
	} 

    public Bitmap getBitmap(){
        return mBitmap;
    }
    
    private void logResponse(){
    	if(NetworkManager.DEBUG){
    		StatusLine statusLine = mResponse.getStatusLine();
    		String newline = Request.NEW_LINE;
    		// For an image response the body is null, so the log shows "null".
    		Log.d(TAG, "Response:"+newline+String.format("%s %d %s", mResponse.getProtocolVersion(), statusLine.getStatusCode(), statusLine.getReasonPhrase())
				+newline+getBody());
    	}
    }
}

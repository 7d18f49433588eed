/*
 * Multipart HTTP body that wraps the output stream in a byte counter while it is written, so a
 * listener hears the running byte total and the percentage of the content length after each write.
 * The boundary the parent class generates is kept so callers can read it back. Of the listener
 * methods, only transferred is called from this code.
 */
package com.zalravio.wilda.network;

import android.app.Activity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

//multipart entity that reports the number of bytes actually written
public class CountingMultipartEntity extends MultipartEntity{
    private final IProgressListener listener;
    private String mBoundary;

    private static final String TAG = "WildACountingMultipartEntity";
    private static final boolean SIMULATE_SLOW_CONNECTION = false;
    
    public interface IProgressListener {
    	Activity getActivity();
        void transferred(long transfered, float percentage);
        void onStartUpload();
        void onFinishUpload();
        void onFailure();
    }
    
    public CountingMultipartEntity(final HttpMultipartMode mode, IProgressListener listener) {
        super(mode, null, Charset.forName("UTF-8"));
        this.listener = listener;
    }
     
    @Override
    protected String generateBoundary() {
        // The constructor passes a null boundary, so the parent asks for one here. The field has
        // no initializer, so a value stored during the parent's construction is not overwritten
        // afterwards.
        mBoundary = super.generateBoundary();
        return mBoundary;
    }
    
    public String getBoundary(){
    	return mBoundary;
    }
 
    @Override
    public void writeTo(OutputStream outputStream) throws IOException{
		// The total length is read before any bytes go out, so every progress report divides by
		// the same figure.
		super.writeTo(new CountingOutputStream(outputStream, listener, this.getContentLength()));
    }
 
    public static class CountingOutputStream extends FilterOutputStream {
 
        private final IProgressListener mListener;
        private long mTransferred;
        private long mContentLength;   
 
        public CountingOutputStream(OutputStream out, IProgressListener listener, long contentLength) {
            super(out);
            mListener = listener;
            mTransferred = 0;
            mContentLength = contentLength;
        }
 
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            // Progress counts the length argument rather than the buffer size, and the listener is
            // told after each chunk has gone to the wrapped stream.
            mTransferred += length;
            if(mListener!=null)
                mListener.transferred(mTransferred, countPercentage());
        }
 
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            mTransferred++;
            if(mListener!=null)
                mListener.transferred(mTransferred, countPercentage());
        }
        
        private float countPercentage(){
        	// This uses float division, so a zero length gives Infinity or NaN rather than an
        	// exception. For example, 10,000 bytes sent out of 50,000 gives 20.0.
        	return ((float)mTransferred / (float)mContentLength)*100f;
        }
    }

}

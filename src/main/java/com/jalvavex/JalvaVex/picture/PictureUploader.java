/*
 * Runs picture uploads one intent at a time on an IntentService worker thread. Each intent names a
 * Picture by its key in the shared gPicturesForUpload map; the picture is wrapped in a
 * PictureUploadListener that thins out progress and handed to Protocol.uploadPicture. On success
 * the listener reports finish; on RequestException the picture is marked failed, a toast is posted
 * to the main thread and the listener reports failure. It also provides the private upload
 * directory Picture copies files into, and a binder that returns the service itself.
 */
package com.jalvavex.JalvaVex.picture;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.R;
import com.jalvavex.JalvaVex.utils.Protocol;
import com.zalravio.wilda.network.CountingMultipartEntity;
import com.zalravio.wilda.network.RequestException;

import java.io.File;

public class PictureUploader extends IntentService {
    private static final String TAG = "MEETPictureUploader";
    /**
     * Intent extra holding the key looked up in gPicturesForUpload.
     */
    public static final String EXTRA_PICTURE = "net.ilius.android.core.EXTRA_PICTURE";
    private final IBinder mBinder = new PictureUploadBinder();
    private final static String UPLOAD_DIR = "upload";

    public PictureUploader() {
        super("MEETPictureUploader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing entry is only logged; the intent is then dropped with no retry.
            Picture pic = JalvaVex.gPicturesForUpload.get(intent.getStringExtra(EXTRA_PICTURE));
            if (pic == null) {
                Log.w(TAG, String.format("Picture object for upload to %s was not found!!", intent.getStringExtra(EXTRA_PICTURE)));
            } else {
                PictureUploadListener listener = new PictureUploadListener(pic);
                try {
                    Log.d(TAG, "Starting picture upload: " + pic.getFile().getAbsolutePath());
                    // Start, upload and finish run in sequence on this worker thread, and
                    // uploadPicture blocks until the transfer ends or throws.
                    listener.onStartUpload();
                    Protocol.uploadPicture(pic, listener);
                    Log.d(TAG, String.format("Picture %s successfuly uploaded", pic.getFile().getAbsolutePath()));
                    listener.onFinishUpload();
                } catch (RequestException e) {
                    // 403 is logged as an expired upload token and setFailedForever deletes the
                    // local file; any other code keeps the file and only marks failure.
                    if (e.getStatusCode() == 403) {
                        Log.w(TAG, "Upload token expired for picture " + pic.getFile().getAbsolutePath(), e);
                        pic.setFailedForever();
                    } else {
                        Log.w(TAG, "Error during uploading picture " + pic.getFile().getAbsolutePath(), e);
                        pic.setFailure();
                    }
                    // shown from the main thread: this worker's looper ends with the service
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), R.string.picture_upload_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                    listener.onFailure();
                }
            }
        }
    }

    public class PictureUploadBinder extends Binder {
        public PictureUploader getService() {
            return PictureUploader.this;
        }
    }

    /**
     * Sits between the protocol and the Picture: start, finish and failure pass straight through,
     * while progress is filtered.
     */
    public class PictureUploadListener implements CountingMultipartEntity.IProgressListener {
        private CountingMultipartEntity.IProgressListener mListener;
        private float               lastPercentage = 0;

        public PictureUploadListener(CountingMultipartEntity.IProgressListener listener) {
            mListener = listener;
        }

        // Forwards progress only in steps of at least 5 percent
        @Override
        public void transferred(long num, float percentage) {
            // Example: after 10% is forwarded, 12% and 14.9% are dropped and 15% is forwarded;
            // lastPercentage starts at 0, so the first forwarded value is at least 5.
            if ((percentage - lastPercentage) >= 5) {
                lastPercentage = percentage;
                mListener.transferred(num, percentage);
            }
        }

        @Override
        public void onStartUpload() {
            mListener.onStartUpload();
        }

        @Override
        public void onFinishUpload() {
            mListener.onFinishUpload();
        }

        @Override
        public void onFailure() {
            mListener.onFailure();
        }

        @Override
        public Activity getActivity() {
            // Returns null; the wrapped Picture's views supply their own activities.
            return null;
        }
    }

    /**
     * Context.getDir returns the app-private directory for this name, creating it if needed.
     */
    public static File getDirectory(Context context) {
        return context.getDir(UPLOAD_DIR, Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Bound clients reach the running service through PictureUploadBinder.getService().
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}

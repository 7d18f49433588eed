/*
 * Callbacks a picture download reports: it started, it failed, or it finished with a bitmap.
 */
package com.zalravio.wilda.picture;

import android.graphics.Bitmap;

public interface IDownloadListener {
    public void onStart(PictureDownloader dwnldr);
       
    public void onFailure(PictureDownloader dwnldr);
    
    public void onFinish(PictureDownloader dwnldr, Bitmap bmp);
}

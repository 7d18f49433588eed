/*
 * Adds a picture list to an entity and fills it from the "pictures" object of the JSON. Each entry
 * either completes the next local picture awaiting upload, or becomes a picture built from the
 * JSON. A completed local picture is registered in a shared map and handed to an upload service. A
 * pending picture built from the JSON is kept only when the caller is the owner. After loading,
 * the list holds at least one entry.
 */
package com.jalvavex.JalvaVex.model;

import com.jalvavex.JalvaVex.JalvaVex;
import com.jalvavex.JalvaVex.picture.Picture;
import com.jalvavex.JalvaVex.utils.Intentor;
import com.zalravio.wilda.network.RequestException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEntityWithPictures extends BaseEntity {
    private final String TAG = "LHBaseEntityWithPictures";

    protected ArrayList<Picture> mPictures = new ArrayList<Picture>();

    public BaseEntityWithPictures() {
    }

    @Override
    public void update(JalvaVex app, JSONObject jsBaseEntity) throws RequestException {
        super.update(app, jsBaseEntity);

        // With no upload list and owner false, update skips pending pictures that come from the
        // server.
        loadPictures(app, jsBaseEntity, null, false);
    }

    protected void loadPictures(JalvaVex app, JSONObject jsObject, List<Picture> picturesToUpload, boolean owner) throws RequestException {
        int pictureNmb = 0;
        JSONObject pictures = jsObject.optJSONObject("pictures");

        if (pictures != null) {
            // The old list is cleared only when the JSON has a pictures object; otherwise the
            // earlier pictures stay.
            mPictures.clear();

            for (Iterator<Object> pictureKeys = (Iterator<Object>) (Iterator) pictures.keys(); pictureKeys.hasNext(); ) {
                Picture picture;
                String key = pictureKeys.next().toString();

                try {
                    JSONObject jsPicture = pictures.getJSONObject(key);

                    // Keyed entries take local pictures in the order the keys are iterated,
                    // counting only keyed entries: with A plain, B keyed and C keyed, B gets index
                    // 0 and C gets index 1.
                    if(picturesToUpload != null && jsPicture.optString("AMZPOST_key").length() > 0) {
                        Assert.assertNotNull(picturesToUpload);

                        picture = picturesToUpload.get(pictureNmb);
                        picture.setMetadata(app, jsPicture);

                        // The picture is put into the shared map under its url before the upload
                        // service is started.
                        JalvaVex.gPicturesForUpload.put(picture.getUrl(), picture);

                        app.startService(Intentor.getUploadPicture(app, picture));

                        pictureNmb++;
                    } else {
                        picture = Picture.fromJSON(jsPicture);

                        if (picture.isPending() && !owner) {
                            picture = null;
                        }
                    }

                    if (picture != null) putPicture(picture);
                } catch (JSONException e) {
                    throw new RequestException(600, "Unable to parse pictures JSON", e);
                }
            }
        }

        // When nothing was loaded, a picture built with a null second argument is added so that
        // the list is not empty.
        if (mPictures.size() == 0) {
            mPictures.add(new Picture(app, null));
        }
    }

    protected void putPicture(Picture picture) {
        mPictures.add(picture);
    }
}

/*
 * Contract that supplies crop parameters and an activity, and receives a cropped Uri, a
 * cancellation or a failure message.
 */
package com.lorberio.batterycar.main.cropImageView;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {
    CropParams getCropParams();

    Activity getContext();

    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);

}

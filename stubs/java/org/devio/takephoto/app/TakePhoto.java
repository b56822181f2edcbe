package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import org.devio.takephoto.model.TResult;

/**
 * Stand-in for TakePhoto's entry point (no registry serves the library): picks an image from the gallery
 * or takes one with the camera and reports the image file to its TakeResultListener. The host forwards
 * its activity and permission results here (TakePhotoActivity / TakePhotoFragment do it).
 */
public interface TakePhoto {
    void onPickFromGallery();

    /** Takes a photo into the file of this file:// Uri (a file in the cache dir when it is no file Uri). */
    void onPickFromCapture(Uri outPutUri);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}

package org.devio.takephoto.app;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.devio.takephoto.model.TResult;

/**
 * Stand-in for TakePhoto's activity base (no registry serves the library): owns a TakePhoto, forwards the
 * activity and permission results to it and receives its outcome in takeSuccess / takeFail / takeCancel,
 * which subclasses override.
 */
public class TakePhotoActivity extends AppCompatActivity implements TakePhoto.TakeResultListener {
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) takePhoto = new TakePhotoImpl(this, this);
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getTakePhoto().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}

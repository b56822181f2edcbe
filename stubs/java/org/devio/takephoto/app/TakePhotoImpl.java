/*
 * Starts the gallery or the camera from whichever host it was built with, activity or fragment,
 * and turns the later activity or permission result into a TakeResultListener call that carries
 * the image file's path. captureFile is kept from the capture request until its result arrives, so
 * the host must forward both kinds of result here. A camera permission that is refused ends in
 * takeFail.
 */
package org.devio.takephoto.app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for TakePhoto's implementation (no registry serves the library): the gallery through
 * ACTION_GET_CONTENT image/* (a content:// pick is copied to a file in the cache dir), the camera through
 * ACTION_IMAGE_CAPTURE into a file shared by the FileProvider packageName + ".fileprovider" (asking for the
 * camera permission first); the result goes to the listener as the image file's path.
 */
public class TakePhotoImpl implements TakePhoto {
    static final int PICK = 1006, CAPTURE = 1007, PERMISSION = 1008;
    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private File captureFile;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = null;
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.activity = null;
        this.fragment = fragment;
        this.listener = listener;
    }

    private Context context() {
        return fragment != null ? fragment.requireContext() : activity;
    }

    private void start(Intent intent, int requestCode) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPickFromGallery() {
        start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), PICK);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        Context c = context();
        captureFile = outPutUri != null && "file".equals(outPutUri.getScheme()) ? new File(outPutUri.getPath())
                : new File(c.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        if (ContextCompat.checkSelfPermission(c, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] camera = {Manifest.permission.CAMERA};
            if (fragment != null) fragment.requestPermissions(camera, PERMISSION);
            else ActivityCompat.requestPermissions(activity, camera, PERMISSION);
            return;
        }
        captureFile.getParentFile().mkdirs();
        Uri uri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", captureFile);
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION), CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION || captureFile == null) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPickFromCapture(Uri.fromFile(captureFile));
        } else {
            listener.takeFail(TResult.of(new TImage(captureFile.getPath())), "没有相机权限");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK && requestCode != CAPTURE) return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
        } else if (requestCode == CAPTURE) {
            TResult result = TResult.of(new TImage(captureFile.getPath()));
            if (captureFile.length() > 0) listener.takeSuccess(result);
            else listener.takeFail(result, "拍照失败");
        } else {
            Uri uri = data == null ? null : data.getData();
            try {
                listener.takeSuccess(TResult.of(new TImage(toFile(uri))));
            } catch (IOException | RuntimeException e) {
                Log.w("TakePhoto", "cannot read " + uri, e);
                listener.takeFail(TResult.of(new TImage(String.valueOf(uri))), "选择图片失败");
            }
        }
    }

    /** The picked image as a file path: a file:// Uri as it is, any other content copied into the cache dir. */
    private String toFile(Uri uri) throws IOException {
        if (uri == null) throw new IOException("no image picked");
        if ("file".equals(uri.getScheme())) return uri.getPath();
        ContentResolver resolver = context().getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File out = new File(context().getCacheDir(), "pick_" + System.currentTimeMillis() + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        }
        return out.getPath();
    }
}

/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal, served by no registry): shows an image from a URL in
 * an ImageView, the loading, caching and decoding handed to Glide.
 */
package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class FinalBitmap {

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public void display(View imageView, String uri) {
        if (imageView instanceof ImageView) {
            Glide.with(imageView).load(uri).into((ImageView) imageView);
        }
    }
}

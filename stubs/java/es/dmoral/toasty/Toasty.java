/*
 * Stand-in for Toasty (es.dmoral.toasty, served by no registry): its styled toasts as plain Android
 * toasts with the same text; the icon of success() is left out.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}

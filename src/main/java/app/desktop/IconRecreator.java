package app.desktop;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Turns a composed desktop cell (drawn on a low-depth canvas) into the bitmap that is kept and
 * drawn, in full colour depth, releasing the one it was built on.
 */
public class IconRecreator {
    private static IconRecreator sInstance;

    private IconRecreator() {
    }

    public static IconRecreator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IconRecreator();
        }
        return sInstance;
    }

    public Bitmap recreateIcon(Bitmap source) {
        Bitmap icon = source.copy(Bitmap.Config.ARGB_8888, false);
        if (icon != source) {
            source.recycle();
        }
        return icon;
    }
}

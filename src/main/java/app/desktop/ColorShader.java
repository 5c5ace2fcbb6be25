package app.desktop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;

/**
 * Cuts icons to the shape of a theme's mask and tints them.
 */
public class ColorShader {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ColorShader(Context context) {
    }

    /**
     * Draws icon at (offset, offset) on a canvas the size of mask and keeps only the parts where
     * mask is opaque.
     */
    public Bitmap mask(Bitmap icon, Bitmap mask, int offset) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        mPaint.setXfermode(null);
        canvas.drawBitmap(icon, offset, offset, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, mPaint);
        mPaint.setXfermode(null);
        return result;
    }

    /**
     * Returns the image recoloured with color, keeping its shape and shading (multiply).
     */
    public Bitmap getShadedImage(Bitmap image, int color) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        new Canvas(result).drawBitmap(image, 0, 0, paint);
        Paint keepShape = new Paint();
        keepShape.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        new Canvas(result).drawBitmap(image, 0, 0, keepShape);
        return result;
    }
}

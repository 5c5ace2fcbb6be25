package app.desktop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Makes the translucent shadow of an icon that is drawn under the finger while it is dragged.
 */
public class ShadowHelper {
    private static ShadowHelper sInstance;
    private final float mBlurRadius;
    private final Paint mBlurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private ShadowHelper(Context context) {
        mBlurRadius = DesktopItemUtils.convertDpToPixel(context, 2);
    }

    public static ShadowHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ShadowHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns a bitmap of the icon's size holding the icon's outline in grey, blurred, or null when
     * there is no icon to shadow.
     */
    public Bitmap createMediumDropShadow(Bitmap icon) {
        if (icon == null || icon.isRecycled()) {
            return null;
        }
        Bitmap shadow = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap alpha = icon.extractAlpha();
        mBlurPaint.setMaskFilter(new BlurMaskFilter(mBlurRadius, BlurMaskFilter.Blur.NORMAL));
        mBlurPaint.setColor(Color.argb(120, 0, 0, 0));
        new Canvas(shadow).drawBitmap(alpha, 0, 0, mBlurPaint);
        alpha.recycle();
        return shadow;
    }

    /**
     * Draws a soft white outline around the shape of bitmap onto canvas, so the shadow shows on
     * dark wallpapers too.
     */
    public void applyExpensiveOutlineWithBlur(Bitmap bitmap, Canvas canvas) {
        Bitmap alpha = bitmap.extractAlpha();
        mDrawPaint.setMaskFilter(new BlurMaskFilter(mBlurRadius * 2, BlurMaskFilter.Blur.OUTER));
        mDrawPaint.setColor(Color.argb(160, 255, 255, 255));
        canvas.drawBitmap(alpha, 0, 0, mDrawPaint);
        alpha.recycle();
    }

    public void recycleShadowBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}

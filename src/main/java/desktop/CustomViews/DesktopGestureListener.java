/*
 * Turns desktop gestures into actions on the hosting MainActivity, which the context must be. A
 * fling faster than a threshold of 1500 dp converted to pixels opens the action center when
 * leftward, launcher settings when rightward, the notification panel when downward and the start
 * menu when upward. Long press and single tap are passed on to the DesktopView.
 */
package desktop.CustomViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class DesktopGestureListener extends GestureDetector.SimpleOnGestureListener {

    private float sensitivity;

    private DesktopView desktopView;
    private Context context;
    private Object sbservice;
    private Method expandMethod;


    DesktopGestureListener(DesktopView desktopView, Context context) {
        this.desktopView = desktopView;
        this.context = context;
        sensitivity = StudioUtils.convertDpToPixel(1500, context);

        try {
            // The status bar service and its expand method are looked up once by reflection; on
            // failure the exception is logged and whichever field was not yet set stays null,
            // which onFling checks before invoking. Android 4.2 and later use
            // expandNotificationsPanel, earlier versions use expand.
            sbservice = context.getSystemService("statusbar");
            @SuppressLint("WrongConstant") Class statusbarManager = Class.forName("android.app.StatusBarManager");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) expandMethod = statusbarManager.getMethod("expandNotificationsPanel");
            else expandMethod = statusbarManager.getMethod("expand");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean isGesturesEnabled = AppPreferences2.getGestureEnabled(context);
        // With gestures turned off in AppPreferences2 the fling is still reported as handled, so
        // nothing else acts on it.
        if (!isGesturesEnabled) return true;
        // Horizontal checks come first, so a fling fast on both axes counts as horizontal:
        // velocityX -2000 and velocityY 3000 against a threshold of 1500 opens the action center.
        if (velocityX < -sensitivity) {
            ((MainActivity) context).showActionCenterMenu();
        } else if (velocityX > sensitivity) {
            ((MainActivity) context).openLauncherSettings();
        } else if (velocityY > sensitivity) {
            try {
                if (sbservice != null && expandMethod != null) expandMethod.invoke(sbservice);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if (velocityY < -sensitivity) {
            ((MainActivity) context).showStartMenu();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        desktopView.isWidgetContained();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returning true marks the tap as consumed.
        desktopView.desktopOnClick();
        return true;
    }
}

/*
 * Widget host view that watches touches on their way to the widget and hands long-held drags to
 * the desktop view of the hosting MainActivity. Once a move arrives more than 300 ms after the
 * down, every later move goes to systemWidgetTouch and the final up is taken by this view.
 * Listeners passed to setOnTouchListener and setOnLongClickListener are only stored in public
 * fields, not registered with the view.
 */
package desktop.CustomViews;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.syvinor.studio.activity.MainActivity;

public class WidgetHostView extends AppWidgetHostView {

    public WidgetHostView(Context context) {
        super(context);
    this.context = context;
    }
    private Context context;
    public View.OnTouchListener onTouchListener;
    public View.OnLongClickListener onLongClickListener;
    public long longPressTime;
    boolean isLongPressCalled = false;

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        onTouchListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        if (event.getAction()== MotionEvent.ACTION_DOWN){
            isLongPressCalled = false;
        }
        // The up that ends a handed-over drag goes to the desktop and is intercepted, so the
        // widget's children receive a cancel instead of a tap.
        if (event.getAction() == MotionEvent.ACTION_UP && isLongPressCalled){
            isLongPressCalled = false;
            ((MainActivity) context).desktopView.systemWidgetTouch(this,event);
            return true;
        }

        // The stored listener sees each intercepted event except that final up, and its return
        // value is ignored.
        if (onTouchListener != null )onTouchListener.onTouch(this,event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Each down restarts the 300 ms timer measured against later moves.
                longPressTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Held long enough: hand the touch over to the desktop for dragging
                if ((System.currentTimeMillis() - longPressTime)>300){
                    ((MainActivity) context).desktopView.systemWidgetTouch(this,event);
                    if (!isLongPressCalled){
                    isLongPressCalled = true;
                    }
                }
                break;
            }
        }
        // Returning false lets every event other than the final up of a handed-over drag continue
        // to the widget's children.
        return false;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        onLongClickListener = l;
    }
}

/*
 * A ScrollView with one flag: while it is cleared, the view neither scrolls nor takes touches away
 * from its children.
 */
package desktop.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that stops scrolling while an item inside it is dragged.
 */
public class LockableScrollView extends ScrollView {
    /**
     * Starts as true, so the view acts as a plain ScrollView until setScrollingEnabled(false).
     */
    private boolean mScrollable = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, super is never called, so no scroll starts and false passes the event on.
        return mScrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here never steals the gesture, so a dragged child keeps getting its move
        // events.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }
}

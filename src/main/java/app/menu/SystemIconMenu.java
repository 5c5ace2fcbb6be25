/*
 * Shows a system-icon picker popup inflated from a layout, with a close button and a draggable
 * title bar. Closing calls the listener set through setOnViewClickListener with position 0 and id
 * 0. The class is its own touch listener for the title bar: ACTION_DOWN records the offset between
 * the finger's screen position and the bar's margins, and ACTION_MOVE rewrites the margins so the
 * bar follows the finger. showMenu makes the container visible at the given coordinates.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;

import app.desktop.model.DesktopItem;

import app.listener.OnItemClickListener;

import java.util.ArrayList;

public class SystemIconMenu implements View.OnTouchListener {
    ViewGroup _root;
    private View viewContainer;
    private OnItemClickListener mOnViewClickListener;
    Context context;
    int itemIndex;
    ArrayList<DesktopItem> viewItem;
    ImageView closeBtn;
    private int _xDelta;
    private int _yDelta;
    TextView _view;

    public SystemIconMenu(Context context){
        this.context = context;
        this.viewItem = viewItem;

        viewContainer = LayoutInflater.from(context).inflate(R.layout.system_icon_select, null,false);
        // An empty click listener still makes the container clickable, so taps on its background
        // are consumed by it.
        viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The cast requires the root of the system_icon_select layout to be a ViewGroup.
        _root = (ViewGroup) viewContainer;
        closeBtn = viewContainer.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnViewClickListener.onItemClick(0,0);
            }
        });
        viewContainer.findViewById(R.id.titleBar).setOnTouchListener(this);
    }

    public View getMenu(){
        return viewContainer;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Offset of the finger from the bar's left and top margins in screen pixels; a
                // touch at raw x 400 with leftMargin 100 gives _xDelta 300. The cast requires the
                // title bar to sit in a LinearLayout.
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y  - lParams.topMargin;
                break;
            case MotionEvent.ACTION_UP:

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // Keeps the recorded offset: moving to raw x 450 with _xDelta 300 gives leftMargin
                // 150. Right and bottom margins are set to -250 pixels on every move.
                layoutParams.leftMargin = X - _xDelta;
                layoutParams.topMargin = Y - _yDelta;
                layoutParams.rightMargin = -250;
                layoutParams.bottomMargin = -250;
                view.setLayoutParams(layoutParams);
                break;
        }
        // Every action, including the ignored pointer and up events, redraws the root and returns
        // true, so the title bar keeps receiving the rest of the gesture after ACTION_DOWN.
        _root.invalidate();
        return true;
    }

    public void setOnViewClickListener(OnItemClickListener onItemClickListener){
        this.mOnViewClickListener = onItemClickListener;
    }

    public void showMenu(int x, int y){
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }
}

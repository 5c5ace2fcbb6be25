/*
 * Draws a launcher desktop as a grid of icon cells plus freely placed widget views, and turns
 * taps, long presses and drags on it into app launches, context menus, folder windows, swaps and
 * removals. refreshAppGrid rebuilds mViews from storage and renders each icon bitmap through
 * setBitmapAndText. On the first run in each orientation it also assigns column-by-column grid
 * coordinates and saves them. Each item keeps separate portrait (xP, yP) and landscape (xL, yL)
 * coordinates, and every read or write picks the pair by the cached orientation. onTouch records
 * touch points in shared arrays that onLongClick, onDraw and swapIcons use to start, paint and
 * commit a drag, while menus are child views added on demand and taken away by hideMenu.
 */
package desktop.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.model2.IconTheme;
import com.syvinor.studio.model2.ListItem;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;

import app.desktop.ColorShader;
import app.desktop.DesktopItemUtils;
import app.desktop.IconRecreator;
import app.desktop.ShadowHelper;
import app.listener.OnItemClickListener;
import app.desktop.menu.AdItemMenu;
import app.desktop.menu.AppItemMenu;
import app.desktop.menu.CustomizeMenu;
import app.desktop.menu.DesktopContextMenu;
import app.desktop.menu.FolderContextMenu;
import app.desktop.menu.ItemContextMenu;
import app.desktop.menu.SystemIconContextMenu;
import app.desktop.menu.WallpaperMenu;
import app.desktop.menu.WidgetSizeMenu;
import app.desktop.menu.WidgetsMenu;
import app.desktop.model.DesktopItem;
import app.menu.FolderMenu;
import app.menu.SystemIconMenu;

import java.util.ArrayList;
import java.util.List;

public class DesktopView extends FrameLayout implements View.OnTouchListener, View.OnLongClickListener {
    AdItemMenu adAppContextMenu;
    Paint shadowPaint;
    public AppItemMenu appContexMenu;
    /**
     * Pixel inset, 4dp set in initView, subtracted from both coordinates of the icon drawn under
     * the finger during a drag.
     */
    int rectOffset;
    public WidgetsMenu widgetsMenu;
    private SystemIconContextMenu systemMenu;
    /**
     * Optional theme mask set from outside; when non-null getMask masks the icon with it and may
     * tint it, otherwise the bundled local_icon_mask is used.
     */
    private Bitmap icon_mask;
    /**
     * Optional overlay that getMask draws last, over the masked icon.
     */
    private Bitmap front_panel;
    /**
     * Background bitmap set from outside; setBitmapAndText only calls getMask when this is
     * non-null, and refreshAppGrid rescales it to iconScaledSize.
     */
    private Bitmap iconBg;
    private Bitmap local_icon_mask;
    /**
     * Item picked by the last long press on a widget or icon, or by isWidgetContained; the
     * touch-up path clears its isDraging flag and the widget size menu opens at its coordinates.
     * It is not cleared after a drag.
     */
    private DesktopItem currentView;
    /**
     * Touch points in this view's pixels: the down point hit-tests widgets on long press, the move
     * point tracks the finger for dragging and drop targets, and the up point hit-tests taps in
     * desktopOnClick.
     */
    private int[] lastTouchDownXY = new int[2];
    private int[] lastTouchMoveXY = new int[2];
    private int[] lastTouchUpXY = new int[2];
    /**
     * Cell edge length; starts as a plain 75 and holds pixels once setViewParams has converted it
     * from dp.
     */
    public int mViewSize = 75;
    /**
     * Horizontal inset of the icon in its cell; refreshAppGrid sets iconScaledSize to mViewSize
     * minus this, so half of it ends up on each side of the icon.
     */
    private int mViewPadding = 30;
    /**
     * Every grid cell and widget on the desktop; currentIndex and the loops below address items by
     * their position in this list.
     */
    public ArrayList<DesktopItem> mViews = new ArrayList<>();
    int iconScaledSize = 45;
    /**
     * textSize is in dp; maxTextLength is the label length at or above which drawText truncates.
     */
    int textSize = 12, maxTextLength = 12;
    /**
     * Cached Configuration orientation; ORIENTATION_PORTRAIT selects the xP/yP pair and any other
     * value selects xL/yL.
     */
    int orientation = 0;
    FolderContextMenu folderContextMenu;
    ItemContextMenu fileFolderContextMenu;
    private boolean isTintEnabled = false;
    Paint mGridPaint, mTextPaint, mNotiPaint, mShadowPaint;
    /**
     * Grid dimensions cached by getGridSize; totalRows is the number of cells placed per column,
     * since calculateGridPositions fills columns top to bottom.
     */
    int totalRows = 0, totalCol = 0, ySpacing = 0, xSpacing = 0;
    public int totalGridSize = 0;
    /**
     * Index in mViews of the icon being dragged, or -1 when none; set by onLongClick, reset on
     * ACTION_DOWN and at the end of swapIcons.
     */
    private int currentIndex = -1;
    /**
     * Drop-preview shadow of the dragged icon, built in onLongClick, drawn by previewSwap and
     * handed to ShadowHelper for recycling on touch-up.
     */
    private Bitmap tempShadowBitmap;
    public CustomizeMenu customizeMenu;
    private DesktopContextMenu desktopMenu;
    public FolderMenu appFolderWindow;
    private SystemIconMenu desktopIconWindow;
    /**
     * Floating window that drawIcons moves with the finger; while it is non-null, long presses
     * start no drag and onDraw draws no drop preview.
     */
    public View currentWindow;
    /**
     * True from a long press until the next touch-down or committed touch-up; drawIcons and
     * drawText render the dragged item differently while it is set.
     */
    boolean isInDragMode = false;
    private GestureDetector mGesture;
    /**
     * Whether a menu was open when the current gesture began; desktopOnClick uses it to let the
     * tap that closes a menu do nothing else.
     */
    public boolean isMenuVisible = false;
    /**
     * Icon theme parameters parsed from the stored JSON; may be null, which getMask checks before
     * reading icon_size_factor.
     */
    private IconTheme launcherParam;
    private Paint mRemovePaint;
    public Bitmap adsBitmap;
    public WallpaperMenu wallpaperMenu;
    public WidgetSizeMenu systemWidgetMenu;
    private ColorShader colorShader;
    /**
     * Distance in pixels, 8dp, from the cell bottom up to the label baseline.
     */
    int textYOffest;
    /**
     * Size of the "X Remove" text: the width is measured in initView, the height only on the first
     * drawRemove call, so the height is zero before any widget has been dragged.
     */
    int removeTextHeight, removeTextWidth;
    private Context mContext;

    /**
     * Each constructor keeps the context, which later code casts to Activity and MainActivity, and
     * then runs initView.
     */
    public DesktopView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    /**
     * Lays out totalGridSize cells column by column: y steps down by mViewSize + ySpacing until
     * totalRows cells are placed, then x moves right one column and y returns to ySpacing. With
     * totalRows 3, mViewSize 225, ySpacing 42 and xSpacing 15, indices 0 to 2 get (0,42), (0,309),
     * (0,576) and index 3 gets (240,42). totalRows must be positive, as i % 0 throws
     * ArithmeticException.
     */
    private void calculateGridPositions() {
        int x = 0, y = ySpacing, col = 0;

        for (int i = 0; i < totalGridSize; i++) {
            if (col == totalRows) {
                x += (mViewSize + xSpacing);
                y = ySpacing;
                col = 0;
            }
            col++;

            // The first cell of each column keeps y at ySpacing; every later cell in the column
            // moves one row down.
            if (i % totalRows != 0) {
                y = y + mViewSize + ySpacing;
            }
            if (i < mViews.size()) {
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        // Only coordinates still at -1 are filled, so positions loaded from
                        // storage are kept; the other orientation's pair is left as loaded.
                        if (mViews.get(i).xP == -1 && mViews.get(i).yP == -1) {
                            mViews.get(i).xP = x;
                            mViews.get(i).yP = y;
                        }
                        break;
                    default:
                        if (mViews.get(i).xL == -1 && mViews.get(i).yL == -1) {
                            mViews.get(i).xL = x;
                            mViews.get(i).yL = y;
                        }
                        break;
                }

            } else {
                /**
                 * create empty items
                 */
                DesktopItem item = new DesktopItem();
                // Indices past the loaded items are padded with empty cells; they have no bitmap,
                // so nothing is drawn for them, but swapIcons can still use them as drop targets.
                item.type = "AppEmpty";
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        if (item.xP == -1 && item.yP == -1) {
                            item.xP = x;
                            item.yP = y;
                        }
                        break;
                    default:
                        if (item.xL == -1 && item.yL == -1) {
                            item.xL = x;
                            item.yL = y;
                        }
                        break;
                }
                mViews.add(item);
            }

        }
    }

    /**
     * Attaches a fresh ad item menu for mViews[i] and places it beside the icon whose top-left, in
     * the active orientation, is (x, y).
     */
    private void createAdAppMenu(int i, int x, int y) {
        adAppContextMenu = new AdItemMenu(mContext);
        addView(adAppContextMenu.getMenu());
        adAppContextMenu.createMenu(mViews.get(i));

        int xcord = x;
        int ycord = y;
        // If x + 170dp passes the right edge, x becomes x - 170dp + mViewSize so x + 170dp lines
        // up with the icon's right edge; otherwise an icon in the right half gets x - 170dp and
        // one in the left half keeps x. With width 1080, 170dp = 510 and mViewSize 225, x = 700
        // becomes 415.
        if (xcord + DesktopItemUtils.convertDpToPixel(mContext, 170) > getWidth()) {
            xcord = (x - DesktopItemUtils.convertDpToPixel(mContext, 170)) + mViewSize;
        } else if (xcord > getWidth() / 2) {
            xcord = x - DesktopItemUtils.convertDpToPixel(mContext, 170);
        }
        // An icon in the lower half gets the menu above it, raised by 110dp plus a quarter cell;
        // otherwise the menu starts right under the icon at y + mViewSize.
        if (ycord > getHeight()/2) {
            ycord = y - (DesktopItemUtils.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            ycord = y + mViewSize;
        }
        adAppContextMenu.showMenu(xcord, ycord);
        // Marks a menu as open so the next tap only closes it.
        isMenuVisible = true;
    }

    /**
     * Placed by the same rules as createAdAppMenu, but raised by 190dp in the lower half; the
     * listener redraws the desktop after a menu item is chosen.
     */
    private void createAppMenu(int i, int x, int y) {
        appContexMenu = new AppItemMenu((Activity) mContext, false, new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int value) {
                invalidate();
            }
        });
        addView(appContexMenu.getMenu());
        appContexMenu.createMenu(mViews.get(i));

        //calculate positions for menu
        int xcord = x;
        int ycord = y;
        if (xcord + DesktopItemUtils.convertDpToPixel(mContext, 170) > getWidth()) {
            xcord = (x - DesktopItemUtils.convertDpToPixel(mContext, 170)) + mViewSize;
        } else if (xcord > getWidth() / 2) {
            xcord = x - DesktopItemUtils.convertDpToPixel(mContext, 170);
        }
        if (ycord > getHeight()/2) {
            ycord = y - (DesktopItemUtils.convertDpToPixel(mContext, 190) + mViewSize / 4);
        } else {
            ycord = y + mViewSize;
        }
        appContexMenu.showMenu(xcord, ycord);
        isMenuVisible = true;
    }

    /**
     * Opened by a long press that hits no icon or widget; shown at the view's centre shifted left
     * by 130dp and up by 140dp rather than next to the touch.
     */
    private void createDesktopMenu() {
        desktopMenu = new DesktopContextMenu((Activity) mContext, this);
        addView(desktopMenu.getMenu());
        desktopMenu.createMenu();
        desktopMenu.showMenu((int) (getWidth() / 2 - StudioUtils.convertDpToPixel(130, mContext)), (int) (getHeight() / 2 - StudioUtils.convertDpToPixel(140, mContext)));
        isMenuVisible = true;
    }

    /**
     * Menu for file-folder and contact icons, placed as in createAdAppMenu; its listener redraws
     * after an item is chosen.
     */
    private void createFileFolderMenu(int i, int x, int y) {
        fileFolderContextMenu = new ItemContextMenu(mContext, new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int value) {
                invalidate();
            }
        });
        addView(fileFolderContextMenu.getMenu());
        fileFolderContextMenu.createMenu(mViews.get(i));
        int xcord = x;
        int ycord = y;
        if (xcord + DesktopItemUtils.convertDpToPixel(mContext, 170) > getWidth()) {
            xcord = (x - DesktopItemUtils.convertDpToPixel(mContext, 170)) + mViewSize;
        } else if (xcord > getWidth() / 2) {
            xcord = x - DesktopItemUtils.convertDpToPixel(mContext, 170);
        }
        if (ycord > getHeight()/2) {
            ycord = y - (DesktopItemUtils.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            ycord = y + mViewSize;
        }
        fileFolderContextMenu.showMenu(xcord, ycord);
        isMenuVisible = true;
    }

    /**
     * Menu for app folders; it is given this view as well as the item and is placed as in
     * createAdAppMenu.
     */
    private void createFolderMenu(int i, int x, int y) {
        folderContextMenu = new FolderContextMenu(mContext, mViews.get(i), this);
        addView(folderContextMenu.getMenu());
        folderContextMenu.createMenu();
        //calculate positions for menu
        int xcord = x;
        int ycord = y;
        if (xcord + DesktopItemUtils.convertDpToPixel(mContext, 170) > getWidth()) {
            xcord = (x - DesktopItemUtils.convertDpToPixel(mContext, 170)) + mViewSize;
        } else if (xcord > getWidth() / 2) {
            xcord = x - DesktopItemUtils.convertDpToPixel(mContext, 170);
        }
        if (ycord > getHeight()/2) {
            ycord = y - (DesktopItemUtils.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            ycord = y + mViewSize;
        }
        folderContextMenu.showMenu(xcord, ycord);
        isMenuVisible = true;
    }

    /**
     * Menu for system icons and locked folders; it reads the item's own coordinates for the active
     * orientation instead of taking them as arguments. In the lower half it is raised by 190dp for
     * the item labelled "Recycle Bin" and by 140dp for the others.
     */
    private void createSystemMenu(DesktopItem item) {
        systemMenu = new SystemIconContextMenu((Activity) mContext, this);
        addView(systemMenu.getMenu());
        systemMenu.createMenu(item);
        int xcord = 0, ycord = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            xcord = item.xP;
            ycord = item.yP;
        } else {
            xcord = item.xL;
            ycord = item.yL;
        }

        if (xcord + DesktopItemUtils.convertDpToPixel(mContext, 170) > getWidth()) {
            xcord = (xcord - DesktopItemUtils.convertDpToPixel(mContext, 170)) + mViewSize;
        } else if (xcord > getWidth() / 2) {
            xcord = xcord - DesktopItemUtils.convertDpToPixel(mContext, 170);
        }
        if (ycord > getHeight()/2) {
            if (item.label.equals("Recycle Bin")) {
                ycord = ycord - (DesktopItemUtils.convertDpToPixel(mContext, 190) + mViewSize / 4);
            } else {
                ycord = ycord - (DesktopItemUtils.convertDpToPixel(mContext, 140) + mViewSize / 4);
            }
        } else {
            ycord = ycord + mViewSize;
        }
        systemMenu.showMenu(xcord, ycord);
        isMenuVisible = true;
    }

    /**
     * Draws one cell's icon at its stored coordinates, then its label, then, when noti_count is
     * positive, a 6dp-radius dot in the item's notiColor centred 55dp right of and 7dp below the
     * cell's top-left. A null or recycled bitmap skips the whole cell, label included.
     */
    private void drawDesktopIcon(Canvas canvas, int i) {
        if (mViews.get(i).icon == null || mViews.get(i).icon.isRecycled()) return;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                canvas.drawBitmap(mViews.get(i).icon, mViews.get(i).xP, mViews.get(i).yP, null);
                drawText(canvas, i, mViews.get(i).xP, mViews.get(i).yP);
                if(mViews.get(i).noti_count>0){
                    mNotiPaint.setColor(mViews.get(i).notiColor);
                    canvas.drawCircle(mViews.get(i).xP+ DesktopItemUtils.convertDpToPixel(mContext,55), mViews.get(i).yP+ DesktopItemUtils.convertDpToPixel(mContext,7), DesktopItemUtils.convertDpToPixel(mContext,6), mNotiPaint);
                }
                break;
            default:
                canvas.drawBitmap(mViews.get(i).icon, mViews.get(i).xL, mViews.get(i).yL, null);
                drawText(canvas, i, mViews.get(i).xL, mViews.get(i).yL);
                if(mViews.get(i).noti_count>0){
                    mNotiPaint.setColor(mViews.get(i).notiColor);
                    canvas.drawCircle(mViews.get(i).xL+ DesktopItemUtils.convertDpToPixel(mContext,55), mViews.get(i).yL+ DesktopItemUtils.convertDpToPixel(mContext,7), DesktopItemUtils.convertDpToPixel(mContext,6), mNotiPaint);
                }
                break;
        }
    }

    /**
     * Draws the dragged icon at an explicit point; returns without drawing if position is -1, past
     * the end of mViews, or its bitmap is null or recycled.
     */
    private void drawDesktopIconTop(Canvas canvas, int position, int x, int y) {
        if (position == -1 || mViews.size() <= position || mViews.get(position).icon == null || mViews.get(position).icon.isRecycled()) return;
        canvas.drawBitmap(mViews.get(position).icon, x, y, null);
    }

    /**
     * Renders the items and also applies drag movement: the floating window is centred
     * horizontally on the finger with its top 30dp above it, and a dragged widget's layout margins
     * are rewritten each frame. A dragged icon is skipped in the loop and drawn once at the end,
     * so it lies over every other icon.
     */
    private void drawIcons(Canvas canvas) {

        if (currentWindow != null) {
            currentWindow.setX(lastTouchMoveXY[0] - currentWindow.getWidth() / 2);
            currentWindow.setY(lastTouchMoveXY[1] - DesktopItemUtils.convertDpToPixel(mContext, 30));
        }
        boolean hasToDrawIconTop = false;
        for (int i = 0; i < mViews.size(); i++) {

            if (mViews.get(i).type.equals("AppWidget")) {
                if (isInDragMode) {
                    if (mViews.get(i).isDraging) {
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();

                        // The widget is centred on the finger, then each margin is clamped between
                        // 0 and the parent size minus the widget size: width 1080, widget 600 and
                        // finger at 1000 give 700, clamped to 480.
                        param.leftMargin = lastTouchMoveXY[0] - mViews.get(i).view.getWidth() / 2;
                        int x = ensureRange(param.leftMargin, getWidth() - mViews.get(i).view.getWidth());
                        param.leftMargin = x;
                        int y = param.topMargin = lastTouchMoveXY[1] - mViews.get(i).view.getHeight() / 2;
                        y = ensureRange(param.topMargin, getHeight() - mViews.get(i).view.getHeight());
                        param.topMargin = y;

                        // The dragged position only goes into the in-memory item here; swapIcons
                        // writes it to the database on release.
                        switch (orientation) {
                            case Configuration.ORIENTATION_PORTRAIT:
                                mViews.get(i).xP = param.leftMargin;
                                mViews.get(i).yP = param.topMargin;
                                break;
                            default:
                                mViews.get(i).xL = param.leftMargin;
                                mViews.get(i).yL = param.topMargin;
                                break;
                        }
                        mViews.get(i).view.setLayoutParams(param);

                        // The remove target appears only while a widget is being dragged, and
                        // drawing it sets removeTextHeight for swapIcons.
                        drawRemove(canvas);
                    }
                } else if (mViews.get(i).view != null) {
                    // Outside a drag every widget's margins are reset from its stored coordinates
                    // on each frame, so changing xP or xL and invalidating moves the widget.
                    FrameLayout.LayoutParams params =
                            (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                    switch (orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            params.leftMargin = mViews.get(i).xP;
                            params.topMargin = mViews.get(i).yP;
                            break;
                        default:
                            params.leftMargin = mViews.get(i).xL;
                            params.topMargin = mViews.get(i).yL;
                            break;
                    }
                    mViews.get(i).view.setLayoutParams(params);
                }
            } else if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("AppFolderIcon") || mViews.get(i).type.equals("FileFolderIcon") || mViews.get(i).type.equals("ContactIcon") || mViews.get(i).type.equals("AppAdIcon") || mViews.get(i).type.equals("LockedAppFolderIcon") || mViews.get(i).type.equals("SystemIcon") || mViews.get(i).type.equals("AppEmpty")) {


                // Icon types, empty cells included, go through drawDesktopIcon, except the dragged
                // one, which is left for the end of the loop.
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        if (isInDragMode) {
                            if (mViews.get(i).isDraging) {
                                hasToDrawIconTop = true;
                            } else {
                                drawDesktopIcon(canvas, i);
                            }
                        } else {
                            drawDesktopIcon(canvas, i);
                        }
                        break;
                    default:
                        if (isInDragMode) {
                            if (mViews.get(i).isDraging) {
                                hasToDrawIconTop = true;
                            } else {
                                drawDesktopIcon(canvas, i);
                            }
                        } else {
                            drawDesktopIcon(canvas, i);
                        }
                        break;
                }
            }

        }

        // The dragged icon's top-left is the finger minus half a cell minus rectOffset, clamped to
        // the view: finger (500, 800), mViewSize 225 and rectOffset 12 give (376, 676).
        if (hasToDrawIconTop) {
            int x = 0;
            int y = 0;
            x = lastTouchMoveXY[0] - mViewSize / 2 - rectOffset;
            y = lastTouchMoveXY[1] - mViewSize / 2 - rectOffset;

            x = ensureRange(x, getWidth() - mViewSize);
            y = ensureRange(y, getHeight() - mViewSize);

            drawDesktopIconTop(canvas, currentIndex, x, y);
        }
    }

    /**
     * The "X Remove" text is centred horizontally with its baseline 50px above the bottom edge;
     * its height is measured after drawing and kept for the drop test in swapIcons.
     */
    private void drawRemove(Canvas canvas) {
        canvas.drawText("X Remove", (getWidth() / 2 - removeTextWidth / 2), getHeight() - 50, mRemovePaint);
        Rect bounds = new Rect();
        mRemovePaint.getTextBounds("X Remove", 0, "X Remove".length(), bounds);
        removeTextHeight = bounds.height();
    }

    /**
     * Draws the label centred under the icon, except for the dragged icon. Labels of maxTextLength
     * characters or more keep maxTextLength - 2 characters, trimmed, plus "..": with 12,
     * "Calculator Pro" becomes "Calculator..".
     */
    private void drawText(Canvas canvas, int i, int x, int y) {
        if (isInDragMode && i == currentIndex) return;
        String txt = "";

        if ((mViews.get(i).label).length() >= maxTextLength) {
            txt = ((mViews.get(i).label).substring(0, maxTextLength - 2)).trim() + "..";
        } else {
            txt = mViews.get(i).label;
        }

        // The centring width comes from mTextPaint while the text is drawn with shadowPaint;
        // initView gives both the same text size.
        int w = (int) mTextPaint.measureText(txt);

        // The baseline sits textYOffest above the cell bottom, in the lower part of the cell that
        // setBitmapAndText leaves below the icon.
        canvas.drawText(txt, x + (mViewSize - w) / 2, y + mViewSize - textYOffest, shadowPaint);
    }

    /**
     * Clamps x into [0, max]; when max is negative, as for an item larger than the view, the
     * result is that negative max.
     */
    private int ensureRange(int x, int max) {
        return Math.min(Math.max(x, 0), max);
    }

    /**
     * Sets up touch handling, paints and shared bitmaps; runs from every constructor and again
     * from its own delayed retry below.
     */
    private void initView() {
        setFocusableInTouchMode(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The icons are drawn in onDraw, which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);
        // This view is its own touch and long-click listener; onTouch returns false so the view's
        // own event handling can still detect the long press and call onLongClick.
        setOnTouchListener(this);
        setOnLongClickListener(this);
        local_icon_mask = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.local_icon_mask);
        // The gesture detector receives every event from onTouch and systemWidgetTouch.
        mGesture = new GestureDetector(mContext, new DesktopGestureListener(this, mContext));
        rectOffset = DesktopItemUtils.convertDpToPixel(mContext, 4);

        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setColor(Color.RED);
        mGridPaint.setStrokeWidth(DesktopItemUtils.convertDpToPixel(mContext, 1));
        mGridPaint.setStyle(Paint.Style.STROKE);

        mNotiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNotiPaint.setColor(Color.RED);
        mNotiPaint.setStyle(Paint.Style.FILL);

        // Paint for the drop-preview shadow drawn by previewSwap.
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.parseColor("#e5e5e5"));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(DesktopItemUtils.convertDpToPixel(mContext, textSize));
        mTextPaint.setColor(Color.WHITE);
        textYOffest = DesktopItemUtils.convertDpToPixel(mContext, 8);

        //if grid is not initialised initialise grid
        if (!AppPreferences2.getIsGridInitialised(mContext)) {
            // Until the grid is marked initialised, this retries after 10ms: once getGridSize
            // reports cells, the flag is stored and the grid built. A failed try calls initView
            // again, which repeats all of this set-up, not just the check.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getGridSize() > 0) {
                        AppPreferences2.setIsGridInitialised(mContext, true);
                        refreshAppGrid();
                        Log.d("hhhh", "refreshAppGrid");
                    } else {
                        initView();
                    }
                }
            }, 10);

        }
        /*
         * This will create a shadow which will make text visible on any background
         */
        shadowPaint = new Paint();
        // Label paint: the stored desktop text colour with a black shadow of 2dp radius offset 2dp
        // right and down, so labels stand out on any wallpaper.
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(AppPreferences2.getDesktopAppColor(mContext));
        shadowPaint.setTextSize(DesktopItemUtils.convertDpToPixel(mContext, textSize));
        shadowPaint.setStrokeWidth(2);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(DesktopItemUtils.convertDpToPixel(mContext, 2), DesktopItemUtils.convertDpToPixel(mContext, 2), DesktopItemUtils.convertDpToPixel(mContext, 2), Color.BLACK);


        // Paint for the remove target, 16dp white text with the same kind of shadow; its width is
        // measured once here.
        mRemovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRemovePaint.setColor(Color.WHITE);
        mRemovePaint.setTextSize(DesktopItemUtils.convertDpToPixel(mContext, 16));
        mRemovePaint.setShadowLayer(DesktopItemUtils.convertDpToPixel(mContext, 2), DesktopItemUtils.convertDpToPixel(mContext, 2), DesktopItemUtils.convertDpToPixel(mContext, 2), Color.BLACK);
        removeTextWidth = (int) mRemovePaint.measureText("X Remove");

        colorShader = new ColorShader(mContext);
        // Theme parameters come from the JSON stored in preferences and may be null.
        launcherParam = new Gson().fromJson(AppPreferences2.getLauncherParamsJson(mContext), IconTheme.class);

    }

    /**
     * Handles a drop of mViews[from] on mViews[to]. An item dropped on an app folder is filed into
     * it unless the item is itself a folder, file folder, ad, locked folder or system icon; every
     * other drop swaps the two items' coordinates in the active orientation and persists both.
     */
    private void playSwap(int from, int to) {
        /**
         * if the target icon is a folder
         */
        if (mViews.get(to).type.equals("AppFolderIcon") && !mViews.get(from).type.equals("AppFolderIcon") && !mViews.get(from).type.equals("FileFolderIcon") && !mViews.get(from).type.equals("AppAdIcon") && !mViews.get(from).type.equals("LockedAppFolderIcon") && !mViews.get(from).type.equals("SystemIcon")) {
            boolean isSame = false;
            // Duplicate check: rows matched by both labels are scanned for one with the dragged
            // item's label and user flag; a match shows a toast and changes nothing.
            List<app.database.DesktopItem> items = app.database.DesktopItem.getItemByLabel(mViews.get(from).label, mViews.get(to).label);
            if (items.size() > 0) {
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j).label.equals(mViews.get(from).label) &&
                            items.get(j).isCurrentUser == mViews.get(from).isCurrentUser) {
                        isSame = true;
                        break;
                    }
                }
            }
            if (isSame) {
                Toast.makeText(mContext, R.string.Shortcut_already_present, Toast.LENGTH_SHORT).show();
                return;
            }
            ArrayList<DesktopItem> folderItems = DesktopItemUtils.getData(mViews.get(to).label, "ASC");
            // A folder holds at most 20 items: with 19 stored the item is added, with 20 a toast
            // is shown and nothing moves.
            if (folderItems.size() < 20) {
                DesktopItemUtils.addToFolder(mViews.get(to).label, mViews.get(from));
                // The source stays in mViews as an empty cell without a bitmap, and its own row is
                // deleted from storage.
                mViews.get(from).type = "AppEmpty";
                mViews.get(from).icon = null;
                app.database.DesktopItem.deleteItem(mViews.get(from));

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }, 100);
            } else {
                Toast.makeText(mContext, R.string.shortcut_limit_reached, Toast.LENGTH_SHORT).show();
            }

        } else {
            // All four source coordinates are copied, but only the active orientation's pair is
            // exchanged and written; in the other orientation both items stay where they were.
            // When from equals to, the values written back are unchanged.
            int fromtempportraitX = 0;
            int fromtempportraitY = 0;
            int fromtemplandscapeX = 0;
            int fromtemplandscapeY = 0;
            fromtempportraitX = mViews.get(from).xP;
            fromtempportraitY = mViews.get(from).yP;
            fromtemplandscapeX = mViews.get(from).xL;
            fromtemplandscapeY = mViews.get(from).yL;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViews.get(from).xP = mViews.get(to).xP;
                mViews.get(from).yP = mViews.get(to).yP;
                app.database.DesktopItem.updateItemPortrait(mViews.get(from));
            } else {
                mViews.get(from).xL = mViews.get(to).xL;
                mViews.get(from).yL = mViews.get(to).yL;
                app.database.DesktopItem.updateItemLandscape(mViews.get(from));
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViews.get(to).xP = fromtempportraitX;
                mViews.get(to).yP = fromtempportraitY;
                app.database.DesktopItem.updateItemPortrait(mViews.get(to));
            } else {
                mViews.get(to).xL = fromtemplandscapeX;
                mViews.get(to).yL = fromtemplandscapeY;
                app.database.DesktopItem.updateItemLandscape(mViews.get(to));
            }
            invalidate();
            // A finished swap leaves no menu open, so desktopOnClick does not treat the next tap
            // as a menu-closing tap.
            isMenuVisible = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 100);

        }

    }

    /**
     * For each item whose mViewSize square contains the finger, draws the dragged icon's shadow at
     * that item's top-left while a drag index is set. onDraw runs this before drawIcons, so the
     * preview lies under the icons; the dragged icon's own cell matches while the finger is still
     * over it.
     */
    private void previewSwap(Canvas canvas) {
        for (int i = 0; i < mViews.size(); i++) {
            Rect rect = new Rect();
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    rect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
                    break;
                default:
                    rect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
                    break;
            }
            if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1]) && currentIndex != -1) {
                if (tempShadowBitmap != null) {
                    switch (orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            canvas.drawBitmap(tempShadowBitmap, mViews.get(i).xP, mViews.get(i).yP, mShadowPaint);
                            break;
                        default:
                            canvas.drawBitmap(tempShadowBitmap, mViews.get(i).xL, mViews.get(i).yL, mShadowPaint);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Takes widget entries out of mViews and returns them, so refreshAppGrid can save only grid
     * cells and append the widgets again. The number of passes is the size of the stored "Widgets"
     * list, and each pass removes the first remaining AppWidget entry; passes beyond the entries
     * present remove nothing.
     */
    private ArrayList<DesktopItem> removeWidgetsFromList() {
        ArrayList<DesktopItem> removedItems = new ArrayList<>();
        int totalWidgets = app.database.DesktopItem.getAll("Widgets", "ASC").size();
        for (int k = 0; k < totalWidgets; k++) {
            for (int j = 0; j < mViews.size(); j++) {
                if (mViews.get(j).type.equals("AppWidget")) {
                    removedItems.add(mViews.get(j));
                    mViews.remove(j);
                    break;
                }
            }
        }
        return removedItems;
    }

    /**
     * Commits a drag on release. A widget under the finger has its current coordinates, already
     * written by drawIcons, persisted. The dragged widget (isDraging, still set here) is deleted
     * when its bounds fully cover the "X Remove" text. An icon dropped on a cell is swapped or
     * moved into a folder through playSwap.
     * currentIndex is always reset to -1 at the end.
     */
    private void swapIcons() {
        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppWidget")) {

                // A widget's box is its stored top-left plus its view's current width and height.
                Rect rect = new Rect();
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        rect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                        break;
                    default:
                        rect.set(mViews.get(i).xL, mViews.get(i).yL, mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                        break;
                }

                // A widget under the release point has the coordinates drawIcons gave it written
                // for the active orientation.
                if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                    switch (orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            app.database.DesktopItem.updateItemPortrait(mViews.get(i));
                            break;
                        default:
                            app.database.DesktopItem.updateItemLandscape(mViews.get(i));
                            break;
                    }
                }

                Rect removeRect = new Rect();
                removeRect.set(getWidth() / 2 - removeTextWidth / 2, getHeight() - 50 - removeTextHeight / 2, getWidth() / 2 + removeTextWidth / 2, getHeight() - 50 + removeTextHeight / 2);
                // Only the widget being dragged is removed.
                if (mViews.get(i).isDraging && rect.contains(removeRect)) {
                    // For built-in widget ids the activity's reference is cleared, the music
                    // widget releasing its media player first; other ids only lose their stored
                    // row and view.
                    switch (mViews.get(i).widgetId) {
                        case DesktopItemUtils.MUSIC_WIDGET_ID:
                            if (((MainActivity) mContext).musicWidget != null) {
                                ((MainActivity) mContext).musicWidget.releaseMediaPlayer();
                                ((MainActivity) mContext).musicWidget = null;
                            }
                            break;
                        case DesktopItemUtils.WEATHER_WIDGET_ID:
                            ((MainActivity) mContext).weatherWidget = null;
                            break;
                        case DesktopItemUtils.RAM_WIDGET_ID:
                            ((MainActivity) mContext).ramWidget = null;
                            break;
                        case DesktopItemUtils.STORAGE_WIDGET_ID:
                            ((MainActivity) mContext).storageWidget = null;
                            break;
                        case DesktopItemUtils.BATTERY_WIDGET_ID:
                            ((MainActivity) mContext).batteryWidget = null;
                            break;
                    }
                    app.database.DesktopItem.removeWidget(mViews.get(i).widgetId);
                    removeView(mViews.get(i).view);
                    // The loop breaks right after the removal, so the index shift from remove(i)
                    // never reaches another iteration.
                    mViews.remove(i);
                    hideMenu();
                    break;
                }
            } else {
                Rect rect = new Rect();
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        rect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
                        break;
                    default:
                        rect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
                        break;
                }
                // An icon cell containing the release point is the drop target; widget drags leave
                // currentIndex at -1, so they never call playSwap.
                if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {

                    if (currentIndex != -1) {
                        playSwap(currentIndex, i);
                    }
                }
            }
        }

        currentIndex = -1;
    }

    /**
     * Shows the customise menu with its x at the view's horizontal centre and its y 140dp above
     * the vertical centre; like every menu here it is added as a child and sets isMenuVisible.
     */
    public void createCustomizeMenu() {
        customizeMenu = new CustomizeMenu((Activity) mContext, this);
        addView(customizeMenu.getMenu());
        customizeMenu.createMenu();
        customizeMenu.showMenu(getWidth() / 2, (int) (getHeight() / 2 - StudioUtils.convertDpToPixel(140, mContext)));
        isMenuVisible = true;
    }

    /**
     * The window is shown at (0, 0) and then kept as currentWindow, so drawIcons moves it with the
     * finger. Its click listener removes it and clears currentWindow; hideMenu never removes it.
     */
    public void createDesktopWindow() {
        desktopIconWindow = new SystemIconMenu(mContext);
        addView(desktopIconWindow.getMenu());
        desktopIconWindow.showMenu(0, 0);
        desktopIconWindow.setOnViewClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int value) {
                removeView(desktopIconWindow.getMenu());
                currentWindow = null;
            }
        });
        isMenuVisible = true;
        currentWindow = desktopIconWindow.getMenu();
    }

    /**
     * Opens a window listing the folder's stored items in ascending order; an empty folder gets a
     * toast and no window. The window's click listener removes it, and hideMenu removes it too.
     */
    public void createFolderWindow(String folderName) {
        ArrayList<DesktopItem> folderItems = DesktopItemUtils.getData(folderName, "ASC");
        if (folderItems.size() == 0) {
            Toast.makeText(mContext, folderName + " is Empty", Toast.LENGTH_LONG).show();
            return;
        }
        appFolderWindow = new FolderMenu(mContext,folderItems, folderName, this);
        addView(appFolderWindow.getMenu());
        appFolderWindow.showMenu(0, 0);
        appFolderWindow.setOnViewClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int value) {
                removeView(appFolderWindow.getMenu());
            }
        });
        isMenuVisible = true;

    }

    /**
     * Opens the size menu for currentView at (x, y), so currentView must already refer to the
     * widget, as isWidgetContained and refreshWidgets arrange before calling.
     */
    public void createSystemWidgetsMenu(int x, int y) {
        systemWidgetMenu = new WidgetSizeMenu(mContext, currentView, this);
        addView(systemWidgetMenu.getMenu());
        systemWidgetMenu.createMenu();
        systemWidgetMenu.showMenu(x, y);
        isMenuVisible = true;
    }

    /**
     * Shows the wallpaper menu at the horizontal centre, 140dp above the vertical centre.
     */
    public void createWallpaperMenu() {
        wallpaperMenu = new WallpaperMenu(mContext, this);
        addView(wallpaperMenu.getMenu());
        wallpaperMenu.createMenu();
        wallpaperMenu.showMenu(getWidth() / 2, (int) (getHeight() / 2 - StudioUtils.convertDpToPixel(140, mContext)));
        isMenuVisible = true;
    }

    /**
     * Shows the widgets menu at the horizontal centre, 100dp above the vertical centre.
     */
    public void createWidgetsMenu() {
        widgetsMenu = new WidgetsMenu(mContext, this);
        addView(widgetsMenu.getMenu());
        widgetsMenu.createMenu();
        widgetsMenu.showMenu(getWidth() / 2, (int) (getHeight() / 2 - StudioUtils.convertDpToPixel(100, mContext)));
        isMenuVisible = true;
    }

    /**
     * Acts on the tap ending at lastTouchUpXY after closing other MainActivity panels and the
     * keyboard, then hides menus unless a folder window was just opened.
     */
    public void desktopOnClick() {

        //Close any open module
        ((MainActivity) mContext).hideContacts();
        ((MainActivity) mContext).hideCortana();
        StudioUtils.hideKeyboard((Activity) mContext);

        // Stays true unless a folder window opens, so the closing hideMenu does not remove the
        // window just created.
        boolean toBeHidden = true;
        try {
            for (int i = 0; i < mViews.size(); i++) {
                // A menu open at the start of the gesture makes the first pass clear the flag and
                // stop, so the tap only closes the menu; with an empty list the loop never runs
                // and hideMenu clears the flag instead.
                if (isMenuVisible) {
                    isMenuVisible = false;
                    break;
                } else {
                    if (mViews.get(i).type.equals("AppWidget")) {
                        Rect rect = new Rect();
                        switch (orientation) {
                            case Configuration.ORIENTATION_PORTRAIT:
                                // Widget hit box: left and top from the view's position, right and
                                // bottom from its size added to the stored coordinates.
                                rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                                break;
                            default:
                                rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                                break;
                        }
                        if (rect.contains(lastTouchUpXY[0], lastTouchUpXY[1])) {
                            if (!isInDragMode) {
                                // date/time widget opens the system date settings
                                if (mViews.get(i).widgetId == DesktopItemUtils.CLOCK_WIDGET_ID) {
                                    // Tapping the clock widget opens the system date settings; a
                                    // failure to start the activity is caught and logged.
                                    try {
                                        mContext.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    } else {
                        Rect rect = new Rect();
                        switch (orientation) {
                            case Configuration.ORIENTATION_PORTRAIT:
                                rect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).xP + mViewSize, mViews.get(i).yP + mViewSize);
                                break;
                            default:
                                rect.set(mViews.get(i).xL, mViews.get(i).yL, mViews.get(i).xL + mViewSize, mViews.get(i).yL + mViewSize);
                                break;
                        }

                        if (rect.contains(lastTouchUpXY[0], lastTouchUpXY[1])) {
                            if (!isInDragMode) {
                                // Each icon type is handed to MainActivity as a ListItem: ad icons
                                // also pass their time value, and system, file-folder and contact
                                // icons carry a fixed drawable; folders open their window here
                                // instead.
                                switch (mViews.get(i).type) {
                                    case "AppIcon":
                                        ((MainActivity) mContext).onItemClickListener(new ListItem(mViews.get(i).userId, mViews.get(i).label, "AppIcon", mViews.get(i).pkg, mViews.get(i).infoName, false, mViews.get(i).isLocked, mViews.get(i).isCurrentUser), "");
                                        break;
                                    case "AppAdIcon":
                                        ((MainActivity) mContext).onItemClickListener(new ListItem(mViews.get(i).userId, mViews.get(i).label, "AppAdIcon", mViews.get(i).pkg, mViews.get(i).url, mViews.get(i).time, mViews.get(i).isCurrentUser), mViews.get(i).time);
                                        break;
                                    case "AppFolderIcon":
                                    case "LockedAppFolderIcon":
                                        createFolderWindow(mViews.get(i).label);
                                        toBeHidden = false;
                                        break;
                                    case "SystemIcon":
                                        ((MainActivity) mContext).onItemClickListener(new ListItem(mViews.get(i).label, "SystemIcon", R.drawable.transparent, mViews.get(i).pkg), "");
                                        break;
                                    case "FileFolderIcon":
                                        ((MainActivity) mContext).onItemClickListener(new ListItem(mViews.get(i).label, "FileFolderIcon", R.drawable.dir_icon, mViews.get(i).pkg), "");
                                        break;
                                    case "ContactIcon":
                                        ((MainActivity) mContext).onItemClickListener(new ListItem(mViews.get(i).label, "ContactIcon", R.drawable.contacts_icon, mViews.get(i).pkg), "");
                                        break;


                                }
                            }
                        }
                    }
                }
            }
        } catch (ClassCastException e) {
            // A context that is not a MainActivity fails a cast inside the loop and ends up here.
            e.printStackTrace();
        }
        if (toBeHidden) hideMenu();
    }

    public Bitmap getFront_panel() {
        return front_panel;
    }

    /**
     * Computes and caches totalRows, totalCol and totalGridSize. Before layout the view reports 0,
     * so the screen height minus 50dp and the screen width are used instead. The divisions are on
     * ints: height 1600 with a 267-pixel row step gives 5 rows.
     */
    public int getGridSize() {
        int h = getHeight() == 0 ? (int) (StudioUtils.getHeightOrWidth(mContext, true) - StudioUtils.convertDpToPixel(50, mContext)) : getHeight();
        int w = getWidth() == 0 ? StudioUtils.getHeightOrWidth(mContext, false) : getWidth();
        totalRows = (int) Math.ceil(h / (mViewSize + ySpacing));
        totalCol = (int) Math.ceil(w / (mViewSize + xSpacing));
        totalGridSize = (totalRows * totalCol);
        return totalRows * totalCol;
    }

    public Bitmap getIconBg() {
        return iconBg;
    }

    public Bitmap getIcon_mask() {
        return icon_mask;
    }

    public IconTheme getLauncherParam() {
        return launcherParam;
    }

    /**
     * Builds a themed icon: the mask-sized ARGB_4444 result gets the background as its bottom
     * layer, then the icon clipped by a mask, then front_panel if set.
     */
    public Bitmap getMask(Bitmap icon, Bitmap mask, int tintColor) {
        int new_icon_size;
        // With a positive theme factor the icon is scaled to iconScaledSize times it, e.g. 135 ×
        // 0.8 = 108; otherwise to the bundled mask's width.
        if (launcherParam != null && launcherParam.icon_size_factor > 0.0) {
            new_icon_size = (int) (iconScaledSize * launcherParam.icon_size_factor);
        } else {
            new_icon_size = local_icon_mask.getWidth();
        }
        Bitmap scaled_icon = Bitmap.createScaledBitmap(icon, new_icon_size, new_icon_size, true);
        Bitmap newBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(newBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCanvas.drawBitmap(mask, 0, 0, mPaint);
        if (icon_mask != null) {
            // The theme-mask path centres the icon within iconScaledSize, 135 / 2 - 108 / 2 = 13,
            // and tints only when tinting is enabled and tintColor is not -1.
            int x = iconScaledSize / 2 - scaled_icon.getWidth() / 2;
            Bitmap result = colorShader.mask(scaled_icon, icon_mask, x);
            if (isTintEnabled && tintColor != -1) {
                result = colorShader.getShadedImage(result, tintColor);
            }
            mCanvas.drawBitmap(result, 0, 0, null);
        } else {
            // The bundled-mask path instead shifts the masked result by the same amount on both
            // axes, centring it in an iconScaledSize square.
            int x = (iconScaledSize) / 2 - local_icon_mask.getWidth() / 2;
            Bitmap result = colorShader.mask(scaled_icon, local_icon_mask, 0);
            mCanvas.drawBitmap(result, x, x, null);
        }

        if (front_panel != null) {
            mCanvas.drawBitmap(front_panel, 0, 0, null);
        }
        return newBitmap;
    }

    /**
     * Scales the icon to iconScaledSize minus 18dp and draws it 9dp in from the top-left, then
     * draws the mask over it with DST_ATOP: the result takes the mask's alpha, shows the icon
     * where it is opaque and the mask where it is transparent. With iconScaledSize 135 at density
     * 3, the icon is 81 pixels at offset 27.
     */
    public Bitmap getMaskOld(Bitmap icon, Bitmap mask) {
        int new_size = iconScaledSize - DesktopItemUtils.convertDpToPixel(mContext, 18);
        int offset = DesktopItemUtils.convertDpToPixel(mContext, 18) / 2;
        Bitmap scaled_icon = Bitmap.createScaledBitmap(icon, new_size, new_size, true);
        Bitmap newBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(newBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        mCanvas.drawBitmap(scaled_icon, offset, offset, null);
        mCanvas.drawBitmap(mask, 0, 0, mPaint);
        return newBitmap;
    }

    /**
     * Removes every menu view this class adds; removeView on a view that is not a child does
     * nothing, so this may run at any time. The first seven menus keep their objects after
     * removal, the last four fields are set to null, and the window from createDesktopWindow is
     * left alone.
     */
    public void hideMenu() {
        if (appContexMenu != null) {
            removeView(appContexMenu.getMenu());
        }
        if (desktopMenu != null) {
            removeView(desktopMenu.getMenu());
        }
        if (systemMenu != null) {
            removeView(systemMenu.getMenu());
        }
        if (appFolderWindow != null) {
            removeView(appFolderWindow.getMenu());
        }
        if (folderContextMenu != null) {
            removeView(folderContextMenu.getMenu());
        }
        if (adAppContextMenu != null) {
            removeView(adAppContextMenu.getMenu());
        }
        if (fileFolderContextMenu != null) {
            removeView(fileFolderContextMenu.getMenu());
        }
        if (wallpaperMenu != null) {
            removeView(wallpaperMenu.getMenu());
            wallpaperMenu = null;
        }
        if (widgetsMenu != null) {
            removeView(widgetsMenu.getMenu());
            widgetsMenu = null;
        }
        if (systemWidgetMenu != null) {
            removeView(systemWidgetMenu.getMenu());
            systemWidgetMenu = null;
        }
        if (customizeMenu != null) {
            removeView(customizeMenu.getMenu());
            customizeMenu = null;
        }
        isMenuVisible = false;
    }

    /**
     * Finds the first system widget whose box contains the touch-down point, marks it dragged,
     * enters drag mode and opens its size menu at its stored top-left; nothing happens when no
     * such widget is hit.
     */
    public void isWidgetContained() {
        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).isSystemWidget) {
                Rect rect = new Rect();
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                        break;
                    default:
                        rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                        break;
                }
                if (rect.contains(lastTouchDownXY[0], lastTouchDownXY[1])) {
                    mViews.get(i).isDraging = true;
                    isInDragMode = true;
                    currentView = mViews.get(i);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        createSystemWidgetsMenu(currentView.xP, currentView.yP);
                    } else {
                        createSystemWidgetsMenu(currentView.xL, currentView.yL);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The drop preview is drawn first so the icons cover it, and not at all while a floating
        // window is open; super.onDraw runs last.
        if (mViews != null) {
            /**
             * Draw the preview icon in grid which
             * shows where user is trying to place an icon
             */
            if (isInDragMode) {
                if (currentWindow == null) {
                    previewSwap(canvas);
                }
            }
            drawIcons(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onLongClick(View view) {
        // With a floating window open the long press is consumed and ignored; otherwise drag mode
        // starts before the hit test.
        if (currentWindow == null) {
            isInDragMode = true;
            boolean createDesktopMenu = true;

            // Widgets are hit-tested with the touch-down point and icons with the latest move
            // point; the first hit in list order wins. Empty cells are not in the icon list, so a
            // long press on one opens the desktop menu.
            for (int i = 0; i < mViews.size(); i++) {
                if (mViews.get(i).type.equals("AppWidget")) {
                    Rect rect = new Rect();
                    switch (orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                            break;
                        default:
                            rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                            break;
                    }

                    if (rect.contains(lastTouchDownXY[0], lastTouchDownXY[1])) {
                        mViews.get(i).isDraging = true;
                        currentView = mViews.get(i);
                        createDesktopMenu = false;
                        break;
                    }
                } else if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("SystemIcon") || mViews.get(i).type.equals("AppAdIcon") || mViews.get(i).type.equals("LockedAppFolderIcon") || mViews.get(i).type.equals("FileFolderIcon") || mViews.get(i).type.equals("AppFolderIcon") || mViews.get(i).type.equals("ContactIcon")) {
                    Rect rect = new Rect();
                    switch (orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            rect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
                            break;
                        default:
                            rect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
                            break;
                    }

                    if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                        mViews.get(i).isDraging = true;
                        currentView = mViews.get(i);
                        currentIndex = i;
                        // isInDragMode was set at the top, so this branch always runs: the type's
                        // menu opens beside the icon and the preview shadow is built from its
                        // bitmap.
                        if (isInDragMode) {

                            switch (mViews.get(i).type) {
                                case "AppIcon":
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createAppMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createAppMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    break;
                                case "AppAdIcon":
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createAdAppMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createAdAppMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    break;
                                case "AppFolderIcon":
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createFolderMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createFolderMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    break;
                                case "LockedAppFolderIcon":
                                case "SystemIcon":
                                    createSystemMenu(mViews.get(i));
                                    break;
                                case "FileFolderIcon":
                                case "ContactIcon":
                                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        createFileFolderMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                    } else {
                                        createFileFolderMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                    }
                                    break;
                            }

                            tempShadowBitmap = ShadowHelper.getInstance(mContext).createMediumDropShadow(mViews.get(i).icon);
                            // A null shadow is left as it is, and previewSwap then draws no
                            // preview.
                            if (tempShadowBitmap != null) {
                                Canvas tempCanvas = new Canvas(tempShadowBitmap);
                                ShadowHelper.getInstance(mContext).applyExpensiveOutlineWithBlur(tempShadowBitmap, tempCanvas);
                            }
                        }
                        createDesktopMenu = false;
                        break;
                    }
                }
            }
            // Nothing was hit, so the desktop menu opens; drag mode stays on until the next
            // touch-down.
            if (createDesktopMenu) {
                createDesktopMenu();
            }
            invalidate();
            return true;
        } else {
            return true;
        }
    }

    /**
     * Records each gesture in the shared point arrays and commits drags on release. It always
     * returns false, so the view's own handling, which fires onLongClick, still receives the
     * events, and every event also goes to the gesture detector.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                try {
                    ((MainActivity) mContext).setFlags();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                // A new gesture starts with no drag and no dragged icon.
                isInDragMode = false;
                currentIndex = -1;
                lastTouchDownXY[0] = (int) motionEvent.getX();
                lastTouchDownXY[1] = (int) motionEvent.getY();
                lastTouchMoveXY[0] = (int) motionEvent.getX();
                lastTouchMoveXY[1] = (int) motionEvent.getY();
                // The menus go at once, but the flag is kept so that a tap which closed a menu
                // does not also open the icon under it (desktopOnClick clears it).
                boolean menuWasVisible = isMenuVisible;
                hideMenu();
                isMenuVisible = menuWasVisible;
            }
            break;

            case MotionEvent.ACTION_MOVE:
                if (isMenuVisible) {
                    // While a menu is open, more than 10px between two events closes it, so
                    // dragging an icon away closes the menu its long press opened; the distance is
                    // measured from the previous move point, not the down point.
                    if (Math.abs(lastTouchMoveXY[0] - motionEvent.getX()) > 10 || Math.abs(lastTouchMoveXY[1] - motionEvent.getY()) > 10)
                        hideMenu();
                }
                lastTouchMoveXY[0] = (int) motionEvent.getX();
                lastTouchMoveXY[1] = (int) motionEvent.getY();
                invalidate();
                break;

            case MotionEvent.ACTION_UP:


                // The drag is committed while currentView.isDraging is still true, which swapIcons
                // needs for widget removal.
                if (currentView != null && isInDragMode) {
                    isInDragMode = false;
                    swapIcons();
                    currentView.isDraging = false;
                }
                lastTouchUpXY[0] = (int) motionEvent.getX();
                lastTouchUpXY[1] = (int) motionEvent.getY();

                // The preview shadow is handed back on every release, dragged or not.
                ShadowHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
                invalidate();
                break;

            default:
                invalidate();
        }
        mGesture.onTouchEvent(motionEvent);
        return false;
    }

    /**
     * Rebuilds the whole desktop. Old widget views are detached and old icon bitmaps recycled and
     * cleared before mViews is replaced, so items from the previous list cannot be drawn again.
     */
    public void refreshAppGrid() {
        isTintEnabled = AppPreferences2.getIsTintEnabled(mContext);
        setViewParams();
        if (mViews != null) {
            for (int i = 0; i < mViews.size(); i++) {
                if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).view != null) {
                    removeView(mViews.get(i).view);
                } else {

                    if (mViews.get(i).icon != null) {
                        mViews.get(i).icon.recycle();
                        mViews.get(i).icon = null;
                    }
                }
            }
        }
        orientation = getResources().getConfiguration().orientation;

        // With grid option 0 at density 3 this gives 225 - 90 = 135 pixels.
        iconScaledSize = mViewSize - mViewPadding;
        ySpacing = (int) StudioUtils.convertDpToPixel(14, mContext);
        xSpacing = (int) StudioUtils.convertDpToPixel(5, mContext);
        totalGridSize = getGridSize();
        // Loads the stored desktop items, sized to the grid just computed.
        mViews = DesktopItemUtils.getGridData("Desktop", "ASC", totalGridSize);
        //populate

        for (int i = 0; i < mViews.size(); i++) {

            // Non-widgets get their bitmap; widgets without a view get one created and attached,
            // and their margins are set only when both stored coordinates are positive, otherwise
            // the widget keeps the layout params it was created with.
            if (!mViews.get(i).type.equals("AppWidget")) {
                mViews.get(i).icon = setBitmapAndText(mViews.get(i)).icon;
            } else if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).view == null) {
                mViews.get(i).view = DesktopItemUtils.getWidget(mContext, mViews.get(i), this);
                addView(mViews.get(i).view);
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        if (mViews.get(i).xP > 0 && mViews.get(i).yP > 0) {
                            params.leftMargin = mViews.get(i).xP;
                            params.topMargin = mViews.get(i).yP;
                            mViews.get(i).view.setLayoutParams(params);
                        }
                        break;
                    default:
                        if (mViews.get(i).xL > 0 && mViews.get(i).yL > 0) {
                            params.leftMargin = mViews.get(i).xL;
                            params.topMargin = mViews.get(i).yL;
                            mViews.get(i).view.setLayoutParams(params);
                        }
                        break;
                }
            }
        }

        // The background is rescaled after this pass's icons were built, so they used iconBg at
        // its earlier size; a non-positive iconScaledSize is first replaced by 45dp.
        if (iconBg != null && iconBg.getHeight() > 0 && iconBg.getWidth() > 0) {
            if (iconScaledSize > 0) {
                iconBg = Bitmap.createScaledBitmap(iconBg, iconScaledSize, iconScaledSize, true);
            } else {
                iconScaledSize = (int) StudioUtils.convertDpToPixel(45, mContext);
                iconBg = Bitmap.createScaledBitmap(iconBg, iconScaledSize, iconScaledSize, true);
            }

        }

        // On the first run in an orientation default positions are computed, widgets are taken out
        // so only grid cells are saved, the flag is cleared and the widgets go back at the end of
        // mViews.
        boolean portFirstTime = AppPreferences2.getPortFirstTime(mContext);
        boolean landFirstTime = AppPreferences2.getLandFirstTime(mContext);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (portFirstTime) {
                calculateGridPositions();
                ArrayList<DesktopItem> widgetItems = removeWidgetsFromList();
                DesktopItemUtils.saveData(mViews, false, totalGridSize);
                AppPreferences2.setPortFirstTime(mContext, false);
                mViews.addAll(widgetItems);
            }
        } else {
            if (landFirstTime) {
                calculateGridPositions();
                ArrayList<DesktopItem> widgetItems = removeWidgetsFromList();
                DesktopItemUtils.saveData(mViews, true, totalGridSize);
                AppPreferences2.setLandFirstTime(mContext, false);
                mViews.addAll(widgetItems);
            }
        }
        invalidate();
    }

    /**
     * Replaces all widget entries with fresh ones from storage. The first loop detaches each
     * widget view and counts them; the second removes that many entries, each pass dropping the
     * first widget entry that still has a view.
     */
    public void refreshWidgets(boolean showMenu) {
        if (mViews != null) {
            int removeCount = 0;
            for (int i = 0; i < mViews.size(); i++) {
                if (mViews.get(i).type.equals("AppWidget")) {
                    if (mViews.get(i).view != null) {
                        removeView(mViews.get(i).view);
                        removeCount++;
                    }
                }
            }

            if (removeCount > 0) {
                for (int i = 0; i < removeCount; i++) {
                    for (int k = 0; k < mViews.size(); k++) {
                        if (mViews.get(k).type.equals("AppWidget")) {
                            if (mViews.get(k).view != null) {
                                mViews.remove(k);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Fresh widgets are appended after the grid cells and get views created and positioned as
        // in refreshAppGrid.
        ArrayList<DesktopItem> widgets = DesktopItemUtils.getWidgetsData();
        mViews.addAll(widgets);

        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).view == null) {
                mViews.get(i).view = DesktopItemUtils.getWidget(mContext, mViews.get(i), this);
                addView(mViews.get(i).view);
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        if (mViews.get(i).xP > 0 && mViews.get(i).yP > 0) {
                            params.leftMargin = mViews.get(i).xP;
                            params.topMargin = mViews.get(i).yP;
                            mViews.get(i).view.setLayoutParams(params);
                        }
                        break;
                    default:
                        if (mViews.get(i).xL > 0 && mViews.get(i).yL > 0) {
                            params.leftMargin = mViews.get(i).xL;
                            params.topMargin = mViews.get(i).yL;
                            mViews.get(i).view.setLayoutParams(params);
                        }
                        break;
                }

            }
        }
        invalidate();
        // With showMenu the size menu reopens at currentView's coordinates; currentView still
        // refers to the object picked before this refresh.
        if (showMenu && currentView != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                createSystemWidgetsMenu(currentView.xP, currentView.yP);
            } else {
                createSystemWidgetsMenu(currentView.xL, currentView.yL);
            }
        }
    }

    /**
     * Gives the item a bitmap for its type and returns the same item. With useTheme and a theme
     * name and package, the name is looked up in the resources of the package stored in
     * preferences; a positive id loads the drawable from item.themePackage, and any other outcome
     * falls back to the default icon.
     */
    public DesktopItem setBitmapAndText(DesktopItem item) {
        switch (item.type) {
            case "AppIcon":
                if (!item.useTheme) {
                    item.icon = StudioUtils.getAppsBitmap(mContext, item);
                } else if (item.themeResIdName != null && item.themePackage != null && !item.themePackage.equals("")) {
                    try {
                        // getIdentifier returns 0 when no such drawable exists, which the res > 0
                        // test catches; a package that is not installed throws
                        // NameNotFoundException and also falls back.
                        Resources resForPackage = mContext.getPackageManager().getResourcesForApplication(AppPreferences2.getPkgName(mContext));
                        int res = resForPackage.getIdentifier(item.themeResIdName, "drawable", AppPreferences2.getPkgName(mContext));
                        if (res > 0) {
                            item.icon = DesktopItemUtils.drawableToBitmap(mContext, DesktopItemUtils.getDrawableFromPkg(mContext, item.themePackage, res), true);
                        } else {
                            item.icon = StudioUtils.getAppsBitmap(mContext, item);
                            // App icons that fall back also set useMask, so the plain app icon is
                            // later masked onto the theme background.
                            item.useMask = true;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        item.icon = StudioUtils.getAppsBitmap(mContext, item);
                        item.useMask = true;
                    }
                } else {
                    item.icon = StudioUtils.getAppsBitmap(mContext, item);
                    item.useMask = true;
                }
                break;
            case "SystemIcon":
                // System icons resolve resIdName among this app's own drawables.
                int id = mContext.getResources().getIdentifier(item.resIdName, "drawable", mContext.getPackageName());
                if (!item.useTheme) {
                    item.icon = BitmapFactory.decodeResource(getResources(), id);
                } else if (item.themeResIdName != null && item.themePackage != null && !item.themePackage.equals("")) {
                    try {
                        Resources resForPackage = mContext.getPackageManager().getResourcesForApplication(AppPreferences2.getPkgName(mContext));
                        int res = resForPackage.getIdentifier(item.themeResIdName, "drawable", AppPreferences2.getPkgName(mContext));
                        if (res > 0) {
                            item.icon = DesktopItemUtils.drawableToBitmap(mContext, DesktopItemUtils.getDrawableFromPkg(mContext, item.themePackage, res), true);
                        } else {
                            item.icon = BitmapFactory.decodeResource(getResources(), id);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        item.icon = BitmapFactory.decodeResource(getResources(), id);
                    }
                } else {
                    item.icon = BitmapFactory.decodeResource(getResources(), id);
                }
                break;
            case "AppAdIcon":
                // Ad icons use the shared adsBitmap; without it the item keeps whatever bitmap it
                // had.
                if (adsBitmap != null) {
                    item.icon = adsBitmap;
                }
                break;
            case "FileFolderIcon":
            case "ContactIcon":
            case "AppFolderIcon":
            case "LockedAppFolderIcon":
                int resId = mContext.getResources().getIdentifier(item.resIdName, "drawable", mContext.getPackageName());
                if (!item.useTheme) {
                    item.icon = BitmapFactory.decodeResource(getResources(), resId);
                } else if (item.themeResIdName != null && item.themePackage != null && !item.themePackage.equals("")) {
                    try {
                        Resources resForPackage = mContext.getPackageManager().getResourcesForApplication(AppPreferences2.getPkgName(mContext));
                        int res = resForPackage.getIdentifier(item.themeResIdName, "drawable", AppPreferences2.getPkgName(mContext));
                        if (res > 0) {
                            item.icon = DesktopItemUtils.drawableToBitmap(mContext, DesktopItemUtils.getDrawableFromPkg(mContext, item.themePackage, res), true);
                        } else {
                            item.icon = BitmapFactory.decodeResource(getResources(), resId);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        item.icon = BitmapFactory.decodeResource(getResources(), resId);
                    }
                } else {
                    item.icon = BitmapFactory.decodeResource(getResources(), resId);
                }
                break;
        }

        // The icon is masked by getMask or scaled to iconScaledSize, then placed in an mViewSize
        // square at x = mViewPadding / 2, y = 0: with 225 and 90 it spans 45 to 180, centred
        // because iconScaledSize = mViewSize - mViewPadding. Types with no case, such as empty
        // cells, keep their icon as it was.
        if (item.icon != null) {
            if (iconBg != null && item.useMask) {
                item.icon = getMask(item.icon, iconBg, item.tintColor);
            } else {
                item.icon = Bitmap.createScaledBitmap(item.icon, iconScaledSize, iconScaledSize, true);
            }
            Bitmap newBitmap = Bitmap.createBitmap(mViewSize, mViewSize, Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(newBitmap);

            canvas.drawBitmap(item.icon, mViewPadding / 2, 0, null);

            item.icon = IconRecreator.getInstance(mContext).recreateIcon(newBitmap);
        }

        return item;
    }

    public void setFront_panel(Bitmap front_panel) {
        this.front_panel = front_panel;
    }

    public void setIconBg(Bitmap iconBg) {
        this.iconBg = iconBg;
    }

    public void setIcon_mask(Bitmap icon_mask) {
        this.icon_mask = icon_mask;
    }

    public void setLauncherParam(IconTheme launcherParam) {
        this.launcherParam = launcherParam;
    }

    /**
     * Applies the stored desktop text colour to the label paint; it shows on the next redraw.
     */
    public void setShadowPaintColor() {
        shadowPaint.setColor(AppPreferences2.getDesktopAppColor(mContext));
    }

    /**
     * Grid size preference 0, 1 or 2 selects cell size, padding, icon size, text size and label
     * limit from largest to smallest. Only cell size and padding are converted from dp to pixels
     * here: option 0 at density 3 gives 225 and 90; refreshAppGrid recomputes iconScaledSize from
     * them.
     */
    public void setViewParams() {

        switch (AppPreferences2.getGridPos(mContext)) {
            case 0:
                mViewSize = 75;
                mViewPadding = 30;
                iconScaledSize = 45;
                textSize = 12;
                maxTextLength = 12;
                break;
            case 1:
                mViewSize = 65;
                mViewPadding = 25;
                iconScaledSize = 40;
                textSize = 11;
                maxTextLength = 11;
                break;
            case 2:
                mViewSize = 60;
                mViewPadding = 25;
                iconScaledSize = 35;
                textSize = 10;
                maxTextLength = 10;
                break;
        }
        mViewSize = DesktopItemUtils.convertDpToPixel(mContext, mViewSize);
        mViewPadding = DesktopItemUtils.convertDpToPixel(mContext, mViewPadding);

    }

    /**
     * Touch handling for a view inside a system widget; v's parent must be a LinearLayout, and
     * event coordinates are moved into this view's space by adding the parent's x and y.
     */
    public void systemWidgetTouch(View v, MotionEvent motionEvent) {
        int parentX = (int) ((LinearLayout) v.getParent()).getX();
        int parentY = (int) ((LinearLayout) v.getParent()).getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                try {
                    ((MainActivity) mContext).setFlags();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                // On touch-down the recorded point is the parent's top-left rather than the
                // finger; Rect.contains includes the left and top edges, so isWidgetContained can
                // find this widget from it. Unlike onTouch, drag mode and currentIndex are not
                // reset here.
                lastTouchDownXY[0] = parentX;
                lastTouchDownXY[1] = parentY;
                lastTouchMoveXY[0] = parentX;
                lastTouchMoveXY[1] = parentY;
                hideMenu();
            }
            break;

            case MotionEvent.ACTION_MOVE:
                if (isMenuVisible) {
                    if (Math.abs(lastTouchMoveXY[0] - (parentX+motionEvent.getX())) > 10 || Math.abs(lastTouchMoveXY[1] - (parentY+motionEvent.getY())) > 10)
                        hideMenu();
                }
                lastTouchMoveXY[0] = (int) (parentX+motionEvent.getX());
                lastTouchMoveXY[1] = (int) (parentY+motionEvent.getY());
                invalidate();
                break;

            case MotionEvent.ACTION_UP:


                // Commits the drag as onTouch does, while currentView.isDraging is still set.
                if (currentView != null && isInDragMode) {
                    isInDragMode = false;
                    swapIcons();
                    currentView.isDraging = false;
                }
                lastTouchUpXY[0] = (int) (parentX+motionEvent.getX());
                lastTouchUpXY[1] = (int) (parentY+motionEvent.getY());

                ShadowHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
                invalidate();
                break;

            default:
                invalidate();
        }
        // Every event also reaches the gesture detector; this method returns nothing.
        mGesture.onTouchEvent(motionEvent);
    }
}

/*
 * A folder's contents are shown as a grid: icons are painted straight onto this view's canvas, and
 * widgets are placed as child views by their margins. setViews copies the items, builds each cell
 * bitmap through setBitmapAndText and getMask, and pads the list with empty cells up to the grid
 * from getGridSize, filling it column by column. The view is its own touch, click and long-click
 * listener: onTouch records the down, move and up points that onClick, onLongClick and the draw
 * routines read later. A long press marks the item under the finger as dragged and opens a context
 * menu hosted in desktopView, and a release outside the view's bounds hands the item to the main
 * activity as a desktop shortcut. desktopView and folderViewScroll must be set before touches
 * arrive, and setIconBg must be called before setViews for masking to apply.
 */
package desktop.CustomViews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.model2.ListItem;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;

import app.desktop.IconRecreator;
import app.desktop.DesktopItemUtils;
import app.desktop.ShadowHelper;
import app.listener.OnItemClickListener;
import app.desktop.menu.AppItemMenu;
import app.desktop.menu.ItemContextMenu;
import app.desktop.model.DesktopItem;

import java.util.ArrayList;
import java.util.List;

/**
 * onTouch returns false, so after it records coordinates the platform's own click and long-click
 * detection still runs and reaches onClick and onLongClick.
 */
public class FolderView extends FrameLayout implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * View-local pixel coordinates from MotionEvent.getX/getY, with index 0 holding x and index 1
     * holding y.
     */
    private int[] lastTouchDownXY = new int[2];
    /**
     * ACTION_DOWN also writes the down point here, so a long press with no movement hit-tests the
     * point where the finger landed.
     */
    private int[] lastTouchMoveXY = new int[2];
    private int[] lastTouchUpXY = new int[2];

    /**
     * Receives the tapped cell index as both arguments from onClick, and (0, 0) after an item has
     * been moved out to the desktop.
     */
    OnItemClickListener mOnViewClickListener;

    private Context mContext;

    /**
     * The menus this view created last; a new menu first removes the previous one from
     * desktopView.
     */
    AppItemMenu contexMenu;
    ItemContextMenu fileFolderContextMenu;

    Paint mGridPaint;
    Paint mShadowPaint;
    Paint mTextPaint;

    /**
     * Total padding across a cell; the icon sits half of it in from each edge, so an 80 px cell
     * with 30 px padding holds a 50 px icon at (15, 15).
     */
    private int mViewPadding;

    /**
     * When true, every composed cell bitmap is passed through IconRecreator.
     */
    public boolean enableShadow = false;

    /**
     * Parent that hosts the context menus; hideMenu dereferences it on every ACTION_DOWN, so it
     * must be set before the first touch.
     */
    public DesktopView desktopView = null;

    /**
     * One entry per grid cell; positions past the real items hold "AppEmpty" placeholders.
     */
    private ArrayList<DesktopItem> mViews;
    /**
     * Clamps the dragged icon inside the view, skips swapIcons on release, and is passed to
     * AppItemMenu.
     */
    private boolean isLockedAppsFolder = false;

    /**
     * Filled by getGridSize; totalGridSize is their product.
     */
    int totalRows = 0;
    int totalCol = 0;
    int totalGridSize = 0;

    /**
     * Background that masked icons are drawn over; setViews rescales it to iconScaledSize on each
     * call.
     */
    Bitmap iconBg;
    /**
     * Side of the icon inside a cell, set in setViews to mViewSize minus mViewPadding.
     */
    int iconScaledSize = 50;

    public int mViewSize = 50;
    /**
     * The dragged icon is drawn this far up and to the left of the finger-centred position.
     */
    int rectOffset;
    int textYOffest;
    /**
     * Captured in setViews; onLongClick uses it to choose portrait (xP/yP) or landscape (xL/yL)
     * widget coordinates.
     */
    int orientation = 0;

    /**
     * Set by onLongClick and cleared on ACTION_DOWN and on release of a drag.
     */
    boolean isInDragMode = false;
    /**
     * Index of the icon picked by a long press; swapIcons puts it back to -1.
     */
    private int currentIndex = -1;
    /**
     * Item picked by the last long press, icon or widget; ACTION_UP clears it.
     */
    private DesktopItem currentView;

    /**
     * Scrolling is turned off when a long press starts a drag and back on at ACTION_UP, so moving
     * an icon does not scroll the container.
     */
    private LockableScrollView folderViewScroll;

    /**
     * While true, the next tap only clears this flag instead of launching the tapped item.
     */
    boolean isMenuVisible = false;
    /**
     * Shadow of the dragged icon, built in onLongClick, drawn by previewSwap over the cell under
     * the finger, and recycled at ACTION_UP.
     */
    private Bitmap tempShadowBitmap;

    public FolderView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public FolderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public FolderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {

        // The view stays hidden until getGridSize sizes it and makes it visible.
        setVisibility(GONE);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The items are drawn in onDraw, which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);

        setOnTouchListener(this);
        setOnClickListener(this);
        setOnLongClickListener(this);

        // Used as the offset of the drag image.
        rectOffset = DesktopItemUtils.convertDpToPixel(mContext, 4F);

        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setColor(Color.RED);
        mGridPaint.setStrokeWidth(DesktopItemUtils.convertDpToPixel(mContext, 1F));
        mGridPaint.setStyle(Paint.Style.STROKE);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.parseColor("#e5e5e5"));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(DesktopItemUtils.convertDpToPixel(mContext, 12F));
        mTextPaint.setColor(Color.parseColor("#989898"));

        // Gap between the bottom of a cell and the baseline of its label.
        textYOffest = DesktopItemUtils.convertDpToPixel(mContext, 5F);
    }

    public void setOnViewClickListener(OnItemClickListener listener) {
        mOnViewClickListener = listener;
    }

    /**
     * The drop-target shadow is painted first so the icons, and the dragged icon drawn last in
     * drawIcons, cover it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mViews != null) {
            if (isInDragMode)
                previewSwap(canvas);

            drawIcons(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * The label of the item being dragged is skipped, so it does not stay behind while its icon
     * follows the finger.
     */
    private void drawText(Canvas canvas, int i, int x, int y) {
        String text = "";
        if (!isInDragMode || i != currentIndex) {
            // Labels of 12 or more characters keep their first 10, trimmed, plus "..", so "Weather
            // Radar!" (14) becomes "Weather Ra.."; an 11-character label is shown whole.
            if (mViews.get(i).label.length() >= 12)
                text = mViews.get(i).label.substring(0, 10).trim() + "..";
            else
                text = mViews.get(i).label;
            // The baseline lies below the cell, in the next row's area or, for the last row, in
            // the extra height that getGridSize adds.
            int yOffset = y + mViewSize + textYOffest;
            int textWidth = (int) mTextPaint.measureText(text);
            // Centres the text on the cell: an 80 px cell and 60 px of text start at x + 10; text
            // wider than the cell gives a negative offset and spills evenly on both sides.
            int textXOffset = (mViewSize - textWidth) / 2;
            int textXStart = x + textXOffset;
            canvas.drawText(text, textXStart, yOffset, mTextPaint);
        }
    }

    /**
     * Each cell whose square contains the current finger point gets the drag shadow at its
     * top-left, marking where the drop would land; nothing is drawn unless an icon was picked and
     * its shadow exists.
     */
    private void previewSwap(Canvas canvas) {
        for (int i = 0; i < mViews.size(); i++) {
            Rect rect = new Rect();
            rect.set(mViews.get(i).xP, mViews.get(i).yP,
                    mViewSize + mViews.get(i).xP,
                    mViewSize + mViews.get(i).yP);
            if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                if (currentIndex != -1 && tempShadowBitmap != null) {
                    canvas.drawBitmap(tempShadowBitmap, mViews.get(i).xP, mViews.get(i).yP, mShadowPaint);
                }
            }
        }
    }

    /**
     * Icon-type cells are painted as bitmaps; while dragging, the dragged cell is skipped in place
     * and painted last at the finger so it stays on top. Widgets are child views moved by their
     * margins instead of being painted.
     */
    private void drawIcons(Canvas canvas) {

        boolean isAnyItemDragging = false;

        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("AppFolderIcon") ||
                    mViews.get(i).type.equals("SystemIcon") ||
                    mViews.get(i).type.equals("ContactIcon") ||
                    mViews.get(i).type.equals("AppEmpty")) {
                if (isInDragMode) {
                    if (mViews.get(i).isDraging) {
                        isAnyItemDragging = true;
                    } else
                        drawDesktopIcon(canvas, i);
                } else {
                    drawDesktopIcon(canvas, i);
                }
            } else if (mViews.get(i).type.equals("AppWidget")) {
                // A dragged widget is centred on the finger, clamped inside the view, and its new
                // margins are stored back into xP/yP; every other widget has its margins reset
                // from xP/yP on each draw.
                if (isInDragMode) {
                    if (mViews.get(i).isDraging) {
                        final FrameLayout.LayoutParams lp =
                                (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                        // Example: finger x 350, widget width 200, view width 400 gives 250, which
                        // ensureRange clamps to 400 - 200 = 200.
                        lp.leftMargin = lastTouchMoveXY[0] - (mViews.get(i).view.getWidth()) / 2;
                        lp.leftMargin = ensureRange(lp.leftMargin, getWidth() - mViews.get(i).view.getWidth());
                        lp.topMargin = lastTouchMoveXY[1] - (mViews.get(i).view.getHeight()) / 2;
                        lp.topMargin = ensureRange(lp.topMargin, getHeight() - mViews.get(i).view.getHeight());

                        mViews.get(i).xP = lp.leftMargin;
                        mViews.get(i).yP = lp.topMargin;

                        mViews.get(i).view.setLayoutParams(lp);
                    }
                } else {
                    final FrameLayout.LayoutParams lp =
                            (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();

                    lp.leftMargin = mViews.get(i).xP;
                    lp.topMargin = mViews.get(i).yP;

                    mViews.get(i).view.setLayoutParams(lp);
                }
            }
        }
        // Centres the drag image on the finger and then moves it up-left by rectOffset: finger
        // (100, 100), 80 px cells and an 8 px offset give (52, 52).
        if (isAnyItemDragging) {
            int draggableImageTopLeftX = lastTouchMoveXY[0] - mViewSize / 2;
            int draggableImageTopLeftY = lastTouchMoveXY[1] - mViewSize / 2;
            draggableImageTopLeftX = draggableImageTopLeftX - rectOffset;
            draggableImageTopLeftY = draggableImageTopLeftY - rectOffset;
            // Only a locked-apps folder keeps the drag image inside the view; otherwise it may be
            // drawn past the edges, where a release moves the item out.
            if (isLockedAppsFolder) {
                draggableImageTopLeftX = ensureRange(draggableImageTopLeftX, getWidth() - mViewSize);
                draggableImageTopLeftY = ensureRange(draggableImageTopLeftY, getHeight() - mViewSize);
            }
            // Depends on onLongClick having set currentIndex to the dragged cell.
            drawDesktopIconTop(canvas, currentIndex, draggableImageTopLeftX, draggableImageTopLeftY);
        }
    }

    /**
     * Recycled or missing icons are skipped together with their label, so a cell whose icon was
     * released draws nothing.
     */
    private void drawDesktopIcon(Canvas canvas, int i) {
        if (mViews.get(i).icon != null && !mViews.get(i).icon.isRecycled()) {
            canvas.drawBitmap(mViews.get(i).icon, mViews.get(i).xP, mViews.get(i).yP, null);
            drawText(canvas, i, mViews.get(i).xP, mViews.get(i).yP);
        }
    }

    /**
     * Unlike drawDesktopIcon, no label and no recycled check; used only for the icon that follows
     * the finger.
     */
    private void drawDesktopIconTop(Canvas canvas, int index, int left, int top) {
        if (mViews.get(index).icon != null)
            canvas.drawBitmap(mViews.get(index).icon, left, top, null);
    }

    /**
     * Clamps into [0, endRange] with min applied last: -5 gives 0 and 150 gives 100 when endRange
     * is 100; if endRange is negative, because the child is larger than the view, the result is
     * endRange.
     */
    private int ensureRange(int value, int endRange) {
        return Math.min(Math.max(value, 0), endRange);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                // A new gesture starts outside drag mode; the down point is also copied to the
                // move point and any open menu is closed.
                isInDragMode = false;
                lastTouchDownXY[0] = (int) event.getX();
                lastTouchDownXY[1] = (int) event.getY();

                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();

                hideMenu();

                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // A move of more than 10 px on either axis from the previous move sample, not from
                // the down point, closes the menu; smaller jitter leaves it open.
                if (isMenuVisible) {
                    if (Math.abs(lastTouchMoveXY[0] - event.getX()) > 10 ||
                            Math.abs(lastTouchMoveXY[1] - event.getY()) > 10)
                        hideMenu();
                }

                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();

                // Redraws on every move so the dragged icon, widget and drop shadow follow the
                // finger.
                invalidate();

                break;

            }
            case MotionEvent.ACTION_UP: {

                folderViewScroll.setScrollingEnabled(true);

                // Ends a drag started by onLongClick; a locked-apps folder only drops the drag
                // flags and never moves items on release.
                if (currentView != null) {
                    if (isInDragMode) {
                        isInDragMode = false;
                        currentView.isDraging = false;
                        if (!isLockedAppsFolder)
                            swapIcons();
                    }
                    // The gesture is over, so a later long press that picks nothing moves nothing.
                    currentView = null;
                }

                // onClick runs after ACTION_UP and hit-tests this point.
                lastTouchUpXY[0] = (int) event.getX();
                lastTouchUpXY[1] = (int) event.getY();

                // The shadow is released after every gesture and forgotten, so a later drag that
                // picks no icon draws none.
                ShadowHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
                tempShadowBitmap = null;

                invalidate();

                break;
            }
        }

        // Not consuming the event is what lets the view's click and long-click detection see the
        // gesture.
        return false;
    }

    /**
     * A release inside the view's bounds, edges included, leaves every position as it is; a
     * release outside, such as x = -1 or x > getWidth(), moves the dragged item to the desktop and
     * notifies the listener with (0, 0). Either way currentIndex goes back to -1.
     */
    private void swapIcons() {
        if (lastTouchMoveXY[0] >= 0 && lastTouchMoveXY[0] <= getWidth() &&
                lastTouchMoveXY[1] >= 0 && lastTouchMoveXY[1] <= getHeight()) {
            for (int i = 0; i < mViews.size(); i++) {
                Rect rect = new Rect();
                rect.set(mViews.get(i).xP, mViews.get(i).yP,
                        mViewSize + mViews.get(i).xP,
                        mViewSize + mViews.get(i).yP);
                // the hit test result is not used; dropping inside the folder swaps nothing
                rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1]);
            }
        } else {
            moveItemToDesktopView();
            mOnViewClickListener.onItemClick(0, 0);
        }
        currentIndex = -1;
    }

    /**
     * mContext must be the MainActivity, since the new shortcut is added through it; the item is
     * removed from the folder only when addShortcut reports success.
     */
    private void moveItemToDesktopView() {
        boolean isAdded;
        // For one specific package run by the current user, and for contacts, the shortcut is
        // built from a fixed icon resource name instead of the item's full fields.
        if (currentView.type.equals("AppIcon") && currentView.pkg.equals("com.whatsapp") && currentView.isCurrentUser) {
            isAdded = ((MainActivity) mContext).addShortcut(new DesktopItem(
                    currentView.label,
                    currentView.type,
                    "whatsapps",
                    currentView.pkg));
        } else if (currentView.type.equals("ContactIcon")) {
            isAdded = ((MainActivity) mContext).addShortcut(new DesktopItem(
                    currentView.label,
                    currentView.type,
                    "contacts_icon",
                    currentView.pkg));
        } else {
            isAdded = ((MainActivity) mContext).addShortcut(new DesktopItem(
                    currentView.userId,
                    currentView.label,
                    currentView.type,
                    currentView.pkg,
                    currentView.infoName,
                    currentView.isHidden,
                    currentView.isLocked,
                    0,
                    currentView.isCurrentUser
            ));
        }

        if (isAdded) {
            // The record is deleted, but the in-memory cell stays in mViews as an empty slot, so
            // indices of the other cells do not shift until the next setViews.
            app.database.DesktopItem.deleteItem(currentView);
            currentView.type = "AppEmpty";

            // Recycling frees the pixels now; clearing the field makes drawDesktopIcon skip the
            // cell instead of drawing a recycled bitmap.
            if (currentView.icon != null) {
                currentView.icon.recycle();
                currentView.icon = null;
            }

            // Every remaining item in the same parent folder gets -1 for both orientations, so the
            // next setViews places them again in column order and closes the gap.
            List<app.database.DesktopItem> listItem = app.database.DesktopItem.getAll(currentView.parentFolder, "ASC");
            for (int j = 0; j < listItem.size(); j++) {
                listItem.get(j).xP = -1;
                listItem.get(j).yP = -1;
                listItem.get(j).xL = -1;
                listItem.get(j).yL = -1;
                listItem.get(j).save();
            }
        }
    }

    /**
     * Exchanges the portrait positions of two cells through temporaries and saves each cell right
     * after its change; the redraw is repeated after 100 ms as well as immediately.
     */
    private void playSwap(int droppedPos, int targetPos) {
        int postionX, postionY;

        postionX = mViews.get(droppedPos).xP;
        postionY = mViews.get(droppedPos).yP;

        mViews.get(droppedPos).xP = mViews.get(targetPos).xP;
        mViews.get(droppedPos).yP = mViews.get(targetPos).yP;

        app.database.DesktopItem.updateItemPortrait(mViews.get(droppedPos));

        mViews.get(targetPos).xP = postionX;
        mViews.get(targetPos).yP = postionY;

        app.database.DesktopItem.updateItemPortrait(mViews.get(targetPos));

        invalidate();
        isMenuVisible = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 100);
    }

    /**
     * Removes whatever menus desktopView currently holds, whichever view created them, and then
     * clears the visibility flag.
     */
    private void hideMenu() {
        if (desktopView.appContexMenu != null) {
            desktopView.removeView(desktopView.appContexMenu.getMenu());
        }

        if (desktopView.fileFolderContextMenu != null) {
            desktopView.removeView(desktopView.fileFolderContextMenu.getMenu());
        }

        isMenuVisible = false;
    }

    /**
     * Picks the first rows-by-columns shape in the table that holds size items: 5 items give 2 x 3
     * = 6 cells, 7 give 3 x 3 = 9, and 0 gives 1 x 2. Above 25 no branch matches, and the previous
     * totalRows and totalCol stay in place.
     */
    public int getGridSize(int gridSize, int size) {
        if (size <= 2) {
            totalRows = 1;
            totalCol = 2;
        } else if (size <= 3) {
            totalRows = 1;
            totalCol = 3;
        } else if (size <= 4) {
            totalRows = 2;
            totalCol = 2;
        } else if (size <= 6) {
            totalRows = 2;
            totalCol = 3;
        } else if (size <= 9) {
            totalRows = 3;
            totalCol = 3;
        } else if (size <= 12) {
            totalRows = 3;
            totalCol = 4;
        } else if (size <= 16) {
            totalRows = 4;
            totalCol = 4;
        } else if (size <= 20) {
            totalRows = 5;
            totalCol = 4;
        } else if (size <= 25) {
            totalRows = 5;
            totalCol = 5;
        }

        // Width is columns times the cell size plus 10 dp, and height is rows times the cell size
        // plus 40 dp; 3 columns of 80 px give 240 px plus 10 dp. mViewSize must already hold the
        // new cell size, which setViews sets first.
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                totalCol * mViewSize + DesktopItemUtils.convertDpToPixel(mContext, 10F),
                totalRows * mViewSize + DesktopItemUtils.convertDpToPixel(mContext, 40F));

        setLayoutParams(lp);

        setVisibility(VISIBLE);

        return totalGridSize = totalRows * totalCol;
    }

    /**
     * Replaces mViews with fresh copies of the given items plus empty cells and returns that list;
     * mViewSize and iconScaledSize are set before any cell bitmap is built, because
     * setBitmapAndText reads them.
     */
    public ArrayList<DesktopItem> setViews(ArrayList<DesktopItem> objects, int gridSize, int padding) {
        mViewSize = gridSize;

        orientation = getResources().getConfiguration().orientation;

        int x = 0;
        int y = 0;
        int count = 0;

        totalGridSize = getGridSize(gridSize, objects.size());

        mViews = new ArrayList<>();

        mViewPadding = padding;

        iconScaledSize = mViewSize - mViewPadding;

        if (iconBg != null) {
            // The scale starts from the bitmap left by the previous call, so repeated calls
            // rescale an already rescaled background.
            iconBg = Bitmap.createScaledBitmap(iconBg, iconScaledSize, iconScaledSize, true);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLUE);

        for (int i = 0; i < totalGridSize; i++) {

            DesktopItem item = new DesktopItem();

            if (i < objects.size()) {

                // setBitmapAndText writes the new bitmap into the source object and returns that
                // same object, so the caller's item also ends up holding the composed cell bitmap.
                item.icon = setBitmapAndText(objects.get(i)).icon;

                item.mID = objects.get(i).mID;
                item.xP = objects.get(i).xP;
                item.yP = objects.get(i).yP;
                item.xL = objects.get(i).xL;
                item.yL = objects.get(i).yL;
                item.userId = objects.get(i).userId;
                item.label = objects.get(i).label;
                item.infoName = objects.get(i).infoName;
                item.pkg = objects.get(i).pkg;
                item.isLocked = objects.get(i).isLocked;
                item.isHidden =  objects.get(i).isHidden;
                item.type = objects.get(i).type;
                item.resIdName = objects.get(i).resIdName;
                item.parentFolder = objects.get(i).parentFolder;
                item.isCurrentUser = objects.get(i).isCurrentUser;
                item.useMask = objects.get(i).useMask;
                item.view = objects.get(i).view;

            } else {
                item = new DesktopItem();
                item.type = "AppEmpty";
            }

            // items are laid out column by column, totalRows per column
            if (count == totalRows) {
                x += mViewSize;
                y = 0;
                count = 0;
            }

            count++;

            // i % totalRows is 0 exactly at the top of a column, where y was just reset; with 2
            // rows and cell size s, i = 0..3 get (0, 0), (0, s), (s, 0), (s, s).
            if (i % totalRows != 0) {
                y += mViewSize;
            }

            // Stored positions win; only an item with -1 in both coordinates takes the computed
            // slot.
            if (item.xP == -1 && item.yP == -1) {
                item.xP = x;
                item.yP = y;
            }

            mViews.add(item);
        }

        return mViews;
    }

    /**
     * Loads the source picture for the item's type and then composes it into a square bitmap of
     * mViewSize, with the icon inset by half the padding. Types not listed in the switch keep the
     * icon they already carry.
     */
    private DesktopItem setBitmapAndText(DesktopItem object) {
        switch (object.type) {
            case "AppIcon": {
                    if (!object.useTheme) {
                        object.icon = StudioUtils.getAppsBitmap(mContext, object);
                    } else {
                        // Looks up the themed drawable by name in the resources of the package
                        // from AppPreferences2, then loads that id from object.themePackage; every
                        // failure path falls back to the app's own bitmap with useMask set, so it
                        // is drawn over iconBg.
                        if (object.themeResIdName != null && object.themePackage != null && !object.themePackage.equals("")) {
                            try {
                                PackageManager mPackageManager = mContext.getPackageManager();
                                Resources res = mPackageManager.getResourcesForApplication(AppPreferences2.getPkgName(mContext));
                                String themeAppPkg = AppPreferences2.getPkgName(mContext);
                                final int themeAppIconId = res.getIdentifier(object.themeResIdName, "drawable", themeAppPkg);

                                // getIdentifier returns 0 when no drawable has that name, hence
                                // the check for a positive id.
                                if (themeAppIconId > 0)
                                    object.icon = DesktopItemUtils.drawableToBitmap(mContext, DesktopItemUtils.getDrawableFromPkg(mContext, object.themePackage, themeAppIconId), true);
                                else {
                                    object.icon = StudioUtils.getAppsBitmap(mContext, object);
                                    object.useMask = true;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                object.icon = StudioUtils.getAppsBitmap(mContext, object);
                                object.useMask = true;
                            }
                        } else {
                            object.icon = StudioUtils.getAppsBitmap(mContext, object);
                            object.useMask = true;
                        }
                    }
            } break;
            case "SystemIcon":
            case "ContactIcon":
            case "FileFolderIcon":
            case "AppFolderIcon": {

                // The resource name is resolved in this app's own package.
                int iconId = mContext.getResources().getIdentifier(object.resIdName, "drawable", mContext.getPackageName());

                Resources res = getResources();
                object.icon = BitmapFactory.decodeResource(res, iconId);
            } break;
            case "AppAdIcon": {
                // An ad icon keeps the picture it came with; it is sized below.
                if (object.icon != null) {
                    invalidate();
                }
            } break;
        }

        int sizeItem = mViewSize;
        Canvas mCanvas = new Canvas();
        // ARGB_4444 stores four bits per channel, half the memory of ARGB_8888, at the cost of
        // coarser colour.
        Bitmap bitmapResult = Bitmap.createBitmap(sizeItem, sizeItem, Bitmap.Config.ARGB_4444);
        mCanvas.setBitmap(bitmapResult);
        if (object.icon != null) {

            // Masked icons come back at iconBg's size, which setViews has scaled to
            // iconScaledSize; others are scaled to iconScaledSize directly.
            if (iconBg != null && object.useMask) {
                object.icon = getMask(object.icon, iconBg);
            } else {
                object.icon = Bitmap.createScaledBitmap(object.icon, iconScaledSize, iconScaledSize, true);
            }

            // With an 80 px cell and 30 px padding, the 50 px icon lands at (15, 15), leaving 15
            // px on every side.
            mCanvas.drawBitmap(object.icon, mViewPadding / 2, mViewPadding / 2, null);
            if (enableShadow)
                object.icon = IconRecreator.getInstance(mContext).recreateIcon(bitmapResult);
            else
                object.icon = bitmapResult;
        }

        return object;
    }

    /**
     * Shrinks the icon by 18 dp and draws it 9 dp in from the corner of a copy of the background,
     * which centres it when the background is iconScaledSize square. Example: if 18 dp is 36 px
     * and iconScaledSize is 150, the icon becomes 114 px at (18, 18). iconScaledSize must exceed
     * 18 dp in pixels, because createScaledBitmap rejects sizes of zero or less.
     */
    public Bitmap getMask(Bitmap icon, Bitmap iconBg) {

        int actualSize = iconScaledSize - DesktopItemUtils.convertDpToPixel(mContext, 18F);

        int padding = DesktopItemUtils.convertDpToPixel(mContext, 18F) / 2;

        icon = Bitmap.createScaledBitmap(icon, actualSize, actualSize, true);

        int w = iconBg.getWidth(), h = iconBg.getHeight();
        Bitmap bp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas cv = new Canvas(bp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cv.drawBitmap(iconBg, 0, 0, paint);
        cv.drawBitmap(icon, padding, padding, null);

        return bp;
    }

    /**
     * The first cell containing the release point decides: with no menu open, apps and contacts
     * are launched through MainActivity, and other types only report the index. A tap that hits no
     * cell still reports index 0 to the listener.
     */
    @Override
    public void onClick(View v) {
        int pos = 0;
        for (int i = 0; i < mViews.size(); i++) {
            Rect rect = new Rect();
            rect.set(mViews.get(i).xP, mViews.get(i).yP,
                    mViews.get(i).xP + mViewSize,
                    mViews.get(i).yP + mViewSize);
            if (rect.contains(lastTouchUpXY[0], lastTouchUpXY[1]) && !isInDragMode) {
                if (!isMenuVisible) {
                    if (mViews.get(i).type.equals("AppIcon") ||
                            mViews.get(i).type.equals("ContactIcon")) {
                        ((MainActivity) mContext).onItemClickListener(
                                new ListItem(
                                        mViews.get(i).userId,
                                        mViews.get(i).label,
                                        mViews.get(i).type,
                                        mViews.get(i).pkg,
                                        mViews.get(i).infoName,
                                        false,
                                        mViews.get(i).isLocked,
                                        mViews.get(i).isCurrentUser),
                                "");
                    }
                } else {
                    isMenuVisible = false;
                }
                pos = i;
                break;
            }
        }
        mOnViewClickListener.onItemClick(pos, pos);
        hideMenu();
    }

    /**
     * Enters drag mode and locks scrolling, then picks the first widget or icon under the finger;
     * returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        isInDragMode = true;
        folderViewScroll.setScrollingEnabled(false);

        Rect rect = new Rect();

        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppWidget")) {
                // A widget's rectangle starts at the view's current X/Y and ends at its size added
                // to the stored position for the current orientation.
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(),
                            mViews.get(i).view.getWidth() + mViews.get(i).xP,
                            mViews.get(i).view.getHeight() + mViews.get(i).yP);
                else
                    rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(),
                            mViews.get(i).view.getWidth() + mViews.get(i).xL,
                            mViews.get(i).view.getHeight() + mViews.get(i).yL);

                if (rect.contains(lastTouchDownXY[0], lastTouchDownXY[1])) {
                    mViews.get(i).isDraging = true;
                    currentView = mViews.get(i);

                    break;
                }

            } else if (mViews.get(i).type.equals("AppIcon") ||
                    mViews.get(i).type.equals("SystemIcon") ||
                    mViews.get(i).type.equals("ContactIcon") ||
                    mViews.get(i).type.equals("AppFolderIcon")) {

                rect = new Rect();
                rect.set(mViews.get(i).xP, mViews.get(i).yP,
                        mViewSize + mViews.get(i).xP,
                        mViewSize + mViews.get(i).yP);

                // Icons are hit-tested at the latest move point, which ACTION_DOWN sets to the
                // down point.
                if (rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                    mViews.get(i).isDraging = true;
                    currentView = mViews.get(i);
                    currentIndex = i;

                    if (isInDragMode) {
                        // App icons get the app menu and contacts get the file/folder menu; system
                        // and folder icons can be dragged but open no menu.
                        if (mViews.get(i).type.equals("AppIcon")) {
                            createAppMenu(currentIndex,
                                    mViews.get(currentIndex).xP + mViewSize,
                                    mViews.get(currentIndex).yP);
                        } else if (mViews.get(i).type.equals("ContactIcon")) {
                            createFileFolderMenu(currentIndex,
                                    mViews.get(currentIndex).xP + mViewSize,
                                    mViews.get(currentIndex).yP);
                        }

                        // The drag shadow is built from the cell bitmap and then outlined and
                        // blurred in place on its own canvas.
                        tempShadowBitmap = ShadowHelper.getInstance(mContext).createMediumDropShadow(mViews.get(i).icon);

                        if (tempShadowBitmap != null) {
                            Canvas canvas = new Canvas(tempShadowBitmap);
                            ShadowHelper.getInstance(mContext).applyExpensiveOutlineWithBlur(tempShadowBitmap, canvas);
                        }
                    }

                    break;
                }
            }
        }
        invalidate();
        return true;
    }

    private void createFileFolderMenu(int i, int menuX, int menuY) {
        if (fileFolderContextMenu != null) {
            desktopView.removeView(fileFolderContextMenu.getMenu());
        }
        // Any menu choice resets the stored positions of every item in the folder and rebuilds the
        // grid with 80 dp cells and 30 dp padding; the position argument is used as an index into
        // mViews to find the folder, so it must be in range.
        desktopView.fileFolderContextMenu = new ItemContextMenu(mContext, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, int col) {
                List<app.database.DesktopItem> listItem = app.database.DesktopItem.getAll(mViews.get(position).parentFolder, "ASC");
                for (int j = 0; j < listItem.size(); j++) {
                    listItem.get(j).xP = -1;
                    listItem.get(j).yP = -1;
                    listItem.get(j).xL = -1;
                    listItem.get(j).yL = -1;

                    listItem.get(j).save();
                }
                ArrayList<DesktopItem> paddedItems = DesktopItemUtils.getData(mViews.get(position).parentFolder, "ASC");
                setViews(paddedItems, DesktopItemUtils.convertDpToPixel(mContext, 80F),
                        DesktopItemUtils.convertDpToPixel(mContext, 30F));
                invalidate();
            }
        });

        desktopView.addView(desktopView.fileFolderContextMenu.getMenu());
        desktopView.fileFolderContextMenu.createMenu(mViews.get(i));

        int offset[] = new int[2];
        // The menu is shown in screen coordinates, so the view's on-screen origin is added after
        // placing it relative to the cell.
        getLocationOnScreen(offset);

        // The menu starts at the cell's right edge and moves left when 170 dp would cross the
        // view's right edge; with a width of 600, 80 px cells and 340 px for 170 dp, a cell at x
        // 240 gives 320, which becomes 320 - 340 + 80 = 60.
        if (menuX + DesktopItemUtils.convertDpToPixel(mContext, 170F) > getWidth())
            menuX = menuX - DesktopItemUtils.convertDpToPixel(mContext, 170F) + mViewSize;
        else if (menuX > getWidth() / 2) {
            menuX = menuX - DesktopItemUtils.convertDpToPixel(mContext, 170F);
        }

        // Cells in the lower half open the menu above them, by 110 dp plus a quarter cell; cells
        // in the upper half open it just below the cell.
        if (menuY > getHeight() / 2)
            menuY = menuY - (DesktopItemUtils.convertDpToPixel(mContext, 110F) + mViewSize / 4);
        else {
            menuY = menuY + mViewSize;
        }

        desktopView.fileFolderContextMenu.showMenu(menuX + offset[0], menuY + offset[1]);
        isMenuVisible = true;
        // Kept so the next call removes this menu before adding a new one.
        fileFolderContextMenu = desktopView.fileFolderContextMenu;
    }

    private void createAppMenu(int i, int menuX, int menuY) {
        if (contexMenu != null) {
            desktopView.removeView(contexMenu.getMenu());
        }
        // The app menu also learns whether this is the locked-apps folder; any choice resets and
        // rebuilds the folder layout in the same way as the file/folder menu.
        desktopView.appContexMenu = new AppItemMenu((Activity) mContext, isLockedAppsFolder, new OnItemClickListener() {
            @Override
            public void onItemClick(int position, int col) {
                List<app.database.DesktopItem> listItem = app.database.DesktopItem.getAll(mViews.get(position).parentFolder, "ASC");
                for (int j = 0; j < listItem.size(); j++) {
                    listItem.get(j).xP = -1;
                    listItem.get(j).yP = -1;
                    listItem.get(j).xL = -1;
                    listItem.get(j).yL = -1;

                    listItem.get(j).save();
                }
                ArrayList<DesktopItem> paddedItems = DesktopItemUtils.getData(mViews.get(position).parentFolder, "ASC");
                setViews(paddedItems, DesktopItemUtils.convertDpToPixel(mContext, 80F),
                        DesktopItemUtils.convertDpToPixel(mContext, 30F));
                invalidate();
            }
        });

        desktopView.addView(desktopView.appContexMenu.getMenu());
        desktopView.appContexMenu.createMenu(mViews.get(i));

        int offset[] = new int[2];
        getLocationOnScreen(offset);

        if (menuX + DesktopItemUtils.convertDpToPixel(mContext, 170F) > getWidth())
            menuX = menuX - DesktopItemUtils.convertDpToPixel(mContext, 170F) + mViewSize;
        else if (menuX > getWidth() / 2) {
            menuX = menuX - DesktopItemUtils.convertDpToPixel(mContext, 170F);
        }

        // Cells in the lower half lift the app menu by 190 dp plus a quarter cell, more than the
        // file/folder menu's 110 dp.
        if (menuY > getHeight() / 2)
            menuY = menuY - (DesktopItemUtils.convertDpToPixel(mContext, 190F) + mViewSize / 4);
        else {
            menuY = menuY + mViewSize;
        }

        desktopView.appContexMenu.showMenu(menuX + offset[0], menuY + offset[1]);
        isMenuVisible = true;
        contexMenu = desktopView.appContexMenu;
    }

    /**
     * Must be called before setViews, which scales this bitmap and masks icons with it.
     */
    public void setIconBg(Bitmap bg) {
        this.iconBg = bg;
    }

    /**
     * Required before the first long press or release, since both toggle its scrolling.
     */
    public void setFolderViewScroll(LockableScrollView folderViewScroll) {
        this.folderViewScroll = folderViewScroll;
    }

    /**
     * Affects drag-image clamping, what a release does, and the app menu.
     */
    public void setLockedAppsFolder(boolean lockedAppsFolder) {
        this.isLockedAppsFolder = lockedAppsFolder;
    }

}

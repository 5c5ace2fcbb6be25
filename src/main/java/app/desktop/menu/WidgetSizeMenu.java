/*
 * Shows a four-entry menu that grows or shrinks one desktop widget in 30 dp steps. Each new size
 * is written to the in-memory item and, when a stored record was found, to that record, and then
 * the desktop view is asked to redraw its widgets. The constructor reads the screen bounds and
 * looks up the stored record once, and later clicks reuse both. As in the other menus, createMenu
 * fills the rows, showMenu places the container and every click ends in hideMenu, which removes
 * the rows. Unlike them, this hideMenu leaves the desktop view alone and keeps no showing flag.
 */
package app.desktop.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.util.StudioUtils;

import desktop.CustomViews.DesktopView;

import app.desktop.model.DesktopItem;
import app.desktop.model.MenuRow;

import java.util.ArrayList;

public class WidgetSizeMenu implements View.OnClickListener {
    private Context context;
    private View viewContainer;
    private LinearLayout menu;
    private TextView titleTv;
    private DesktopItem viewItem;
    private app.database.DesktopItem widget;
    private DesktopView desktopView;
    /**
     * Read once at construction; screen_width comes from getHeightOrWidth with false and
     * screen_height with true, and the grow limits use these stored values.
     */
    int screen_width, screen_height;

    public WidgetSizeMenu(Context context, DesktopItem viewItem, DesktopView desktopView) {
        this.context = context;
        screen_width = StudioUtils.getHeightOrWidth(context, false);
        screen_height = StudioUtils.getHeightOrWidth(context, true);
        // May be null; each resize then updates only viewItem and nothing is saved.
        widget = app.database.DesktopItem.getSystemWidget("Widgets", viewItem.isSystemWidget, viewItem.widgetId, "ASC");
        this.viewItem = viewItem;
        this.desktopView = desktopView;

        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);

        ImageView infoIv = viewContainer.findViewById(R.id.item_info);
        infoIv.setImageResource(R.drawable.cross_n);
        titleTv = viewContainer.findViewById(R.id.item_lable);

        infoIv.setOnClickListener(this);
        // -1 marks the icon, and onClick does nothing for it except hide the menu.
        infoIv.setTag(-1);
        menu.removeAllViews();
    }

    public void hideMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
    }

    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }

    public View getMenu() {
        return viewContainer;
    }

    @Override
    public void onClick(View v) {
        // Row tags 0 to 3 follow the order of texts in createMenu: increase width, decrease width,
        // increase height, decrease height.
        if ((Integer) v.getTag() != -1) {
            switch ((int) v.getTag()) {
                case 0:
                    increaseWidth();
                    break;
                case 1:
                    decreaseWidth();
                    break;
                case 2:
                    increaseHeight();
                    break;
                case 3:
                    decreaseHeight();
                    break;
            }
        }
        // Also runs for the icon click and after a limit toast, so the menu closes in every case.
        hideMenu();
    }

    private void decreaseHeight() {
        // The floor compares the converted size with 180 while the step is in dp; if
        // convertDpToPixel returns 200 for a height of 100, the height drops to 70, and a second
        // shrink is allowed only if 70 still converts to more than 180.
        if (StudioUtils.convertDpToPixel(viewItem.widgetHeightDp, context) > 180) {
            viewItem.widgetHeightDp = viewItem.widgetHeightDp - 30;
            if (widget != null) {
                widget.widgetHeightDp = viewItem.widgetHeightDp;
                widget.save();
            }
            // Runs only when the size changed; a rejected step shows a toast and leaves the layout
            // untouched.
            desktopView.refreshWidgets(true);
        } else {
            Toast.makeText(context, "Min height limit reached", Toast.LENGTH_LONG).show();
        }
    }

    private void decreaseWidth() {
        if (StudioUtils.convertDpToPixel(viewItem.widgetWidthDp, context) > 180) {
            viewItem.widgetWidthDp = viewItem.widgetWidthDp - 30;
            if (widget != null) {
                widget.widgetWidthDp = viewItem.widgetWidthDp;
                widget.save();
            }
            desktopView.refreshWidgets(true);
        } else {
            Toast.makeText(context, "Min width limit reached", Toast.LENGTH_LONG).show();
        }
    }

    private void increaseHeight() {
        // The check runs before the add, so the last allowed step can land past the screen_height
        // - 180 line by up to one step.
        if (StudioUtils.convertDpToPixel(viewItem.widgetHeightDp, context) < (screen_height - 180)) {
            viewItem.widgetHeightDp = viewItem.widgetHeightDp + 30;
            if (widget != null) {
                widget.widgetHeightDp = viewItem.widgetHeightDp;
                widget.save();
            }
            desktopView.refreshWidgets(true);
        } else {
            Toast.makeText(context, "Max height limit reached", Toast.LENGTH_LONG).show();
        }
    }

    private void increaseWidth() {
        // Same rule as increaseHeight, measured against screen_width.
        if (StudioUtils.convertDpToPixel(viewItem.widgetWidthDp, context) < (screen_width - 180)) {
            viewItem.widgetWidthDp = viewItem.widgetWidthDp + 30;
            if (widget != null) {
                widget.widgetWidthDp = viewItem.widgetWidthDp;
                widget.save();
            }
            desktopView.refreshWidgets(true);
        } else {
            Toast.makeText(context, "Max width limit reached", Toast.LENGTH_LONG).show();
        }
    }

    public void createMenu() {
        titleTv.setText(R.string.widgetMenu);

        ArrayList<MenuRow> menuItemList = new ArrayList<>();
        String[] texts = {context.getString(R.string.increase_width), context.getString(R.string.decrease_width),
                context.getString(R.string.increase_height), context.getString(R.string.decrease_height)};
        int[] icon = {R.drawable.increase_width, R.drawable.decrease_width,
                R.drawable.increase_height, R.drawable.decrease_height};
        for (int i = 0; i < texts.length; i++) {
            MenuRow menuItem = new MenuRow();
            menuItem.label = texts[i];
            menuItem.icon = icon[i];
            menuItemList.add(menuItem);
        }

        // adding all menu items to the menu
        for (int i = 0; i < menuItemList.size(); i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View menuItem;
            // With four rows, indexes 0 to 2 use the plain item layout and index 3 the last-item
            // layout, whose divider is then hidden.
            if (i < (menuItemList.size() - 1)) {
                menuItem = layoutInflater.inflate(R.layout.menu_item, null, false);
            } else {
                menuItem = layoutInflater.inflate(R.layout.last_desktop_menu_item, null, false);
            }
            TextView textView = menuItem.findViewById(R.id.item_text);
            textView.setText(menuItemList.get(i).label);
            View imageView = menuItem.findViewById(R.id.item_image);
            imageView.setBackgroundResource(menuItemList.get(i).icon);
            menu.addView(menuItem);
            if (i == menuItemList.size() - 1) {
                menuItem.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
            }

            // The index tag is what onClick switches on.
            menuItem.setTag(i);
            menuItem.setOnClickListener(this);
        }
    }
}

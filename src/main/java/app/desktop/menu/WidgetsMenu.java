/*
 * Shows a two-entry menu for adding a widget to the desktop, either through the activity's system
 * widget picker or through a dialog of the launcher's own widgets. It follows the same cycle as
 * the wallpaper menu: createMenu fills the rows, showMenu places the container and sets the
 * showing flag, and each click runs its action and then hideMenu. That call also hides the desktop
 * view's menu and strips the rows, while hideWidgetMenu closes only this container.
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
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.dialog.WidgetsDialog;

import desktop.CustomViews.DesktopView;

import app.desktop.model.MenuRow;

import java.util.ArrayList;
import java.util.List;

public class WidgetsMenu implements View.OnClickListener {
    private Context context;
    private View viewContainer;
    private LinearLayout menu;
    private TextView titleTv;
    private DesktopView desktopView;
    private boolean isWidgetsMenuShowing = false;

    public WidgetsMenu(Context context, DesktopView desktopView) {
        this.context = context;

        this.desktopView = desktopView;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);

        // ll_main is made invisible, which keeps its space, before any rows are added.
        viewContainer.findViewById(R.id.ll_main).setVisibility(View.INVISIBLE);
        menu = viewContainer.findViewById(R.id.menu_container);

        ImageView infoIv = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);

        infoIv.setOnClickListener(this);
        // The -1 tag sends icon clicks to startInfoActivity; createMenu tags the rows 0 and 1.
        infoIv.setTag(-1);
        menu.removeAllViews();
    }

    public void hideMenu() {
        menu.removeAllViews();
        desktopView.hideMenu();
        viewContainer.setVisibility(View.GONE);
        isWidgetsMenuShowing = false;
    }

    public void hideWidgetMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
        isWidgetsMenuShowing = false;
    }

    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
        isWidgetsMenuShowing = true;
    }

    public View getMenu() {
        return viewContainer;
    }

    @Override
    public void onClick(View v) {
        // Tag 0 is the System row and tag 1 the Launcher row, matching the order built in
        // createMenu.
        if ((Integer) v.getTag() != -1) {
            switch ((int) v.getTag()) {
                case 0:
                    systemWidgets();
                    break;
                case 1:
                    //launcher Widgets
                    launcherWidgets();
                    break;
            }
        } else {
            startInfoActivity();
        }
        // Runs after every action and after the icon click, so createMenu must run again before
        // the next show.
        hideMenu();
    }

    private void launcherWidgets() {
        WidgetsDialog widgetsDialog = new WidgetsDialog(context);
        widgetsDialog.showDialog();
    }

    private void systemWidgets() {
        // The cast and the picker call are both inside the try, so a context of another type, or
        // any exception from selectWidget, ends in a toast instead of a crash.
        try {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.selectWidget();
        } catch (Exception e) {
            Toast.makeText(context, "Something went wrong !", Toast.LENGTH_LONG).show();
        }
    }

    public void createMenu() {
        // The title reuses the desktop menu string.
        titleTv.setText(R.string.desktopMenu);
        List<MenuRow> menuItemList = new ArrayList<>();
        int[] icon = {R.drawable.widget_icon, R.drawable.widget_icon};
        for (int i = 0; i < 2; i++) {
            MenuRow menuItem = new MenuRow();
            if (i == 0) {
                menuItem.label = context.getString(R.string.system);
                menuItem.icon = icon[i];
            } else {
                menuItem.label = context.getString(R.string.launcher);
                menuItem.icon = icon[i];
            }
            menuItemList.add(menuItem);
        }

        // adding all menu items to the menu
        for (int i = 0; i < menuItemList.size(); i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View menuItem;
            // With two rows there is no middle layout: index 0 takes the first-item layout and
            // index 1 the last-item layout with the rounded bottom background and hidden divider.
            if (i == 0) {
                menuItem = layoutInflater.inflate(R.layout.first_white_desktop_menu_item, null, false);
            } else {
                menuItem = layoutInflater.inflate(R.layout.last_desktop_menu_item, null, false);
                menuItem.findViewById(R.id.rl_main).setBackgroundResource(R.drawable.white_bottom_rounded_corner_bg);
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

    public void startInfoActivity() {
        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }

    public boolean isWidgetsMenuShowing() {
        return isWidgetsMenuShowing;
    }
}

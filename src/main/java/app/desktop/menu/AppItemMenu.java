/*
 * Context menu for an app shortcut on the desktop, offering open, remove or unlock, uninstall,
 * change icon and, for masked icons, tint. createMenu picks the row set from the item's useMask
 * and isLocked flags and from isLockedAppsFolder. Each row's index doubles as its tag, which
 * onClick maps to an action before hiding the menu. Actions on locked apps go through a PIN
 * dialog, while plain removal edits the item in place and notifies onViewItemClickListener. The
 * header area, tagged -1, opens the system settings page for the app's package.
 */
package app.desktop.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.listener.OnItemClickListener;
import app.desktop.model.DesktopItem;
import app.desktop.model.MenuRow;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.dialog.ColorPickerDialog;
import com.syvinor.studio.dialog.IconPickerDialog;
import com.syvinor.studio.dialog.PinDialog;
import com.syvinor.studio.model2.AppInfo;
import com.syvinor.studio.model2.ListItem;
import com.syvinor.studio.util.AppPreferences2;

import java.util.ArrayList;

public class AppItemMenu implements View.OnClickListener {
    private Activity context;
    private LinearLayout menu;
    private View viewContainer;
    private TextView titleTv;
    private DesktopItem viewItem;
    /**
     * Told when a plain removal finishes, and also handed to the PIN dialog and to MainActivity's
     * uninstall flow.
     */
    private OnItemClickListener onViewItemClickListener;
    /**
     * True when this menu serves the locked apps folder. Together with the item's isLocked flag,
     * it turns row 1 from remove into unlock.
     */
    private boolean isLockedAppsFolder = false;

    public AppItemMenu(Activity context, boolean isLockedAppsFolder, OnItemClickListener onViewItemClickListener) {
        this.context = context;
        this.isLockedAppsFolder = isLockedAppsFolder;
        this.onViewItemClickListener = onViewItemClickListener;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        LinearLayout mainLl = viewContainer.findViewById(R.id.ll_main);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        // Here the whole header area, not an info icon, is the click target. Its -1 tag sends
        // onClick to startInfoActivity.
        mainLl.setOnClickListener(this);
        mainLl.setTag(-1);
        menu.removeAllViews();
    }

    private void changeIcon() {
        // Changing an icon needs an applied theme: a stored theme package name and a non-empty
        // list of theme icons on MainActivity. Without both, a toast asks the user to apply one
        // first.
        if (AppPreferences2.getPkgName(context) == null || ((MainActivity) context).themeAppIcons.size() <= 0) {
            Toast.makeText(context, context.getString(R.string.apply_theme_first), Toast.LENGTH_LONG).show();
            return;
        }
        new IconPickerDialog(context, viewItem).showDialog();
    }

    private ArrayList<MenuRow> getAppMenu() {
        ArrayList<MenuRow> menuItems = new ArrayList<>();
        int[] icons;
        String[] labels;
        // Row order must stay the same across all three variants because onClick dispatches on
        // position: 0 open, 1 remove or unlock, 2 uninstall, 3 change icon, 4 tint. Unmasked items
        // get only four rows, so tint at index 4 can only be reached for masked icons.
        if (viewItem.useMask) {
            if (viewItem.isLocked && isLockedAppsFolder) {
                icons = new int[]{R.drawable.folder_icon, R.drawable.unlocked_icon, R.drawable.uninstall, R.drawable.theme_black, R.drawable.tint};
                labels = new String[]{context.getString(R.string.open), context.getString(R.string.unlock_app), context.getString(R.string.uninstall), context.getString(R.string.change_icon), context.getString(R.string.tint_color)};
            } else {
                icons = new int[]{R.drawable.folder_icon, R.drawable.remove, R.drawable.uninstall, R.drawable.theme_black, R.drawable.tint};
                labels = new String[]{context.getString(R.string.open), context.getString(R.string.remove), context.getString(R.string.uninstall), context.getString(R.string.change_icon), context.getString(R.string.tint_color)};
            }
        } else {
            icons = new int[]{R.drawable.folder_icon, R.drawable.remove, R.drawable.uninstall, R.drawable.theme_black};
            labels = new String[]{context.getString(R.string.open), context.getString(R.string.remove), context.getString(R.string.uninstall), context.getString(R.string.change_icon)};
        }
        // Icons are read by the labels' index, so both arrays must have the same length and order.
        for (int i = 0; i < labels.length; i++) {
            MenuRow menuItem = new MenuRow();
            menuItem.label = labels[i];
            menuItem.icon = icons[i];
            menuItems.add(menuItem);
        }
        return menuItems;
    }

    /**
     * Builds a ListItem of type AppIcon and passes an empty string as the second argument, where
     * the other item menu passes the item's time.
     */
    private void open() {
        ((MainActivity) context).onItemClickListener(new ListItem(viewItem.userId, viewItem.label, "AppIcon", viewItem.pkg, viewItem.infoName, false, viewItem.isLocked, viewItem.isCurrentUser), "");
    }

    private void removeItem() {
        // A locked app shown in the locked folder is not deleted here. Its row 1 is labelled
        // unlock, and the PIN dialog handles the unlock_app action instead.
        if (viewItem.isLocked && isLockedAppsFolder) {
            removeLockedApp("unlock_app", new AppInfo(viewItem.mID, viewItem.userId, viewItem.label, viewItem.pkg, viewItem.infoName, viewItem.isHidden, viewItem.isLocked, viewItem.isCurrentUser));
            return;
        }
        app.database.DesktopItem.deleteItem(viewItem);
        viewItem.type = "AppEmpty";
        if (viewItem.icon != null) {
            viewItem.icon.recycle();
            viewItem.icon = null;
        }
        // Called only after the item has been emptied, so the listener sees the AppEmpty state.
        // The 0, 0 arguments are fixed.
        onViewItemClickListener.onItemClick(0, 0);
    }

    private void removeLockedApp(String action, AppInfo menuDesktopItem) {
        new PinDialog(context, menuDesktopItem, -1, action, onViewItemClickListener).showDialog();
    }

    private void startInfoActivity(String pkg) {
        try {
            // Opens the system app details page for the package. If starting it throws any
            // exception, the general manage applications screen is opened instead.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + pkg));
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
        }
    }

    private void tint() {
        // Tint needs the tint setting turned on. The picker is given the item and the
        // desktopItemTintPicker key.
        if (AppPreferences2.getIsTintEnabled(context)) {
            new ColorPickerDialog(context, viewItem, "Choose tint color", "desktopItemTintPicker").showDialog();
        } else {
            Toast.makeText(context, "Please enable tint from settings", Toast.LENGTH_LONG).show();
        }
    }

    private void unInstallApp() {
        AppInfo item = new AppInfo(viewItem.mID, viewItem.userId, viewItem.label, viewItem.pkg, viewItem.infoName, viewItem.isHidden, viewItem.isLocked, viewItem.isCurrentUser);
        // appToBeDeleted is set on MainActivity before uninstallApp starts, so the record is in
        // place for the uninstall flow. Locked apps always go through the PIN dialog, whether or
        // not this is the locked folder.
        if (!viewItem.isLocked) {
            ((MainActivity) context).appToBeDeleted = item;
            ((MainActivity) context).uninstallApp(viewItem.pkg, onViewItemClickListener);
        } else {
            removeLockedApp("uninstall_app", item);
        }
    }

    /**
     * Rows are appended, so the container must be empty, as it is after construction or hideMenu.
     */
    public void createMenu(DesktopItem item) {
        viewItem = item;
        titleTv.setText(item.label);
        ArrayList<MenuRow> menuItems = getAppMenu();
        for (int i = 0; i < menuItems.size(); i++) {
            View v;
            LayoutInflater inflater = LayoutInflater.from(context);
            if (i < menuItems.size() - 1) {
                v = inflater.inflate(R.layout.menu_item, null, false);
            } else {
                v = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
            }
            ((TextView) v.findViewById(R.id.item_text)).setText(menuItems.get(i).label);
            v.findViewById(R.id.item_image).setBackgroundResource(menuItems.get(i).icon);
            menu.addView(v);
            if (i == menuItems.size() - 1) {
                v.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
            }
            v.setTag(i);
            v.setOnClickListener(this);
        }
    }

    public View getMenu() {
        return viewContainer;
    }

    public void hideMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
    }

    public void onClick(View view) {
        // Tags other than -1 are row indexes. hideMenu runs after every click and clears the rows,
        // so createMenu is needed before the menu is shown again.
        if ((Integer) view.getTag() != -1) {
            switch ((Integer) view.getTag()) {
                case 0:
                    open();
                    break;
                case 1:
                    removeItem();
                    break;
                case 2:
                    unInstallApp();
                    break;

                case 3:
                    changeIcon();
                    break;
                case 4:
                    tint();
                    break;
            }
        } else {
            startInfoActivity(viewItem.pkg);
        }
        hideMenu();
    }

    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }
}

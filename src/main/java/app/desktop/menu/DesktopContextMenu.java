/*
 * Builds and runs the desktop's own context menu. The constructor inflates a shared context-menu
 * layout and wires the info button. createMenu fills the layout with six fixed rows, and showMenu
 * positions the container that getMenu hands to the caller. Each row carries its index as a tag,
 * and onClick maps that index to an action: toggling one of three mutually exclusive side menus
 * owned by DesktopView, opening a dialog, or opening launcher settings. hideMenu empties the rows,
 * so createMenu has to run again before the next showMenu.
 */
package app.desktop.menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.dialog.CreateFolderDialog;
import com.syvinor.studio.dialog.DesktopShortcutDialog;

import app.desktop.model.MenuRow;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;

public class DesktopContextMenu implements View.OnClickListener {

    private final DesktopView desktopView;
    /**
     * Created once in the constructor; the desktop-icons dialog receives this same editor together
     * with the preferences it came from.
     */
    public SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private View viewContainer;
    private LinearLayout menu;
    private TextView titleTv;

    private Activity context;

    public DesktopContextMenu(Activity context, DesktopView desktopView) {
        this.desktopView = desktopView;
        this.context = context;

        // Inflated with no parent, so the container is attached nowhere until the caller adds the
        // view returned by getMenu to its own layout.
        viewContainer = LayoutInflater.from(this.context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);


        infoBtn.setOnClickListener(this);
        // tag -1 marks the info button
        infoBtn.setTag(Integer.valueOf(-1));

        // Clears any rows the layout already holds, so createMenu starts from an empty container.
        menu.removeAllViews();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = sharedPreferences.edit();

    }

    /**
     * Hides the wallpaper and customize menus if they are showing, so at most one of the three
     * side menus is open. The widgets menu is then created only when it is absent or not showing,
     * so a second tap while it is open does nothing.
     */
    private void addWidgets() {
        if (desktopView.wallpaperMenu != null && desktopView.wallpaperMenu.isWallpaperMenuShowing()) {
            desktopView.wallpaperMenu.hideWallpaperMenu();
        }
        if (desktopView.customizeMenu != null && desktopView.customizeMenu.isCustomizeMenuShowing()) {
            desktopView.customizeMenu.hideCustomizeMenu();
        }

        if (desktopView.widgetsMenu == null) {
            desktopView.createWidgetsMenu();
        } else if (!desktopView.widgetsMenu.isWidgetsMenuShowing()) {
            desktopView.createWidgetsMenu();
        }
    }

    private void createFolder() {
        new CreateFolderDialog(context, desktopView).showDialog();
    }

    /**
     * Same pattern as addWidgets for the customize menu: hide the widgets and wallpaper panels
     * first, then create customize only if it is not already visible.
     */
    private void customize() {
        if (desktopView.widgetsMenu != null && desktopView.widgetsMenu.isWidgetsMenuShowing()) {
            desktopView.widgetsMenu.hideWidgetMenu();
        }
        if (desktopView.wallpaperMenu != null && desktopView.wallpaperMenu.isWallpaperMenuShowing()) {
            desktopView.wallpaperMenu.hideWallpaperMenu();
        }

        if (desktopView.customizeMenu == null) {
            desktopView.createCustomizeMenu();
        } else if (!desktopView.customizeMenu.isCustomizeMenuShowing()) {
            desktopView.createCustomizeMenu();
        }
    }

    private void desktopIcons() {
        new DesktopShortcutDialog(context, sharedPreferences, editor).showDialog();
    }


    /**
     * Same pattern for the wallpaper menu. For example, with the widgets menu open, tapping
     * Wallpapers hides widgets, leaves customize alone because it is not showing, and creates the
     * wallpaper menu.
     */
    private void wallpapers() {
        if (desktopView.widgetsMenu != null && desktopView.widgetsMenu.isWidgetsMenuShowing()) {
            desktopView.widgetsMenu.hideWidgetMenu();
        }
        if (desktopView.customizeMenu != null && desktopView.customizeMenu.isCustomizeMenuShowing()) {
            desktopView.customizeMenu.hideCustomizeMenu();
        }

        if (desktopView.wallpaperMenu == null) {
            desktopView.createWallpaperMenu();
        } else if (!desktopView.wallpaperMenu.isWallpaperMenuShowing()) {
            desktopView.createWallpaperMenu();
        }
    }

    /**
     * Rows are appended, not replaced, so calling this twice without hideMenu in between lists
     * every entry twice. The icon array and the index chain below fix the row order, and onClick
     * uses the same indices, so reordering one means reordering the other.
     */
    public void createMenu() {
        titleTv.setText(R.string.desktopMenu);
        ArrayList<MenuRow> list = new ArrayList<MenuRow>();


        int[] icon = new int[]{R.drawable.customize, R.drawable.change_bg, R.drawable.widget_icon, R.drawable.desktop_icon, R.drawable.folder_icon, R.drawable.settings_black};

        for (int i = 0; i < icon.length; i++) {
            MenuRow menuItem = new MenuRow();
            if (i == 0) {
                menuItem.label = context.getString(R.string.customize);
                menuItem.icon = icon[i];
            } else if (i == 1) {
                menuItem.label = context.getString(R.string.wallpapers);
                menuItem.icon = icon[i];
            } else if (i == 2) {

                menuItem.label = context.getString(R.string.add_widgets);
                menuItem.icon = icon[i];
            } else if (i == 3) {
                menuItem.label = context.getString(R.string.desktop_icons);
                menuItem.icon = icon[i];
            } else if (i == 4) {
                menuItem.label = context.getString(R.string.create_folder);
                menuItem.icon = icon[i];
            } else {
                menuItem.label = context.getString(R.string.settings_launcher);
                menuItem.icon = icon[i];
            }

            list.add(menuItem);

        }

        // Every row except the last uses the regular item layout. The last row uses its own layout
        // and also has its divider hidden; with six rows, only index 5 gets both.
        for (int i = 0; i < list.size(); i++) {

            View v;
            if (i < list.size() - 1) {
                v = LayoutInflater.from(context).inflate(R.layout.menu_item, null, false);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.last_desktop_menu_item, null, false);
            }
            ((TextView) v.findViewById(R.id.item_text)).setText(list.get(i).label);
            v.findViewById(R.id.item_image).setBackgroundResource(list.get(i).icon);

            // The right arrow marks rows 0 to 2, the ones that open side menus rather than
            // dialogs.
            if (i == 0 || i == 1 || i == 2) {
                v.findViewById(R.id.iv_right_arrow).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.iv_right_arrow).setVisibility(View.GONE);
            }

            menu.addView(v);

            if (i == list.size() - 1) {
                v.findViewById(R.id.item_divider).setVisibility(View.INVISIBLE);
            }
            v.setTag(Integer.valueOf(i));
            v.setOnClickListener(this);
        }
    }


    public View getMenu() {
        return viewContainer;
    }

    /**
     * Besides clearing its rows and hiding its own container, this also tells DesktopView to hide
     * its menu, which the folder, item and system-icon menus do not do.
     */
    public void hideMenu() {
        menu.removeAllViews();
        desktopView.hideMenu();
        viewContainer.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        // Tag -1 is the info button; any other tag is a row index from createMenu. The cast relies
        // on every view registered with this listener carrying an Integer tag.
        if (((Integer) view.getTag()).intValue() != -1) {
            switch (((Integer) view.getTag()).intValue()) {
                case 0:
                    customize();
                    break;

                case 1:
                    wallpapers();
                    break;

                case 2:
                    addWidgets();
                    break;

                case 3:
                    desktopIcons();
                    break;

                case 4:
                    createFolder();
                    break;

                case 5:
                    ((MainActivity) context).openLauncherSettings();
                    break;

            }
        } else {
            startInfoActivity();
        }
        // the first three entries open side menus, so the context menu stays open for them
        if ((((Integer) view.getTag()).intValue() != 0) && (((Integer) view.getTag()).intValue() != 1) && (((Integer) view.getTag()).intValue() != 2)) {

            // The info button reaches this too, since -1 is not 0, 1 or 2.
            hideMenu();
        }
    }

    /**
     * setX and setY place the container relative to its parent, so x and y must be in that
     * parent's coordinate space.
     */
    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);

        viewContainer.setX(x);
        viewContainer.setY(y);

    }

    public void startInfoActivity() {
        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }
}

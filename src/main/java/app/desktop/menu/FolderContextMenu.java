/*
 * Shows the menu for a desktop folder, titled with the folder's label, with five rows: open,
 * rename, remove, add apps and change icon. As in the desktop menu, createMenu tags each row with
 * its index, and onClick maps that index to an action. onClick then always calls hideMenu, which
 * empties the rows, so createMenu must run again before the next showMenu. Every action works on
 * the DesktopItem passed to the constructor, identified by its label.
 */
package app.desktop.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.AppsListActivity;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.dialog.RenameFolderDialog;
import com.syvinor.studio.util.AppConstants;

import app.desktop.DesktopItemUtils;
import app.desktop.model.DesktopItem;
import app.desktop.model.MenuRow;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;

public class FolderContextMenu implements View.OnClickListener {

    /**
     * The folder this menu acts on; its label is the key for opening, renaming, counting and
     * deleting the folder.
     */
    private final DesktopItem viewItem;
    private final DesktopView desktopView;
    private View viewContainer;
    private LinearLayout menu;
    private TextView titleTv;

    private Context context;

    /**
     * The context must be an Activity for add apps and a MainActivity for change icon, since those
     * paths cast it.
     */
    public FolderContextMenu(Context context, DesktopItem item, DesktopView desktopView) {
        viewItem = item;
        this.desktopView = desktopView;
        this.context = context;

        viewContainer = LayoutInflater.from(this.context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);


        infoBtn.setOnClickListener(this);
        // tag -1 marks the info button
        infoBtn.setTag(Integer.valueOf(-1));

        menu.removeAllViews();
    }

    public void createMenu() {
        titleTv.setText(viewItem.label);
        ArrayList<MenuRow> list = new ArrayList<MenuRow>();


        // The icon order fixes row indices 0 to 4, which must line up with the switch in onClick.
        int[] icon = new int[]{R.drawable.folder_icon, R.drawable.rename_icon, R.drawable.remove, R.drawable.add_apps_icon, R.drawable.theme_black};

        for (int i = 0; i < icon.length; i++) {
            MenuRow menuItem = new MenuRow();
            if (i == 0) {
                menuItem.label = context.getString(R.string.open);
                menuItem.icon = icon[i];
            } else if (i == 1) {
                menuItem.label = context.getString(R.string.rename);
                menuItem.icon = icon[i];
            } else if (i == 2) {
                menuItem.label = context.getString(R.string.remove);
                menuItem.icon = icon[i];
            } else if (i == 3) {
                menuItem.label = context.getString(R.string.add_apps);
                menuItem.icon = icon[i];
            } else {
                menuItem.label = context.getString(R.string.change_icon);
                menuItem.icon = icon[i];
            }

            list.add(menuItem);

        }

        for (int i = 0; i < list.size(); i++) {

            View v;
            // The last row uses its own layout and has its divider hidden; the others use the
            // regular item layout.
            if (i < list.size() - 1) {
                v = LayoutInflater.from(context).inflate(R.layout.menu_item, null, false);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.last_desktop_menu_item, null, false);
            }
            ((TextView) v.findViewById(R.id.item_text)).setText(list.get(i).label);
            v.findViewById(R.id.item_image).setBackgroundResource(list.get(i).icon);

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
     * Only clears the rows and hides this container; it does not notify DesktopView.
     */
    public void hideMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        if (((Integer) view.getTag()).intValue() != -1) {
            switch (((Integer) view.getTag()).intValue()) {
                case 0:
                    openItem();
                    break;

                case 1:
                    renameItem();
                    break;

                case 2:
                    removeItem();
                    break;

                case 3:
                    addApps();
                    break;

                case 4:
                    chageIcon();
                    break;

            }
        } else {
            startInfoActivity();
        }
        // Runs for every tag, the info button included, so the menu closes after any choice.
        hideMenu();
    }

    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);

        viewContainer.setX(x);
        viewContainer.setY(y);

    }

    /**
     * Counts the items stored under the folder's label and opens the app list only while that
     * count is below 20. With 19 items the activity starts with isAddApps true and the folder
     * name; with 20 the limit toast is shown instead. The result returns under the request code
     * ADD_APPS_TO_FOLDER_LIST_ACTIVITY.
     */
    private void addApps() {

        ArrayList<DesktopItem> desktopApps = DesktopItemUtils.getData(viewItem.label, "ASC");
        if (desktopApps.size() < 20) {
            ((Activity) context).startActivityForResult(new Intent(context, AppsListActivity.class)
                    .putExtra("isAddApps", true)
                    .putExtra("folderName", viewItem.label), AppConstants.ADD_APPS_TO_FOLDER_LIST_ACTIVITY);
        } else {
            Toast.makeText(context, R.string.shortcut_limit_reached, Toast.LENGTH_SHORT).show();
        }

    }

    private void chageIcon() {
        ((MainActivity) context).changeFolderIconDialog(viewItem);
    }

    private void openItem() {
        desktopView.createFolderWindow(viewItem.label);
    }

    /**
     * Deletes the folder record by label first, then turns the in-memory item into an empty slot.
     * The icon is recycled and set to null so the released object is not drawn again.
     */
    private void removeItem() {
        app.database.DesktopItem.deleteAppFolder(viewItem.label);

        viewItem.type = "AppEmpty";
        if (viewItem.icon != null) {
            viewItem.icon.recycle();
            viewItem.icon = null;
        }
    }

    private void renameItem() {
        new RenameFolderDialog(context, viewItem.label, desktopView).showDialog();
    }

    public void startInfoActivity() {
        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }
}

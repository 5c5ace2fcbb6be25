/*
 * Shows the menu for a built-in desktop icon, choosing rows by comparing the item's label with
 * localized strings for the recycle bin, this PC and locked apps. Rows 0 and 1 are always open and
 * remove. Row 2, and the recycle bin's row 3, differ per icon, so onClick repeats the label checks
 * to decide what index 2 means. Each row's tag is its index, and every click ends in hideMenu,
 * which empties the rows, so createMenu must run before each showMenu.
 */
package app.desktop.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.dialog.EmptyRecycleBinDialog;
import com.syvinor.studio.dialog.PinDialog;
import com.syvinor.studio.dialog.RecycleBinPropertiesDialog;
import com.syvinor.studio.dialog.SystemDetailsDialog;
import com.syvinor.studio.model2.ListItem;
import com.syvinor.studio.util.StudioUtils;

import app.desktop.DesktopItemUtils;
import app.desktop.model.DesktopItem;
import app.desktop.model.MenuRow;

import desktop.CustomViews.DesktopView;

import java.io.File;
import java.util.ArrayList;

public class SystemIconContextMenu implements View.OnClickListener {

    private View viewContainer;
    private LinearLayout menu;
    private TextView titleTv;
    private Activity context;
    private DesktopView desktopView;
    /**
     * Set by createMenu; its label selects both the rows that are built and the actions they run.
     */
    private DesktopItem viewItem;

    public SystemIconContextMenu(Activity context, DesktopView desktopView) {


        this.context = context;
        this.desktopView = desktopView;

        viewContainer = LayoutInflater.from(this.context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);


        infoBtn.setOnClickListener(this);
        // tag -1 marks the info button
        infoBtn.setTag(Integer.valueOf(-1));

        menu.removeAllViews();
    }

    public void createMenu(DesktopItem item) {

        this.viewItem = item;
        titleTv.setText(viewItem.label);
        ArrayList<MenuRow> list = new ArrayList<MenuRow>();
        int count;

        int[] icon;
        String[] title;

        // Labels are compared with string resources in the current locale, so an item gets the
        // special rows only when its label equals that text exactly. The recycle bin gets four
        // rows, this PC and locked apps get three, and anything else gets two.
        if (viewItem.label.equals(context.getString(R.string.recycle_bin))) {
            count = 4;
            icon = new int[]{R.drawable.folder_icon, R.drawable.remove, R.drawable.recycle_bin, R.drawable.properties};
            title = new String[]{context.getString(R.string.open),
                    context.getString(R.string.remove),
                    context.getString(R.string.empty_recycle_bin),
                    context.getString(R.string.properties)};

        } else if (viewItem.label.equals(context.getString(R.string.this_pc))) {
            count = 3;
            icon = new int[]{R.drawable.folder_icon, R.drawable.remove, R.drawable.properties};
            title = new String[]{context.getString(R.string.open),
                    context.getString(R.string.remove),
                    context.getString(R.string.properties)};

        } else if (viewItem.label.equals(context.getString(R.string.locked_apps))) {
            count = 3;
            icon = new int[]{R.drawable.folder_icon, R.drawable.remove,
                    R.drawable.unlocked_icon};
            title = new String[]{context.getString(R.string.open),
                    context.getString(R.string.remove),
                    context.getString(R.string.unlock_apps)};
        } else {
            icon = new int[]{R.drawable.folder_icon, R.drawable.remove};
            title = new String[]{context.getString(R.string.open),
                    context.getString(R.string.remove),
            };
            count = 2;
        }


        // count must equal the length of both arrays chosen above, and it does in every branch,
        // for example 4 for the recycle bin; a larger value would index past the arrays.
        for (int i = 0; i < count; i++) {
            MenuRow menuItem = new MenuRow();

            menuItem.label = title[i];
            menuItem.icon = icon[i];

            list.add(menuItem);

        }

        for (int i = 0; i < list.size(); i++) {
            View v;
            // The final row uses the last-item layout and hides its divider.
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

    public void hideMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        if (((Integer) view.getTag()).intValue() != -1) {
            switch (((Integer) view.getTag()).intValue()) {
                case 0:
                    open();
                    break;

                case 1:
                    remove();
                    break;

                case 2:
                    // Index 2 means empty the recycle bin, properties for this PC, or unlock for
                    // locked apps; other icons have only two rows.
                    if (viewItem.label.equals(context.getString(R.string.recycle_bin))) {
                        emptyRecycleBin();
                    } else if (viewItem.label.equals(context.getString(R.string.this_pc))) {
                        properties();
                    } else if (viewItem.label.equals(context.getString(R.string.locked_apps))) {

                        // Unlocking is offered only when items are stored under the locked-apps
                        // label; with none, a toast is shown instead of the PIN dialog.
                        ArrayList<DesktopItem> desktopApps = DesktopItemUtils.getData(viewItem.label, "ASC");

                        if (desktopApps.size() == 0) {
                            Toast.makeText(context, "Locked apps not found", Toast.LENGTH_LONG).show();
                        } else {
                            new PinDialog(context, "unlock_all_apps").showDialog();
                        }
                    }
                    break;


                case 3:
                    // Only the recycle bin has a fourth row, so this always opens its properties
                    // dialog.
                    properties();
                    break;
            }
        }
        hideMenu();
    }

    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);

        viewContainer.setX(x);
        viewContainer.setY(y);

    }

    /**
     * Locked apps open as a folder window in DesktopView. Every other icon goes to MainActivity as
     * a ListItem of type SystemIcon with a transparent icon.
     */
    private void open() {
        if (viewItem.label.equals(context.getString(R.string.locked_apps))) {
            desktopView.createFolderWindow(viewItem.label);
        } else
            ((MainActivity) context).onItemClickListener(new ListItem(viewItem.label, "SystemIcon", R.drawable.transparent, viewItem.pkg), "");
    }

    /**
     * The shortcut is removed using the current label and package before the label is blanked, so
     * this order must be kept. Afterwards the item becomes an empty slot and its icon is recycled
     * and dropped.
     */
    private void remove() {
        ((MainActivity) context).removeSysIconShortcut(viewItem.label, viewItem.pkg);

        viewItem.type = "AppEmpty";
        viewItem.label = "";
        if (viewItem.icon != null) {
            viewItem.icon.recycle();
            viewItem.icon = null;
        }
    }

    /**
     * Opens the system details dialog for this PC and the properties dialog for the recycle bin;
     * any other label does nothing.
     */
    private void properties() {
        if (viewItem.label.equals(context.getString(R.string.this_pc))) {
            new SystemDetailsDialog(context).showDialog();
        } else if (viewItem.label.equals(context.getString(R.string.recycle_bin))) {
            new RecycleBinPropertiesDialog(context).showDialog();
        }
    }

    /**
     * listFiles returns null when the directory is missing or cannot be read, and that case is
     * treated like an empty folder. The dialog opens only when at least one file exists; otherwise
     * the already-empty toast appears.
     */
    private void emptyRecycleBin() {

        File hiddenIconDir = StudioUtils.getHiddenRecycleBin();
        File[] hiddenIcons = hiddenIconDir.listFiles();
        if (hiddenIcons != null && hiddenIcons.length > 0) {
            new EmptyRecycleBinDialog(context, desktopView).showDialog();
        } else {
            Toast.makeText(context, R.string.recycle_bin_already_empty, Toast.LENGTH_SHORT).show();
        }

    }


}

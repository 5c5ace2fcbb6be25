/*
 * Shows a two-row menu for a single desktop item. The first row opens a file folder or dials,
 * depending on the item's type, and the second removes the item. The item is given to createMenu
 * rather than to the constructor, so one instance serves many items, and the listener passed at
 * construction is called after a removal. Every click, including the info button, which has no
 * action of its own, ends in hideMenu.
 */
package app.desktop.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.model2.ListItem;

import app.desktop.model.DesktopItem;
import app.desktop.model.MenuRow;
import app.listener.OnItemClickListener;

import java.util.ArrayList;

public class ItemContextMenu implements View.OnClickListener {

    private View viewContainer;
    private OnItemClickListener onViewItemClickListener;
    private LinearLayout menu;
    private TextView titleTv;
    private Context context;
    /**
     * Set by createMenu; openItem and removeItem act on whichever item was passed last.
     */
    private DesktopItem viewItem;
    private ImageView infoBtn;

    public ItemContextMenu(Context context, OnItemClickListener onViewItemClickListener) {
        this.context = context;
        this.onViewItemClickListener = onViewItemClickListener;
        viewContainer = LayoutInflater.from(this.context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);


        infoBtn.setOnClickListener(this);
        // tag -1 marks the info button
        infoBtn.setTag(Integer.valueOf(-1));
        menu.removeAllViews();
    }

    /**
     * Items of type FileFolderIcon get an open row with a folder icon; every other type gets a
     * dial row. Either way row 1 is remove, matching cases 0 and 1 in onClick.
     */
    public void createMenu(DesktopItem item) {

        viewItem = item;
        titleTv.setText(viewItem.label);
        int[] icon;
        ArrayList<MenuRow> list = new ArrayList<MenuRow>();


        if (viewItem.type.equals("FileFolderIcon")) {
            icon = new int[]{R.drawable.folder_icon, R.drawable.remove};
        } else {
            icon = new int[]{R.drawable.dial, R.drawable.remove};
        }


        for (int i = 0; i < icon.length; i++) {
            MenuRow menuItem = new MenuRow();
            if (i == 0) {
                if (viewItem.type.equals("FileFolderIcon")) {
                    menuItem.label = context.getString(R.string.open);
                } else {
                    menuItem.label = context.getString(R.string.dial);
                }
                menuItem.icon = icon[i];
            } else {
                menuItem.label = context.getString(R.string.remove);
                menuItem.icon = icon[i];
            }

            list.add(menuItem);

        }

        for (int i = 0; i < list.size(); i++) {
            View v;
            // Only the last row, index 1 here, uses the last-item layout and hides its divider.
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
        // Tag -1 matches no case, so the info button only closes the menu.
        if (((Integer) view.getTag()).intValue() != -1) {
            switch (((Integer) view.getTag()).intValue()) {
                case 0:
                    openItem();
                    break;

                case 1:
                    removeItem();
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
     * Hands the item to MainActivity as a ListItem built from its label, type and package with a
     * fixed directory icon. The context must be a MainActivity or the cast fails.
     */
    private void openItem() {
        ((MainActivity) context).onItemClickListener(new ListItem(viewItem.label, viewItem.type, R.drawable.dir_icon, viewItem.pkg), "");
    }

    /**
     * The database row is deleted before the item is marked AppEmpty and its icon is recycled and
     * cleared. The listener's onItemClick is then called with 0 and 0.
     */
    private void removeItem() {
        app.database.DesktopItem.deleteItem(viewItem);

        viewItem.type = "AppEmpty";
        if (viewItem.icon != null) {
            viewItem.icon.recycle();
            viewItem.icon = null;
        }
        onViewItemClickListener.onItemClick(0, 0);
    }

}

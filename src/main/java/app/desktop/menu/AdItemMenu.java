/*
 * Builds and drives a small floating context menu for one desktop item, with two rows that open
 * the item or take it off the desktop. The caller adds the view from getMenu to a layout, calls
 * createMenu with the item, then showMenu to place it. A click runs the action for the row's tag
 * and then hideMenu, which empties the rows, so createMenu must run again before the next show.
 * The chosen item is kept in viewItem between these calls.
 */
package app.desktop.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.desktop.model.DesktopItem;
import app.desktop.model.MenuRow;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.model2.ListItem;

import java.util.ArrayList;

public class AdItemMenu implements View.OnClickListener {
    private Context context;
    private LinearLayout menu;
    private View viewContainer;
    private TextView titleTv;
    private DesktopItem viewItem;
    private ImageView infoBtn;

    public AdItemMenu(Context context) {
        this.context = context;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        menu = viewContainer.findViewById(R.id.menu_container);
        infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        infoBtn.setOnClickListener(this);
        // Tag -1 marks the info button. onClick reads every tag as an Integer, so each view given
        // this listener needs an Integer tag, and row tags start at 0 so they never clash with it.
        infoBtn.setTag(-1);
        menu.removeAllViews();
    }

    /**
     * Hands the item to MainActivity as a ListItem of type AppAdIcon that carries its url and
     * time, and passes time again as the second argument.
     */
    private void openItem() {
        ((MainActivity) context).onItemClickListener(new ListItem(viewItem.userId, viewItem.label, "AppAdIcon", viewItem.pkg, viewItem.url, viewItem.time, viewItem.isCurrentUser), viewItem.time);
    }

    private void removeItem() {
        // Stores the item's package under the key promotionAppPkg in the default preferences,
        // deletes its stored record, and then turns the in-memory item into an empty slot by
        // setting its type to AppEmpty.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString("promotionAppPkg", viewItem.pkg);
        edit.apply();
        app.database.DesktopItem.deleteItem(viewItem);
        viewItem.type = "AppEmpty";
        if (viewItem.icon != null) {
            // The bitmap is recycled and then nulled, so nothing later tries to draw a recycled
            // bitmap, which Android rejects.
            viewItem.icon.recycle();
            viewItem.icon = null;
        }
    }

    /**
     * Rows are appended to the container without clearing it first, so this relies on the
     * constructor or hideMenu having emptied it. Calling it twice in a row would show four rows.
     */
    public void createMenu(DesktopItem item) {
        viewItem = item;
        titleTv.setText(item.label);
        ArrayList<MenuRow> menuItems = new ArrayList<>();
        int[] icons = new int[]{R.drawable.folder_icon, R.drawable.remove};
        for (int i = 0; i < 2; i++) {
            MenuRow menuItem = new MenuRow();
            if (i == 0) {
                menuItem.label = context.getString(R.string.open);
                menuItem.icon = icons[i];
            } else {
                menuItem.label = context.getString(R.string.remove);
                menuItem.icon = icons[i];
            }
            menuItems.add(menuItem);
        }
        for (int i = 0; i < menuItems.size(); i++) {
            View v;

            LayoutInflater inflater = LayoutInflater.from(context);
            // Every row except the final one uses the plain row layout. With two rows, index 0
            // gets menu_item and index 1 gets last_desktop_menu_item, whose divider is then
            // hidden.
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

    public void onClick(View v) {
        // The tag is the row index set in createMenu, so 0 opens and 1 removes. Any other row tag
        // does nothing but still hides the menu.
        if ((Integer) v.getTag() != -1) {
            switch ((Integer) v.getTag()) {
                case 0:
                    openItem();
                    break;

                case 1:
                    removeItem();
                    break;
            }
        } else {
            startInfoActivity();
        }
        hideMenu();
    }

    /**
     * x and y become the container's position within its parent.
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

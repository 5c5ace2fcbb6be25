/*
 * Context menu for the desktop itself, with three fixed rows that open the themes screen, the lock
 * screen tab of that screen, or the colors screen. The caller attaches the view from getMenu,
 * calls createMenu and then showMenu. isCustomizeMenuShowing tracks whether showMenu ran more
 * recently than either hide method. A row click starts the chosen activity with a slide-in
 * transition and calls MainActivity's requestNewInterstitial. It then closes through hideMenu,
 * which also tells the DesktopView to hide its menu.
 */
package app.desktop.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.desktop.model.MenuRow;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.ColorsActivity;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.activity.ThemesActivity;
import com.syvinor.studio.util.AppConstants;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;

public class CustomizeMenu implements View.OnClickListener {
    private Activity context;
    private DesktopView desktopView;
    /**
     * Set true only by showMenu and false by both hide methods. It is not updated if the
     * container's visibility is changed elsewhere.
     */
    private boolean isCustomizeMenuShowing = false;
    private LinearLayout menu;
    private View viewContainer;
    private TextView titleTv;

    public CustomizeMenu(Activity context, DesktopView desktopView) {
        this.context = context;
        this.desktopView = desktopView;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);
        // The header row is made invisible rather than gone, so it keeps its space in the layout
        // while not being drawn.
        viewContainer.findViewById(R.id.ll_main).setVisibility(View.INVISIBLE);
        menu = viewContainer.findViewById(R.id.menu_container);
        ImageView infoBtn = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);
        infoBtn.setOnClickListener(this);
        infoBtn.setTag(-1);
        menu.removeAllViews();
    }

    private void colors() {
        Intent intent = new Intent(context, ColorsActivity.class);
        // Started for a result under COLORS_ACTIVITY, so the outcome returns to the activity's
        // onActivityResult. overridePendingTransition must follow the start call directly to apply
        // to that transition.
        context.startActivityForResult(intent, AppConstants.COLORS_ACTIVITY);
        context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        ((MainActivity) context).requestNewInterstitial(false);
    }

    private void lockScreen() {
        Intent intent = new Intent(context, ThemesActivity.class);
        // Same screen as themes but opened on tab 1 and without a request code, so no result comes
        // back.
        intent.putExtra("tab_pos", 1);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        ((MainActivity) context).requestNewInterstitial(false);
    }

    private void startInfoActivity() {
        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }

    private void themes() {
        Intent intent = new Intent(context, ThemesActivity.class);
        intent.putExtra("tab_pos", 0);
        // Opened on tab 0, with its result returned under THEME_ACTIVITY_CODE.
        context.startActivityForResult(intent, AppConstants.THEME_ACTIVITY_CODE);
        context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        ((MainActivity) context).requestNewInterstitial(false);
    }

    public void createMenu() {
        titleTv.setText(R.string.desktopMenu);
        ArrayList<MenuRow> menuItems = new ArrayList<>();
        int[] icons = new int[]{R.drawable.theme_icon_pack, R.drawable.lock_screen, R.drawable.colors_icon};
        for (int i = 0; i < 3; i++) {
            MenuRow menuItem = new MenuRow();
            if (i == 0) {
                menuItem.label = context.getString(R.string.themes);
                menuItem.icon = icons[i];
            } else if (i == 1) {
                menuItem.label = context.getString(R.string.lock_screen);
                menuItem.icon = icons[i];
            } else {
                menuItem.label = context.getString(R.string.colors);
                menuItem.icon = icons[i];
            }
            menuItems.add(menuItem);
        }
        for (int i = 0; i < menuItems.size(); i++) {
            View v;
            LayoutInflater inflater = LayoutInflater.from(context);
            // With three rows, styling is split by position. Index 0 uses the first-row layout,
            // index 1 the plain row on a white background, and index 2 the last-row layout with a
            // rounded white bottom and its divider hidden.
            if (i == 0) {
                v = inflater.inflate(R.layout.first_white_desktop_menu_item, null, false);
            } else if (i < menuItems.size() - 1) {
                v = inflater.inflate(R.layout.menu_item, null, false);
                v.findViewById(R.id.rl_main).setBackgroundColor(Color.WHITE);
            } else {
                v = inflater.inflate(R.layout.last_desktop_menu_item, null, false);
                v.findViewById(R.id.rl_main).setBackgroundResource(R.drawable.white_bottom_rounded_corner_bg);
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

    /**
     * Closes only this menu. Unlike hideMenu, it leaves the DesktopView's own menu untouched.
     */
    public void hideCustomizeMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
        isCustomizeMenuShowing = false;
    }

    public void hideMenu() {
        menu.removeAllViews();
        // Also hides the DesktopView's menu, so a row click closes both.
        desktopView.hideMenu();
        viewContainer.setVisibility(View.GONE);
        isCustomizeMenuShowing = false;
    }

    public boolean isCustomizeMenuShowing() {
        return isCustomizeMenuShowing;
    }

    public void onClick(View v) {
        if ((Integer) v.getTag() != -1) {
            switch ((Integer) v.getTag()) {
                case 0:
                    themes();
                    break;
                case 1:
                    lockScreen();
                    break;
                case 2:
                    colors();
                    break;
            }
        } else {
            startInfoActivity();
        }
        hideMenu();
    }

    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
        isCustomizeMenuShowing = true;
    }
}

/*
 * Builds and drives the desktop menu with camera, wallpaper and gallery entries, all held in one
 * inflated container that the caller adds to a layout through getMenu. The caller fills the rows
 * with createMenu and then positions and reveals the container with showMenu. Each row click runs
 * its action and then hideMenu, which strips the rows again, so createMenu must run before every
 * show. Each action casts the stored Context to Activity or MainActivity, so the menu must be
 * created with that activity.
 */
package app.desktop.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.background.BackgroundSelection;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.StudioUtils;

import desktop.CustomViews.DesktopView;

import app.desktop.model.MenuRow;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class WallpaperMenu implements View.OnClickListener {
    private Context context;
    private View viewContainer;
    private LinearLayout menu;
    private TextView titleTv;
    private final int orientation;
    /**
     * Set true only by showMenu and false by either hide method, so it tracks those calls rather
     * than the container's actual visibility.
     */
    private boolean isWallpaperMenuShowing = false;
    private DesktopView desktopView;

    public WallpaperMenu(Context context, DesktopView desktopView) {
        this.context = context;
        this.desktopView = desktopView;
        // Inflated without a parent, so showMenu has no visible effect until the caller attaches
        // getMenu() to a layout.
        viewContainer = LayoutInflater.from(context).inflate(R.layout.contex_menu, null, false);

        viewContainer.findViewById(R.id.ll_main).setVisibility(View.INVISIBLE);
        menu = viewContainer.findViewById(R.id.menu_container);

        ImageView infoIv = viewContainer.findViewById(R.id.item_info);
        titleTv = viewContainer.findViewById(R.id.item_lable);

        infoIv.setOnClickListener(this);
        // The -1 tag marks the info icon so onClick can tell it apart from the rows, which
        // createMenu tags 0 and up.
        infoIv.setTag(-1);
        orientation = context.getResources().getConfiguration().orientation;
        menu.removeAllViews();
    }

    /**
     * Clears the rows, asks the desktop view to hide its menu too, then hides this container;
     * hideWallpaperMenu does the same but leaves the desktop view alone.
     */
    public void hideMenu() {
        menu.removeAllViews();
        desktopView.hideMenu();
        viewContainer.setVisibility(View.GONE);
        isWallpaperMenuShowing = false;
    }

    public void hideWallpaperMenu() {
        menu.removeAllViews();
        viewContainer.setVisibility(View.GONE);
        isWallpaperMenuShowing = false;
    }

    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
        isWallpaperMenuShowing = true;
    }

    public View getMenu() {
        return viewContainer;
    }

    @Override
    public void onClick(View v) {
        // Every view wired to this listener gets an Integer tag first: -1 for the info icon, or
        // the row index, in createMenu's order (0 camera, 1 wallpapers, 2 gallery).
        if ((Integer) v.getTag() != -1) {
            switch ((int) v.getTag()) {
                case 0:
                    camera();
                    break;
                case 1:
                    //wallpapers
                    wallpaper();
                    break;
                case 2:
                    gallery();
                    break;
            }
        } else {
            startInfoActivity();
        }
        // Runs after every click, the info icon included, so the rows are removed and createMenu
        // must be called again before the next show.
        hideMenu();
    }

    private void gallery() {
        // Without storage permission this click only makes the request; the gallery is not opened
        // in that branch.
        if (!StudioUtils.hasPermissions(context, MainActivity.STORAGE_PERMISSION)) {
            EasyPermissions.requestPermissions(
                    (Activity) context, context.getString(R.string.rationale_gallery_storage),
                    AppConstants.GALLERY_STORAGE_PERMISSION_REQUEST, MainActivity.STORAGE_PERMISSION);
        } else {
            StudioUtils.openGallery((Activity) context, AppConstants.GALLERY_CODE);
        }
    }

    private void camera() {
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.getCameraPermission(false);
    }

    /**
     * Appends rows without clearing first, so calling it twice before a hide would list each entry
     * twice.
     */
    public void createMenu() {
        titleTv.setText(R.string.desktopMenu);

        List<MenuRow> menuItemList = new ArrayList<>();
        int[] icon = {R.drawable.camera_menu_icon, R.drawable.change_bg, R.drawable.folder_icon, R.drawable.widget_icon};
        for (int i = 0; i < 3; i++) {
            MenuRow menuItem = new MenuRow();
            if (i == 0) {
                menuItem.label = context.getString(R.string.camera);
                menuItem.icon = icon[i];
            } else if (i == 1) {
                menuItem.label = context.getString(R.string.wallpapers);
                menuItem.icon = icon[i];
            } else {
                menuItem.label = context.getString(R.string.gallery);
                menuItem.icon = icon[i];
            }
            menuItemList.add(menuItem);
        }

        // adding all menu items to the menu
        for (int i = 0; i < menuItemList.size(); i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View menuItem;
            // Layout by position: with three rows, index 0 gets the first-item layout, index 1 the
            // middle layout painted white, and index 2 the last-item layout with a rounded bottom
            // background and hidden divider.
            if (i == 0) {
                menuItem = layoutInflater.inflate(R.layout.first_white_desktop_menu_item, null, false);
            } else if (i < (menuItemList.size() - 1)) {
                menuItem = layoutInflater.inflate(R.layout.menu_item, null, false);
                menuItem.findViewById(R.id.rl_main).setBackgroundColor(Color.WHITE);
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

            // The tag is the row index that onClick switches on, so reordering the rows here means
            // updating that switch.
            menuItem.setTag(i);
            menuItem.setOnClickListener(this);
        }
    }

    private void wallpaper() {
        // The transition override has to follow the start call to apply to this launch; the result
        // comes back to the activity under BACKGROUND_ACTIVITY_CODE.
        Intent intent = new Intent(context, BackgroundSelection.class);
        ((Activity) context).startActivityForResult(intent, AppConstants.BACKGROUND_ACTIVITY_CODE);
        ((Activity) context).overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        ((MainActivity) context).requestNewInterstitial(false);
    }

    private void startInfoActivity() {
        Toast.makeText(context, "TODO Item", Toast.LENGTH_LONG).show();
    }

    public boolean isWallpaperMenuShowing() {
        return isWallpaperMenuShowing;
    }
}

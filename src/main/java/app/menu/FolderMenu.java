/*
 * Builds a folder popup from an inflated layout: a title bar with the label and a close button,
 * and a FolderView that lays out the given desktop items. The close button and item clicks in the
 * FolderView are both forwarded to the listener set through setOnViewClickListener, with close
 * reported as position 0 and id 0. showMenu places the container at once and fills the FolderView
 * 100 ms later.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;

import app.desktop.DesktopItemUtils;
import app.desktop.model.DesktopItem;

import app.listener.OnItemClickListener;

import desktop.CustomViews.DesktopView;
import desktop.CustomViews.FolderView;

import java.util.ArrayList;

public class FolderMenu {
    private View viewContainer;
    private OnItemClickListener mOnViewClickListener;
    private Context context;
    private ArrayList<DesktopItem> viewItem;
    private String label;
    private FolderView folderView;

    public FolderMenu(final Context context, ArrayList<DesktopItem> viewItem, String label, final DesktopView desktopview){
        this.context = context;
        this.viewItem = viewItem;
        this.label = label;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.apps_folder, null,false);
        folderView = viewContainer.findViewById(R.id.folderView);
        folderView.enableShadow = true;
        folderView.desktopView = desktopview;
        folderView.setIconBg(desktopview.getIconBg());
        folderView.setFolderViewScroll(viewContainer.findViewById(R.id.folderViewScroll));
        viewContainer.findViewById(R.id.cross_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the click happens, so it may be set after
                // construction but must be set before the first click.
                mOnViewClickListener.onItemClick(0,0);
            }
        });
        ImageView titleBarImage = viewContainer.findViewById(R.id.Titlebar_image);
        TextView label_text = viewContainer.findViewById(R.id.item_lable);
        label_text.setText(label);
        // Only an exact match between the label and the locked-apps string swaps the title bar
        // image; showMenu repeats the same check to flag the folder as locked.
        if(label.equals(context.getString(R.string.locked_apps)))
            titleBarImage.setImageResource(R.drawable.locked_app_folder);
        folderView.setOnViewClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, int id) {
                mOnViewClickListener.onItemClick(position,id);
            }
        });
    }
    public View getMenu(){
        return viewContainer;
    }

    public void setOnViewClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnViewClickListener = mOnItemClickListener;
    }

    public void showMenu(int x, int y){
        folderView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after showMenu; setViews receives 80 dp and 30 dp converted to
                // pixels, and its return value replaces viewItem, so a later showMenu passes along
                // the returned list.
                viewItem = folderView.setViews(viewItem, DesktopItemUtils.convertDpToPixel(context, 80), DesktopItemUtils.convertDpToPixel(context, 30));
                if(label.equals(context.getString(R.string.locked_apps)))
                    folderView.setLockedAppsFolder(true);
                folderView.invalidate();
            }
        },100);
        // Visibility and position are applied immediately, before the delayed fill runs, so the
        // container can appear briefly without its items.
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }
}

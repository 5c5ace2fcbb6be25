/*
 * Fills one shared list of popup rows for several popups, chosen by the which_popup key: the file
 * manager's overflow menu, the taskbar and start-menu change-app menus, and the contacts and
 * recent-apps taskbar menus. Each constructor stores only the data its popup needs and loads the
 * matching label array, plus an icon array for the taskbar and start-menu kinds. On a tap the
 * popup is dismissed and the key routes the row position either to the file manager fragment or to
 * MainActivity, so the activity must be a MainActivity for those kinds.
 */
package com.syvinor.studio.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;

public class MorePopupAdapter extends RecyclerView.Adapter<MorePopupAdapter.PopupItemHolder> {
    private Activity mContext;
    /**
     * Only the file-manager constructor sets these two flags. Both are handed back unchanged to
     * moreSettingPopup, so it knows which toggle labels were shown.
     */
    private boolean selectedAll, isListView;
    private PopupWindow popupWindow;
    private String which_popup;
    private String[] popup_options;
    /**
     * Stays null for the file-manager popup, which is why onBindViewHolder only reads it for the
     * four keys whose constructors load it.
     */
    private TypedArray popup_img_options;
    private com.syvinor.studio.model2.AppInfo appDetail;
    private com.syvinor.studio.model2.ListItem contactAttributes;
    private int app_position;
    private com.syvinor.studio.activity.FileManagerFragment fragment;

    public MorePopupAdapter(Activity activity, String which_popup, com.syvinor.studio.activity.FileManagerFragment fragment, PopupWindow popupWindow, EditText etPath, boolean selectedAll) {
        this.mContext = activity;
        this.which_popup = which_popup;
        this.popupWindow = popupWindow;
        this.fragment = fragment;
        this.selectedAll = selectedAll;
        this.isListView = AppPreferences2.getIsListView(mContext);
        // The full option list is used when a path field is present and does not read This PC. At
        // the This PC root, or with no path field, the shorter hidden-options list is used and no
        // slots are rewritten.
        if (etPath != null && !etPath.getText().toString().equals(mContext.getString(R.string.this_pc))) {
            popup_options = mContext.getResources().getStringArray(R.array.more_popup_all_options);
            // Slot 6 offers the opposite of the current selection state, e.g. selectedAll true
            // shows unselect all.
            if (selectedAll) {
                popup_options[6] = mContext.getString(R.string.unselect_all);
            } else {
                popup_options[6] = mContext.getString(R.string.select_all);
            }
            // Slot 7 names the view to switch to, not the current one: with isListView true it
            // reads grid view.
            if (isListView) {
                popup_options[7] = mContext.getString(R.string.grid_view);
            } else {
                popup_options[7] = mContext.getString(R.string.list_view);
            }
        } else {
            popup_options = mContext.getResources().getStringArray(R.array.more_popup_hidden_options);
        }
    }

    public MorePopupAdapter(Activity mContext, com.syvinor.studio.model2.AppInfo appDetail, int app_position, String which_popup, PopupWindow popupWindow) {
        this.mContext = mContext;
        this.appDetail = appDetail;
        this.app_position = app_position;
        this.which_popup = which_popup;
        this.popupWindow = popupWindow;
        // Both change-app kinds share one icon array and differ only in labels. Any other key
        // leaves popup_options null, and getItemCount then throws.
        switch (which_popup) {
            case "change_app_taskbar_popup":
                popup_options = mContext.getResources().getStringArray(R.array.change_app_taskbar_options);
                popup_img_options = mContext.getResources().obtainTypedArray(R.array.change_app_popup_img_options);
                break;
            case "change_app_startmenu_popup":
                popup_options = mContext.getResources().getStringArray(R.array.change_app_startmenu_options);
                popup_img_options = mContext.getResources().obtainTypedArray(R.array.change_app_popup_img_options);
                break;
        }
    }

    public MorePopupAdapter(Activity mContext, String which_popup, com.syvinor.studio.model2.ListItem contactAttributes, PopupWindow popupWindow) {
        this.mContext = mContext;
        this.which_popup = which_popup;
        this.contactAttributes = contactAttributes;
        this.popupWindow = popupWindow;
        switch (which_popup) {
            case "contacts_taskbar_popup":
                popup_options = mContext.getResources().getStringArray(R.array.contacts_popup_options);
                popup_img_options = mContext.getResources().obtainTypedArray(R.array.contacts_popup_img_options);
                break;
            case "recent_apps_taskbar_popup":
                popup_options = mContext.getResources().getStringArray(R.array.recent_apps_popup_options);
                popup_img_options = mContext.getResources().obtainTypedArray(R.array.recent_apps_popup_img_options);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return popup_options.length;
    }

    @Override
    public void onBindViewHolder(@NonNull PopupItemHolder holder, final int position) {
        holder.tvLabel.setText(popup_options[position]);
        // Only the taskbar and start menu popups show an icon beside each option
        switch (which_popup) {
            case "recent_apps_taskbar_popup":
            case "contacts_taskbar_popup":
            case "change_app_startmenu_popup":
            case "change_app_taskbar_popup":
                holder.tvLabel.setCompoundDrawablesWithIntrinsicBounds(popup_img_options.getDrawable(position), null, null, null);
                // 5 dp is converted to pixels, so the gap between icon and label keeps the same
                // physical size across screen densities.
                holder.tvLabel.setCompoundDrawablePadding((int) StudioUtils.convertDpToPixel(5, mContext));
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before dispatch, so each handler below runs with it
                // already gone.
                popupWindow.dismiss();
                switch (which_popup) {
                    case "more_popup":
                        fragment.moreSettingPopup(position,selectedAll,isListView);
                        break;
                    case "change_app_taskbar_popup":
                    case "change_app_startmenu_popup":
                        ((MainActivity) mContext).changeAppPopupClickListener(appDetail, position, app_position, which_popup.equals("change_app_taskbar_popup"));
                        break;
                    case "recent_apps_taskbar_popup":
                    case "contacts_taskbar_popup":
                        ((MainActivity) mContext).recentAppPopupClickListener(position, which_popup, contactAttributes);
                        break;
                }
            }
        });
    }

    @NonNull
    @Override
    public PopupItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mContext.getLayoutInflater().inflate(R.layout.more_popup_item, parent, false);
        return new PopupItemHolder(view);
    }

    static class PopupItemHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel;

        PopupItemHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tvLabel);
        }
    }
}

/*
 * Runs one window with three sections (This PC, a folder listing, Network), of which showSection
 * keeps exactly one visible. A null currentDir marks This PC and Network; refresh, paste, new
 * folder, zip and the more popup check it before acting. The ribbon, the long-press menu and the
 * more popup all act on the items getSelectedItems collects from fileItems at the time. The work
 * itself goes to StudioUtils, PasteTask, ZipTask and UnzipTask. A delete outside the hidden
 * recycle bin moves the item into the bin, and a delete inside it removes the item for good. After
 * the window, a popup or the go-to-path dialog closes, control returns to MainActivity.setFlags.
 */
package com.syvinor.studio.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.adapter.FileListAdapter;
import com.syvinor.studio.adapter.MorePopupAdapter;
import com.syvinor.studio.adapter.ThisPcGridAdapter;
import com.syvinor.studio.callback.GotoPathCallback;
import com.syvinor.studio.dialog.Dialogs;
import com.syvinor.studio.model2.FileItem;
import com.syvinor.studio.model2.ListItem;
import com.syvinor.studio.socket.SocketServer;
import com.syvinor.studio.unzip.UnzipTask;
import com.syvinor.studio.unzip.ZipTask;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.FileManagerPreferences;
import com.syvinor.studio.util.FileActions;
import com.syvinor.studio.util.FileSortComparator;
import com.syvinor.studio.util.PasteJob;
import com.syvinor.studio.util.ScrollableGridView;
import com.syvinor.studio.util.StudioUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.desktop.model.DesktopItem;

/**
 * The file manager window that MainActivity shows in R.id.file_manager_container. The "path"
 * argument picks the first view: "This PC" (quick folders and drives), "Network", or a folder.
 * Back goes up one folder, then closes the window.
 */
public class FileManagerFragment extends Fragment implements View.OnClickListener {
    /**
     * The two special values of the "path" argument; any other value is read as a folder path.
     */
    public static final String THIS_PC = "This PC";
    public static final String NETWORK = "Network";
    /**
     * Used both for the quick-folder grid and for the file grid when the list-view pref is off.
     */
    private static final int GRID_COLUMNS = 4;

    /**
     * The LAN file server of the network view. NetworkNameDialog hands it the shared folders.
     */
    public static SocketServer httpServer;

    /**
     * The activity showing this window, the MainActivity.
     */
    public Activity mcontext;

    /**
     * The path the window was opened with.
     */
    private String startPath;
    /**
     * The listed folder; null on This PC and in the network view.
     */
    private File currentDir;
    /**
     * The list the adapter shows. Tick state lives on each FileItem, and getSelectedItems reads it
     * from here.
     */
    private final ArrayList<FileItem> fileItems = new ArrayList<>();
    private FileListAdapter adapter;
    /**
     * Passed to MorePopupAdapter so the popup offers select all or unselect all; it is cleared on
     * each new listing.
     */
    private boolean selectedAll = false;

    private ImageView ivTitleBarImage;
    private TextView tvTitleBarName, tvMore, tvEmptyFolder, tvItemCount;
    private EditText etPath;
    private View llRibbonTabs, hsvManagerMenu;
    private NestedScrollView nsvThisPc;
    private LinearLayout llFileList, llDrives;
    private FrameLayout networkContainer;
    private RecyclerView rvFiles;

    // Storage is asked for when the window opens; the listing is read again once it is granted.
    private final ActivityResultLauncher<String[]> storagePermission = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                // Runs whatever the answer is. The getView check skips the refresh when the
                // window's view is already gone by the time the answer arrives.
                @Override
                public void onActivityResult(Map<String, Boolean> granted) {
                    if (getView() != null) {
                        refresh();
                    }
                }
            });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every later method uses mcontext, so it is set before anything else in the view is
        // wired.
        mcontext = requireActivity();
        View view = inflater.inflate(R.layout.file_manager_fragment, container, false);
        ivTitleBarImage = view.findViewById(R.id.iv_title_bar_image);
        tvTitleBarName = view.findViewById(R.id.tv_title_bar_name);
        tvMore = view.findViewById(R.id.tv_more);
        tvEmptyFolder = view.findViewById(R.id.tv_empty_folder);
        tvItemCount = view.findViewById(R.id.tv_item_count);
        etPath = view.findViewById(R.id.et_path);
        llRibbonTabs = view.findViewById(R.id.ll_ribbon_tabs);
        hsvManagerMenu = view.findViewById(R.id.hsv_manager_menu);
        nsvThisPc = view.findViewById(R.id.nsv_this_pc);
        llFileList = view.findViewById(R.id.ll_file_list);
        llDrives = view.findViewById(R.id.ll_drives);
        networkContainer = view.findViewById(R.id.network_container);
        rvFiles = view.findViewById(R.id.rv_files);

        // Each of these ids must exist in file_manager_fragment, otherwise findViewById returns
        // null and the loop below throws.
        int[] clickable = {R.id.tv_close, R.id.tv_back, R.id.tv_more, R.id.et_path, R.id.tv_home_tab,
                R.id.tv_copy, R.id.tv_cut, R.id.tv_paste, R.id.tv_delete, R.id.tv_rename,
                R.id.tv_new_folder, R.id.tv_zip, R.id.tv_unzip, R.id.tv_properties, R.id.tv_sort,
                R.id.tv_refresh};
        for (int id : clickable) {
            view.findViewById(id).setOnClickListener(this);
        }

        // The quick folders of This PC; ThisPcGridAdapter opens each by its name.
        ArrayList<ListItem> quickFolders = new ArrayList<>();
        quickFolders.add(new ListItem("Downloads", R.drawable.fm_downloads_folder, null));
        quickFolders.add(new ListItem("Documents", R.drawable.fm_documents_folder, null));
        quickFolders.add(new ListItem("Pictures", R.drawable.fm_pictures_folder, null));
        quickFolders.add(new ListItem("Videos", R.drawable.fm_videos_folder, null));
        ScrollableGridView quickFolderGrid = new ScrollableGridView(mcontext);
        quickFolderGrid.setNumColumns(GRID_COLUMNS);
        // The adapter gets the section views and the title bar, so a tap on a quick folder can
        // switch to the listing itself.
        quickFolderGrid.setAdapter(new ThisPcGridAdapter(this, quickFolders, llFileList, nsvThisPc, ivTitleBarImage, etPath, tvTitleBarName));
        ((FrameLayout) view.findViewById(R.id.fl_quick_folders)).addView(quickFolderGrid,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view's lifecycle owner, so the callback goes away with the view. While the
        // view exists, it takes every Back press.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });
        // Without arguments, or without a "path" entry, the window opens on This PC.
        startPath = getArguments() != null ? getArguments().getString("path") : null;
        if (startPath == null) {
            startPath = THIS_PC;
        }
        // The request is asynchronous. The first section is shown right away with whatever access
        // there is, and the launcher callback refreshes once the user answers.
        if (!StudioUtils.hasPermissions(mcontext, MainActivity.STORAGE_PERMISSION)) {
            storagePermission.launch(MainActivity.STORAGE_PERMISSION);
        }
        if (THIS_PC.equals(startPath)) {
            showThisPc();
        } else if (NETWORK.equals(startPath)) {
            showNetwork();
        } else {
            listContents(new File(startPath));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_close) {
            close();
        } else if (id == R.id.tv_back) {
            goBack();
        } else if (id == R.id.tv_more) {
            showMorePopup(v);
        } else if (id == R.id.et_path) {
            gotoPath();
        } else if (id == R.id.tv_home_tab) {
            // The Home tab only shows or hides the ribbon of actions.
            hsvManagerMenu.setVisibility(hsvManagerMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_paste) {
            pasteHere();
        } else if (id == R.id.tv_new_folder) {
            newFolder();
        } else if (id == R.id.tv_sort) {
            showSortDialog();
        } else if (id == R.id.tv_refresh) {
            refresh();
        } else if (id == R.id.tv_properties && getSelectedItems().isEmpty() && currentDir != null) {
            showProperties(currentDir);
        } else {
            // The other ribbon actions work on the ticked items.
            List<FileItem> selected = getSelectedItems();
            // Order matters. Delete and zip accept several ticked items, but the actions after the
            // size check take exactly one: with two ticked, Delete removes both while Copy toasts
            // fm_select_one.
            if (selected.isEmpty()) {
                toast(R.string.fm_select_first);
            } else if (id == R.id.tv_delete) {
                deleteItems(selected);
            } else if (id == R.id.tv_zip) {
                zipItems(selected);
            } else if (selected.size() > 1) {
                toast(R.string.fm_select_one);
            } else if (id == R.id.tv_copy) {
                copyToClipboard(selected.get(0), StudioUtils.PASTE_MODE_COPY);
            } else if (id == R.id.tv_cut) {
                copyToClipboard(selected.get(0), StudioUtils.PASTE_MODE_MOVE);
            } else if (id == R.id.tv_rename) {
                renameItem(selected.get(0));
            } else if (id == R.id.tv_unzip) {
                unzipItem(selected.get(0));
            } else if (id == R.id.tv_properties) {
                FileActions.showProperties(selected.get(0), mcontext);
            }
        }
    }

    /**
     * Lists the folder, sorted by FileSortComparator, in rows or in a grid after the isListView
     * pref. Hidden entries (a leading dot, such as the recycle bin itself) are left out.
     */
    public void listContents(File dir) {
        // Set first so that refresh, paste and new folder act on this folder even if the listing
        // below is empty.
        currentDir = dir;
        showSection(llFileList);
        llRibbonTabs.setVisibility(View.VISIBLE);
        tvMore.setVisibility(View.VISIBLE);
        ivTitleBarImage.setImageResource(isRecycleBin(dir) ? R.drawable.recycle_bin : R.drawable.empty_file_folder);
        tvTitleBarName.setText(titleOf(dir));
        etPath.setText(dir.getAbsolutePath());

        fileItems.clear();
        // listFiles returns null for an unreadable path or a non-folder; the window then shows the
        // empty-folder text and a count of 0.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().startsWith(".")) {
                    continue;
                }
                FileItem item = new FileItem(child.getAbsolutePath());
                item.setSize(child.length());
                item.setLastModified(new Date(child.lastModified()));
                fileItems.add(item);
            }
        }
        // showSortDialog saves the sort choice in FileManagerPreferences and then refreshes, which
        // comes back here with the comparator built again.
        Collections.sort(fileItems, new FileSortComparator(mcontext));
        // A new listing starts without select-all, so the more popup offers select all again.
        selectedAll = false;
        // A new adapter each time, as FileListAdapter reads the list/grid pref only when made.
        adapter = new FileListAdapter(this, mcontext, fileItems);
        if (AppPreferences2.getIsListView(mcontext)) {
            rvFiles.setLayoutManager(new LinearLayoutManager(mcontext));
        } else {
            rvFiles.setLayoutManager(new GridLayoutManager(mcontext, GRID_COLUMNS));
        }
        rvFiles.setAdapter(adapter);
        tvEmptyFolder.setVisibility(fileItems.isEmpty() ? View.VISIBLE : View.GONE);
        // The count excludes the hidden entries skipped above.
        tvItemCount.setText(getString(R.string.fm_item_count, fileItems.size()));
    }

    /**
     * Lists the folder again, or on This PC reads the drives again.
     */
    public void refresh() {
        // In the Network view neither branch applies, so nothing is reloaded.
        if (currentDir != null) {
            listContents(currentDir);
        } else if (nsvThisPc.getVisibility() == View.VISIBLE) {
            loadDrives();
        }
    }

    /**
     * A tapped item: a folder is listed, a picture opens in ImageViewerActivity, any other file in
     * the app that views its type.
     */
    public void select(File file) {
        if (file.isDirectory()) {
            listContents(file);
        } else if (StudioUtils.isPicture(file)) {
            Intent intent = new Intent(mcontext, ImageViewerActivity.class);
            intent.putExtra("image_path", file.getAbsolutePath());
            startActivity(intent);
        } else {
            try {
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured roots; the catch below turns that into fm_no_app_to_open.
                Uri uri = FileProvider.getUriForFile(mcontext, mcontext.getPackageName() + ".fileprovider", file);
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
                // The receiving app gets read access to this one content URI only for the intent
                // it is started with.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (IllegalArgumentException | ActivityNotFoundException e) {
                toast(R.string.fm_no_app_to_open);
            }
        }
    }

    /**
     * Folds the ribbon of file actions away.
     */
    public void collapseManagerMenu() {
        hsvManagerMenu.setVisibility(View.GONE);
    }

    /**
     * The context menu of a long-pressed item.
     */
    public void longPressListener(int position, final FileItem item) {
        collapseManagerMenu();
        // The switch below reads positions the same way for both arrays, so the folder and file
        // option arrays must keep this order of entries.
        Dialogs.show(mcontext, Dialogs.builder(mcontext)
                .setTitle(item.getName())
                .setItems(item.getPath().isDirectory() ? R.array.fm_long_press_folder_options : R.array.fm_long_press_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Wraps the one item so the same delete and zip code paths serve both the
                        // ribbon and this menu.
                        List<FileItem> items = Collections.singletonList(item);
                        switch (which) {
                            case 0:
                                select(item.getPath());
                                break;
                            case 1:
                                // Ticks the item and shows the ticks and the ribbon that acts on them
                                item.setIsSelected(true);
                                // isSelectable makes the adapter draw ticks, so the user can add
                                // more items to this one.
                                adapter.isSelectable = true;
                                adapter.notifyDataSetChanged();
                                hsvManagerMenu.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                copyToClipboard(item, StudioUtils.PASTE_MODE_MOVE);
                                break;
                            case 3:
                                copyToClipboard(item, StudioUtils.PASTE_MODE_COPY);
                                break;
                            case 4:
                                deleteItems(items);
                                break;
                            case 5:
                                renameItem(item);
                                break;
                            case 6:
                                zipItems(items);
                                break;
                            case 7:
                                unzipItem(item);
                                break;
                            case 8:
                                FileActions.showProperties(item, mcontext);
                                break;
                            case 9:
                                // a folder's icon in the first free desktop cell; a tap on it opens the folder here
                                boolean added = ((MainActivity) mcontext).addShortcut(new DesktopItem(item.getName(), "FileFolderIcon", "dir_icon", item.getPath().getAbsolutePath()));
                                Toast.makeText(mcontext, added ? R.string.sm_added_to_desktop : R.string.sm_desktop_full, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }));
    }

    /**
     * An option of the more popup. On This PC the popup lists R.array.more_popup_hidden_options
     * (go to path), elsewhere R.array.more_popup_all_options: new folder, paste, copy, cut, delete
     * (these three on the ticked items), go to path, select all / unselect all, grid / list view.
     */
    public void moreSettingPopup(int position, boolean selectedAll, boolean isListView) {
        // On This PC only entry 0 (go to path) exists; the Network view hides the More button, so
        // its popup never opens here.
        if (currentDir == null) {
            if (position == 0) {
                gotoPath();
            }
            return;
        }
        List<FileItem> selected = getSelectedItems();
        switch (position) {
            case 0:
                newFolder();
                break;
            case 1:
                pasteHere();
                break;
            case 2:
            case 3:
                // Copy and cut need exactly one ticked item: none toasts fm_select_first, two or
                // more toast fm_select_one.
                if (selected.size() != 1) {
                    toast(selected.isEmpty() ? R.string.fm_select_first : R.string.fm_select_one);
                } else {
                    copyToClipboard(selected.get(0), position == 2 ? StudioUtils.PASTE_MODE_COPY : StudioUtils.PASTE_MODE_MOVE);
                }
                break;
            case 4:
                if (selected.isEmpty()) {
                    toast(R.string.fm_select_first);
                } else {
                    deleteItems(selected);
                }
                break;
            case 5:
                gotoPath();
                break;
            case 6:
                // Flips the state the popup was built with, so a second pick unticks everything
                // again.
                selectAll(!selectedAll);
                break;
            case 7:
                // Saves the opposite view mode and lists the folder again, so the new layout
                // manager and a new adapter take effect.
                AppPreferences2.setIsListView(mcontext, !isListView);
                listContents(currentDir);
                break;
        }
    }

    /**
     * Clears the folder state; with adapter null, selectAll returns early until a folder is listed
     * again.
     */
    private void showThisPc() {
        currentDir = null;
        fileItems.clear();
        adapter = null;
        selectedAll = false;
        collapseManagerMenu();
        showSection(nsvThisPc);
        llRibbonTabs.setVisibility(View.GONE);
        tvMore.setVisibility(View.VISIBLE);
        ivTitleBarImage.setImageResource(R.drawable.this_pc);
        tvTitleBarName.setText(R.string.this_pc);
        etPath.setText(R.string.this_pc);
        // This PC and Network have no item count, so the text is blanked instead of keeping the
        // last folder's count.
        tvItemCount.setText("");
        loadDrives();
    }

    private void showNetwork() {
        // A null currentDir makes refresh, paste, new folder and zip do nothing while the network
        // view is shown.
        currentDir = null;
        fileItems.clear();
        adapter = null;
        collapseManagerMenu();
        showSection(networkContainer);
        llRibbonTabs.setVisibility(View.GONE);
        tvMore.setVisibility(View.GONE);
        ivTitleBarImage.setImageResource(R.drawable.network_icon);
        tvTitleBarName.setText(R.string.fm_network);
        etPath.setText(R.string.fm_network);
        tvItemCount.setText("");
        // the shared folders, the server addresses and start / stop (layout network_view)
        new com.syvinor.studio.host.NetworkView(mcontext, networkContainer);
    }

    /**
     * Shows exactly one of the three sections and hides the other two.
     */
    private void showSection(View section) {
        nsvThisPc.setVisibility(section == nsvThisPc ? View.VISIBLE : View.GONE);
        llFileList.setVisibility(section == llFileList ? View.VISIBLE : View.GONE);
        networkContainer.setVisibility(section == networkContainer ? View.VISIBLE : View.GONE);
    }

    /**
     * The drives of This PC: the internal storage and each removable volume, with their space.
     */
    private void loadDrives() {
        // Rows are rebuilt from scratch, so a refresh doesn't add duplicate drives.
        llDrives.removeAllViews();
        addDrive(getString(R.string.fm_internal_storage), Environment.getExternalStorageDirectory());
        // Each root StudioUtils reports gets its own row, all with the same SD-card label.
        if (StudioUtils.externalMemoryAvailable(mcontext)) {
            for (String root : StudioUtils.getExternalStorageDirectories(mcontext)) {
                addDrive(getString(R.string.fm_sd_card), new File(root));
            }
        }
    }

    private void addDrive(final String name, final File root) {
        View row = getLayoutInflater().inflate(R.layout.this_pc_drive_item, llDrives, false);
        ((TextView) row.findViewById(R.id.tv_drive_name)).setText(name);
        // Both figures come from getExternalMemoryInfo, picked by the key string. For 32 GB total
        // and 8 GB free, the bar below shows (32-8)*100/32 = 75.
        long total = StudioUtils.getExternalMemoryInfo(root.getPath(), "external_memory_total_space");
        long free = StudioUtils.getExternalMemoryInfo(root.getPath(), "external_memory_free_space");
        ProgressBar usedSpace = row.findViewById(R.id.pb_drive_space);
        usedSpace.setMax(100);
        usedSpace.setProgress(total > 0 ? (int) ((total - free) * 100 / total) : 0);
        ((TextView) row.findViewById(R.id.tv_drive_space)).setText(getString(R.string.fm_drive_space,
                StudioUtils.formatSize(free), StudioUtils.formatSize(total)));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drive name is set after listContents, because listContents writes
                // titleOf(root) to the title first.
                listContents(root);
                tvTitleBarName.setText(name);
            }
        });
        llDrives.addView(row);
    }

    /**
     * Up one folder. From the folder the window was opened at, or the storage root, it returns to
     * This PC if it started there and closes otherwise; This PC and Network close.
     */
    private void goBack() {
        // This PC and Network have no parent folder, so Back closes the window.
        if (currentDir == null) {
            close();
            return;
        }
        File parent = currentDir.getParentFile();
        // Stops going up at the filesystem root, at an unreadable parent, at the folder the window
        // was opened with, or where StudioUtils.isSdCard holds. Opened at .../Download, Back from
        // .../Download/Photos lists .../Download, and Back from .../Download closes the window.
        if (parent == null || !parent.canRead() || currentDir.equals(new File(startPath)) || StudioUtils.isSdCard(currentDir)) {
            // A folder reached from This PC returns there instead of closing.
            if (THIS_PC.equals(startPath)) {
                showThisPc();
            } else {
                close();
            }
            return;
        }
        listContents(parent);
    }

    private void close() {
        // Hides MainActivity's container as well as removing the fragment, because the container
        // itself stays in the activity's layout.
        View container = mcontext.findViewById(R.id.file_manager_container);
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        // The removal only runs while the fragment is still attached, so a second close does not
        // try to remove it again.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
        setFlags();
    }

    private void showMorePopup(View anchor) {
        View popupView = getLayoutInflater().inflate(R.layout.fm_more_popup, null);
        // 200 dp wide. The focusable flag lets the popup take touches and Back until it is
        // dismissed.
        PopupWindow popupWindow = new PopupWindow(popupView, (int) StudioUtils.convertDpToPixel(200, mcontext),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RecyclerView options = popupView.findViewById(R.id.rv_more_options);
        options.setLayoutManager(new LinearLayoutManager(mcontext));
        // Gets the current select-all state, so its entry reads select all or unselect all to
        // match.
        options.setAdapter(new MorePopupAdapter(mcontext, "more_popup", this, popupWindow, etPath, selectedAll));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2B2B2B")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setFlags();
            }
        });
        popupWindow.showAsDropDown(anchor);
    }

    private void gotoPath() {
        // Without a listed folder, the go-to-path dialog starts from the external storage root.
        String path = currentDir != null ? currentDir.getAbsolutePath() : Environment.getExternalStorageDirectory().getAbsolutePath();
        StudioUtils.gotoPath(path, this, new GotoPathCallback() {
            @Override
            public void onCancel() {
                setFlags();
            }
        });
    }

    /**
     * On This PC and in the Network view there is no adapter and nothing to tick.
     */
    private void selectAll(boolean select) {
        if (adapter == null) {
            return;
        }
        for (FileItem item : fileItems) {
            item.setIsSelected(select);
        }
        // Ticks stay visible after unselect-all only while isSelectable is true, so clearing
        // everything also hides the tick boxes.
        adapter.isSelectable = select;
        selectedAll = select;
        adapter.notifyDataSetChanged();
        if (select) {
            hsvManagerMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built fresh on each call, in the order of the listing, so it always matches the current
     * ticks.
     */
    private List<FileItem> getSelectedItems() {
        List<FileItem> selected = new ArrayList<>();
        for (FileItem item : fileItems) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }

    private void showSortDialog() {
        final FileManagerPreferences prefs = new FileManagerPreferences(mcontext);
        final FileManagerPreferences.SortField[] fields = FileManagerPreferences.SortField.values();
        // A one-element array, so the choice listener can store the picked row where the button
        // listeners can read it.
        final int[] chosen = {prefs.getSortField().ordinal()};
        Dialogs.show(mcontext, Dialogs.builder(mcontext)
                .setTitle(R.string.fm_sort_by)
                .setSingleChoiceItems(R.array.fm_sort_fields, chosen[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        chosen[0] = which;
                    }
                })
                .setPositiveButton(R.string.fm_ascending, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        prefs.setSortField(fields[chosen[0]]);
                        // 1 stands for ascending and -1 for descending; the field and direction
                        // are saved together, then the list is redrawn.
                        prefs.setSortDir(1);
                        refresh();
                    }
                })
                .setNegativeButton(R.string.fm_descending, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        prefs.setSortField(fields[chosen[0]]);
                        prefs.setSortDir(-1);
                        refresh();
                    }
                }));
    }

    /**
     * Properties of a folder; for the storage root these are its capacity and free space.
     */
    private void showProperties(File dir) {
        // Only the path and date are filled in; FileActions.showProperties works out the rest of
        // what it shows.
        FileItem item = new FileItem(dir.getAbsolutePath());
        item.setLastModified(new Date(dir.lastModified()));
        FileActions.showProperties(item, mcontext);
    }

    private void copyToClipboard(FileItem item, int mode) {
        // StudioUtils holds one source file and mode, which pasteHere checks and PasteTask reads.
        StudioUtils.setPasteSrcFile(item.getPath(), mode);
        toast(mode == StudioUtils.PASTE_MODE_MOVE ? R.string.fm_cut_done : R.string.fm_copy_done);
        refresh();
    }

    private void pasteHere() {
        File source = StudioUtils.getFileToPaste();
        if (currentDir == null) {
            return;
        }
        // The source may have been moved or deleted since it was copied, so its existence is
        // checked again at paste time.
        if (source == null || !source.exists()) {
            toast(R.string.fm_nothing_to_paste);
            return;
        }
        // When canWrite asks for the SD-card grant it returns false, and the user has to paste
        // again once access is granted.
        if (canWrite(currentDir)) {
            new PasteTask(currentDir).execute();
        }
    }

    /**
     * Pastes the clipboard file into a folder off the UI thread; Cancel aborts the job.
     */
    private class PasteTask extends AsyncTask<Void, Void, Boolean> {
        private final File targetDir;
        /**
         * Shared between the Cancel button, on the UI thread, and StudioUtils.paste in the
         * background; abort sets the flag that onPostExecute then reads through isAborted.
         */
        private final PasteJob pasteJob = new PasteJob();
        private ProgressDialog waitDialog;

        PasteTask(File targetDir) {
            this.targetDir = targetDir;
        }

        @Override
        protected void onPreExecute() {
            waitDialog = new ProgressDialog(Dialogs.themed(mcontext));
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.setTitle(R.string.fm_pasting);
            waitDialog.setMessage(getString(R.string.fm_please_wait));
            // Back and outside touches can't close the dialog, so the Cancel button, which also
            // aborts the job, is the only way to stop it.
            waitDialog.setCancelable(false);
            waitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    pasteJob.abort();
                }
            });
            Dialogs.restoreFlagsOnDismiss(mcontext, waitDialog);
            waitDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The paste mode is read when the work runs, not when the task was made.
            return StudioUtils.paste(StudioUtils.getPasteMode(), targetDir, pasteJob, mcontext);
        }

        @Override
        protected void onPostExecute(Boolean pasted) {
            // The dialog may already be gone, for instance after Cancel, so it is dismissed only
            // when still showing.
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            // A copied source stays on the clipboard and can be pasted again elsewhere.
            if (pasted) {
                // A moved file has left its old place, so there is nothing left to paste.
                if (StudioUtils.getPasteMode() == StudioUtils.PASTE_MODE_MOVE) {
                    StudioUtils.setPasteSrcFile(null, StudioUtils.PASTE_MODE_MOVE);
                }
                toast(R.string.fm_pasted);
            } else if (pasteJob.isAborted()) {
                toast(R.string.fm_paste_cancelled);
            } else {
                toast(R.string.fm_paste_failed);
            }
            // The window may have closed during the paste; refreshing a detached fragment would
            // touch views that no longer exist.
            if (isAdded()) {
                refresh();
            }
        }
    }

    /**
     * Outside the recycle bin the items move into it; inside it they are deleted for good.
     */
    private void deleteItems(final List<FileItem> items) {
        // Only chooses the dialog's wording; each item is then handled by its own path below.
        boolean permanent = currentDir != null && isInRecycleBin(currentDir);
        Dialogs.show(mcontext, Dialogs.builder(mcontext)
                .setTitle(R.string.fm_delete)
                .setMessage(getString(permanent ? R.string.fm_delete_permanently : R.string.fm_move_to_recycle_bin, items.size()))
                .setPositiveButton(R.string.fm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Counts the items that could not be removed, so one toast covers the
                        // whole batch.
                        int failed = 0;
                        for (FileItem item : items) {
                            File file = item.getPath();
                            File parent = file.getParentFile();
                            // Stops at the first item whose folder can't be written: canWrite
                            // shows the grant prompt, and the remaining items are left as they
                            // are, without a refresh.
                            if (parent != null && !canWrite(parent)) {
                                return;
                            }
                            // Items already in the bin are deleted for good; any other item moves
                            // into the bin.
                            boolean done = isInRecycleBin(file) ? StudioUtils.delete(file, mcontext) : moveToRecycleBin(file);
                            if (!done) {
                                failed++;
                            }
                        }
                        if (failed > 0) {
                            toast(R.string.fm_delete_failed);
                        }
                        refresh();
                    }
                })
                .setNegativeButton(R.string.fm_no, null));
    }

    /**
     * Moves a file or folder into StudioUtils.getHiddenRecycleBin(). A name already in the bin
     * gets a number, as "a (2).txt". Where a rename can't move it (another volume), it is copied
     * and the original deleted.
     */
    private boolean moveToRecycleBin(File file) {
        File bin = StudioUtils.getHiddenRecycleBin();
        // The bin folder is created on demand; if it can't be created, the item stays where it is
        // and counts as failed.
        if (!bin.isDirectory() && !bin.mkdirs()) {
            return false;
        }
        String name = file.getName();
        // "a.txt" splits into "a" and ".txt", so a clash gives "a (2).txt", then "a (3).txt"; a
        // name without a dot, such as "notes", gives "notes (2)".
        String base = baseName(name);
        String extension = name.substring(base.length());
        File target = new File(bin, name);
        for (int n = 2; target.exists(); n++) {
            target = new File(bin, base + " (" + n + ")" + extension);
        }
        // renameTo fails, among other cases, when the bin is on another volume; the
        // copy-and-delete below covers that case.
        if (!file.renameTo(target)) {
            try {
                if (file.isDirectory()) {
                    FileUtils.copyDirectory(file, target);
                } else {
                    FileUtils.copyFile(file, target);
                }
            } catch (IOException e) {
                // A partly written copy is removed so the bin doesn't keep half an item.
                FileUtils.deleteQuietly(target);
                return false;
            }
            // After a full copy, success depends on whether the original could be deleted.
            return StudioUtils.delete(file, mcontext);
        }
        // Both the old path and the new one go to StudioUtils.scanFiles.
        StudioUtils.scanFiles(mcontext, file);
        StudioUtils.scanFiles(mcontext, target);
        return true;
    }

    private static boolean isRecycleBin(File dir) {
        // Exact path match only; a folder inside the bin is not the bin itself.
        return dir.getAbsolutePath().equals(StudioUtils.getHiddenRecycleBin().getAbsolutePath());
    }

    private static boolean isInRecycleBin(File file) {
        String bin = StudioUtils.getHiddenRecycleBin().getAbsolutePath();
        // The separator is appended, so a sibling folder whose name merely starts with the bin's
        // name does not count as inside it.
        return file.getAbsolutePath().equals(bin) || file.getAbsolutePath().startsWith(bin + File.separator);
    }

    private void renameItem(final FileItem item) {
        final EditText input = nameInput(item.getName());
        Dialogs.show(mcontext, Dialogs.builder(mcontext)
                .setTitle(R.string.fm_rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Surrounding spaces are dropped before checking; an unchanged name closes
                        // the dialog without doing anything.
                        String newName = input.getText().toString().trim();
                        File file = item.getPath();
                        if (!isValidName(newName) || newName.equals(file.getName())) {
                            return;
                        }
                        File target = new File(file.getParentFile(), newName);
                        // Refuses to overwrite an existing file or folder of the same name.
                        if (target.exists()) {
                            toast(R.string.fm_name_exists);
                            return;
                        }
                        boolean renamed = file.renameTo(target);
                        if (!renamed) {
                            // On the SD card only the granted document tree may rename.
                            DocumentFile document = StudioUtils.getDocumentFileIfAllowedToWrite(file, mcontext);
                            // A null document means there is no grant covering this file, and the
                            // rename fails.
                            renamed = document != null && document.renameTo(newName);
                        }
                        if (renamed) {
                            // Both paths are passed to scanFiles, the old and the new one.
                            StudioUtils.scanFiles(mcontext, file);
                            StudioUtils.scanFiles(mcontext, target);
                            refresh();
                        } else {
                            toast(R.string.fm_rename_failed);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    private void newFolder() {
        if (currentDir == null) {
            return;
        }
        // The suggested name is preselected by nameInput, so typing replaces it.
        final EditText input = nameInput(getString(R.string.fm_new_folder_name));
        Dialogs.show(mcontext, Dialogs.builder(mcontext)
                .setTitle(R.string.fm_new_folder)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String name = input.getText().toString().trim();
                        if (!isValidName(name)) {
                            return;
                        }
                        // mkDir gets the folder path and the new name separately; a false result
                        // toasts fm_folder_not_created.
                        if (StudioUtils.mkDir(mcontext, currentDir.getAbsolutePath(), name)) {
                            refresh();
                        } else {
                            toast(R.string.fm_folder_not_created);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * Compresses the files (StudioUtils.zip takes no folders) into a zip in the listed folder.
     */
    private void zipItems(List<FileItem> items) {
        if (currentDir == null) {
            return;
        }
        final String[] paths = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            // One folder among the selection cancels the whole zip, before any dialog opens.
            if (items.get(i).getPath().isDirectory()) {
                toast(R.string.fm_zip_files_only);
                return;
            }
            paths[i] = items.get(i).getPath().getAbsolutePath();
        }
        // One file "report.pdf" suggests "report.zip"; several files in folder "Docs" suggest
        // "Docs.zip".
        String suggested = (items.size() == 1 ? baseName(items.get(0).getName()) : currentDir.getName()) + ".zip";
        final EditText input = nameInput(suggested);
        Dialogs.show(mcontext, Dialogs.builder(mcontext)
                .setTitle(R.string.fm_zip)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String zipName = input.getText().toString().trim();
                        if (!isValidName(zipName)) {
                            return;
                        }
                        // The test ignores case, so "a.ZIP" is kept as typed and "a" becomes
                        // "a.zip".
                        if (!zipName.toLowerCase().endsWith(".zip")) {
                            zipName = zipName + ".zip";
                        }
                        if (new File(currentDir, zipName).exists()) {
                            toast(R.string.fm_name_exists);
                            return;
                        }
                        // currentDir is passed to execute as the folder that receives the zip.
                        new ZipTask(FileManagerFragment.this, paths, zipName).execute(currentDir);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * Extracts a zip into a folder named after it, next to it.
     */
    private void unzipItem(FileItem item) {
        File zipFile = item.getPath();
        if (!StudioUtils.isUnzippable(zipFile)) {
            toast(R.string.fm_not_zip);
            return;
        }
        // "/x/a.zip" extracts into "/x/a", next to the archive.
        new UnzipTask(this, zipFile).execute(new File(zipFile.getParentFile(), baseName(zipFile.getName())));
    }

    /**
     * True when plain file calls may write there, or the SD-card grant covers it; otherwise asks
     * for the grant (MainActivity keeps it from request 21).
     */
    private boolean canWrite(File target) {
        // Either a plain-file write check or a granted SD-card document passes. If neither does,
        // the grant dialog opens and the caller stops for now.
        if (StudioUtils.canPasteORDelete(mcontext, target) || StudioUtils.getDocumentFileIfAllowedToWrite(target, mcontext) != null) {
            return true;
        }
        StudioUtils.grantSDCARDPermissionDialog(mcontext, getString(R.string.fm_sd_card));
        return false;
    }

    private String titleOf(File dir) {
        if (isRecycleBin(dir)) {
            return getString(R.string.fm_recycle_bin);
        }
        if (StudioUtils.isSdCard(dir)) {
            return getString(R.string.fm_internal_storage);
        }
        // The filesystem root has an empty name, so the title falls back to its full path.
        return dir.getName().isEmpty() ? dir.getAbsolutePath() : dir.getName();
    }

    private boolean isValidName(String name) {
        // Shows its own toast, so callers only need to return on false; names with a separator,
        // "." or ".." are refused.
        if (name.isEmpty() || name.contains(File.separator) || name.equals(".") || name.equals("..")) {
            toast(R.string.fm_invalid_name);
            return false;
        }
        return true;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        // A leading dot is not treated as an extension: ".nomedia" stays whole, and "a.b.c" gives
        // "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private EditText nameInput(String text) {
        // Built on the themed context, so the field matches the dialog it sits in.
        EditText input = new EditText(Dialogs.themed(mcontext));
        input.setSingleLine();
        input.setText(text);
        input.setSelectAllOnFocus(true);
        return input;
    }

    private void toast(int resId) {
        Toast.makeText(mcontext, resId, Toast.LENGTH_SHORT).show();
    }

    private void setFlags() {
        // Called after popups, dialogs and the window close; other hosts are skipped.
        if (mcontext instanceof MainActivity) {
            ((MainActivity) mcontext).setFlags();
        }
    }
}

/*
 * Binds file entries to RecyclerView rows for a file manager fragment, in a list or grid layout
 * chosen once from the stored preference when the adapter is built. Each row shows the name, a
 * metadata line and an icon. The icon is a Glide thumbnail for pictures and videos, the package
 * icon read from an APK archive, or a type icon otherwise. Selection lives in each FileItem: the
 * checkbox, visible only while isSelectable is set, writes to it and is restored from it on bind.
 * The fragment handles taps and long presses.
 */
package com.syvinor.studio.adapter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.FileManagerFragment;
import com.syvinor.studio.model2.FileItem;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileHolder> {
    private FileManagerFragment fileListFragment;
    /**
     * Held by reference; getItem, getItemCount and binding all read this list directly.
     */
    public List<FileItem> files;
    private Activity mContext;
    /**
     * Read on each bind, so a change shows on a row only once that row is rebound.
     */
    public boolean isSelectable = false;
    public boolean selectAll = false;
    private boolean isListView;

    public FileListAdapter(FileManagerFragment explorerFragment, Activity context, List<FileItem> itemList) {
        this.fileListFragment = explorerFragment;
        this.mContext = context;
        this.files = itemList;
        // Read only here, so every row keeps the layout chosen now until a new adapter is created.
        isListView = AppPreferences2.getIsListView(mContext);
    }


    public FileItem getItem(int i) {
        return files.get(i);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Changes only the model; the checkbox shows the new state once the row is rebound.
     */
    public void setIsItemSelected(int pos, boolean isSelected)
    {
        this.files.get(pos).setIsSelected(isSelected);
    }

    @Override
    public void onBindViewHolder(@NonNull final FileHolder holder, final int position) {
        final FileItem currentFile = files.get(position);

        holder.resName.setText(currentFile.getName());

        // A thumbnail still loading for the file this row showed before must not land here.
        Glide.with(mContext).clear(holder.resIcon);
        // The checks run in order, so a file counted as a picture never reaches the APK or video
        // branches.
        if(StudioUtils.isPicture(currentFile.getPath())) {
            holder.resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext)
                    .load(Uri.fromFile(currentFile.getPath()))
                    .thumbnail(0.1f)
                    .into(holder.resIcon);
        }
        else if(currentFile.getPath().getAbsolutePath().endsWith(".apk")) {
            holder.resIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            PackageManager pm = mContext.getPackageManager();
            // getPackageArchiveInfo parses the archive without installing it and returns null when
            // it cannot; in that case the generic APK drawable is used.
            PackageInfo info = pm.getPackageArchiveInfo(currentFile.getPath().getAbsolutePath(), 0);
            if (info != null) {
                // point the archive info at the file so its icon can be loaded
                info.applicationInfo.sourceDir       = currentFile.getPath().getAbsolutePath();
                info.applicationInfo.publicSourceDir = currentFile.getPath().getAbsolutePath();

                holder.resIcon.setImageDrawable(info.applicationInfo.loadIcon(pm));
            }
            else
            {
                holder.resIcon.setImageResource(R.drawable.filetype_apk);
            }
        }
        else if(StudioUtils.isVideo(mContext, currentFile.getPath())) {
            holder.resIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext)
                    .load(Uri.fromFile(currentFile.getPath()))
                    .thumbnail(0.1f)
                    .into(holder.resIcon);
        }
        else {
            // Any file that is not a picture, APK or video gets the type icon StudioUtils picks
            // for its path.
            holder.resIcon.setImageDrawable(StudioUtils.getIcon(mContext, currentFile.getPath()));
        }

        holder.resMeta.setText(StudioUtils.prepareMeta(currentFile, mContext));

        if (isSelectable) {
            holder.checkbox.setVisibility(View.VISIBLE);
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        // The listener is replaced before setChecked. Restoring the state of a recycled row then
        // writes this row's own value to this row's file, not to the file bound there before.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
               currentFile.setIsSelected(isChecked);
            }
        });

        holder.checkbox.setChecked(currentFile.isSelected());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap passes the path to the fragment, then collapses the manager menu.
                fileListFragment.select(currentFile.getPath());
                fileListFragment.collapseManagerMenu();

            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Passes the position captured at bind time, together with the file.
                fileListFragment.longPressListener(position, currentFile);
                // Consumes the long press, so the release does not also open the file.
                return true;
            }
        });

    }

    @Override
    @NonNull
    public FileHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater li = mContext.getLayoutInflater();

        View view;
        // The view type argument is ignored; the layout depends only on isListView.
        if (isListView)
            view = li.inflate(R.layout.explorer_list_item, viewGroup, false);
        else
            view = li.inflate(R.layout.explorer_grid_item, viewGroup, false);
        return new FileHolder(view);
    }

    static class FileHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        TextView resName, resMeta;
        ImageView resIcon;

        CheckBox checkbox;

        FileHolder(View itemView) {
            super(itemView);

            resName = itemView.findViewById(R.id.explorer_resName);
            resMeta = itemView.findViewById(R.id.explorer_resMeta);
            resIcon = itemView.findViewById(R.id.explorer_resIcon);
            layout  = itemView.findViewById(R.id.rowbg);

            checkbox = itemView.findViewById(R.id.file_checkbox);
        }
    }

}

/*
 * Backs the This PC grid: each ListItem shows its name and image resource, and a tap on the entry
 * named Downloads, Documents, Pictures or Videos switches the screen from the grid to the file
 * list. That switch hides the scroll view, shows the list layout and asks the fragment to list the
 * folder. It then sets the title bar icon, title and path text. These views belong to the
 * fragment's screen and are handed in by the constructor; any other name does nothing on tap.
 */
package com.syvinor.studio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.util.StudioUtils;

import java.util.ArrayList;

public class ThisPcGridAdapter extends BaseAdapter {
	private com.syvinor.studio.activity.FileManagerFragment fragment;
	private ArrayList<com.syvinor.studio.model2.ListItem> attributes;
	/**
	 * Static, so every instance shares it, and each new adapter replaces it with one from the
	 * fragment's context.
	 */
	private static LayoutInflater inflater = null;
	private LinearLayout ListViewlayout;
	private NestedScrollView nestedScrollView;
	private TextView TitleBarName,folderpath;
	private ImageView TitleBarImage;

	public ThisPcGridAdapter(com.syvinor.studio.activity.FileManagerFragment fileManagerFragment, ArrayList<com.syvinor.studio.model2.ListItem> array_attributes, LinearLayout ListViewlayout, NestedScrollView nestedScrollView, ImageView TitleBarImage, TextView folderpath, TextView TitleBarName) {
        fragment = fileManagerFragment;
        attributes = array_attributes;
        this.ListViewlayout=ListViewlayout;
        this.nestedScrollView=nestedScrollView;
        this.TitleBarImage=TitleBarImage;
        this.folderpath=folderpath;
        this.TitleBarName=TitleBarName;
        inflater = (LayoutInflater) fragment.mcontext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    }
	

	@Override
    public int getCount() {
        return attributes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ListItem, so callers needing the data must read
        // attributes.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private static class GridItemHolder {
        TextView tv;
        ImageView img;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        GridItemHolder holder;
        // A new row is inflated only when the grid offers none to reuse. The holder is kept in the
        // view's tag, so a reused row skips findViewById.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.this_pc_grid_items, parent, false);
            holder = new GridItemHolder();
            holder.tv = rowView.findViewById(R.id.textView1);
            holder.img = rowView.findViewById(R.id.imageView1);
            rowView.setTag(holder);
        } else {
            holder = (GridItemHolder) rowView.getTag();
        }
        holder.tv.setText(attributes.get(position).name);
        holder.img.setImageResource(attributes.get(position).imageid);


        // A new listener is set on each call, replacing the one a reused row carried, so the
        // captured position matches the row now shown.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            	// Opens the matching standard folder in the file list
            	switch (attributes.get(position).name){
		            
		            // Names are matched exactly and case-sensitively, so an entry whose name
		            // differs falls through with no action.
		            case "Downloads":
			            // The grid's scroll view is hidden and the list shown, so only one of the
			            // two is visible.
			            nestedScrollView.setVisibility(View.GONE);
			            ListViewlayout.setVisibility(View.VISIBLE);
			            // The folder getter is called again for the path text below, so the listed
			            // folder and the displayed path come from separate calls.
			            fragment.listContents(StudioUtils.getDownloadsFolder());
			            TitleBarImage.setImageDrawable(fragment.getResources().getDrawable(R.drawable.empty_file_folder));
			            TitleBarName.setText("Downloads");
			            folderpath.setText(StudioUtils.getDownloadsFolder().getAbsolutePath());
		            	break;
		            
		            case "Documents":
			            nestedScrollView.setVisibility(View.GONE);
			            ListViewlayout.setVisibility(View.VISIBLE);
			            fragment.listContents(StudioUtils.getDocumentsFolder());
			            TitleBarImage.setImageDrawable(fragment.getResources().getDrawable(R.drawable.empty_file_folder));
			            TitleBarName.setText("Documents");
			            folderpath.setText(StudioUtils.getDocumentsFolder().getAbsolutePath());
		            	break;

		            case "Pictures":
			            nestedScrollView.setVisibility(View.GONE);
			            ListViewlayout.setVisibility(View.VISIBLE);
			            fragment.listContents(StudioUtils.getPicturesFolder());
			            TitleBarImage.setImageDrawable(fragment.getResources().getDrawable(R.drawable.empty_file_folder));
			            TitleBarName.setText("Pictures");
			            folderpath.setText(StudioUtils.getPicturesFolder().getAbsolutePath());
		            	break;

		            // The Videos entry lists the DCIM folder and shows DCIM as its title rather
		            // than Videos.
		            case "Videos":
			            nestedScrollView.setVisibility(View.GONE);
			            ListViewlayout.setVisibility(View.VISIBLE);
			            fragment.listContents(StudioUtils.getDcimFolder());
			            TitleBarImage.setImageDrawable(fragment.getResources().getDrawable(R.drawable.empty_file_folder));
			            TitleBarName.setText("DCIM");
			            folderpath.setText(StudioUtils.getDcimFolder().getAbsolutePath());
		            	break;
	            }
            }
        });
        return rowView;
    }}

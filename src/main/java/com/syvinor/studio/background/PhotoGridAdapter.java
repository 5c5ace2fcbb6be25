/*
 * Grid adapter that shows each AlbumImage as a square NetworkImageView thumbnail, cropped to fill.
 * Each thumbnail is fetched through the application's shared Volley ImageLoader from the server
 * URL plus "images/" plus its thumb name. The adapter keeps the list it is given instead of a
 * copy. Changes the owner makes to that list appear after notifyDataSetChanged.
 */
package com.syvinor.studio.background;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.ComputerAppication;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class PhotoGridAdapter extends BaseAdapter {

	private Activity activity;
	private List<AlbumImage> wallpapersList = new ArrayList<>();
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private int imageWidth;
	private String imagesUrl;

	public PhotoGridAdapter(Activity activity, List<AlbumImage> images, int imageWidth) {
		this.activity = activity;
		this.wallpapersList = images;
		this.imageWidth = imageWidth;
		// The base URL is read once here, so later changes to the server setting do not reach this
		// adapter.
		this.imagesUrl = new AppPreferences(activity).getWallpaperServerUrl() + "images/";
        imageLoader = ComputerAppication.getInstance().getImageLoader();
    }

	@Override
	public int getCount() {
		return wallpapersList.size();
	}

	@Override
	public Object getItem(int location) {
		return wallpapersList.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		// Reuses a recycled row when one is offered and inflates a new one otherwise.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.grid_item_photo, null);

		if (imageLoader == null)
			imageLoader = ComputerAppication.getInstance().getImageLoader();
		
		NetworkImageView thumbnail = convertView
				.findViewById(R.id.thumbnail);

        AlbumImage photoItem = wallpapersList.get(position);
		
		// scaling images
		thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// Changing image width, height programmatically
		thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth,
				imageWidth));
		
		// Setting the URL on a recycled view replaces the request for the image it showed before.
		thumbnail.setImageUrl(imagesUrl + photoItem.getThumb_image(), imageLoader);
		
		return convertView;
	}

}

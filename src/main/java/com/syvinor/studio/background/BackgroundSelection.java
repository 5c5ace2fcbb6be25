/*
 * Activity that fetches one wallpaper album as JSON from the configured server with Volley, parses
 * it with Gson into an AlbumResponse, and shows the thumbnails in a GridView through
 * PhotoGridAdapter. onCreate queues the request, sizes the grid and attaches an adapter over the
 * still-empty photosList, all before the response can arrive. Volley delivers responses on the
 * main thread after onCreate returns, so columnWidth is already set when the response builds its
 * adapter. Tapping a thumbnail opens FullScreenViewActivity with request code 10. When that
 * activity returns RESULT_OK, this one passes RESULT_OK on and finishes too.
 */
package com.syvinor.studio.background;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.ComputerAppication;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.AppPreferences2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BackgroundSelection extends AppCompatActivity
{
    private static final String TAG = BackgroundSelection.class.getSimpleName();
    private static final String TAG_FEED = "feed";
    private static final String TAG_ENTRY = "album_images";
    private static final String TAG_T = "$t";
    private static final String TAG_MEDIA_GROUP = "media$group";
    private static final String TAG_MEDIA_CONTENT = "media$content";
    private static final String TAG_IMG_WIDTH = "width";
    private static final String TAG_IMG_HEIGHT = "height";
    private static final String TAG_IMG_URL = "url";
    private static final String TAG_ID = "id";
    private GridView gridView;
    /**
     * Thumbnail edge in pixels, computed in initGridLayout and passed to each PhotoGridAdapter.
     */
    private int columnWidth;
    private PhotoGridAdapter adapter;
    private AppPreferences pref;
    /**
     * The list object stays the same for the activity's life; adapters and the click handler all
     * index into it.
     */
    private List<AlbumImage> photosList;
    private WallpaperHelper wallpaperHelper;
    private ProgressBar pbLoader;

    private void initGridLayout() {
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4.0F, getResources().getDisplayMetrics());

        // Screen width minus one padding gap per column plus one, split evenly. Example: 1080 px
        // wide, 3 columns, 4dp = 10.5 px at density 2.625: (1080 - 4 * 10.5) / 3 = 346 px.
        columnWidth = (int) ((wallpaperHelper.getScreenWidth() - ((pref.getNoOfGridColumns() + 1) * padding)) / pref.getNoOfGridColumns());

        gridView.setNumColumns(pref.getNoOfGridColumns());
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps each column at exactly columnWidth, so the gaps stay at the padding
        // size.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding, (int) padding,
                (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the one used when starting the full-screen view.
        if(resultCode == RESULT_OK && requestCode == 10){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_background_selection);

        photosList = new ArrayList<>();
        pref = new AppPreferences(this);


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        LinearLayout adContainer = findViewById(R.id.adContainer);
        // The ad area is shown only when ads are not removed, the "isAdEnabled" preference is true
        // (true when unset), and the applied theme is not purchased.
        if (!MainActivity.isAdRemoved && sharedPreferences.getBoolean("isAdEnabled", true)
                && !AppPreferences2.getIsAppliedThemePurchased(this)) {
            adContainer.setVisibility(View.VISIBLE);

        } else {
            adContainer.setVisibility(View.GONE);
        }


        String packageName = getApplicationContext().getPackageName();
        // The album is fixed at id 31, and the app's package name is sent as a query parameter. The
        // server's address is a setting (AppPreferences).
        String url = pref.getWallpaperServerUrl() + "api/albumimageurl.php?package_name=" + packageName + "&album_id=31";

        gridView = findViewById(R.id.grid_view);
        gridView.setVisibility(View.GONE);

        pbLoader = findViewById(R.id.pbLoader);
        pbLoader.setVisibility(View.VISIBLE);

        wallpaperHelper = new WallpaperHelper(this);

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "List of photos json reponse: " + response.toString());

                Gson gson = new Gson();
                AlbumResponse albumResponse = gson.fromJson(response.toString(), AlbumResponse.class);

                // Only a status equal to the string "true" replaces the list; any other status
                // falls through to the refresh below with the list unchanged.
                if(albumResponse.getStatus().equals("true"))
                {
                    // Cleared before adding so that a repeated response does not duplicate
                    // thumbnails.
                    photosList.clear();

                    pbLoader.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);

                    // adding photos to photos array
                    photosList.addAll(albumResponse.getAlbum_images());

                    // refreshing grid
                    adapter = new PhotoGridAdapter(BackgroundSelection.this, photosList, columnWidth);
                    gridView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                // Runs for every status. The adapter is never null here because onCreate attached
                // one before this callback could run. The loader is hidden and the grid is shown
                // even when no photos were added.
                adapter.notifyDataSetChanged();
                pbLoader.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the loader stays visible and the grid stays hidden; only a toast is
                // shown.
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(BackgroundSelection.this, getString(R.string.msg_wall_fetch_error),
                        Toast.LENGTH_LONG).show();

            }
        });

        // Remove the url from cache and disable the cache for this request,
        // so that it always fetches updated json
        ComputerAppication.getInstance().getRequestQueue().getCache().remove(url);
        jsonReq.setShouldCache(false);

        ComputerAppication.getInstance().addToRequestQueue(jsonReq);

        initGridLayout();

        // Starts with an empty list so the grid has an adapter until the response replaces it.
        adapter = new PhotoGridAdapter(this, photosList, columnWidth);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the full-image URL from getImage, while the grid itself loads
                // getThumb_image. The position maps straight into photosList, which backs the
                // adapter.
                Intent intent = new Intent(BackgroundSelection.this, FullScreenViewActivity.class);
                // passing selected background url
                intent.putExtra(FullScreenViewActivity.TAG_SEL_IMAGE,
                        pref.getWallpaperServerUrl() + "images/" + photosList.get(position).getImage());

                startActivityForResult(intent, 10);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

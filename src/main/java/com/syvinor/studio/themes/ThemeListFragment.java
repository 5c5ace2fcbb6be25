/*
 * Shows store items for one screen in a three-column grid. onCreateView reads the "url" and
 * "screen" arguments, binds a ThemeAdapter to appThems and calls fetchResponse. fetchResponse
 * requests the store server URL plus that path through the app's Volley queue. The response, or on
 * error the cached copy, goes to parseAppThemesResponse, which refills appThems and notifies the
 * adapter. A progress dialog is built in onCreateView and dismissed in onPause if it is showing.
 */
package com.syvinor.studio.themes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.ComputerAppication;
import com.syvinor.studio.activity.ThemesActivity;
import com.syvinor.studio.adapter.ThemeAdapter;
import com.syvinor.studio.background.AppPreferences;
import com.syvinor.studio.decoration.GridSpacingDecoration;
import com.syvinor.studio.model2.store.StoreConfig;
import com.syvinor.studio.model2.store.StoreItem;
import com.syvinor.studio.util.StudioUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ThemeListFragment extends Fragment {

    private Activity mContext;
    private ProgressDialog pd_progressDialog;
    private ThemeAdapter adapter;
    /**
     * Handed to ThemeAdapter in onCreateView and afterwards only cleared and refilled, never
     * reassigned.
     */
    private ArrayList<StoreItem> appThems = new ArrayList<>();

    /**
     * Held per fragment instance, so the offline toast shows at most once even if the view is
     * recreated.
     */
    private boolean isOfflineShow = true;

    /**
     * Parses result as StoreConfig JSON and refills appThems with the section named by screen. If
     * anything throws, including a switch on a null screen, it is logged and the list keeps whatever
     * it held at that point. The adapter is refreshed either way.
     */
    private void parseAppThemesResponse(String result, String screen) {

        /*
         * this block is use to parse json objects and display them on grid view
         */

        Gson gson = new Gson();
        try {
            StoreConfig storeRootObject = gson.fromJson(result, StoreConfig.class);
            // The clear comes before the host cast below, so a host that is not a ThemesActivity
            // throws after it and leaves the grid empty.
            appThems.clear();
            ((ThemesActivity) mContext).setSlidingView(storeRootObject.getHeaderObj());
            // A screen that matches no case leaves the list empty.
            switch (screen) {
                case "themeMarket":
                    // The theme market always starts with a local "Default" item ahead of the
                    // server's themes.
                    appThems.add(new StoreItem("Default"));
                    appThems.addAll(storeRootObject.getThemesObj().getTheme());
                    // Each case also hands the adapter the base URL its own section carries.
                    adapter.setBaseUrl(storeRootObject.getThemesObj().getBaseUrl());
                    break;
                case "lockMarket":
                    appThems.addAll(storeRootObject.getLockObj().getLock());
                    adapter.setBaseUrl(storeRootObject.getLockObj().getBaseUrl());
                    break;
                case "appsMarket":
                    appThems.addAll(storeRootObject.getApps().getApps());
                    adapter.setBaseUrl(storeRootObject.getApps().getBaseUrl());
                    break;
                case "gamesMarket":
                    appThems.addAll(storeRootObject.getGames().getGames());
                    adapter.setBaseUrl(storeRootObject.getGames().getBaseUrl());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the store data named path from the store server (AppPreferences) through the app's
     * Volley queue and parses it for screen. When the server can't be reached, the last answer
     * kept in Volley's cache is shown instead, if there is one.
     */
    private void fetchResponse(String path, final String screen) {
        if (path == null) {
            return;
        }
        // The "url" argument is only a path; it is appended to the server URL with no separator
        // added, so one of the two must supply the slash.
        final String url = new AppPreferences(mContext).getStoreServerUrl() + path;
        // Volley delivers both callbacks on the main thread, so parsing and notifyDataSetChanged
        // run there.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseAppThemesResponse(response, screen);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ThemeListFragment", "store data not fetched: " + error);
                // Volley keys a GET's cache entry by its URL, so this finds the last stored
                // response for the same request, whether or not it has expired; with no entry the
                // grid stays as it was.
                Cache.Entry cached = ComputerAppication.getInstance().getRequestQueue().getCache().get(url);
                if (cached != null) {
                    parseAppThemesResponse(new String(cached.data, StandardCharsets.UTF_8), screen);
                }
            }
        });
        ComputerAppication.getInstance().addToRequestQueue(request);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.theme_fragment_layout,
                container, false);

        pd_progressDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        pd_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd_progressDialog.setMessage(" Please wait...");
        pd_progressDialog.setCancelable(false);
        pd_progressDialog.setTitle("Loading");

        // mContext must be set before fetchResponse, which builds AppPreferences from it.
        mContext = getActivity();

        Bundle bundle = this.getArguments();
        // Without arguments, url stays null so nothing is fetched, and screen is empty so no
        // switch case would match.
        String url = null, screen = "";
        if (bundle != null) {
            url = bundle.getString("url");
            screen = bundle.getString("screen");
        }

        RecyclerView recyclerView = layout.findViewById(R.id.recycler);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getActivity(), R.dimen.card_elevation, 3));
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ThemeAdapter(getActivity(), appThems, screen);
        recyclerView.setAdapter(adapter);

        // The request is sent even when offline, so the error listener can still fill the grid
        // from the cache.
        fetchResponse(url, screen);
        /*
         * here we check internet connection
         * */
        if (!StudioUtils.isOnline(getActivity()) && isOfflineShow) {
            Toast.makeText(getActivity(), "Internet is unavailable", Toast.LENGTH_LONG).show();
            isOfflineShow = false;
        }

        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check covers an onPause that comes before onCreateView has built the dialog.
        if (pd_progressDialog != null && pd_progressDialog.isShowing())
            pd_progressDialog.dismiss();
    }
}

/*
 * Lets the user pick installed launcher apps, either one app to place in a taskbar slot or several
 * to add to a desktop folder. onCreate reads the mode from the Intent extras and loads the
 * locked-app records. loadApps then fills apps from every user profile, or from PackageManager
 * before Lollipop, passing each entry through addAppsToList. loadListView copies apps into
 * applications, the list the adapter shows, and the search box rewrites applications in place.
 * Taps and the OK button finish the activity with a result Intent built from AppInfo objects that
 * apps and applications share.
 */
package com.syvinor.studio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.adapter.AppsListAdapter;
import com.syvinor.studio.db.LockedAppDao;
import com.syvinor.studio.db.LockedAppRecord;
import com.syvinor.studio.icons.UserProfile;
import com.syvinor.studio.model2.AppInfo;
import com.syvinor.studio.util.StudioUtils;

import app.desktop.DesktopItemUtils;
import app.desktop.model.DesktopItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// class to show the application list to user to select for adding in taskbar or any other place
public class AppsListActivity extends Activity {
    private ListView list;
    /**
     * Slot index from the "position" extra. -1 when absent, which together with isTaskBar selects
     * the first branch in the row-click handler.
     */
    private int position;
    private String name;
    private String folderName;
    /**
     * isTaskBar defaults to true when the extra is missing. isAddApps switches the screen to
     * multi-select with OK and Cancel buttons.
     */
    private boolean isTaskBar,isAddApps;
    private AppsListAdapter adapter;
    /**
     * Every loaded app, kept as the source list for searching and for collecting ticked rows on
     * OK.
     */
    private ArrayList<AppInfo> apps;
    /**
     * The rows the adapter displays, which is apps or a search-filtered subset. It is cleared and
     * refilled in place so the adapter keeps the same list object.
     */
    private ArrayList<AppInfo> applications = new ArrayList<>();
    public LockedAppDao lockedAppDAO;
    public List<LockedAppRecord> lockedApps;

    /**
     * Profile of each app that belongs to a non-current user, keyed by its userId string and
     * handed to the adapter.
     */
    private HashMap<String, UserProfile> userManagerHashMap = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applist_activity);
        name = getIntent().getStringExtra("name");
        position = getIntent().getIntExtra("position", -1);
        isTaskBar = getIntent().getBooleanExtra("isTaskBar", true);
        isAddApps = getIntent().getBooleanExtra("isAddApps", false);
        folderName = getIntent().getStringExtra("folderName");
        lockedAppDAO = new LockedAppDao();
        // Must be loaded before loadApps, because addAppsToList marks locked apps by reading
        // lockedApps.
        lockedApps = lockedAppDAO.getAll();
        //load apps in list view
        loadApps();
        // Runs after loadApps so that apps is already filled when it is sorted and copied into
        // applications.
        loadListView();
        addClickListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is created in loadListView during onCreate, so it exists by the time the
        // activity is destroyed.
        adapter.shutdown();
    }

    /**
     * Add Listener to views
     */
    private void addClickListener() {
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int totalCount = DesktopItemUtils.getData(folderName, "ASC").size();
                // A folder holds at most 20 items, so only 20 minus its current count may be
                // added. Example: 17 items in the folder leaves room for 3.
                int remainingCount = 20 - totalCount;


                // Ticks are read from apps rather than applications. Both lists hold the same
                // AppInfo objects, so rows ticked while a search was active still count.
                ArrayList<AppInfo> checkedItems = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).isSelected) {
                        checkedItems.add(apps.get(i));
                    }
                }
                if (checkedItems.size() <= remainingCount) {
                    Intent data = new Intent();
                    data.putExtra("folderName", folderName);
                    data.putParcelableArrayListExtra("selectedApps", checkedItems);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // Example: remainingCount 3 with 5 ticked shows "You have selected 2 extra
                    // app(s)", and the activity stays open.
                    Toast.makeText(AppsListActivity.this, "You have selected " + (checkedItems.size() - remainingCount) + " extra app(s)", Toast.LENGTH_LONG).show();
                }

            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                // Adding apps to a folder: a tap ticks or unticks the row, and OK returns the
                // ticked apps as "selectedApps".
                if (isAddApps) {
                    applications.get(row).isSelected = !applications.get(row).isSelected;
                    adapter.notifyDataSetChanged();
                    return;
                }
                Intent data = new Intent();
                // With no slot index in taskbar mode, the result echoes the caller's "name" extra
                // and the isTaskBar flag. Otherwise it returns the slot position and uses the
                // app's label as "name".
                if (position == -1 && isTaskBar) {
                    // row indexes the displayed (filtered) rows, not apps.
                    data.putExtra("userId", applications.get(row).userId);
                    data.putExtra("name", name);
                    data.putExtra("pkg", applications.get(row).pkg);
                    data.putExtra("activity_info", applications.get(row).activityInfoName);
                    data.putExtra("isTaskBar", isTaskBar);
                    data.putExtra("isLocked", applications.get(row).isLocked);
                    data.putExtra("isCurrentUser", applications.get(row).isCurrentUser);
                } else {
                    data.putExtra("userId", applications.get(row).userId);
                    data.putExtra("position", position);
                    data.putExtra("name", applications.get(row).label);
                    data.putExtra("pkg", applications.get(row).pkg);
                    data.putExtra("activity_info", applications.get(row).activityInfoName);
                    data.putExtra("isLocked", applications.get(row).isLocked);
                    data.putExtra("isCurrentUser", applications.get(row).isCurrentUser);
                }
                // Hidden before finishing, since the search field may still have the soft keyboard
                // open.
                StudioUtils.hideKeyboard(AppsListActivity.this);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Filter app in arraylist on search text
     *
     * @param searchText text to search in arraylist
     */
    private void getFilteredList(String searchText) {
        ArrayList<AppInfo> cloneApps = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            // Both sides are upper-cased, because the caller upper-cases searchText, so matching
            // ignores case. Example: "cam" matches "Camera" and "Webcam". Entries that are null or
            // have no label are skipped.
            if (apps.get(i) != null && apps.get(i).label != null && (apps.get(i).label.toUpperCase().startsWith(searchText) || apps.get(i).label.toUpperCase().contains(searchText))) {
                cloneApps.add(apps.get(i));
            }
        }
        // Filtered rows are sorted before they replace the contents of applications.
        ArrayList<AppInfo> sortedApps = StudioUtils.sortAppsAlphabetically(cloneApps);
        applications.clear();
        applications.addAll(sortedApps);
        adapter.notifyDataSetChanged();
    }

    /**
     * Load apps in list
     */
    private void loadApps() {
        try {
            // Any exception is printed and stops loading, and whatever apps were added before it
            // stay in the list.
            ArrayList<DesktopItem> folderItems = new ArrayList<>();
            // folderItems stays empty unless a folder is named. It holds the folder's current items,
            // which addAppsToList leaves out.
            if (folderName != null)
                folderItems = DesktopItemUtils.getData(folderName, "ASC");
            PackageManager manager = getPackageManager();
            if (apps != null) {
                // The list is cleared rather than replaced so that a reload starts empty while
                // keeping the same object.
                apps.clear();
            } else {
                apps = new ArrayList<AppInfo>();
            }
            if (!userManagerHashMap.isEmpty()) {
                userManagerHashMap.clear();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UserManager userManager = (UserManager) this.getSystemService(Context.USER_SERVICE);
                LauncherApps launcher = (LauncherApps) this.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                if (userManager != null) {
                    // Every profile the user manager reports is walked, so work-profile apps
                    // appear next to the user's own.
                    List<UserHandle> profiles = userManager.getUserProfiles();
                    for (UserHandle user : profiles) {
                        UserProfile userProfile = new UserProfile(userManager.getSerialNumberForUser(user), user);
                        if (launcher != null) {
                            // A null package asks LauncherApps for every launchable activity in
                            // this profile.
                            List<LauncherActivityInfo> list = launcher.getActivityList(null, user);
                            for (LauncherActivityInfo info : list) {
                                ApplicationInfo p = info.getApplicationInfo();
                                String name = info.getName();
                                String label = info.getLabel().toString();
                                // The key combines package and activity name, and UserProfile then
                                // adds a profile suffix, so the same app in two profiles gets
                                // distinct keys.
                                String userId = "(none)://" + p.packageName + "/" + name;
                                userId = userProfile.addUserSuffixToString(userId, '/');
                                AppInfo appInfo = new AppInfo();
                                appInfo.userId = userId;
                                appInfo.label = label;
                                appInfo.pkg = p.packageName;
                                appInfo.activityInfoName = info.getName();
                                appInfo.isSorted = false;
                                appInfo.isCurrentUser = userProfile.isCurrentUser();
                                // Only other profiles' apps go into the map, which is how the
                                // adapter receives their profile.
                                if (!userProfile.isCurrentUser()) {
                                    userManagerHashMap.put(userId, userProfile);
                                }
                                addAppsToList(appInfo, folderItems);
                            }
                        }
                    }
                }
            } else {
                // Before Lollipop there are no profiles: every activity answering MAIN plus
                // LAUNCHER is listed, and userId and the user flags are left unset here.
                Intent main = new Intent(Intent.ACTION_MAIN, null);
                main.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> launchables = manager.queryIntentActivities(main, 0);
                for (ResolveInfo app : launchables) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.label = app.loadLabel(manager).toString();
                    appInfo.pkg = app.activityInfo.packageName;
                    appInfo.activityInfoName = app.activityInfo.name;
                    addAppsToList(appInfo, folderItems);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Add app in list
     *
     * @param appInfo user available app
     * @param folderItems Desktop item
     */
    private void addAppsToList(AppInfo appInfo, ArrayList<DesktopItem> folderItems) {
        if (lockedApps != null && lockedApps.size() > 0) {
            for (int i = 0; i < lockedApps.size(); i++) {

                // A record locks the app only when label, package and user flag all match, so the
                // same package in another profile stays unlocked.
                if (lockedApps.get(i).name.equals(appInfo.label) && lockedApps.get(i).pkg.equals(appInfo.pkg) && lockedApps.get(i).isCurrentUser == appInfo.isCurrentUser) {
                    appInfo.isLocked = true;
                    break;
                }
            }
        }
        if (folderName != null) {
            boolean isFound = false;
            for (int i = 0; i < folderItems.size(); i++) {
                // Matching uses package and user flag only, not the activity. One activity of a
                // package already in the folder therefore hides every activity of that package.
                if (folderItems.get(i).pkg.equals(appInfo.pkg) && folderItems.get(i).isCurrentUser == appInfo.isCurrentUser) {
                    isFound = true;
                }
            }
            if (!isFound) {
                apps.add(appInfo);
            }
        } else {
            apps.add(appInfo);
        }
    }

    /**
     * Load listview with adapter
     */
    private void loadListView() {
        final EditText search_field = findViewById(R.id.search_field);
        search_field.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty query filters; an empty box resets the displayed rows from apps.
                if (!editable.toString().equals("")) {
                    getFilteredList(editable.toString().toUpperCase());
                } else {
                    ArrayList<AppInfo> sortedApps = StudioUtils.sortAppsAlphabetically(apps);
                    apps.addAll(sortedApps);
                    applications.clear();
                    applications.addAll(apps);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        list = findViewById(R.id.apps_list);
        ArrayList<AppInfo> sortedApps = StudioUtils.sortAppsAlphabetically(apps);
        apps.addAll(sortedApps);
        applications.clear();
        applications.addAll(apps);
        // Only add-to-folder mode shows the OK and Cancel bar, and the adapter's boolean flag is
        // set to match it.
        if(isAddApps){
            findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);

            adapter = new AppsListAdapter(this, applications,true,userManagerHashMap);
        } else {
            adapter = new AppsListAdapter(this, applications,false,userManagerHashMap);
        }
        list.setAdapter(adapter);
    }


}

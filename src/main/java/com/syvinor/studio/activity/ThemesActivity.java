/*
 * Hosts a four-page store screen: a ViewPager of ThemeListFragment pages kept in step with a
 * bottom navigation bar, plus an image slider on top. Taps on the bar move the pager, and every
 * page change, by swipe or by tap, checks the matching menu item and swaps the icons so one is
 * active. The page order from setupViewPager, the menu item order and both switches must agree,
 * since a page index doubles as a menu index. Ads are requested through FController while the
 * activity is created, and setSlidingView refreshes the slider by changing the header object it
 * shares with the adapter.
 */
package com.syvinor.studio.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.smarteist.autoimageslider.SliderView;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.ads.FController;
import com.syvinor.studio.adapter.TabPagerAdapter;
import com.syvinor.studio.adapter.SliderAdapter;
import com.syvinor.studio.themes.ThemeListFragment;
import com.syvinor.studio.model2.store.HeaderSection;

public class ThemesActivity extends AppCompatActivity {
    private BottomNavigationView navigation;
    private ViewPager viewPager;
    private Menu menu;
    /**
     * Menu item checked by the last page change; null until the first one, when item 0 is
     * unchecked instead.
     */
    private MenuItem prevMenuItem;
    private SliderAdapter sliderAdapter;
    /**
     * Made empty up front so the adapter built in onCreate has an object to read before any header
     * arrives.
     */
    private HeaderSection headerObj=new HeaderSection();
    /**
     * Returning true lets the bar show the tapped item as selected; unknown ids return false and
     * leave the page alone.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.theme_menu:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.lock_screen_menu:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.app_menu:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.games_menu:
                    viewPager.setCurrentItem(3);
                    return true;
            }
            return false;
        }
    };
 /**
  * Each page gets the url appMarket and its own screen key; the order of addFragment sets the page
  * index, e.g. lockMarket is page 1, matching lock_screen_menu.
  */
 private void setupViewPager(ViewPager viewPager,int tabPos) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        Fragment tab1Fragment = new ThemeListFragment();
        Bundle tab_bundle1 = new Bundle();
        tab_bundle1.putString("url", "appMarket");
     tab_bundle1.putString("screen", "themeMarket");
      tab1Fragment.setArguments(tab_bundle1);
        adapter.addFragment(tab1Fragment);

        Fragment tab2Fragment = new ThemeListFragment();
        Bundle tab_bundle2 = new Bundle();
        tab_bundle2.putString("url", "appMarket");
     tab_bundle2.putString("screen", "lockMarket");
    tab2Fragment.setArguments(tab_bundle2);
        adapter.addFragment(tab2Fragment);

        Fragment tab3Fragment = new ThemeListFragment();
        Bundle tab_bundle3 = new Bundle();
        tab_bundle3.putString("url", "appMarket");
     tab_bundle3.putString("screen", "appsMarket");
    tab3Fragment.setArguments(tab_bundle3);
        adapter.addFragment(tab3Fragment);

         Fragment tab4Fragment = new ThemeListFragment();
        Bundle tab_bundle4 = new Bundle();
   tab_bundle4.putString("url", "appMarket");
     tab_bundle4.putString("screen", "gamesMarket");
    tab4Fragment.setArguments(tab_bundle4);
        adapter.addFragment(tab4Fragment);
        // The pager is filled here, after onCreate registered its page listener, so opening on
        // tabPos 2 also runs onPageSelected and marks the apps icon active.
        viewPager.setAdapter(adapter);
     viewPager.setCurrentItem(tabPos);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, whose finish it animates with the left slide animations.
        overridePendingTransition(R.anim.anim_left_in,R.anim.anim_left_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An interstitial is requested before the layout is set; the banner and native requests
        // come after it.
        FController.ShowFullAds(this,"FB_PLACEMENT_ID_INTERSTITIAL","ADMOB_UNIT_ID_INTERSTITIAL");
        setContentView(R.layout.theme_activity_new);
        FController.showBannerWithNameView(this,"FB_PLACEMENT_ID_BANNER","ADMOB_UNIT_ID_BANNER","banner_case");
        FController.showNativeWithNameView(this,"FB_PLACEMENT_ID_NATIVE","ADMOB_UNIT_ID_NATIVE","native_case");
        // Starting page from the tab_pos extra, 0 when absent.
        int tabPos=getIntent().getIntExtra("tab_pos",0);
        SliderView sliderView = findViewById(R.id.imageSlider);
        viewPager = findViewById(R.id.pager);
        navigation = findViewById(R.id.navigation);
        // A null tint list keeps the icons' own drawable colours, which the active and normal icon
        // pairs rely on.
        navigation.setItemIconTintList(null);
        sliderAdapter = new SliderAdapter(this,headerObj);
        sliderView.setSliderAdapter(sliderAdapter);
        menu = navigation.getMenu();
        // Initial icons mark page 0 as active.
        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_active);
        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
        navigation.setOnNavigationItemSelectedListener(navigationListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Only the previously checked item is cleared; on the first change item 0 stands
                // in for it.
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }
                Log.d("page", "onPageSelected: " + position);
                // position is used directly as a menu index, so menu order must match page order.
                navigation.getMenu().getItem(position).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(position);
                // Each case sets one active icon and the other three to normal, e.g. position 3
                // makes games active.
                switch (position) {
                    case 0:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_active);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 1:
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_active);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 2:
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_active);
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
                        break;
                    case 3:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_active);
                        break;
                }
            }
        });
     // Runs last so the listeners and icons above are in place before the pager gets its pages.
     setupViewPager(viewPager,tabPos);

    }

    /**
     * A null header, or one lacking a base URL or header, empties the held object (the slider
     * adapter holds that instance, so it is never replaced); otherwise both fields are copied into
     * it, then the adapter refreshes.
     */
    public void setSlidingView(HeaderSection headerSection) {
        if (headerSection == null || headerSection.getBaseUrl() == null || headerSection.getHeader() == null) {
            this.headerObj.getHeader().clear();
        } else {
            this.headerObj.setBaseUrl(headerSection.getBaseUrl());
            this.headerObj.setHeader(headerSection.getHeader());
        }
        // Notified on both paths so the slider also redraws after being emptied.
        sliderAdapter.notifyDataSetChanged();
    }
}

/*
 * Immutable holder tying a ThemeListFragment to a url string and a screen string, each set once by
 * the constructor.
 */
package com.syvinor.studio.themes;

class FragmentArgs {
    final ThemeListFragment themeListFragment;
    final String url;
    final String screen;

    FragmentArgs(ThemeListFragment themeListFragment, String url, String screen) {
        this.themeListFragment = themeListFragment;
        this.url = url;
        this.screen = screen;
    }
}

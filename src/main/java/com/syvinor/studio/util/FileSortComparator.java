/*
 * Orders file items by the saved sort preferences, which are read once when the comparator is
 * built, so later preference changes need a new instance. Directories can be forced ahead of files
 * before the chosen field decides.
 */
package com.syvinor.studio.util;

import android.app.Activity;

import com.syvinor.studio.model2.FileItem;

import java.util.Comparator;

public class FileSortComparator implements Comparator<FileItem> {

    private int dir;
    private FileManagerPreferences.SortField sortField;
    private boolean dirsOnTop = false;

    public FileSortComparator(Activity activity) {
        FileManagerPreferences prefs = new FileManagerPreferences(activity);

        dirsOnTop = prefs.isShowDirsOnTop();
        sortField = prefs.getSortField();
        dir = prefs.getSortDir();
    }

    @Override
    public int compare(FileItem object1, FileItem object2) {
        if (dirsOnTop) {
            // dirsOnTop - folders at the top
            if (object1.getPath().isDirectory() && object2.getPath().isFile()) {
                // Only a directory against a file is settled here; two directories or two files
                // fall through to the field comparison.
                return -1;
            }
            if (object2.getPath().isDirectory() && object1.getPath().isFile()) {
                return 1;
            }
        }

        switch (sortField) {

            case NAME:
                // name sort
                return dir * (object1.getName().compareToIgnoreCase(object2.getName()));

            case MTIME:
                // date sort
                return dir * (object1.getLastModified().compareTo(object2.getLastModified()));

            case SIZE:
                // size sort
                return dir * (Long.valueOf(object1.getSize()).compareTo(Long.valueOf(object2.getSize())));

            default:
                // An unmatched field treats every pair as equal.
                return 0;
        }
    }
}

package com.syvinor.studio.model2;

import java.io.File;
import java.util.Date;

/**
 * One entry of the file manager. Size and date are not read from the disk here: whoever builds
 * the item sets them, and the sort and the properties dialog read them.
 */
public class FileItem {
    private File path;
    private long size;
    private Date lastModified;
    private boolean isSelected = false;

    public FileItem(String path) {
        this.path = new File(path);
    }

    public File getPath() {
        return path;
    }

    public String getName() {
        return path.getName();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}

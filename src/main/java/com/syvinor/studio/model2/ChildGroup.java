/*
 * Wraps a list of FileItem children with a flag that starts false and marks the group as excluded
 * from media.
 */
package com.syvinor.studio.model2;

import java.util.List;

public class ChildGroup {


    private List<FileItem> children;
    private boolean isExcludeFromMedia = false;

    /**
     * Keeps the caller's list reference, so later changes to that list show through getChildren.
     */
    public ChildGroup(List<FileItem> children) {
        this.children = children;
    }

    public List<FileItem> getChildren() {
        return children;
    }


    public void setChildren(List<FileItem> children) {
        this.children = children;
    }

    public boolean isExcludeFromMedia() {
        return isExcludeFromMedia;
    }

    public void setExcludeFromMedia(boolean excludeFromMedia) {
        isExcludeFromMedia = excludeFromMedia;
    }
}

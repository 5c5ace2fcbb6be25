package com.syvinor.studio.util;

/**
 * One paste run of StudioUtils.paste. The paste checks isAborted before each entry it copies, so
 * abort() stops it at the next entry.
 */
public class PasteJob {
    private volatile boolean aborted = false;

    public boolean isAborted() {
        return aborted;
    }

    public void abort() {
        aborted = true;
    }
}

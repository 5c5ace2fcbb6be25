/*
 * Mutable holder for one audio track's id, artist, title, data string, display name and duration,
 * with a getter and setter for each field and no checks on the values.
 */
package com.syvinor.studio.model2;

public class AudioTrack {
    private long mId;
    private String mArtist;
    private String mTitle;
    private String mData;
    private String mDisplayName;
    /**
     * Stored exactly as given; nothing here converts or checks it, so its unit is whatever the
     * caller supplies.
     */
    private long mDuration;

    /**
     * Takes every field at once; the setters can later replace any of them one by one.
     */
    public AudioTrack(long mId, String mArtist, String mTitle, String mData, String mDisplayName, long mDuration) {
        this.mId = mId;
        this.mArtist = mArtist;
        this.mTitle = mTitle;
        this.mData = mData;
        this.mDisplayName = mDisplayName;
        this.mDuration = mDuration;
    }

    public long getmId() {
        return mId;
    }

    public String getmArtist() {
        return mArtist;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmData() {
        return mData;
    }

    public String getmDisplayName() {
        return mDisplayName;
    }

    public long getmDuration() {
        return mDuration;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public void setmArtist(String mArtist) {
        this.mArtist = mArtist;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmData(String mData) {
        this.mData = mData;
    }

    public void setmDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public void setmDuration(long mDuration) {
        this.mDuration = mDuration;
    }
}

/*
 * Parcelable app record that also serves as a non-header item in sectioned lists. It can be built
 * empty, from field values, or rebuilt from a Parcel through CREATOR. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a Parcel is read back by
 * position.
 */
package com.syvinor.studio.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvinor.studio.section.SectionItem;

public class AppInfo implements Parcelable, SectionItem {


    /**
     * Set to -1 by the no-argument and seven-argument constructors; the eight-argument constructor
     * takes it from the caller and the Parcel constructor reads it.
     */
    public long mID;
    public String userId;
    public String label;
    public String pkg;
    public String activityInfoName;
    public String resIdName;
    public boolean isSorted;
    public boolean isHidden;
    public boolean isLocked;
    public boolean isSelected;
    public boolean isCurrentUser;


    public AppInfo() {
        mID = -1;
        userId = "";
        isSelected = false;
        isCurrentUser = true;

    }


    /**
     * Reads fields in exactly the order writeToParcel wrote them. Each boolean comes back from one
     * byte, and any nonzero byte becomes true.
     */
    protected AppInfo(Parcel in) {
        mID = in.readLong();
        userId = in.readString();
        label = in.readString();
        pkg = in.readString();
        activityInfoName = in.readString();
        resIdName = in.readString();
        isSorted = in.readByte() != 0;
        isHidden = in.readByte() != 0;
        isLocked = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        isCurrentUser = in.readByte() != 0;
    }

    public AppInfo(String pkg, String label, String activityInfoName, String userId, boolean isCurrentUser, boolean locked, String resIdName) {
        this.mID = -1;
        this.userId = "";
        this.isSelected = false;
        this.isCurrentUser = true;
        this.pkg = pkg;
        this.label = label;
        this.activityInfoName = activityInfoName;
        this.userId = userId;
        this.isCurrentUser = isCurrentUser;
        this.isLocked = locked;
        this.resIdName = resIdName;
    }


    /**
     * Unlike the seven-argument form, this one sets mID and isHidden; resIdName stays null and
     * isSorted and isSelected stay false.
     */
    public AppInfo(long mID, String userId, String label, String pkg, String activityInfoName, boolean isHidden, boolean isLocked, boolean isCurrentUser) {
        this.userId = "";
        this.isSelected = false;
        this.isCurrentUser = true;
        this.mID = mID;
        this.userId = userId;
        this.label = label;
        this.pkg = pkg;
        this.activityInfoName = activityInfoName;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.isCurrentUser = isCurrentUser;
    }

    /**
     * Marks this as an entry rather than a header, the opposite of AlphabetSection.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mID);
        dest.writeString(userId);
        dest.writeString(label);
        dest.writeString(pkg);
        dest.writeString(activityInfoName);
        dest.writeString(resIdName);
        // Each flag is written as one byte, 1 for true and 0 for false. For example, isLocked true
        // writes 1, which the Parcel constructor reads back as true.
        dest.writeByte((byte) (isSorted ? 1 : 0));
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeByte((byte) (isLocked ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isCurrentUser ? 1 : 0));
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}

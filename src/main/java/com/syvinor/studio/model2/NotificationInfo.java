/*
 * Mutable record of one posted notification: its icon, title and text, count, package, post time
 * and a PendingIntent, plus a key.
 */
package com.syvinor.studio.model2;

import android.app.PendingIntent;
import android.graphics.Bitmap;

public class NotificationInfo {

    public String id;

    public Bitmap icon;
    public String tv_title;
    public String tv_text;
    public int count;
    public String pack;
    public long postTime;
    public PendingIntent pendingIntent;
    /**
     * The StatusBarNotification key, which NotificationService needs to cancel it.
     */
    public String key;



    /**
     * Sets every field except key, which stays null until it is assigned after construction.
     */
    public NotificationInfo
                                    (String id, Bitmap icon, String tv_title, String tv_text, int count, String pack, long postTime,
                                     PendingIntent pendingIntent)
    {

        this.id = id;
        this.icon = icon;
        this.tv_title = tv_title;
        this.tv_text = tv_text;
        this.count = count;
        this.pack = pack;
        this.postTime = postTime;
        this.pendingIntent = pendingIntent;
    }


}

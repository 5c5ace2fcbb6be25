/*
 * Plain contact record; all four fields stay null until assigned.
 */
package com.syvinor.studio.model2;

import android.net.Uri;

public class ContactInfo {
    public String id, name, mobile_number;
    public Uri photoURI;
}

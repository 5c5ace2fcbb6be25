package com.syvinor.studio.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Turns a document-tree grant (the SD-card permission, request 21) into the file path it covers.
 */
public final class UriPathUtils {
    private static final String PRIMARY_VOLUME = "primary";

    private UriPathUtils() {
    }

    /**
     * A tree like content://com.android.externalstorage.documents/tree/1A2B-3C4D%3ADCIM gives
     * /storage/1A2B-3C4D/DCIM. Null when the uri is not a tree or its volume is unknown.
     */
    public static String getFullPathFromTreeUri(Uri treeUri, Context context) {
        if (treeUri == null) {
            return null;
        }
        String documentId;
        try {
            documentId = DocumentsContract.getTreeDocumentId(treeUri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String[] parts = documentId.split(":", 2);
        String volumePath = getVolumePath(parts[0], context);
        if (volumePath == null) {
            return null;
        }
        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }
        String documentPath = parts.length > 1 ? parts[1] : "";
        if (documentPath.endsWith(File.separator)) {
            documentPath = documentPath.substring(0, documentPath.length() - 1);
        }
        if (documentPath.length() > 0) {
            return volumePath + File.separator + documentPath;
        }
        return volumePath;
    }

    /**
     * The root of the volume with this id: the primary storage, a mounted volume with that uuid,
     * or else /storage/ID where Android mounts removable volumes.
     */
    private static String getVolumePath(String volumeId, Context context) {
        if (volumeId == null || volumeId.isEmpty()) {
            return null;
        }
        if (PRIMARY_VOLUME.equals(volumeId)) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                for (StorageVolume volume : storageManager.getStorageVolumes()) {
                    if (volumeId.equals(volume.getUuid()) && volume.getDirectory() != null) {
                        return volume.getDirectory().getPath();
                    }
                }
            }
        }
        return "/storage/" + volumeId;
    }
}

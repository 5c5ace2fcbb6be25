/*
 * Picasso handler for music-thumb:<path> URIs. load reads the embedded picture of the media file
 * at path and decodes it. When there is no picture, or it does not decode, load returns a bitmap
 * of the bundled album_cover drawable instead.
 */
package com.syvinor.studio.icons;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.util.StudioUtils;

import java.io.IOException;

public class MusicThumbHandler extends RequestHandler {
    public MusicThumbHandler(Context context) {
        this.context = context;
    }

    private static final String SCHEME_MUSIC_THUMB = "music-thumb";
    private Context context;

    /**
     * The file path becomes the scheme-specific part, so load gets it back decoded and unchanged.
     */
    public static Uri getUri(String path) {
        return Uri.fromParts(SCHEME_MUSIC_THUMB, path, null);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME_MUSIC_THUMB.equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
        String path = data.uri.getSchemeSpecificPart();

        // Picasso runs loads on several threads at once, so each load has its own retriever and
        // releases it. setDataSource throws on a path it cannot open, and that exception
        // propagates out of load.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        byte[] byteArr;
        try {
            mmr.setDataSource(path);
            // getEmbeddedPicture returns null for a file with no artwork, which skips the decoding
            // below.
            byteArr = mmr.getEmbeddedPicture();
        } finally {
            mmr.release();
        }
        Bitmap bitmap = null;
        if (byteArr != null) {
            // decodeByteArray returns null for bytes it cannot decode, which also leads to the
            // fallback.
            bitmap = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
        }
        if (bitmap != null) {
            return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
        } else {

            // Both branches return a Result, so a file that opens always gets one; the
            // constructor's context must be an Activity for this cast.
            bitmap = StudioUtils.drawableToBmp((Activity) this.context,
                    ContextCompat.getDrawable(this.context, R.drawable.album_cover), 30);
            return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
        }
    }
}

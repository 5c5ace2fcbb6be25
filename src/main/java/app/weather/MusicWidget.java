/*
 * Plays songs found on the device from a desktop panel. loadSongs fills the track list and picks
 * the current index, showTrack fills the views, and play, playPause and skip drive one MediaPlayer
 * per widget whose state is mirrored by updatePlayPause. skip and play store the chosen song's id
 * so a later loadSongs can return to it. The context must be a MainActivity, as the constructor
 * casts it to read and replace the musicWidget it holds.
 */
package app.weather;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.icons.MusicThumbHandler;
import com.syvinor.studio.model2.AudioTrack;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Desktop music player over the songs on the device (StudioUtils.getSongsList): title, artist,
 * album picture, previous, play/pause and next. The current song is remembered in AppPreferences2
 * (music_widget_data). It registers itself as the MainActivity's musicWidget; a widget built
 * again (the desktop rebuilds widget views) takes over the player of the one it replaces.
 */
public class MusicWidget {
    private View viewContainer;
    private Context context;
    private TextView tv_song_title;
    private TextView tv_song_artist;
    private ImageView iv_album;
    private TextView tv_play_pause;
    private Picasso picasso;
    private List<AudioTrack> tracks = new ArrayList<>();
    /**
     * An index of -1 means no song is selected, and playPause does nothing while it holds.
     */
    private int current = -1;
    /**
     * This is null whenever no song is loaded for playback; each method checks for null before
     * touching it.
     */
    private MediaPlayer mediaPlayer;

    public MusicWidget(Context context) {
        this.context = context;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.music_widget, null, false);
        WidgetSupport.paintBackground(context, viewContainer.findViewById(R.id.ll_bg));
        tv_song_title = viewContainer.findViewById(R.id.tv_song_title);
        tv_song_artist = viewContainer.findViewById(R.id.tv_song_artist);
        iv_album = viewContainer.findViewById(R.id.iv_album);
        tv_play_pause = viewContainer.findViewById(R.id.tv_play_pause);

        // a rebuilt widget takes over the previous one's image loader and player
        MusicWidget previous = ((MainActivity) context).musicWidget;
        // The image loader is reused from the earlier widget when there is one; otherwise a new
        // one is built with the handler that serves album pictures.
        picasso = previous != null ? previous.picasso : new Picasso.Builder(context).addRequestHandler(new MusicThumbHandler(context)).build();
        if (previous != null && previous != this) {
            mediaPlayer = previous.mediaPlayer;
            // Nulling the earlier widget's player means a later releaseMediaPlayer on it cannot
            // stop the song that this widget now owns, and its button goes back to the play label.
            previous.mediaPlayer = null;
            previous.updatePlayPause();
            if (mediaPlayer != null) {
                // The completion listener is moved to this widget so a finished song advances this
                // widget's list. The field is already set here, because field initializers run
                // before the constructor body whatever their textual order.
                mediaPlayer.setOnCompletionListener(completionListener);
            }
        }
        ((MainActivity) context).musicWidget = this;

        tv_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPause();
            }
        });
        viewContainer.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip(1);
            }
        });
        viewContainer.findViewById(R.id.tv_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip(-1);
            }
        });
        tv_song_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without access to the songs, the title asks for it.
                if (!hasStoragePermission()) {
                    // Only the request is made here; the granted result is handled outside this
                    // class.
                    ActivityCompat.requestPermissions((Activity) MusicWidget.this.context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            AppConstants.STORAGE_MUSIC_WIDGET_PERMISSION_REQUEST);
                }
            }
        });
        loadSongs();
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            skip(1);
        }
    };

    public View getViewContainer() {
        return viewContainer;
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the songs again and shows the remembered one, or the first. Called again once the
     * storage permission is granted.
     */
    public void loadSongs() {
        tracks.clear();
        // current is reset before either early return, so with no permission or no songs it stays
        // -1 and play does nothing.
        current = -1;
        if (!hasStoragePermission()) {
            tv_song_title.setText(R.string.music_allow_access);
            tv_song_artist.setText(R.string.music_tap_title);
            updatePlayPause();
            return;
        }
        tracks.addAll(StudioUtils.getSongsList(context));
        if (tracks.isEmpty()) {
            tv_song_title.setText(R.string.music_no_songs);
            tv_song_artist.setText("");
            updatePlayPause();
            return;
        }
        long savedId = AppPreferences2.getMusicWidgetId(context);
        // When no track matches the saved id, e.g. the song was deleted, the first track is shown.
        current = 0;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getmId() == savedId) {
                current = i;
                break;
            }
        }
        showTrack();
    }

    private void showTrack() {
        AudioTrack track = tracks.get(current);
        // The display name is used when the track has no title.
        tv_song_title.setText(track.getmTitle() != null ? track.getmTitle() : track.getmDisplayName());
        tv_song_artist.setText(track.getmArtist());
        // Without a file path there is nothing to load, so the placeholder cover is set directly.
        if (track.getmData() != null) {
            picasso.load(MusicThumbHandler.getUri(track.getmData()))
                    .placeholder(R.drawable.album_cover)
                    .error(R.drawable.album_cover)
                    .into(iv_album);
        } else {
            iv_album.setImageResource(R.drawable.album_cover);
        }
        updatePlayPause();
    }

    private void updatePlayPause() {
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        tv_play_pause.setText(playing ? R.string.music_pause : R.string.music_play);
    }

    private void playPause() {
        if (current == -1) {
            return;
        }
        // An existing player is only paused or resumed; a new one is built only when there is
        // none.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
            updatePlayPause();
        } else {
            play();
        }
    }

    /**
     * Moves by step through the list, wrapping at both ends, and remembers the song. A song that
     * was playing goes on with the new one.
     */
    private void skip(int step) {
        if (tracks.isEmpty()) {
            return;
        }
        // Whether music was playing is read before the player is released, since after release it
        // always reads false.
        boolean wasPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
        // Adding the list size keeps the sum from going negative, e.g. with 5 tracks, index 0 and
        // step -1 gives (0 - 1 + 5) % 5 = 4, and index 4 with step 1 gives 0.
        current = (current + step + tracks.size()) % tracks.size();
        AppPreferences2.setMusicId(context, tracks.get(current).getmId());
        // The old song's player is freed before the new song is shown, so the button shows play
        // unless play restarts it.
        releaseMediaPlayer();
        showTrack();
        if (wasPlaying) {
            play();
        }
    }

    private void play() {
        // Releasing first keeps at most one player per widget.
        releaseMediaPlayer();
        AudioTrack track = tracks.get(current);
        AppPreferences2.setMusicId(context, track.getmId());
        mediaPlayer = new MediaPlayer();
        // Any failure while setting the source, preparing or starting is caught, the half-built
        // player is freed and a short message is shown.
        try {
            mediaPlayer.setDataSource(track.getmData());
            mediaPlayer.setOnCompletionListener(completionListener);
            // prepare finishes loading before start is called, so start always follows a complete
            // prepare.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaPlayer();
            Toast.makeText(context, R.string.music_cannot_play, Toast.LENGTH_SHORT).show();
        }
        updatePlayPause();
    }

    /**
     * Stops and frees the player, as when the widget is removed from the desktop.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                // isPlaying can throw IllegalStateException on a player in a bad state; catching
                // it lets release still run.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The button label is refreshed even when there was no player to free.
        updatePlayPause();
    }
}

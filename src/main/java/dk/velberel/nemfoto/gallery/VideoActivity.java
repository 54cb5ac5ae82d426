package dk.velberel.nemfoto.gallery;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;

/**
 * Plays the album item passed as "albumitem" (a video, a photo-sound or a sound) with the
 * platform's player controls. Back closes it.
 */
public class VideoActivity extends AppCompatActivity {

    public VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        AlbumItem albumItem = (AlbumItem) getIntent().getSerializableExtra("albumitem");

        videoView = findViewById(R.id.videoview_album_item);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The controls stay shown, since a sound has no picture to tap on.
        videoView.setOnPreparedListener(mediaPlayer -> mediaController.show(0));
        videoView.setVideoPath(albumItem.getUrl());
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}

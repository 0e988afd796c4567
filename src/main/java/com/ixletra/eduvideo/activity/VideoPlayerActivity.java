/*
 * Plays the video of a record passed under "video_record" in a VideoView, with a MediaController
 * trimmed down to play/pause. It also offers share, delete and edit buttons. A record with an
 * empty path is deleted at once, and the screen closes before any playback is set up. Playback
 * starts by itself as soon as the player reports that it is prepared. Edit opens EditVideoActivity
 * with the same record and leaves this screen beneath it.
 */
package com.ixletra.eduvideo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.ixletra.eduvideo.R;
import com.ixletra.eduvideo.entity.VideoRecord;

import java.io.File;

/**
 * Activity for playing video
 */
public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Copied from the record in onCreate. The share button builds its File from this path.
     */
    String filePath = null;
    private AppCompatImageView imgShare, imgEdit, imgDelete;
    private VideoRecord videoRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        imgEdit = (AppCompatImageView) findViewById(R.id.img_edit);
        imgDelete = (AppCompatImageView) findViewById(R.id.img_delete);

        imgShare = (AppCompatImageView) findViewById(R.id.img_share);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setTitle("");
        getSupportActionBar().setTitle("");
        // The record is used without a null check, so this screen needs a "video_record" extra.
        videoRecord = getIntent().getParcelableExtra("video_record");
        filePath = videoRecord.getVideo_path();
        // An empty path means there is nothing to play. The record is removed and onCreate returns
        // early, so none of the later views or listeners are set up.
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_LONG).show();
            videoRecord.delete();
            finish();
            return;
        }
        final VideoView videoView = (VideoView) findViewById(R.id.videoView);
        final MediaController mediaController = new MediaController(this);
        // Playback begins only in this callback. Nothing else in the screen starts the video.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hide all controller buttons except play/pause at index 2
                LinearLayout controllerLayout = (LinearLayout) mediaController.getChildAt(0);
                // These index lookups rely on the controller's own view order: its first child is
                // a LinearLayout whose first child is a row of five buttons.
                LinearLayout buttonRow = (LinearLayout) controllerLayout.getChildAt(0);
                View prevBtn = buttonRow.getChildAt(0);
                View rewBtn = buttonRow.getChildAt(1);
                View ffwdBtn = buttonRow.getChildAt(3);
                View nextBtn = buttonRow.getChildAt(4);
                prevBtn.setVisibility(View.GONE);
                rewBtn.setVisibility(View.GONE);
                ffwdBtn.setVisibility(View.GONE);
                nextBtn.setVisibility(View.GONE);
                videoView.start();
            }
        });
        mediaController.setAnchorView(videoView);
        // The stored path is handed to the VideoView as a URI, with no scheme added.
        Uri uri = Uri.parse(filePath);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing works as on the edit screen. A content URI from the ".provider"
                // authority is sent with read access to the receiving app, which setPackage limits
                // to YouTube.
                Uri uri = FileProvider.getUriForFile(VideoPlayerActivity.this, getPackageName() + ".provider", new File(filePath));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.setPackage("com.google.android.youtube");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_TITLE, videoRecord.getVideo_name());
                startActivity(intent);
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the record and closes. The list reloads in onResume, so the row is gone
                // when the user gets back there.
                videoRecord.delete();
                Toast.makeText(getApplicationContext(), "Video Deleted ", Toast.LENGTH_LONG).show();
                finish();
            }
        });
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished, so closing the edit screen comes back to the
                // player.
                Intent intent = new Intent(getApplicationContext(), EditVideoActivity.class);
                intent.putExtra("video_record", videoRecord);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}

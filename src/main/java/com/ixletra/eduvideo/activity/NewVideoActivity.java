/*
 * Records camera video with sound into a new file and, on Stop, stores it as a record and hands it
 * to the edit screen. Recording starts only once both the permission answer and the preview
 * surface are in, whichever comes first: onRequestPermissionsResult and surfaceCreated each call
 * startRecording, which returns early until both are set. The mediaRecorder field marks a running
 * recording, and stopRecording clears it, so the Stop button and onPause can both call it without
 * stopping twice.
 */
package com.ixletra.eduvideo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ixletra.eduvideo.R;
import com.ixletra.eduvideo.dao.DatabaseUtil;
import com.ixletra.eduvideo.entity.VideoRecord;

import java.io.File;
import java.io.IOException;

/**
 * Recording screen: records camera video with sound as soon as the permissions are granted and the
 * preview is ready, and on Stop saves the file as a new record and opens it for editing.
 */
public class NewVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * The result handler closes the screen unless every one of these is granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private SurfaceHolder surfaceHolder;
    private MediaRecorder mediaRecorder;
    /**
     * Set only by the permission answer, and still false if that answer carries no results.
     */
    private boolean permissionsGranted;
    /**
     * Path of the latest recording, kept after stopping so the Stop handler can store and measure
     * it.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_video);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        Button btnStop = (Button) findViewById(R.id.btn_stop);
        surfaceView.getHolder().addCallback(this);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null before recording has started or after onPause has ended it, and a tap then
                // does nothing.
                if (mediaRecorder == null) {
                    return;
                }
                // Stopping and releasing come first so that the size read below is of the finished
                // file.
                stopRecording();
                VideoRecord videoRecord = new VideoRecord();
                videoRecord.setVideo_path(filePath);
                videoRecord.setVideo_size("" + DatabaseUtil.getFileSize(filePath));
                // Saved first, so the record has the id that parcelling needs.
                DatabaseUtil.insertVideo(videoRecord);
                Intent intent = new Intent(getApplicationContext(), EditVideoActivity.class);
                intent.putExtra("video_record", videoRecord);
                startActivity(intent);
                // Closing the recorder means going back from the edit screen does not land here
                // again.
                finish();
            }
        });
        // Permissions already granted come back at once, without asking the user.
        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied permission is enough to close the screen.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        // An empty grantResults array, as from an interrupted request, leaves this false, so
        // recording stays off without closing the screen.
        permissionsGranted = grantResults.length > 0;
        startRecording();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Whichever of this and the permission answer comes second actually starts the recording.
        surfaceHolder = holder;
        startRecording();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Cleared so that a later startRecording never uses a destroyed surface.
        surfaceHolder = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends and releases any running recording when the screen is paused.
        stopRecording();
    }

    private void startRecording() {
        // The third check keeps a second call, from the other of the two callbacks, from starting
        // a second recorder.
        if (!permissionsGranted || surfaceHolder == null || mediaRecorder != null) {
            return;
        }
        filePath = DatabaseUtil.getNewFilePath();
        // Creates the folder so that the recorder can open its output file there.
        new File(filePath).getParentFile().mkdirs();
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs its sources set before the output format, and its encoders and
        // output file after it, all before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setOutputFile(filePath);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            // The recorder is released and cleared so that stopRecording will not touch it, and
            // the screen closes.
            mediaRecorder.release();
            mediaRecorder = null;
            Toast.makeText(getApplicationContext(), "Recording failed", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void stopRecording() {
        if (mediaRecorder != null) {
            // Stop must come before release, since a released recorder cannot be stopped.
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
}

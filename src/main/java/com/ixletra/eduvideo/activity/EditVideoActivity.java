/*
 * Shows one video record passed in the intent under "video_record" and lets the user rename it,
 * change its description, share its file to the YouTube app or delete it. onCreate binds the
 * views, fills the fields from the record and then loads a thumbnail and a duration read from the
 * file. Every button then acts on the same videoRecord field. Save copies the edited text back
 * into the record, refreshes its size from the file and persists it before closing. Delete, and a
 * tap on the thumbnail when the record has no path, remove the record and close the screen.
 */
package com.ixletra.eduvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.ixletra.eduvideo.R;
import com.ixletra.eduvideo.dao.DatabaseUtil;
import com.ixletra.eduvideo.entity.VideoRecord;

import java.io.File;

/**
 * Activity for editing and managing video
 */
public class EditVideoActivity extends AppCompatActivity {

    private AppCompatImageView imgBack, img, imgDelete, imgSave, imgShare;
    private AppCompatEditText etTitle;
    private AppCompatEditText etDescription;
    /**
     * The record being edited. It is set once in onCreate from the intent, and every click handler
     * reads and changes this same object.
     */
    private VideoRecord videoRecord;

    private AppCompatTextView txt_title, txt_length, txt_size;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video_info);
        imgBack = (AppCompatImageView) findViewById(R.id.img_back);
        img = (AppCompatImageView) findViewById(R.id.img);
        imgDelete = (AppCompatImageView) findViewById(R.id.img_delete);
        etTitle = (AppCompatEditText) findViewById(R.id.et_title);
        etDescription = (AppCompatEditText) findViewById(R.id.et_description);
        imgSave = (AppCompatImageView) findViewById(R.id.img_save);
        imgShare = (AppCompatImageView) findViewById(R.id.img_share);
        txt_title = (AppCompatTextView) findViewById(R.id.txt_title);
        txt_length = (AppCompatTextView) findViewById(R.id.txt_length);
        txt_size = (AppCompatTextView) findViewById(R.id.txt_size);
        // The record arrives as a Parcelable extra under "video_record", the key
        // VideoPlayerActivity uses when it opens this screen. Without it there is nothing to edit,
        // so the screen closes.
        videoRecord = getIntent().getParcelableExtra("video_record");
        if (videoRecord == null) {
            finish();
        } else {
            etTitle.setText(videoRecord.getVideo_name());
            etDescription.setText(videoRecord.getVideo_description());
            txt_title.setText("Title: " + videoRecord.getVideo_name());
            txt_length.setText("Length: " + videoRecord.getVideo_duration());
            // The size is shown as it is stored, with an MB suffix added. The stored value is
            // whatever the last save wrote from DatabaseUtil.getFileSize.
            txt_size.setText("Size: " + videoRecord.getVideo_size() + " MB");
        }
        try {
            // Glide is given the file path and shows the placeholder until it has an image for the
            // thumbnail.
            Glide.with(this)
                    .load(videoRecord.getVideo_path())
                    .placeholder(R.drawable.placeholder)
                    .into(img);
            // This replaces the stored duration set above with one read from the file itself. A
            // record without a readable file keeps the stored one, so the screen still opens.
            String duration = DatabaseUtil.getFileDurationFromVideo(getApplicationContext(), videoRecord.getVideo_path());
            txt_length.setText("Length : " + duration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Title and description are taken exactly as typed. An empty field therefore saves
                // an empty string rather than keeping the old value.
                videoRecord.setVideo_name(etTitle.getText().toString());
                videoRecord.setVideo_description(etDescription.getText().toString());
                // The size is read again from the file on every save and stored as text, by
                // concatenating it onto an empty string.
                videoRecord.setVideo_size("" + DatabaseUtil.getFileSize(videoRecord.getVideo_path()));
                // The record is saved before finish. The list screen reloads its records in
                // onResume, so it sees the change when it comes back.
                videoRecord.save();
                Toast.makeText(getApplicationContext(), "Video Updated", Toast.LENGTH_LONG).show();
                finish();
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The authority must match a FileProvider declared as the package name plus
                // ".provider", and its paths must cover this file; otherwise getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(EditVideoActivity.this, getPackageName() + ".provider", new File(videoRecord.getVideo_path()));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                // setPackage sends the intent only to the YouTube app, and the wildcard type lets
                // any stream through. With no such app installed, startActivity has no target.
                intent.setPackage("com.google.android.youtube");
                // The content URI is private to this app, so the receiver needs this grant to read
                // the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.putExtra(Intent.EXTRA_TITLE, videoRecord.getVideo_name());
                startActivity(intent);
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the stored record and closes the screen, without asking for
                // confirmation.
                videoRecord.delete();
                Toast.makeText(getApplicationContext(), "Video Deleted ", Toast.LENGTH_LONG).show();
                finish();
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the thumbnail acts only when the record has no path. Such a record is
                // dropped and the screen closes; with a path, the tap is ignored.
                if (TextUtils.isEmpty(videoRecord.getVideo_path())) {
                    videoRecord.delete();
                    Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }
}

/*
 * Static helpers that pass video records to Sugar ORM persistence calls and work out the storage
 * path, size and duration text for a recorded video file. The name, folder and path helpers
 * combine into one path. Size and duration each read the file at a given path on their own.
 */
package com.ixletra.eduvideo.dao;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import com.ixletra.eduvideo.entity.VideoRecord;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public class DatabaseUtil {

    public static List<VideoRecord> getVideoList(Context context) {
        return VideoRecord.listAll(VideoRecord.class);
    }

    public static long updateVideo(VideoRecord videoRecord) {
        return VideoRecord.update(videoRecord);
    }

    public static boolean deleteVideo(VideoRecord videoRecord) {
        return videoRecord.delete();
    }

    public static long insertVideo(VideoRecord videoRecord) {
        // Sugar's save inserts or updates the row and returns its id.
        return videoRecord.save();
    }

    public static String getFileName() {
        // Uses the current time in milliseconds with no extension, so two calls in the same
        // millisecond give the same name.
        return "edu-video-" + (new Date()).getTime();
    }

    public static String getNewFilePath() {
        // Joins the external storage root, the folder and a fresh name, as in <root>/Edu
        // Videos/edu-video-<millis>.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + getFolder() + File.separator + getFileName();
    }

    public static String getFolder() {
        return "Edu Videos";
    }

    public static long getFileSize(String path) {
        long filesize = 0;
        try {
            // Integer division truncates to whole mebibytes: 1,572,864 bytes gives 1, and any file
            // under 1,048,576 bytes gives 0.
            filesize = new File(path).length() / 1024 / 1024;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return filesize;
    }

    @SneakyThrows
    public static String getFileDurationFromVideo(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long time;
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(path)));
            // A missing duration makes Long.parseLong throw NumberFormatException to the caller.
            time = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); // time in milliseconds
        } finally {
            // Released in finally so the retriever is freed even when reading or parsing fails;
            // formatting happens only afterwards.
            retriever.release();
        }
        if (time > 60*1000) {
            // Minutes are whole minutes and seconds are the remainder: 125,000 ms gives "2 min, 5
            // sec".
            return String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(time), TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
        } else {
            return String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(time), TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
        }
    }

}

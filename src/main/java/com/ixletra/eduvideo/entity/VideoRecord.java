/*
 * A persisted video entry that Sugar ORM stores as a table row and that Android can pass between
 * components as a Parcel. The five text fields go into and come out of a Parcel in one fixed
 * order, followed by the record id, so the copy keeps its row identity. The getters for name,
 * description, size and duration replace null or empty values with display defaults, while the
 * setters store values as given.
 */
package com.ixletra.eduvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.orm.SugarRecord;

public class VideoRecord extends SugarRecord implements Parcelable {

    private String video_name;
    private String video_description;
    private String video_size;
    private String video_duration;
    private String video_path;

    public VideoRecord() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts each value into the wrong field.
     */
    protected VideoRecord(Parcel in) {
        video_name = in.readString();
        video_description = in.readString();
        video_size = in.readString();
        video_duration = in.readString();
        video_path = in.readString();
        // The id is read last, matching writeToParcel, so the rebuilt copy refers to the same row.
        setId(in.readLong());
    }

    /**
     * Android uses this creator to rebuild single records and arrays of them from a Parcel.
     */
    public static final Creator<VideoRecord> CREATOR = new Creator<VideoRecord>() {
        @Override
        public VideoRecord createFromParcel(Parcel in) {
            return new VideoRecord(in);
        }

        @Override
        public VideoRecord[] newArray(int size) {
            return new VideoRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(video_name);
        parcel.writeString(video_description);
        parcel.writeString(video_size);
        parcel.writeString(video_duration);
        parcel.writeString(video_path);
        parcel.writeLong(getId());
    }

    public String getVideo_name() {
        // Null and empty both count as missing, giving the placeholder title.
        if (TextUtils.isEmpty(video_name)) {
            return "No Title";
        } else {
            return video_name;
        }
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getVideo_description() {
        if (TextUtils.isEmpty(video_description)) {
            return "";
        } else {
            return video_description;
        }
    }

    public void setVideo_description(String video_description) {
        this.video_description = video_description;
    }

    public String getVideo_size() {
        if (TextUtils.isEmpty(video_size)) {
            // The default is the text "0.0", so callers always get a string, never null.
            return "0.0";
        } else {
            return video_size;
        }
    }

    public void setVideo_size(String video_size) {
        this.video_size = video_size;
    }

    public String getVideo_duration() {
        if (TextUtils.isEmpty(video_duration)) {
            return "0.0";
        } else {
            return video_duration;
        }
    }

    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
    }

    public String getVideo_path() {
        // Unlike the other getters, this returns null when no path was set.
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }


}

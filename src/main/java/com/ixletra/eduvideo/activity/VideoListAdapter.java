/*
 * Binds video records to rows that show a thumbnail, a numbered title, the size and a duration
 * read from the file, and filters them by a search string. mList holds every record the adapter
 * was given, and mListFiltered holds the ones currently shown. Both start as the same list, and
 * only publishResults points mListFiltered at a new one. Tapping a row opens VideoPlayerActivity
 * with that record, or, if the record has no path, deletes it and removes it from both lists.
 * getFilter builds a fresh Filter on each call.
 */
package com.ixletra.eduvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixletra.eduvideo.R;
import com.ixletra.eduvideo.dao.DatabaseUtil;
import com.ixletra.eduvideo.entity.VideoRecord;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> implements Filterable {


    private Context mContext;
    /**
     * Every record passed in. The filter always searches this list, never the one on screen.
     */
    private List<VideoRecord> mList;
    /**
     * The records on screen. getItemCount and all the binding code read positions from this list.
     */
    private List<VideoRecord> mListFiltered;

    public VideoListAdapter(Context context, List<VideoRecord> list) {
        mContext = context;
        mList = list;
        mListFiltered = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The number counts down from the size of the full list: with 5 records, position 0 shows
        // "5." and position 4 shows "1.". It uses mList's size even while a search shows fewer
        // rows.
        holder.txtTitle.setText(mList.size() - position + ". " + mListFiltered.get(position).getVideo_name());
        holder.txtSize.setText("Size: " + mListFiltered.get(position).getVideo_size() + " MB");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A record with an empty path cannot be played. It is deleted and dropped from
                // view instead of opening the player.
                if (TextUtils.isEmpty(mListFiltered.get(position).getVideo_path())) {
                    mListFiltered.get(position).delete();
                    // Dropped from mList too, which a search keeps apart; with no search it is the same list.
                    mList.remove(mListFiltered.remove(position));
                    notifyDataSetChanged();
                    Toast.makeText(mContext, "File not found", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    // The player reads the record under the same "video_record" key in its
                    // onCreate.
                    intent.putExtra("video_record", mListFiltered.get(position));
                    mContext.startActivity(intent);
                }
            }
        });
        try {
            Glide.with(mContext).load(mListFiltered.get(position).getVideo_path()).placeholder(R.drawable.placeholder).into(holder.img);
            // The duration is read from the file on every bind and written into the in-memory
            // record. Nothing here saves it to storage.
            String duration = DatabaseUtil.getFileDurationFromVideo(mContext, mListFiltered.get(position).getVideo_path());
            mListFiltered.get(position).setVideo_duration(duration);
            holder.txtLength.setText("Length: " + duration);
        } catch (Exception e) {
            // If the thumbnail load or the duration read throws, the thumbnail load runs again so
            // the row still gets an image or the placeholder. The length text keeps whatever it
            // showed before.
            e.printStackTrace();
            Glide.with(mContext).load(mListFiltered.get(position).getVideo_path()).placeholder(R.drawable.placeholder).into(holder.img);
        }
    }

    @Override
    public int getItemCount() {
        return mListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<VideoRecord> result;
                // An empty query returns mList itself, so clearing the search shows every record
                // again.
                if (charString.isEmpty()) {
                    result = mList;
                } else {
                    List<VideoRecord> filteredList = new ArrayList<>();
                    for (VideoRecord row : mList) {
                        // Both sides are lowercased, so the match ignores case: the query "math"
                        // finds a title "Math 101".
                        if (row.getVideo_name().toLowerCase().contains(charString.toLowerCase()) || row.getVideo_description().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                // performFiltering runs on a worker thread, so it leaves mListFiltered alone.
                // publishResults then applies the result on the main thread.
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The value read back here is the list that performFiltering stored. Every row is
                // then redrawn.
                mListFiltered = (ArrayList<VideoRecord>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only has to set text
     * and images.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView img;
        private AppCompatTextView txtTitle, txtLength, txtSize;
        private AppCompatImageView imgShare, imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (AppCompatImageView) itemView.findViewById(R.id.img);
            txtTitle = (AppCompatTextView) itemView.findViewById(R.id.txt_title);
            txtLength = (AppCompatTextView) itemView.findViewById(R.id.txt_length);
            txtSize = (AppCompatTextView) itemView.findViewById(R.id.txt_size);
            imgShare = (AppCompatImageView) itemView.findViewById(R.id.img_share);
            imgDelete = (AppCompatImageView) itemView.findViewById(R.id.img_delete);
        }
    }
}

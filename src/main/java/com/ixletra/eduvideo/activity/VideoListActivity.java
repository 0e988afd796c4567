/*
 * Lists every stored video record, in the reverse of the order DatabaseUtil.getVideoList returns
 * them, and filters them as the user types in the search box. The list is rebuilt on every
 * onResume, so changes made on the player or edit screens show up when the user comes back. A text
 * watcher on the search field passes each change to the current adapter's filter. Opening a video
 * is handled inside VideoListAdapter.
 */
package com.ixletra.eduvideo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixletra.eduvideo.R;
import com.ixletra.eduvideo.dao.DatabaseUtil;
import com.ixletra.eduvideo.entity.VideoRecord;

import java.util.Collections;
import java.util.List;

/**
 * Screen for showing all videos
 */
public class VideoListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private AppCompatImageView imgBack;
    private AppCompatEditText etSearch;
    private VideoListAdapter adapter;
    /**
     * Kept so the next onResume can remove the listener it added. On the first resume it is still
     * null.
     */
    private TextWatcher watcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        imgBack = (AppCompatImageView) findViewById(R.id.img_back);
        etSearch = (AppCompatEditText) findViewById(R.id.et_search);
        // A LinearLayoutManager with default settings lays the rows out as a single vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reading here rather than in onCreate picks up records that were saved, deleted or
            // renamed while another screen was on top.
            List<VideoRecord> list = DatabaseUtil.getVideoList(this);
            // The list is reversed in place before the adapter gets it. Both the row order and the
            // numbers VideoListAdapter prints follow this reversed order.
            Collections.reverse(list);
            adapter = new VideoListAdapter(this, list);
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);

            // The watcher reads the adapter field when text changes, so it always filters the
            // adapter created most recently. The one added on the last resume goes first.
            etSearch.removeTextChangedListener(watcher);
            etSearch.addTextChangedListener(watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each keystroke starts an asynchronous filter over the full list, matching
                    // the title or the description. An empty box brings back every record.
                    adapter.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (Exception e) {
            // If loading fails, the screen keeps whatever adapter it had before, or has none at
            // all on the first resume.
            e.printStackTrace();
        }
    }
}

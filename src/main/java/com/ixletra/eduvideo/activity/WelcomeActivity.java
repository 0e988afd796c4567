/*
 * Start screen with two choices: a countdown that then opens NewVideoActivity, and a button that
 * opens VideoListActivity. The countdown text lives in txtTimer, which is hidden at start and on
 * every resume and is made visible on every tap and tick. A single timer field lets a new tap
 * cancel the running countdown. It also lets onDestroy cancel it, so the countdown cannot open the
 * next screen after this one is gone.
 */
package com.ixletra.eduvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixletra.eduvideo.R;

public class WelcomeActivity extends AppCompatActivity {

    private AppCompatImageView imgNewVideo, imgShareEditVideo;
    private AppCompatTextView txtTimer;
    /**
     * Holds the current countdown, so at most one exists at a time. It is null until the first
     * tap.
     */
    private CountDownTimer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the leftover countdown text, which onFinish leaves showing "START", when the user
        // comes back from the recording screen.
        txtTimer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    private void initView(){
        imgNewVideo = (AppCompatImageView)findViewById(R.id.img_new_video);
        imgShareEditVideo = (AppCompatImageView)findViewById(R.id.img_share_edit_video);
        txtTimer = (AppCompatTextView)findViewById(R.id.txt_timer);
        txtTimer.setVisibility(View.GONE);
        imgNewVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtTimer.setVisibility(View.VISIBLE);
                // Count down before opening the recording screen, once: a second tap starts it over
                if (timer != null) timer.cancel();
                // 4000 ms in 1000 ms steps gives ticks showing about 3, 2, 1 and then START,
                // because each tick shows the whole seconds left: 2500 ms left shows 2, and 800 ms
                // left shows START.
                timer = new CountDownTimer(4000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Shown again on every tick, in case onResume hid it while the countdown
                        // was still running.
                        txtTimer.setVisibility(View.VISIBLE);
                        try {
                            if((millisUntilFinished/1000) == 0)
                                txtTimer.setText("START");
                            else
                                txtTimer.setText(""+(millisUntilFinished/1000));
                        }catch (Exception e){
                            e.printStackTrace();
                            txtTimer.setText(""+(millisUntilFinished/1000));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Sets START at the end even if the last tick arrived with a second or
                        // more left.
                        txtTimer.setText("START");
                        Intent intent = new Intent(getApplicationContext(),NewVideoActivity.class);
                        startActivity(intent);
                    }
                }.start();
            }
        });
        imgShareEditVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),VideoListActivity.class);
                startActivity(intent);
            }
        });
    }
}

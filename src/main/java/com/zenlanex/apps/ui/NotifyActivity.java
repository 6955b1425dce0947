/*
 * Shows a pushed message's title, text and image from intent extras, and on each creation
 * subscribes to the news topic. Back navigation opens MainboardActivity and finishes this screen,
 * so leaving a message always lands on the main board.
 */
package com.zenlanex.apps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.net.util.TopicSubscriber;
import app.net.util.TopicSyncManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.zenlanex.apps.R;


public class NotifyActivity extends AppCompatActivity {

    public TextView contentView;
    public TextView titleView;
    public ImageView imageView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Started after the default back handling, so the main board appears even when nothing
        // sits below this screen.
        startActivity(new Intent(this, MainboardActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION );

        setContentView(R.layout.activity_notifi);

        titleView=findViewById(R.id.txt_title);
        contentView=findViewById(R.id.txt_content);
        imageView=findViewById(R.id.image);

        // Extras are absent when the activity is started without them; each view is set only when
        // its extra exists, otherwise the layout's defaults stay.
        if (getIntent().getExtras()!=null){

            if (getIntent().getExtras().getString("title")!=null){
                titleView.setText(getIntent().getExtras().getString("title"));
            }
            if (getIntent().getExtras().getString("message")!=null){
                contentView.setText(getIntent().getExtras().getString("message"));
            }

            // A blank or whitespace-only image string is skipped, leaving the image view empty;
            // Picasso loads the image asynchronously.
            if (getIntent().getExtras().getString("image")!=null && !getIntent().getExtras().getString("image").trim().isEmpty()){
                String imagePath = getIntent().getExtras().getString("image");
                Picasso.get().load(imagePath).into(imageView);
            }

        }
        // Subscribe to the "news" topic
        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
        }
        Task<TopicSyncManager> topicsSubscriberTask = messaging.topicsSubscriberTask;
        TopicSubscriber subscribeToNews = new TopicSubscriber("news");
        // The subscriber runs on the main thread only once the task completes successfully; if the
        // task fails, it is not run.
        topicsSubscriberTask.onSuccessTask(TaskExecutors.MAIN_THREAD, subscribeToNews);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

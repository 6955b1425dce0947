package com.zenlanex.apps.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.b.k.h_2;

import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.PicassoProvider;
import com.zenlanex.apps.R;

import d.b.a.b.g.c0;
import d.b.b.c_2;
import d.b.b.p.j_2;
import d.b.b.p.z;
import d.d.a.b0;
import d.d.a.i_2;
import d.d.a.n_2;
import d.d.a.t;
import d.d.a.u;
import d.d.a.w;
import d.d.a.y;

public class NotifyActivity extends h_2 {

    public TextView contentView;
    public TextView titleView;
    public ImageView imageView;

    @Override
    public void onBackPressed() {
        f.a();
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

        if (getIntent().getExtras()!=null){

            if (getIntent().getExtras().getString("title")!=null){
                titleView.setText(getIntent().getExtras().getString("title"));
            }
            if (getIntent().getExtras().getString("message")!=null){
                contentView.setText(getIntent().getExtras().getString("message"));
            }

            if (getIntent().getExtras().getString("image")!=null){
                // Lazily create the shared image loader instance
                if (u.p == null) {
                    synchronized (u.class) {
                        if (u.p == null) {
                            if (PicassoProvider.b == null) {
                                throw new IllegalStateException("context == null");
                            }
                            Context providerContext = PicassoProvider.b;
                            if (providerContext == null) {
                                throw new IllegalArgumentException("Context must not be null.");
                            }
                            Context applicationContext = providerContext.getApplicationContext();
                            t downloader = new t(applicationContext);
                            n_2 cache = new n_2(applicationContext);
                            w service = new w();
                            u.f_2 transformer = u.f_2.a;
                            b0 stats = new b0(cache);
                            i_2 dispatcher = new i_2(applicationContext, service, u.o, downloader, cache, stats);
                            u.p = new u(applicationContext, dispatcher, cache, null, transformer, null, stats, null, false, false);
                        }
                    }
                }
                u picasso = u.p;
                String imagePath = getIntent().getExtras().getString("image");
                y requestCreator;
                if (imagePath == null) {
                    requestCreator = new y(picasso, null, 0);
                } else {
                    if (imagePath.trim().length() == 0) {
                        throw new IllegalArgumentException("Path must not be empty.");
                    }
                    Uri uri = Uri.parse(imagePath);
                    requestCreator = new y(picasso, uri, 0);
                }
                requestCreator.a(imageView, null);
            }

        }
        // Subscribe to the "news" topic
        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(c_2.b());
        }
        d.b.a.b.g.h_2<z> topicsSubscriberTask = messaging.c;
        j_2 subscribeToNews = new j_2("news");
        ((c0) topicsSubscriberTask).k(d.b.a.b.g.j_2.a, subscribeToNews);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

package com.zenlanex.apps.ui;

import android.os.Bundle;

import c.k.d.r;
import c.k.d.z;

import com.zenlanex.apps.R;

import d.e.a.f.d_2;

import java.util.Objects;

public class LogWindow extends d.e.a.b {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_window);
        c.b.k.a actionBar = s();
        Objects.requireNonNull(actionBar);
        actionBar.h(true);

        if (savedInstanceState == null) {
            r fragmentManager = n();
            z transaction = new c.k.d.a(fragmentManager);
            transaction.d(R.id.container, new d_2(), null, 1);
            transaction.c();
        }
    }
}

package com.zenlanex.apps;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's secondary windows.
 */
public class BaseActivity extends AppCompatActivity {
}

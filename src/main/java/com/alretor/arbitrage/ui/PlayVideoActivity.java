package com.alretor.arbitrage.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.alretor.arbitrage.R;

/**
 * Plays the YouTube video whose id is in the "VideoUrl" extra and credits its points to "Score".
 */
public class PlayVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("VideoUrl"));

        // Once for each video opened, not again when the screen is recreated.
        if (savedInstanceState == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit().putLong("Score", prefs.getLong("Score", 0) + 100).apply();
        }
    }
}

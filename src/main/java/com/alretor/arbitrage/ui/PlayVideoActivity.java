package com.alretor.arbitrage.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

/**
 * Plays the YouTube video whose id is in the "VideoUrl" extra and credits its points to "Score".
 */
public class PlayVideoActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebViewActivity shows YouTube's embed page of the video.
        getIntent().putExtra("url", "https://www.youtube.com/embed/" + getIntent().getStringExtra("VideoUrl"));
        super.onCreate(savedInstanceState);

        // Once for each video opened, not again when the screen is recreated.
        if (savedInstanceState == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit().putLong("Score", prefs.getLong("Score", 0) + 100).apply();
        }
    }
}

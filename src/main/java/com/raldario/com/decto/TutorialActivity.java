/*
 * Plays one video full screen in the YouTube player. It takes the video id from the "v" query
 * parameter of the "url" intent extra and the player key from the app's manifest meta-data. The
 * screen closes at once when the extra is absent or the package info cannot be read.
 */
package com.raldario.com.decto;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class TutorialActivity extends YouTubeBaseActivity {

    YouTubePlayerView youtube_player;
    YouTubePlayer.OnInitializedListener onInitializedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Without a url there is nothing to play, so the screen closes before any player setup.
        if(!getIntent().hasExtra("url"))
        {
            finish();
            return;
        }

        final String url = getIntent().getStringExtra("url");
        // Example: a url whose query string is v=abc yields the video id "abc".
        final String video = Uri.parse(url).getQueryParameter("v");

        youtube_player = (YouTubePlayerView) findViewById(R.id.youtube_player);
        onInitializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // loadVideo starts playback of the id found above as soon as the player is ready.
                youTubePlayer.loadVideo(video);
                youTubePlayer.setFullscreen(true);
                youTubePlayer.setFullscreenControlFlags(2);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        };
        try{
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Reads the key stored under the com.google.android.geo.API_KEY meta-data name in the
            // manifest and hands it to the player.
            String api = ai.metaData.getString("com.google.android.geo.API_KEY");
            youtube_player.initialize(api,onInitializedListener);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            finish();
        }
    }
}

// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar) in stubs/.
package com.google.android.youtube.player;

/**
 * Plays nothing; it keeps the id of the video it was asked to load.
 */
public class YouTubePlayer {

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    private String videoId;

    public void loadVideo(String videoId) {
        this.videoId = videoId;
    }

    public void setFullscreen(boolean fullscreen) {
    }

    public void setFullscreenControlFlags(int controlFlags) {
    }

    /** The video last loaded, null before any. */
    public String getVideoId() {
        return videoId;
    }
}

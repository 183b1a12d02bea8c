// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar) in stubs/.
package com.google.android.youtube.player;

/**
 * The stand-in's player always starts, so no failure has a value.
 */
public enum YouTubeInitializationResult {
}

// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar) in stubs/.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}

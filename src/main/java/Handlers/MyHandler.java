package Handlers;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, shared by the activities for postDelayed and removeCallbacks.
 */
public class MyHandler {
    public static Handler mHandler = new Handler(Looper.getMainLooper());
}

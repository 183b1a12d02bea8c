package com.raldario.com.decto;

import Threads.NotificatonsThread;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the notifications and wake-up alarm thread while the service lives. It is built here, on
 * the main thread, so its checks are posted to the main looper.
 */
public class S_NotificationService extends Service
{
    private NotificatonsThread NotificationsThread;

    @Override
    public void onCreate()
    {
        super.onCreate();
        NotificationsThread = new NotificatonsThread(this);
        NotificationsThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        NotificationsThread.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}

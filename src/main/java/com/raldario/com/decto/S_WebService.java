package com.raldario.com.decto;

import Threads.ReadingsSendingThread;
import Threads.StatsSendingThread;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Builds the reading and statistics senders. Their loops are static and start once per process,
 * so they outlive this service and are given the application context; they offer no way to stop.
 */
public class S_WebService extends Service
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        new ReadingsSendingThread(getApplicationContext());
        new StatsSendingThread(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}

package com.raldario.com.decto;

import Threads.ReadingsSavingThread;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the saving thread while the service lives. It is built here, on the main thread, so its
 * saves are posted to the main looper.
 */
public class S_ReadingsAutoSavingService extends Service
{
    private ReadingsSavingThread SavingThread;

    @Override
    public void onCreate()
    {
        super.onCreate();
        SavingThread = new ReadingsSavingThread(this);
        SavingThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        SavingThread.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}

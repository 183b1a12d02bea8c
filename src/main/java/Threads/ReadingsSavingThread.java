/*
 * Every 60 seconds posts a task that flags the saving task as running and saves all sensor
 * readings to the database through ReadingSaveEvents.
 */
package Threads;

import Events.ReadingSaveEvents;

import GarteZo.DectoStatic;

import android.content.Context;
import android.os.Handler;

public class ReadingsSavingThread extends Thread 
{
	/**
	 * A no-argument Handler binds to the looper of the thread running the constructor, so the save
	 * runs there, not on this sleeping thread.
	 */
	private Handler handler = new Handler();  
	private Runnable runnable;  
	
	private static ReadingSaveEvents ReadingSaveEvents;
    
	public ReadingsSavingThread(final Context context)
	{
		ReadingSaveEvents = new ReadingSaveEvents(context);
		
		runnable = new Runnable() { 
			 public void run() 
			 {
				 DectoStatic.IsSavingTaskRunning = true;
				 ReadingSaveEvents.SaveAllSensorsReadingsToDb(); 
			 }
		};
	}
	   
	   @Override
	   public void run()
	   {
	        try
	        {
	        	while(!isInterrupted())
	        	{
	        		sleep(60000);
	        		handler.post(runnable);
	        	}
	        }
	        catch (InterruptedException e){}
	   }
}

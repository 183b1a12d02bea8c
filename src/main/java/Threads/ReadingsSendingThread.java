/*
 * Starts one process-wide worker that every 5 seconds flags sending as running and, when sending
 * to the cloud is enabled for the stored context, sends all readings through ReadingsSender. The
 * static thread guard means later constructions replace the static context and sender but start no
 * second worker.
 */
package Threads;

import GarteZo.DectoStatic;

import Tools.SharedMethods;

import WebServices.Out.ReadingsSender;

import android.content.Context;
import android.os.Handler;

public class ReadingsSendingThread extends Thread 
{
	private Handler handler;
	private static Context ctx;
	private static ReadingsSender ReadingsSender;
	private static Thread	WebServiceThread;
	
	private Runnable RunnableSendingTask = new Runnable() 
	{
	    @Override
	    public void run() {
	    	// isInterrupted resolves to the enclosing ReadingsSendingThread object, not to the
	    	// worker thread that runs this loop.
	    	while(!isInterrupted())        	
	    	{
        		synchronized (this) 
				{
    				try 
    				{
    					Thread.sleep(5000);
    					DectoStatic.IsSendingTaskRunnig = true;
    					if(SharedMethods.IsSendingTocloudEnabled(ctx))
    					{
    						 ReadingsSender.SendAllReadingsRequest();
    					}
    				} 
    				catch (Exception e) 
    				{
    					// Any failure is swallowed, so the loop simply retries after the next
    					// sleep.
    					e.getMessage();
    				}
    			}
	    	}
	    }
	};
    
	public ReadingsSendingThread(Context context)
	{
		ctx = context;
		handler = new Handler();
		ReadingsSender = new ReadingsSender(ctx);
		
		if (WebServiceThread == null)  
		{
			WebServiceThread  = new Thread(RunnableSendingTask);
			WebServiceThread.start();
        }
	}
}

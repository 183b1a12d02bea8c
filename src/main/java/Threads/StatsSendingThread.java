package Threads;

import StaticVariables.Lists;

import WebServices.Out.StatisticsSender;

import android.content.Context;
import android.os.Handler;

/**
 * The queue is drained on the static WebServiceThread, which is started only once however many
 * instances are built, every 10 seconds.
 */
public class StatsSendingThread extends Thread 
{
	private Handler handler;
	private static Context ctx;
	private static StatisticsSender StatisticsSender;
	private static Thread	WebServiceThread;
	
	private Runnable RunnableSendingTask = new Runnable() 
	{
	    @Override
	    public void run() {
	    	
	    	while(!isInterrupted())        	
	    	{
        		synchronized (this) 
				{
    				try 
    				{
    					Thread.sleep(10000);
    					
    					/*Check if we have unsent stats queued in the StatisticsQueue list */
    					
        				// Each entry leaves the queue as it is sent, so a failure midway resends
        				// none that already went out, and entries queued meanwhile are not lost.
        				while (!Lists.StatisticsQueue.isEmpty()) 
        				{
        					StatisticsSender.SendStatisticsRequest(Lists.StatisticsQueue.remove(0));
        				}
    				} 
    				catch (Exception e) 
    				{
    					e.getMessage();
    				}
    			}
	    	}
	    }
	};
    
	public StatsSendingThread(Context context)
	{
		ctx = context;
		handler = new Handler();
		StatisticsSender = new StatisticsSender(ctx);
		
		if (WebServiceThread == null)  
		{
			WebServiceThread  = new Thread(RunnableSendingTask);
			WebServiceThread.start();
        }
	}
}

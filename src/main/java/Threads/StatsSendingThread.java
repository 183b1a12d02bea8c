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
    					
        				for (String json : Lists.StatisticsQueue) 
        				{
        					StatisticsSender.SendStatisticsRequest(json);
        				}
        				// If a send throws, this clear is skipped, so the whole queue is sent
        				// again next round, including entries that already went out.
        				Lists.StatisticsQueue.clear();	   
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

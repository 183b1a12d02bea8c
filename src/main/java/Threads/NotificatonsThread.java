package Threads;

import DB.Config;

import Events.NotificationEvents;

import GarteZo.DectoStatic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.raldario.com.decto.AlcoAlarmActivity;

import java.util.Calendar;

/**
 * Polls every 1.5 seconds but posts the work to the Handler, so notifications and the alarm check
 * run on the thread that constructed this object, not on this thread.
 */
public class NotificatonsThread extends Thread 
{
	private Handler handler = new Handler();  
	private Runnable runnable;  
	private NotificationEvents NotificationEvents;
    
	public NotificatonsThread(final Context context)
	{
		NotificationEvents = new NotificationEvents(context);
		
		runnable = new Runnable() { 
			 public void run() 
			 {
				  DectoStatic.IsNotificationsTaskRunning = true;
				  NotificationEvents.Notify(); 
				  
				  Calendar c = Calendar.getInstance();
				  int hour = c.getTime().getHours();
				  int min = c.getTime().getMinutes();
				  
				  if(DectoStatic.Config == null)
				  {
					  DectoStatic.Config = new Config(context);
				  }
				  
				  // The alarm time must be "HH:mm". A value without a colon or with non-numeric
				  // parts throws here.
				  int alarmHH =  Integer.parseInt(DectoStatic.Config.getAlarmTime().split(":")[0]);
				  int alarmmm =  Integer.parseInt(DectoStatic.Config.getAlarmTime().split(":")[1]);
			
				  // Only hour and minute are compared, so at a 1.5 s period this matches many
				  // times within the alarm minute. Switching the alarm off first makes the
				  // activity open only once.
				  if(DectoStatic.Config.getAlarmOn() && hour == alarmHH && min == alarmmm)
				  {
				    	//We have to set this here otherwise we go on the the alarm activity over and over again if the user
						//decides not to change the alarm status. And we have to to check inside the loop so that we know the
				    	//user has started the application after the alarm.
				    	DectoStatic.Config.setAlarmOn(false);
				        
				        Intent i = new Intent(context,AlcoAlarmActivity.class);
				        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    i.putExtra("alarm", true);
					    context.startActivity(i); 
				  }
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
	        		sleep(1500);
	        		handler.post(runnable);
	        	}
	        }
	        catch (Exception e){}
	   }
}

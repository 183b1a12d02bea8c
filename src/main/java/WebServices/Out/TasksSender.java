/*
 * Reports completed user tasks to the server in fire-and-forget requests, each on a new thread.
 * Both methods send messageType "app_complete_task" with the task and user server ids. A sensor
 * task adds the reading, while a question or fact task adds the user's true or false answer.
 * Replies are ignored.
 */
package WebServices.Out;

import DTO.DTask;

import GarteZo.DectoStatic;

import Models.ReadingDBRow;

import Tools.DUserManager;
import Tools.Enums.UrlsList;
import Tools.ReadingConverter;

import WebServices.WebRequestBuilder;

import org.json.JSONObject;

public class TasksSender
{
    public static void SendUserTask(final ReadingDBRow reading, final DTask task)
    {
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsSentUserTaskRequest = new JSONObject();
                try
                {
                    jsSentUserTaskRequest.put("messageType", "app_complete_task");
                    jsSentUserTaskRequest.put("task_server_id", task.Server_Id);
                    jsSentUserTaskRequest.put("userserverId", DUserManager.LoggedInUser.Server_Id);
                    // The reading's JSON is parsed back into an object, so it nests as JSON rather
                    // than as an escaped string. If parsing fails, the exception is caught and the
                    // message goes out without "sensor_reading". DectoStatic.MainContext must be
                    // set by the time the thread runs.
                    jsSentUserTaskRequest.put("sensor_reading", new JSONObject(new ReadingConverter(DectoStatic.MainContext).ReadingDBRowAsJson(reading)));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                byte[] data = jsSentUserTaskRequest.toString().getBytes();
                WebRequestBuilder webRequest = new WebRequestBuilder();
                webRequest.GetResponse(UrlsList.DectoAPIUrl, data);
            }
        });
        webThread.start();
    }

    public static void SendUserQuestionOrFact(final DTask task, final boolean answerIsTrue)
    {
        Thread webThread = new Thread(new Runnable()
        {
            public void run()
            {
                JSONObject jsSentUserTaskRequest = new JSONObject();
                try
                {
                    jsSentUserTaskRequest.put("messageType", "app_complete_task");
                    jsSentUserTaskRequest.put("task_server_id", task.Server_Id);
                    jsSentUserTaskRequest.put("userserverId", DUserManager.LoggedInUser.Server_Id);
                    // This flag is the only field that tells this message apart from a sensor-task
                    // completion.
                    jsSentUserTaskRequest.put("answerIsTrue", answerIsTrue);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                byte[] data = jsSentUserTaskRequest.toString().getBytes();
                WebRequestBuilder webRequest = new WebRequestBuilder();
                webRequest.GetResponse(UrlsList.DectoAPIUrl, data);
            }
        });
        webThread.start();
    }
}

/*
 * Fetches the logged-in user's tasks from the API and rebuilds the shared WebResponses.allTasks
 * list from the JSON reply. ReadFromServer starts a thread running WebRequestRunnable, which
 * starts a second thread that posts the request through WebRequestBuilder and passes the reply to
 * ParseResponse. No result is returned, so callers read WebResponses.allTasks afterwards.
 */
package WebServices.In;

import DTO.DTask;

import StaticVariables.WebResponses;

import Tools.DUserManager;
import Tools.Enums.SensorType;
import Tools.Enums.UrlsList;

import WebServices.WebRequestBuilder;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TasksReader {

    /**
     * Returns at once, before allTasks has been updated.
     */
    public  void ReadFromServer(){
        Thread webThread = new Thread(WebRequestRunnable);
        webThread.start();
    }

    Runnable WebRequestRunnable = new Runnable() {
        @Override
        public void run() {
            Thread webThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonParam = new JSONObject();
                    try {
                        jsonParam.put("messageType", "app_get_tasks");
                        jsonParam.put("userserverId", DUserManager.LoggedInUser.Server_Id);
                        // Sent in Locale.toString form, such as en_US.
                        jsonParam.put("lang", Locale.getDefault().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    byte[] data = jsonParam.toString().getBytes();
                    String response = new WebRequestBuilder().GetResponse(UrlsList.DectoAPIUrl, data);
                    ParseResponse(response);
                }
            });
            webThread.start();
        }
    };

    private static void ParseResponse(String jsonString) {
        try {
            // The list is cleared in place before parsing, so anything holding this list object
            // sees it empty even when the request then fails.
            if(WebResponses.allTasks != null)
            {
                WebResponses.allTasks.clear();
            }
            JSONObject json = new JSONObject(jsonString);

            if (!json.has("error")) {
                JSONArray tasks = json.getJSONArray("tasks");
                // Replaces the list with a new empty one, so a successful reply with no tasks
                // leaves allTasks non-null.
                if (tasks.length() == 0) {
                    WebResponses.allTasks = new ArrayList<DTask>();
                } else {
                    for (int i = 0; i < tasks.length(); i++) {
                        JSONObject tjson = tasks.getJSONObject(i);
                        DTask task = new DTask();
                        task.Server_Id = tjson.getLong("server_id");
                        task.Repeat = tjson.getString("repeat");
                        task.LocationNeeded = tjson.getBoolean("location_needed");
                        task.TextGuideJson = tjson.getString("guide_json");
                        task.TaskName = tjson.getString("taskname");
                        task.TaskType = tjson.getString("tasktype");
                        task.SensorType = SensorType.GetNumberValueByType(tjson.getString("sensortype"));
                        task.GivenPoints = tjson.getInt("given_points");
                        // lang is optional; without it, Language keeps the default that a new
                        // DTask has.
                        if(tjson.has("lang"))
                        {
                            task.Language = tjson.getString("lang");
                        }
                        // Needed because allTasks may be null after an earlier failed parse.
                        if(WebResponses.allTasks == null)
                        {
                            WebResponses.allTasks = new ArrayList<DTask>();
                        }
                        WebResponses.allTasks.add(task);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as one task lacking a required field, drops all tasks parsed so
            // far.
            WebResponses.allTasks = null;
            e.printStackTrace();
        }
    }
}

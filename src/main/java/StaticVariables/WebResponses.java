/*
 * Static holders for a task list and a user-subscriptions response object shared across the app.
 */
package StaticVariables;

import DTO.DTask;
import DTO.UserSubscriptions.ServerResponseObject;

import java.util.ArrayList;

public class WebResponses {

    public static ArrayList<DTask> allTasks;
    public static ServerResponseObject UserSubscriptionsResponse;

}

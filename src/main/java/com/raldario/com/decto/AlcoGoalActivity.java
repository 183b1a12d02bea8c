/*
 * Shows and edits the logged-in user's sober-days alcohol goal through a spinner. On creation it
 * either reads the goal cached on DUserManager.LoggedInUser or POSTs a request for the user's
 * goals and selects the day count of one that is not done. The button either POSTs a new day count
 * or, when "-" is chosen, asks the server to remove the active goal; both paths clear the cached
 * goal first. One ProgressDialog is shared by the requests, and their callbacks hide it.
 */
package com.raldario.com.decto;

import DTO.UserAlcoGoalDto;

import Resources.Language;

import Tools.DUserManager;
import Tools.SharedMethods;
import Tools.UIHelper;

import WebServices.OnRequestCompleted;
import WebServices.Request;
import WebServices.WebRequest;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlcoGoalActivity extends AppCompatActivity {

    /**
     * Its items are day counts as text plus a "-" entry meaning no goal; the click handler parses
     * every other item as an int.
     */
    Spinner spinner_days;
    Button button_set_goal;
    /**
     * Created in initView and reused by every request; callbacks and the cached path call hide on
     * it, so it must exist before any load or request starts.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alco_goal);
        UIHelper.InitActionBar(getSupportActionBar(), getResources().getString(R.string.goal));
        // initView must run first, because initActions registers a listener on button_set_goal,
        // which is null until initView finds it.
        initView();
        initActions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            // The up arrow closes the screen, and the item is still passed to super afterwards.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initView(){
        spinner_days = findViewById(R.id.spinner_days);
        button_set_goal = findViewById(R.id.button_set_goal);

        dialog = new ProgressDialog(this);

        // Without a network no load runs, so the dialog is never shown and the spinner keeps its
        // default item.
        if(SharedMethods.isNetworkAvailable()){
            showDialog(getString(R.string.downloading_data));
            loadGoalFromServer();
        }
    }

    private void loadGoalFromServer(){

        // A goal already held on the logged-in user skips the request. removeGoal and setting a
        // goal clear it, so the next visit fetches from the server again.
        if(DUserManager.LoggedInUser.ActiveAlcoGoal != null){
            spinner_days.setSelection(getIndex(spinner_days, String.valueOf(DUserManager.LoggedInUser.ActiveAlcoGoal.sober_days)), true);
            // Hides the dialog shown in initView, since no request callback will run on this path.
            dialog.hide();
        }
        else {

            new WebRequest(new Request() {
                @Override
                public String getMethod() {
                    return "POST";
                }

                @Override
                public String getBodyJson() {
                    String json = null;
                    try {
                        JSONObject body = new JSONObject();
                        body.put("messageType", "app_get_user_alco_goals");
                        body.put("userServerId", DUserManager.LoggedInUser.Server_Id);
                        json = body.toString();
                    } catch (Exception exp) {
                    }
                    return json;
                }
            }, new OnRequestCompleted() {
                @Override
                public void onRequestCompleted(String response, Request request) {

                    try {
                        JSONObject goalsJson = new JSONObject(response);

                        JSONArray goals = goalsJson.getJSONArray("user_alco_goals");

                        // Every goal that is not done overwrites ActiveAlcoGoal, so the last such
                        // goal in the array wins; a goal with no "done" key counts as open. For
                        // example [{done:true},{done:false,sober_days:7}] leaves sober_days 7 and
                        // selects "7".
                        for (int i = 0; i < goals.length(); i++) {

                            JSONObject jGoal = goals.getJSONObject(i);

                            if(!jGoal.has("done") || !jGoal.getBoolean("done")){

                                DUserManager.LoggedInUser.ActiveAlcoGoal = new UserAlcoGoalDto();

                                    DUserManager.LoggedInUser.ActiveAlcoGoal.id = jGoal.getLong("id");
                                    DUserManager.LoggedInUser.ActiveAlcoGoal.user_server_id = jGoal.getLong("user_server_id");
                                    DUserManager.LoggedInUser.ActiveAlcoGoal.sober_days = jGoal.getInt("sober_days");
                                    // optBoolean yields false when the key is absent, matching the
                                    // open-goal check above.
                                    DUserManager.LoggedInUser.ActiveAlcoGoal.done = jGoal.optBoolean("done");
                                    DUserManager.LoggedInUser.ActiveAlcoGoal.succeed = jGoal.getBoolean("succeed");


                                    spinner_days.setSelection(getIndex(spinner_days, String.valueOf(DUserManager.LoggedInUser.ActiveAlcoGoal.sober_days)), true);
                               }
                        }

                    } catch (Exception e) {
                    }

                    // Sits outside the try, so the dialog closes even when parsing throws and the
                    // exception is swallowed.
                    dialog.hide();
                    }
                }).execute("background");
        }
    }

    /**
     * Compares each item's text with myString ignoring case and returns the first match. With no
     * match it returns 0, so an unknown day count selects the first item. For example, 30 against
     * items "-", "7", "30" gives 2.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        int index = 0;

        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    private void initActions(){
        button_set_goal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                // Declared final so the request callback can put the chosen text into its toast.
                final String s = String.valueOf(spinner_days.getSelectedItem());
                if(s.equals("-"))
                    removeGoal();
                else {

                    final int soberDays = Integer.parseInt(s);
                    // The cached goal is dropped, as removeGoal does, so the next visit asks the
                    // server for the new one.
                    DUserManager.LoggedInUser.ActiveAlcoGoal = null;

                    new WebRequest(new Request() {
                        @Override
                        public String getMethod() {
                            return "POST";
                        }

                        @Override
                        public String getBodyJson() {
                            String json = null;
                            try {
                                JSONObject body = new JSONObject();
                                body.put("messageType", "app_set_user_alco_goal");
                                body.put("userServerId", DUserManager.LoggedInUser.Server_Id);
                                // Sent as the int parsed from the spinner text, not as the string.
                                body.put("soberdays", soberDays);
                                json = body.toString();
                            } catch (Exception exp) {
                            }
                            return json;
                        }
                    }, new OnRequestCompleted() {
                        @Override
                        public void onRequestCompleted(String response, Request request) {
                            // The response body is not read; the toast repeats the count from s,
                            // e.g. the goal text, " 7 ", and the lowercased days label.
                            dialog.hide();
                            Toast.makeText(AlcoGoalActivity.this,
                                    getString(R.string.goal_has_been_set_to) + " " + s + " " + getString(R.string.days).toLowerCase(), Toast.LENGTH_SHORT).show();
                        }
                    }).execute("background");
                }
            }
        });
    }

    private void removeGoal(){

        // The cache is cleared before the request is sent, so it stays empty even if the request
        // fails.
        DUserManager.LoggedInUser.ActiveAlcoGoal = null;

        // update server
        showDialog(getString(R.string.loading));

        new WebRequest(new Request() {
            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getBodyJson() {
                String json = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("messageType", "app_remove_user_active_alco_goal");
                    body.put("userServerId", DUserManager.LoggedInUser.Server_Id);
                    json = body.toString();
                } catch (Exception exp) {
                }
                return json;
            }
        }, new OnRequestCompleted() {
            @Override
            public void onRequestCompleted(String response, Request request) {
                dialog.hide();
                Toast.makeText(AlcoGoalActivity.this,
                        getString(R.string.goal_removed), Toast.LENGTH_SHORT).show();
            }
        }).execute("background");
    }

    private void showDialog(final String msg) {
        // Skips showing when the activity is finishing or destroyed, since the dialog is attached
        // to this activity's window. setCancelable(false) keeps it up until a callback hides it.
        if(this != null && !isDestroyed() && !isFinishing()) {
            dialog.setMessage(msg);
            dialog.setCancelable(false);
            dialog.setInverseBackgroundForced(false);
            dialog.show();
        }
    }
}

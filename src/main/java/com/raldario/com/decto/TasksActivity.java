/*
 * Downloads the task list, keeps the tasks matching the current locale and opens a detail screen
 * for the one tapped. On each resume with internet, GetTasksFromServer starts a TasksReader and
 * shows a blocking progress dialog. The poll then checks the shared WebResponses.allTasks through
 * MyHandler once a second. Once the list is non-null, InitView rebuilds the rows. After five empty
 * checks, a toast reports failure instead.
 */
package com.raldario.com.decto;

import DTO.DTask;

import GarteZo.DectoStatic;

import Handlers.MyHandler;

import Resources.Language;

import StaticVariables.WebResponses;

import Tools.Enums.SensorType;
import Tools.SharedMethods;
import Tools.UIHelper;

import WebServices.In.TasksReader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

public class TasksActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and reused for every download; ShowDialog shows it, and the poll
     * hides it when the wait ends either way.
     */
    private ProgressDialog dialog;
    private LinearLayout lnTasksList;
    private TextView txtnorows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);

        dialog = new ProgressDialog(this);
        UIHelper.InitActionBar(getSupportActionBar(),getResources().getString(R.string.Tasks));

        InitControls();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without internet nothing is fetched and the rows from the last load stay; because this
        // runs on every resume, returning from a task screen downloads the list again.
        if(DectoStatic.hasInternet)
            GetTasksFromServer();
    }

    private void InitControls(){
        lnTasksList=(LinearLayout)findViewById(R.id.lnTasksList);
        txtnorows=(TextView)findViewById(R.id.txtnorows);
        txtnorows.setVisibility(View.INVISIBLE);
    }

    //Reader Methods
    private void GetTasksFromServer() {
        // The reader is started before ShowDialog, which resets the retry counter and starts the
        // poll.
        new TasksReader().ReadFromServer();
        ShowDialog(getString(R.string.downloading_data));
    }

    /**
     * Number of poll ticks in the current wait; zeroed when a wait starts, and again when it ends
     * with data or gives up.
     */
    private int tryWaitcount=0;
    // Polls once a second, up to five times, for the server response
    private void WaitForData(){
        MyHandler.mHandler.postDelayed(new Runnable() {
            public void run() {
                // A screen destroyed meanwhile, e.g. rotated, polls no more; the new one loads
                // for itself.
                if (isDestroyed())
                    return;
                // Trace: ticks 1 to 4 that still find no list reschedule themselves; on tick 5 a
                // null list falls to the failure branch, so the wait lasts about five seconds.
                tryWaitcount++;
                if(WebResponses.allTasks==null && tryWaitcount<5)
                    WaitForData();
                else if(WebResponses.allTasks!=null){
                    tryWaitcount=0;
                    dialog.hide();
                    InitView();
                }else{
                    Toast.makeText(TasksActivity.this,"Cannot access internet.",Toast.LENGTH_LONG).show();
                    tryWaitcount=0;
                    dialog.hide();
                }
            }
        }, 1000);
    }

    private void ShowDialog(String message){
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        dialog.show();

        tryWaitcount=0;
        WaitForData();
    }

    private void InitView(){
        lnTasksList.removeAllViews();
        // The label depends on the whole list here, and is shown again below if the locale filter
        // leaves no row.
        if(WebResponses.allTasks.size()==0){
            txtnorows.setVisibility(View.VISIBLE);
        }else{
            txtnorows.setVisibility(View.INVISIBLE);
        }
        for(final DTask task:WebResponses.allTasks){
            if(SharedMethods.isCurrentLocale(task.Language)) {
                // Each task passing the locale check gets its own row, inflated without a parent
                // and appended to lnTasksList.
                View childLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_task_row, null);
                LinearLayout lnTaskrow = (LinearLayout) childLayout.findViewById(R.id.lnTaskrow);
                ImageView imgSensorType = (ImageView) childLayout.findViewById(R.id.imgSensorType);
                TextView txtTaskType = (TextView) childLayout.findViewById(R.id.txtTaskType);
                TextView txtTaskName = (TextView) childLayout.findViewById(R.id.txtTaskName);

                Glide.with(this).load(SensorType.GetResourceImgId(task.SensorType)).into(imgSensorType);
                txtTaskName.setText(task.TaskName);
                txtTaskType.setText(task.TaskType);
                // The raw type string is shown unless it is TASK, FACT or QUESTION, which are
                // swapped for their localized strings; for example FACT shows R.string.FACT, and
                // any other value appears as sent.
                if (task.TaskType.equals("TASK"))
                    txtTaskType.setText(getString(R.string.TASK));
                else if (task.TaskType.equals("FACT"))
                    txtTaskType.setText(getString(R.string.FACT));
                else if (task.TaskType.equals("QUESTION"))
                    txtTaskType.setText(getString(R.string.QUESTION));

                lnTaskrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), TaskActivity.class);
                        // The task reaches the next screen through the static
                        // DectoStatic.selectedTask rather than an intent extra, so it is set
                        // before startActivity.
                        DectoStatic.selectedTask = task;
                        startActivity(intent);
                    }
                });

                lnTasksList.addView(childLayout);
            }
        }
        if (lnTasksList.getChildCount() == 0)
            txtnorows.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still attached when the screen goes would leak its window.
        dialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow closes this screen; super still handles every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

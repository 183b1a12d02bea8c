/*
 * Shows the task held in DectoStatic.selectedTask and scores the user's response, parsing
 * TextGuideJson according to TaskType. For "TASK", a background thread refreshes
 * DectoStatic.currentSensorSensorReading and its on-screen value every 100 ms. For "QUESTION" and
 * "FACT", each answer becomes a radio button whose check sets IsTrueAnswer. Completing either
 * saves the current reading and sends it with the task, or sends the answer's correctness. Points
 * are added where earned, and a result dialog closes the screen. Sensor choice is handed to
 * MainActivity through static MeasurementsStatic flags.
 */
package com.raldario.com.decto;

import DB.T_ReadingsHandler;

import Events.ReadingSaveEvents;

import Extensions.AllSensorReadings;

import GarteZo.DectoStatic;

import Helpers.ReadingConverterHelper;

import Models.ReadingDBRow;

import Resources.Language;

import StaticVariables.Lists;
import StaticVariables.MeasurementsStatic;

import Tools.DUserManager;
import Tools.Enums.Score;
import Tools.Enums.SensorType;
import Tools.UIHelper;

import WebServices.Out.TasksSender;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends AppCompatActivity {

    private TextView txtTaskName, txtTaskDescription;
    private RadioGroup rdgroupAnswers;
    private LinearLayout btnComplete, btnSelectSensor;
    private ImageView imgQuestionMark;
    private TextView txtSensorValue;

    /**
     * The flag stays false until a correct answer is checked, so completing with nothing checked
     * counts as wrong. When several answers are marked true, the last one in the array becomes
     * TrueAnswerText.
     */
    private boolean IsTrueAnswer = false;
    private String TrueAnswerText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        // The return is needed because finish() does not stop onCreate, and every Init method
        // below reads selectedTask.
        if(DectoStatic.selectedTask == null) {
            this.finish();
            return;
        }

        UIHelper.InitActionBar(getSupportActionBar(), DectoStatic.selectedTask.TaskName);

        // InitView uses the views found by InitControls and, for a "TASK", already starts the
        // polling thread.
        InitControls();
        InitView();
        InitActions();
    }

    private void InitControls() {
        txtTaskName = (TextView)findViewById(R.id.txtTaskName);
        txtTaskDescription = (TextView)findViewById(R.id.txtTaskDescription);
        rdgroupAnswers = (RadioGroup)findViewById(R.id.rdgroupAnswers);
        txtSensorValue = (TextView)findViewById(R.id.txtSensorValue);
        btnComplete = (LinearLayout)findViewById(R.id.btnComplete);
        imgQuestionMark = (ImageView)findViewById(R.id.imgQuestionMark);
        btnSelectSensor = (LinearLayout)findViewById(R.id.btnSelectSensor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            // The polling thread is stopped before finishing, or it would keep posting UI updates.
            // Back and the result dialog's OK leave through onDestroy, which stops it too.
            if(readinsReader != null) {
                readinsReader.interrupt();
                readinsReader = null;
            }
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void InitView() {
        // Every type other than "TASK" hides the sensor controls. INVISIBLE keeps the button's
        // space while GONE removes the value line. An unknown type gets no description from the
        // branches below.
        if(DectoStatic.selectedTask.TaskType.equals("TASK")) {
            rdgroupAnswers.setVisibility(View.GONE);
            imgQuestionMark.setVisibility(View.GONE);
        }
        else {
            btnSelectSensor.setVisibility(View.INVISIBLE);
            txtSensorValue.setVisibility(View.GONE);
        }

        txtTaskName.setText(DectoStatic.selectedTask.TaskName);

        // On malformed JSON, the trace is printed and the screen stays partly filled. For a "TASK"
        // without "task", the polling thread is never started.
        try {
            JSONObject json = new JSONObject(DectoStatic.selectedTask.TextGuideJson);

            if(DectoStatic.selectedTask.TaskType.equals("TASK")) {
                String descr = json.getString("task");
                txtTaskDescription.setText(descr);

                StartReadingsThread();
            }
            else if(DectoStatic.selectedTask.TaskType.equals("QUESTION")) {
                String question = json.getString("question");

                JSONArray answers = json.getJSONArray("answers");

                txtTaskDescription.setText(question);

                rdgroupAnswers.removeAllViews();

                // For example, with answers
                // [{"isTrue":false,"text":"A"},{"isTrue":true,"text":"B"}], the buttons get ids 0
                // and 1, and TrueAnswerText becomes "B".
                for(int i=0; i<answers.length(); i++) {
                    JSONObject answer = answers.getJSONObject(i);
                    boolean isTrue = answer.getBoolean("isTrue");
                    String text = answer.getString("text");

                    if(isTrue)
                        TrueAnswerText = text;

                    CreateRadioButton(isTrue, text, i);
                }
            }
            else if(DectoStatic.selectedTask.TaskType.equals("FACT")) {
                // A fact is handled like a question; only the key of the shown text differs.
                String fact = json.getString("fact");

                JSONArray answers = json.getJSONArray("answers");

                txtTaskDescription.setText(fact);

                rdgroupAnswers.removeAllViews();

                for(int i=0; i<answers.length(); i++) {
                    JSONObject answer = answers.getJSONObject(i);
                    boolean isTrue = answer.getBoolean("isTrue");
                    String text = answer.getString("text");

                    if(isTrue)
                        TrueAnswerText = text;

                    CreateRadioButton(isTrue, text, i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The answer's index is used as the id, so ids are distinct within the group. Each listener
     * captures that answer's own isTrue.
     */
    private void CreateRadioButton(final boolean isTrue, String text, int id) {
        RadioButton rb = new RadioButton(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rb.setLayoutParams(params);
        rb.setText(text);
        rb.setTextColor(Color.BLACK);
        rb.setId(id);
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The previous answer is unchecked after the new one is checked, so only a check
                // sets the flag.
                if (isChecked)
                    IsTrueAnswer = isTrue;
            }
        });
        // Added directly to the RadioGroup, so checking one button unchecks the previously checked
        // one.
        rdgroupAnswers.addView(rb);
    }

    private void InitActions() {
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                SendAnswerToServer();
            }
        });

        btnSelectSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                // Without any connected sensor, the picker is not opened.
                if(Lists.allSensorReadings.size() == 0) {
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_connected_sensors), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Both static flags are set before MainActivity starts. This screen stays
                    // underneath, and its polling thread shows the new selection once the user
                    // returns.
                    MeasurementsStatic.selectingSensorMode = true;
                    MeasurementsStatic.selectedActivity = 2;
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void SendAnswerToServer() {
        // A "TASK" passes three checks in order: location providers if needed, a current reading,
        // and a reading of the task's sensor type. Each failure leaves the screen open.
        if(DectoStatic.selectedTask.TaskType.equals("TASK")) {
            if(DectoStatic.selectedTask.LocationNeeded){
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // One enabled provider is enough; with neither, the settings prompt opens and
                // nothing is sent.
                boolean IsGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean IsNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!IsGPSEnabled && !IsNetworkEnabled) {
                    showSettingsAlert();
                    return;
                } else {
                    DectoStatic.GPS_Enabled = true;
                }
            }
            
            if(DectoStatic.currentSensorSensorReading == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_sensor), Toast.LENGTH_SHORT).show();
            }
            else if(!DectoStatic.selectedTask.SensorType.equals(DectoStatic.currentSensorSensorReading.Sensor_Type)) {
                // The toast appends the required sensor type to the usual prompt.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_sensor) + " " + SensorType.GetStringValueByType(DectoStatic.selectedTask.SensorType), Toast.LENGTH_SHORT).show();
            }
            else {
                // Points are added first. The reading is then saved, and the row is read back by
                // its new id, so the stored row is what gets sent.
                DUserManager.AddScoreToUser(DectoStatic.selectedTask.GivenPoints, Score.Earned_Task);

                ReadingSaveEvents rse = new ReadingSaveEvents(this);
                long savedRid = rse.SaveCurrentSensorReadingToDB(DectoStatic.currentSensorSensorReading);

                T_ReadingsHandler ReadingHandler = new T_ReadingsHandler(this);
                ReadingDBRow r = ReadingHandler.GetReadingDBRow(savedRid);

                TasksSender.SendUserTask(r, DectoStatic.selectedTask);

                ShowPopup();
            }
        }
        else {
            // A wrong answer earns nothing but is still reported, with false.
            if(IsTrueAnswer)  {
                if(DectoStatic.selectedTask.TaskType.equals("QUESTION")) {
                    DUserManager.AddScoreToUser(DectoStatic.selectedTask.GivenPoints, Score.Earned_Question);
                }
                else if(DectoStatic.selectedTask.TaskType.equals("FACT")) {
                    DUserManager.AddScoreToUser(DectoStatic.selectedTask.GivenPoints, Score.Earned_Fact);
                }
            }

            // Questions and facts share one sender, which receives the task and whether the answer
            // was right.
            TasksSender.SendUserQuestionOrFact(DectoStatic.selectedTask, IsTrueAnswer);

            ShowPopup();
        }
    }

    private void ShowPopup() {
        if(DectoStatic.selectedTask.TaskType.equals("TASK")) {
            // With GivenPoints 10, this reads as the completed text followed by "10p".
            ShowDialog(getString(R.string.task_completed) + " " + DectoStatic.selectedTask.GivenPoints + "p");
        }
        else {
            if(IsTrueAnswer) {
                ShowDialog(getString(R.string.good) + " " + DectoStatic.selectedTask.GivenPoints + "p");
            }
            else {
                // A wrong answer shows 0p and, on a new line, the text of the correct answer.
                ShowDialog(getString(R.string.wrong_answer) + " 0p\n" + getString(R.string.right_answer_is) + " " + TrueAnswerText);
            }
        }
    }

    private void ShowDialog(String message) {

        // Only OK finishes the screen; dismissing the dialog with Back leaves the task open.
        AlertDialog alertDialog = new AlertDialog.Builder(
                TaskActivity.this).setMessage(message).setPositiveButton(
                getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TaskActivity.this.finish();
                    }
                }).create();

        alertDialog.show();
    }

    private void showSettingsAlert() {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        alertdialog.setTitle(getResources().getString(R.string.gps_settings));
        alertdialog.setMessage(getResources().getString(R.string.gps_not_enabled_go_to_settings));
        // Settings opens the location source page. After returning, the user has to press complete
        // again.
        alertdialog.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);

            }
        });

        alertdialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertdialog.show();
    }

    /**
     * This field is set only for "TASK" types and is null otherwise; both exits null-check it.
     */
    private Thread readinsReader;

    private void StartReadingsThread() {
        readinsReader = new Thread() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        // An interrupt during sleep throws InterruptedException, which the outer
                        // catch swallows, and the thread ends. An interrupt between sleeps ends
                        // the loop at the next check.
                        while (!isInterrupted()) {
                            Thread.sleep(100);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Each tick looks the reading up again by
                                    // SelectedCurrentReadingId, so a selection changed elsewhere
                                    // appears within about 100 ms.
                                    if(Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0) {
                                        DectoStatic.currentSensorSensorReading = AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId);
                                        txtSensorValue.setText(ReadingConverterHelper.GetReadingValueWithUnit(DectoStatic.currentSensorSensorReading));
                                    }
                                    else {
                                        txtSensorValue.setText(getResources().getString(R.string.no_connected_sensors));
                                    }
                                }
                            });
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        };

        readinsReader.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the thread here covers every exit that does not pass through the Home button.
        if(readinsReader != null)
            readinsReader.interrupt();
    }
}

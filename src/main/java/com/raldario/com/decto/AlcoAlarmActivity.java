/*
 * Sets and shows a daily wake-up alarm time and on/off switch held in DectoStatic.Config, and
 * doubles as the ringing screen. When started with a true "alarm" extra it vibrates, lights and
 * unlocks the screen, plays the default alarm sound and shows a dialog that cannot be cancelled.
 * Dismissing it stops the sound and, half a second later, closes this screen, opens MainActivity
 * and sets AllStaticVariables.alarmHasRinged. Otherwise the screen only edits the time through a
 * 24-hour picker and toggles the alarm with one button, sending a usage statistic on each toggle.
 */
package com.raldario.com.decto;

import GarteZo.DectoStatic;

import Resources.Language;

import StaticVariables.AllStaticVariables;

import Tools.Enums.StatisticEventTypes;
import Tools.UIHelper;

import WebServices.Out.StatisticsSender;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

public class AlcoAlarmActivity extends AppCompatActivity {

    /**
     * True only when the launching intent carries a true "alarm" extra; it chooses between ringing
     * and plain editing.
     */
    boolean alarming = false;
    EditText edittext_hour, edittext_minute;
    Button button_set_alarm;
    /**
     * Kept as a field so the dialog's dismiss handler can stop the sound started in onCreate.
     */
    Ringtone r;
    /**
     * Created on the UI thread in onCreate and used to delay the close after dismissal.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alco_alarm);

        UIHelper.InitActionBar(getSupportActionBar(), getResources().getString(R.string.Notifications));

        handler = new Handler();
        initView();
        initActions();

        Bundle extra = getIntent().getExtras();
        if (extra != null && !extra.isEmpty())
            alarming = extra.getBoolean("alarm");

        if (alarming) {

            //this starts the vibration
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates once for 2000 ms; the ringtone goes on until the dialog is dismissed.
            v.vibrate(2000);

            try {
                // These flags let the ringing screen appear over the lock screen, wake the display
                // and keep it on until the user acts.
                this.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

                //sounds the alarm
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // setCancelable(false) leaves the dismiss button as the only way out, so the sound
                // is always stopped through it.
                builder.setMessage(getString(R.string.waking_up_time))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (r != null) {
                                    r.stop();
                                }
                                // The 500 ms delay gives the ringtone time to stop and the dialog
                                // to close before this screen finishes and the main screen opens.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                        AllStaticVariables.alarmHasRinged = true;
                                    }
                                }, 500);


                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        edittext_hour = (EditText) findViewById(R.id.edittext_hour);
        edittext_minute = (EditText) findViewById(R.id.edittext_minute);
        button_set_alarm = (Button) findViewById(R.id.button_set_alarm);
        fillValues();
    }

    /**
     * Falls back to "00:00" when no config is loaded; the time string must hold a colon, since
     * index 1 of the split is read right after.
     */
    private void fillValues() {
        String alarmTime;

        if (DectoStatic.Config != null)
            alarmTime = DectoStatic.Config.getAlarmTime();
        else
            alarmTime = "00:00";

        String[] hhmm = alarmTime.split(":");

        edittext_hour.setText(hhmm[0]);
        edittext_minute.setText(hhmm[1]);

            // The button label shows the action a press will take: "remove" while the alarm is on,
            // "set" while it is off.
            boolean alarmSet = DectoStatic.Config != null && DectoStatic.Config.getAlarmOn();
            if (alarmSet) {
                button_set_alarm.setText(getString(R.string.remove));
            } else {
                button_set_alarm.setText(getString(R.string.set));
            }

    }

    /**
     * Tapping either time field opens the picker instead of the keyboard, so the time is only
     * changed through setAlarm.
     */
    private void initActions() {
        edittext_hour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAlarm();
            }
        });

        edittext_minute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAlarm();
            }
        });

        button_set_alarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                // Relies on DectoStatic.Config being set; the stored flag is flipped, then the
                // label is set to the next action.
                boolean alarmSet = DectoStatic.Config.getAlarmOn();

                DectoStatic.Config.setAlarmOn(!alarmSet);

                if (alarmSet) {
                    button_set_alarm.setText(getString(R.string.set));
                } else {
                    button_set_alarm.setText(getString(R.string.remove));
                }
                // A usage statistic of the same type is queued on every press, whether the alarm
                // was switched on or off.
                new StatisticsSender(AlcoAlarmActivity.this)
                        .EnqueueUsageStatistic(StatisticEventTypes.AlcoAlarmSet, null);

            }
        });
    }

    private void setAlarm() {
        // The picker opens at the current time of day, not at the saved alarm time.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                String selectedHourStr = String.valueOf(selectedHour);
                String selectedMinuteStr = String.valueOf(selectedMinute);

                // Single digits are padded so the stored time keeps the HH:MM form fillValues
                // splits, e.g. 7 and 5 become "07:05".
                if (selectedHourStr.length() == 1) {
                    selectedHourStr = "0" + selectedHourStr;
                }
                if (selectedMinuteStr.length() == 1) {
                    selectedMinuteStr = "0" + selectedMinuteStr;
                }


                edittext_hour.setText(selectedHourStr);
                edittext_minute.setText(selectedMinuteStr);

                // The time is read back from the two fields just set, so the config receives the
                // padded form.
                DectoStatic.Config.setAlarmTime(edittext_hour.getText().toString() + ":" + edittext_minute.getText().toString());

            }
        }, hour, minute, true);//Yes 24 hour time

        mTimePicker.setTitle(getString(R.string.waking_up_time));
        mTimePicker.show();
    }







    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}

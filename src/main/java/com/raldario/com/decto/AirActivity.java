/*
 * Polls the shared readings every 200 ms on the shared main-looper handler. Each tick looks up the
 * reading for DectoStatic.SelectedCurrentReadingId, stores it in
 * DectoStatic.currentSensorSensorReading for the screens the buttons open, and copies its values
 * into the three text views. SetHeader does one lookup before the first tick to build the title.
 * The runnable re-posts itself and holds this activity, so every way out has to remove it, which
 * SwitchView and onDestroy do.
 */
package com.raldario.com.decto;

import Extensions.AllSensorReadings;

import GarteZo.DectoStatic;

import Handlers.MyHandler;

import Models.SensorReading;

import Resources.Language;

import StaticVariables.Lists;

import Tools.Enums.SensorType;
import Tools.SharedMethods;
import Tools.UIHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * Shows the selected AIR sensor's temperature, humidity and pressure in the units chosen in
 * settings, and closes itself when the selected sensor is of another type. Its buttons open the
 * air alarm limits, the calibration and the air readings list.
 */
public class AirActivity extends AppCompatActivity {

    private TextView txtAirTemp, txtAirHumidity, txtAirPressure;
    private View btnAirAlarm, btnCalibrate, btnBtnList;

    /**
     * Re-posts itself before each refresh, so SwitchView and onDestroy can remove the next tick.
     */
    private Runnable readinsReader = new Runnable() {
        @Override
        public void run() {
            // At this delay the views refresh about five times a second.
            MyHandler.mHandler.postDelayed(this, 200);
            ShowReading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it sets is in place when the
        // layout is inflated.
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air);

        // Views are looked up before the listeners attach and before the first tick writes to
        // them.
        InitViewControls();
        InitButtonsActions();
        SetHeader();

        // The first tick comes 200 ms after onCreate; until then the texts show the layout's own
        // values.
        MyHandler.mHandler.postDelayed(readinsReader, 200);
    }

    private void InitViewControls()
    {
        txtAirTemp = (TextView) findViewById(R.id.txtAirTemp);
        txtAirHumidity = (TextView) findViewById(R.id.txtAirHumidity);
        txtAirPressure = (TextView) findViewById(R.id.txtAirPressure);

        btnAirAlarm = findViewById(R.id.btnAirAlarm);
        btnCalibrate = findViewById(R.id.btnCalibrate);
        btnBtnList = findViewById(R.id.btnBtnList);
    }

    private void InitButtonsActions()
    {
        btnAirAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                startActivity(new Intent(getApplicationContext(), AirAlarmActivity.class));
            }
        });

        btnCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                startActivity(new Intent(getApplicationContext(), CalibrateActivity.class));
            }
        });

        btnBtnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                Intent intent = new Intent(getApplicationContext(), ReadingsListActivity.class);
                // Tells the list screen which sensor type it is for, under the key "sensorType".
                intent.putExtra("sensorType", SensorType.AIR);
                startActivity(intent);
            }
        });
    }

    /**
     * Title is "AIR", followed by the datatube name (BLE) or the sensor name (USB) when one is set.
     */
    private void SetHeader()
    {
        String name = "";
        // Also sets the shared current reading at once, before the first tick, for the screens
        // the buttons open.
        DectoStatic.currentSensorSensorReading = AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId);
        SensorReading reading = DectoStatic.currentSensorSensorReading;

        if(reading != null)
        {
            // BLE is tested first, so a reading flagged both ways uses its datatube name when that
            // is non-empty. For example, a BLE reading with Datatube_Name "Kitchen" gives the
            // title "AIR - Kitchen".
            if(reading.IsBLEDeviceReading && reading.Datatube_Name != null && reading.Datatube_Name.length() > 0)
                name = " - " + reading.Datatube_Name;
            else if(reading.IsUSBDeviceReading && reading.Sensor_Name != null && reading.Sensor_Name.length() > 0)
                name = " - " + reading.Sensor_Name;
        }

        UIHelper.InitActionBar(getSupportActionBar(), "AIR" + name);
    }

    private void ShowReading()
    {
        // With no readings at all nothing is looked up and the views keep their text. The next
        // tick is already posted, so polling goes on.
        if(Lists.allSensorReadings == null || Lists.allSensorReadings.size() <= 0)
        {
            return;
        }

        DectoStatic.currentSensorSensorReading = AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId);
        SensorReading reading = DectoStatic.currentSensorSensorReading;

        // A null reading or an invalid AIR reading leaves the screen as it is. A non-null reading
        // of any other type closes it, valid or not.
        if(reading != null && reading.IsValidReading && SensorType.AIR.equals(reading.Sensor_Type))
        {
            // Units are fetched on every tick rather than once in onCreate.
            String tempUnit = SharedMethods.GetUnitForTemp(this);
            String pressureUnit = SharedMethods.GetUnitForPressure(this);

            // A part the sensor has not sent yet keeps the text it had.
            if(reading.TempCelsius != null)
                txtAirTemp.setText(SharedMethods.GetValueForTemp(tempUnit, reading.TempCelsius) + tempUnit);
            if(reading.HumidityPercent != null)
                txtAirHumidity.setText(reading.HumidityPercent + " %");
            if(reading.PressureMillibar != null)
                txtAirPressure.setText(SharedMethods.GetValueForPressure(pressureUnit, reading.PressureMillibar) + " " + pressureUnit);
        }
        else if(reading != null && !SensorType.AIR.equals(reading.Sensor_Type))
        {
            SwitchView();
        }
    }

    private void SwitchView()
    {
        MyHandler.mHandler.removeCallbacks(readinsReader);

        // removeCallbacks comes first so the pending tick cannot run again while the activity is
        // finishing.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home (up) arrow is handled; it finishes the screen, and the super call still
        // runs for every item.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Also covers leaving by back or the home arrow, which do not pass through SwitchView.
        // After SwitchView has already removed the tick, this call does nothing.
        MyHandler.mHandler.removeCallbacks(readinsReader);
    }
}

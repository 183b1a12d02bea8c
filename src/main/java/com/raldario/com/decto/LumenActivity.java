/*
 * Polls the shared readings every 200 ms on the shared main-looper handler. Each tick refreshes
 * the lux text from the reading picked by DectoStatic.SelectedCurrentReadingId and keeps
 * DectoStatic.currentSensorSensorReading up to date for the screens the buttons open. SetHeader
 * makes one lookup before the first tick to build the title. Because the runnable re-posts itself
 * and holds this activity, SwitchView and onDestroy both remove it.
 */
package com.raldario.com.decto;

import Extensions.AllSensorReadings;

import GarteZo.DectoStatic;

import Handlers.MyHandler;

import Models.SensorReading;

import Resources.Language;

import StaticVariables.Lists;

import Tools.Enums.SensorType;
import Tools.UIHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * Shows the selected LUMEN sensor's illumination in lux and closes itself when the selected
 * sensor is of another type. Its buttons open the Light catcher game, the calibration and the
 * lumen readings list.
 */
public class LumenActivity extends AppCompatActivity {

    private TextView txtLux;
    private View btnLightCatcher, btnCalibrate, btnBtnList;

    /**
     * Re-posts itself before each refresh, so SwitchView and onDestroy can remove the next tick.
     */
    private Runnable readinsReader = new Runnable() {
        @Override
        public void run() {
            MyHandler.mHandler.postDelayed(this, 200);
            ShowReading();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever it sets is already in place
        // when the layout is inflated.
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lumen);

        InitViewControls();
        InitButtonsActions();
        SetHeader();

        // The first refresh comes 200 ms after onCreate; until then txtLux shows the layout's
        // text.
        MyHandler.mHandler.postDelayed(readinsReader, 200);
    }

    private void InitViewControls()
    {
        txtLux = (TextView) findViewById(R.id.txtLux);

        btnLightCatcher = findViewById(R.id.btnLightCatcher);
        btnCalibrate = findViewById(R.id.btnCalibrate);
        btnBtnList = findViewById(R.id.btnBtnList);
    }

    private void InitButtonsActions()
    {
        btnLightCatcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                startActivity(new Intent(getApplicationContext(), LightCatcherActivity.class));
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
                // Names the sensor type for the list screen under the key "sensorType".
                intent.putExtra("sensorType", SensorType.LUMEN);
                startActivity(intent);
            }
        });
    }

    /**
     * Title is "LUMEN", followed by the datatube name (BLE) or the sensor name (USB) when one is
     * set.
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
            // BLE is checked first. For example, a USB reading with Sensor_Name "Desk" and no BLE
            // flag gives "LUMEN - Desk", and an empty name gives plain "LUMEN".
            if(reading.IsBLEDeviceReading && reading.Datatube_Name != null && reading.Datatube_Name.length() > 0)
                name = " - " + reading.Datatube_Name;
            else if(reading.IsUSBDeviceReading && reading.Sensor_Name != null && reading.Sensor_Name.length() > 0)
                name = " - " + reading.Sensor_Name;
        }

        UIHelper.InitActionBar(getSupportActionBar(), "LUMEN" + name);
    }

    private void ShowReading()
    {
        // With no readings at all nothing changes, and the already-posted next tick tries again.
        if(Lists.allSensorReadings == null || Lists.allSensorReadings.size() <= 0)
        {
            return;
        }

        DectoStatic.currentSensorSensorReading = AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId);
        SensorReading reading = DectoStatic.currentSensorSensorReading;

        // A null reading or an invalid LUMEN reading leaves the text alone. A non-null reading of
        // another type closes the screen, whether valid or not.
        if(reading != null && reading.IsValidReading && SensorType.LUMEN.equals(reading.Sensor_Type))
        {
            // A reading without illumination yet keeps the old text. intValue() cuts off any
            // fraction, so 123.9 shows as "123 lux".
            if(reading.IlluminationLumen != null)
                txtLux.setText(reading.IlluminationLumen.intValue() + " lux");
        }
        else if(reading != null && !SensorType.LUMEN.equals(reading.Sensor_Type))
        {
            SwitchView();
        }
    }

    private void SwitchView()
    {
        // Removed before finish so the pending tick cannot run on the finishing activity.
        MyHandler.mHandler.removeCallbacks(readinsReader);

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home arrow is handled; it closes this screen and the super call still runs.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Needed for exits that skip SwitchView, such as back or the home arrow. Removing an
        // already-removed tick does nothing.
        MyHandler.mHandler.removeCallbacks(readinsReader);
    }
}

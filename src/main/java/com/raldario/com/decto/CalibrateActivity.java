/*
 * Lets the user tune a multiplier for each reading row (temperature, humidity, pressure, lux) of
 * the currently selected sensor, and stores it as a named setting. onCreate binds the views and
 * their listeners. FillControlValues then resolves the selected reading once to label the sensor,
 * remember its serial and hide the rows that sensor type does not report. A thread refreshes the
 * live values every 400 ms. Tapping a row's select icon loads or creates that row's setting and
 * points the seek bar at it, dragging saves the new coefficient on each change, and releasing the
 * bar drops the selection; the reset icon puts the bar back at 1 and deletes the row's stored
 * setting.
 */
package com.raldario.com.decto;

import DB.T_SettingsHandler;

import Extensions.AllSensorReadings;

import GarteZo.DectoStatic;

import Handlers.MyHandler;

import Models.Settings;

import Resources.SavedSettings;

import StaticVariables.Lists;

import Tools.Enums.SensorType;
import Tools.Enums.SettingsEnums;
import Tools.SharedMethods;
import Tools.UIHelper;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

@Deprecated
public class CalibrateActivity extends AppCompatActivity {

    private SeekBar seekBar;
    /**
     * Coefficient currently shown; it returns to 1 whenever the bar is released, which matches the
     * bar position 50.
     */
    private double coeficient = 1;
    private TextView txtCoefitsient;
    private T_SettingsHandler SettingsHandler;
    /**
     * Set only in FillControlValues, so it stays null if no valid reading existed when the screen
     * opened, and the select icons then do nothing for the life of the screen.
     */
    private String CurrentSensorSerial;
    private  String selectedRowToCalibrate;
    /**
     * Setting the bar writes into; null means no row is selected, and onProgressChanged then holds
     * the bar at 50 instead of saving.
     */
    private Settings settingToCalibrate;
    /**
     * Polling thread created in StartReadingsThread and interrupted in onDestroy.
     */
    private Thread Reader;

    private TextView txtSensorType;

    private LinearLayout lnTemp;
    private TextView txtTemp;
    private ImageView btnSelectTemp;
    private ImageView btnResetTemp;

    private LinearLayout lnHumidity;
    private TextView txtHumidity;
    private ImageView btnSelectHumidity;
    private ImageView btnResetHumidity;

    private LinearLayout lnPressure;
    private TextView txtPressure;
    private ImageView btnSelectPressure;
    private ImageView btnResetPressure;

    private LinearLayout lnLumen;
    private TextView txtLux;
    private ImageView btnSelectLux;
    private ImageView btnResetLux;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrate);

        SettingsHandler = new T_SettingsHandler(this);

        // Views must be bound before listeners are attached and before FillControlValues hides
        // rows or writes text into them.
        InitControls();
        InitControlsEvents();
        FillControlValues();
        StartReadingsThread();
        UIHelper.InitActionBar(getSupportActionBar(),"Calibrate");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's back arrow closes the screen.
            case android.R.id.home:
                finish();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called once, from onCreate. It looks up the reading for the globally selected id, and on a
     * missing or invalid reading shows a lost-connection message and leaves CurrentSensorSerial
     * null.
     */
    private void FillControlValues()
    {
        // With no readings at all, the label keeps its layout text and all four rows stay visible.
        if(Lists.allSensorReadings == null || Lists.allSensorReadings.size() <= 0)
        {
            return;
        }

        // Stores the resolved reading in the shared DectoStatic slot, which the reader thread
        // overwrites on every tick.
        DectoStatic.currentSensorSensorReading = AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId);

        if(DectoStatic.currentSensorSensorReading == null || !DectoStatic.currentSensorSensorReading.IsValidReading)
        {
            txtSensorType.setText("Connection with sensor lost.");

            return;
        }

        txtSensorType.setText(SensorType.GetStringValueByType(DectoStatic.currentSensorSensorReading.Sensor_Type));

        // This serial is the middle part of every calibration setting name built below.
        CurrentSensorSerial = DectoStatic.currentSensorSensorReading.Sensor_Serial;

        // LUMEN only feeds the lux row and AIR the temperature, humidity and pressure
        // rows, matching what the reader thread fills in.
        if (DectoStatic.currentSensorSensorReading.Sensor_Type.equals(SensorType.LUMEN))
        {
            lnTemp.setVisibility(View.GONE);
            lnHumidity.setVisibility(View.GONE);
            lnPressure.setVisibility(View.GONE);
        }
        else if (DectoStatic.currentSensorSensorReading.Sensor_Type.equals(SensorType.AIR))
        {
            lnLumen.setVisibility(View.GONE);
        }
    }

    /**
     * Each row has a container, a value text and select/reset icons; only the containers are
     * hidden by FillControlValues.
     */
    private void InitControls()
    {
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        txtCoefitsient = (TextView)findViewById(R.id.txtCoefitsient);

        txtSensorType = (TextView)findViewById(R.id.txtSensorType);

        lnTemp = (LinearLayout)findViewById(R.id.lnTemp);
        txtTemp = (TextView)findViewById(R.id.txtTemp);
        btnSelectTemp = (ImageView)findViewById(R.id.btnSelectTemp);
        btnResetTemp = (ImageView)findViewById(R.id.btnResetTemp);

        lnHumidity = (LinearLayout)findViewById(R.id.lnHumidity);
        txtHumidity = (TextView)findViewById(R.id.txtHumidity);
        btnSelectHumidity = (ImageView)findViewById(R.id.btnSelectHumidity);
        btnResetHumidity = (ImageView)findViewById(R.id.btnResetHumidity);

        lnPressure = (LinearLayout)findViewById(R.id.lnPressure);
        txtPressure = (TextView)findViewById(R.id.txtPressure);
        btnSelectPressure = (ImageView)findViewById(R.id.btnSelectPressure);
        btnResetPressure = (ImageView)findViewById(R.id.btnResetPressure);

        lnLumen = (LinearLayout)findViewById(R.id.lnLumen);
        txtLux = (TextView)findViewById(R.id.txtLux);
        btnSelectLux = (ImageView)findViewById(R.id.btnSelectLux);
        btnResetLux = (ImageView)findViewById(R.id.btnResetLux);
    }

    /**
     * All four rows are wired the same way. Select highlights that row's value in red and loads
     * its coefficient, and reset returns the row to 1. Every click also plays the click animation
     * on the tapped icon.
     */
    private void InitControlsEvents()
    {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Releasing the bar ends the edit: the value saved during the drag stays stored, but
            // the row is deselected and un-highlighted, so another drag needs a new tap on a
            // select icon.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                settingToCalibrate = null;
                coeficient = 1;
                SetAllTextBlackColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // No row selected: the bar snaps back to the neutral 50, so it cannot be moved
                // away from 1 until a row is chosen.
                if(settingToCalibrate==null)
                {
                    seekBar.setProgress(50);
                    txtCoefitsient.setText("1");
                }
                else {

                    // coefficient is the progress in hundredths offset by 0.5
                    double progressDouble = progress / 100d;

                    // For example, progress 75 gives 0.5 + 0.75 = 1.25, and the midpoint 50 gives
                    // 1.0.
                    coeficient = 0.5 + progressDouble;
                    coeficient = SharedMethods.RoundDouble(coeficient, 2);

                    txtCoefitsient.setText(String.valueOf(coeficient));

                    // Every change is saved at once, including the changes caused by setProgress
                    // calls in SetSelectedCoeficient while a setting is attached.
                    settingToCalibrate.Value = String.valueOf(coeficient);
                    SettingsHandler.SaveOrUpdate(settingToCalibrate);
                }
            }
        });

        btnSelectTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                SetAllTextBlackColor();
                // Red marks the row the bar now edits; release or reset turns it black again.
                txtTemp.setTextColor(Color.parseColor("#FF0000"));

                SetSelectedCoeficient(SettingsEnums.SensorCalibrItemsChoises.Temp);
            }
        });
        btnResetTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                ResetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Temp);
            }
        });
        btnSelectHumidity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                SetAllTextBlackColor();
                txtHumidity.setTextColor(Color.parseColor("#FF0000"));

                SetSelectedCoeficient(SettingsEnums.SensorCalibrItemsChoises.Humidity);
            }
        });
        btnResetHumidity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                ResetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Humidity);
            }
        });
        btnSelectPressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                SetAllTextBlackColor();
                txtPressure.setTextColor(Color.parseColor("#FF0000"));

                SetSelectedCoeficient(SettingsEnums.SensorCalibrItemsChoises.Pressure);
            }
        });
        btnResetPressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                ResetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Pressure);
            }
        });
        btnSelectLux.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                SetAllTextBlackColor();
                txtLux.setTextColor(Color.parseColor("#FF0000"));

                SetSelectedCoeficient(SettingsEnums.SensorCalibrItemsChoises.Lux);
            }
        });
        btnResetLux.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                ResetCoeficient(SettingsEnums.SensorCalibrItemsChoises.Lux);
            }
        });
    }

    /**
     * The setting name is the calibration prefix, the sensor serial, a colon and the row name.
     * ResetCoeficient builds the same name, so the two must change together.
     */
    private void SetSelectedCoeficient(String rowName)
    {
        // Without a sensor serial the coefficient would belong to no sensor.
        if(CurrentSensorSerial == null)
            return;

        selectedRowToCalibrate = rowName;

        Settings currSetting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.SensorItemCalibration + CurrentSensorSerial + ":" + rowName);

        // A missing or empty stored value creates a setting holding 1, with the bar at its
        // midpoint.
        if(currSetting==null
           ||
           currSetting.Value==null
           ||
           currSetting.Value.equals("")) {
            // Cleared first, so the listener call below does not write 1 into the row selected
            // before.
            settingToCalibrate = null;
            seekBar.setProgress(50);
            txtCoefitsient.setText("1");

            // The setting returned by SaveOrUpdate becomes the drag target, so the next drag
            // updates it rather than creating another.
            settingToCalibrate = SettingsHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.SensorItemCalibration + CurrentSensorSerial + ":" + rowName, "1");
        }
        else
        {
            // Double.parseDouble throws NumberFormatException when the stored value is not a
            // number.
            coeficient = Double.parseDouble(currSetting.Value);

            txtCoefitsient.setText(String.valueOf(SharedMethods.RoundDouble(coeficient, 2)));

            // Inverse of the bar mapping: 1.25 gives (1.25 - 0.5) * 100 = 75. Rounded, since 1.15
            // gives 64.999..., which a plain int cast would make 64.
            int progress = (int)Math.round((coeficient - 0.5) * 100);

            // Attached before the bar moves, so the listener call writes the value back rounded to
            // two decimals; a stored 1.25 maps to 75 and saves 1.25 again.
            settingToCalibrate = currSetting;

            seekBar.setProgress(progress);
            seekBar.setProgress(progress);
        }
    }

    /**
     * Detaching the setting before setProgress(50) keeps the listener from saving 1. The stored
     * row is then deleted only when it holds a non-empty value, so a row that was never set is
     * left untouched.
     */
    private void ResetCoeficient(String rowName)
    {
        settingToCalibrate=null;
        seekBar.setProgress(50);
        txtCoefitsient.setText("1");
        SetAllTextBlackColor();

        Settings currSetting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.SensorItemCalibration + CurrentSensorSerial + ":" + rowName);

        if(currSetting!=null
                && currSetting.Value!=null
                && !currSetting.Value.equals(""))
        {
           SettingsHandler.Delete(currSetting);
        }
    }

    /**
     * Clears the red highlight from every row; callers then turn at most one row red.
     */
    private void SetAllTextBlackColor()
    {
        txtTemp.setTextColor(Color.BLACK);
        txtHumidity.setTextColor(Color.BLACK);
        txtPressure.setTextColor(Color.BLACK);
        txtLux.setTextColor(Color.BLACK);
    }

    /**
     * Every 400 ms the worker posts a refresh to the UI thread. The refresh resolves the selected
     * reading again and shows its values rounded to one decimal: lux for LUMEN; temperature,
     * humidity and pressure for AIR.
     */
    private void StartReadingsThread()
    {

        Reader = new Thread() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        while (!isInterrupted()) {

                            // An interrupt during this sleep throws InterruptedException, which
                            // the empty catch swallows so the thread ends. An interrupt at any
                            // other moment ends the loop at the next isInterrupted check.
                            Thread.sleep(400);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // With no readings, the sensor label is blanked but the last
                                    // row values stay on screen.
                                    if (Lists.allSensorReadings == null || Lists.allSensorReadings.size()<=0)
                                    {
                                        txtSensorType.setText("");
                                        return;
                                    }

                                    // The reading is looked up again on each tick, so a change of
                                    // the selected id or a lost connection shows within 400 ms;
                                    // CurrentSensorSerial is not refreshed here.
                                    DectoStatic.currentSensorSensorReading = AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId);

                                    if(DectoStatic.currentSensorSensorReading == null || !DectoStatic.currentSensorSensorReading.IsValidReading)
                                    {
                                        txtSensorType.setText("Connection with sensor lost.");
                                        return;
                                    }

                                    // Sensor types other than LUMEN and AIR update no row.
                                    if(DectoStatic.currentSensorSensorReading.Sensor_Type.equals(SensorType.LUMEN))
                                    {
                                        double value = DectoStatic.currentSensorSensorReading.IlluminationLumen;

                                        txtLux.setText(String.valueOf(SharedMethods.RoundDouble(value, 1)));
                                    }
                                    else if(DectoStatic.currentSensorSensorReading.Sensor_Type.equals(SensorType.AIR))
                                    {
                                        double valueTemp = DectoStatic.currentSensorSensorReading.TempCelsius;
                                        double valueHumidity = DectoStatic.currentSensorSensorReading.HumidityPercent;
                                        double valuePressure = DectoStatic.currentSensorSensorReading.PressureMillibar;

                                        txtTemp.setText(String.valueOf(SharedMethods.RoundDouble(valueTemp, 1)));
                                        txtHumidity.setText(String.valueOf(SharedMethods.RoundDouble(valueHumidity, 1)));
                                        txtPressure.setText(String.valueOf(SharedMethods.RoundDouble(valuePressure, 1)));
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        };

        Reader.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poller so it no longer posts refreshes into the destroyed screen.
        Reader.interrupt();
        MyHandler.mHandler.removeCallbacks(Reader);
    }
}

/*
 * Shows and edits per-sensor air alarm limits for temperature, humidity and pressure, kept as
 * settings whose keys join a setting name with the current sensor's serial. On creation the views
 * are looked up, click handlers attached and stored limits loaded into the fields, converted from
 * storage units into the user's display units. Save converts each filled field back to Celsius or
 * millibar before storing it, while Reset deletes all six keys and empties the fields. Both
 * actions work only while DectoStatic.currentSensorSensorReading is set, since its serial builds
 * every key.
 */
package com.raldario.com.decto;

import DB.T_SettingsHandler;

import GarteZo.DectoStatic;

import Models.Settings;

import Resources.Language;
import Resources.SavedSettings;

import Tools.Enums.SettingsEnums.SettingsNamesEnum;
import Tools.SharedMethods;
import Tools.UIHelper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import static Tools.SharedMethods.ConvertToCelsius;
import static Tools.SharedMethods.ConvertToMillibar;
import static Tools.SharedMethods.GetValueForPressure;
import static Tools.SharedMethods.GetValueForTemp;
import static Tools.SharedMethods.ParseDouble;

/**
 * One screen is tied to whichever sensor DectoStatic.currentSensorSensorReading points at when a
 * button is pressed, not when the activity opened.
 */
public class AirAlarmActivity extends AppCompatActivity {

    private ImageView imgBtnSaveAirAlarm, imgBtnResetAirAlarm;
    private EditText txtbMaxAirTemp, txtbMinAirTemp, txtbminPressure, txtbmaxPressure, txtbMaxHumidityPercent, txtbMinHumidityPercent;
    private TextView txtAirMaxTempUnit, txtAirMinTempUnit, txtmaxPressureUnit, txtminPressureUnit;

    /**
     * Created in InitControls and used by both click handlers to write and delete settings.
     */
    private T_SettingsHandler SettingsHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the chosen language is applied before any view or string
        // is inflated.
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_alarm);
        // Order matters: InitControlEvents and SetViewValues use the fields that InitControls
        // fills, so calling them first would throw on null views.
        InitControls();
        InitControlEvents();
        SetViewValues();
        UIHelper.InitActionBar(getSupportActionBar(), "AIR " + getString(R.string.Notifications));
    }


    /**
     * Lets the action bar's up arrow close this screen and return to the caller.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }




    private void InitControls() {
        // The handler needs a context, so it is built here rather than at field declaration.
        SettingsHandler = new T_SettingsHandler(this);
        txtAirMaxTempUnit = (TextView) this.findViewById(R.id.txtAirMaxTempUnit);
        txtAirMinTempUnit = (TextView) this.findViewById(R.id.txtAirMinTempUnit);
        txtmaxPressureUnit = (TextView) this.findViewById(R.id.txtmaxPressureUnit);
        txtminPressureUnit = (TextView) this.findViewById(R.id.txtminPressureUnit);
        txtbMaxAirTemp = (EditText) this.findViewById(R.id.txtbMaxAirTemp);
        txtbMinAirTemp = (EditText) this.findViewById(R.id.txtbMinAirTemp);
        txtbMaxHumidityPercent = (EditText) this.findViewById(R.id.txtbMaxHumidityPercent);
        txtbMinHumidityPercent = (EditText) this.findViewById(R.id.txtbMinHumidityPercent);
        txtbmaxPressure = (EditText) this.findViewById(R.id.txtbmaxPressure);
        txtbminPressure = (EditText) this.findViewById(R.id.txtbminPressure);
        imgBtnSaveAirAlarm = (ImageView) this.findViewById(R.id.imgBtnSaveAirAlarm);
        imgBtnResetAirAlarm = (ImageView) this.findViewById(R.id.imgBtnResetAirAlarm);
    }


    private void InitControlEvents() {

        // Save writes only fields that hold text; an empty field leaves any stored limit for that
        // key as it was.
        imgBtnSaveAirAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                // Without a current reading there is no serial to build keys from, so nothing is
                // saved and the user is told the connection is lost.
                if (DectoStatic.currentSensorSensorReading == null)
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.connection_to_sensor_lost), Toast.LENGTH_SHORT).show();
                else {
                    String maxTemp = String.valueOf(txtbMaxAirTemp.getText());
                    String minTemp = String.valueOf(txtbMinAirTemp.getText());
                    String maxHum = String.valueOf(txtbMaxHumidityPercent.getText());
                    String minHum = String.valueOf(txtbMinHumidityPercent.getText());
                    String maxPressure = String.valueOf(txtbmaxPressure.getText());
                    String minPressure = String.valueOf(txtbminPressure.getText());


                    // Temperatures are stored in Celsius whatever unit is shown; the unit label
                    // next to the field tells ConvertToCelsius what the typed number is in.
                    if (maxTemp != null && maxTemp.length() > 0) {
                        maxTemp = String.valueOf(ConvertToCelsius(String.valueOf(txtAirMaxTempUnit.getText()), ParseDouble(maxTemp)));
                        SettingsHandler.SaveOrUpdate(SettingsNamesEnum.MaxAirAlarmaTemp + DectoStatic.currentSensorSensorReading.Sensor_Serial, maxTemp);
                    }

                    if (minTemp != null && minTemp.length() > 0) {
                        minTemp = String.valueOf(ConvertToCelsius(String.valueOf(txtAirMinTempUnit.getText()), ParseDouble(minTemp)));
                        SettingsHandler.SaveOrUpdate(SettingsNamesEnum.MinAirAlarmaTemp + DectoStatic.currentSensorSensorReading.Sensor_Serial, minTemp);
                    }


                    // Humidity is a percentage in every unit system, so the typed text is stored
                    // as-is with no conversion.
                    if (maxHum != null && maxHum.length() > 0) {
                        SettingsHandler.SaveOrUpdate(SettingsNamesEnum.MaxAirAlarmaHumidity + DectoStatic.currentSensorSensorReading.Sensor_Serial, maxHum);
                    }
                    if (minHum != null && minHum.length() > 0) {
                        SettingsHandler.SaveOrUpdate(SettingsNamesEnum.MinAirAlarmaHumidity + DectoStatic.currentSensorSensorReading.Sensor_Serial, minHum);
                    }

                    if (maxPressure != null && maxPressure.length() > 0) {
                        // The pressure unit label carries a leading space added in SetViewValues,
                        // so spaces are stripped before the unit is passed to ConvertToMillibar.
                        maxPressure = String.valueOf(ConvertToMillibar(String.valueOf(txtmaxPressureUnit.getText()).replace(" ", ""), ParseDouble(maxPressure)));
                        SettingsHandler.SaveOrUpdate(SettingsNamesEnum.MaxAirAlarmaPressure + DectoStatic.currentSensorSensorReading.Sensor_Serial, maxPressure);
                    }
                    if (minPressure != null && minPressure.length() > 0) {
                        minPressure = String.valueOf(ConvertToMillibar(String.valueOf(txtminPressureUnit.getText()).replace(" ", ""), ParseDouble(minPressure)));
                        SettingsHandler.SaveOrUpdate(SettingsNamesEnum.MinAirAlarmaPressure + DectoStatic.currentSensorSensorReading.Sensor_Serial, minPressure);
                    }


                    Toast.makeText(getBaseContext(), getResources().getString(R.string.Saved), Toast.LENGTH_SHORT).show();

                }
            }
        });


        // Reset removes the six limits for the current sensor only; limits saved for other serials
        // stay.
        imgBtnResetAirAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                if (DectoStatic.currentSensorSensorReading == null)
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.connection_to_sensor_lost), Toast.LENGTH_SHORT).show();
                else {

                    Settings s;
                    s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MaxAirAlarmaTemp + DectoStatic.currentSensorSensorReading.Sensor_Serial);
                    // A key never saved has no setting, so the null check skips the delete for it.
                    if (s != null)
                        SettingsHandler.Delete(s);

                    s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MinAirAlarmaTemp + DectoStatic.currentSensorSensorReading.Sensor_Serial);
                    if (s != null)
                        SettingsHandler.Delete(s);

                    s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MaxAirAlarmaHumidity + DectoStatic.currentSensorSensorReading.Sensor_Serial);
                    if (s != null)
                        SettingsHandler.Delete(s);


                    s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MinAirAlarmaHumidity + DectoStatic.currentSensorSensorReading.Sensor_Serial);
                    if (s != null)
                        SettingsHandler.Delete(s);


                    s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MaxAirAlarmaPressure + DectoStatic.currentSensorSensorReading.Sensor_Serial);
                    if (s != null)
                        SettingsHandler.Delete(s);


                    s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MinAirAlarmaPressure + DectoStatic.currentSensorSensorReading.Sensor_Serial);
                    if (s != null)
                        SettingsHandler.Delete(s);

                    // Fields are emptied after the deletes so the screen matches the stored state
                    // without reloading.
                    ClearView();

                    Toast.makeText(getBaseContext(), getResources().getString(R.string.Resetted), Toast.LENGTH_SHORT).show();

                }

            }
        });


    }

    /**
     * Unit labels are always set; the numeric fields are filled only when a current reading gives
     * a serial and a stored setting exists.
     */
    private void SetViewValues() {
        txtAirMaxTempUnit.setText(SharedMethods.GetUnitForTemp(this));
        txtAirMinTempUnit.setText(SharedMethods.GetUnitForTemp(this));
        // The space before the pressure unit separates it from the number; the save handler
        // removes it again before conversion.
        txtmaxPressureUnit.setText(" " + SharedMethods.GetUnitForPressure(this));
        txtminPressureUnit.setText(" " + SharedMethods.GetUnitForPressure(this));


        if (DectoStatic.currentSensorSensorReading != null) {
            Settings s;
            s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MaxAirAlarmaTemp + DectoStatic.currentSensorSensorReading.Sensor_Serial);
            if (s != null)
                txtbMaxAirTemp.setText(String.valueOf(GetValueForTemp(SharedMethods.GetUnitForTemp(this), ParseDouble(s.Value)).intValue()));

            s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MinAirAlarmaTemp + DectoStatic.currentSensorSensorReading.Sensor_Serial);
            if (s != null)
                txtbMinAirTemp.setText(String.valueOf(GetValueForTemp(SharedMethods.GetUnitForTemp(this), ParseDouble(s.Value)).intValue()));

            s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MaxAirAlarmaHumidity + DectoStatic.currentSensorSensorReading.Sensor_Serial);
            // Humidity is shown exactly as stored, fraction included, unlike temperature and
            // pressure.
            if (s != null)
                txtbMaxHumidityPercent.setText(String.valueOf(s.Value));

            s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MinAirAlarmaHumidity + DectoStatic.currentSensorSensorReading.Sensor_Serial);
            if (s != null)
                txtbMinHumidityPercent.setText(String.valueOf(s.Value));

            s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MaxAirAlarmaPressure + DectoStatic.currentSensorSensorReading.Sensor_Serial);
            // Stored millibar values are converted to the display pressure unit and shown without
            // fraction, as with temperature.
            if (s != null)
                txtbmaxPressure.setText(String.valueOf(GetValueForPressure(SharedMethods.GetUnitForPressure(this), ParseDouble(s.Value)).intValue()));

            s = SavedSettings.GetSettingsByName(SettingsNamesEnum.MinAirAlarmaPressure + DectoStatic.currentSensorSensorReading.Sensor_Serial);
            if (s != null)
                txtbminPressure.setText(String.valueOf(GetValueForPressure(SharedMethods.GetUnitForPressure(this), ParseDouble(s.Value)).intValue()));
        }
    }


    /**
     * Only the six input fields are cleared; the unit labels stay.
     */
    private void ClearView() {
        txtbMaxAirTemp.setText("");
        txtbMinAirTemp.setText("");
        txtbMaxHumidityPercent.setText("");
        txtbMinHumidityPercent.setText("");
        txtbmaxPressure.setText("");
        txtbminPressure.setText("");
    }
}

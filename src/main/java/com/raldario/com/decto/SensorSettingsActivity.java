/*
 * Fills the serial and name fields from DectoStatic.currentSensorSensorReading when the screen
 * opens. On save it writes the trimmed name through T_DevicesNamesHandler, copies it onto that
 * reading and raises DectoStatic.UpdateUI. The reading is fetched again at save time rather than
 * kept from onCreate, so the name goes to whichever reading is current then. If that reading has
 * been cleared, the save stops with a toast.
 */
package com.raldario.com.decto;

import DB.T_DevicesNamesHandler;

import GarteZo.DectoStatic;

import Models.DatatubeNames;
import Models.SensorNames;
import Models.SensorReading;

import Resources.Language;

import Tools.UIHelper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Renames the current sensor. As on the dashboard tiles, a BLE reading is named by its datatube
 * (kept by datatube serial) and a USB reading by its sensor (kept by sensor serial). The readings
 * look the name up again on their next update; the current one takes it at once.
 */
public class SensorSettingsActivity extends AppCompatActivity {

    private TextView txtSensorSerial;
    private EditText txtbSensorName;
    private View btnSaveSensorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_settings);

        txtSensorSerial = (TextView) findViewById(R.id.txtSensorSerial);
        txtbSensorName = (EditText) findViewById(R.id.txtbSensorName);
        btnSaveSensorName = findViewById(R.id.btnSaveSensorName);

        SetViewValues();

        btnSaveSensorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                SaveName();
            }
        });

        // The title is set after the views are filled and does not depend on the reading.
        UIHelper.InitActionBar(getSupportActionBar(), getString(R.string.Settings));
    }

    private void SetViewValues()
    {
        SensorReading reading = DectoStatic.currentSensorSensorReading;

        // With no current reading the fields keep their layout values.
        if(reading == null)
            return;

        // Anything not flagged BLE is treated as USB here, matching the branch in SaveName.
        if(reading.IsBLEDeviceReading)
        {
            txtSensorSerial.setText(reading.Datatube_Serial);
            txtbSensorName.setText(reading.Datatube_Name);
        }
        else
        {
            txtSensorSerial.setText(reading.Sensor_Serial);
            txtbSensorName.setText(reading.Sensor_Name);
        }
    }

    /**
     * An empty name is stored as it is, so the tiles fall back to the type name.
     */
    private void SaveName()
    {
        SensorReading reading = DectoStatic.currentSensorSensorReading;

        if(reading == null)
        {
            // Shown when there is no current reading at save time; nothing is written.
            Toast.makeText(getBaseContext(), getResources().getString(R.string.connection_to_sensor_lost), Toast.LENGTH_SHORT).show();
            return;
        }

        // trim drops surrounding spaces; for example "  Kitchen " is saved as "Kitchen".
        String name = String.valueOf(txtbSensorName.getText()).trim();
        T_DevicesNamesHandler DevicesNamesHandler = new T_DevicesNamesHandler(this);

        // Uses the same BLE test as SetViewValues, so the row written matches the serial shown on
        // screen.
        if(reading.IsBLEDeviceReading)
        {
            DatatubeNames dn = new DatatubeNames();
            dn.DatatubeSerial = reading.Datatube_Serial;
            dn.DatatubeName = name;
            DevicesNamesHandler.CreateOrUpdateDatatubeNamesRow(dn);

            reading.Datatube_Name = name;
        }
        else
        {
            SensorNames sn = new SensorNames();
            sn.SensorSerial = reading.Sensor_Serial;
            sn.SensorName = name;
            DevicesNamesHandler.CreateOrUpdateSensorNamesRow(sn);

            reading.Sensor_Name = name;
        }

        // Raised only after both the table and the reading hold the new name, so whatever reacts
        // to it sees the new value.
        DectoStatic.UpdateUI = true;
        Toast.makeText(getBaseContext(), getResources().getString(R.string.Saved), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home arrow is handled; the super call still runs for every item.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}

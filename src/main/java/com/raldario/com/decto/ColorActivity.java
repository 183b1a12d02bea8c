/*
 * Polls the shared sensor readings every 200 ms and paints the selected sensor's red, green and
 * blue values onto a rounded swatch. onCreate binds the swatch and starts the poller. Each tick
 * runs on the UI thread and resolves the reading into the same DectoStatic slot other screens use.
 * A valid COLOR reading sets the swatch colour, a missing or invalid one turns it black, and a
 * non-COLOR reading stops the poller and closes the screen through SwitchView.
 */
package com.raldario.com.decto;

import CustomObjects.RoundedImageView;

import Extensions.AllSensorReadings;

import GarteZo.DectoStatic;

import Handlers.MyHandler;

import StaticVariables.Lists;

import Tools.Enums.SensorType;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Shows the selected sensor's RGB reading as a colour swatch and closes itself when the selected
 * sensor is not a COLOR sensor.
 */
public class ColorActivity extends AppCompatActivity {

    /**
     * Poller thread; SwitchView and onDestroy both interrupt it.
     */
    private Thread readinsReader;
    RoundedImageView image_color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);

        image_color = (RoundedImageView)findViewById(R.id.image_color);
        StartReadingsThread();
    }

    private void StartReadingsThread()
    {

        readinsReader = new Thread() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        while (!isInterrupted()) {

                            Thread.sleep(200);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // With no readings, the swatch keeps its last colour.
                                    if(Lists.allSensorReadings==null || Lists.allSensorReadings.size() <=0)
                                    {
                                        return;
                                    }

                                    DectoStatic.currentSensorSensorReading = AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId);

                                    if(DectoStatic.currentSensorSensorReading != null
                                            && DectoStatic.currentSensorSensorReading.IsValidReading
                                            && DectoStatic.currentSensorSensorReading.Sensor_Type.equals(SensorType.COLOR)
                                            )
                                    {

                                        // USB readings also log their raw payload under the COLOR
                                        // RAW tag.
                                        if(DectoStatic.currentSensorSensorReading.IsUSBDeviceReading)
                                        {
                                                Log.d("COLOR RAW: ", DectoStatic.currentSensorSensorReading.UsbRawData);
                                        }

                                        // Color.rgb packs the three channels into an opaque colour
                                        // and expects each one in 0 to 255.
                                        image_color.setBackgroundColor(Color.rgb(DectoStatic.currentSensorSensorReading.Red,
                                                DectoStatic.currentSensorSensorReading.Green,
                                                DectoStatic.currentSensorSensorReading.Blue));
                                    }
                                    else if(DectoStatic.currentSensorSensorReading!=null && !DectoStatic.currentSensorSensorReading.Sensor_Type.equals(SensorType.COLOR))
                                    {
                                        // This branch does not check IsValidReading, so a
                                        // non-COLOR reading closes the screen whether or not it is
                                        // valid.
                                        Log.d("COLORLOG - sensortype", DectoStatic.currentSensorSensorReading.Sensor_Type);

                                        SwitchView();
                                    }
                                    else
                                    {
                                        // Reached for a missing reading or an invalid COLOR
                                        // reading.
                                        image_color.setBackgroundColor(Color.BLACK);
                                    }
                                }
                            });
                        }
                    } catch(Exception e)
                    {
                        // Reached by the InterruptedException an interrupt causes during the
                        // sleep, and by any other exception from the loop; either way the poller
                        // ends after logging.
                        if(e!=null) {
                            String errMsg = e.getMessage();

                            if(errMsg ==null)
                            {
                                errMsg = "";
                            }

                            Log.d("COLOR START THREAD", errMsg);
                        }

                        Log.d("COLOR START THREAD", "e == null");
                    }
                }
            }
        };

        readinsReader.start();
    }

    /**
     * Called on the UI thread from a poll tick. Interrupting first stops further ticks before
     * finish leads to onDestroy, whose second interrupt has no further effect.
     */
    private void SwitchView()
    {
        readinsReader.interrupt();
        MyHandler.mHandler.removeCallbacks(readinsReader);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling loop, which would otherwise keep this screen referenced.
        readinsReader.interrupt();
    }
}

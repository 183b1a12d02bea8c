/*
 * Builds dashboard tiles for sensor readings. Each create method inflates a tile layout and fills
 * in a status text and an RSSI signal bar; depending on the tile it also fills an image, name and
 * serial, and wires a click that opens a screen. The status text comes from GetStatusText, which
 * reads and may reset the shared USB firmware update state in USBFirmwareUpdateStatic, so building
 * a tile has side effects on that state. Clicks write DectoStatic.SelectedCurrentReadingId and
 * read and clear MeasurementsStatic.selectingSensorMode before starting MsrRPointsActivity,
 * TaskActivity or the activity for the sensor type. All displayed values are read once, when the
 * tile is built, while the listeners keep the reading object itself.
 */
package Tools;

import GarteZo.DectoStatic;

import Helpers.ReadingConverterHelper;

import Models.SensorReading;

import StaticVariables.MeasurementsStatic;
import StaticVariables.USBFirmwareUpdateStatic;

import Tools.Enums.SensorType;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldario.app.full.R;
import com.raldario.com.decto.AirActivity;
import com.raldario.com.decto.AlcoActivity;
import com.raldario.com.decto.ColorActivity;
import com.raldario.com.decto.LumenActivity;
import com.raldario.com.decto.MsrRPointsActivity;
import com.raldario.com.decto.TaskActivity;

/**
 * Holds no state beyond the context, so one instance can build any number of tiles, and each call
 * returns a new view not yet attached to any parent.
 */
public class DashviewBuilder {
    /**
     * Context used to inflate layouts, load images through Glide, load the click animation and
     * start activities.
     */
    Context ctx;

    public DashviewBuilder(Context context){
        ctx = context;
    }

    /**
     * Generic tile with no ready button: the sensor image carries the click handler set in
     * setSensorImage, and the name and serial views are filled so that a NONE-type entry hides its
     * name view and shows its name or serial in the serial view.
     */
    public View createView(final SensorReading reading){
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller must add the view to a container, and the root
        // layout parameters from the XML are not applied until then.
        View dashViewItem = inflater.inflate(R.layout.view_sensor_on_dash, null);

        //setting uistatus textview
        TextView text_status = (TextView) dashViewItem.findViewById(R.id.text_status);
        // Status text is computed first and may clear the shared firmware update state as a side
        // effect, see GetStatusText.
        text_status.setText(GetStatusText(reading));

        //setting sensor image
        ImageView image_sensor = (ImageView) dashViewItem.findViewById(R.id.image_sensor);
        setSensorImage(reading, image_sensor);

        //setting progress
        LinearLayout lnProgress = (LinearLayout) dashViewItem.findViewById(R.id.layout_progress);
        ProgressBar progress_rssi = (ProgressBar) dashViewItem.findViewById(R.id.progress_rssi);
        // The bar's layout is shown only when a BLE RSSI is known, so USB-only readings get an
        // invisible bar that still takes its space.
        setProgress(reading, progress_rssi, lnProgress);

        //setting serial
        TextView text_serial = (TextView) dashViewItem.findViewById(R.id.text_serial);
        setSerial(reading, text_serial);

        //setting sensor name
        TextView text_sensor_name = (TextView) dashViewItem.findViewById(R.id.text_sensor_name);
        setSensorName(reading, text_sensor_name);

        return  dashViewItem;
    }

    /**
     * The alco, air and lumen tiles share one shape (status, signal bar and a ready button) and
     * differ only in the inflated layout, so a change to one usually belongs in all three.
     */
    public View createAlcoView(final SensorReading reading){
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dashViewItem = inflater.inflate(R.layout.view_sensor_dash_alco, null);

        //setting uistatus textview
        TextView text_status = (TextView) dashViewItem.findViewById(R.id.text_status);
        text_status.setText(GetStatusText(reading));

        //setting progress
        LinearLayout lnProgress = (LinearLayout) dashViewItem.findViewById(R.id.layout_progress);
        ProgressBar progress_rssi = (ProgressBar) dashViewItem.findViewById(R.id.progress_rssi);
        setProgress(reading, progress_rssi, lnProgress);

        //setting button
        Button btnReady = (Button) dashViewItem.findViewById(R.id.button_ready);
        // Here the button, not the tile, carries the click, and its handler runs the same logic as
        // the image click in setSensorImage.
        setOnclickListener(btnReady, reading);

        return dashViewItem;
    }

    public View createAirView(final SensorReading reading){
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dashViewItem = inflater.inflate(R.layout.view_sensor_dash_air, null);

        //setting uistatus textview
        TextView text_status = (TextView) dashViewItem.findViewById(R.id.text_status);
        text_status.setText(GetStatusText(reading));

        //setting progress
        LinearLayout lnProgress = (LinearLayout) dashViewItem.findViewById(R.id.layout_progress);
        ProgressBar progress_rssi = (ProgressBar) dashViewItem.findViewById(R.id.progress_rssi);
        setProgress(reading, progress_rssi, lnProgress);

        //setting button
        Button btnReady = (Button) dashViewItem.findViewById(R.id.button_ready);
        setOnclickListener(btnReady, reading);

        return dashViewItem;
    }

    public View createLumenView(final SensorReading reading){
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dashViewItem = inflater.inflate(R.layout.view_sensor_dash_lumen, null);

        //setting uistatus textview
        TextView text_status = (TextView) dashViewItem.findViewById(R.id.text_status);
        text_status.setText(GetStatusText(reading));

        //setting progress
        LinearLayout lnProgress = (LinearLayout) dashViewItem.findViewById(R.id.layout_progress);
        ProgressBar progress_rssi = (ProgressBar) dashViewItem.findViewById(R.id.progress_rssi);
        setProgress(reading, progress_rssi, lnProgress);

        //setting button
        Button btnReady = (Button) dashViewItem.findViewById(R.id.button_ready);
        setOnclickListener(btnReady, reading);

        return dashViewItem;
    }

    /**
     * Click rule: the reading must be live (BLE or USB raw data present) or an unknown device.
     * Both cases record the reading id as the current selection, but only a live reading
     * navigates, so tapping an unknown device with no data selects it and opens nothing. In sensor
     * selecting mode the mode is cleared first and selectedActivity picks the screen (1 opens
     * MsrRPointsActivity, 2 opens TaskActivity, any other value opens nothing). Otherwise the
     * sensor type picks the screen, and CABLE, AIRQUALITY, NUC and NONE open none.
     */
    private void setOnclickListener(Button btnReady, final SensorReading reading){
        btnReady.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The animation runs on the clicked view whatever the outcome, including clicks
                // that end up doing nothing.
                v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.click_animate));

                if (reading.BLERawData != null || reading.UsbRawData != null || reading.IsKnownDevice == false) {

                    // Set before any navigation check, so the opened activity can read from this
                    // static field which reading was tapped.
                    DectoStatic.SelectedCurrentReadingId = reading.Id;

                    //check if sensor is connected
                    if (reading.BLERawData != null || reading.UsbRawData != null) {
                        //IF SELECTING SENSOR TO ENABLE MEASUREMENTS
                        if (MeasurementsStatic.selectingSensorMode != null && MeasurementsStatic.selectingSensorMode == true) {

                            // Cleared to null before the activity starts, so a later tap goes down
                            // the normal per-type path instead of repeating the selection.
                            MeasurementsStatic.selectingSensorMode = null; //stop sensor selecting mode

                            //Go to rpoint or task (selected measurement)
                            if (MeasurementsStatic.selectedActivity == 1) {
                                Intent intent = new Intent(ctx, MsrRPointsActivity.class);
                                ctx.startActivity(intent);
                            } else if (MeasurementsStatic.selectedActivity == 2) {
                                Intent intent = new Intent(ctx, TaskActivity.class);
                                ctx.startActivity(intent);
                            }

                        } else {

                            // These are separate ifs rather than else-ifs, but because the type
                            // holds one value at most one of them matches.
                            if (reading.Sensor_Type.equals(SensorType.AIR)) {
                                Intent intent = new Intent(ctx, AirActivity.class);
                                ctx.startActivity(intent);
                            }

                            if (reading.Sensor_Type.equals(SensorType.LUMEN)) {
                                Intent intent = new Intent(ctx, LumenActivity.class);
                                ctx.startActivity(intent);
                            }

                            if (reading.Sensor_Type.equals(SensorType.ALCO)) {
                                Intent intent = new Intent(ctx, AlcoActivity.class);
                                ctx.startActivity(intent);
                            }

                            if (reading.Sensor_Type.equals(SensorType.COLOR)) {
                                Intent intent = new Intent(ctx, ColorActivity.class);
                                ctx.startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Name rule, repeated for each named type: when Datatube_Name or Sensor_Name is non-empty, a
     * BLE reading shows Datatube_Name (or the type label if that is empty) and a USB reading shows
     * Sensor_Name, while a reading that is neither keeps the layout's text. When both names are
     * empty the type label is shown. Example: a BLE AIR reading with an empty Datatube_Name and a
     * set Sensor_Name shows AIR. A null reading or null type leaves the view untouched.
     */
    private void setSensorName(SensorReading reading, TextView textView) {
        //setting sensor name
        if (reading != null && reading.Sensor_Type != null) {


            if (reading.Sensor_Type.equals(SensorType.AIR)) {

                // AIR and LUMEN turn the name red when their alarm flag is set; the colour is not
                // set back anywhere here, and each call works on a freshly inflated view.
                if (reading.NeedToNotifyAboutAIRAlarma)
                    textView.setTextColor(Color.parseColor("#ff0000"));

                if (((reading.Datatube_Name != null && reading.Datatube_Name.length() > 0) || (reading.Sensor_Name != null && reading.Sensor_Name.length() > 0)) == true) {

                    if (reading.IsBLEDeviceReading == true) {
                        if (reading.Datatube_Name != null && reading.Datatube_Name.length() > 0)
                            textView.setText(reading.Datatube_Name);
                        else
                            textView.setText("AIR");
                    } else if (reading.IsUSBDeviceReading == true) {
                        textView.setText(reading.Sensor_Name);
                    }
                } else {
                    textView.setText("AIR");
                }
            }


            if (reading.Sensor_Type.equals(SensorType.LUMEN)) {

                if (reading.NeedToNotifyAboutLUMENAlarma)
                    textView.setTextColor(Color.parseColor("#ff0000"));

                if (((reading.Datatube_Name != null && reading.Datatube_Name.length() > 0) || (reading.Sensor_Name != null && reading.Sensor_Name.length() > 0)) == true) {

                    if (reading.IsBLEDeviceReading == true) {
                        if (reading.Datatube_Name != null && reading.Datatube_Name.length() > 0)
                            textView.setText(reading.Datatube_Name);
                        else
                            textView.setText("LUMEN");
                    } else if (reading.IsUSBDeviceReading == true) {
                        textView.setText(reading.Sensor_Name);
                    }
                } else {
                    textView.setText("LUMEN");
                }
            }

            if (reading.Sensor_Type.equals(SensorType.ALCO)) {
                if (((reading.Datatube_Name != null && reading.Datatube_Name.length() > 0) || (reading.Sensor_Name != null && reading.Sensor_Name.length() > 0)) == true) {

                    if (reading.IsBLEDeviceReading == true) {
                        if (reading.Datatube_Name != null && reading.Datatube_Name.length() > 0)
                            textView.setText(reading.Datatube_Name);
                        else
                            textView.setText("ALCO");
                    } else if (reading.IsUSBDeviceReading == true) {
                        textView.setText(reading.Sensor_Name);
                    }
                } else {
                    textView.setText("ALCO");
                }

            }

            if (reading.Sensor_Type.equals(SensorType.COLOR)) {
                if (((reading.Datatube_Name != null && reading.Datatube_Name.length() > 0) || (reading.Sensor_Name != null && reading.Sensor_Name.length() > 0)) == true) {

                    if (reading.IsBLEDeviceReading == true) {
                        if (reading.Datatube_Name != null && reading.Datatube_Name.length() > 0)
                            textView.setText(reading.Datatube_Name);
                        else
                            textView.setText("COLOR");
                    } else if (reading.IsUSBDeviceReading == true) {
                        textView.setText(reading.Sensor_Name);
                    }
                } else {
                    textView.setText("COLOR");
                }
            }

            if (reading.Sensor_Type.equals(SensorType.CABLE)) {
                if (((reading.Datatube_Name != null && reading.Datatube_Name.length() > 0) || (reading.Sensor_Name != null && reading.Sensor_Name.length() > 0)) == true) {

                    if (reading.IsBLEDeviceReading == true) {
                        if (reading.Datatube_Name != null && reading.Datatube_Name.length() > 0)
                            textView.setText(reading.Datatube_Name);
                        else
                            textView.setText("CABLE");
                    } else if (reading.IsUSBDeviceReading == true) {
                        textView.setText(reading.Sensor_Name);
                    }
                } else {
                    textView.setText("CABLE");
                }
            }

            if (reading.Sensor_Type.equals(SensorType.AIRQUALITY)) {
                if (((reading.Datatube_Name != null && reading.Datatube_Name.length() > 0) || (reading.Sensor_Name != null && reading.Sensor_Name.length() > 0)) == true) {

                    if (reading.IsBLEDeviceReading == true) {
                        if (reading.Datatube_Name != null && reading.Datatube_Name.length() > 0)
                            textView.setText(reading.Datatube_Name);
                        else
                            textView.setText("AIR QUALITY");
                    } else if (reading.IsUSBDeviceReading == true) {
                        textView.setText(reading.Sensor_Name);
                    }
                } else {
                    textView.setText("AIR QUALITY");
                }
            }

            if (reading.Sensor_Type.equals(SensorType.NUC)) {
                if (((reading.Datatube_Name != null && reading.Datatube_Name.length() > 0) || (reading.Sensor_Name != null && reading.Sensor_Name.length() > 0)) == true) {

                    if (reading.IsBLEDeviceReading == true) {
                        if (reading.Datatube_Name != null && reading.Datatube_Name.length() > 0)
                            textView.setText(reading.Datatube_Name);
                        else
                            textView.setText("NUC");
                    } else if (reading.IsUSBDeviceReading == true) {
                        textView.setText(reading.Sensor_Name);
                    }
                } else {
                    textView.setText("NUC");
                }
            }

            // A NONE entry hides the name view, and setSerial shows its name or serial instead.
            if (reading.Sensor_Type.equals(SensorType.NONE))
                textView.setVisibility(View.GONE);
        }
    }

    /**
     * The serial view is used only for NONE-type readings and is hidden for every other type. For
     * NONE, when either name is non-empty a BLE reading shows Datatube_Name and a USB reading
     * shows Sensor_Name; when both are empty, Datatube_Serial_For_Display is shown. Unlike
     * setSensorName, this method has no type-label fallback.
     */
    private void setSerial(SensorReading reading, TextView textView){
        //setting serial
        if (reading != null && reading.Sensor_Type != null) {

            if (reading.Sensor_Type.equals(SensorType.NONE)) {

                if (((reading.Datatube_Name != null && reading.Datatube_Name.length() > 0) || (reading.Sensor_Name != null && reading.Sensor_Name.length() > 0)) == true) {

                    if (reading.IsBLEDeviceReading == true) {
                        textView.setText(reading.Datatube_Name);
                    } else if (reading.IsUSBDeviceReading == true) {
                        textView.setText(reading.Sensor_Name);
                    }
                } else {
                    textView.setText(reading.Datatube_Serial_For_Display);

                }

            } else {
                textView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Maps RSSI linearly onto 0..100: -100 dBm and below give 0, and -30 dBm gives 100. Example:
     * -65 dBm gives offset 35, and 35 / 70 * 100 = 50. Values above -30 give more than 100 (-20
     * gives 114) and reach the bar unclamped, and intValue truncates toward zero.
     */
    private void setProgress(SensorReading reading, ProgressBar progress_rssi, LinearLayout progress){
        if (reading != null && reading.BLEDevice != null && reading.BLEDevice.RSSI != null) {
            //PROGRESS -100 dBm = 0%   (-30 dBm = 100%)
            int rssi = Integer.valueOf(reading.BLEDevice.RSSI);

            if (rssi > -100) {
                int offset = 100 + rssi;
                Float progressValue = offset / 70.00f * 100.00f;
                progress_rssi.setProgress(progressValue.intValue());
            } else {
                progress_rssi.setProgress(0);
            }

            progress.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so tiles with and without a signal bar keep the same
            // height.
            progress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A type's coloured image is used when the reading is live, meaning a connected BLE device
     * that has delivered raw data, or any USB reading; otherwise the grey image is used. NONE
     * always gets the placeholder image, and COLOR, CABLE, AIRQUALITY and NUC get no image from
     * here. Images load asynchronously through Glide, scoped to ctx.
     */
    private void setSensorImage(final SensorReading reading, ImageView image){
        if (reading != null && reading.Sensor_Type != null) {

            if (reading.Sensor_Type.equals(SensorType.AIR)) {
                if ((reading.BLEDevice != null && reading.BLEDevice.IsConnected == true && reading.BLERawData != null) || reading.IsUSBDeviceReading == true) {
                    Glide.with(ctx).load(R.drawable.air).into(image);
                } else {
                    Glide.with(ctx).load(R.drawable.gray_air).into(image);
                }
            } else if (reading.Sensor_Type.equals(SensorType.LUMEN)) {
                if ((reading.BLEDevice != null && reading.BLEDevice.IsConnected == true && reading.BLERawData != null) || reading.IsUSBDeviceReading == true) {
                    Glide.with(ctx).load(R.drawable.lumen).into(image);
                } else {
                    Glide.with(ctx).load(R.drawable.gray_lumen).into(image);
                }
            } else if (reading.Sensor_Type.equals(SensorType.ALCO)) {
                if ((reading.BLEDevice != null && reading.BLEDevice.IsConnected == true && reading.BLERawData != null) || reading.IsUSBDeviceReading == true) {
                    Glide.with(ctx).load(R.drawable.aclo).into(image);
                } else {
                    Glide.with(ctx).load(R.drawable.aclo_gray).into(image);
                }
            } else if (reading.Sensor_Type.equals(SensorType.NONE)) {
                Glide.with(ctx).load(R.drawable.sensor_none).into(image);
            }

            // The listener is attached for every non-null type, including types that got no image,
            // and repeats the click rule described at setOnclickListener, so the two must be kept
            // in step.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.click_animate));

                    if (reading.BLERawData != null || reading.UsbRawData != null || reading.IsKnownDevice == false) {

                        DectoStatic.SelectedCurrentReadingId = reading.Id;

                        if (reading.BLERawData != null || reading.UsbRawData != null) {

                            if (MeasurementsStatic.selectingSensorMode != null && MeasurementsStatic.selectingSensorMode == true) {

                                MeasurementsStatic.selectingSensorMode = null; //stop sensor selecting mode

                                // Go to rpoint or task (selected measurement)
                                if (MeasurementsStatic.selectedActivity == 1) {
                                    Intent intent = new Intent(ctx, MsrRPointsActivity.class);
                                    ctx.startActivity(intent);
                                } else if (MeasurementsStatic.selectedActivity == 2) {
                                    Intent intent = new Intent(ctx, TaskActivity.class);
                                    ctx.startActivity(intent);
                                }

                            } else {

                                if (reading.Sensor_Type.equals(SensorType.AIR)) {
                                    Intent intent = new Intent(ctx, AirActivity.class);
                                    ctx.startActivity(intent);
                                }

                                if (reading.Sensor_Type.equals(SensorType.LUMEN)) {
                                    Intent intent = new Intent(ctx, LumenActivity.class);
                                    ctx.startActivity(intent);
                                }

                                if (reading.Sensor_Type.equals(SensorType.ALCO)) {
                                    Intent intent = new Intent(ctx, AlcoActivity.class);
                                    ctx.startActivity(intent);
                                }

                                if (reading.Sensor_Type.equals(SensorType.COLOR)) {
                                    Intent intent = new Intent(ctx, ColorActivity.class);
                                    ctx.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the status line in two stages. The first stage takes the device's own UI status if it
     * is non-empty, else the reading value with unit when readings on the main view are enabled,
     * else an empty string. In the second stage, firmware update state overrides that: a BLE
     * reading with a non-empty update text shows that text, and a USB reading never keeps the
     * first-stage device status.
     */
    private String GetStatusText(SensorReading reading) {

        String uiStatus = ""; // dont show status

        // BLE SENS UPDATE UI STATUS
        if (reading != null && reading.SensorOrTubeUI_Status != null && reading.SensorOrTubeUI_Status.equals("") == false) {
            uiStatus = reading.SensorOrTubeUI_Status;

            // IF NO SENS UI STATUS THEN SHOW READING VALUE WITH UNIT (if readings enabled)
        } else if (SharedMethods.IsShowReadingsOnMainViewEnabled() == true) {
            uiStatus = ReadingConverterHelper.GetReadingValueWithUnit(reading);
        }


        // BLE DATATUBE FIRMWARE UPDATE STATUS
        if (reading != null && reading.IsBLEDeviceReading == true && reading.SR_FWUpdate != null && reading.SR_FWUpdate.offsetUI.length() > 0) {
            uiStatus = reading.SR_FWUpdate.offsetUI;
        }
        // USB SENSOR FIRMWARE UPDATE STATUS
        else if (reading != null && reading.IsUSBDeviceReading == true) {

            // USB SENSOR UPDATING FIRMWARE
            if (USBFirmwareUpdateStatic.updating == true) {

                // USB SENSOR UPDATING FIRMWARE ERROR
                if (USBFirmwareUpdateStatic.progressPercent >= 100 && USBFirmwareUpdateStatic.offsetUI.indexOf("Error") >= 0) {
                    // The error text is shown only once progress has reached 100 and the shared
                    // text contains Error.
                    uiStatus = USBFirmwareUpdateStatic.offsetUI;
                }
                // USB SENSOR UPDATING FIRMWARE PROGRESS
                else if (USBFirmwareUpdateStatic.progressPercent < 100) {
                    // Example: 0% shows nothing, and 42% shows Updating sensor 42%.
                    uiStatus = "";

                    if (USBFirmwareUpdateStatic.progressPercent > 0) {
                        uiStatus = "Updating sensor " + USBFirmwareUpdateStatic.progressPercent + "%";
                    }
                }
                // USB SENSOR  FIRMWARE UPDATED OK
                else {
                    uiStatus = "";
                    // Finished without error: the status is empty for this call and the shared
                    // update state is cleared, so tiles built later fall into the not-updating
                    // branch.
                    USBFirmwareUpdateStatic.clear();
                }

                // USB SENSOR UPDATING FIRMWARE NOT UPDATING
            } else {
                uiStatus = "";
                // When not updating, the shared text is reset and the status becomes the reading
                // value (if enabled), replacing any device status from the first stage.
                USBFirmwareUpdateStatic.offsetUI = "";

                if (SharedMethods.IsShowReadingsOnMainViewEnabled() == true) {
                    uiStatus = ReadingConverterHelper.GetReadingValueWithUnit(reading);
                }
            }
        }



        return uiStatus;
    }
}

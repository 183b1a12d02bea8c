/*
 * Builds Android table views of sensor tiles from the shared list Lists.allSensorReadings, with
 * two tiles per row in portrait and three in landscape. GetLinearLayoutForTableRow assembles each
 * tile: a status line on top, an 80dp sensor image with a signal column beside it, a name label,
 * and a blank spacer. The image, status and name builders each read one SensorReading. They also
 * read or write static state in USBFirmwareUpdateStatic, MeasurementsStatic and DectoStatic.
 * Tapping a tile image stores the reading's Id and opens a screen chosen by the pending selection
 * mode or by sensor type. Every call builds new views.
 */
package Tools;

import GarteZo.DectoStatic;

import Helpers.ReadingConverterHelper;

import Models.SensorReading;

import StaticVariables.Lists;
import StaticVariables.MeasurementsStatic;
import StaticVariables.USBFirmwareUpdateStatic;

import Tools.Enums.SensorType;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.raldario.app.full.R;
import com.raldario.com.decto.AirActivity;
import com.raldario.com.decto.AlcoActivity;
import com.raldario.com.decto.LumenActivity;
import com.raldario.com.decto.MsrRPointsActivity;
import com.raldario.com.decto.TaskActivity;

/**
 * Has no fields of its own, so every table reflects the static lists and flags at the moment it is
 * built.
 */
@Deprecated
public class MyDynamicLayout {

    /**
     * Walks the list in steps of two, so an odd count leaves a null second cell; for example, 5
     * readings give rows (0,1), (2,3) and (4,null). A null or empty list returns a table with no
     * rows.
     */
    public static TableLayout GetTableLayoutPortrait(Context ctx) {
        TableLayout tableLayout = new TableLayout(ctx);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);

        tableLayout.setLayoutParams(params);
        // Stretching all columns makes every cell share the row width evenly, so a half-empty last
        // row keeps its tile in the left column.
        tableLayout.setStretchAllColumns(true);

        if (Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0) {
            for (int i = 0; i < Lists.allSensorReadings.size(); i += 2) {
                SensorReading col1, col2;
                col1 = Lists.allSensorReadings.get(i);
                col2 = null;
                // The size check is what keeps the last odd reading from indexing past the end of
                // the list.
                if (Lists.allSensorReadings.size() > i + 1)
                    col2 = Lists.allSensorReadings.get(i + 1);

                TableRow tr = new TableRow(ctx);
                TableRow.LayoutParams trparams = new TableRow.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);

                tr.setLayoutParams(trparams);

                // A null reading still yields a tile, with an image that has no background or
                // click handler and a blank name, so columns stay aligned.
                LinearLayout l1 = GetLinearLayoutForTableRow(ctx, col1, i);
                LinearLayout l2 = GetLinearLayoutForTableRow(ctx, col2, i + 1);

                tr.addView(l1);
                tr.addView(l2);
                tableLayout.addView(tr);
            }
        }
        return tableLayout;
    }

    /**
     * Same as the portrait builder but three tiles per row; for example, 7 readings give rows
     * (0,1,2), (3,4,5) and (6,null,null).
     */
    public static TableLayout GetTableLayoutLandscape(Context ctx) {
        TableLayout tableLayout = new TableLayout(ctx);

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);

        tableLayout.setLayoutParams(params);
        tableLayout.setStretchAllColumns(true);

        if (Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0) {
            for (int i = 0; i < Lists.allSensorReadings.size(); i += 3) {
                SensorReading col1, col2, col3;
                col1 = Lists.allSensorReadings.get(i);
                col2 = null;
                col3 = null;

                // Each optional column is filled only if the list extends that far, so up to two
                // trailing cells may be null.
                if (Lists.allSensorReadings.size() > i + 1)
                    col2 = Lists.allSensorReadings.get(i + 1);

                if (Lists.allSensorReadings.size() > i + 2)
                    col3 = Lists.allSensorReadings.get(i + 2);


                TableRow tr = new TableRow(ctx);
                TableRow.LayoutParams trparams = new TableRow.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);

                tr.setLayoutParams(trparams);

                LinearLayout l1 = GetLinearLayoutForTableRow(ctx, col1, i);
                LinearLayout l2 = GetLinearLayoutForTableRow(ctx, col2, i + 1);
                LinearLayout l3 = GetLinearLayoutForTableRow(ctx, col3, i + 2);

                tr.addView(l1);
                tr.addView(l2);
                tr.addView(l3);
                tableLayout.addView(tr);
            }
        }
        return tableLayout;
    }

    /**
     * Stacks, top to bottom: the status text, a horizontal strip with the image and signal column,
     * the name label inside a right-margined container, and a single-space text used as bottom
     * spacing.
     */
    private static LinearLayout GetLinearLayoutForTableRow(Context ctx, SensorReading col, int index) {
        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);


        LinearLayout llForImage = GetLinearLayoutHorizontal(ctx);
        LinearLayout.LayoutParams llForSignalparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        LinearLayout llForSignal = GetLinearLayoutVertical(ctx);
        // The signal column is fixed at 10dp, matching the antenna width, so the space is reserved
        // even when nothing is added to it.
        llForSignalparams.width = (int) SharedMethods.convertDpToPixel(10, ctx);
        llForSignal.setLayoutParams(llForSignalparams);

        // The bar and antenna are always created but attached only for BLE readings with a sensor
        // type; USB and null readings get an empty column.
        ProgressBar progressBar = GetVerticalProgressbar(ctx, col);
        ImageView imgantenna = GetAntennaImage(ctx);

        if (col != null && col.Sensor_Type != null && col.IsBLEDeviceReading) {
            llForSignal.addView(progressBar);
            llForSignal.addView(imgantenna);
        }


        ImageView img = GetImageViewForItem(ctx, col, index);

        llForImage.addView(img);
        llForImage.addView(llForSignal);

        TextView tv = GetTextViewForItem(ctx, col);

        TextView txtMarginbottom = new TextView(ctx);
        txtMarginbottom.setText(" ");

        // Added before the image strip so firmware progress or the reading value appears above the
        // icon.
        TextView tvdbsignal = GetTextViewForUIState(ctx, col);

        linearLayout.addView(tvdbsignal);
        linearLayout.addView(llForImage);

        LinearLayout txtcontainer = new LinearLayout(ctx);
        LinearLayout.LayoutParams txtcontainerparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The 5dp right margin offsets the name text to match the padding on the status line.
        txtcontainerparams.rightMargin = (int) SharedMethods.convertDpToPixel(5, ctx);
        txtcontainer.setLayoutParams(txtcontainerparams);
        txtcontainer.setOrientation(LinearLayout.HORIZONTAL);
        txtcontainer.addView(tv);

        linearLayout.addView(txtcontainer);

        linearLayout.addView(txtMarginbottom);

        return linearLayout;
    }

    /**
     * Builds a 4x68dp bar using the horizontal style with a vertical drawable; the progress is set
     * only when the reading has a BLE device with an RSSI value, otherwise it stays at the
     * default.
     */
    private static ProgressBar GetVerticalProgressbar(Context ctx, SensorReading col) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) SharedMethods.convertDpToPixel(4, ctx),
                (int) SharedMethods.convertDpToPixel(68, ctx));


        ProgressBar progressBar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(ctx.getResources().getDrawable(R.drawable.verticalprogressbar));

        progressBar.setLayoutParams(params);
        if (col != null && col.BLEDevice != null && col.BLEDevice.RSSI != null) {
            // Integer.valueOf throws NumberFormatException if the RSSI value is not a valid
            // integer.
            int rssi = Integer.valueOf(col.BLEDevice.RSSI);

            // RSSI above -100 is scaled so that a 70 dB span maps onto 0..100 %
            if (rssi > -100) {
                int p = rssi + 100;
                // Float division keeps fractions: -65 gives p=35, 35/70*100 = 50. At -30 the
                // result is 100. At -20, 80/70*100 ≈ 114.3 becomes 114, which ProgressBar clamps
                // to its maximum.
                Float d = p / 70.0f * 100;

                progressBar.setProgress(d.intValue());
            } else
                progressBar.setProgress(0);
        }

        return progressBar;
    }

    /**
     * Returns a 10x10dp antenna icon that sits under the signal bar.
     */
    private static ImageView GetAntennaImage(Context ctx) {
        ImageView iv = new ImageView(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        params.width = (int) SharedMethods.convertDpToPixel(10, ctx);
        params.height = (int) SharedMethods.convertDpToPixel(10, ctx);

        iv.setBackground(ctx.getResources().getDrawable(R.drawable.antenna));

        iv.setLayoutParams(params);

        return iv;
    }

    private static LinearLayout GetLinearLayoutHorizontal(Context ctx) {
        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        return linearLayout;
    }

    private static LinearLayout GetLinearLayoutVertical(Context ctx) {
        LinearLayout linearLayout = new LinearLayout(ctx);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        return linearLayout;
    }

    /**
     * Decides the status text in stages, with later stages overriding earlier ones. First it uses
     * the reading's UI status or, if that is blank and the setting is on, the formatted value.
     * Then a BLE firmware message or the USB update state can replace it. Building this view also
     * mutates USBFirmwareUpdateStatic, so repeated builds advance that state.
     */
    private static TextView GetTextViewForUIState(Context ctx, SensorReading col) {
        TextView tv = new TextView(ctx);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        tv.setTextColor(Color.parseColor("#1F60AC"));
        tv.setLayoutParams(params);
        // The size is given in pixels converted from 8dp, so the text scales with screen density
        // rather than the user font setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SharedMethods.convertDpToPixel(8, ctx));
        tv.setGravity(Gravity.CENTER);
        // The 10dp right padding matches the signal column, so centred text lines up over the
        // image rather than the whole strip.
        tv.setPadding(0, 0, (int) SharedMethods.convertDpToPixel(10, ctx), 0);

        if (col != null && col.SensorOrTubeUI_Status != null && !col.SensorOrTubeUI_Status.equals(""))
            tv.setText(col.SensorOrTubeUI_Status);
        else {
            if (SharedMethods.IsShowReadingsOnMainViewEnabled())
                tv.setText(ReadingConverterHelper.GetReadingValueWithUnit(col));
        }


        // A non-empty firmware-update message on a BLE reading replaces whatever status or value
        // was set above.
        if (col != null && col.IsBLEDeviceReading && col.SR_FWUpdate != null && col.SR_FWUpdate.offsetUI.length() > 0) {
            tv.setText(col.SR_FWUpdate.offsetUI);
        } else if (col != null && col.IsUSBDeviceReading) {
            // While updating, there are three cases. At 100% or more with "Error" in the message,
            // the message is shown. Below 100%, the text is blank at 0% and reads like "Updating
            // sensor 42%" above it. At 100% or more without an error, the static update state is
            // cleared and the text is blank.
            if (USBFirmwareUpdateStatic.updating) {
                if (USBFirmwareUpdateStatic.progressPercent >= 100 && USBFirmwareUpdateStatic.offsetUI.indexOf("Error") >= 0) {
                    tv.setText(USBFirmwareUpdateStatic.offsetUI);
                } else if (USBFirmwareUpdateStatic.progressPercent < 100) {
                    tv.setText("");

                    if (USBFirmwareUpdateStatic.progressPercent > 0)
                        tv.setText("Updating sensor " + USBFirmwareUpdateStatic.progressPercent + "%");

                } else {
                    // Clearing here means the next rebuild takes the not-updating branch and
                    // returns to showing readings.
                    USBFirmwareUpdateStatic.clear();

                    tv.setText("");
                }
            } else {
                // When no USB update runs, any stale message is wiped. USB tiles then show only
                // the reading value, never SensorOrTubeUI_Status.
                USBFirmwareUpdateStatic.offsetUI = "";
                tv.setText("");
                if (SharedMethods.IsShowReadingsOnMainViewEnabled())
                    tv.setText(ReadingConverterHelper.GetReadingValueWithUnit(col));
            }
        }

        return tv;
    }

    /**
     * Because && binds tighter than ||, the coloured icon is used when a BLE device is connected
     * with raw data, or for any USB reading; otherwise the gray icon is used. NONE gets its own
     * icon. Other types get no background but still receive the click handler.
     */
    private static ImageView GetImageViewForItem(Context ctx, SensorReading col, int index) {
        ImageView iv = new ImageView(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );


        params.width = (int) SharedMethods.convertDpToPixel(80, ctx);
        params.height = (int) SharedMethods.convertDpToPixel(80, ctx);

        iv.setLayoutParams(params);

        if (col != null && col.Sensor_Type != null) {
            if (col.Sensor_Type.equals(SensorType.AIR)) {
                if (col.BLEDevice != null && col.BLEDevice.IsConnected && col.BLERawData != null || col.IsUSBDeviceReading) {
                    iv.setBackground(ctx.getResources().getDrawable(R.drawable.air));
                } else {
                    iv.setBackground(ctx.getResources().getDrawable(R.drawable.gray_air));

                }
            } else if (col.Sensor_Type.equals(SensorType.LUMEN)) {
                if (col.BLEDevice != null && col.BLEDevice.IsConnected && col.BLERawData != null || col.IsUSBDeviceReading) {
                    iv.setBackground(ctx.getResources().getDrawable(R.drawable.lumen));
                } else {
                    iv.setBackground(ctx.getResources().getDrawable(R.drawable.gray_lumen));

                }
            } else if (col.Sensor_Type.equals(SensorType.ALCO)) {
                if (col.BLEDevice != null && col.BLEDevice.IsConnected && col.BLERawData != null || col.IsUSBDeviceReading) {
                    iv.setBackground(ctx.getResources().getDrawable(R.drawable.aclo));
                } else {
                    iv.setBackground(ctx.getResources().getDrawable(R.drawable.aclo_gray));

                }
            } else if (col.Sensor_Type.equals(SensorType.NONE)) {
                iv.setBackground(ctx.getResources().getDrawable(R.drawable.sensor_none));
            }

            // Final copies are needed so the anonymous listener can capture them.
            final SensorReading currentSensorReading = col;
            final Context context = ctx;

            // On tap, the click animation plays first. A known device with no raw data from either
            // transport ignores the tap. Otherwise the reading's Id is stored before any screen
            // opens, so a reading without raw data still becomes the selected one.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.click_animate));

                    if (currentSensorReading.IsKnownDevice && currentSensorReading.BLERawData == null && currentSensorReading.UsbRawData == null)
                        return;

                    DectoStatic.SelectedCurrentReadingId = currentSensorReading.Id;

                    // Screens open only when the reading has BLE or USB raw data.
                    if (currentSensorReading.BLERawData != null || currentSensorReading.UsbRawData != null) {
                        // When selection mode is true, the tap is consumed by that flow. Value 1
                        // opens MsrRPointsActivity, value 2 opens TaskActivity, and any other
                        // value opens nothing; the type screens are always skipped.
                        if (MeasurementsStatic.selectingSensorMode != null && MeasurementsStatic.selectingSensorMode) {
                            // Resetting to null ends the selection flow, so the next tap opens the
                            // type screen instead.
                            MeasurementsStatic.selectingSensorMode = null;

                            if (MeasurementsStatic.selectedActivity == 1) {
                                Intent intent = new Intent(context, MsrRPointsActivity.class);
                                context.startActivity(intent);
                            } else if (MeasurementsStatic.selectedActivity == 2) {
                                Intent intent = new Intent(context, TaskActivity.class);
                                context.startActivity(intent);
                            }

                            return;
                        }


                        // Only AIR, LUMEN and ALCO have a target screen. COLOR, CABLE, NUC and
                        // NONE tiles open nothing.
                        if (currentSensorReading.Sensor_Type.equals(SensorType.AIR)) {
                            Intent intent = new Intent(context, AirActivity.class);
                            context.startActivity(intent);
                        }

                        if (currentSensorReading.Sensor_Type.equals(SensorType.LUMEN)) {
                            Intent intent = new Intent(context, LumenActivity.class);
                            context.startActivity(intent);
                        }

                        if (currentSensorReading.Sensor_Type.equals(SensorType.ALCO)) {
                            Intent intent = new Intent(context, AlcoActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }


        return iv;
    }

    /**
     * Builds a 20dp black, centred label with 15dp top and 20dp bottom margins. Its text depends
     * on sensor type, transport and which names are set; a null reading or type leaves it empty.
     */
    private static TextView GetTextViewForItem(Context ctx, SensorReading col) {
        TextView tv = new TextView(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.topMargin = (int) SharedMethods.convertDpToPixel(15, ctx);
        params.bottomMargin = (int) SharedMethods.convertDpToPixel(20, ctx);

        tv.setLayoutParams(params);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SharedMethods.convertDpToPixel(20, ctx));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#000000"));

        if (col != null && col.Sensor_Type != null) {


            if (col.Sensor_Type.equals(SensorType.AIR)) {
                // AIR and LUMEN readings switch the label to red when their alarm flag is set;
                // other types stay black.
                if (col.NeedToNotifyAboutAIRAlarma) tv.setTextColor(Color.parseColor("#ff0000"));

                // If either name is set, BLE shows Datatube_Name, or the type word when only
                // Sensor_Name exists, while USB shows Sensor_Name. A reading that is neither BLE
                // nor USB keeps a blank label. With no names at all, the type word is shown.
                if ((col.Datatube_Name != null && col.Datatube_Name.length() > 0) || (col.Sensor_Name != null && col.Sensor_Name.length() > 0)) {
                    if (col.IsBLEDeviceReading) {
                        if (col.Datatube_Name != null && col.Datatube_Name.length() > 0)
                            tv.setText(col.Datatube_Name);
                        else
                            tv.setText("AIR");
                    } else if (col.IsUSBDeviceReading) {
                        tv.setText(col.Sensor_Name);
                    }
                } else tv.setText("AIR");

            }

            // Same naming rules as AIR, with "LUMEN" as the fallback word.
            if (col.Sensor_Type.equals(SensorType.LUMEN)) {
                if (col.NeedToNotifyAboutLUMENAlarma) tv.setTextColor(Color.parseColor("#ff0000"));

                if ((col.Datatube_Name != null && col.Datatube_Name.length() > 0) || (col.Sensor_Name != null && col.Sensor_Name.length() > 0)) {
                    if (col.IsBLEDeviceReading) {
                        if (col.Datatube_Name != null && col.Datatube_Name.length() > 0)
                            tv.setText(col.Datatube_Name);
                        else
                            tv.setText("LUMEN");
                    } else if (col.IsUSBDeviceReading) {
                        tv.setText(col.Sensor_Name);
                    }
                } else tv.setText("LUMEN");
            }

            // Same naming rules, with "ALCO"; this type has no alarm colouring.
            if (col.Sensor_Type.equals(SensorType.ALCO)) {
                if ((col.Datatube_Name != null && col.Datatube_Name.length() > 0) || (col.Sensor_Name != null && col.Sensor_Name.length() > 0)) {
                    if (col.IsBLEDeviceReading) {
                        if (col.Datatube_Name != null && col.Datatube_Name.length() > 0)
                            tv.setText(col.Datatube_Name);
                        else
                            tv.setText("ALCO");
                    } else if (col.IsUSBDeviceReading) {
                        tv.setText(col.Sensor_Name);
                    }
                } else tv.setText("ALCO");
            }

            // Same naming rules, with "COLOR" as the fallback.
            if (col.Sensor_Type.equals(SensorType.COLOR)) {
                if ((col.Datatube_Name != null && col.Datatube_Name.length() > 0) || (col.Sensor_Name != null && col.Sensor_Name.length() > 0)) {
                    if (col.IsBLEDeviceReading) {
                        if (col.Datatube_Name != null && col.Datatube_Name.length() > 0)
                            tv.setText(col.Datatube_Name);
                        else
                            tv.setText("COLOR");
                    } else if (col.IsUSBDeviceReading) {
                        tv.setText(col.Sensor_Name);
                    }
                } else tv.setText("COLOR");
            }

            // Same naming rules, with "CABLE" as the fallback.
            if (col.Sensor_Type.equals(SensorType.CABLE)) {
                if ((col.Datatube_Name != null && col.Datatube_Name.length() > 0) || (col.Sensor_Name != null && col.Sensor_Name.length() > 0)) {
                    if (col.IsBLEDeviceReading) {
                        if (col.Datatube_Name != null && col.Datatube_Name.length() > 0)
                            tv.setText(col.Datatube_Name);
                        else
                            tv.setText("CABLE");
                    } else if (col.IsUSBDeviceReading) {
                        tv.setText(col.Sensor_Name);
                    }
                } else tv.setText("CABLE");
            }

            // Same naming rules, with "NUC" as the fallback.
            if (col.Sensor_Type.equals(SensorType.NUC)) {
                if ((col.Datatube_Name != null && col.Datatube_Name.length() > 0) || (col.Sensor_Name != null && col.Sensor_Name.length() > 0)) {
                    if (col.IsBLEDeviceReading) {
                        if (col.Datatube_Name != null && col.Datatube_Name.length() > 0)
                            tv.setText(col.Datatube_Name);
                        else
                            tv.setText("NUC");
                    } else if (col.IsUSBDeviceReading) {
                        tv.setText(col.Sensor_Name);
                    }
                } else tv.setText("NUC");
            }


            // Unlike the other types, NONE has no fallback word. For BLE it shows Datatube_Name as
            // is, even when only Sensor_Name was set.
            if (col.Sensor_Type.equals(SensorType.NONE)) {
                if ((col.Datatube_Name != null && col.Datatube_Name.length() > 0) || (col.Sensor_Name != null && col.Sensor_Name.length() > 0)) {
                    if (col.IsBLEDeviceReading) tv.setText(col.Datatube_Name);
                    else if (col.IsUSBDeviceReading) {
                        tv.setText(col.Sensor_Name);
                    }
                } else {

                    // With no names, the display serial is shown instead, shrunk to 8dp so it fits
                    // under the icon.
                    tv.setText(col.Datatube_Serial_For_Display);

                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, SharedMethods.convertDpToPixel(8, ctx));

                }
            }

        }

        return tv;
    }
}

/*
 * Runs a firmware upload to a Bluetooth LE sensor over GATT, keeping all progress on the
 * SensorReading found by device address in its SR_FWUpdate fields (image bytes, offsetIndex,
 * lastOffset, progressPercent, offsetUI text, lastDatatime). setNotifications turns on status
 * notifications, and sendInit writes an init command built from the image length.
 * UpdateSensorFirmwareCallback then reacts to each status string by sending the next 16-byte
 * chunk, resending from an offset the device reports, activating the new image, or ending with an
 * error message. The upload paths act only when the image is longer than 255 bytes.
 */
package Tools;

import Extensions.AllSensorReadings;

import Models.SensorReading;

import StaticVariables.AllStaticVariables;
import StaticVariables.Lists;

import Tools.Enums.BLE_UUID;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;

/**
 * Has no fields, so the methods share state only through the SensorReading objects held by
 * AllSensorReadings.
 */
public class BLESensorFWUpdater {
    /**
     * Looks up the reading through the gatt's device address and writes the command bytes that
     * intToByteLSBArray builds from the image length and 1 to the firmware-update data
     * characteristic.
     */
    public static void sendInit(BluetoothGatt gatt) {
        SensorReading reading = AllSensorReadings.GetSensorReadingByDeviceAddress(gatt.getDevice().getAddress());
        // A missing reading or an image of 255 bytes or fewer makes the call write nothing.
        if (reading != null && reading.SR_FWUpdate.data != null && reading.SR_FWUpdate.data.length > 255) {
            long length = reading.SR_FWUpdate.data.length;
            reading.SR_FWUpdate.offsetUI = "Initializing..";
            byte[] sendcommand = SharedMethods.intToByteLSBArray(length, 1);
            if (gatt != null) {
                BluetoothGattService s = gatt.getService(BLE_UUID.DECTO_SENSOR_SERVICE);
                BluetoothGattCharacteristic characteristic = s.getCharacteristic(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_UPDATE_DATA);
                characteristic.setValue(sendcommand);
                gatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * Writes the bytes intToByteLSBArray gives for 0 and 7, the same command the status "05"
     * branch sends. It does not check the image and needs reading.BluetoothGatt to be connected.
     */
    public static void sendActivate(SensorReading reading) {
        if(reading != null) {
            BluetoothGattService s = reading.BluetoothGatt.getService(BLE_UUID.DECTO_SENSOR_SERVICE);
            BluetoothGattCharacteristic characteristic = s.getCharacteristic(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_UPDATE_DATA);
            byte[] activate = SharedMethods.intToByteLSBArray(0, 7);
            characteristic.setValue(activate);
            reading.BluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * lastDatatime is refreshed even when there is no image to send.
     */
    public static void setNotifications(SensorReading reading) {
        if(reading != null) {
            reading.SR_FWUpdate.lastDatatime = System.currentTimeMillis();
            if (reading.SR_FWUpdate.data != null && reading.SR_FWUpdate.data.length > 255) {
                BluetoothGattService s = reading.BluetoothGatt.getService(BLE_UUID.DECTO_SENSOR_SERVICE);
                BluetoothGattCharacteristic characteristic = s.getCharacteristic(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_UPDATE_STATUS);
                // Android needs both steps: setCharacteristicNotification routes notifications
                // locally, and writing ENABLE_NOTIFICATION_VALUE to the client configuration
                // descriptor makes the peripheral send them.
                reading.BluetoothGatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BLE_UUID.CLIENT_CHARACTERISTIC_CONFIGURATION);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                reading.BluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Handles one status update and sends any reply to the characteristic passed in. A null status
     * value means notifications are not yet on, so that case calls setNotifications instead.
     */
    public static void UpdateSensorFirmwareCallback(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
        if(Lists.allSensorReadings !=null && Lists.allSensorReadings.size()>0) {
            SensorReading reading = AllSensorReadings.GetSensorReadingByDeviceAddress(gatt.getDevice().getAddress());
            if(reading != null) {
                // Stamped on every callback for a known reading, before the image check.
                reading.SR_FWUpdate.lastDatatime = System.currentTimeMillis();
                if(reading.SR_FWUpdate.data != null && reading.SR_FWUpdate.data.length > 255) {
                    String updatestatus = reading.BLEDevice.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_UPDATE_STATUS_VALUE;
                    if (updatestatus != null) {
                        // Spaces are removed so the hex byte pairs sit together; for example "04
                        // 10 00 00" becomes "04100000".
                        updatestatus = updatestatus.replace(" ", "");
                        // Status prefix: 00 init, 03 next chunk, 04 chunk from reported offset, 05 finished, 06 error
                        if (updatestatus.substring(0, 2).equals("00")) {
                            sendInit(gatt);
                        } else if (updatestatus.substring(0, 2).equals("03")) {
                            // Each packet is the offset prefix from intToByteLSBArray(offsetIndex,
                            // 2) followed by up to 16 image bytes.
                            byte[] sendcommand = SharedMethods.intToByteLSBArray(reading.SR_FWUpdate.offsetIndex, 2);
                            int startIndex = reading.SR_FWUpdate.offsetIndex;
                            int stopIndex = (reading.SR_FWUpdate.offsetIndex + 16);
                            // Once offsetIndex reaches the image length, further "03" statuses
                            // send nothing.
                            if (startIndex < reading.SR_FWUpdate.data.length) {
                                byte[] databytes;
                                // For a 1000-byte image at offsetIndex 992, stopIndex is 1008, so
                                // this takes the else branch and copies the last 8 bytes, 992 to
                                // 1000.
                                if (reading.SR_FWUpdate.data.length >= stopIndex) {
                                    databytes = Arrays.copyOfRange(reading.SR_FWUpdate.data, startIndex, stopIndex);
                                } else {
                                    databytes = Arrays.copyOfRange(reading.SR_FWUpdate.data, startIndex, reading.SR_FWUpdate.data.length);
                                }
                                byte[] send = SharedMethods.concat(sendcommand, databytes);
                                characteristic.setValue(send);
                                gatt.writeCharacteristic(characteristic);
                                // In the same example offsetIndex becomes 1008 here and is then
                                // clamped to 1000, so it never passes the image length.
                                reading.SR_FWUpdate.offsetIndex += 16;
                                if(reading.SR_FWUpdate.offsetIndex > reading.SR_FWUpdate.data.length) {
                                    reading.SR_FWUpdate.offsetIndex = reading.SR_FWUpdate.data.length;
                                }
                                // The text shows progressPercent from the previous packet, because
                                // the new value is worked out below.
                                if (reading.SR_FWUpdate.lastOffset < reading.SR_FWUpdate.offsetIndex) {
                                    reading.SR_FWUpdate.offsetUI = "Updating sensor " + reading.SR_FWUpdate.progressPercent + "%";
                                    reading.SR_FWUpdate.lastOffset = reading.SR_FWUpdate.offsetIndex;
                                }
                                // Integer percent: 496 * 100 / 1000 gives 49, and 1000 gives 100.
                                int p = reading.SR_FWUpdate.offsetIndex * 100 / reading.SR_FWUpdate.data.length;
                                // Progress only rises, so a resend from a lower offset does not
                                // move the percentage back.
                                if (p > reading.SR_FWUpdate.progressPercent) {
                                    reading.SR_FWUpdate.progressPercent = p;
                                }
                            }
                        } else if (updatestatus.substring(0, 2).equals("04") && updatestatus.length() >= 8) {
                            long offset = SharedMethods.StringHexLSBtoLong(updatestatus.substring(2, 8));
                            byte[] sendcommand = SharedMethods.intToByteLSBArray(offset, 2);
                            int startIndex = (int) offset;
                            int stopIndex = startIndex + 16;
                            // offsetIndex is set to the end of the requested chunk before the
                            // range check, so a later "03" continues after it even when this
                            // offset sends nothing.
                            reading.SR_FWUpdate.offsetIndex = stopIndex;
                            // Offsets outside the image send nothing and leave progress unchanged.
                            if (offset >= 0 && offset < reading.SR_FWUpdate.data.length) {
                                byte[] databytes = null;
                                if (reading.SR_FWUpdate.data.length >= stopIndex) {
                                    databytes = Arrays.copyOfRange(reading.SR_FWUpdate.data, startIndex, stopIndex);
                                } else {
                                    databytes = Arrays.copyOfRange(reading.SR_FWUpdate.data, startIndex, reading.SR_FWUpdate.data.length);
                                }
                                byte[] send = SharedMethods.concat(sendcommand, databytes);
                                characteristic.setValue(send);
                                gatt.writeCharacteristic(characteristic);
                                if(reading.SR_FWUpdate.offsetIndex > reading.SR_FWUpdate.data.length) {
                                    reading.SR_FWUpdate.offsetIndex = reading.SR_FWUpdate.data.length;
                                }
                                if (reading.SR_FWUpdate.lastOffset < reading.SR_FWUpdate.offsetIndex) {
                                    reading.SR_FWUpdate.offsetUI = "Updating sensor " + reading.SR_FWUpdate.progressPercent + "%";
                                    reading.SR_FWUpdate.lastOffset = reading.SR_FWUpdate.offsetIndex;
                                }
                                int p = reading.SR_FWUpdate.offsetIndex * 100 / reading.SR_FWUpdate.data.length;
                                if (p > reading.SR_FWUpdate.progressPercent) {
                                    reading.SR_FWUpdate.progressPercent = p;
                                }
                            }
                        } else if (updatestatus.substring(0, 2).equals("05")) {
                            // On "05", the reply activates the new image. The user is asked to
                            // restart, the update state is cleared, and the device is disconnected
                            // and its reading removed.
                            byte[] activate = SharedMethods.intToByteLSBArray(0, 7);
                            characteristic.setValue(activate);
                            gatt.writeCharacteristic(characteristic);
                            AllStaticVariables.NeedToNotifyAlarma = true;
                            AllStaticVariables.NotificationWindowText = "Sensor Firmware has been updated. Please restart BT Mate.";
                            reading.SR_FWUpdate.clear();
                            AllSensorReadings.DisconnectBLE_Device_DeleteReading(reading);
                        } else if (updatestatus.substring(0, 2).equals("06")) {
                            // "0601" starts the upload again through sendInit. The other "06"
                            // codes clear the update state and set an error message in offsetUI.
                            if (updatestatus.substring(0, 4).equals("0601")) {
                                sendInit(gatt);
                            } else if (updatestatus.substring(0, 4).equals("0602")) {
                                reading.SR_FWUpdate.clear();
                                reading.SR_FWUpdate.offsetUI = "Format Error.";
                            } else if (updatestatus.substring(0, 4).equals("0603")) {
                                reading.SR_FWUpdate.clear();
                                reading.SR_FWUpdate.offsetUI = "Protocol Error.";
                            } else if (updatestatus.substring(0, 4).equals("0604")) {
                                reading.SR_FWUpdate.clear();
                                reading.SR_FWUpdate.offsetUI = "System Error.";
                            }else {
                                reading.SR_FWUpdate.clear();
                                // Unknown error codes show the whole stripped status text.
                                reading.SR_FWUpdate.offsetUI = "Unknown Error." + updatestatus;
                            }

                        }
                    } else {
                        setNotifications(reading);
                    }
                }
            }
        }
    }
}

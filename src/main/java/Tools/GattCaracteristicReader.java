/*
 * Stores a received characteristic value into every shared reading whose device address matches,
 * re-derives that reading's fields, and then reacts to what changed. A change in sensor count
 * clears the firmware serial and software revision, so GattCallBack's read sequence fetches them
 * again. New sensors are added to the known-devices table, a stalled firmware update is resumed or
 * finished, and a status bit triggers saving the reading. The shared UI refresh flag is set at the
 * end of every call.
 */
package Tools;

import DB.T_KnownDevicesHandler;

import Events.ReadingSaveEvents;

import GarteZo.DectoStatic;

import Models.KnownDevicesDBRow;
import Models.SensorReading;

import StaticVariables.Lists;

import Tools.Enums.SensorType;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

public class GattCaracteristicReader {
    public static void Read(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic){
        for (int i=0;i<Lists.allSensorReadings.size();i++)
        {
            if(  Lists.allSensorReadings.get(i).BLEDevice != null)
            {
                //Check if same device
                if (Lists.allSensorReadings.get(i).BLEDevice.BluetoothDevice.getAddress().equals(gatt.getDevice().getAddress())) {
                    // Count and type are captured before parsing so the comparison below can
                    // detect a changed or swapped sensor.
                    String sensorCountBefore =  Lists.allSensorReadings.get(i).SensorCount;
                    String sensorTypeBefore =  Lists.allSensorReadings.get(i).Sensor_Type;

                    //Set value
                    Lists.allSensorReadings.get(i).BLEDevice.SetValue(characteristic.getUuid(),SharedMethods.GetByteString(characteristic.getValue()),characteristic.getService().getUuid());
                    Lists.allSensorReadings.get(i).PopulatethisValuesFromBLE();

                    String sensorCountAfter =  Lists.allSensorReadings.get(i).SensorCount;
                    String sensorTypeAfter =  Lists.allSensorReadings.get(i).Sensor_Type;

                    // Nothing is cleared when either count is null, for example before the first
                    // parse has filled it.
                    if(sensorCountBefore!= null && sensorCountAfter!=null && !sensorCountBefore.equals(sensorCountAfter)){
                        //If the sensor count or even the sensor type changed
                        // we got to forget current firmware and so we got to get those values again.
                        if(!sensorTypeBefore.equals(sensorTypeAfter)){Lists.allSensorReadings.get(i).Sensor_Type=SensorType.NONE;Lists.allSensorReadings.get(i).BLEDevice.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER_VALUE=null;Lists.allSensorReadings.get(i).BLEDevice.DECTO_SENSOR_CHARACTERISTIC_SOFTWARE_REVISION_VALUE=null;}
                        else{Lists.allSensorReadings.get(i).BLEDevice.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER_VALUE=null;Lists.allSensorReadings.get(i).BLEDevice.DECTO_SENSOR_CHARACTERISTIC_SOFTWARE_REVISION_VALUE=null;}
                        // An update in progress that already has data loaded is cleared along with
                        // the firmware values.
                        if(Lists.allSensorReadings.get(i).SR_FWUpdate.updating){if(Lists.allSensorReadings.get(i).SR_FWUpdate.data!=null){Lists.allSensorReadings.get(i).SR_FWUpdate.clear();}}
                    }

                    //When got new sensor added to list add it to KnownDevices
                    AddSensorIfUnKnown(Lists.allSensorReadings.get(i));
                    UpdateResume(Lists.allSensorReadings.get(i));

                    String status= Lists.allSensorReadings.get(i).BLEDevice.DECTO_STICK_CHARACTERISTIC_STATUS_VALUE;
                    if(status!=null && status.length()>14){
                        // Spaces are removed so that characters 12 and 13 are the seventh byte's
                        // two hex digits. For example, "A0 B1 C2 D3 E4 F5 07 ..." gives "07",
                        // whose binary form ends in 1.
                        String status_7th_byte = status.replace(" ","").substring(12,14);
                        String bits = SharedMethods.HexStringToBinaryString(status_7th_byte);
                        // The lowest bit of that byte, together with a valid reading of a sensor
                        // type other than ALCO, triggers saving the reading to the database; this
                        // check runs on each matching call.
                        if(bits.substring(bits.length()-1).equals("1") && Lists.allSensorReadings.get(i).IsValidReading && !Lists.allSensorReadings.get(i).Sensor_Type.equals(SensorType.ALCO)){
                            //This sensor finished so  going to save this
                            ReadingSaveEvents event = new ReadingSaveEvents(DectoStatic.MainContext);
                            event.SaveCurrentSensorReadingToDB( Lists.allSensorReadings.get(i));
                        }
                    }
                }
            }
        }

        DectoStatic.UpdateUI=true;
    }

    /**
     * Resumes a firmware update when the timestamp is set and the last data arrived more than 5000
     * ms ago. For example, last data at 10000 ms and now 16000 ms gives 6000 ms, so it acts. Below
     * 100 percent the init step is sent again; otherwise the update is activated and notifications
     * are set. The updater is chosen by the text in offsetUI, and nothing happens if neither
     * marker matches. It only runs when a characteristic value arrives.
     */
    private static void UpdateResume(SensorReading col){
        if(col.SR_FWUpdate!=null && col.SR_FWUpdate.updating){
            if(( col.SR_FWUpdate.lastDatatime!=0 && System.currentTimeMillis()-col.SR_FWUpdate.lastDatatime>5000) ){
                //resume download firmware
                if(col.SR_FWUpdate.progressPercent<100){
                    if(col.SR_FWUpdate.offsetUI.contains("sensor")){
                        BLESensorFWUpdater.sendInit(col.BluetoothGatt);
                    }else if(col.SR_FWUpdate.offsetUI.contains("BT Mate")){
                        BLEDatatubeFWUpdater.sendInit(col.BluetoothGatt);
                    }
                }
                //finish off update
                else if(col.SR_FWUpdate.progressPercent>=100){
                    if(col.SR_FWUpdate.offsetUI.contains("sensor")){
                        BLESensorFWUpdater.sendActivate(col);
                        BLESensorFWUpdater.setNotifications(col);
                    }else if(col.SR_FWUpdate.offsetUI.contains("BT Mate")){
                        BLEDatatubeFWUpdater.sendActivate(col);
                        BLEDatatubeFWUpdater.setNotifications(col);
                    }
                }
            }
        }

    }

    /**
     * Adds the reading's serial to the known-devices table only when the type is not NONE, the
     * serial does not contain "NONE", no stored row has the same serial, and a logged-in user
     * exists who may add known sensors.
     */
    private static void AddSensorIfUnKnown(SensorReading sensorReading){
        if(!SensorType.NONE.equals(sensorReading.Sensor_Type)){
            if(!sensorReading.Sensor_Serial.contains("NONE")) {
                // 1 check if it is already in the watch list
                List<KnownDevicesDBRow> allKnownDevices = new T_KnownDevicesHandler(DectoStatic.MainContext).GetAllKnownDevices();
                boolean isKnown = false;
                if (allKnownDevices != null) {
                    for (KnownDevicesDBRow row : allKnownDevices) {
                        if (sensorReading.Sensor_Serial.equals(row.DeviceSerial)) {
                            isKnown = true;
                        }
                    }
                }
            /*if sensor is not in watch list*/
                if (!isKnown) {
                    //2 check this is a valid owner
                    if (DUserManager.LoggedInUser != null) {
                        //3 check owner may add known sensors
                        if (DUserManager.LoggedInUser.CanAddKnownSensor()) {
                            T_KnownDevicesHandler knownDevicesHandler = new T_KnownDevicesHandler(DectoStatic.MainContext);
                            knownDevicesHandler.CreateKnownDeviceRow(sensorReading.Sensor_Serial, sensorReading.Sensor_Type);
                        }
                    }
                }
            }
        }
    }
}

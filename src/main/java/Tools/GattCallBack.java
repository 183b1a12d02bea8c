/*
 * Drives the Bluetooth LE session with one device and keeps the shared reading list in step with
 * it. A successful connection leads to service discovery and then to enabling notifications on the
 * sensor data characteristic. Each notification is parsed by GattCaracteristicReader.Read and then
 * moves ReadCharacteristics on by one request. Read results go through the same reader, and RSSI
 * results are written to the entries in Lists.allSensorReadings whose device address matches.
 * Write and descriptor-write results are passed to the firmware updaters only while that device's
 * reading has an update in progress.
 */
package Tools;

import Extensions.AllSensorReadings;

import GarteZo.DectoStatic;

import Models.BLE_Device;
import Models.SensorReading;

import StaticVariables.Lists;

import Tools.Enums.BLE_UUID;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.raldario.app.full.R;

public class GattCallBack extends BluetoothGattCallback
{
    /**
     * Sets the shared UI refresh flag and subscribes to the sensor data characteristic.
     * Notifications are switched on locally with setCharacteristicNotification and on the device
     * by writing the enable value into its client characteristic configuration descriptor; the
     * result of that write arrives in onDescriptorWrite.
     */
    private void NotifySensor(BluetoothGatt gatt){
        DectoStatic.UpdateUI=true;

        BluetoothGattService s = gatt.getService(BLE_UUID.DECTO_SENSOR_SERVICE);
        BluetoothGattCharacteristic c = s.getCharacteristic(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA8);
        gatt.setCharacteristicNotification(c, true);
        BluetoothGattDescriptor desc = c.getDescriptor(BLE_UUID.CLIENT_CHARACTERISTIC_CONFIGURATION);
        desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(desc);
    }
    /**
     * Same subscription sequence as NotifySensor, applied to the stick status characteristic;
     * ReadCharacteristics calls it once the serial and both revisions are known.
     */
    private void NotifyDatatubestatus(BluetoothGatt gatt){
        BluetoothGattService s_status = gatt.getService(BLE_UUID.DECTO_STICK_SERVICE );
        BluetoothGattCharacteristic c = s_status.getCharacteristic(BLE_UUID.DECTO_STICK_CHARACTERISTIC_STATUS);
        gatt.setCharacteristicNotification(c, true);
        BluetoothGattDescriptor desc = c.getDescriptor(BLE_UUID.CLIENT_CHARACTERISTIC_CONFIGURATION);
        desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(desc);
    }
    /**
     * Because the branches form an else-if chain, each call issues at most one step per matching
     * reading: read the firmware serial, then the sensor software revision, then the stick
     * software revision, then subscribe to status. The reader fills in each value when its read
     * callback arrives, so the next notification moves on to the following step. For example, with
     * the serial known but the sensor revision null, only the sensor revision read is issued.
     */
    private void ReadCharacteristics(BluetoothGatt gatt){
        for (int i=0;i<Lists.allSensorReadings.size();i++)
        {
            BLE_Device current =Lists.allSensorReadings.get(i).BLEDevice;
            if(current !=null){
                //Check they are same
                if (current.BluetoothDevice.getAddress().equals(gatt.getDevice().getAddress()))
                {
                    if (current.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER_VALUE == null) {
                        Lists.allSensorReadings.get(i).SensorOrTubeUI_Status = DectoStatic.MainContext.getString(R.string.connectingg);
                        BluetoothGattService s = gatt.getService(BLE_UUID.DECTO_SENSOR_SERVICE);
                        BluetoothGattCharacteristic c = s.getCharacteristic(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER);
                        gatt.readCharacteristic(c);
                    }
                    else if (current.DECTO_SENSOR_CHARACTERISTIC_SOFTWARE_REVISION_VALUE==null) {
                        Lists.allSensorReadings.get(i).SensorOrTubeUI_Status = DectoStatic.MainContext.getString(R.string.connectinggg);
                        BluetoothGattService s = gatt.getService(BLE_UUID.DECTO_SENSOR_SERVICE);
                        BluetoothGattCharacteristic c = s.getCharacteristic(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_SOFTWARE_REVISION);
                        gatt.readCharacteristic(c);
                    }
                    else if (current.DECTO_STICK_CHARACTERISTIC_SOFTWARE_REVISION_VALUE==null) {
                        Lists.allSensorReadings.get(i).SensorOrTubeUI_Status = DectoStatic.MainContext.getString(R.string.connectingggg);
                        BluetoothGattService s = gatt.getService(BLE_UUID.DECTO_STICK_SERVICE);
                        BluetoothGattCharacteristic c = s.getCharacteristic(BLE_UUID.DECTO_STICK_CHARACTERISTIC_SOFTWARE_REVISION);
                        gatt.readCharacteristic(c);
                    }
                    else if (current.DECTO_STICK_CHARACTERISTIC_STATUS_VALUE == null) {
                        // The status text is cleared here because the remaining step is a
                        // subscription, not a read.
                        Lists.allSensorReadings.get(i).SensorOrTubeUI_Status = "";
                        NotifyDatatubestatus(gatt);
                    }
                    else if(current.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER_VALUE!=null
                            && current.DECTO_SENSOR_CHARACTERISTIC_SOFTWARE_REVISION_VALUE!=null
                            && current.DECTO_STICK_CHARACTERISTIC_SOFTWARE_REVISION_VALUE!=null
                            && current.DECTO_STICK_CHARACTERISTIC_STATUS_VALUE!=null){
                        Lists.allSensorReadings.get(i).SensorOrTubeUI_Status ="";
                    }
                }
            }
        }
        // Requested after the loop on every call, whether or not a read was issued; the result
        // arrives in onReadRemoteRssi.
        gatt.readRemoteRssi();
    }
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // A successful connect starts discovery, a clean disconnect closes the client to release
        // it, and any failure status forces a disconnect and closes the client, as no further
        // callback follows.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            DectoStatic.AppUIStatus="Discovering services";
            gatt.discoverServices();
        } else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_DISCONNECTED) {
            gatt.close();
        } else if (status != BluetoothGatt.GATT_SUCCESS) {
            gatt.disconnect();
            gatt.close();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Subscribing to sensor data starts the notification-driven sequence that later reads the
        // serial, the revisions and the status.
        NotifySensor(gatt);
    }
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Stores the value for the matching reading; the next read in the sequence is issued by
        // the following notification, not here.
        GattCaracteristicReader.Read(gatt,characteristic);
    }
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
        GattCaracteristicReader.Read(gatt,characteristic); // Reading the Notified values
        ReadCharacteristics(gatt); // Reading some missed Characteristics
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The write result goes to the stick or the sensor updater, chosen by the owning service
        // UUID, only while this device's reading is updating; otherwise it is ignored.
        SensorReading current = AllSensorReadings.GetSensorReadingByDeviceAddress(gatt.getDevice().getAddress());
        if(current!=null){
            if(current.SR_FWUpdate.updating){
                if(characteristic.getService().getUuid().equals(BLE_UUID.DECTO_STICK_SERVICE)){
                    BLEDatatubeFWUpdater.UpdateDatatubeFirmwareCallback(gatt, characteristic);
                }
                else if(characteristic.getService().getUuid().equals(BLE_UUID.DECTO_SENSOR_SERVICE)){
                    BLESensorFWUpdater.UpdateSensorFirmwareCallback(gatt, characteristic);
                }
            }

        }

    }
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BluetoothGattCharacteristic c=null;
        if(descriptor!=null) c=descriptor.getCharacteristic();
        SensorReading current = AllSensorReadings.GetSensorReadingByDeviceAddress(gatt.getDevice().getAddress());

        if(current!=null){
            if(current.SR_FWUpdate.updating){
                if(c!=null){
                    if(c.getUuid()!=null){
                        // Only a descriptor write on the firmware update status characteristic
                        // continues an update, and its owning service decides which updater sends
                        // its init step.
                        if(c.getUuid().equals(BLE_UUID.DECTO_STICK_CHARACTERISTIC_FIRMWARE_UPDATE_STATUS)){
                            if(c.getService().getUuid().equals(BLE_UUID.DECTO_STICK_SERVICE)){
                                BLEDatatubeFWUpdater.sendInit(gatt);
                            }
                            else if(c.getService().getUuid().equals(BLE_UUID.DECTO_SENSOR_SERVICE)){
                                BLESensorFWUpdater.sendInit(gatt);
                            }
                        }
                    }
                }

            }

        }
    }

    @Override
    public void onReadRemoteRssi (BluetoothGatt gatt, int rssi, int status){
        for (int i=0;i<Lists.allSensorReadings.size();i++)
        {
            BLE_Device current =Lists.allSensorReadings.get(i).BLEDevice;
            if(current !=null){
                //Check they are same
                if (current.BluetoothDevice.getAddress().equals(gatt.getDevice().getAddress()))
                {
                    // RSSI is stored as a decimal string, for example -67 becomes "-67", on every
                    // entry whose device address matches.
                    Lists.allSensorReadings.get(i).BLEDevice.RSSI =String.valueOf(rssi);
                }
            }
        }
    }
}

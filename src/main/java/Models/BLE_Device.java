/*
 * Stores the values read from a Bluetooth LE device, one string field per known characteristic,
 * grouped by service. SetValue routes each incoming value by first matching the service UUID and
 * then the characteristic UUID, so the same characteristic UUID under different services lands in
 * different fields. GetRawData and GetEmptyFieldUUID both point at the sensor service's DATA8
 * characteristic: one gives its stored value, the other the UUID it is stored under. SensorReading
 * parses that raw value and reads the revision and serial fields kept here.
 */
package Models;

import Tools.Enums.BLE_UUID;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

public class BLE_Device {

    /**
     * The field has the same name as the imported Android type. In expressions inside this class
     * that name refers to the field, and in type positions it refers to the class.
     */
    public BluetoothDevice BluetoothDevice;
    /**
     * Signal strength reported by the scan callback, kept as an int and separate from the string
     * RSSI field below.
     */
    public int ScanCallBackRSSI;

    public String GAP_SERVICE_CHARACTERISTIC_DEVICE_NAME_VALUE;
    public String GAP_SERVICE_CHARACTERISTIC_APPEARANCE_VALUE;
    public String GAP_SERVICE_CHARACTERISTIC_PERIPHERAL_PREFERRED_CONNECTION_PARAMETERS_VALUE;

    public String GATT_SERVICE_CHARACTERISTIC_SERVICE_CHANGED_VALUE;

    public String DECTO_STICK_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER_VALUE;
    public String DECTO_STICK_CHARACTERISTIC_FIRMWARE_REVISION_VALUE;
    public String DECTO_STICK_CHARACTERISTIC_HARDWARE_REVISION_VALUE;
    public String DECTO_STICK_CHARACTERISTIC_SOFTWARE_REVISION_VALUE;
    public String DECTO_STICK_CHARACTERISTIC_BATTERY_LEVEL_VALUE;
    public String DECTO_STICK_CHARACTERISTIC_FIRMWARE_UPDATE_DATA_;
    public String DECTO_STICK_CHARACTERISTIC_FIRMWARE_UPDATE_STATUS_VALUE;
    public String DECTO_STICK_CHARACTERISTIC_STATUS_VALUE;

    public String DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER_VALUE;
    public String DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_REVISION_VALUE;
    public String DECTO_SENSOR_CHARACTERISTIC_HARDWARE_REVISION_VALUE;
    public String DECTO_SENSOR_CHARACTERISTIC_SOFTWARE_REVISION_VALUE;
    public String DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA4_VALUE;
    public String DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA8_VALUE;
    public String DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA16_VALUE;
    public String DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA20_VALUE;
    public String DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_UPDATE_DATA_;

    public String DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_UPDATE_STATUS_VALUE;
    public String ScanRecordData;
    public boolean IsConnected;

    public String RSSI;

    public String GetRawData()
    {
        // Stays null until SetValue has stored the DATA8 characteristic of the sensor service,
        // which is why SensorReading checks for null before parsing.
        return DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA8_VALUE;
    }

    public UUID GetEmptyFieldUUID() {
        // Must name the same characteristic whose value GetRawData returns, so change the two
        // together.
        return BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA8;
    }

    /**
     * A service and characteristic pair that matches nothing is ignored without error, and a later
     * call for the same pair overwrites the earlier value. A null service throws at the first
     * check, while a null characteristic throws only once its service has matched.
     */
    public void SetValue(UUID characteristicUUID,String value,UUID service)
    {
        // The service blocks are separate ifs rather than else-if, and so are the characteristic
        // checks inside them, so for distinct UUIDs the order of the checks does not change the
        // result.
        if(service.equals(BLE_UUID.GAP_SERVICE))
        {
            if(characteristicUUID.equals(BLE_UUID.GAP_SERVICE_CHARACTERISTIC_DEVICE_NAME))
            {
                GAP_SERVICE_CHARACTERISTIC_DEVICE_NAME_VALUE=value;
            }
            if(characteristicUUID.equals(BLE_UUID.GAP_SERVICE_CHARACTERISTIC_APPEARANCE))
            {
                GAP_SERVICE_CHARACTERISTIC_APPEARANCE_VALUE =value;
            }
            if(characteristicUUID.equals(BLE_UUID.GAP_SERVICE_CHARACTERISTIC_PERIPHERAL_PREFERRED_CONNECTION_PARAMETERS))
            {
                GAP_SERVICE_CHARACTERISTIC_PERIPHERAL_PREFERRED_CONNECTION_PARAMETERS_VALUE=value;
            }
        }

        if(service.equals(BLE_UUID.GATT_SERVICE))
        {
            if(characteristicUUID.equals(BLE_UUID.GATT_SERVICE_CHARACTERISTIC_SERVICE_CHANGED))
            {
                GATT_SERVICE_CHARACTERISTIC_SERVICE_CHANGED_VALUE=value;
            }
        }

        if(service.equals(BLE_UUID.DECTO_STICK_SERVICE))
        {
            if(characteristicUUID.equals(BLE_UUID.DECTO_STICK_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER))
            {
                DECTO_STICK_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER_VALUE=value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_STICK_CHARACTERISTIC_FIRMWARE_REVISION))
            {
                DECTO_STICK_CHARACTERISTIC_FIRMWARE_REVISION_VALUE =value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_STICK_CHARACTERISTIC_HARDWARE_REVISION))
            {
                DECTO_STICK_CHARACTERISTIC_HARDWARE_REVISION_VALUE =value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_STICK_CHARACTERISTIC_SOFTWARE_REVISION))
            {
                DECTO_STICK_CHARACTERISTIC_SOFTWARE_REVISION_VALUE =value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_STICK_CHARACTERISTIC_BATTERY_LEVEL))
            {
                DECTO_STICK_CHARACTERISTIC_BATTERY_LEVEL_VALUE =value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_STICK_CHARACTERISTIC_FIRMWARE_UPDATE_STATUS))
            {
                DECTO_STICK_CHARACTERISTIC_FIRMWARE_UPDATE_STATUS_VALUE=value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_STICK_CHARACTERISTIC_STATUS))
            {
                DECTO_STICK_CHARACTERISTIC_STATUS_VALUE =value;
            }
        }

        if(service.equals(BLE_UUID.DECTO_SENSOR_SERVICE))
        {
            if(characteristicUUID.equals(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER))
            {
                DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER_VALUE =value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_REVISION))
            {
                DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_REVISION_VALUE = value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_HARDWARE_REVISION))
            {
                DECTO_SENSOR_CHARACTERISTIC_HARDWARE_REVISION_VALUE =value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_SOFTWARE_REVISION))
            {
                DECTO_SENSOR_CHARACTERISTIC_SOFTWARE_REVISION_VALUE =value;
            }

            // The four sensor data characteristics are stored separately, and only DATA8 is
            // exposed through GetRawData.
            if(characteristicUUID.equals(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA4))
            {
                DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA4_VALUE = value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA8))
            {
                DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA8_VALUE =value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA16))
            {
                DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA16_VALUE = value;
            }
            if(characteristicUUID.equals(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA20))
            {
                DECTO_SENSOR_CHARACTERISTIC_SENSOR_DATA20_VALUE = value;
            }

            if(characteristicUUID.equals(BLE_UUID.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_UPDATE_STATUS))
            {
                DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_UPDATE_STATUS_VALUE=value;
            }
        }
    }
}

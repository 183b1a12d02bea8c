/*
 * Holds one sensor reading, filled either from a USB text packet or from a BLE device's stored
 * characteristic values, and starts a firmware update when a newer version is reported. Each
 * populate method stamps the time, sets the source flags, parses the header fields itself and then
 * passes the data to a helper that fills the measurement fields for that sensor type. Names come
 * from the device-names database. A USB update uses the static USBFirmwareUpdateStatic state
 * shared by all readings, while a BLE update uses this reading's own SR_FWUpdate, which the
 * datatube check and the sensor check share.
 */
package Models;

import DB.T_DevicesNamesHandler;

import GarteZo.DectoStatic;

import Helpers.SensorReadingBLEHelper;
import Helpers.SensorReadingUsbHelper;

import StaticVariables.AllStaticVariables;
import StaticVariables.Firmwares;
import StaticVariables.USBFirmwareUpdateStatic;

import Tools.BLEDatatubeFWUpdater;
import Tools.BLESensorFWUpdater;
import Tools.Enums.SensorType;
import Tools.FirmwareVerChecker;
import Tools.SharedMethods;

import android.bluetooth.BluetoothGatt;

public class SensorReading
{
    public int Id;

    public BLE_Device BLEDevice;
    public BluetoothGatt BluetoothGatt;

    public boolean IsUSBDeviceReading;
    public boolean IsBLEDeviceReading;
    public boolean IsValidReading;
    public boolean IsKnownDevice;

    public String Sensor_Id;
    public String Datatube_Id;

    public String Time_millis;
    public String UsbRawData;
    public String BLERawData;
    public String Sensor_Type;
    public String Sensor_Serial;
    public String Sensor_Name;
    public String Datatube_Name;
    public String Datatube_Serial;
    public String Datatube_Type;
    public String Datatube_Mac;

    public String Datatube_Serial_For_Display;
    public String SensorOrTubeUI_Status;

    public String PhotoPath;
    public String PacketCode;

    public String SensorCount;
    public String Protocol_Version;

    public String SensorFWVersion;
    public String DatatubeFWVersion;


    public Double IlluminationLumen;
    public Double TempCelsius;
    public Double TempCelsiusFromBarometer;
    public Double PressureMillibar;
    public double AlcoRealtimeBac;
    public int UvIndex;
    public int UvIndexRaw;
    public Double HumidityPercent;
    public Double ParticlePollution;
    public long ScanCallBackTime;

    public double CalculatedBACValue;

    public long SensorUptimeSeconds;
    public long AlcoSensorState;
    public long AlcoSensorState2;
    public long AlcoWarmupAndBlowTimeout;
    public long AlcoSensorMaxAdc;
    public long AlcoSensorPowerStatus;
    public long AlcoStabilizationLevel;

    public boolean NeedToNotifyAboutLUMENAlarma;
    public boolean NeedToNotifyAboutAIRAlarma;
    public long LastNotificationTime;

    public String Checksum;
    /**
     * Each reading has its own BLE update state. Its updating flag is what stops a second datatube
     * or sensor update from starting on this same reading.
     */
    public SR_FWUpdate SR_FWUpdate = new SR_FWUpdate();

    public int Red,Green,Blue;

    public boolean AlarmaValuesHasBeenReaded;

    public boolean AlcoHasState2=false;

    public void PopulatethisValuesFromUSB(String readValue)
    {
        Time_millis=String.valueOf(System.currentTimeMillis());
        // The reading is assumed valid up front, and only the catch below clears the flag, so a
        // packet that does not start with SR still counts as valid.
        IsValidReading=true;

        UsbRawData=readValue;

        IsUSBDeviceReading=true;
        IsBLEDeviceReading=false;

        try
        {
            // A null value or one shorter than two characters throws here, and the catch marks the
            // reading invalid.
            PacketCode=readValue.substring(0,2);

            int indexOfComa=readValue.indexOf(",");
            // indexOf returns -1 when the comma or semicolon is missing, so the substrings below
            // throw and the reading is marked invalid.
            int indexOfCheckSum=readValue.indexOf(";");

            if(PacketCode.equals("SR"))
            {
                String sensorTypeHex=readValue.substring(2,6);
                // The four hex characters at positions 2 to 6 are read least-significant byte
                // first, rounded, and turned into a decimal string that serves as the key for the
                // type lookups below.
                String sensorTypeString=String.valueOf((int)Math.round(SharedMethods.StringHexLSBtoDouble(sensorTypeHex)));

                Sensor_Type=sensorTypeString;

                String sensorSerialHex=readValue.substring(6,indexOfComa);
                // The checksum keeps the leading semicolon, because the substring starts at its
                // index.
                String checkSumHex=readValue.substring(indexOfCheckSum,readValue.length());

                // The serial part must hold at least 16 hex characters. It is split into two
                // groups of eight joined by dashes after the type's name, so type name T with
                // serial 0011223344556677 gives T-00112233-44556677.
                Sensor_Id= Sensor_Serial =SensorType.GetStringValueByType(sensorTypeString)+"-"+sensorSerialHex.substring(0,8)+"-"+sensorSerialHex.substring(8,16);
                Sensor_Name=GetSensorName(Sensor_Serial);
                Checksum=checkSumHex;

                //[SR][0x0100][16 bytes of serial number][, (comma)]

                String hexData=readValue.substring(indexOfComa+1,indexOfCheckSum);
                // Skips the first two data characters and reads the next eight, which are four
                // bytes, as an uptime stored least-significant byte first.
                String uptimeHex=hexData.substring(2,10);
                SensorUptimeSeconds= SharedMethods.StringHexLSBtoLong(uptimeHex);

                SensorReadingUsbHelper.FillValuesBySensorType(readValue,hexData,sensorTypeString, this);
                AlarmaValuesHasBeenReaded =true;
                // Runs after the type helper, because the update check reads Sensor_Type and
                // whatever SensorFWVersion holds at that point.
                StartUSBSensorUpdateIfNeeded();
            }
        }
        catch(Exception ex)
        {
            IsValidReading=false;
        }
    }

    public void PopulatethisValuesFromBLE()
    {
        // GetRawData returns the DATA8 characteristic value, so this reading is left unchanged
        // until that value has arrived.
        if (BLEDevice.GetRawData() == null) return;

        Time_millis=String.valueOf(System.currentTimeMillis());
        IsValidReading=true;

        // Spaces are stripped so the positions below index hex digits directly. Unlike the USB
        // path, parse errors here are not caught and reach the caller.
        BLERawData = BLEDevice.GetRawData().replace(" ","");

        IsUSBDeviceReading=false;
        IsBLEDeviceReading=true;


        // Characters 0 to 2 hold the protocol version, 2 to 4 the sensor count and 4 to 8 the
        // sensor type; the count and type are read least-significant byte first and rounded.
        Protocol_Version = BLERawData.substring(0,2);
        SensorCount = String.valueOf((int)Math.round(SharedMethods.StringHexLSBtoDouble(BLERawData.substring(2,4))));
        String sensorTypeString=String.valueOf((int)Math.round(SharedMethods.StringHexLSBtoDouble(BLERawData.substring(4,8))));

        // Looks up the name for whatever Datatube_Serial holds when this runs; this method never
        // assigns Datatube_Serial.
        Datatube_Name =GetDatatubeName(Datatube_Serial);
        // The serial is rebuilt only after the sensor serial characteristic has been read. Until
        // then Sensor_Serial and Sensor_Name keep their earlier values.
        if(BLEDevice.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER_VALUE!=null) {
            String hex=BLEDevice.DECTO_SENSOR_CHARACTERISTIC_FIRMWARE_SERIAL_NUMBER_VALUE.replace(" ","");
            String serialString=SharedMethods.GetStringFromByteStringMSB(hex);

            Sensor_Serial=Sensor_Id= SensorType.GetStringValueByType(sensorTypeString)+"-"+serialString;
            Sensor_Name=GetSensorName(Sensor_Serial);
        }

        SensorFWVersion = SharedMethods.GetStringFromByteStringMSB(BLEDevice.DECTO_SENSOR_CHARACTERISTIC_SOFTWARE_REVISION_VALUE);
        DatatubeFWVersion=SharedMethods.GetStringFromByteStringMSB(BLEDevice.DECTO_STICK_CHARACTERISTIC_SOFTWARE_REVISION_VALUE);
        // BLE readings carry no checksum, so the field is reset to an empty string.
        Checksum="";

        Sensor_Type=sensorTypeString;
        SensorReadingBLEHelper.FillValuesBySensorType(BLERawData,sensorTypeString, this);
        AlarmaValuesHasBeenReaded =true;

        // Without a datatube version, neither update check runs.
        if (DatatubeFWVersion == null || DatatubeFWVersion.equals("")) return;

        //check do we need to update datatube FW, this we can do anytime
        StartBLEDatatubeUpdateIfNeeded();

        // The sensor check also needs a sensor version. It runs after the datatube check, which
        // may already have set SR_FWUpdate.updating and so stops it.
        if (SensorFWVersion == null || SensorFWVersion.equals("")) return;
        //check do we need to upadte sensor FW, we can do this now only if we don't need to upgrade datatube

        StartBLESensorUpdateIfNeeded();

    }

    private String GetSensorName(String sensorSerial)
    {
        // A new database handler is created on each call from the app's main context.
        T_DevicesNamesHandler DevicesNamesHandler=new T_DevicesNamesHandler(DectoStatic.MainContext);
        SensorNames sn=DevicesNamesHandler.GetSensorNamesBySerial(sensorSerial);
        // Returns an empty string, never null, when there is no row or the row has no name.
        if(sn!=null && sn.SensorName!=null) return sn.SensorName;
        return "";
    }

    private String GetDatatubeName(String datatubeSerial)
    {
        T_DevicesNamesHandler DevicesNamesHandler=new T_DevicesNamesHandler(DectoStatic.MainContext);
        DatatubeNames dn=DevicesNamesHandler.GetDatatubeNamesBySerial(datatubeSerial);
        if(dn!=null && dn.DatatubeName !=null) return dn.DatatubeName;
        return "";
    }

    private void StartUSBSensorUpdateIfNeeded()
    {
        // The static flag is shared by every reading, so no second USB update starts while one is
        // marked running, and no update starts without a network connection.
        if(USBFirmwareUpdateStatic.updating) return;
        if(!SharedMethods.isNetworkAvailable()) return;

        boolean newerFirmWareIsAvailable = FirmwareVerChecker.CheckIfNewerSensorVersion(SensorFWVersion,Sensor_Type);
        if(newerFirmWareIsAvailable) {
            // The shared state is cleared before new data is loaded. updating is set only when
            // firmware data exists for the type, so a type with no image leaves it false.
            USBFirmwareUpdateStatic.clear();
            USBFirmwareUpdateStatic.data = GetSensorFWData();
            if (USBFirmwareUpdateStatic.data != null) {
                USBFirmwareUpdateStatic.updating = true;
                AllStaticVariables.UsbHelper.StartFirmwareUpdate();
            }
        }
    }

    private void StartBLEDatatubeUpdateIfNeeded(){

        if(DatatubeFWVersion==null) return;
        if(SR_FWUpdate.updating) return;
        if(!SharedMethods.isNetworkAvailable()) return;

        boolean newerFirmWareIsAvailable= FirmwareVerChecker.CheckIfNewerDatatubeVersion(DatatubeFWVersion,Datatube_Type);
        // This check for the versions "", "0000" and "00.00" comes after the newer-version call,
        // but it still returns before any update starts, so those versions never trigger one.
        if(DatatubeFWVersion.equals("") || DatatubeFWVersion.equals("0000") || DatatubeFWVersion.equals("00.00")) return;

        if(newerFirmWareIsAvailable)
        {
            SR_FWUpdate.clear();
            SR_FWUpdate.data = GetDatatubeFWData();
            if(SR_FWUpdate.data!=null) {
                SR_FWUpdate.updating = true;
                // updating is set before the updater is notified, so a later check on this reading
                // will not start the update again.
                BLEDatatubeFWUpdater.setNotifications(this);
            }
        }
    }

    private void StartBLESensorUpdateIfNeeded() {

        if(SensorFWVersion==null) return;
        if(SR_FWUpdate.updating) return;
        if(!SharedMethods.isNetworkAvailable()) return;
        if(DatatubeFWVersion==null) return;

        boolean datatubeNewerFirmWareIsAvailable= FirmwareVerChecker.CheckIfNewerDatatubeVersion(DatatubeFWVersion,Datatube_Type);
        if(DatatubeFWVersion.equals("")) return;
        // A sensor update waits while the datatube itself has a newer version, so the datatube is
        // updated first.
        if(datatubeNewerFirmWareIsAvailable) return;

        // SensorFWVersion is already known to be non-null here, so what this line adds is
        // rejecting the empty string and the zero versions.
        if(SensorFWVersion==null || SensorFWVersion.equals("")  || SensorFWVersion.equals("00.00") || SensorFWVersion.equals("0000")) return;

        boolean sensorNewerFirmWareIsAvailable=FirmwareVerChecker.CheckIfNewerSensorVersion(SensorFWVersion,Sensor_Type);
        if(sensorNewerFirmWareIsAvailable) {

            SR_FWUpdate.clear();
            SR_FWUpdate.data = GetSensorFWData();
            if(SR_FWUpdate.data!=null) {
                SR_FWUpdate.updating = true;
                BLESensorFWUpdater.setNotifications(this);
            }

        }
    }

    public byte[] GetSensorFWData()
    {
        // Sensor_Type holds the numeric type string set during parsing, and a null value throws
        // here. Types with no bundled image get null, so no update starts for them.
        if(Sensor_Type.equals(SensorType.AIR)) return Firmwares.AIR_FW;
        if(Sensor_Type.equals(SensorType.LUMEN)) return Firmwares.LUMEN_FW;
        if(Sensor_Type.equals(SensorType.AIRQUALITY)) return Firmwares.AIRQUALITY_FW;
        if(Sensor_Type.equals(SensorType.ALCO)) return Firmwares.ALCO_FW;

        return null;
    }

    public byte[] GetDatatubeFWData()
    {
        // Only the type "BLE" has an image here, and a null Datatube_Type throws.
        if(Datatube_Type.equals("BLE")) return Firmwares.BLE_FW;

        return null;
    }

    public static SensorReading DummyData()
    {
        // Sets a fixed sample of fields for a LUMEN reading made over USB; every other field keeps
        // its Java default.
        SensorReading item=new SensorReading();

        item.Datatube_Name="name";
        item.IsValidReading=true;
        item.IsUSBDeviceReading=true;
        item.IlluminationLumen=20d;
        item.Sensor_Type=SensorType.LUMEN;
        item.Sensor_Name="Name";
        item.UsbRawData="SR010035A3665502B30D24,0062000000BC0A3B0E1427;BCDF7240";

        return item;
    }
}

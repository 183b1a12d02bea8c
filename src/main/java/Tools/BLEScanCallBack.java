/*
 * Handles each BLE scan result: records that carry "DECTO" and are long enough are parsed into
 * sensor type, sensor serial, datatube type and datatube serial. If a BLE reading for the same
 * address already exists in Lists.allSensorReadings, its RSSI, sensor fields, scan time and name
 * are refreshed; otherwise AddDeviceToList decides whether the device is known or may be
 * registered and appends a new SensorReading. Both paths need a logged-in eligible user and set
 * DectoStatic.UpdateUI so the UI refreshes.
 */
package Tools;

import DB.T_DevicesNamesHandler;
import DB.T_KnownDevicesHandler;

import GarteZo.DectoStatic;

import Models.BLE_Device;
import Models.DatatubeNames;
import Models.KnownDevicesDBRow;
import Models.SensorReading;

import StaticVariables.Lists;

import Tools.Enums.SensorType;
import Tools.Enums.StatisticEventTypes;

import WebServices.Out.StatisticsSender;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public class BLEScanCallBack 
{
	/**
	 * allKnownDevices and maxconnectRadius are only passed to AddDeviceToList, which uses
	 * allKnownDevices and ignores maxconnectRadius.
	 */
	public static void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord, List<KnownDevicesDBRow> allKnownDevices, int maxconnectRadius) 
    {
    	if (scanRecord.length  >= 4) 
        {
    		// The parsers below index into this spaceless string, and GetSensorSerial is given a
    		// freshly built spaceless string as well.
    		String scanRecordData = SharedMethods.GetByteString(scanRecord);
    		scanRecordData = scanRecordData.replace(" ", "");
    		
    		//The usable info starts at offset 92 and the sensor serial ends 26 characters after it,
    		//the datatube serial is read from characters 11 to 28 of the raw record.
    		if (scanRecordData.length() < 92 + 26 || scanRecord.length < 28)
    		{
    			// Shorter records are dropped here, so every later substring call has enough
    			// characters.
    			return;
    		}
    		
    		String sensorType = GetSensortype(scanRecordData);
    		
    		// Nothing is recorded while no eligible user is logged in or the readings list is
    		// null.
    		if(IsDectoDevice(scanRecord) && DUserManager.LoggedInUser != null && DUserManager.LoggedInUser.IsEligable() && Lists.allSensorReadings != null)
            {	
	    		if(Lists.allSensorReadings.size() > 0)
	            {
	    			// The loop does not stop at a match, so every BLE reading with this address is
	    			// refreshed.
	    			boolean isBLEDeviceExistsAlredy = false;
	    			for (int i = 0; i < Lists.allSensorReadings.size(); i++) 
	    			{
	    				SensorReading reading = Lists.allSensorReadings.get(i);
	    				
	    				if(!reading.IsUSBDeviceReading)
		        		{	
		    				// USB readings are skipped, so a BLE scan never overwrites them.
		    				if(reading.BLEDevice != null && reading.BLEDevice.BluetoothDevice.getAddress().equals(device.getAddress()))
		    				{
		    					isBLEDeviceExistsAlredy = true;	
		    					BLE_Device existingBLEDevice = reading.BLEDevice;
		    					
		    					Lists.allSensorReadings.get(i).BLEDevice.ScanCallBackRSSI = rssi;
		    					// RSSI mirrors the value just stored in ScanCallBackRSSI.
		    					Lists.allSensorReadings.get(i).BLEDevice.RSSI = String.valueOf(existingBLEDevice.ScanCallBackRSSI);
		    					
		    					Lists.allSensorReadings.get(i).Sensor_Type = sensorType;
		    					// Sensor serial has the form typeString-AAAAAAAA-BBBBBBBB, the two
		    					// halves being characters 10 to 17 and 18 to 25 after offset 92.
		    					Lists.allSensorReadings.get(i).Sensor_Serial = SensorType.GetStringValueByType(sensorType) + "-" + GetSensorSerial(SharedMethods.GetByteString(scanRecord).replace(" ", ""));
		    					Lists.allSensorReadings.get(i).ScanCallBackTime = System.currentTimeMillis();
		    					
		    					if(sensorType.equals(SensorType.NONE))//No datatube name lookup for sensor type 0
		    					{
		    						Lists.allSensorReadings.get(i).Datatube_Name = null;
		    					}
		    					else
		    					{
		    						// The name is looked up by the Datatube_Serial set when the
		    						// reading was added, not reparsed from this record.
		    						Lists.allSensorReadings.get(i).Datatube_Name = GetDatatubeName(Lists.allSensorReadings.get(i).Datatube_Serial);
		    					}
		    					DectoStatic.UpdateUI = true;
		    				}	
		        		}
	    			}
	    			
	    			if(!isBLEDeviceExistsAlredy)
	    			{
	    				AddDeviceToList(device, SharedMethods.GetByteString(scanRecord), rssi, allKnownDevices, sensorType, maxconnectRadius, scanRecord);
	    			}
	            }	
	    		else
	    		{
	    			AddDeviceToList(device, SharedMethods.GetByteString(scanRecord), rssi, allKnownDevices, sensorType, maxconnectRadius, scanRecord);
	    		}
            }   
        }
    }
    
	/**
	 * scanRecordData here still has its spaces; each parser is given a copy with them removed.
	 */
	private static void AddDeviceToList(BluetoothDevice device, String scanRecordData, int rssi, List<KnownDevicesDBRow> allKnownDevices, String sensorType, int maxconnectRadius, byte[] scanRecord)
    {	
		DectoStatic.AppUIStatus = "Found new devices";
		boolean isKnown = false;
		if (allKnownDevices != null)
		{		
			for (KnownDevicesDBRow row : allKnownDevices) 
			{
				// A match against any known row marks the device as known; the loop keeps going
				// after a match.
				String sensorSerial = SensorType.GetStringValueByType(sensorType) + "-" + GetSensorSerial(scanRecordData.replace(" ", ""));
		        				
				if(sensorSerial.equals(row.DeviceSerial))
		        {
		        	isKnown = true;
		        }   
			}
		}
		
		// An unknown device is saved as a known-device row only when the user may add sensors;
		// otherwise it is not added to the list at all.
		if(!isKnown)	
		{
			if(DUserManager.LoggedInUser != null && DUserManager.LoggedInUser.CanAddKnownSensor())
			{
				T_KnownDevicesHandler knownDevicesHandler = new T_KnownDevicesHandler(DectoStatic.MainContext);
	    		String sensorSerial = SensorType.GetStringValueByType(sensorType) + "-" + GetSensorSerial(scanRecordData.replace(" ", ""));
	    		knownDevicesHandler.CreateKnownDeviceRow(sensorSerial, sensorType);
			}		
			else
			{
				return;
			}
		}
		
    	BLE_Device newDiscoveredDevice = new BLE_Device();
		newDiscoveredDevice.BluetoothDevice = device;
		newDiscoveredDevice.ScanCallBackRSSI = rssi;	
		newDiscoveredDevice.RSSI = String.valueOf(rssi);
		newDiscoveredDevice.ScanRecordData = scanRecordData; 
		
		SensorReading reading = new SensorReading();
		// Every reading that reaches here is marked known, including one just registered above.
		reading.IsKnownDevice = true;
		reading.BLEDevice = newDiscoveredDevice; 
		reading.Datatube_Mac = device.getAddress(); 
		reading.Datatube_Type = GetDatatubeType(scanRecordData.replace(" ", ""));     
		reading.Sensor_Type = sensorType;
		reading.Sensor_Id = SensorType.GetStringValueByType(sensorType) + "-" + GetSensorSerial(scanRecordData.replace(" ", ""));
		reading.Sensor_Serial = SensorType.GetStringValueByType(sensorType) + "-" + GetSensorSerial(scanRecordData.replace(" ", "")); 
		reading.ScanCallBackTime = System.currentTimeMillis();
		reading.IsBLEDeviceReading = true;
		// Serial and Id share one value: "BLE-" plus characters 11 to 27 of the raw record when
		// the type is BLE, or those characters alone for other types.
		reading.Datatube_Serial = reading.Datatube_Id = GetDatatubeSerial(scanRecord, reading.Datatube_Type);
		reading.Datatube_Serial_For_Display = GetDatatubeSerialForDisplay(scanRecord, reading.Datatube_Type);
		
		reading.Datatube_Name = GetDatatubeName(reading.Datatube_Serial);

		// Ids come from a static counter that is incremented after each use, so readings added in
		// this process get distinct ids.
		reading.Id = DectoStatic.SensorReadingsId;
		DectoStatic.SensorReadingsId++;
		
		Lists.allSensorReadings.add(reading);

		// Each newly added reading queues one BTMateConnected usage statistic.
		new StatisticsSender(DectoStatic.MainContext).EnqueueUsageStatistic(StatisticEventTypes.BTMateConnected, reading);
		
		DectoStatic.UpdateUI = true;
    }
	
	/**
	 * Returns the stored name for this serial, or an empty string when no row or no name exists.
	 */
	private static String GetDatatubeName(String datatube_serial)
	{	
		T_DevicesNamesHandler DevicesNamesHandler = new T_DevicesNamesHandler(DectoStatic.MainContext);
		DatatubeNames dn = DevicesNamesHandler.GetDatatubeNamesBySerial(datatube_serial);
		
		if(dn != null && dn.DatatubeName != null)
		{
			return dn.DatatubeName;
		}
		return "";
	}
	
	private static String GetDatatubeType(String scanRecordData)
	{
		String datatube_type = "";
		// usableInfo starts at hex offset 92; its characters 2 to 5 give the type, and only "0101"
		// is recognised, as "BLE", anything else giving an empty string.
		String usableInfo = scanRecordData.substring(92, scanRecordData.length());
		String datatubType = usableInfo.substring(2, 6);		
		
		if(datatubType.equals("0101"))
		{
			datatube_type = "BLE";
		}
		
		//have to add other types....
		
		return datatube_type;
	}
	
	private static String GetSensortype(String scanRecordData)
	{
		String sensorType = "";
		String usableInfo = scanRecordData.substring(92, scanRecordData.length());
		String deviceInfo = usableInfo.substring(6,10);
		// Characters 6 to 9 of usableInfo are read as a little-endian hex number and rounded to an
		// integer string.
		sensorType = String.valueOf((int) Math.round(SharedMethods.StringHexLSBtoDouble(deviceInfo)));
		
		return sensorType;
	}	
	
	private static String GetSensorSerial(String scanRecordData)
	{
		String usableInfo = scanRecordData.substring(92, scanRecordData.length());
		String serial = usableInfo.substring(10, 18) + "-" + usableInfo.substring(18, 26);
		return serial;
	}
	
	/**
	 * Each byte is cast straight to a char, so the check matches the ASCII text "DECTO" anywhere
	 * in the raw record.
	 */
	private static boolean IsDectoDevice(byte[] scanRecordData)
    {
		boolean foundNotifyDecto = false;
		if (scanRecordData != null)
		{			
			StringBuilder sb = new StringBuilder();
			for(int i=0; i< scanRecordData.length;i++) {
			  sb.append((char)scanRecordData[i]);
			}
			
			if(sb.toString().contains("DECTO"))
			{
				foundNotifyDecto = true;
			}
		}
		
		return foundNotifyDecto;
    }
	
	/**
	 * Builds the two-line display serial from raw characters 11 to 27; types other than BLE, WIFI
	 * and SIM get the bare characters.
	 */
	private static String GetDatatubeSerialForDisplay(byte[] scanRecordData, String datatube_type)
	{
		String datatubeSerial = "";
		
		if(scanRecordData != null)
		{
			StringBuilder sb = new StringBuilder();
			for(int i=0; i< scanRecordData.length;i++) {
			  sb.append((char)scanRecordData[i]);
			}
			
			// Needs at least 28 raw bytes, which onLeScan checks before this point.
			datatubeSerial = sb.toString().substring(11, 28);
			
			if(datatube_type.equals("BLE"))
			{
				datatubeSerial = "BT-MATE\nBLE-" + datatubeSerial;
			}
			else if (datatube_type.equals("WIFI"))
			{
				datatubeSerial = "WIFI-MATE\nWIFI-" + datatubeSerial;
			}
			else if (datatube_type.equals("SIM"))
			{
				datatubeSerial = "SIM-MATE\nSIM-" + datatubeSerial;
			}
		}
		
		return datatubeSerial;
	}
	
	/**
	 * Same 17 raw characters as the display form, with only a one-line type prefix, used as the
	 * key for name lookups.
	 */
	private static String GetDatatubeSerial(byte[] scanRecordData, String datatube_type)
	{
		String datatubeSerial = "";
		
		if(scanRecordData != null)
		{
			StringBuilder sb = new StringBuilder();
			for(int i=0; i< scanRecordData.length;i++) {
			  sb.append((char)scanRecordData[i]);
			}
			
			datatubeSerial = sb.toString().substring(11, 28);
			
			if(datatube_type.equals("BLE")){
				datatubeSerial = "BLE-" + datatubeSerial;
			}
			else if (datatube_type.equals("WIFI")){
				datatubeSerial = "WIFI-" + datatubeSerial;
			}
			else if (datatube_type.equals("SIM")){
				datatubeSerial = "SIM-" + datatubeSerial;
			}
		}
		
		return datatubeSerial;
	}
}

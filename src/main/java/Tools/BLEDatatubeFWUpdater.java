/*
 * Drives a firmware update over BLE for one reading, reacting each time the device reports a
 * status. UpdateDatatubeFirmwareCallback reads the last status value, enables status notifications
 * when none has arrived yet, and otherwise either starts the transfer with sendInit, streams the
 * image in 16-byte chunks prefixed with an offset, activates the image, or clears the update on
 * error. Progress lives in the reading's SR_FWUpdate fields (offsetIndex, lastOffset,
 * progressPercent, offsetUI, lastDatatime), which each call reads and advances. Images of 255
 * bytes or fewer are never sent.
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

public class BLEDatatubeFWUpdater {
	
	/**
	 * Looks up the reading by the connection's device address and writes the image length to the
	 * update-data characteristic to begin the transfer.
	 */
	public static void sendInit(BluetoothGatt gatt)
	{
		SensorReading reading = AllSensorReadings.GetSensorReadingByDeviceAddress(gatt.getDevice().getAddress());
		if(reading != null && reading.SR_FWUpdate.data != null && reading.SR_FWUpdate.data.length > 255){
			
			long lengt = reading.SR_FWUpdate.data.length;
			reading.SR_FWUpdate.offsetUI = "Initializing..";
			// The length is encoded by intToByteLSBArray with the argument 1.
			byte[] bLsb = SharedMethods.intToByteLSBArray(lengt,1);
			
			if (gatt != null)
			{
					BluetoothGattService s = gatt.getService(BLE_UUID.DECTO_STICK_SERVICE);
					BluetoothGattCharacteristic write = s.getCharacteristic(BLE_UUID.DECTO_STICK_CHARACTERISTIC_FIRMWARE_UPDATE_DATA);
					write.setValue(bLsb);
					gatt.writeCharacteristic(write);
			}
		}
	}
	
	/**
	 * Writes the same payload as the "05" status branch, intToByteLSBArray(0,7), to the
	 * update-data characteristic; a null reading is ignored.
	 */
	public static void sendActivate(SensorReading reading)
	{  
		if(reading != null)
		{
			BluetoothGattService s = reading.BluetoothGatt.getService(BLE_UUID.DECTO_STICK_SERVICE);
			BluetoothGattCharacteristic write = s.getCharacteristic(BLE_UUID.DECTO_STICK_CHARACTERISTIC_FIRMWARE_UPDATE_DATA);
			byte[] activate = SharedMethods.intToByteLSBArray(0,7);
			write.setValue(activate);
			reading.BluetoothGatt.writeCharacteristic(write);
		}
}
	
	/**
	 * Stamps lastDatatime and subscribes to the update-status characteristic, so later status
	 * changes arrive as notifications that feed UpdateDatatubeFirmwareCallback.
	 */
	public static void setNotifications(SensorReading reading){
		
		reading.SR_FWUpdate.lastDatatime = System.currentTimeMillis();
		if(reading.SR_FWUpdate.data != null && reading.SR_FWUpdate.data.length > 255){
			
			if(reading != null)
			{
				BluetoothGattService s = reading.BluetoothGatt.getService(BLE_UUID.DECTO_STICK_SERVICE);
				
				BluetoothGattCharacteristic c = s.getCharacteristic(BLE_UUID.DECTO_STICK_CHARACTERISTIC_FIRMWARE_UPDATE_STATUS);
				reading.BluetoothGatt.setCharacteristicNotification(c, true);
				// Enabling notification locally is not enough for BLE; the client configuration
				// descriptor must also be written on the device.
				BluetoothGattDescriptor desc = c.getDescriptor(BLE_UUID.CLIENT_CHARACTERISTIC_CONFIGURATION);
				desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				reading.BluetoothGatt.writeDescriptor(desc);

			}
		}
	}
	
	/**
	 * Handles one status change for the device behind gatt; _write is the characteristic that
	 * chunks and commands are written to.
	 */
	public static void UpdateDatatubeFirmwareCallback(BluetoothGatt gatt, BluetoothGattCharacteristic _write) 
	{
		if(Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0)
		{
			SensorReading reading = AllSensorReadings.GetSensorReadingByDeviceAddress(gatt.getDevice().getAddress());
			if(reading != null)
			{
				reading.SR_FWUpdate.lastDatatime = System.currentTimeMillis();
				if(reading.SR_FWUpdate.data != null && reading.SR_FWUpdate.data.length > 255)
				{
					// The first two hex characters of this status string choose the branch; a null
					// status means no notification has arrived yet.
					String updatestatus = reading.BLEDevice.DECTO_STICK_CHARACTERISTIC_FIRMWARE_UPDATE_STATUS_VALUE;
					if(updatestatus != null)
					{
						updatestatus = updatestatus.replace(" ", "");	
									
						// Status "00" means the device is ready, so the transfer starts by sending
						// the image length.
						if(updatestatus.substring(0, 2).equals("00")){
							sendInit(gatt);
						}
						else if(updatestatus.substring(0, 2).equals("03")){
							// Status "03" asks for the next chunk: offsetIndex is encoded in front
							// of up to 16 data bytes.
							byte[] sendcommand = SharedMethods.intToByteLSBArray(reading.SR_FWUpdate.offsetIndex, 2);
							int startIndex = reading.SR_FWUpdate.offsetIndex;
							int stopIndex = reading.SR_FWUpdate.offsetIndex + 16; //Split the data into pieces of 16 bytes.
							
							if (startIndex < reading.SR_FWUpdate.data.length)
							{
								byte[] databytes;
								// The last chunk can be short, e.g. with a 40-byte image and
								// offsetIndex 32, stopIndex is 48, so only bytes 32 to 39 are
								// copied.
								if (reading.SR_FWUpdate.data.length >= stopIndex) {
									databytes = Arrays.copyOfRange(reading.SR_FWUpdate.data, startIndex,stopIndex);
								} else {
									databytes = Arrays.copyOfRange(reading.SR_FWUpdate.data, startIndex,reading.SR_FWUpdate.data.length);
								}
								
								byte[] send = SharedMethods.concat(sendcommand, databytes);
								_write.setValue(send);
								gatt.writeCharacteristic(_write);
								
								reading.SR_FWUpdate.offsetIndex += 16;
								
								// Clamping keeps offsetIndex at most the image length, so in that
								// example it becomes 40 instead of 48.
								if(reading.SR_FWUpdate.offsetIndex > reading.SR_FWUpdate.data.length)
									reading.SR_FWUpdate.offsetIndex = reading.SR_FWUpdate.data.length;
								
								if(reading.SR_FWUpdate.lastOffset < reading.SR_FWUpdate.offsetIndex)
								{
									// offsetUI shows progressPercent before it is recomputed
									// below, so the text trails the real progress by one chunk.
									reading.SR_FWUpdate.offsetUI = "Updating BT Mate " + reading.SR_FWUpdate.progressPercent + "%";
									reading.SR_FWUpdate.lastOffset = reading.SR_FWUpdate.offsetIndex;
								}
								
								// Percent of the image sent so far, kept monotonic; in the 40-byte
								// example 40 * 100 / 40 gives 100.
								int p = (reading.SR_FWUpdate.offsetIndex * 100) / reading.SR_FWUpdate.data.length;
								if(p > reading.SR_FWUpdate.progressPercent){
									reading.SR_FWUpdate.progressPercent = p;
								}
							}
						}
						else if(updatestatus.substring(0, 2).equals("04")){ // the response is the offset we need to send back
							// Status "04" carries, in hex characters 2 to 7, the offset the device
							// wants next, so the status must be at least 8 characters long here.
							String offsetString = updatestatus.substring(2, 8);
							long offset = SharedMethods.StringHexLSBtoLong(offsetString);
							
							byte[] sendcommand = SharedMethods.intToByteLSBArray(offset, 2);
							int startIndex = (int) offset;
							
							int stopIndex = startIndex + 16; //Split the data into pieces of 16 bytes.
							
							// offsetIndex is moved past this chunk before sending, so a following
							// "03" continues after it.
							reading.SR_FWUpdate.offsetIndex = stopIndex;
							if (startIndex < reading.SR_FWUpdate.data.length)
							{
								byte[] databytes;
								if (reading.SR_FWUpdate.data.length >= stopIndex) {
									databytes = Arrays.copyOfRange(reading.SR_FWUpdate.data, startIndex,stopIndex);
								} else {
									databytes = Arrays.copyOfRange(reading.SR_FWUpdate.data, startIndex,reading.SR_FWUpdate.data.length);
								}
								
								byte[] send = SharedMethods.concat(sendcommand, databytes);
								_write.setValue(send);
								gatt.writeCharacteristic(_write);
								
								if(reading.SR_FWUpdate.offsetIndex > reading.SR_FWUpdate.data.length)
									reading.SR_FWUpdate.offsetIndex = reading.SR_FWUpdate.data.length;
								
								if(reading.SR_FWUpdate.lastOffset < reading.SR_FWUpdate.offsetIndex)
								{
									reading.SR_FWUpdate.offsetUI = "Updating BT Mate " + reading.SR_FWUpdate.progressPercent + "%";
									reading.SR_FWUpdate.lastOffset = reading.SR_FWUpdate.offsetIndex;
								}
								
								int p = (reading.SR_FWUpdate.offsetIndex * 100) / reading.SR_FWUpdate.data.length;
								if(p > reading.SR_FWUpdate.progressPercent){
									reading.SR_FWUpdate.progressPercent = p;
								}
							}
						} 
						else if(updatestatus.substring(0, 2).equals("05")){
							
							// Status "05" means the image is complete, so activate is written and
							// the user is told to restart the device.
							byte[] activate = SharedMethods.intToByteLSBArray(0,7);
							_write.setValue(activate);
							gatt.writeCharacteristic(_write);
						
							AllStaticVariables.NeedToNotifyAlarma = true;
							AllStaticVariables.NotificationWindowText = "BT Mate Firmware has been updated. Please restart BT Mate.";
							
							// Clearing the update state and deleting the reading after
							// disconnecting removes the device until it is scanned again.
							reading.SR_FWUpdate.clear();
							AllSensorReadings.DisconnectBLE_Device_DeleteReading(reading);
						}
						else if(updatestatus.substring(0, 2).equals("06")){
							
							// Status "06" carries a subcode in characters 2 and 3; "0601" restarts
							// from sendInit, while every other subcode clears the update and shows
							// an error text.
							if(updatestatus.substring(0, 4).equals("0601"))
							{
								sendInit(gatt); 
							}
							else if(updatestatus.substring(0, 4).equals("0602"))
							{
								reading.SR_FWUpdate.clear();
								reading.SR_FWUpdate.offsetUI = "Format Error.";
							}
							else if(updatestatus.substring(0, 4).equals("0603"))
							{
								reading.SR_FWUpdate.clear();
								reading.SR_FWUpdate.offsetUI = "Protocol Error.";
							}
							else if(updatestatus.substring(0, 4).equals("0604"))
							{
								reading.SR_FWUpdate.clear();
								reading.SR_FWUpdate.offsetUI = "System Error.";
							}
							else{
								reading.SR_FWUpdate.clear();
								reading.SR_FWUpdate.offsetUI = "Unknown Error." + updatestatus;
							}
						}
					}
					else
					{
						// No status yet, so subscribe first; the first notification will call back
						// into this method.
						setNotifications(reading);
					}
				}
			}	
		}		
	}	
}

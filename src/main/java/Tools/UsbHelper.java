/*
 * Manages the USB link to sensors whose vendor id is 11317: it registers a broadcast receiver for
 * attach, detach and permission events, opens the device, claims its bulk IN and OUT interfaces
 * and runs a background thread that polls the IN endpoint. Each packet read is routed by its first
 * two characters to refresh the shared sensor readings list, record the firmware version, or drive
 * a firmware upload that sends USBFirmwareUpdateStatic.data in 16-byte chunks. State is shared
 * through static holders such as DectoStatic, Lists and USBFirmwareUpdateStatic. ReadFromUsb must
 * run first, since the public send methods do nothing without an open connection and OUT endpoint.
 */
package Tools;

import DB.T_KnownDevicesHandler;

import GarteZo.DectoStatic;

import Models.KnownDevicesDBRow;
import Models.SensorReading;

import StaticVariables.AllStaticVariables;
import StaticVariables.Lists;
import StaticVariables.USBFirmwareUpdateStatic;

import Tools.Enums.SensorPacketCode;
import Tools.Enums.StatisticEventTypes;

import WebServices.Out.StatisticsSender;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UsbHelper {

	Context ctx;
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	PendingIntent mPermissionIntent;
	UsbManager mUsbManager;
	List<UsbDevice> devices = null;
	/**
	 * Static, so a later ReadFromUsb call on any instance interrupts and replaces the running poll
	 * thread instead of starting a second one.
	 */
	public static Thread ReaduUsbThread; 
	/**
	 * Interfaces and endpoints are filled by the endpoint search methods and claimed together in
	 * ReadFromUsb; every bulkTransfer in the class uses endpointIn or endpointOut.
	 */
	UsbInterface usbInterfaceIn;
	UsbInterface usbInterfaceIOut;
	UsbDeviceConnection usbconnection;
	UsbEndpoint endpointIn;
	UsbEndpoint endpointOut;
	
	/**
	 * One 64-byte buffer serves every read; the status line at the end of each loop pass shows its
	 * current content even when that pass read nothing.
	 */
	byte[] bytess = new byte[64];
	/**
	 * Timeout in milliseconds passed to every bulkTransfer, so each read or write blocks for at
	 * most 50 ms.
	 */
	int TIMEOUT = 50;
	/**
	 * Set from an update sync packet and placed in every chunk and status request; reset to null
	 * when an update ends with an error or ready packet.
	 */
	String deviceTypeAndSerial;
	
	/**
	 * Chunk bookkeeping for the firmware upload: offsetIndex is the next byte to send, and
	 * lastBytesSent flips once the tail of the image has gone out. All four are reset together
	 * when the update ends.
	 */
	int startIndex = 0;
	int stopIndex = 0;
	int offsetIndex = 0;
	boolean lastBytesSent = false;
	
	List<KnownDevicesDBRow> allKnownDevices;

	/**
	 * Poll loop body run by ReaduUsbThread; it exits once DectoStatic.IsUSBConnected turns false
	 * or the thread is interrupted.
	 */
	Runnable CommunicateWithUsb =new Runnable() {
		@Override
		public void run() {
			
			
			while(DectoStatic.IsUSBConnected && !Thread.currentThread().isInterrupted()){
				synchronized(this) {
		            try {
		            	USBFirmwareUpdateStatic.log="";
		    			
		    			// bulkTransfer returns the byte count read, or a negative value on failure
		    			// or timeout, so only reads longer than 30 bytes are parsed as a packet.
		    			if(usbconnection.bulkTransfer(endpointIn, bytess, bytess.length,TIMEOUT)>30){
					    	String rawData = SharedMethods.GetRawStringFromUsbBytes(bytess); 
					    	int indexOfComa  = rawData.indexOf(",");
					    	int indexOfSemicolon = rawData.indexOf(";");
					    	
					    	// The first two characters select the handler; the comma and semicolon
					    	// positions found above bound the fields each handler extracts.
					    	String packetCode=rawData.substring(0, 2);
					    	if(packetCode.equals(SensorPacketCode.SensorReport)){
					    		UpdateReadingsList(rawData);
					    	}
					    	if(packetCode.equals(SensorPacketCode.VersionResponse)){
					    		SetFirmwareVersion(rawData, indexOfComa,indexOfSemicolon);    		
					    	}
					    	if(packetCode.equals(SensorPacketCode.UpdateSync)){
				    			USBFirmwareUpdateStatic.log+="\nReading packet "+packetCode;

					    		// Characters from index 2 up to the comma identify the device; the
					    		// text between comma and semicolon is the offset the sensor asks
					    		// for next, so that chunk is sent at once.
					    		deviceTypeAndSerial = rawData.substring(2, indexOfComa);
				    			String askedOffset = rawData.substring(indexOfComa+1, indexOfSemicolon);
					    		SendDataToUsb(askedOffset);
					    	
					    	}
					    	if(packetCode.equals(SensorPacketCode.UpdateError)){
				    			USBFirmwareUpdateStatic.log+="\nReading packet "+packetCode;

					    		String error = rawData.substring(indexOfComa+1, indexOfSemicolon);
					    		// Each known error code maps to a user message, and any other code
					    		// is shown as unknown with its raw value; the update state is then
					    		// cleared so a new upload starts from offset zero.
					    		if(error.equals("01000000")){
				    				USBFirmwareUpdateStatic.offsetUI = "Init Error. Please try again.";
					    		}else if(error.equals("02000000")){
				    				USBFirmwareUpdateStatic.offsetUI = "Format Error. Device does not support this firmware.";
					    		}else if(error.equals("03000000")){
				    				USBFirmwareUpdateStatic.offsetUI = "Protocol Error.";
					    		}else if(error.equals("04000000")){
				    				USBFirmwareUpdateStatic.offsetUI = "System Error. Sensor fault.";
					    		}else{
					    			USBFirmwareUpdateStatic.offsetUI = "Unknown Error."+error ;
					    		}
				    			USBFirmwareUpdateStatic.clear();
				    			deviceTypeAndSerial = null;
				    			startIndex =0;stopIndex=0;offsetIndex=0;lastBytesSent=false;
					    	}
					    	if(packetCode.equals(SensorPacketCode.UpdateReady)){
				    			USBFirmwareUpdateStatic.log+="\nReading packet "+packetCode;

					    		//SEND PACKET FOR ACTIVE
				    			USBFirmwareUpdateStatic.log+="\nSending activating packet: UA"+rawData.substring(2, indexOfComa);
                                // The activate and reboot commands reuse the identifier from index
                                // 2 to the comma of the ready packet, and the update state is
                                // cleared between them so the loop stops sending chunks.
                                byte[] Activate = ("UA"+rawData.substring(2, indexOfComa)).getBytes();
				    			usbconnection.bulkTransfer(endpointOut, Activate, Activate.length,TIMEOUT) ;
				    			
				    			
						    		USBFirmwareUpdateStatic.updating = false;
				    				deviceTypeAndSerial = null;
					    			startIndex =0;stopIndex=0;offsetIndex=0;lastBytesSent=false;
					    			USBFirmwareUpdateStatic.clear();
						    		
						    		byte[] reboot = ("UB"+rawData.substring(2, indexOfComa)).getBytes();
					    			usbconnection.bulkTransfer(endpointOut, reboot, reboot.length,TIMEOUT) ;
				    			
						    		USBFirmwareUpdateStatic.offsetUI = "Update ready. Please reconnect sensor.";
						    		AllStaticVariables.NeedToNotifyAlarma = true;
						    		AllStaticVariables.NotificationWindowText = "Sensor Firmware has been updated. Please reconnect sensor.";
				    	            // The ready message stays visible for one second before being
				    	            // cleared; if the sleep is interrupted, the interrupt flag is
				    	            // set again so the while condition ends the loop.
				    	            try {
				    	            	Thread.sleep(1000);
				        		    	USBFirmwareUpdateStatic.offsetUI = "";
				    	            } catch (Exception e) {
				    	            	Thread.currentThread().interrupt();
				    	            }
					    	}
					    	if(packetCode.equals(SensorPacketCode.UpdateWaiting)){
				    			USBFirmwareUpdateStatic.log+="\nReading packet "+packetCode;

					    		//SEND REBOOT PACKET
							    byte[] reboot = ("UB"+rawData.substring(2, indexOfComa)).getBytes();
				    			usbconnection.bulkTransfer(endpointOut, reboot, reboot.length,TIMEOUT) ;
					    	}

		    			}
		    			
					    // While an update runs, every loop pass pushes one more chunk from the
					    // current offsetIndex, in addition to chunks sent in answer to sync
					    // packets; once the tail has gone out, each pass sends a UG status request
					    // instead.
					    if(USBFirmwareUpdateStatic.updating){
					    	if(lastBytesSent){

				    			byte[] seisund = ("UG"+deviceTypeAndSerial+"\n").getBytes(); 
				    			USBFirmwareUpdateStatic.log+="\nAll bytes sent. Asking update status. Sending: UG"+deviceTypeAndSerial;

				    			usbconnection.bulkTransfer(endpointOut, seisund, seisund.length,TIMEOUT) ;
					    	}else{
					    		SendDataToUsb(null);
					    	}
					    }
				    	
				    	String rawData = SharedMethods.GetRawStringFromUsbBytes(bytess); 
					    DectoStatic.AppUIStatus = ("Reading USB: "+rawData )+"\n"+System.currentTimeMillis(); 

		            } catch (Exception e) {
				    	// Any failure in a pass, such as a substring on a malformed packet, is
				    	// reduced to an ERROR status and the loop carries on with the next read.
				    	DectoStatic.AppUIStatus = ("ERROR"); 
		            	
		            }
		        }
			}
		}

	};

    /**
     * Drops USB-sourced readings from the shared list, stops the poll thread and closes the
     * connection; any exception is swallowed so the receiver paths that call this do not fail.
     */
    public void CloseUsbConnectionAndInteeruptThread(){
    	try{
    		for(int i=0; i< Lists.allSensorReadings.size();i++){
       			if(Lists.allSensorReadings.get(i).IsUSBDeviceReading ){
       				Lists.allSensorReadings.remove( Lists.allSensorReadings.get(i));
       			}
       		}
   			ReaduUsbThread.interrupt();

   			ReaduUsbThread=null;
    		usbconnection.close();
    	}catch(Exception ex){
    		
    	}
    }
    
	/**
	 * Registering the receiver here means the instance starts reacting to USB broadcasts as soon
	 * as it is built; UnregisterUSBReciever undoes this.
	 */
	public UsbHelper(Context context) {
		ctx=context;
		CreateAskUsbPermissionIntent();
	}
	public void CreateAskUsbPermissionIntent(){
		// The permission request broadcasts this custom action, which the receiver below handles
		// to start reading once access is granted.
		mPermissionIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION_USB_PERMISSION), 0);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        ctx.registerReceiver(mUsbReceiver, filter);

	}
	public void UnregisterUSBReciever(){
        try{
        	ctx.unregisterReceiver(mUsbReceiver);
        }catch(Exception ex){
        	ex.printStackTrace();
        }

	}
    /**
     * Snapshots the attached devices, then for each one with the expected vendor id requests
     * permission and opens it straight away. The poll loop only runs while
     * DectoStatic.IsUSBConnected is true, so a first open before the grant may stop at once; the
     * grant path sets the flag and reopens.
     */
    public void AskForPermissionIfNeeded(){
    	 DectoStatic.AppUIStatus ="Asking permission";
    	
    	if (mUsbManager != null) {
    		mUsbManager = null;
	    }
	    mUsbManager =(UsbManager) ctx.getSystemService(Context.USB_SERVICE);
	    	
	    SetUsbDevice();

	    if (!(devices == null) && !(devices.size() <= 0)) {
		    for (UsbDevice device : devices) {
			     if (device != null && device.getVendorId()==11317) {
				    try {
			            mUsbManager.requestPermission(device, mPermissionIntent);
			            ReadFromUsb(device);
				    	}catch(Exception eee){
				    		eee.printStackTrace();
					    	Log.d("READ FROM USB", eee.getMessage());
				    		DectoStatic.AppUIStatus = "eee: "+ " " + eee.getMessage();
				    	}
			        }
		        }
	    	}
    }
    

	/**
	 * Rebuilds the devices list from the manager's current device map; on failure the list may be
	 * left new and partly filled, and the error is shown in the UI status.
	 */
	public void SetUsbDevice(){ 
		try{
    	    HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            devices = new ArrayList<UsbDevice>();

            while(deviceIterator.hasNext()){
                UsbDevice devicee = deviceIterator.next();
                devices.add(devicee);
            }            
		}catch(Exception eee){
			DectoStatic.AppUIStatus = "GetDeviceError: " + eee.getMessage()+"\n";
		}
	}  
	
	/**
	 * Reports whether any USB device at all is attached, without checking the vendor id; any
	 * failure yields false.
	 */
	public boolean IsUsbDevicePreset() {
		if (mUsbManager != null) {
    		mUsbManager = null;
	    }
	    mUsbManager =(UsbManager) ctx.getSystemService(Context.USB_SERVICE);
	    boolean ispreset = false;	    
	    try{
    	    HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            if(deviceIterator.hasNext()){
            	ispreset = true;
            }
	    }catch(Exception eee){
	    }

		return ispreset;
	
	}
	
	/**
	 * Opens the device, closing any previous connection first, claims both bulk interfaces with
	 * force and starts a fresh poll thread, interrupting an existing one. Endpoints found for an
	 * earlier device stay in the fields, and a null OUT interface is searched only when it is
	 * missing.
	 */
	public void ReadFromUsb(UsbDevice device){
		boolean forceClaim = true;
	    
		SetUsbDeviceEndpointIn(device);
    	
		try{			
    		SetUsbDevice();
    		
    		if(usbconnection != null) usbconnection.close();
    		usbconnection =mUsbManager.openDevice(device);
    		
    		if(usbInterfaceIn == null){
        		SetUsbDeviceEndpointIn(device);
    		}
    		if(usbInterfaceIOut == null){
    			SetUsbDeviceEndpointOut(device);
    		}
			
    		usbconnection.claimInterface(usbInterfaceIn, forceClaim);
    		usbconnection.claimInterface(usbInterfaceIOut, forceClaim);
    		
    		
	        if(ReaduUsbThread==null){
	        	DectoStatic.AppUIStatus = "Starting new ReaduUsbThread";
	        	ReaduUsbThread =new Thread(CommunicateWithUsb);
	        	ReaduUsbThread.start();
	        }else{
	        	ReaduUsbThread.interrupt();
	        	ReaduUsbThread=null;
	        	ReaduUsbThread =new Thread(CommunicateWithUsb);
	        	ReaduUsbThread.start();
    			DectoStatic.AppUIStatus = "Starting new ReaduUsbThread AGAIN     "+ ReaduUsbThread.isAlive();

	        }
	        
	        
	    	
		}catch(Exception eee){
			DectoStatic.AppUIStatus = "ReadFromUsb Error: "+eee.getMessage();
		}
	}
	
	public void SetUsbDeviceEndpointIn(UsbDevice device) {
		try{
	        // Scans every interface and endpoint without stopping, so when several bulk IN
	        // endpoints exist, the last one found is kept.
	        for(int i=0;i< device.getInterfaceCount();i++){ 
	        	UsbInterface interf = device.getInterface(i);      
	        	for(int j=0; j < interf.getEndpointCount(); j++){ 
		        	UsbEndpoint endp = interf.getEndpoint(j);
		        	if(endp.getDirection() == UsbConstants.USB_DIR_IN &&
			        		endp.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
			        		usbInterfaceIn = interf;
				        	endpointIn = endp;
			        }
	        	}
	        }
		}catch (Exception eee) {
	    	 
	     }
	}
	public void SetUsbDeviceEndpointOut(UsbDevice device) {
		try{
	        // Same scan as the IN search but for bulk OUT; the last match wins and errors leave
	        // the fields unchanged.
	        for(int i=0;i< device.getInterfaceCount();i++){ 
	        	UsbInterface interf = device.getInterface(i);      
	        	for(int j=0; j < interf.getEndpointCount(); j++){ 
		        	UsbEndpoint endp = interf.getEndpoint(j);
		        	if(endp.getDirection() == UsbConstants.USB_DIR_OUT &&
			        		endp.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
			        		usbInterfaceIOut = interf;
				        	endpointOut = endp;
			        }
	        	}
	        }
		}catch (Exception eee) {
	    	 
	     }
	}
	/**
	 * Writes two SR commands back to back, the first ending in 01 and the second in 00; with no
	 * connection or OUT endpoint it silently does nothing.
	 */
	public void StartAlcoMeasuring() {
		
		if((usbconnection!=null) && (endpointOut!=null)){
			///SEND START MEASURING COMMAND
		    byte[] startmeasuring = "SR00000000000000000000,00000000000001\n".getBytes();
            usbconnection.bulkTransfer(endpointOut, startmeasuring, startmeasuring.length,TIMEOUT) ;
		    
		    byte[] startmeasuringclick = "SR00000000000000000000,00000000000000\n".getBytes();
            usbconnection.bulkTransfer(endpointOut, startmeasuringclick, startmeasuringclick.length,TIMEOUT) ;
		    
		}
	}
	/**
	 * The reply arrives in the poll loop as a version response, which records the version and then
	 * sends an SG status request.
	 */
	public void GetUsbFirmwarteVersion() {
		if((usbconnection!=null) && (endpointOut!=null)){
			///SEND FIRMWARE VERSION REQUEST

			byte[] versionGet = "VG00000000000000000000\n".getBytes();
            usbconnection.bulkTransfer(endpointOut, versionGet, versionGet.length,TIMEOUT) ;

		    
		}
	
	}

	
	/**
	 * Starts an upload by sending UI with the image length, taken from a four-byte array built by
	 * intToByteLSBArray_4Bytes and rendered by GetByteString with spaces removed.
	 * USBFirmwareUpdateStatic.data must be set first, and the chunks follow in answer to the
	 * sensor's sync packets.
	 */
	public void StartFirmwareUpdate(){
		if((usbconnection!=null) && (endpointOut!=null)){
	    	USBFirmwareUpdateStatic.log+="\nStarting update";
		    long lengt = USBFirmwareUpdateStatic.data.length;

		    byte[] size = SharedMethods.intToByteLSBArray_4Bytes(lengt);
			byte[] initCopmmand = ("UI00000000000000000000,"+SharedMethods.GetByteString(size).replace(" ", "")+"\n").getBytes();

			usbconnection.bulkTransfer(endpointOut, initCopmmand, initCopmmand.length,TIMEOUT) ;

			
		}

	}

	
	/**
	 * Sends one chunk: a non-null asked offset replaces offsetIndex, otherwise the running offset
	 * is used. For a 100-byte image and offset 32, bytes 32 to 47 are sent and offsetIndex becomes
	 * 48, giving 48 percent; for a 40-byte image at offset 32, stopIndex 48 exceeds the length, so
	 * bytes 32 to 39 go out, lastBytesSent is set and the UI shows 40/40 bytes.
	 */
	private void SendDataToUsb( String askedOffset) {
		if(askedOffset!=null){
	    	offsetIndex =(int) SharedMethods.StringHexLSBtoLong(askedOffset);
		}

    	USBFirmwareUpdateStatic.log+="\nAsked offset="+askedOffset;
    	USBFirmwareUpdateStatic.log+="\nOffsetIndex="+String.valueOf(offsetIndex);

    	String ofset =SharedMethods.GetByteString(SharedMethods.intToByteLSBArray_4Bytes(offsetIndex)).replace(" ", "") ;

    	startIndex = offsetIndex;
    	stopIndex = startIndex+16;
    	byte[] databytes;
    	if(stopIndex<= USBFirmwareUpdateStatic.data.length){
    		databytes =Arrays.copyOfRange( USBFirmwareUpdateStatic.data,startIndex,stopIndex);
    	   	USBFirmwareUpdateStatic.log+="\nBytes="+databytes;

    	}else{
        	lastBytesSent = true;
	    	ofset =SharedMethods.GetByteString(SharedMethods.intToByteLSBArray_4Bytes(startIndex)).replace(" ", "") ;
	    	databytes =Arrays.copyOfRange( USBFirmwareUpdateStatic.data,startIndex, USBFirmwareUpdateStatic.data.length);
	    	USBFirmwareUpdateStatic.log+="\nLast Bytes="+databytes+ " from "+startIndex+" to "+USBFirmwareUpdateStatic.data.length;

    	}

    	String hexDatabytes= SharedMethods.GetByteString(databytes).replace(" ", "");
		// Frame layout: UD, device identifier, a comma, the offset as hex text, then the chunk as
		// hex text, ended by a newline.
		byte[] send = ("UD" + this.deviceTypeAndSerial + "," + ofset +hexDatabytes+"\n").getBytes();
    	USBFirmwareUpdateStatic.log+="\nSending:UD" + this.deviceTypeAndSerial + "," + ofset +hexDatabytes+"\n";
		usbconnection.bulkTransfer(endpointOut, send, send.length,TIMEOUT) ;
    	USBFirmwareUpdateStatic.log+="\nOffsetIndex="+String.valueOf(offsetIndex)+" has been sent to sensor.";

		offsetIndex=offsetIndex+16;
    	USBFirmwareUpdateStatic.log+="\nOffsetIndex increased by 16 OffsetIndex="+String.valueOf(offsetIndex);

	    // The UI text and the progress percent only move forward, so a sync packet that asks for
	    // an earlier offset does not make the shown progress drop.
	    if(USBFirmwareUpdateStatic.lastOffset<offsetIndex){
	    	int i= offsetIndex;
	    	if(lastBytesSent){
	    		i= USBFirmwareUpdateStatic.data.length;
	    	}
	        USBFirmwareUpdateStatic.offsetUI = String.valueOf("Uploading: "+USBFirmwareUpdateStatic.data.length)+"/"+ String.valueOf(i)+ " bytes";
	        USBFirmwareUpdateStatic.lastOffset = offsetIndex;
	    }
	    int p = (offsetIndex*100)/USBFirmwareUpdateStatic.data.length;
	    if(p> USBFirmwareUpdateStatic.progressPercent){
	    	USBFirmwareUpdateStatic.progressPercent = p;
	    }
	
		
	}

	/**
	 * The four characters before the semicolon are split into two pairs and swapped: 0312 becomes
	 * 12.03. The version is stored on the first USB reading only, and an SG status request
	 * follows.
	 */
	private void SetFirmwareVersion(String rawData, int indexOfComa, int indexOfSemicolon) {

    	String fwVer = rawData.substring(indexOfSemicolon-4, indexOfSemicolon);
    	String fwVersion =(fwVer.substring(2, 4))+"."+fwVer.substring(0, 2); 
    	if(Lists.allSensorReadings!=null && Lists.allSensorReadings.size()>0){
    		for(int i=0; i< Lists.allSensorReadings.size();i++){
    			if(Lists.allSensorReadings.get(i).IsUSBDeviceReading ){
    				Lists.allSensorReadings.get(i).SensorFWVersion = fwVersion;
    				break;
    			}
    		}
    	}
		SendStatusGet(rawData, indexOfComa);
	
	}

	private void SendStatusGet(String rawData ,int indexOfComa) {

		// The serial sent with SG is taken from index 6 to the comma, unlike the update commands,
		// which start at index 2.
		String serial = rawData.substring(6, indexOfComa);
		byte[] getstatus = ("SG"+serial+"\n").getBytes(); 
   	    usbconnection.bulkTransfer(endpointOut, getstatus, getstatus.length,TIMEOUT) ;
	
	}

    
    
    
    
	/**
	 * Works only for a logged-in eligible user. An existing USB reading is refreshed from the
	 * packet and asks for the version once while none is known; otherwise one new reading is
	 * built, given the next id and offered to AddToListIfCan.
	 */
	private void UpdateReadingsList(String rawData) {
		if(DUserManager.LoggedInUser!=null && DUserManager.LoggedInUser.IsEligable()) { 
			
		      if(Lists.allSensorReadings!=null && Lists.allSensorReadings.size()>0){	    	  
		    	  for(int i=0; i< Lists.allSensorReadings.size();i++){
		    		 

		    		  if(Lists.allSensorReadings.get(i).IsUSBDeviceReading ){
		    				Lists.allSensorReadings.get(i).PopulatethisValuesFromUSB(rawData);
		    				if(Lists.allSensorReadings.get(i).SensorFWVersion == null){
		    					GetUsbFirmwarteVersion();//Request sensor FW version
		    				}
		    				break;
		    		  }
		    		  // Reached for an entry that is not a USB reading; if no USB reading exists
		    		  // anywhere in the list, one is added and the scan stops, so at most one is
		    		  // added per packet.
		    		  if(!IsUSBExistsInList()){
		    				SensorReading sensorReading  = new SensorReading();
		    				sensorReading.PopulatethisValuesFromUSB(rawData);
			    			sensorReading.Id = DectoStatic.SensorReadingsId++;
			    			AddToListIfCan(sensorReading);
 
			      			break;
			      		}
				     }
			      	}else{    
				    	    SensorReading sensorReading  = new SensorReading();
				    	    sensorReading.PopulatethisValuesFromUSB(rawData);
			    			sensorReading.Id = DectoStatic.SensorReadingsId++;
			    			AddToListIfCan(sensorReading);
				      						
			      	}
				    
			      	// The connected event is logged once per attach, since the attach broadcast
			      	// sets this flag and it is cleared here after queueing.
			      	if(DectoStatic.SendUsbConnectedEventLog){
			    	    for(int i=0; i<Lists.allSensorReadings.size();i++){
			    	    	if(Lists.allSensorReadings.get(i).IsUSBDeviceReading ){
			    	    		
			    				StatisticsSender statistic =new StatisticsSender(ctx);
					        	statistic.EnqueueUsageStatistic(StatisticEventTypes.SensorConnectedUSB, Lists.allSensorReadings.get(i));
						        DectoStatic.SendUsbConnectedEventLog = false;
			    	    	}
			    	    	
			    		 } 

			      	}
			       
		       // Marking the link connected keeps the poll loop's while condition true for later
		       // passes.
		       DectoStatic.IsUSBConnected =true;

			}
	
		
	}

	/**
	 * An unknown serial is saved as a known device only when the user may add one; if not, the
	 * reading is dropped. Whether known or newly saved, the reading is added only for a logged-in
	 * eligible user.
	 */
	private void AddToListIfCan(SensorReading sensorReading) {
			T_KnownDevicesHandler knownDevices = new T_KnownDevicesHandler(ctx);
			allKnownDevices = knownDevices.GetAllKnownDevices();
			
			boolean isKnown=false;
			if(allKnownDevices!=null){
				for(KnownDevicesDBRow device:allKnownDevices){
		 	    	   if(sensorReading.Sensor_Serial.equals(device.DeviceSerial)){
		 	    		  isKnown=true; 
		 	    	   }
				}
			}
			if(!isKnown){
				if(DUserManager.LoggedInUser!=null){
					if(DUserManager.LoggedInUser.CanAddKnownSensor()){
						T_KnownDevicesHandler knownSensorHandler = new T_KnownDevicesHandler(ctx);
						knownSensorHandler.CreateKnownDeviceRow(sensorReading.Sensor_Serial, sensorReading.Sensor_Type);
					}else{
						return;
					}
				}
			}
 	    	 
	    	   
		if(DUserManager.LoggedInUser!=null && DUserManager.LoggedInUser.IsEligable()){
 	    	Lists.allSensorReadings.add(sensorReading);
		}
		
	}

	/**
	 * True as soon as any reading in the shared list came from USB; a null or empty list gives
	 * false.
	 */
	private boolean IsUSBExistsInList() {
	    		  if(Lists.allSensorReadings!=null && Lists.allSensorReadings.size()>0){
			    	   for(int i=0; i< Lists.allSensorReadings.size();i++){
			    			if(Lists.allSensorReadings.get(i).IsUSBDeviceReading ){
			    				return true;
			    			}
			    	   }
			      }
			
	    return false;
	}
	
	/**
	 * Every broadcast flags the UI for refresh before the action is checked.
	 */
	public  BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        DectoStatic.UpdateUI =true;

	        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
	        	// A fresh attach clears any unfinished update state and arms the one-time
	        	// connected event, then opens devices from the last snapshot that match the vendor
	        	// id.
	        	USBFirmwareUpdateStatic.clear();
	        	DectoStatic.SendUsbConnectedEventLog = true;
	        	if (!(devices == null) && !(devices.size() <= 0)) {
	        	    for (UsbDevice device : devices) {
	        	        if (device != null && device.getVendorId()==11317) {
	        	            ReadFromUsb(device);
	        	        }
	        	    }
	        	}
	        }
	        else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
	        	// Each USB reading queues a disconnect event before the flag is cleared and the
	        	// connection closed, because the close step removes those readings from the list.
	        	SensorReading rd = new SensorReading();
	    	    for(int i=0; i<Lists.allSensorReadings.size();i++){
    	    		if(Lists.allSensorReadings.get(i).IsUSBDeviceReading ){
    	    			
    	    	    	rd=Lists.allSensorReadings.get(i);
    	    	    	
    	    	    	StatisticsSender statistic =new StatisticsSender(ctx);
			        	statistic.EnqueueUsageStatistic(StatisticEventTypes.SensorDisconnectedUSB, rd);
    	    		}
    	    	    	
    	    	 } 
	        	DectoStatic.IsUSBConnected =false;
	        	DectoStatic.UsbAttachedCounter=0;
	        	CloseUsbConnectionAndInteeruptThread(); 
	        }
	       

	        if (ACTION_USB_PERMISSION.equals(action)) {
	            synchronized (this) {

	                // The grant sets the connected flag before opening, so the new poll thread's
	                // loop condition is true; only matching devices the manager confirms access to
	                // are opened. A denial marks the link disconnected and tears it down.
	                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
	                		DectoStatic.IsUSBConnected =true;
	                		DectoStatic.AppUIStatus ="Getting USB Permission";
	 	        	    if (!(devices == null) && !(devices.size() <= 0)) {
	 	        		    for (UsbDevice device : devices) {
	 	        		        if (device != null && device.getVendorId()==11317
	 	        		        		&& mUsbManager != null && mUsbManager.hasPermission(device)) {
	 	        		        	DectoStatic.AppUIStatus ="Reading from device" + device.getDeviceName();
	 	        		            ReadFromUsb(device);
	 	        		        }
	 	        		    }
	 	        		}

	                }
	                else {
	                	DectoStatic.IsUSBConnected =false;
	                	CloseUsbConnectionAndInteeruptThread(); 

	                }
	            }
	           
	        }

	    }
	};
	
}

/*
 * Static helpers over the shared Lists.allSensorReadings list: two lookups and one removal. Both
 * lookups scan the list in order and return the first match, or null when nothing matches or the
 * list is null or empty. The address lookup skips entries that have no BLEDevice or no
 * BluetoothDevice. The removal queues a disconnect statistic, marks the device disconnected, drops
 * its BluetoothDevice and closes any GATT connection. It then removes the reading from the list
 * and sets DectoStatic.UpdateUI.
 */
package Extensions;

import GarteZo.DectoStatic;

import Models.SensorReading;

import StaticVariables.Lists;

import Tools.Enums.StatisticEventTypes;

import WebServices.Out.StatisticsSender;

public class AllSensorReadings {


    public static SensorReading GetSensorReadingByDeviceAddress(String deviceAddress){

        if(Lists.allSensorReadings!=null && Lists.allSensorReadings.size()>0){
            for (int i = 0; i < Lists.allSensorReadings.size() ; i++) {
                // The address is compared with equals, so the match is exact and case-sensitive.
                if(Lists.allSensorReadings.get(i).BLEDevice!=null && Lists.allSensorReadings.get(i).BLEDevice.BluetoothDevice!=null
                        && Lists.allSensorReadings.get(i).BLEDevice.BluetoothDevice.getAddress().equals(deviceAddress)){
                    return Lists.allSensorReadings.get(i);
                }

            }
        }

        return null;
    }

    public static SensorReading GetSensorReadingById(int Id){

        if(Lists.allSensorReadings!=null && Lists.allSensorReadings.size()>0){
            for (int i = 0; i < Lists.allSensorReadings.size() ; i++) {
                if(Lists.allSensorReadings.get(i).Id == Id ){
                    return Lists.allSensorReadings.get(i);
                }

            }
        }

        return null;
    }



    /**
     * Returns false only for a null reading. Otherwise it returns true after the reading is
     * removed.
     */
    public static boolean DisconnectBLE_Device_DeleteReading(SensorReading r){

        boolean b = true;

        if(r!=null) {
            // The statistic is queued first, while r still has its BLEDevice fields set.
            final StatisticsSender sender = new StatisticsSender(DectoStatic.MainContext);
            sender.EnqueueUsageStatistic(StatisticEventTypes.BTMateDisconnected,r);


            if(r.BLEDevice!=null){
                r.BLEDevice.IsConnected = false;
                r.BLEDevice.BluetoothDevice = null;
            }

            if (r.BluetoothGatt != null) {
                r.BluetoothGatt.close();
                r.BLEDevice.IsConnected = false;
                Lists.allSensorReadings.remove(r);
                DectoStatic.UpdateUI = true;
            } else {
                Lists.allSensorReadings.remove(r);
                DectoStatic.UpdateUI = true;
            }
        }else{
            b = false;
        }

        return b;
    }

}

/*
 * Syncs the known-devices list with the server according to the user's role: additional users
 * fetch the list by their server id, and other users send their local rows. Without a logged-in
 * user, neither call does anything.
 */
package Tools;

import DB.T_KnownDevicesHandler;

import GarteZo.DectoStatic;

import Models.KnownDevicesDBRow;

import WebServices.In.KnownDevicesReader;
import WebServices.Out.KnownDevicesInfoSender;

import java.util.List;

public class KnowDevicesManager {
    /**
     * Created when the class is first used, so DectoStatic.MainContext must already be set by
     * then.
     */
    private static T_KnownDevicesHandler knownDevicesHandler =  new T_KnownDevicesHandler(DectoStatic.MainContext);
    public static void GetKnownDevicesFromServer(){
        if(DUserManager.LoggedInUser!=null){
            if(DUserManager.LoggedInUser.IsAddtionalUser){
                KnownDevicesReader reader = new KnownDevicesReader();
                reader.GetKnownDevices(DUserManager.LoggedInUser.Server_Id);
            }
        }
    }
    public static void SendKnownDevicesListToServer(){
        if(DUserManager.LoggedInUser!=null){
            if(!DUserManager.LoggedInUser.IsAddtionalUser){
                List<KnownDevicesDBRow> myknowndevices = knownDevicesHandler.GetAllKnownDevices();
                KnownDevicesInfoSender.SendKnownDevicesToServer(DUserManager.LoggedInUser,myknowndevices);
            }
        }
    }
}

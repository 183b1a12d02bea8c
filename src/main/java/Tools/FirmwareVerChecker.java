/*
 * Decides whether the firmware version published for a sensor or datatube type is newer than a
 * device's dotted version, by stripping the dots and comparing the four remaining characters as
 * one hexadecimal number.
 */
package Tools;

import Helpers.FirmwareVerCheckerHelper;

public class FirmwareVerChecker {

    private static boolean isEnabled = true;

    public static boolean CheckIfNewerSensorVersion(String oldFWVer, String sensorType){
        boolean isNewer = false;

        String verOld = oldFWVer.replace(".","");
        String verNew = FirmwareVerCheckerHelper.GetSensorFirmwareVersionBySensorType(sensorType);

        // Example: 1.2.0.A becomes 120A (4618), so a published 120B (4619) is newer. Wrong lengths
        // or 0000 on either side give false, and non-hex characters make parseLong throw.
        if(verOld.length() == 4 && verNew.length() == 4 && !verOld.equals("0000") && !verNew.equals("0000")) {

            long oldV = Long.parseLong(verOld, 16);
            long newV = Long.parseLong(verNew, 16);

            if (newV > oldV)
                isNewer = true;

        }
        return isNewer;
    }

    public static boolean CheckIfNewerDatatubeVersion(String oldFWVer, String datatubeType){
        boolean isNewer = false;

        String verOld = oldFWVer.replace(".","");
        String verNew = FirmwareVerCheckerHelper.GetDatatubeFirmwareVersionByDatatubeType(datatubeType);

        if(verOld.length() == 4 && verNew.length() == 4 ){
            long oldV = Long.parseLong(verOld, 16);
            long newV = Long.parseLong(verNew, 16);

            if (newV > oldV)
                isNewer = true;

        }
        return isNewer;
    }

}

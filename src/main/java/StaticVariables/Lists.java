/*
 * Central static lists shared across the app. Init creates each list that is still null and leaves
 * lists that already exist as they are, so repeated calls keep the existing contents.
 */
package StaticVariables;

import DTO.ThemesDTO;
import DTO.TruthOrDareDTO;

import Models.SensorReading;

import Resources.AlcoBACText;
import Resources.Subscription;
import Resources.TongueTwister;

import java.util.ArrayList;

public class Lists {
    public static ArrayList<SensorReading> allSensorReadings;
    public static ArrayList<String> StatisticsQueue;
    public static ArrayList<TongueTwister> Twisters;
    public static ArrayList<AlcoBACText> DrunkLevelTexts;
    public static ArrayList<ThemesDTO> themesDTOs;
    public static ArrayList<TruthOrDareDTO> truthOrDareDTOs;

    public static ArrayList<Subscription> allSubscriptionses;

    public static void Init(){
        if (allSensorReadings == null) {
            allSensorReadings= new ArrayList<SensorReading>();
        }
        if (StatisticsQueue == null) {
            StatisticsQueue= new ArrayList<String>();
        }
        if (Twisters == null) {
            // Only the twister list is loaded from the database here, and only on first creation;
            // InitTwistersList replaces the empty list just assigned.
            Twisters= new ArrayList<TongueTwister>();
            TongueTwister.InitTwistersList();
        }
        if (DrunkLevelTexts == null) {
            // Drunk-level texts start empty here and are not loaded by Init.
            DrunkLevelTexts= new ArrayList<AlcoBACText>();
        }
        if (allSubscriptionses == null) {
            allSubscriptionses= new ArrayList<Subscription>();
        }
        if (themesDTOs == null) {
            themesDTOs= new ArrayList<ThemesDTO>();
        }
        if (truthOrDareDTOs == null) {
            truthOrDareDTOs= new ArrayList<TruthOrDareDTO>();
        }
    }
}

/*
 * Holds a drunk-level text row and picks a random text for a point level from the shared
 * Lists.DrunkLevelTexts list. GetRandomTextByBAC filters that list through GetSortedTextsList,
 * then draws one index from the matches. The list must be non-null before a draw; the deprecated
 * InitDrunkLevelTexts fills it from the database handler.
 */
package Resources;

import DB.T_DrunkTextsHandler;

import GarteZo.DectoStatic;

import StaticVariables.Lists;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class AlcoBACText {
        public long id;
        public String Text;
        public String Language;
        public int PointLevel;
        public long Server_Id;

        @Deprecated
        public static void InitDrunkLevelTexts(){
                T_DrunkTextsHandler DrunkTextHanlder = new T_DrunkTextsHandler(DectoStatic.MainContext);
                Lists.DrunkLevelTexts = DrunkTextHanlder.GetAllTexts();
        }

        /**
         * Level 0 returns an empty string at once. With no matches, Math.max keeps the nextInt
         * bound at 1 so it does not throw, and the result is an empty string. With three matches,
         * nr falls in 0..2 and the loop returns that entry.
         */
        public static String GetRandomTextByBAC(int pointLevel) {
            String text = "";
            if(pointLevel == 0){
                return"";
            }
            ArrayList<AlcoBACText> AllTexts = GetSortedTextsList(pointLevel);
            Random r = new Random();
            int nr = r.nextInt(Math.max(AllTexts.size(), 1));
            if (AllTexts.size() > 0) {
                for (int i = 0; i < AllTexts.size(); i++) {
                    if (i == nr) {
                        return AllTexts.get(i).Text;
                    }
                }
                Log.d("GetRandomTextByBACR", "DID NOT FIND ANY, Random: " + nr);
                text = "";
            } else {
                Log.d("GetRandomTextByBAC", "DID NOT FIND ANY, Random: " + nr);
                text = "";
            }
            return text;

        }


    /**
     * Despite the name, it only filters by PointLevel and keeps the source order;
     * Lists.DrunkLevelTexts must not be null.
     */
    private static ArrayList<AlcoBACText> GetSortedTextsList(int pointLevel) {
        ArrayList<AlcoBACText> AllTexts = new ArrayList<AlcoBACText>();

        for (int i = 0; i < Lists.DrunkLevelTexts.size(); i++) {
            if (Lists.DrunkLevelTexts.get(i).PointLevel == pointLevel) {
                AllTexts.add(Lists.DrunkLevelTexts.get(i));
            }
        }
        return AllTexts;
    }

}

/*
 * Holds a tongue twister row and serves random twisters, filtered by language and level, from the
 * shared Lists.Twisters list. InitTwistersList loads that list from the database handler.
 * SelectedLevel stores the current difficulty and starts at Level1.
 */
package Resources;

import DB.T_TwistersHandler;

import GarteZo.DectoStatic;

import StaticVariables.Lists;

import android.util.Log;

import com.raldario.app.full.R;

import java.util.ArrayList;
import java.util.Random;

public class TongueTwister {

    public long id;
    public String Text;
    public int Level;
    public String Language;
    public long Server_Id;

    public static int Level1 = 1;
    public static int Level2 = 2;
    public static int Level3 = 3;

    public static int SelectedLevel = Level1;

    public static void InitTwistersList(){
       T_TwistersHandler TwistersHandler = new T_TwistersHandler(DectoStatic.MainContext);
       Lists.Twisters = TwistersHandler.GetAllTwisters();
    }

    /**
     * The filtered list is built twice, once for the draw and once for the nextInt bound, and both
     * builds yield the same matches. With four matches, nr is 0..3 and the loop returns that
     * entry. Math.max keeps the bound at least 1, so an empty match set does not throw and instead
     * reaches the localized no-twisters string.
     */
    public static String GetRandomTwister(String language, int level) {
        ArrayList<TongueTwister> AllTwisters = GetSortedTwistersList(language,level);
        Random r= new Random();
        int nr = r.nextInt(Math.max(GetSortedTwistersList(language,level).size(), 1));
        Log.d("RANDOM NUMBER: ", String.valueOf(nr));
        for(int i=0;i < AllTwisters.size(); i++){
            if(i == nr) {
                return AllTwisters.get(i).Text;
            }
        }
        //EVERY DRAW FINDS ONE WHEN THERE ARE TWISTERS, OTHERWISE THE "NO TWISTERS" MESSAGE
        if(AllTwisters.size() > 0)
            return AllTwisters.get(0).Text;
        return DectoStatic.MainContext.getString(R.string.no_twisters_for_this_language);
    }

    /**
     * Language matching uses equals, so it is exact and case-sensitive; the result keeps the order
     * of Lists.Twisters.
     */
    public static ArrayList<TongueTwister> GetSortedTwistersList(String Language, int level){
        ArrayList<TongueTwister> twstrs = new ArrayList<TongueTwister>();

        for(int i=0; i<Lists.Twisters.size();i++){
            if(Lists.Twisters.get(i).Language.equals(Language) && Lists.Twisters.get(i).Level == level){
                twstrs.add(Lists.Twisters.get(i));
            }
        }
        return twstrs;
    }
}

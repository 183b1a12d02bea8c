/*
 * Holds a user's profile, eligibility expiry, themes, friends and active alco goal, and answers a
 * few yes-or-no questions from them.
 */
package Models;

import DTO.UserAlcoGoalDto;
import DTO.UserThemeDto;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class User {

    public long Id;
    public long Server_Id;
    public String Name;
    public String PhoneNumber;
    public String Email;
    public boolean EmailVisible;

    public boolean IsAddtionalUser;

    public String AvatarServerPath;
    public int AvatarRecourceId;
    public Uri AvatarImageUri;
    public boolean Is_Activated;
    public boolean Is_LoggedIn;

    public long Score;

    public int Gender=2;

    public String DateOfBirth;

    public UserAlcoGoalDto ActiveAlcoGoal;

    public long EligableUntilTimemillis;
    public long MasterUserEligibility;

    public String UserCodePartnerLogoUrl;

    public List<User> Friends;

    public boolean IsEligable(){
        // False once the current time reaches EligableUntilTimemillis, so the default of 0 reads
        // as not eligible.
        return (EligableUntilTimemillis > System.currentTimeMillis());
    }

    public boolean CanAddKnownSensor(){

        if(IsEligable()) return true;

        return false;
    }

    public ArrayList<UserThemeDto> themes;

    public boolean hasTheme(String fromWhere)
    {
        // themes and each theme_name must be non-null or this throws. Matching is exact and
        // case-sensitive, and an empty list gives false.
        for (UserThemeDto theme : themes)
        {
            if(theme.theme_name.equals(fromWhere)) return true;
        }

        return false;
    }

    public boolean hasActiveGoal() {
        // A goal is active only when it exists, is not done, and its set date is strictly before
        // now, so a goal dated in the future is not yet active.
        if(ActiveAlcoGoal!=null && !ActiveAlcoGoal.done && ActiveAlcoGoal.set_date.before(Calendar.getInstance().getTime())) return true;
        return false;
    }
}

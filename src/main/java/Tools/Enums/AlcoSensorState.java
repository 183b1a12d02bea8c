/*
 * Numeric alcohol-sensor state codes 0 to 4, and their conversion into localized text.
 */
package Tools.Enums;

import android.content.Context;

import com.raldario.app.full.R;

public class AlcoSensorState {
    public static long Idle = 0;
    public static long Starting = 1;
    public static long Warming = 2;
    public static long Blow = 3;
    public static long Done = 4;

    /**
     * Compares the code with each state in turn and returns the matching string resource from ctx;
     * for example, 3 gives R.string.Blow, and any code outside 0 to 4 gives an empty string.
     */
    public static String GetStringValueByType(long alcoType, Context ctx)
    {
        if(alcoType == Idle)
        return ctx.getString(R.string.Idle);
        else if(alcoType == Starting)
        return ctx.getString(R.string.Starting);
        else if(alcoType == Warming)
        return ctx.getString(R.string.Warming);
        else if(alcoType == Blow)
        return ctx.getString(R.string.Blow);
        else if(alcoType == Done)
        return ctx.getString(R.string.Done);
        else
            return "";
    }
}

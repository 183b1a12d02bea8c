/*
 * Styles a support ActionBar: enables the up arrow with a back icon, sets the background from a
 * colour resource read through DectoStatic.MainContext, and shows the title in black through an
 * HTML font tag. It also applies the app theme to the bar's themed context and removes elevation.
 * A null bar returns null, and any exception during styling is swallowed, returning the bar as far
 * as it got.
 */
package Tools;

import GarteZo.DectoStatic;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;

import com.raldario.app.full.R;

public class UIHelper {
    public static ActionBar InitActionBar(ActionBar actionbar, String title) {
        try {
            if (actionbar == null)
                return null;
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
            actionbar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(DectoStatic.MainContext, R.color.WHITE_transparent)));
            actionbar.setTitle(Html.fromHtml("<font color=\"black\">" + title + "</font>"));
            actionbar.getThemedContext().setTheme(R.style.AppTheme);
            actionbar.setElevation(0);
        } catch (Exception e) {
        }
        return actionbar;

    }
}

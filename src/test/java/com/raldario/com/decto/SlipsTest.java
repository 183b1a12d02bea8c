/*
 * Four separate checks of app behaviour. Picking Finnish in the language dialog must set Finnish
 * both as the default locale and in the settings screen's resources. Random draws of dares, BAC
 * texts and tongue twisters must always return something and spread evenly. A shared readings file
 * must be named with the current date, and the Bluetooth-off icon must follow the adapter state
 * after a refresh. drawerItem calls the activity's navigation handler directly, then lets queued
 * work run.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;

import DB.T_ReadingsHandler;

import Models.ReadingDBRow;

import Resources.AlcoBACText;
import Resources.AlcoTruthOrDares;
import Resources.TongueTwister;

import StaticVariables.Lists;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rules that plain slips in the code broke: language choice, random draws, file name, Bluetooth state. */
public class SlipsTest extends AppTestBase {

    private static void drawerItem(MainActivity main, int id) {
        // Unlike Steps.drawerItem, this goes straight to onNavigationItemSelected and does not
        // check that the item is visible.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        idleFor(100);
    }

    @Test
    public void choosingFinnishAppliesFinnish() {
        MainActivity main = launchApp();
        clearStarted();
        drawerItem(main, R.id.imgSettings);
        SettingsActivity settings = open(SettingsActivity.class);
        click(settings, R.id.tblrowLanguage);
        // Checked before the screen's recreate() runs: the host's recreate of a screen under a dialog is unreliable.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 6, 6);
        assertEquals("fi", Locale.getDefault().getLanguage());
        assertEquals("fi", settings.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void everyDrawFindsAnItemAndEachAsOften() {
        launchApp();
        // The en-US level-1 twister list must hold exactly two entries for the count below to mean
        // a fair split.
        waitFor(() -> Lists.truthOrDareDTOs.size() > 0 && Lists.DrunkLevelTexts.size() > 0
                && TongueTwister.GetSortedTwistersList("en-US", 1).size() == 2);
        for (int i = 0; i < 100; i++) {
            assertNotNull(AlcoTruthOrDares.GetRandom());
            // A BAC of 20 must map to a non-empty text on every one of the 100 draws.
            assertNotEquals("", AlcoBACText.GetRandomTextByBAC(20));
        }
        String first = TongueTwister.GetSortedTwistersList("en-US", 1).get(0).Text;
        int firstDrawn = 0;
        for (int i = 0; i < 2000; i++) {
            if (TongueTwister.GetRandomTwister("en-US", 1).equals(first)) firstDrawn++;
        }
        // Even: 1000 of 2000 (sd 22); the first taken for a missed draw too: 1333.
        assertTrue("first twister drawn " + firstDrawn + " of 2000", firstDrawn > 850 && firstDrawn < 1150);
    }

    @Test
    public void sharedFileIsNamedWithTheDate() {
        Application app = RuntimeEnvironment.getApplication();
        // With no network, the list is read from the local database, where the row is written
        // directly.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = launchApp();
        ReadingDBRow row = new ReadingDBRow();
        row.SensorType = "1";
        row.ReadingValue = "21.5;40.0;1013.0";
        row.Time_Millis = System.currentTimeMillis();
        new T_ReadingsHandler(main).CreateReadingDBRow(row);
        clearStarted();
        drawerItem(main, R.id.imgList);
        ReadingsListActivity list = open(ReadingsListActivity.class);
        ((ViewGroup) list.findViewById(R.id.listContainer)).getChildAt(0).performClick();
        // The date is taken before and after the click, so the test still passes if the day
        // changes during the share.
        String before = date(Calendar.getInstance());
        click(list, R.id.imgShare);
        String after = date(Calendar.getInstance());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        String name = ((Uri) ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        assertTrue(name, name.endsWith(before) || name.endsWith(after));
    }

    private static String date(Calendar c) {
        // Calendar months count from zero, hence the +1: a DAY_OF_MONTH of 5 and a MONTH of 2 give
        // a name starting "__5_3_", with no leading zeros.
        return "__" + c.get(Calendar.DAY_OF_MONTH) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.YEAR) + "_Readings.txt";
    }

    @Test
    public void bluetoothIconShowsTheAdapterState() {
        Application app = RuntimeEnvironment.getApplication();
        // Declares BLE support on the host before launch, with the adapter turned off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.disable();
        MainActivity main = launchApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgBtOff).getVisibility());
        adapter.enable();
        // Refresh makes the screen read the adapter state again, so the icon must be gone once the
        // adapter is enabled.
        click(main, R.id.imgRefresh);
        assertEquals(View.GONE, main.findViewById(R.id.imgBtOff).getVisibility());
    }
}

/*
 * Shows the app's settings screen: it loads stored values into the views and saves each change
 * back through the settings database handler. onCreate looks up the views, fills them from
 * SavedSettings, then wires the click listeners. Three on/off options toggle between the stored
 * True and False values, while the radius and language rows open pick-lists. Options missing from
 * storage get defaults written when the screen binds, except the radius, which is only displayed
 * as -50db. Choosing a language stores it, applies it again, recreates the activity so every label
 * is rebuilt, and starts two server reads for language-specific content.
 */
package com.raldario.com.decto;

import DB.T_SettingsHandler;

import Models.Settings;

import Resources.Language;
import Resources.SavedSettings;

import Tools.Enums.SettingsEnums;
import Tools.Enums.UrlsList;
import Tools.UIHelper;

import WebServices.In.AlcoTextsReader;
import WebServices.In.TruthOrDaresReader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SettingsActivity extends AppCompatActivity
{
    //DB
    private T_SettingsHandler dbHandler;
    /**
     * Filled once in onCreate with every stored setting from the handler, while the binding and
     * the listeners below look values up through SavedSettings.
     */
    private List<Settings> allSettings;

    //Controls
    private LinearLayout tblrowPhoneId;
    private LinearLayout tblrowAppVersion;
    private TextView txtPhoneIdtxt;
    private TextView txtAppVersiontxt;
    private LinearLayout tblrowGetMoreSensors;
    private LinearLayout tblrowLanguage;
    private TextView txtMaxFirstConnectRadius;
    private TextView txtLanguageTxt;
    private LinearLayout tblrowMaxFirstConnectRadius;
    private ImageView chkKeepLocalreadings;
    private LinearLayout tblrowKeepLocalReadings;
    private LinearLayout tblrowPolicy;
    private ImageView chkShowReadings;
    private ImageView chkPlaySounds;
    private LinearLayout tblrowShowReadingsOnMainView;
    private LinearLayout tblrowPlaySounds;
    //end controls

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //we need this always to be at the beggining
        Language.SetLanguage(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //DB
        dbHandler = new T_SettingsHandler(getApplicationContext());
        allSettings = dbHandler.GetAllSettings();

        // Must run before the two calls below, because both use the view fields, which stay null
        // until the lookups here assign them.
        InitViewControls();

        BindSettingValues();

        CreateButtonsEvents();

        // Sets up the action bar with the Settings string as its title; presses on its home button
        // reach onOptionsItemSelected.
        UIHelper.InitActionBar(this.getSupportActionBar(), getResources().getString(R.string.Settings));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
            // Only the home (up) button is handled, and it closes this screen; every item, home
            // included, is still passed to the superclass, whose result is returned.
            switch (item.getItemId())
            {
                //Here we need to declare identifier for each menu item on toolbar
                case android.R.id.home: //<this identifies home menu button of action bar
                    finish();
                    break;
            }

            return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up each view of this screen once; each cast assumes the id in activity_settings
     * belongs to that widget type, otherwise a ClassCastException is thrown here.
     */
    private void InitViewControls() {
        tblrowPhoneId = (LinearLayout) findViewById(R.id.tblrowPhoneId);
        tblrowAppVersion = (LinearLayout) findViewById(R.id.tblrowAppVersion);
        tblrowGetMoreSensors = (LinearLayout) findViewById(R.id.tblrowGetMoreSensors);
        tblrowLanguage = (LinearLayout) findViewById(R.id.tblrowLanguage);
        tblrowMaxFirstConnectRadius = (LinearLayout) findViewById(R.id.tblrowMaxFirstConnectRadius);
        tblrowKeepLocalReadings = (LinearLayout) findViewById(R.id.tblrowKeepLocalReadings);
        tblrowPolicy = (LinearLayout) findViewById(R.id.tblrowPolicy);
        tblrowShowReadingsOnMainView = (LinearLayout) findViewById(R.id.tblrowShowReadingsOnMainView);
        tblrowPlaySounds = (LinearLayout) findViewById(R.id.tblrowPlaySounds);

        txtPhoneIdtxt = (TextView) findViewById(R.id.txtPhoneIdtxt);
        txtAppVersiontxt = (TextView) findViewById(R.id.txtAppVersiontxt);
        txtMaxFirstConnectRadius = (TextView) findViewById(R.id.txtMaxFirstConnectRadius);
        txtLanguageTxt = (TextView) findViewById(R.id.txtLanguageTxt);

        chkKeepLocalreadings = (ImageView) findViewById(R.id.chkKeepLocalreadings);
        chkShowReadings = (ImageView) findViewById(R.id.chkShowReadings);
        chkPlaySounds = (ImageView) findViewById(R.id.chkPlaySounds);
    }

    /**
     * For each of the three switches, a stored value equal to True shows switch_on and any other
     * value shows switch_off. A missing setting is saved as True and shown on, so these options
     * default to enabled. The radius and language are shown as text, and the device id and version
     * are written as text.
     */
    private void BindSettingValues()
    {

        //reads
        Settings setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.ShowReadingOnMainView);
        if(setting != null)
        {
            if(setting.Value.equals(SettingsEnums.TrueFalseChoises.True))
            {
                chkShowReadings.setBackground(ContextCompat.getDrawable(this, R.drawable.switch_on));
            }
            else
            {
                chkShowReadings.setBackground(ContextCompat.getDrawable(this, R.drawable.switch_off));
            }
        }
        else
        {
            // First bind with no stored value: store True so storage agrees with the switch_on
            // image set next.
            dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.ShowReadingOnMainView, SettingsEnums.TrueFalseChoises.True);
            chkShowReadings.setBackground(ContextCompat.getDrawable(this, R.drawable.switch_on));
        }

        //Keep reads
        setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.KeepLocalReadings);
        if(setting != null)
        {
            if(setting.Value.equals(SettingsEnums.TrueFalseChoises.True))
            {
                chkKeepLocalreadings.setBackground(ContextCompat.getDrawable(this, R.drawable.switch_on));
            }
            else
            {
                chkKeepLocalreadings.setBackground(ContextCompat.getDrawable(this, R.drawable.switch_off));
            }
        }
        else
        {
            dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.KeepLocalReadings, SettingsEnums.TrueFalseChoises.True);
            chkKeepLocalreadings.setBackground(ContextCompat.getDrawable(this, R.drawable.switch_on));
        }

        //max radius
        setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.MaxFirstConnectRadius);
        if(setting != null)
        {
            // Label, a space, the stored value and the unit; a stored value of -80 would show as
            // the label followed by " -80db".
            txtMaxFirstConnectRadius.setText(getResources().getString(R.string.MaximumConnectRadius) + " " + setting.Value + "db");
        }
        else
        {
            // Unlike the switches, a missing radius is only displayed as -50db and nothing is
            // saved, so storage holds no radius until the user picks one.
            txtMaxFirstConnectRadius.setText(getResources().getString(R.string.MaximumConnectRadius) + " -50db");
        }
        //End max radius

        //sounds
        setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.PlaySounds);
        if(setting != null)
        {
            if(setting.Value.equals(SettingsEnums.TrueFalseChoises.True))
            {
                chkPlaySounds.setBackground(ContextCompat.getDrawable(this, R.drawable.switch_on));
            }
            else
            {
                chkPlaySounds.setBackground(ContextCompat.getDrawable(this, R.drawable.switch_off));
            }
        }
        else
        {
            dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.PlaySounds, SettingsEnums.TrueFalseChoises.True);
            chkPlaySounds.setBackground(ContextCompat.getDrawable(this, R.drawable.switch_on));
        }
        //end sounds

        //Language txt
        setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.Language);
        if(setting != null)
        {
            // The stored string is shown as it is; a stored language whose value is null leaves
            // the text as the layout defines it.
            if (setting.Value != null)
            {
                txtLanguageTxt.setText(setting.Value);
            }
        }
        else
        {
            // Stores English when no language is saved, but the text view is not set here, so it
            // keeps its layout text until the screen is bound again.
            dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.Language, SettingsEnums.LanguageChoises.English);
        }

        //ID txt
        String android_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Shows the platform ANDROID_ID read from the secure settings table.
        txtPhoneIdtxt.setText(android_id);

        //App version txt
        txtAppVersiontxt.setText("1.0.31 (Build 31)");
    }

    /**
     * Each Create method below registers listeners on views found in InitViewControls, and none of
     * them depends on another, so their order does not matter.
     */
    private void CreateButtonsEvents()
    {
        CreateGetMoreSensorsevents();
        CreateMaxRadiusEvents();
        CreateKeepLocalReadingsEvents();
        CreatePrivacyPolicyEvents();
        CreateShowReadingsEvents();
        CreatePlaySoundsEvents();
        CreateLanguageEvents();
    }

    private void CreatePrivacyPolicyEvents()
    {
        // Opens the policy address from UrlsList in an app that handles ACTION_VIEW for it; if no
        // app can, startActivity throws ActivityNotFoundException.
        tblrowPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Redirect to the privacy policy page
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(UrlsList.DectoPolicyUrl));
                startActivity(i);
            }
        });
    }

    /**
     * Toggles the keep-local-readings option. Each click reads the current stored value instead of
     * caching it, then flips the switch image and saves the opposite value. True becomes False
     * with switch_off; False, any other value or a missing setting becomes True with switch_on.
     */
    private void CreateKeepLocalReadingsEvents()
    {
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Settings setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.KeepLocalReadings);
                if(setting != null)
                {
                    if(setting.Value.equals(SettingsEnums.TrueFalseChoises.True))
                    {
                        chkKeepLocalreadings.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.switch_off));
                        dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.KeepLocalReadings, SettingsEnums.TrueFalseChoises.False);
                    }
                    else
                    {
                        chkKeepLocalreadings.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.switch_on));
                        dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.KeepLocalReadings, SettingsEnums.TrueFalseChoises.True);
                    }
                }
                else
                {
                    chkKeepLocalreadings.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.switch_on));
                    dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.KeepLocalReadings, SettingsEnums.TrueFalseChoises.True);
                }
            }

        };
        // The same listener goes on both the row and the switch image, so a tap on either one
        // toggles the option once.
        tblrowKeepLocalReadings.setOnClickListener(clickListener);
        chkKeepLocalreadings.setOnClickListener(clickListener);

    }

    private void CreateMaxRadiusEvents()
    {
        // One builder is created when the listeners are wired and reused on every click; the title
        // and items are set again before each show, replacing the earlier ones.
        final AlertDialog.Builder radiusDialog = new AlertDialog.Builder(this);
        tblrowMaxFirstConnectRadius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The order here fixes the index passed to the item listener, so indexes 0, 1 and
                // 2 must stay aligned with the switch cases below.
                final CharSequence[] radiusChoices = {SettingsEnums.MaxFirstConnectRadiusChoises.Minus50 ,
                                                   SettingsEnums.MaxFirstConnectRadiusChoises.Minus80, SettingsEnums.MaxFirstConnectRadiusChoises.Minus100};
                radiusDialog.setTitle(getString(R.string.MaximumConnectRadius));
                radiusDialog.setItems(radiusChoices, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String value = "";
                        switch (which)
                        {
                            case 0:
                                value = SettingsEnums.MaxFirstConnectRadiusChoises.Minus50;
                                break;
                            case 1:
                                value = SettingsEnums.MaxFirstConnectRadiusChoises.Minus80;
                                break;
                            case 2:
                                value = SettingsEnums.MaxFirstConnectRadiusChoises.Minus100;
                                break;
                        }

                        // An index outside 0 to 2 leaves value empty, so nothing is shown or
                        // saved; for index 1 the Minus80 string is both shown with "db" appended
                        // and stored as it is.
                        if(!value.equals("")) //if a listed item was chosen
                        {
                            // Uses the same text format as BindSettingValues, so the label matches
                            // what the screen shows after a reload.
                            txtMaxFirstConnectRadius.setText(getResources().getString(R.string.MaximumConnectRadius) + " " + value + "db");
                            dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.MaxFirstConnectRadius, value);
                        }
                    }
                });
                radiusDialog.show();
            }
        });
    }

    /**
     * Same toggle logic as CreateKeepLocalReadingsEvents, applied to the show-readings option and
     * its switch image; the listener is attached to both the row and the image.
     */
    private void CreateShowReadingsEvents()
    {
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Settings setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.ShowReadingOnMainView);
                if(setting != null)
                {
                    if(setting.Value.equals(SettingsEnums.TrueFalseChoises.True))
                    {
                        chkShowReadings.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.switch_off));
                        dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.ShowReadingOnMainView, SettingsEnums.TrueFalseChoises.False);
                    }
                    else
                    {
                        chkShowReadings.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.switch_on));
                        dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.ShowReadingOnMainView, SettingsEnums.TrueFalseChoises.True);
                    }
                }
                else
                {
                    chkShowReadings.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.switch_on));
                    dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.ShowReadingOnMainView, SettingsEnums.TrueFalseChoises.True);
                }
            }
        };

        tblrowShowReadingsOnMainView.setOnClickListener(clickListener);
        chkShowReadings.setOnClickListener(clickListener);
    }

    /**
     * Same toggle logic for the sounds option; SoundPlayer reads this option before each play and
     * stays silent only when the stored value is False.
     */
    private void CreatePlaySoundsEvents()
    {
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Settings setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.PlaySounds);
                if(setting != null)
                {
                    if(setting.Value.equals(SettingsEnums.TrueFalseChoises.True))
                    {
                        chkPlaySounds.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.switch_off));
                        dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.PlaySounds, SettingsEnums.TrueFalseChoises.False);
                    }
                    else
                    {
                        chkPlaySounds.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.switch_on));
                        dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.PlaySounds, SettingsEnums.TrueFalseChoises.True);
                    }
                }
                else
                {
                    chkPlaySounds.setBackground(ContextCompat.getDrawable(SettingsActivity.this, R.drawable.switch_on));
                    dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.PlaySounds, SettingsEnums.TrueFalseChoises.True);
                }
            }
        };

        tblrowPlaySounds.setOnClickListener(clickListener);
        chkPlaySounds.setOnClickListener(clickListener);
    }

    private void CreateGetMoreSensorsevents()
    {
        // Opens a fixed web page through ACTION_VIEW; like the policy row, it needs an installed
        // app that can handle the address.
        tblrowGetMoreSensors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                //Redirect to the sensors web page
                String url = "http://sensors.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    private void CreateLanguageEvents()
    {
        // Reuses one builder across clicks in the same way as the radius row, here with the seven
        // language choices.
        final AlertDialog.Builder languagesDialog = new AlertDialog.Builder(this);
        tblrowLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The order of this array must match the switch cases below; for example, index 3
                // is French in both places.
                final CharSequence[] languages = { SettingsEnums.LanguageChoises.Eesti,  SettingsEnums.LanguageChoises.English,
                        SettingsEnums.LanguageChoises.Russian, SettingsEnums.LanguageChoises.French,
                        SettingsEnums.LanguageChoises.Spanish, SettingsEnums.LanguageChoises.Polish,
                        SettingsEnums.LanguageChoises.Finnish};

                languagesDialog.setTitle(getString(R.string.SelectLanguage));
                languagesDialog.setItems(languages, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String value = "";
                        switch (which)
                        {
                            case 0:
                                value = SettingsEnums.LanguageChoises.Eesti;
                                break;
                            case 1:
                                value = SettingsEnums.LanguageChoises.English;
                                break;
                            case 2:
                                value = SettingsEnums.LanguageChoises.Russian;
                                break;
                            case 3:
                                value = SettingsEnums.LanguageChoises.French;
                                break;
                            case 4:
                                value = SettingsEnums.LanguageChoises.Spanish;
                                break;
                            case 5:
                                value = SettingsEnums.LanguageChoises.Polish;
                                break;
                            case 6:
                                value = SettingsEnums.LanguageChoises.Finnish;
                                break;
                        }

                        // Only a listed choice goes on: the value is shown, stored, applied, and
                        // then the activity is rebuilt.
                        if (!value.equals("")) //if a listed item was chosen
                        {
                            txtLanguageTxt.setText(value);
                            //Save value to db
                            dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.Language, value);

                            //Change textbox and reload current activity, and pull out specific language alco texts and truth or dares from server
                            Language.SetLanguage(SettingsActivity.this);
                            // The language is applied before recreate, and the rebuilt activity
                            // runs onCreate again, which calls SetLanguage itself and rebinds
                            // every view from storage.
                            SettingsActivity.this.recreate();

                            // New reader objects are created on every pick, so each language
                            // change starts a fresh fetch of both sets of texts from the server.
                            new AlcoTextsReader().ReadFromServer();
                            new TruthOrDaresReader().ReadFromServer();
                        }
                    }
                });
                languagesDialog.show();
            }
        });

    }

}

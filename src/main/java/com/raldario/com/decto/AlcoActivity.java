/*
 * Shows live breathalyzer progress for the selected sensor reading and turns a finished result
 * into a saved reading, score points, avatar and band highlights and a sobering estimate. onCreate
 * wires the views and buttons, then starts a background thread that every 100 ms posts a UI-thread
 * refresh. Each refresh looks the reading up by DectoStatic.SelectedCurrentReadingId and renders
 * it from AlcoSensorState2 when AlcoHasState2 is set, else from the simpler AlcoSensorState.
 * Static flags gate one-shot toasts and the single SetPointsToUser call per measurement: warming
 * and Blow states arm them, and result states consume them. The thread stops in onDestroy, or
 * through SwitchView when the reading's type is not ALCO, which also closes the activity.
 */
package com.raldario.com.decto;

import GalteRen.ImageCaptureHelper;

import CustomObjects.DectoToast;

import DTO.ThemesDTO;
import DTO.UserAlcoGoalDto;

import Events.ReadingSaveEvents;

import Extensions.AllSensorReadings;

import GarteZo.DectoStatic;

import Handlers.MyHandler;

import Models.SensorReading;
import Models.Settings;

import Resources.AlcoBACText;
import Resources.Language;
import Resources.SavedSettings;

import StaticVariables.AllStaticVariables;
import StaticVariables.Lists;

import Tools.DUserManager;
import Tools.Enums.AlcoSensorState;
import Tools.Enums.AlcoSensorState2;
import Tools.Enums.Score;
import Tools.Enums.SensorType;
import Tools.Enums.SettingsEnums;
import Tools.SharedMethods;
import Tools.UIHelper;

import WebServices.OnRequestCompleted;
import WebServices.Request;
import WebServices.WebRequest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlcoActivity extends AppCompatActivity
{

    /**
     * Armed by the warming and Blow states and cleared by the first Done, Cleaning or error tick,
     * so SetPointsToUser runs once per measurement even though the poll renders each state about
     * ten times a second. It is static and starts false, so a result state seen before any warming
     * or Blow state awards nothing.
     */
    private static Boolean showDrunkLevelTxt = false;
    /**
     * Gates the 8-second usage toast in ShowInfoText. It is re-armed in the Blow and Done states
     * and in onDestroy, so the toast shows at most once per warming phase.
     */
    public static boolean showInfoText = true;
    /**
     * Gates the one-shot BLOW toast in ShowBlowText. Only the warming states set it back to true.
     */
    public static boolean showBlowText = true;
    /**
     * Gates the countdown toast. Only the AlcoSensorState2 warming branch re-arms it; the
     * AlcoSensorState branch never does.
     */
    public static boolean showBlowCountDownText = true;

    /**
     * Serves both as the tap target that starts a USB measurement and as the main status line:
     * Start, Warming, Blow, the numeric result and so on.
     */
    private TextView txtAlcoAmount;
    private TextView txtConfusionNrtxt;
    private TextView txtDrunkLevel, txtSoberingTime, txtPoints, txtLoggedInUserNAme;
    /**
     * The six band labels (sub-clinical up to coma) are recoloured by SetActiveText and reset to
     * black by SetAllTextDefaultColor.
     */
    private TextView txtComaNrtxt;
    private TextView txtStuporNrtxt;
    private TextView txtExcitementNrtxt;
    private TextView txtEuphoriaNrtxt;
    private TextView txtSubClinicalNrtxt;

    /**
     * Receives CalculatedBACValue * 100 truncated to an int, e.g. 1.23 becomes 123. It stays
     * hidden until a positive value arrives.
     */
    private ProgressBar progressHangover;
    private TextView progressHangoverTxt;
    /**
     * image_background shows the selected theme picture, and imgFriend shows the logged-in user's
     * avatar or its drunk variant.
     */
    private ImageView alco_imgPhoto, btnSettings, image_background, btnBtnList, btnGames, imgFriend;

    /**
     * Entries of the games menu; layout_games_menu slides in and out from the games button.
     */
    LinearLayout layouot_tongueTwister, layout_tod, layout_games_menu;
    /**
     * The polling thread. Null means none is running, and StartReadingsThread only creates one in
     * that case; SwitchView and onDestroy set it back to null after interrupting it.
     */
    private Thread readinsReader;
    /**
     * Loaded once in onCreate and reused by each games-menu toggle.
     */
    Animation slide_down, slide_up;
    /**
     * Created on the UI thread in onCreate, so the delayed runnables posted by SetPointsToUser run
     * on the UI thread.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alco);

        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        handler = new android.os.Handler();

        // InitViewControls must run first because both the click listeners and the polling ticks
        // use the view fields. The first tick is posted from the background thread to the UI
        // queue, so it cannot run before onCreate returns.
        InitViewControls();
        InitButtonsActions();
        StartReadingsThread();
        // SetHeader also stores the looked-up reading in DectoStatic.currentSensorSensorReading;
        // the polling ticks overwrite it again each time.
        SetHeader();
        InitUserAndFriend();
        setBackground();
    }

    /**
     * Loads the selected theme picture that matches the current orientation into the background
     * view through Glide, with full disk caching. Without a matching theme the layout's own
     * background stays. Load errors, including OutOfMemoryError, are printed and swallowed.
     */
    private void setBackground() {

        ThemesDTO theme = GetTheme();

        if(theme!=null){
            try {
                // The orientation is read once per onCreate, so the landscape or portrait URL is
                // chosen for the configuration the activity was created in.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Glide
                            .with(this)
                            .load(theme.getTheme_Url_Land())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(image_background);
                } else {
                    Glide
                            .with(this)
                            .load(theme.getTheme_Url_Port())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(image_background);
                }
            }
            catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear search of Lists.themesDTOs for the name stored in
     * DectoStatic.Config.getSelectedTheme(). The first equal name wins. It returns null when the
     * config or the list is missing or when no name matches.
     */
    private ThemesDTO GetTheme(){
        if(DectoStatic.Config != null && Lists.themesDTOs!=null){
            String selectedTheme = DectoStatic.Config.getSelectedTheme();
            for (ThemesDTO dto: Lists.themesDTOs) {
                if(dto.getTheme_Name().equals(selectedTheme)){
                    return dto;
                }
            }
        }
        return null;
    }

    private void InitViewControls()
    {
        txtAlcoAmount = (TextView) findViewById(R.id.txtAlcoAmount);
        txtDrunkLevel = (TextView) findViewById(R.id.txtDrunkLevel);

        // Cleared at start; it is later filled by ShowHideDrunkLevel or, for one account, by the
        // real-time value.
        txtDrunkLevel.setText("");

        progressHangover = findViewById(R.id.progressHangover);
        progressHangoverTxt = findViewById(R.id.progressHangoverTxt);

        // The progress bar stays hidden until a tick reports a positive BAC.
        ShowHideProgress(false);

        txtSubClinicalNrtxt = findViewById(R.id.txtSubClinicalNrtxt);
        txtEuphoriaNrtxt = findViewById(R.id.txtEuphoriaNrtxt);
        txtExcitementNrtxt = findViewById(R.id.txtExcitementNrtxt);
        txtConfusionNrtxt = findViewById(R.id.txtConfusionNrtxt);
        txtStuporNrtxt = findViewById(R.id.txtStuporNrtxt);
        txtComaNrtxt = findViewById(R.id.txtComaNrtxt);
        txtSoberingTime = findViewById(R.id.txtSoberingTime);
        // GONE so it takes no layout space until SetPointsToUser has a positive estimate to show.
        txtSoberingTime.setVisibility(View.GONE);

        txtPoints = findViewById(R.id.txtPoints);
        txtLoggedInUserNAme = findViewById(R.id.txtLoggedInUserNAme);
        imgFriend = findViewById(R.id.imgFriend);

        alco_imgPhoto = (ImageView) findViewById(R.id.alco_imgPhoto);
        // Without camera hardware the photo button becomes INVISIBLE rather than GONE, so it keeps
        // its space and the layout does not shift.
        if(!SharedMethods.IsDeviceHasCameraHardware(this))
        {
            alco_imgPhoto.setVisibility(View.INVISIBLE);
        }

        btnSettings = findViewById(R.id.btnSettings);
        btnBtnList = findViewById(R.id.btnBtnList);
        btnGames = findViewById(R.id.btnGames);

        image_background = findViewById(R.id.image_background);

        layouot_tongueTwister = findViewById(R.id.layouot_tongueTwister);
        layout_tod = findViewById(R.id.layout_tod);
        layout_games_menu = findViewById(R.id.layout_games_menu);
    }

    /**
     * Fills in the name and score and shows the avatar of DUserManager.LoggedInUser. Without a
     * logged-in user only the name is hidden; the points text and avatar are left as inflated. If
     * setting the stored avatar id throws, the image falls back to avatar_bull.
     */
    private void InitUserAndFriend()
    {
        if(DUserManager.LoggedInUser != null)
        {
            txtLoggedInUserNAme.setText(DUserManager.LoggedInUser.Name);
            txtPoints.setText(String.valueOf(DUserManager.LoggedInUser.Score));
            txtLoggedInUserNAme.setVisibility(View.VISIBLE);

            if(DUserManager.LoggedInUser.AvatarRecourceId > 0)
            {
                try{
                    imgFriend.setVisibility(View.VISIBLE);
                    imgFriend.setImageResource(DUserManager.LoggedInUser.AvatarRecourceId);
                }
                catch (Exception ex)
                {
                    imgFriend.setImageResource(R.drawable.avatar_bull);
                    ex.printStackTrace();
                }
            }
        }
        else
        {
            txtLoggedInUserNAme.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the avatar for a drunk variant found by resource name. getResourceName returns the
     * full package:type/entry name, and getIdentifier resolves "<that name>_drunk_very" when bac
     * is above 3.0, or "<that name>_drunk" when bac is above 0. For example, bac 3.4 picks the
     * very-drunk variant, 0.8 the plain drunk one, and 0 or less leaves the image alone. A variant
     * that does not exist resolves to 0 and the current image is kept.
     */
    private void ShowAvatarDrunkLevel(double bac)
    {
        try
        {
            if(DUserManager.LoggedInUser != null && DUserManager.LoggedInUser.AvatarRecourceId > 0)
            {
                imgFriend.setVisibility(View.VISIBLE);

                String imageName = getResources().getResourceName(DUserManager.LoggedInUser.AvatarRecourceId);
                if(imageName.length() > 0)
                {
                    imgFriend.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_animate_to_bigger));

                    if(bac > 3.0)
                    {
                        int drawableDrunk_Very = getResources().getIdentifier(imageName + "_drunk_very", "drawable", getPackageName());
                        if(drawableDrunk_Very > 0)
                        {
                            imgFriend.setImageResource(drawableDrunk_Very);
                        }
                    }
                    else
                    {
                        if(bac > 0)
                        {
                            int drawableDrunk = getResources().getIdentifier(imageName + "_drunk", "drawable", getPackageName());
                            if(drawableDrunk > 0)
                            {
                                imgFriend.setImageResource(drawableDrunk);
                            }
                        }
                    }

                }
            }
        }
        catch (Exception ex){
            // Any failure here, such as getResourceName throwing for a stored id that no longer
            // exists, replaces the user's saved avatar with avatar_bull and persists that.
            ex.printStackTrace();
            DUserManager.LoggedInUser.AvatarRecourceId = R.drawable.avatar_bull;
            DUserManager.SaveLoggedInUser();
        }
    }

    /**
     * Sets the action-bar title to the sensor type name, plus " - " and the datatube name for BLE
     * readings or the sensor name for USB readings. BLE is checked first, and an empty or null
     * name adds nothing. With no readings, or no reading for the selected id, the action bar is
     * not initialised here.
     */
    private void SetHeader()
    {
        if(Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0)
        {
            String datatubeName = "";
            DectoStatic.currentSensorSensorReading = AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId);

            if(DectoStatic.currentSensorSensorReading != null)
            {
                String sensorType = SensorType.GetStringValueByType(DectoStatic.currentSensorSensorReading.Sensor_Type);

                if(DectoStatic.currentSensorSensorReading.IsBLEDeviceReading && DectoStatic.currentSensorSensorReading.Datatube_Name != null && DectoStatic.currentSensorSensorReading.Datatube_Name.length() > 0)
                {
                    datatubeName = " - " + DectoStatic.currentSensorSensorReading.Datatube_Name;
                }
                else if(DectoStatic.currentSensorSensorReading.IsUSBDeviceReading && DectoStatic.currentSensorSensorReading.Sensor_Name != null && DectoStatic.currentSensorSensorReading.Sensor_Name.length() > 0)
                {
                    datatubeName = " - " + DectoStatic.currentSensorSensorReading.Sensor_Name;
                }

                UIHelper.InitActionBar(getSupportActionBar(), sensorType + datatubeName);
            }
        }
    }

    ///
    ///menu assets
    ///
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home arrow closes this activity, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds no items; returning true still lets the (empty) options menu be shown.
        return true;
    }

    /**
     * Hiding uses INVISIBLE, so the bar keeps its space in the layout.
     */
    private void ShowHideProgress(Boolean show)
    {
        if(show)
        {
            progressHangover.setVisibility(View.VISIBLE);
        }
        else {
            progressHangover.setVisibility(View.INVISIBLE);
        }
    }

    private void InitButtonsActions()
    {
        // The photo is attached to the current reading in onActivityResult, not here.
        alco_imgPhoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                // Cleared before each launch so a file name left from an earlier capture does not
                // carry over into this one.
                ImageCaptureHelper.lastPhotoFileName = null;

                try {
                    // The result is handled in onActivityResult only while a current reading
                    // exists.
                    startActivityForResult(ImageCaptureHelper.GetCameraIntent(), ImageCaptureHelper.CameraRequestCode);
                }
                catch (Exception ex) {
                    ex.getMessage();
                }
            }
        });

        txtAlcoAmount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                // Resets the band colours before a new measurement begins.
                SetAllTextDefaultColor();

                // The reading is looked up by the selected id on each check. A USB reading starts
                // a measurement through AllStaticVariables.UsbHelper; a tap on a BLE reading
                // triggers no action in this method.
                if (Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0 && AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId) != null)
                {
                    if (AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId).IsUSBDeviceReading)
                    {
                        AllStaticVariables.UsbHelper.StartAlcoMeasuring();
                    }
                    else if (AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId).IsBLEDeviceReading)
                    {

                    }
                }
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                Intent intent = new Intent(getApplicationContext(), SensorSettingsActivity.class);
                startActivity(intent);
            }
        });

        btnBtnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                Intent intent = new Intent(getApplicationContext(), ReadingsListActivity.class);
                // Passes SensorType.ALCO under the "sensorType" extra for the list activity to
                // read.
                intent.putExtra("sensorType", SensorType.ALCO);
                startActivity(intent);
            }
        });

        btnGames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides with slide_down and GONE, or shows with slide_up and VISIBLE. The
                // animation is started before the visibility change.
                if(layout_games_menu.getVisibility() == View.VISIBLE)
                {
                    layout_games_menu.startAnimation(slide_down);
                    layout_games_menu.setVisibility(View.GONE);
                }
                else
                {
                    layout_games_menu.startAnimation(slide_up);
                    layout_games_menu.setVisibility(View.VISIBLE);
                }
            }
        });

        // Collapses the games menu before navigating, so it is closed when the user returns.
        layouot_tongueTwister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_games_menu.startAnimation(slide_down);
                layout_games_menu.setVisibility(View.GONE);

                final Intent intent = new Intent(getApplicationContext(), TongueTwisterActivity.class);
                startActivity(intent);
            }
        });

        // Same collapse-then-open pattern as the tongue-twister entry.
        layout_tod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_games_menu.startAnimation(slide_down);
                layout_games_menu.setVisibility(View.GONE);

                Intent intent = new Intent(getApplicationContext(), TruthOrDareActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Captured before ResetView nulls the shared static, so the null check uses the reading as
        // it was when the result arrived.
        SensorReading readingToSave = DectoStatic.currentSensorSensorReading;

        if (readingToSave != null && resultCode == RESULT_OK)
        {
            // The capture is handled only when the camera returned a photo while a current reading
            // is set. ResetView then clears it, and the next tick reloads it by the selected id.
            ImageCaptureHelper.OnActivityResult(requestCode, resultCode, data, this);

            Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();

            // Clears DectoStatic.currentSensorSensorReading and restores the Start text; the next
            // polling tick reloads the reading by the selected id.
            ResetView();
        }
    }

    /**
     * Tick counter shared by PlayWarmingSound and PlayBlowSound. Because it is shared, a switch
     * from warming to blowing can bleep on the first blow tick if the count is already high.
     */
    private int counter = 0;

    /**
     * Creates and starts the polling thread only when none exists. Each iteration sleeps 100 ms
     * and then posts one Runnable to the UI thread, which renders the reading's state. If the UI
     * thread falls behind, the posted runnables queue up.
     */
    private void StartReadingsThread()
    {
        if (readinsReader == null)
        {
            readinsReader = new Thread()
            {

                @Override
                public void run()
                {
                    //run in background
                    synchronized(this)
                    {
                        try
                        {
                            // Two exits: an interrupt during sleep throws InterruptedException and
                            // returns, and an interrupt at any other point is seen by this check
                            // on the next loop.
                            while(!isInterrupted())
                            {
                                sleep(100);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        // Re-fetches the reading on each tick, so a change of
                                        // selected id, or the null left by ResetView, takes effect
                                        // within one tick.
                                        if (Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0)
                                        {
                                            DectoStatic.currentSensorSensorReading = AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId);

                                            // Only valid ALCO readings are rendered. An invalid
                                            // ALCO reading leaves the screen as it is, a reading
                                            // of another type closes the activity, and a missing
                                            // reading does nothing.
                                            if (DectoStatic.currentSensorSensorReading != null && DectoStatic.currentSensorSensorReading.IsValidReading && DectoStatic.currentSensorSensorReading.Sensor_Type.equals(SensorType.ALCO))
                                            {
                                                // For one specific logged-in account, the real-time
                                                // BAC is shown rounded to two decimals on every
                                                // tick.
                                                if (DUserManager.LoggedInUser != null && DUserManager.LoggedInUser.Email.equals("tester@mail.example")) {

                                                    txtDrunkLevel.setText(SharedMethods.RoundDouble(DectoStatic.currentSensorSensorReading.AlcoRealtimeBac, 2) + " ‰");
                                                }


                                                // AlcoSensorState2 values are compared as ordered
                                                // numbers: Idle shows Start, and any value above
                                                // Idle goes through the per-state checks below.
                                                if(DectoStatic.currentSensorSensorReading.AlcoHasState2 && DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.Idle)
                                                {
                                                    txtAlcoAmount.setText(getResources().getString(R.string.Start));
                                                }

                                                // These state checks are separate ifs rather than
                                                // else-ifs. The state equals a single constant, so
                                                // at most one of them runs per tick.
                                                if(DectoStatic.currentSensorSensorReading.AlcoHasState2 && DectoStatic.currentSensorSensorReading.AlcoSensorState2 > AlcoSensorState2.Idle)
                                                {
                                                    //warming up - ЗАГРЯВАНЕ ВКЛ. И ИЗЧАКВАНЕ
                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.Starting
                                                            || DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.WarmingLo
                                                            || DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.WarmingHi)
                                                    {
                                                        // Warming re-arms the blow, countdown and result
                                                        // flags, so the coming blow shows its toasts and the
                                                        // coming result awards points once.
                                                        ShowInfoText();

                                                        showBlowText = true;
                                                        showDrunkLevelTxt = true;
                                                        showBlowCountDownText = true;

                                                        ShowHideProgress(false);
                                                        ShowHideDrunkLevel(false, 0);
                                                        txtSoberingTime.setVisibility(View.GONE);
                                                        SetAllTextDefaultColor();

                                                        txtAlcoAmount.setText(getString(R.string.Warming));
                                                    }

                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.PreWait
                                                            || DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.Wait)
                                                    {
                                                        // The second line shows the sensor's stabilization
                                                        // level while it waits.
                                                        txtAlcoAmount.setText(getString(R.string.Stabilizing) + "\n" + DectoStatic.currentSensorSensorReading.AlcoStabilizationLevel);
                                                    }

                                                    //wait and count down before you can start blow
                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.CountDown)
                                                    {
                                                        // The countdown toast shows once per measurement,
                                                        // and the warming bleep keeps its roughly 0.9-second
                                                        // cadence.
                                                        ShowBlowCountDownText();
                                                        PlayWarmingSound();
                                                        txtAlcoAmount.setText(getString(R.string.Wait));
                                                    }

                                                    //You can start blowing
                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.BlowWait)
                                                    {
                                                        PlayBlowSound();
                                                        ShowBlowText();
                                                        txtAlcoAmount.setText(getString(R.string.Blow));
                                                    }

                                                    //Start BLOWING !!!
                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.Blow)
                                                    {
                                                        // Re-armed here as well, so a result still awards
                                                        // points even if the warming states were never seen.
                                                        showDrunkLevelTxt = true;
                                                        showInfoText = true;

                                                        ShowBlowText();
                                                        // The band labels track the BAC live while the user
                                                        // is blowing.
                                                        SetActiveText(DectoStatic.currentSensorSensorReading.CalculatedBACValue);

                                                        if(DectoStatic.currentSensorSensorReading.CalculatedBACValue > 0)
                                                        {
                                                            ShowHideProgress(true);
                                                            // E.g. a BAC of 0.457 gives progress 45, because the
                                                            // cast truncates.
                                                            progressHangover.setProgress((int)(DectoStatic.currentSensorSensorReading.CalculatedBACValue * 100));
                                                        }

                                                        PlayBlowSound();
                                                        txtAlcoAmount.setText(getString(R.string.Blow));
                                                    }

                                                    //Calculating BAC
                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.Calculating)
                                                    {
                                                        txtAlcoAmount.setText(getString(R.string.Calculating));
                                                    }

                                                    // Both Done and Cleaning show the result.
                                                    // String.valueOf prints the double as it is, so 0.5
                                                    // appears as "0.5‰" with no rounding.
                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.Done || DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.Cleaning)
                                                    {
                                                        showInfoText = true;

                                                        txtAlcoAmount.setText(String.valueOf(DectoStatic.currentSensorSensorReading.CalculatedBACValue) + "‰");
                                                        SetActiveText(DectoStatic.currentSensorSensorReading.CalculatedBACValue);

                                                        // Only the first result tick awards points and saves
                                                        // the reading; later ticks in Done or Cleaning skip
                                                        // this until warming or Blow re-arms the flag.
                                                        if (showDrunkLevelTxt)
                                                        {
                                                            showDrunkLevelTxt = false;
                                                            SetPointsToUser(DectoStatic.currentSensorSensorReading.CalculatedBACValue, false);
                                                        }

                                                        if(DectoStatic.currentSensorSensorReading.CalculatedBACValue > 0)
                                                        {
                                                            ShowHideProgress(true);
                                                            progressHangover.setProgress((int)(DectoStatic.currentSensorSensorReading.CalculatedBACValue * 100));
                                                        }
                                                    }

                                                    //Blow was not enough
                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.CleaningError || DectoStatic.currentSensorSensorReading.AlcoSensorState2 == AlcoSensorState2.DoneError)
                                                    {
                                                        txtAlcoAmount.setText(getString(R.string.LowBlow));

                                                        if (showDrunkLevelTxt)
                                                        {
                                                            showDrunkLevelTxt = false;
                                                            SetPointsToUser(DectoStatic.currentSensorSensorReading.CalculatedBACValue, true);
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    //Текущо състояние на сензора - ВКЛ / ИЗКЛ
                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState == AlcoSensorState.Idle)
                                                    {
                                                        // From here on the rendering uses the older
                                                        // AlcoSensorState values for sensors without
                                                        // AlcoHasState2.
                                                        txtAlcoAmount.setText(getResources().getString(R.string.Start));
                                                    }

                                                    //Загряване
                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState == AlcoSensorState.Starting || DectoStatic.currentSensorSensorReading.AlcoSensorState == AlcoSensorState.Warming)
                                                    {
                                                        // Same arming as the AlcoSensorState2 warming
                                                        // branch, except that showBlowCountDownText is not
                                                        // reset.
                                                        ShowInfoText();

                                                        showDrunkLevelTxt = true;
                                                        showBlowText = true;
                                                        ShowHideProgress(false);
                                                        ShowHideDrunkLevel(false, 0);
                                                        txtSoberingTime.setVisibility(View.GONE);
                                                        // Shows the localised state name from
                                                        // AlcoSensorState.GetStringValueByType, with the
                                                        // remaining warm-up and blow timeout on a second
                                                        // line.
                                                        txtAlcoAmount.setText(AlcoSensorState.GetStringValueByType(DectoStatic.currentSensorSensorReading.AlcoSensorState, AlcoActivity.this) + "\n" + String.valueOf(DectoStatic.currentSensorSensorReading.AlcoWarmupAndBlowTimeout));

                                                        SetAllTextDefaultColor();
                                                        PlayWarmingSound();
                                                    }

                                                    //Издуване
                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState == AlcoSensorState.Blow)
                                                    {
                                                        // Same arming and live band and progress update as
                                                        // the AlcoSensorState2 Blow branch, with the timeout
                                                        // added under the Blow text.
                                                        showDrunkLevelTxt = true;
                                                        showInfoText = true;
                                                        ShowBlowText();

                                                        txtAlcoAmount.setText(getString(R.string.Blow) + "\n" + String.valueOf(DectoStatic.currentSensorSensorReading.AlcoWarmupAndBlowTimeout));
                                                        SetActiveText(DectoStatic.currentSensorSensorReading.CalculatedBACValue);

                                                        if(DectoStatic.currentSensorSensorReading.CalculatedBACValue > 0)
                                                        {
                                                            ShowHideProgress(true);
                                                            progressHangover.setProgress((int)(DectoStatic.currentSensorSensorReading.CalculatedBACValue * 100));
                                                        }

                                                        PlayBlowSound();
                                                    }

                                                    //Готов
                                                    if (DectoStatic.currentSensorSensorReading.AlcoSensorState == AlcoSensorState.Done)
                                                    {
                                                        // Same one-shot award and display as the
                                                        // AlcoSensorState2 Done branch.
                                                        showInfoText = true;
                                                        txtAlcoAmount.setText(String.valueOf(DectoStatic.currentSensorSensorReading.CalculatedBACValue) + "‰");
                                                        SetActiveText(DectoStatic.currentSensorSensorReading.CalculatedBACValue);

                                                        if (showDrunkLevelTxt)
                                                        {
                                                            showDrunkLevelTxt = false;
                                                            SetPointsToUser(DectoStatic.currentSensorSensorReading.CalculatedBACValue, false);
                                                        }

                                                        if(DectoStatic.currentSensorSensorReading.CalculatedBACValue > 0)
                                                        {
                                                            ShowHideProgress(true);
                                                            progressHangover.setProgress((int)(DectoStatic.currentSensorSensorReading.CalculatedBACValue * 100));
                                                        }
                                                    }
                                                }
                                            }
                                            else if (DectoStatic.currentSensorSensorReading != null && !DectoStatic.currentSensorSensorReading.Sensor_Type.equals(SensorType.ALCO))
                                            {
                                                // A reading of another sensor type stops polling and
                                                // finishes this activity.
                                                SwitchView();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                        catch(InterruptedException ex){return;}
                    }
                }

            };

            // The thread is started once. Another one can only be created after SwitchView or
            // onDestroy has set readinsReader back to null.
            readinsReader.start();
        }
    }

    /**
     * With show=false it only clears the text. Otherwise it shows a random text chosen by the
     * points value; if AlcoBACText has none, it shows "<points> <try-again string>", e.g. "-5 …"
     * for Points_N_5. It then shakes the text and plays a spring sound.
     */
    private void ShowHideDrunkLevel(Boolean show, int givenPoints)
    {
        String textToShow = AlcoBACText.GetRandomTextByBAC(givenPoints);

        if(!show)
        {
            txtDrunkLevel.setText("");
        }
        else
        {
            if(textToShow.length() == 0)
            {
                textToShow = givenPoints + " " + getString(R.string.try_again_after_5_minutes);
            }

            txtDrunkLevel.setText(textToShow);
            txtDrunkLevel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_text_shake));

            SoundPlayer.PlaySound(R.raw.sound_spring, this);
        }
    }

    private void SetPointsToUser(double calculatedBACValue, boolean error)
    {
        // Scheduled on every call, error or not: 5 s later the status text returns to Start.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtAlcoAmount.setText(getResources().getString(R.string.Start));
            }
        }, 5000);


        if(!error)
        {
            // A successful result is saved to the database and confirmed with a toast before any
            // scoring.
            ReadingSaveEvents event = new ReadingSaveEvents(getBaseContext());
            event.SaveCurrentSensorReadingToDB(DectoStatic.currentSensorSensorReading);
            Toast.makeText(getBaseContext(), getResources().getString(R.string.Saved), Toast.LENGTH_SHORT).show();

            // Sober band [0, 0.05). If the alarm flag is set, it is cleared, Points_60 is awarded
            // and MorningActivity opens; otherwise the server goals are checked 1 s later. A value
            // such as 0.03 also passes the non-zero check below and gets Points_20, while an exact
            // 0 gets only this sober handling.
            if(calculatedBACValue >= 0 && calculatedBACValue < 0.05)
            {
                //sober result after the morning alarm has rung
                if(AllStaticVariables.alarmHasRinged)
                {
                    AllStaticVariables.alarmHasRinged = false;
                    RefreshUserPoints(Score.Points_60);
                    DUserManager.AddScoreToUser(Score.Points_60, Score.Earned_Glorious_Morning);
                    startActivity(new Intent(this, MorningActivity.class));
                }
                else
                {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkUserGoal();
                        }
                    }, 1000);
                }
            }

            // Points by band, upper bounds inclusive: (0,0.5] gives Points_20, (0.5,1.2]
            // Points_10, (1.2,2.5] Points_N_5, (2.5,3.0] Points_N_10, (3.0,5.0] Points_N_20 and
            // above 5.0 Points_N_30. E.g. 1.2 earns Points_10 and 2.6 earns Points_N_10. A
            // negative value matches no band and gets a negative estimate, which is not shown.
            if(calculatedBACValue != 0)
            {
                ShowAvatarDrunkLevel(calculatedBACValue);

                if (calculatedBACValue > 0 && calculatedBACValue <= 0.5)
                {
                    ShowHideDrunkLevel(true, Score.Points_20);
                    RefreshUserPoints(Score.Points_20);
                    // The score entry's description carries the measured value, e.g.
                    // Earned_ALCOResult + " 0.3‰".
                    DUserManager.AddScoreToUser(Score.Points_20, Score.Earned_ALCOResult + " " + calculatedBACValue + "‰");
                }
                else if (calculatedBACValue > 0.5 && calculatedBACValue <= 1.2)
                {
                    ShowHideDrunkLevel(true, Score.Points_10);
                    RefreshUserPoints(Score.Points_10);
                    DUserManager.AddScoreToUser(Score.Points_10, Score.Earned_ALCOResult + " " + calculatedBACValue + "‰");
                }
                else if (calculatedBACValue > 1.2 && calculatedBACValue <= 2.5)
                {
                    ShowHideDrunkLevel(true, Score.Points_N_5);
                    RefreshUserPoints(Score.Points_N_5);
                    DUserManager.AddScoreToUser(Score.Points_N_5, Score.Earned_ALCOResult + " " + calculatedBACValue + "‰");
                }
                else if (calculatedBACValue > 2.5 && calculatedBACValue <= 3.0)
                {
                    ShowHideDrunkLevel(true, Score.Points_N_10);
                    RefreshUserPoints(Score.Points_N_10);
                    DUserManager.AddScoreToUser(Score.Points_N_10, Score.Earned_ALCOResult + " " + calculatedBACValue + "‰");
                }
                else if(calculatedBACValue > 3.0 && calculatedBACValue <= 5.0)
                {
                    ShowHideDrunkLevel(true, Score.Points_N_20);
                    RefreshUserPoints(Score.Points_N_20);
                    DUserManager.AddScoreToUser(Score.Points_N_20, Score.Earned_ALCOResult + " " + calculatedBACValue + "‰");
                }
                else if(calculatedBACValue > 5.0)
                {
                    ShowHideDrunkLevel(true, Score.Points_N_30);
                    RefreshUserPoints(Score.Points_N_30);
                    DUserManager.AddScoreToUser(Score.Points_N_30, Score.Earned_ALCOResult + " " + calculatedBACValue + "‰");
                }

                // Only a positive estimate is shown; the estimate is 0 when age, height or weight
                // is missing.
                double soberingTimeHours = CalculateSoberingTime(calculatedBACValue);

                if(soberingTimeHours > 0)
                {
                    txtSoberingTime.setVisibility(View.VISIBLE);
                    // Every "?" in the localised string is replaced with the hours, e.g. "5.5".
                    String txt = getResources().getString(R.string.the_estimated_time_of_sobering_is_approximately_hours).replace("?", soberingTimeHours + "");
                    txtSoberingTime.setText(txt);
                }
            }
        }
    }

    /**
     * POSTs {"messageType":"app_get_user_alco_goals","userServerId":…} as a background WebRequest,
     * and the goal is handled in the completion callback. Without a logged-in user, reading
     * Server_Id throws inside the try, and the body is left null.
     */
    private void checkUserGoal()
    {
        WebRequest wr_checkUserAlcoGoals = new WebRequest(new Request() {
            @Override
            public String getBodyJson() {
                String jsonData = null;
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("messageType", "app_get_user_alco_goals");
                    jo.put("userServerId", DUserManager.LoggedInUser.Server_Id);

                    jsonData = jo.toString();
                } catch (Exception e) {
                }

                return jsonData;
            }

            @Override
            public String getMethod() {
                return "POST";
            }
        }, new OnRequestCompleted() {
            @Override
            public void onRequestCompleted(String response, Request request) {
                // Any parse failure, such as non-JSON text or a missing key, is caught below, and
                // no goal points are given.
                try {
                    JSONObject jo = new JSONObject(response);
                    JSONArray ja = jo.getJSONArray("user_alco_goals");

                    // only the first goal is taken
                    if (ja.length() > 0) {
                        JSONObject jGoal = ja.getJSONObject(0);
                        DUserManager.LoggedInUser.ActiveAlcoGoal = new UserAlcoGoalDto();
                        DUserManager.LoggedInUser.ActiveAlcoGoal.id = jGoal.getLong("id");
                        DUserManager.LoggedInUser.ActiveAlcoGoal.user_server_id = jGoal.getLong("user_server_id");
                        DUserManager.LoggedInUser.ActiveAlcoGoal.sober_days = jGoal.getInt("sober_days");
                        DUserManager.LoggedInUser.ActiveAlcoGoal.done = jGoal.getBoolean("done");
                        DUserManager.LoggedInUser.ActiveAlcoGoal.succeed = jGoal.getBoolean("succeed");

                        // The next if is the body of this one, as there are no braces: rewards are
                        // given only while done_date reads as the text "null", which is also what
                        // org.json's getString returns for a JSON null.
                        if (jGoal.getString("done_date").equals("null"))

                            if (DUserManager.LoggedInUser.ActiveAlcoGoal.done && DUserManager.LoggedInUser.ActiveAlcoGoal.succeed) {

                                // E.g. a 7-day goal awards seven times Points_10 and describes it
                                // as "<achieved text> 7 <days>".
                                int GoalPoints = Score.Points_10 * DUserManager.LoggedInUser.ActiveAlcoGoal.sober_days;
                                String goalText = Score.Earned_Achieved_Sober_Goal + " " + DUserManager.LoggedInUser.ActiveAlcoGoal.sober_days + " " + getString(R.string.days);

                                RefreshUserPoints(GoalPoints);
                                DUserManager.AddScoreToUser(GoalPoints, goalText);

                                // The dialog cannot be dismissed without pressing OK, and OK is
                                // what reports the goal as done to the server.
                                AlertDialog.Builder builder = new AlertDialog.Builder(AlcoActivity.this);
                                builder.setMessage(goalText)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                setUserGoalDone();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else if (!DUserManager.LoggedInUser.ActiveAlcoGoal.done) {
                                RefreshUserPoints(Score.Points_10);
                                DUserManager.AddScoreToUser(Score.Points_10, Score.Earned_Stayed_Sober + " 0.00‰");
                            }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        wr_checkUserAlcoGoals.execute("background");
    }

    /**
     * POSTs {"messageType":"app_set_user_goal_done","userServerId":…} in the background. The
     * response is ignored.
     */
    private void setUserGoalDone()
    {
        WebRequest wr_setUserAlcoGoalDone = new WebRequest(new Request() {
            @Override
            public String getBodyJson() {
                String jsonData = null;
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("messageType", "app_set_user_goal_done");
                    jo.put("userServerId", DUserManager.LoggedInUser.Server_Id);
                    jsonData = jo.toString();
                }
                catch (Exception ex){ }

                return jsonData;
            }

            @Override
            public String getMethod() {return "POST";}
        }, new OnRequestCompleted() {
            @Override
            public void onRequestCompleted(String response, Request request) {

            }
        });

        wr_setUserAlcoGoalDone.execute("background");
    }

    /**
     * After 1 s on MyHandler.mHandler, it pulses the points text and shows LoggedInUser.Score as
     * read at that moment. Callers call AddScoreToUser right after this, so the displayed value is
     * read after that call. A positive p plays coins; zero or negative plays a tick.
     */
    private void RefreshUserPoints(int p)
    {
        MyHandler.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtPoints.startAnimation(AnimationUtils.loadAnimation(AlcoActivity.this, R.anim.click_animate_to_bigger));
                txtPoints.setText(String.valueOf(DUserManager.LoggedInUser.Score));

                if(p > 0)
                    SoundPlayer.PlaySound(R.raw.sound_coins, AlcoActivity.this);
                else
                    SoundPlayer.PlaySound(R.raw.sound_tick, AlcoActivity.this);
            }
        }, 1000);


    }

    private void ShowInfoText()
    {
        // The flag is cleared before the toast, so repeated ticks in the same state show it only
        // once.
        if(showInfoText)
        {
            showInfoText = false;

            new DectoToast().makeText(this, getResources().getString(R.string.alco_using_text), 8000);
        }
    }

    private void ShowBlowText()
    {
        // One BLOW toast of 5 s per measurement, until a warming state re-arms the flag.
        if(showBlowText)
        {
            showBlowText = false;
            new DectoToast().makeText(AlcoActivity.this, getResources().getString(R.string.Blow).toUpperCase(), 5000);
        }
    }

    private void ShowBlowCountDownText()
    {
        // One countdown toast of 5 s per measurement, re-armed only by the AlcoSensorState2
        // warming states.
        if(showBlowCountDownText)
        {
            showBlowCountDownText = false;

            new DectoToast().makeCountDownText(this, getResources().getString(R.string.Blow_In_n_time), 5000);
        }
    }

    private void SetAllTextDefaultColor()
    {
        txtSubClinicalNrtxt.setTextColor(Color.BLACK);
        txtEuphoriaNrtxt.setTextColor(Color.BLACK);
        txtExcitementNrtxt.setTextColor(Color.BLACK);
        txtConfusionNrtxt.setTextColor(Color.BLACK);
        txtStuporNrtxt.setTextColor(Color.BLACK);
        txtComaNrtxt.setTextColor(Color.BLACK);
    }

    //REQUIRED PARAM is BAC
    private void SetActiveText(double bac)
    {
        // Colours the band containing the BAC red (color1) and the next band orange (color2) where
        // the value nears its upper end. E.g. 1.0 makes euphoria red and excitement orange; 2.5
        // makes excitement red and both confusion and stupor orange; 4.2 makes only coma red. A
        // BAC of exactly 0 returns early and keeps the previous colours.
        if(bac != 0)
        {
            SetAllTextDefaultColor();

            int color1 = Color.rgb(247, 0, 0);
            int color2 = Color.rgb(247, 147, 30);

            if(bac > 0 && bac <= 0.5)
            {
                txtSubClinicalNrtxt.setTextColor(color1);
            }
            if(bac >= 0.3 && bac <= 0.5)
            {
                txtEuphoriaNrtxt.setTextColor(color2);
            }
            if(bac > 0.5 && bac <= 1.2)
            {
                txtEuphoriaNrtxt.setTextColor(color1);
            }
            if(bac >= 0.9 && bac <= 1.2)
            {
                txtExcitementNrtxt.setTextColor(color2);
            }
            if(bac > 1.2 && bac <= 2.5)
            {
                txtExcitementNrtxt.setTextColor(color1);
            }
            if(bac >= 1.8 && bac <= 2.5)
            {
                txtConfusionNrtxt.setTextColor(color2);
            }
            if(bac > 2.5 && bac <= 3.0)
            {
                txtConfusionNrtxt.setTextColor(color1);
            }
            if(bac >= 2.5 && bac <= 3.0)
            {
                txtStuporNrtxt.setTextColor(color2);
            }
            if(bac > 3.0 && bac <= 4.0)
            {
                txtStuporNrtxt.setTextColor(color1);
            }
            if(bac >= 3.5 && bac <= 4.0)
            {
                txtComaNrtxt.setTextColor(color2);
            }
            if(bac > 4.0)
            {
                txtComaNrtxt.setTextColor(color1);
            }
        }
    }

    private void ResetView()
    {
        // Clearing the shared reading makes the next tick look it up again by the selected id.
        DectoStatic.currentSensorSensorReading = null;

        SetAllTextDefaultColor();

        txtAlcoAmount.setText(getResources().getString(R.string.Start));
    }

    /**
     * Called from inside a polling tick: interrupts the thread so its loop ends, drops the
     * reference so onDestroy skips it, and closes the activity.
     */
    private void SwitchView()
    {
        readinsReader.interrupt();
        MyHandler.mHandler.removeCallbacks(readinsReader);
        readinsReader = null;
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Re-armed so the usage toast appears again the next time this screen warms up a sensor.
        showInfoText = true;

        // Stops polling when the activity goes away; the null check skips this after SwitchView
        // has already stopped it.
        if (readinsReader != null)
        {
            readinsReader.interrupt();
            MyHandler.mHandler.removeCallbacks(readinsReader);
            readinsReader = null;
        }
    }

    /**
     * Plays a bleep when the shared counter reaches 9, then sets it back to 0 before incrementing.
     * Starting from 0, the first bleep is on the 10th call and later ones come every 9 calls,
     * about 0.9 s at the 100 ms tick.
     */
    private void PlayWarmingSound()
    {
        if(counter >= 9)
        {
            counter = 0;
            SoundPlayer.PlaySound(R.raw.sound_bleep, this);
        }

        counter++;
    }

    /**
     * Same as PlayWarmingSound with a threshold of 6: after the first short bleep, one plays every
     * 6 calls, about 0.6 s.
     */
    private void PlayBlowSound()
    {
        if(counter >= 6)
        {
            counter = 0;
            SoundPlayer.PlaySound(R.raw.sound_bleep_short, this);
        }

        counter++;
    }

    /**
     * Reads age, height, weight and sex from SavedSettings and returns 0 unless age, height and
     * weight are all non-zero. A parse failure stops the reading at that setting, so later
     * settings keep their defaults, and sex defaults to Female. Males divide by 0.2 per hour, with
     * ×1.1 for 81–99 kg and ×1.2 from 100 kg; others divide by 0.15, with ×1.1 for 61–79 kg and
     * ×1.2 from 80 kg. E.g. a male of 90 kg at 1.0 gives 5.0 × 1.1 = 5.5 h, and a female of 70 kg
     * at 0.6 gives about 4.4 h after rounding to one decimal.
     */
    private double CalculateSoberingTime(double bac)
    {
        double soberTimeHours = 0;

        int age = 0, height_cm = 0 , weight_kg = 0;

        String sex = SettingsEnums.PersonSexChoises.Female;

        try
        {
            Settings setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.PersonAge);

            if(setting != null && setting.Value.length() > 0)
                age = Integer.parseInt(setting.Value);

            setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.PersonLengthCm);
            if(setting != null && setting.Value.length() > 0)
                height_cm = Integer.parseInt(setting.Value);

            setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.PersionWeightKg);
            if(setting != null && setting.Value.length() > 0)
                weight_kg = Integer.parseInt(setting.Value);

            setting = SavedSettings.GetSettingsByName(SettingsEnums.SettingsNamesEnum.PersonSex);
            if(setting != null && setting.Value.length() > 0)
                sex = setting.Value;
        }
        catch (Exception ex) {}

        // Age and height only gate the estimate; the formula itself uses weight and sex alone.
        if(age != 0 && height_cm != 0 && weight_kg != 0)
        {
            double multiplier = 1.0;

            // elimination rate per hour depends on sex, heavier persons get a longer time
            if(sex.equals(SettingsEnums.PersonSexChoises.Male)) {
                if (weight_kg > 80 && weight_kg < 100)
                    multiplier = 1.1;
                else if (weight_kg >= 100)
                    multiplier = 1.2;

                soberTimeHours = (bac / 0.2) * multiplier;
            }
            else {
                if (weight_kg > 60 && weight_kg < 80)
                    multiplier = 1.1;
                else if (weight_kg >= 80)
                    multiplier = 1.2;

                soberTimeHours = (bac / 0.15) * multiplier;
            }

            // Rounding to one decimal also hides floating-point tails, e.g. 0.6 / 0.15 × 1.1
            // becomes 4.4.
            soberTimeHours = SharedMethods.RoundDouble(soberTimeHours, 1);
        }

        return soberTimeHours;
    }
}

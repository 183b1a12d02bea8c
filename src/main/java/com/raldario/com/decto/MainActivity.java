/*
 * The main dashboard screen of a Bluetooth LE and USB sensor app: it shows one card per live
 * sensor reading, runs the drawer menu, handles login state and keeps Bluetooth scanning going.
 * onCreate sets up the database handlers and views, checks connectivity, starts the background
 * services and a UI thread, builds the drawer and asks for permissions, and onResume then starts
 * scanning and a BLE polling thread. Each scan lasts two seconds, and its results reach
 * BLEScanCallBack, which fills the shared Lists.allSensorReadings. Every second, startReadingBLE
 * opens GATT connections for new readings and drops stale ones. Every 1.5 seconds, udpateUI
 * rebuilds the cards whenever DectoStatic.UpdateUI is set. Most state is shared through the static
 * DectoStatic, AllStaticVariables and Lists classes rather than held here.
 */
package com.raldario.com.decto;

import AppStartup.AppStarter;

import DB.Config;
import DB.T_KnownDevicesHandler;
import DB.T_SettingsHandler;

import Events.NotificationEvents;

import Extensions.AllSensorReadings;

import GarteZo.DectoStatic;

import Handlers.MyHandler;

import Models.KnownDevicesDBRow;
import Models.SensorReading;

import Resources.Language;
import Resources.SavedSettings;

import StaticVariables.AllStaticVariables;
import StaticVariables.Lists;

import Tools.BLEScanCallBack;
import Tools.DUserManager;
import Tools.DashviewBuilder;
import Tools.DialogCaller;
import Tools.Enums.SensorType;
import Tools.Enums.SettingsEnums;
import Tools.Enums.StatisticEventTypes;
import Tools.Enums.UrlsList;
import Tools.GattCallBack;
import Tools.KnowDevicesManager;
import Tools.LocationHelper;
import Tools.SharedMethods;
import Tools.UsbHelper;

import WebServices.In.BackgroundsDownloader;
import WebServices.OnRequestCompleted;
import WebServices.Out.StatisticsSender;
import WebServices.Request;
import WebServices.WebRequest;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.firebase.auth.FirebaseAuth;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements BluetoothAdapter.LeScanCallback ,
        NavigationView.OnNavigationItemSelectedListener {

    ImageView imgTest;

    /**
     * Assigned in InitHelpers from the BluetoothManager service. getAdapter returns null on
     * hardware without Bluetooth, and onResume and CheckBluetooth test for that case. It is
     * static, so a recreated activity replaces the value.
     */
    private static BluetoothAdapter mBluetoothAdapter;

    private ImageView imgRefresh ;

    private ImageView imgBtOff ;
    private ImageView imgLocOff  ;
    private ImageView imgPartnerLogo  ;


    private TextView txtAppStatus ;
    /**
     * Set true in onResume and false in onPause; the UI update thread posts refreshes only while
     * it is true. Because it starts as true, refreshes can begin before the first onResume.
     */
    private boolean isInFront = true ;

    private LinearLayout layout_hint ;

    private T_KnownDevicesHandler deviceHandler ;
    private T_SettingsHandler SettingsHandler ;

    /**
     * Created only once, by runThread, and interrupted in onDestroy; onPause does not stop it.
     */
    private Thread ReadBLEThread ;
    /**
     * Started from Start during onCreate, so it is always non-null by the time onDestroy
     * interrupts it.
     */
    private Thread updateUIThread ;

    /**
     * Stays null when the splash is skipped (large screens, or already shown in this process),
     * which dismissSplashScreen checks for.
     */
    private Dialog splashScreenDialog ;



    private DashviewBuilder dashviewBuilder;
    /**
     * Created in InitControls only on API 21 and up. When it is null, udpateUI adds the cards
     * straight into scrollView instead.
     */
    private FlowLayout flowLayout;

    /**
     * The LinearLayout with id scroll_view that holds the dashboard. It is emptied and refilled on
     * every UI rebuild.
     */
    private LinearLayout scrollView ;

    /**
     * The field shares its type's name. In expressions it is the field, which onDestroy passes to
     * LocationManager.removeUpdates to stop location callbacks.
     */
    private LocationHelper LocationHelper ;

    int orientation = Configuration.ORIENTATION_PORTRAIT;




    /**
     * Posted 2500 ms after the splash appears. Any exception from dismiss is swallowed so that
     * this delayed callback cannot crash the app.
     */
    private Runnable dismissSplashScreen = new Runnable() {
        @Override
        public void run() {
            if (splashScreenDialog != null) {
                try {
                    splashScreenDialog.dismiss();
                }catch (Exception ex){

                }
            }
        }
    };

    /**
     * Plays the rotate animation on the refresh button. The click handler calls run directly, on
     * the UI thread, rather than posting it.
     */
    private Runnable RotateImageRunnable = new Runnable() {
        @Override
        public void run() {
            imgRefresh.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_animate));
        }
    } ;

    /**
     * Scheduled by mStartScanRunnable. It ends every LE scan that this activity started.
     */
    private Runnable mStopScanRunnable  = new Runnable() {
        @Override
        public void run() {
            Stopscan();

        }
    } ;

    /**
     * Opens a two-second scan window. It is triggered by the refresh button, by onResume and by
     * every dashboard rebuild in udpateUI.
     */
    private Runnable mStartScanRunnable = new Runnable() {
        @Override
        public void run() {
            Runscan();
            // Each run queues its own stop. If two runs overlap, the first queued stop ends the
            // scan, because stopLeScan is keyed only on this activity's callback.
            MyHandler.mHandler.postDelayed(mStopScanRunnable ,2000);

        }
    } ;

    /**
     * Runs on the UI thread once a second via ReadBLEThread. It walks the shared readings list,
     * skips USB readings, drops BLE readings that have gone quiet and opens a GATT connection for
     * devices that are not yet connected.
     */
    private Runnable startReadingBLE = new Runnable() {
        @Override
        public void run() {

            // Indexes directly into the live shared list, so the list must only change on the UI
            // thread while this loop runs.
            for (int i = 0; i < Lists.allSensorReadings.size(); i++) {
                SensorReading reading  = Lists.allSensorReadings.get(i);
               if(!reading.IsUSBDeviceReading)
               {

                    // Time_millis holds epoch milliseconds as a string. A null value skips the
                    // staleness check, and Long.parseLong throws on any non-numeric value.
                    if (reading .Time_millis != null) {
                        long  lastReadingTime = Long.parseLong(reading .Time_millis);
                        // Example: a reading stamped at 100000 is still kept at now = 115000
                        // (difference 15000), but it is dropped at 115001.
                        if ((System.currentTimeMillis() - lastReadingTime) > 15 * 1000) {//ha inaktiv eszk√∂z
                            // After a successful delete the loop stops at once. The remaining
                            // readings are checked again on the next one-second tick.
                            if(AllSensorReadings.DisconnectBLE_Device_DeleteReading(Lists.allSensorReadings.get(i))){
                                break;
                            }
                        }
                    }

                    // IsConnected is set before connectGatt so that the next tick does not connect
                    // again. Time_millis is re-stamped so the 15-second staleness window counts
                    // from this connect attempt. With autoConnect set to true, Android connects
                    // whenever the device becomes available instead of failing fast.
                    if (reading .BLEDevice != null && !reading.BLEDevice.IsConnected) {
                        Lists.allSensorReadings.get(i).BLEDevice.IsConnected = true;
                        Lists.allSensorReadings.get(i).Time_millis = String.valueOf(System.currentTimeMillis());
                        Lists.allSensorReadings.get(i).SensorOrTubeUI_Status = getString(R.string.connecting);
                        Lists.allSensorReadings.get(i).BluetoothGatt = Lists.allSensorReadings.get(i).BLEDevice.BluetoothDevice.connectGatt(getBaseContext(), true, new GattCallBack());
                        // Asks the next UI tick to rebuild the cards so the "connecting" status
                        // shows.
                        DectoStatic.UpdateUI = true;

                    } else if (reading .BluetoothGatt == null && reading .BLEDevice != null && !reading .BLEDevice.IsConnected) {
                        if ((System.currentTimeMillis() - reading.ScanCallBackTime) > 10 * 1000) {
                            if(AllSensorReadings.DisconnectBLE_Device_DeleteReading(Lists.allSensorReadings.get(i))){
                                break;
                            }
                        }
                    }
               }
            }
        }

    } ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            // Called before super.onCreate and setContentView, so whatever it changes is in place
            // before the layout is inflated.
            Language.SetLanguage(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            // Shown before the rest of the setup, as a dialog over the activity.
            showSplashScreenImage();
            dashviewBuilder = new DashviewBuilder(this);
            // Publishes this activity as a static context for other classes. It is overwritten
            // whenever a new instance is created.
            DectoStatic.MainContext = this;
            DectoStatic.Config = new Config(getApplicationContext());
            deviceHandler = new T_KnownDevicesHandler(this);
            SettingsHandler = new T_SettingsHandler(this);

            // Must come before the listeners and Start, because those dereference imgRefresh,
            // imgBtOff and imgLocOff, which this call looks up.
            InitControls();
            InitControlsListeners();
            // Sets DectoStatic.hasInternet, which the Tasks and Activate menu items check later.
            CheckForInternet();

            // Inside Start, InitHelpers assigns mBluetoothAdapter before CheckBluetooth reads it.
            Start();
            InitLeftMenu();
            setstatusbarColor();
            askForPermissions();

            KnowDevicesManager.SendKnownDevicesListToServer();

    }

    /**
     * The missing permissions are requested together, in one request with code 102, since the
     * host drops a request made while another is pending. Only storage has a result handler
     * below. Below API 23, permissions are granted at install and nothing is asked.
     */
    private void askForPermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<String>();
            if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }

            // Fine location is also what Runscan requires on API 23 and up before it will start an
            // LE scan, so denying it silently disables scanning.
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        missing.add(Manifest.permission.CAMERA);
            if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                        missing.add(Manifest.permission.RECORD_AUDIO);
            if (missing.size() > 0)
                        requestPermissions(missing.toArray(new String[missing.size()]), 102);

        }

    }

    /**
     * Once storage access is granted, the background images are downloaded. Other permissions,
     * request codes and denials are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 102 is handled, and the method returns after its loop.
        switch (requestCode) {
            case 102: {
                // permissions and grantResults are parallel arrays. If the user cancels the
                // request, both are empty and nothing happens.
                for (int i = 0; i < grantResults.length; i++) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        new BackgroundsDownloader().DownloadBackgrounds();
                    }
                }
                return;
            }
        }
    }


    private void setstatusbarColor() {

        // setStatusBarColor exists only from API 21, so the inner check is what actually gates the
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window w = getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.setStatusBarColor((ContextCompat.getColor(this, R.color.BLACK)));
                }
        }
    }
    private void CheckForInternet(){
       // Reloads saved settings first, so the LastInternetConnection read below sees current
       // values.
       SavedSettings.RefreshAllSettingsList();

       ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        DectoStatic.hasInternet = activeNetwork != null && activeNetwork.isConnected();

        if(DectoStatic.hasInternet)
        {
                    // Every online start refreshes the timestamp, so the offline timeout counts
                    // from the last online start.
                    SettingsHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.LastInternetConnection , String.valueOf(System.currentTimeMillis())) ;

        }else{
                String setting = SavedSettings.GetSettingsValueBySettingName(SettingsEnums.SettingsNamesEnum.LastInternetConnection) ;
                // An empty value means no online start was ever recorded.
                if(setting.length() > 0){
                    long last = Long.parseLong(setting) ;
                    // 60000 * 5 * 24 * 60 = 432,000,000 ms, which is five days and stays below the
                    // int limit of 2,147,483,647. Example: last = 1,000,000,000 logs out once now
                    // exceeds 1,432,000,000.
                    if((System.currentTimeMillis() - last) > 60000 * 5 * 24 * 60){//5 nap
                        DUserManager.Logout();
                    }

                }else{
                    // Offline with no recorded timestamp: any logged-in user is logged out
                    // immediately.
                    if(DUserManager.LoggedInUser != null) {
                        DUserManager.Logout();
                    }
               }


        }
    }
    private void Start()
    {
        // AppStarter runs first, then InitHelpers, which must precede CheckBluetooth because it
        // assigns the adapter.
        new AppStarter().Start();
        InitHelpers();

        StartServicesIfNotStarted();
        CheckBluetooth();
        CheckGPS();
        StartUIUpdateThread();

    }
    private void ShowNotificationFromServer()
    {
        // The message is cleared before the window opens, so each server notification is shown at
        // most once across resumes.
        if(AllStaticVariables.NotificationFromWeb  != null && AllStaticVariables.NotificationFromWeb.length() > 0)
        {
            String msg = AllStaticVariables.NotificationFromWeb ;
            AllStaticVariables.NotificationFromWeb =null;
            new NotificationEvents(this).ShowNotificationWindow(msg);
        }
    }
    private void InitLeftMenu()
    {
        // Runs from onCreate and again on every onResume, so the header and menu follow the
        // current login state.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        // When the view has no header yet, one is inflated from nav_header_drawer.
        View headerLayout = navigationView.getHeaderView(0);
        if (headerLayout == null) {
            headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_drawer);
        }

        if (headerLayout != null)
        {
            // For a logged-in user, the header shows name, email and avatar, opens the profile on
            // click, and the separate imgUser menu entry is hidden.
            if (DUserManager.LoggedInUser != null)
            {
                TextView userName = (TextView) headerLayout.findViewById(R.id.userName);
                TextView userEmail = (TextView) headerLayout.findViewById(R.id.userEmail);
                ImageView avatarImg = (ImageView) headerLayout.findViewById(R.id.imgUserAvatar);
                userName.setText(DUserManager.LoggedInUser.Name);
                userEmail.setText(DUserManager.LoggedInUser.Email);
                // A positive AvatarRecourceId is treated as a drawable resource. If setting it
                // throws, the avatar_bull image is used instead.
                if (DUserManager.LoggedInUser.AvatarRecourceId > 0)
                  {
                      try {
                          avatarImg.setImageResource(DUserManager.LoggedInUser.AvatarRecourceId);

                      }catch(Exception ex){
                          avatarImg.setImageResource(R.drawable.avatar_bull);
                          ex.printStackTrace();
                      }
                  }
                  headerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                            startActivity(intent);
                            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                            // The drawer is closed after starting ProfileActivity, so it is
                            // already shut when the user comes back.
                            drawer.closeDrawer(Gravity.START);
                        }
                  });
                navigationView .getMenu().findItem(R.id.imgUser).setVisible(false) ;

            }
        }else {
            navigationView.inflateHeaderView(R.layout.nav_header_drawer) ;
            navigationView.getMenu().findItem(R.id.imgUser).setVisible(true) ;

        }

        InitMenuItems(navigationView) ;
    }
    private void InitMenuItems(NavigationView   view)
    {

            // The logged-in and eligible state decides which feature items are visible; friends
            // and activate are hidden afterwards in every case.
            Menu navMenu = view .getMenu();

            if (DUserManager.LoggedInUser != null) {

                    MenuItem imguser =  navMenu.findItem(R.id.imgUser);
                    // The title falls back to the email when the name is null or empty.
                    if(DUserManager.LoggedInUser.Name != null && DUserManager.LoggedInUser.Name.length() > 0)
                    {
                        imguser.setTitle(DUserManager.LoggedInUser.Name);
                    }else{
                        imguser.setTitle(DUserManager.LoggedInUser.Email);
                    }

                     // A positive resource id wins. Otherwise the avatar is read from
                     // AvatarImageUri through the content resolver, and any exception there falls
                     // back to ic_person_black_24dp.
                     if(DUserManager.LoggedInUser.AvatarRecourceId > 0)
                    {
                       try {
                           imguser.setIcon(DUserManager.LoggedInUser.AvatarRecourceId);
                       }catch (Exception ex )
                       {
                           imguser.setIcon(R.drawable.avatar_bull);
                           ex.printStackTrace();
                       }
                    }else{
                         try {
                             Uri selectedimage =  DUserManager.LoggedInUser.AvatarImageUri;
                             InputStream inputStream= getContentResolver().openInputStream(selectedimage);
                             Drawable imgDrawable = Drawable.createFromStream(inputStream, selectedimage.toString());
                             imguser.setIcon(imgDrawable);
                         } catch (Exception e) {
                             imguser.setIcon(R.drawable.ic_person_black_24dp);
                         }
                     }

                     // Eligible users get the list, settings, products, tasks, points and calendar
                     // entries. Measurements is hidden in both branches.
                     if (DUserManager.LoggedInUser.IsEligable()) {
                         navMenu.findItem(R.id.imgList).setVisible(true);
                         navMenu.findItem(R.id.imgMeasurements).setVisible(false);//we donot want meaturements
                         navMenu.findItem(R.id.imgSettings).setVisible(true);
                         navMenu.findItem(R.id.imgFriends).setVisible(true);
                         navMenu.findItem(R.id.imgProducts).setVisible(true);
                         navMenu.findItem(R.id.imgTasks).setVisible(true);
                         navMenu.findItem(R.id.imgMyPoints).setVisible(true);
                         navMenu.findItem(R.id.imgCalendar).setVisible(true);

                     }
                    else  {
                        navMenu.findItem(R.id.imgFriends).setVisible(false);
                        navMenu.findItem(R.id.imgList).setVisible(false);
                        navMenu.findItem(R.id.imgMeasurements).setVisible(false);
                        navMenu.findItem(R.id.imgSettings).setVisible(false);
                        navMenu.findItem(R.id.imgFriends).setVisible(false);
                        navMenu.findItem(R.id.imgProducts).setVisible(false);
                         navMenu.findItem(R.id.imgTasks).setVisible(false);
                         navMenu.findItem(R.id.imgMyPoints).setVisible(false);
                         navMenu.findItem(R.id.imgCalendar).setVisible(false);

                     }
                } else {
                    navMenu.findItem(R.id.imgFriends).setVisible(false);
                    navMenu.findItem(R.id.imgList).setVisible(false);
                    navMenu.findItem(R.id.imgMeasurements).setVisible(false);
                    navMenu.findItem(R.id.imgSettings).setVisible(false);
                    navMenu.findItem(R.id.imgFriends).setVisible(false);
                    navMenu.findItem(R.id.imgProducts).setVisible(false);
                    navMenu.findItem(R.id.imgTasks).setVisible(false);
                    navMenu.findItem(R.id.imgMyPoints).setVisible(false);
                    navMenu.findItem(R.id.imgCalendar).setVisible(false);

                }
            MenuItem friends  =  navMenu.findItem(R.id.imgFriends);
            friends.setVisible(false);//hide for now

        MenuItem  mActivate  =    navMenu.findItem(R.id.imgActivate);
            mActivate.setVisible(false);//hide for now

             // Titles are set after visibility, and on every call, so they follow the current
             // language.
             TranslateMenu(navMenu);

    }

    private void TranslateMenu(Menu navMenu)
    {
        // Applied again before the getString calls, so the titles are read after whatever language
        // setting it makes.
        Language.SetLanguage(this);
        navMenu.findItem(R.id.imgActivate) .setTitle(getString(R.string.Activate));
            navMenu.findItem(R.id.imgProducts) .setTitle(getString(R.string.my_products));
        navMenu.findItem(R.id.imgMyPoints) .setTitle(getString(R.string.my_points));
        navMenu.findItem(R.id.imgTasks) .setTitle(getString(R.string.tasks));
        navMenu.findItem(R.id.imgFriends) .setTitle(getString(R.string.friends));
            navMenu.findItem(R.id.imgSettings) .setTitle(getString(R.string.settings));
            navMenu.findItem(R.id.imgMeasurements) .setTitle(getString(R.string.menumeasurements));
            navMenu.findItem(R.id.imgList) .setTitle(getString(R.string.readings));
            navMenu.findItem(R.id.imgCalendar) .setTitle(getString(R.string.calendar));
        navMenu.findItem(R.id.imgHelp) .setTitle(getString(R.string.help));
            navMenu.findItem(R.id.nav_privacy) .setTitle(getString(R.string.PrivacyPolicy));


            navMenu.findItem(R.id.nav_about) .setTitle(getString(R.string.About));
            navMenu.findItem(R.id.nav_logout) .setTitle(getString(R.string.Logout));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A back press with the drawer open only closes the drawer; otherwise the default handling
        // finishes the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens SettingsActivity and still lets the superclass handle the item.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        int id = item.getItemId();

        // Each entry starts its own screen. Tasks and Activate refuse with a toast when
        // DectoStatic.hasInternet is false. Returning false leaves the item unhighlighted, and the
        // drawer is closed after every choice.
        if (id == R.id.imgSettings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.imgMeasurements) {
            Intent intent = new Intent(getApplicationContext(), MeasureActivity.class);
            // SensorType values are passed as Serializable extras, since Java enums are
            // serializable.
            intent.putExtra("sensorType",  SensorType.AIR);
            startActivity(intent);

        } else if (id == R.id.imgTasks) {
            if (!DectoStatic.hasInternet) {

                Toast.makeText(this, getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
            } else {
                Intent i = new Intent(getApplicationContext(), TasksActivity.class);
                startActivity(i);
            }
        } else if (id == R.id.imgFriends) {
            Intent i = new Intent(getApplicationContext(), FriendsActivity.class);
            startActivity(i);
        }else if (id  == R.id.imgUser) {
            Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
            startActivity(i);
        }else if (id  == R.id.imgMyPoints) {
            Intent i = new Intent(getApplicationContext(), MyPointsActivity.class);
            startActivity(i);
        }else if (id  == R.id.imgList) {
            Intent intent = new Intent(getApplicationContext(), ReadingsListActivity.class);
            intent.putExtra("sensorType",  SensorType.AIR);
            startActivity(intent);
        }else if (id  == R.id.imgCalendar) {
            Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
            intent.putExtra("sensorType",  SensorType.ALCO);
            startActivity(intent);
        }
        else if (id == R.id.imgHelp) {
            showTutorial(true);
        }
        else if (id == R.id.nav_privacy) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(UrlsList.DectoPolicyUrl));
            startActivity(i);
        } else if (id == R.id.nav_about) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://sensorapp.example/"));
            startActivity(i);
        } else if (id == R.id.nav_logout) {
            // Logout signs out of Firebase, then Google (only if its shared client is connected),
            // then Facebook. Each remote step swallows its own failure so that the local
            // DUserManager logout and the jump to LoginActivity always happen.
            FirebaseAuth.getInstance().signOut();
            // mGoogleApiClient is a static field on LoginActivity and is null when that screen
            // never built it.
            if (LoginActivity.mGoogleApiClient!= null) {
                try {
                    if (LoginActivity.mGoogleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(LoginActivity.mGoogleApiClient);
                        LoginActivity.mGoogleApiClient.disconnect();
                    }
                }catch(Exception ex){

                }
            }
            try {
                LoginManager.getInstance().logOut();
            }catch(Exception ex){

            }

            DUserManager.Logout();
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);

        } else if (id == R.id.imgActivate) {
            if (!DectoStatic.hasInternet) {
                Toast.makeText(this, getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
            } else {
            Intent intent = new Intent(getApplicationContext(), SubscribeActivity.class);
            startActivity(intent);
        }
        }
        else if (id == R.id.imgProducts) {
            Intent intent = new Intent(getApplicationContext(), MyProductsActivity.class);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }
    private void ShowLoginScreen() {

        // Runs on every resume. With no local user, a Firebase session is restored by email;
        // without one, LoginActivity opens. A logged-in user who is not eligible is sent to
        // StartActivity.
        if (DUserManager.LoggedInUser == null) {

            if (FirebaseAuth.getInstance().getCurrentUser()  != null) {
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                DUserManager.Login(email);
            }else{
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        } else {
            if (!DUserManager.LoggedInUser.IsEligable()) {
                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                startActivity(intent);
            }

        }
    }


    private void showSplashScreenImage(){

        // Masking screenLayout extracts only the size class. Large, xlarge and undefined sizes
        // return early, so only small and normal screens see the splash.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return ;

            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                return ;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return ;

            default:
            // small and normal screens show the splash screen
        }

        // The static flag limits the splash to once per process, so recreating the activity does
        // not show it again.
        if(!AllStaticVariables.SplashScreenIsShown)
        {
            AllStaticVariables.SplashScreenIsShown = true ;
            splashScreenDialog = new Dialog(this);
            splashScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            splashScreenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

           final ImageView splashImg  = new ImageView(this);
            splashImg.setImageResource(R.drawable.launchscreen);
            splashScreenDialog.addContentView(splashImg, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            splashScreenDialog.show();
            // When the dialog closes, the launch image is replaced with a transparent color on its
            // ImageView.
            splashScreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    splashImg.setImageResource(android.R.color.transparent);
                }
            });

            // Enqueued only after the splash check passes, so large screens and later recreations
            // record no AppOpened event here.
            new StatisticsSender(this).EnqueueUsageStatistic(StatisticEventTypes.AppOpened , null);
            // Posted on the shared MyHandler handler; dismissSplashScreen tolerates the dialog no
            // longer being dismissable.
            MyHandler.mHandler.postDelayed(dismissSplashScreen ,2500);

        }
    }

    private void InitHelpers()
    {

        // Constructing it with this activity ties it to this instance; onDestroy removes it from
        // LocationManager.
        LocationHelper= new LocationHelper(this);

        AllStaticVariables.UsbHelper = null;
        // The static UsbHelper is replaced with one bound to this activity. onDestroy unregisters
        // its USB receiver.
        AllStaticVariables.UsbHelper = new UsbHelper(this);
        BluetoothManager manager =
                (BluetoothManager)getSystemService
                        (BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager.getAdapter();

    }

    private void StartServicesIfNotStarted()
    {
        // For each of the three services, nothing happens while its DectoStatic running flag is
        // true. Otherwise, a copy the system still reports as running is stopped and then started
        // fresh.
        if(!DectoStatic.IsSendingTaskRunnig )
        {
            Intent intentService=new Intent(this , S_WebService.class);
            if(isMyServiceRunning(S_WebService.class))
                this.stopService(intentService);

            this.startService(intentService);
        }

        if(!DectoStatic	.IsSavingTaskRunning)
        {
            Intent intentService=new Intent(this , S_ReadingsAutoSavingService.class);
            if (isMyServiceRunning(S_ReadingsAutoSavingService.class))
                this.stopService(intentService);

            this.startService(intentService);

        }

        if(!DectoStatic.IsNotificationsTaskRunning )
        {
            Intent	intentService = new Intent(this , S_NotificationService.class);
            if (isMyServiceRunning(S_NotificationService.class))
                this.stopService(intentService);

            this.startService(intentService);
         }

    }
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list. From API 26, getRunningServices returns only
        // the caller's own services, which covers these app services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void InitControls(){
        scrollView = (LinearLayout) findViewById(R.id.scroll_view);

        // The flow layout wraps cards into rows and centres them. LTR direction keeps cards
        // flowing left to right even under right-to-left locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            flowLayout = new FlowLayout(this);
            flowLayout.setGravity(Gravity.CENTER);
            flowLayout.setOrientation(FlowLayout.HORIZONTAL);
            flowLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            flowLayout.setLayoutParams(params);
        }

        txtAppStatus = (TextView) findViewById(R.id.txtBLEStatus) ;

        imgRefresh = (ImageView) findViewById(R.id.imgRefresh) ;
        imgBtOff = (ImageView) findViewById(R.id.imgBtOff) ;
        imgLocOff = (ImageView) findViewById(R.id.imgLocOff) ;
        imgPartnerLogo = (ImageView) findViewById(R.id.imgPartnerLogo) ;
        layout_hint =(LinearLayout) findViewById(R.id.layout_hint) ;
    }

    private void InitControlsListeners(){
        imgRefresh .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh tap also repeats the permission request and, if a USB device is
                // present, the USB permission prompt.
                askForPermissions();

                // This diagnostic text is cleared again by Stopscan two seconds later.
                DectoStatic.AppUIStatus = "DectoStatic.IsUSBConnected: " + DectoStatic.IsUSBConnected;
                if (AllStaticVariables.UsbHelper != null && AllStaticVariables.UsbHelper.IsUsbDevicePreset()) {
                    AllStaticVariables.UsbHelper.AskForPermissionIfNeeded();
                }

                RotateImageRunnable.run();
                // BLE_Not_Supported was already set by CheckBluetooth during Start, so this tap
                // never scans on hardware without BLE.
                if(!DectoStatic.BLE_Not_Supported) {
                    mStartScanRunnable.run();
                }

                CheckBluetooth();
                CheckGPS();
            }
        });

        imgBtOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                // Opens the system enable-Bluetooth prompt without reading its result. The icon is
                // refreshed on the next resume or refresh tap.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            }
        });
        imgLocOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                // Opens the system location settings. CheckGPS updates the icon on the next
                // refresh tap.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

    }

    private void CheckBluetooth()
    {
        // Without the BLE feature a toast is shown and the flag is set. Nothing here sets the flag
        // back to false.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getResources().getString(R.string.ble_not_supported), Toast.LENGTH_SHORT).show();
            DectoStatic.BLE_Not_Supported = true;
        }else {
            // The Bluetooth-off icon shows when there is no adapter or it is disabled.
            if ((mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())) {
                imgBtOff.setVisibility(View.VISIBLE);
            } else {
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    imgBtOff.setVisibility(View.GONE);
                }
            }
        }

    }

    private void CheckGPS(){
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Either the GPS or the network provider counts as location being on, and
        // DectoStatic.GPS_Enabled mirrors the icon.
        boolean IsGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean IsNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (IsGPSEnabled || IsNetworkEnabled)
        {
            imgLocOff.setVisibility(View.GONE);
            DectoStatic.GPS_Enabled = true ;
        }
        else {
            imgLocOff.setVisibility(View.VISIBLE);
            DectoStatic.GPS_Enabled = false ;

        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen: language, pending server notification, login routing
        // and drawer rebuild come first, then the forced dashboard refresh.
        Language.SetLanguage(this);
        ShowNotificationFromServer();
        ShowLoginScreen();
        InitLeftMenu();

        isInFront=true ;

        // Setting the flag makes the immediate udpateUI call rebuild now rather than on the next
        // 1.5-second tick.
        DectoStatic.UpdateUI= true ;
        udpateUI();

        // Passing false means the tutorial prompt appears only for a logged-in user whose tutorial
        // is not yet marked as watched.
        showTutorial(false);

       if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()   && ! DectoStatic.BLE_Not_Supported) {
           // The scan is started on the UI thread. runThread creates the polling thread only on
           // the first resume, and later resumes leave it running.
           runOnUiThread(mStartScanRunnable);
           runThread();
            imgBtOff.setVisibility(View.GONE);
        } else if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled() ) {

            imgBtOff.setVisibility(View.VISIBLE);
        }

        // Cleared on each resume, so no sensor stays selected from a previous screen.
        DectoStatic.currentSensorSensorReading = null ;
        if (AllStaticVariables.UsbHelper != null && AllStaticVariables.UsbHelper.IsUsbDevicePreset() && DectoStatic.IsUSBConnected) {
             AllStaticVariables.UsbHelper.AskForPermissionIfNeeded();
        }

        DUserManager.ReloadUserFromServer() ;
        if(AllStaticVariables.UserCodePartnerLogoUrl != null)
        {
            // Glide.with(this) ties the logo request to this activity's lifecycle.
            Glide.with(this).load(AllStaticVariables.UserCodePartnerLogoUrl).into(imgPartnerLogo);

        }
    }



    private void showTutorial(final boolean force) {

        // Either forced from the Help item or shown once per user, keyed by Server_Id in Config,
        // for a logged-in user.
        if((DUserManager.LoggedInUser != null && DectoStatic.Config != null && !DectoStatic.Config.isTutorialWatched(DUserManager.LoggedInUser.Server_Id)) || force) {
            new WebRequest(new Request() {
                @Override
                public String getMethod() {
                    return "POST";
                }

                @Override
                public String getBodyJson() {
                    // Returns null if the JSON cannot be built; the body is only a message type
                    // and the default locale, for example "en_US".
                    String s = null;
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("messageType", "app_get_tutorial");
                        jo.put("lang", Locale.getDefault().toString());
                        s = jo.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return s;
                }
            }, new OnRequestCompleted() {
                @Override
                public void onRequestCompleted(String response, Request request) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // An error reply opens the web help page only when the user asked for
                        // help; an automatic prompt fails silently.
                        if (jo.has("error")) {
                            if (force) {
                                String url = "http://sensorapp.example/Help";
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    MainActivity.this.startActivity(i);
                            }
                        } else if (jo.has("url")) {
                            final String url = jo.getString("url");
                            // A forced request opens TutorialActivity straight away. Otherwise the
                            // user is asked first.
                            if (force) {
                                Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
                                intent.putExtra("url", url);
                                MainActivity.this.startActivity(intent);
                            } else {
                                DialogCaller.showDialog(
                                        MainActivity.this,
                                        MainActivity.this.getString(R.string.lets_start),
                                        MainActivity.this.getString(R.string.watch_tutorial),
                                        MainActivity.this.getString(R.string.OK),
                                        MainActivity.this.getString(R.string.later),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Only OK marks the tutorial as watched for this
                                                // user.
                                                DectoStatic.Config.setTutorialWatched(DUserManager.LoggedInUser.Server_Id, true);
                                                Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
                                                intent.putExtra("url", url);
                                                MainActivity.this.startActivity(intent);
                                            }
                                        }
                                        ,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Choosing later stores false, so the prompt comes
                                                // back on the next onResume.
                                                DectoStatic.Config.setTutorialWatched(DUserManager.LoggedInUser.Server_Id, false);
                                            }
                                        }
                                );
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).execute("background");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the UI refresh pauses here; ReadBLEThread keeps posting startReadingBLE while the
        // activity is in the background.
        isInFront=false ;
    }

    private void	 StartUIUpdateThread()
    {
        updateUIThread = new Thread() {
            @Override
            public void run() {
                // Locks the thread object itself. The loop wakes every 1500 ms and posts udpateUI
                // to the UI thread only while isInFront is true.
                synchronized (this)
                {
                    try {
 					while(!isInterrupted()){
                            Thread.sleep(1500);

                            if(isInFront) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        udpateUI();
                                    }
                                });

                            }
                        }

                    } catch (InterruptedException e) {
                    }
                }
            }
        };

        updateUIThread.start();

    }

    /**
     * Stops this activity's UI update and BLE polling threads and the USB reading thread, and
     * unregisters the USB receiver that InitHelpers set up. It then broadcasts "dectobroadcast".
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that the USB state starts fresh with the next instance.
        DectoStatic.IsUSBConnected = false;
        updateUIThread.interrupt();
        if (ReadBLEThread != null) {
            ReadBLEThread.interrupt();
        }
        // The helper is detached from LocationManager so it stops receiving location updates after
        // the activity is gone.
        if (LocationHelper != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(LocationHelper);
        }

         // The static USB reading thread is interrupted and its reference cleared.
         if(UsbHelper.ReaduUsbThread != null) {
             UsbHelper.ReaduUsbThread.interrupt();
            UsbHelper.ReaduUsbThread = null;
         }

        AllStaticVariables.UsbHelper.UnregisterUSBReciever() ;

        Intent intent = new Intent("dectobroadcast");
        sendBroadcast(intent);
    }

    @Override
    public void finish() {

        // finish runs on back presses and explicit finishes but not when the system destroys the
        // activity, so AppClosed and the offline status are recorded only then.
        new StatisticsSender(this).EnqueueUsageStatistic(StatisticEventTypes.AppClosed , null);

        DUserManager.SetUserStatus(false);
        super.finish();
    }


    private  void Runscan(){
        // Below API 23 there is no runtime permission, so the scan starts directly. From API 23,
        // it starts only if fine location is granted; otherwise no scan runs and nothing is
        // reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(!DectoStatic.BLE_Not_Supported) {
                mBluetoothAdapter.startLeScan(this);
            }
            return ;
        }

        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
        } else {
            if(!DectoStatic.BLE_Not_Supported) {
                mBluetoothAdapter.startLeScan(this);
            }
        }
    }

    private  void Stopscan(){
        // Clears the status text and requests a rebuild. Since each rebuild starts a new scan,
        // while the screen is in front this loops: scan for two seconds, stop, rebuild on the next
        // 1.5-second tick, scan again.
        DectoStatic.AppUIStatus = "" ;
        if(!DectoStatic.BLE_Not_Supported) {
            mBluetoothAdapter.stopLeScan(this);
        }
        DectoStatic.UpdateUI = true ;
    }
    @Override
    public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
        // Each advertisement re-reads every known device from the database, then hands off to
        // BLEScanCallBack along with the maximum connect radius.
        List<KnownDevicesDBRow> allKnownDevices = deviceHandler.GetAllKnownDevices() ;
        BLEScanCallBack.onLeScan(device, rssi, scanRecord, allKnownDevices, SharedMethods.GetMaxConnectRadius(this));
    }


	private void runThread(){
     // The null check keeps this to one polling thread per activity instance. Each pass posts
     // startReadingBLE to the UI thread, then sleeps one second.
     if(ReadBLEThread == null){
            ReadBLEThread = new Thread() {
             @Override
             public void run() {

                 while(!isInterrupted()){
                     try {

                             runOnUiThread(startReadingBLE);
                             Thread.sleep(1000);

                     } catch (InterruptedException e) {
                         // The sleep cleared the flag: set it again so the loop ends.
                         interrupt();
                     }
                 }
             }
            };

            ReadBLEThread.start();
        }

    }

    private void udpateUI()
    {
        // Rebuilds only when some code has set UpdateUI, then clears the flag. The USB check below
        // runs on every call.
        if(DectoStatic.UpdateUI)
        {
            // Every rebuild also opens a new two-second scan window.
            mStartScanRunnable.run();

            if(scrollView.getChildCount() > 0){
                // Removing all views also detaches flowLayout, so re-adding it below does not fail
                // on a view that already has a parent.
                scrollView.removeAllViews() ;
            }

            if(flowLayout != null){
                flowLayout.removeAllViews() ;
                scrollView.addView( flowLayout);
            }

            // The hint shows only when there are no readings.
            if(Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0){
                layout_hint.setVisibility(View.GONE);
            }else{
                layout_hint.setVisibility(View.VISIBLE);
            }

            if(Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0) {
                // A single ALCO, AIR or LUMEN reading gets its own dedicated view. Any other
                // single reading, or more than one reading, gets one generic view per reading.
                if (Lists.allSensorReadings.size() == 1 && Lists.allSensorReadings.get(0).Sensor_Type.equals(SensorType.ALCO)) {
                    View v = dashviewBuilder.createAlcoView(Lists.allSensorReadings.get(0));
                    if (flowLayout != null) {
                        flowLayout.addView(v);
                    } else {
                        scrollView.addView(v);
                    }
                } else if (Lists.allSensorReadings.size() == 1 && Lists.allSensorReadings.get(0).Sensor_Type.equals(SensorType.AIR)) {
                    View v = dashviewBuilder.createAirView(Lists.allSensorReadings.get(0));
                    if (flowLayout != null) {
                        flowLayout.addView(v);
                    } else {
                        scrollView.addView(v);
                    }
                } else if (Lists.allSensorReadings.size() == 1 && Lists.allSensorReadings.get(0).Sensor_Type.equals(SensorType.LUMEN)) {

                    View v = dashviewBuilder.createLumenView(Lists.allSensorReadings.get(0));
                    if (flowLayout != null) {
                        flowLayout.addView(v);
                    } else {
                        scrollView.addView(v);
                    }
                } else {
                    for (int i = 0; i < Lists.allSensorReadings.size(); i++) {
                        View v = dashviewBuilder.createView(Lists.allSensorReadings.get(i));
                        if (flowLayout != null) {
                            flowLayout.addView(v);
                        } else {
                            scrollView.addView(v);

                        }
                    }
                }

            }
            // Cleared only after the cards are built, so a request made during the rebuild is lost
            // until someone sets the flag again.
            DectoStatic.UpdateUI = false;
            DectoStatic.AppUIStatus = "";
        }

     // While a USB device is present but not connected, the counter goes from 0 to 1 once and then
     // stays there. Once the device is gone, the counter and flag reset and the USB connection is
     // closed, which repeats on every call while no device is present.
     if(  AllStaticVariables.UsbHelper  != null  && !DectoStatic.IsUSBConnected  && DectoStatic.UsbAttachedCounter == 0 && AllStaticVariables.UsbHelper .IsUsbDevicePreset()) {
            DectoStatic.UsbAttachedCounter++;
        }else if( AllStaticVariables.UsbHelper  != null && !AllStaticVariables.UsbHelper .IsUsbDevicePreset()){
            DectoStatic.UsbAttachedCounter = 0;
         DectoStatic. IsUSBConnected = false;
         AllStaticVariables.UsbHelper.CloseUsbConnectionAndInteeruptThread();

        }

    }

    private  void addFakeSensorsForTest()
    {
        SensorReading readingCO2 = new SensorReading() ;
        readingCO2.Sensor_Type = SensorType.AIR ;

    }



}

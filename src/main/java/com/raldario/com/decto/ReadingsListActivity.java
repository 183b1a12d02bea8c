/*
 * Shows a paged, scrollable list of sensor readings for one sensor type, with a detail panel that
 * holds the selected reading's value, a photo preview and a small map. Data goes from populateList
 * to GetDataFromDBOrCloud, which appends one page to loadedReadings from a server POST (when the
 * network is up and showOfflineData is false) or from the local T_ReadingsHandler. It then calls
 * populateReadingstoView, which rebuilds every row view and clears loadingData a second later.
 * Reaching the scroll bottom raises pageNr and repeats this. Row taps, long taps and select-all
 * share SelectedDBRows, isInSelectMode and AllSelected, and the share, SMS and delete buttons act
 * on SelectedDBRows.
 */
package com.raldario.com.decto;

import GalteRen.ReadingsSidebarListAdapter;

import CustomObjects.DectoScrollView;

import DB.T_ReadingsHandler;

import GarteZo.DectoStatic;

import Helpers.ReadingDBRowHelper;

import Models.LocationDBRow;
import Models.ReadingDBRow;

import Resources.Language;

import Tools.DUserManager;
import Tools.Enums.SensorType;
import Tools.Enums.UrlsList;
import Tools.SharedMethods;
import Tools.TimeConverter;
import Tools.UIHelper;

import WebServices.OnRequestCompleted;
import WebServices.Request;
import WebServices.WebRequest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadingsListActivity extends AppCompatActivity {

    /**
     * When true, readings come from the local database even with a network. It is static, so it
     * survives the recreate() called from the delete dialog, and it is set back to false on back
     * press and on the toolbar home button.
     */
    private static boolean showOfflineData = false;
    /**
     * Created in onCreate and used only to clear loadingData and hide the spinner 1000 ms after
     * the list is rebuilt.
     */
    Handler handler;
    /**
     * lng, lat and readingText describe the reading shown in the detail panel; "0" for both
     * coordinates means it has no location, which hides the map panel. mapCallback and the map
     * panel click read them.
     */
    private String lng = "0";
    private String lat = "0";
    private String readingText = "";
    private ImageView imgShare, imgSms, imgDelete, imgSelectAll, imgInfoRowImage, imgCalendar;
    private LinearLayout lnmap;
    private LinearLayout lnRowInfo;
    private TextView txtSelectedReadingValue, selectedRowsCount, txtreadingsCount;
    /**
     * pageNr is the 1-based page asked for next, pageSize is the rows per page, and rowsCount is
     * the total reported by the server or by the database count, shown in txtreadingsCount.
     */
    private int pageNr = 1, pageSize = 10, rowsCount = 0;
    /**
     * Comes from the "sensorType" intent extra or from a drawer pick, and is sent as the server's
     * sensor_type and to the database queries; it stays null when the intent has no extras.
     */
    private String Sensor_Type;
    private T_ReadingsHandler ReadingsHandler;
    /**
     * loadedReadings holds every page loaded so far, in load order; SelectedDBRows holds the rows
     * the user picked, which share, SMS and delete work on.
     */
    private List<ReadingDBRow> loadedReadings, SelectedDBRows;
    /**
     * With isInSelectMode true, tapping a row adds it to the selection without first clearing the
     * others; AllSelected records that select-all is on.
     */
    private boolean isInSelectMode = false, AllSelected = false;
    /**
     * Blocks a second page request while one is loading; populateList sets it and the delayed
     * runnable in populateReadingstoView clears it.
     */
    public static boolean loadingData = false;
    private DectoScrollView ListscrollView;
    /**
     * Drag state for resizing the map: firstY is the raw Y at touch-down, lastY is the raw Y of
     * the previous event, and maxY is the lowest Y at which the map may still grow.
     */
    private static int lastY = 0, firstY = 0, maxY = 0;
    private SupportMapFragment mapFragment;
    LinearLayout listContainerView;
    private ProgressBar progress_readings_loader;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * Photo source of the selected row for the preview click; the local path is tried first, then
     * the full URL.
     */
    private String selectedRowPhotoPath = "", selectedRowPhotoUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Language.SetLanguage(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readings_list);
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            Sensor_Type = extras.getString("sensorType");
        }

        // The shared static context is filled only if nothing else has set it yet.
        if (DectoStatic.MainContext == null)
            DectoStatic.MainContext = getApplicationContext();

        loadedReadings = new ArrayList<>();
        SelectedDBRows = new ArrayList<>();
        ReadingsHandler = new T_ReadingsHandler(this);

        txtreadingsCount = (TextView) findViewById(R.id.txtreadingsCount);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        imgSms = (ImageView) findViewById(R.id.imgSms);
        imgDelete = (ImageView) findViewById(R.id.imgDelete);
        imgSelectAll = (ImageView) findViewById(R.id.imgSelectAll);
        imgCalendar = (ImageView) findViewById(R.id.imgCalendar);
        selectedRowsCount = (TextView) findViewById(R.id.selectedRowsCount);
        progress_readings_loader =
                (ProgressBar) findViewById(R.id.progress_readings_loader);

        lnmap = (LinearLayout) findViewById(R.id.lnmap);
        lnRowInfo = (LinearLayout) findViewById(R.id.lnRowInfo);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ListscrollView = (DectoScrollView) findViewById(R.id.ListscrollView);
        listContainerView = (LinearLayout) findViewById(R.id.listContainer);
        txtSelectedReadingValue = (TextView) findViewById(R.id.txtSelectedReadingValue);
        imgInfoRowImage = (ImageView) findViewById(R.id.imgInfoRowImage);

        drawerList = (ListView) findViewById(R.id.drawerList);
        ReadingsSidebarListAdapter adapter = new ReadingsSidebarListAdapter(this);
        drawerList.setAdapter(adapter);
        handler = new Handler();

        // Listeners are wired before the first load. populateList then loads page 1, synchronously
        // from the database or asynchronously from the server.
        InitButtonClick();
        populateList();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // mapCallback reads lat and lng when the map becomes ready, so it uses whatever the first
        // load has stored by then.
        mapFragment.getMapAsync(new mapCallback());

        UIHelper.InitActionBar(getSupportActionBar(), SensorType.GetStringValueByType(Sensor_Type) + " "
                + getResources().getString(R.string.hdrReadings));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super so the next time this screen opens it starts with online data again.
        showOfflineData = false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            case android.R.id.home:
                // Same reset as on back press for the toolbar up button; the item still goes on to
                // the superclass.
                showOfflineData = false;
                finish();
                break;
        }

        return (super.onOptionsItemSelected(menuItem));
    }

    /**
     * Sets maxY to the display height minus the info panel's height; for a display height of 1920
     * and a panel of 400 it gives 1520.
     */
    private void GetScreensizeY() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        maxY = size.y - lnRowInfo.getHeight();

    }

    /**
     * Resizes the map container as the finger drags the info panel. It always returns true so the
     * panel consumes the gesture and keeps getting MOVE events.
     */
    private boolean drag(MotionEvent event, View v) {

        // These are lnmap's own layout params; changes take effect when they are passed back
        // through setLayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lnmap.getLayoutParams();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                GetScreensizeY();
                // Both are reset to the touch-down point, so the first MOVE delta is measured from
                // there.
                lastY = firstY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                lnmap.setLayoutParams(params);
                break;

            case MotionEvent.ACTION_MOVE:
                int currentY = (int) event.getRawY();

                // resize the map by the vertical finger movement since the last event
                if (currentY > firstY) {
                    // Below the start point the map grows only while the finger is above maxY.
                    // Example: height 600, lastY 900, currentY 950, firstY 880, maxY 1520 gives
                    // height 650.
                    if (currentY < maxY) {
                        params.height = lnmap.getHeight() + (currentY - lastY);
                    }
                } else {
                    // Above the start point the map shrinks only while the result stays positive.
                    // Example: height 100 and a delta of -120 give -20, so the height stays 100.
                    if ((currentY - lastY) + lnmap.getHeight() > 0) {
                        params.height = (currentY - lastY) + lnmap.getHeight();
                    }
                }

                // Updating lastY on each move makes every delta incremental rather than measured
                // from touch-down.
                lastY = currentY;
                lnmap.setLayoutParams(params);


                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Wires all the listeners; onCreate calls it once, after every view has been looked up.
     */
    private void InitButtonClick() {

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped position in the adapter's sensors array to a sensor type value.
                // Paging, loaded rows and row views are reset so the new type starts from page 1.
                Sensor_Type = SensorType.GetNumberValueByType(ReadingsSidebarListAdapter.sensors[position]);
                pageNr = 1;
                loadedReadings.clear();
                listContainerView.removeAllViews();
                populateList();
                UIHelper.InitActionBar(getSupportActionBar(), SensorType.GetStringValueByType(Sensor_Type) + " "
                        + getResources().getString(R.string.hdrReadings));
                drawerLayout.closeDrawer(drawerList);
            }
        });

        lnRowInfo.setOnTouchListener(new View.OnTouchListener() {

            @Override

            public boolean onTouch(View v, MotionEvent event) {

                // Dragging works only in portrait; in landscape it returns false so the touch is
                // not consumed.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    return drag(event, v);
                else
                    return false;

            }

        });

        imgInfoRowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local file wins over the server URL; when both are empty the tap does
                // nothing.
                if (selectedRowPhotoPath.length() > 0) {
                    Uri selectedimage = Uri.fromFile(new File(selectedRowPhotoPath));
                    showImage(selectedimage, null);
                } else if (selectedRowPhotoUrl.length() > 0) {
                    showImage(null, selectedRowPhotoUrl);
                }

            }
        });

        imgCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
                // Passes on the current sensor type so the calendar opens for the same sensor.
                intent.putExtra("sensorType", Sensor_Type);
                startActivity(intent);
            }
        });

        lnmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full map with the values SetReadingValuesForMap last stored.
                showMap(lng, lat, readingText);
            }
        });

        // Captured so the anonymous listeners below can use the activity as the context for toasts
        // and dialogs.
        final ReadingsListActivity activity = ReadingsListActivity.this;
        imgSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(ReadingsListActivity.this.getApplicationContext(), R.anim.click_animate));
                // Needs at least one selected row; the SMS body joins the SMS strings of all
                // selected rows.
                if (SelectedDBRows.size() == 0) {
                    Toast.makeText(activity, getResources().getString(R.string.no_rows_selected), Toast.LENGTH_SHORT).show();
                } else {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setType("vnd.android-dir/mms-sms");
                    smsIntent.setData(Uri.parse("sms:"));
                    smsIntent.putExtra("sms_body", AllRowsForSmsMessage());
                    startActivity(smsIntent);
                }
            }
        });
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(ReadingsListActivity.this.getApplicationContext(), R.anim.click_animate));
                if (SelectedDBRows.size() == 0) {
                    Toast.makeText(activity, getResources().getString(R.string.no_rows_selected), Toast.LENGTH_SHORT).show();
                } else {
                    // Writes the selected rows to a text file in the app's Documents folder and
                    // offers it through a share chooser.
                    File folder = SharedMethods.GetDectoFilesDirecotry("Documents");

                    Date d = new Date();
                    // File name is hours_minutes__day_month_year built from Date fields. getMonth
                    // counts from 0 and getYear from 1900, hence the +1 and +1900.
                    String currentDateTimeString = String.valueOf(d.getHours()) + "_" + String.valueOf(d.getMinutes()) + "__" + String.valueOf(d.getDate()) + "_" + String.valueOf(d.getMonth() + 1) + "_" + String.valueOf(d.getYear() + 1900);
                    // Minutes and hours are not zero-padded, so 14:05 gives a name starting with
                    // "14_5__".
                    File file = new File(folder, currentDateTimeString + "_Readings.txt");
                    OutputStream out = null;
                    try {
                        // If the file cannot be opened, sharing stops here with only a logged
                        // stack trace.
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        // A write error is only logged; the close and the share below still run.
                        out.write(AllRowsForMailMessage().getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri fileUri = Uri.fromFile(file);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Decto Export Data");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Decto Export Data Is In Attachment.");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    sendIntent.setType("text/*");
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                }
            }
        });
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(ReadingsListActivity.this.getApplicationContext(), R.anim.click_animate));
                if (SelectedDBRows.size() == 0) {
                    Toast.makeText(activity, getResources().getString(R.string.no_rows_selected), Toast.LENGTH_SHORT).show();
                } else {
                    // Deletion works on local database rows. While server data is shown, the user
                    // is asked to switch: Yes sets the static flag and recreate() rebuilds the
                    // activity, which then reads from the database.
                    if (SharedMethods.isNetworkAvailable() && !showOfflineData) {
                        new AlertDialog.Builder(activity)
                                .setTitle(getString(R.string.can_delete_only_offline))
                                .setMessage(getString(R.string.view_offline_data))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        showOfflineData = true;
                                        ReadingsListActivity.this.recreate();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ;
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(activity)
                                .setTitle(getResources().getString(R.string.delete_rows_))
                                .setMessage(getResources().getString(R.string.do_delete_rows_))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // Read before the list is cleared, for the toast below.
                                        int count = SelectedDBRows.size();
                                        for (ReadingDBRow row : SelectedDBRows) {
                                            try {
                                                ReadingsHandler.Delete(row.Id);
                                            } catch (Exception ex) {

                                            }
                                        }
                                        // After deleting, the selection and loaded rows are
                                        // cleared and page 1 is reloaded; populateReadingstoView
                                        // removes the old row views.
                                        SelectedDBRows.clear();
                                        loadedReadings.clear();
                                        pageNr = 1;
                                        populateList();
                                        Toast.makeText(activity, count + " " + getResources().getString(R.string.n_readings_deleted), Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ;
                                    }
                                }).show();
                    }
                }
            }
        });

        imgSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(ReadingsListActivity.this.getApplicationContext(), R.anim.click_animate));
                // Toggles: the first tap selects every loaded row and enters select mode, the next
                // tap leaves select mode and deselects all.
                AllSelected = !AllSelected;
                isInSelectMode = AllSelected;
                if (isInSelectMode && AllSelected) {
                    // The selection is emptied before every loaded row is added, so rows picked
                    // earlier are not counted twice.
                    SelectedDBRows.clear();
                }
                // ClearOrSetSelectedRowOnScreen runs once per loaded row and repaints every row
                // view each time; with 10 rows that is 10 additions and 10 full repaints. On
                // deselect its repaint also empties SelectedDBRows.
                for (ReadingDBRow currentRow : loadedReadings) {
                    try {
                        if (AllSelected)
                            AddToSelectedList(currentRow);
                        ClearOrSetSelectedRowOnScreen();
                    } catch (Exception ex) {

                    }
                }
            }
        });

        ListscrollView.setOnBottomReachedListener(new DectoScrollView.OnBottomReachedListener() {

            @Override
            public void onBottomReached() {
                // Only one page request at a time; the flag is cleared by the delayed runnable
                // after the list is rebuilt.
                if (!ReadingsListActivity.loadingData) {
                    ReadingsListActivity.loadingData = true;
                    progress_readings_loader.setVisibility(View.VISIBLE);
                    pageNr++;
                    populateList();
                }
            }
        });
    }

    /**
     * Repaints every row view from AllSelected: blue with white icons, or the default row drawable
     * with normal icons. In the second case it also empties SelectedDBRows, so it also serves as
     * deselect-all, and it always updates the count label.
     */
    private void ClearOrSetSelectedRowOnScreen() {
        LinearLayout layout = listContainerView;
        int childcount = layout.getChildCount();

        for (int i = 0; i < childcount; i++) {
            // Every child must hold the camera and location image views; the placeholder row uses
            // the same layout, so it has them too.
            View childLayout = (LinearLayout) layout.getChildAt(i);

            final ImageView img = (ImageView) childLayout.findViewById(R.id.txtListimgCamera);
            final ImageView imgLoc = (ImageView) childLayout.findViewById(R.id.txtListimgLocation);

            if (AllSelected) {
                childLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.DectoBlue));
                img.setBackground(ContextCompat.getDrawable(this, R.drawable.camera_white));
                imgLoc.setBackground(ContextCompat.getDrawable(this, R.drawable.location_pointer_white));
            } else {
                SelectedDBRows.clear();
                childLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.clickabletblrow));
                img.setBackground(ContextCompat.getDrawable(this, R.drawable.camera));
                imgLoc.setBackground(ContextCompat.getDrawable(this, R.drawable.location_pointer));
            }
        }

        selectedRowsCount.setText(String.valueOf(SelectedDBRows.size()));
    }

    /**
     * Sets the loading flag before the fetch, so bottom-reached events are ignored until the
     * delayed reset runs.
     */
    private void populateList() {
        loadingData = true;

        GetDataFromDBOrCloud();
    }

    /**
     * Rebuilds the whole list from loadedReadings, so each new page also redraws the rows of
     * earlier pages. The first loaded reading fills the detail panel and the map values.
     */
    private void populateReadingstoView() {
        listContainerView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (loadedReadings.size() > 0) {

            // The first reading of the list fills the panel; local reads are ordered newest first
            // by date.
            SetReadingValuesForMap(loadedReadings.get(0));
            SetSelectedReadingValues(loadedReadings.get(0));
            txtreadingsCount.setText(String.valueOf(rowsCount));

            for (final ReadingDBRow currentRow : loadedReadings) {
                try {

                    final View childLayout = inflater.inflate(R.layout.listview_item_layout, null);

                    final TextView txtDate = (TextView) childLayout.findViewById(R.id.txtListDate);
                    txtDate.setText(TimeConverter.GetDateTimeStringFromTimeMillis(currentRow.Time_Millis));

                    final ImageView imgReadingType = (ImageView) childLayout.findViewById(R.id.imgReadingType);
                    Glide.with(this).load(SensorType.GetSensorTypeImage(currentRow.SensorType)).into(imgReadingType);

                    TextView txtReading = (TextView) childLayout.findViewById(R.id.txtListReading);
                    txtReading.setText(ReadingDBRowHelper.GetReadingValueWithUnit(this, currentRow));

                    final ImageView imgLocation = (ImageView) childLayout.findViewById(R.id.txtListimgLocation);
                    final ImageView imgPhoto = (ImageView) childLayout.findViewById(R.id.txtListimgCamera);

                    LocationDBRow location;
                    // Server rows carry their location inline, while local rows look it up by
                    // their Id.
                    if (currentRow.isFromServer)
                        location = currentRow.locationDBRow;
                    else
                        location = ReadingsHandler.GetLocationDBRow(currentRow.Id);

                    if (location != null) {
                        final String _lng = location.Longitude;
                        final String _lat = location.Latitude;
                        // These values are captured per row, so each row's pin opens that row's
                        // own location.
                        final String _readingText = ReadingDBRowHelper.GetReadingValueWithUnit(ReadingsListActivity.this, currentRow);

                        imgLocation.setVisibility(View.VISIBLE);
                        imgLocation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                v.startAnimation(AnimationUtils.loadAnimation(ReadingsListActivity.this.getApplicationContext(), R.anim.click_animate));
                                showMap(_lng, _lat, _readingText);
                            }
                        });

                    } else {
                        imgLocation.setVisibility(View.INVISIBLE);
                    }

                    // A local photo path wins over the server's photo_url, which is prefixed with
                    // DectoFilesUrl to form the full address.
                    if (currentRow.PhtotoPath != null && currentRow.PhtotoPath.length() > 0) {
                        imgPhoto.setVisibility(View.VISIBLE);
                        final Uri selectedimage = Uri.fromFile(new File(currentRow.PhtotoPath));
                        imgPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                v.startAnimation(AnimationUtils.loadAnimation(ReadingsListActivity.this.getApplicationContext(), R.anim.click_animate));
                                showImage(selectedimage, null);
                            }
                        });
                    } else if (currentRow.photo_url != null && currentRow.photo_url.length() > 0) {
                        imgPhoto.setVisibility(View.VISIBLE);
                        imgPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                v.startAnimation(AnimationUtils.loadAnimation(ReadingsListActivity.this.getApplicationContext(), R.anim.click_animate));
                                showImage(null, UrlsList.DectoFilesUrl + currentRow.photo_url);
                            }
                        });
                    } else {
                        imgPhoto.setVisibility(View.INVISIBLE);
                    }

                    final ReadingsListActivity activity = this;
                    childLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Selection is read from the row background. A ColorDrawable of the
                            // value marked DectoBlue means selected, and the tap deselects the
                            // row. Any non-ColorDrawable background, such as the default row
                            // drawable, means not selected, and the tap selects it.
                            Drawable rowBackground = childLayout.getBackground();
                            if (rowBackground instanceof ColorDrawable) {

                                if (((ColorDrawable) rowBackground).getColor() == 0xFF0072BC /*DectoBlue*/) {
                                    childLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.clickabletblrow));
                                    RemoveFromSelectedList(currentRow);
                                    imgPhoto.setBackground(ContextCompat.getDrawable(ReadingsListActivity.this, R.drawable.camera));
                                    imgLocation.setBackground(ContextCompat.getDrawable(ReadingsListActivity.this, R.drawable.location_pointer));
                                }
                            } else {
                                // Outside select mode, a tap first deselects all rows, so this row
                                // becomes the only one selected.
                                if (!isInSelectMode) {
                                    ClearOrSetSelectedRowOnScreen();
                                    selectedRowsCount.setText("1");
                                }

                                AddToSelectedList(currentRow);
                                childLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.DectoBlue));

                                // The preview is scaled to fit 257x160; each branch sets only its
                                // own path or URL field.
                                if (currentRow.PhtotoPath != null && currentRow.PhtotoPath.length() > 0) {
                                    selectedRowPhotoPath = currentRow.PhtotoPath;
                                    Glide.with(ReadingsListActivity.this)
                                            .load(new File(selectedRowPhotoPath))
                                            .override(257, 160)
                                            .fitCenter()
                                            .into(imgInfoRowImage);
                                } else if (currentRow.photo_url != null && currentRow.photo_url.length() > 0) {
                                    selectedRowPhotoUrl = UrlsList.DectoFilesUrl + currentRow.photo_url;
                                    Glide.with(ReadingsListActivity.this)
                                            .load(UrlsList.DectoFilesUrl + currentRow.photo_url)
                                            .override(257, 160)
                                            .fitCenter()
                                            .into(imgInfoRowImage);
                                } else {
                                    // Both are cleared so tapping the preview does nothing for a
                                    // row without a photo.
                                    selectedRowPhotoPath = "";
                                    selectedRowPhotoUrl = "";
                                    Glide.clear(imgInfoRowImage);
                                }

                                SetReadingValuesForMap(currentRow);
                                // Asks the map again so mapCallback puts a marker at this row's
                                // stored coordinates.
                                mapFragment.getMapAsync(new mapCallback());
                                SetSelectedReadingValues(currentRow);
                                imgPhoto.setBackground(ContextCompat.getDrawable(ReadingsListActivity.this, R.drawable.camera_white));
                                imgLocation.setBackground(ContextCompat.getDrawable(ReadingsListActivity.this, R.drawable.location_pointer_white));
                            }
                        }
                    });

                    // A long tap toggles select mode and clears AllSelected; since AllSelected is
                    // then false, the repaint also deselects every row.
                    childLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            imgSelectAll.startAnimation(AnimationUtils.loadAnimation(ReadingsListActivity.this.getApplicationContext(), R.anim.click_animate));
                            isInSelectMode = !isInSelectMode;
                            AllSelected = false;
                            ClearOrSetSelectedRowOnScreen();
                            return true;
                        }
                    });

                    listContainerView.addView(childLayout);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            lnRowInfo.setVisibility(View.VISIBLE);
        } else if ((listContainerView.getChildCount() == 0)) {
            // With nothing loaded, one placeholder row shows the no_local_readings text with its
            // date and icons hidden.
            View childLayout = inflater.inflate(R.layout.listview_item_layout,
                    (ViewGroup) findViewById(R.id.listViewItemLayout));
            ImageView imgLocation = (ImageView) childLayout.findViewById(R.id.txtListimgLocation);
            ImageView imgPhoto = (ImageView) childLayout.findViewById(R.id.txtListimgCamera);
            TextView txtDate = (TextView) childLayout.findViewById(R.id.txtListDate);
            imgLocation.setVisibility(View.INVISIBLE);
            imgPhoto.setVisibility(View.INVISIBLE);
            txtDate.setVisibility(View.INVISIBLE);

            TextView txtReading = (TextView) childLayout.findViewById(R.id.txtListReading);
            txtReading.setText(getResources().getString(R.string.no_local_readings));

            ImageView imgReading = (ImageView) childLayout.findViewById(R.id.imgReadingType);
            imgReading.setImageResource(android.R.color.transparent);

            // The detail and map panels are hidden and the count shows 0 until readings exist.
            lnRowInfo.setVisibility(View.GONE);
            lnmap.setVisibility(View.GONE);
            listContainerView.addView(childLayout);

            txtreadingsCount.setText("0");
        }

        // Clearing loadingData one second after the rebuild spaces out page requests from repeated
        // bottom-reached events.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingData = false;
                    progress_readings_loader.setVisibility(View.INVISIBLE);
                }
            }, 1000);
        }
    }

    /**
     * Stores the reading's coordinates and value text for the map. Without a location it stores
     * "0", "0" and "", which SetSelectedReadingValues treats as no location.
     */
    private void SetReadingValuesForMap(ReadingDBRow readingdbRow) {
        LocationDBRow location;
        if (readingdbRow.isFromServer)
            location = readingdbRow.locationDBRow;
        else
            location = ReadingsHandler.GetLocationDBRow(readingdbRow.Id);

        if (location != null) {
            lng = location.Longitude;
            lat = location.Latitude;
            readingText = ReadingDBRowHelper.GetReadingValueWithUnit(ReadingsListActivity.this, readingdbRow);
        } else {
            lng = "0";
            lat = "0";
            readingText = "";
        }
    }

    /**
     * Must run after SetReadingValuesForMap, since it reads the lng and lat stored there. The map
     * panel is hidden only when both are exactly "0", so a string such as "0.0" counts as a
     * location.
     */
    private void SetSelectedReadingValues(ReadingDBRow readingdbRow) {
        txtSelectedReadingValue.setText(ReadingDBRowHelper.GetReadingValueWithUnit(ReadingsListActivity.this, readingdbRow));
        if ((lng != null && lng.equals("0")) && (lat != null && lat.equals("0"))) {
            lnmap.setVisibility(View.GONE);
        } else {
            lnmap.setVisibility(View.VISIBLE);
        }

    }

    private void RemoveFromSelectedList(ReadingDBRow row) {
        // List.remove drops the first element equal to the row, and the label then shows the new
        // size.
        SelectedDBRows.remove(row);
        selectedRowsCount.setText(String.valueOf(SelectedDBRows.size()));
    }

    /**
     * The count label always follows the list size after an addition.
     */
    private void AddToSelectedList(ReadingDBRow row) {
        SelectedDBRows.add(row);
        selectedRowsCount.setText(String.valueOf(SelectedDBRows.size()));
    }

    /**
     * Chooses the source. With a network and offline mode off, it sends an asynchronous paged POST
     * to the server; otherwise it queries the local database on the calling thread. Both paths
     * append to loadedReadings and then rebuild the view.
     */
    private void GetDataFromDBOrCloud() {

        if (SharedMethods.isNetworkAvailable() && !showOfflineData) {
            progress_readings_loader.setVisibility(View.VISIBLE);
            new WebRequest(new Request() {
                @Override
                public String getMethod() {
                    return "POST";
                }

                @Override
                public String getBodyJson() {

                    String jsonString = null;
                    try {

                        // Asks for readings from one year ago until now, both in the
                        // ddMMyyyyHHmmss format.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.YEAR, -1);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("messageType", "app_get_readings");
                        jsonObject.put("userServerId", DUserManager.LoggedInUser.Server_Id);
                        jsonObject.put("dateFrom", TimeConverter.GetDateTimeFormat_ddMMyyyyHHmmss(calendar));
                        jsonObject.put("dateTo", TimeConverter.GetDateTimeFormat_ddMMyyyyHHmmss(Calendar.getInstance()));
                        jsonObject.put("pageSize", pageSize);
                        // pageNr and pageSize are read when the request body is built, so they
                        // page the server results.
                        jsonObject.put("pageNr", pageNr);
                        jsonObject.put("sensor_type", Sensor_Type);

                        jsonString = jsonObject.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return jsonString;
                }
            }, new OnRequestCompleted() {
                @Override
                public void onRequestCompleted(String result, Request request) {
                    try {
                        // The response needs an integer "total" and a "readings" array; a missing
                        // key throws and lands in the catch below.
                        JSONObject jObject = new JSONObject(result);
                        rowsCount = jObject.getInt("total");

                        JSONArray array = jObject.getJSONArray("readings");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jReading = array.getJSONObject(i);
                            ReadingDBRow row = new ReadingDBRow();

                            // Absent values arrive as the literal string "null" and are skipped.
                            // Extra values are joined with ";", so "12.5" and "40" become
                            // "12.5;40".
                            if (!jReading.getString("photo_path").equals("null"))
                                row.photo_url = jReading.getString("photo_path");

                            row.SensorType = jReading.getString("sensor_type");
                            row.Time_Millis = jReading.getLong("reading_time");
                            if (!jReading.getString("reading_value").equals("null"))
                                row.ReadingValue = jReading.getString("reading_value");
                            if (!jReading.getString("reading_value_2").equals("null"))
                                row.ReadingValue += ";" + jReading.getString("reading_value_2");
                            if (!jReading.getString("reading_value_3").equals("null"))
                                row.ReadingValue += ";" + jReading.getString("reading_value_3");

                            // A location is parsed only when the key exists and is not "null";
                            // otherwise locationDBRow stays unset and the row shows no pin.
                            if (jReading.has("location") && !jReading.getString("location").equals("null")) {
                                JSONObject jLoc = jReading.getJSONObject("location");
                                row.locationDBRow = new LocationDBRow();
                                row.locationDBRow.Accuracy = jLoc.getString("Accuracy");
                                row.locationDBRow.Altitude = jLoc.getString("Altitude");
                                row.locationDBRow.Longitude = jLoc.getString("Longitude");
                                row.locationDBRow.Latitude = jLoc.getString("Latitude");
                            }

                            // Server rows get an Id from the current time and are flagged
                            // isFromServer, so location lookups use locationDBRow instead of the
                            // database.
                            row.Id = System.currentTimeMillis();
                            row.isFromServer = true;

                            // Appended after the rows of earlier pages.
                            loadedReadings.add(row);
                        }
                        populateReadingstoView();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rebuilds the list from what was loaded and clears loadingData, so the
                        // spinner goes and the next page can still be asked for.
                        populateReadingstoView();
                    }
                }
            }).execute("background");
        } else {
            // The local query returns one page by pageNr and pageSize, and the separate count
            // query gives the total for the label.
            List<ReadingDBRow> ReadingsFromDB = ReadingsHandler.GetReadingsOrderbyDateDesc(Sensor_Type, pageNr,
                    pageSize);
            rowsCount = ReadingsHandler.GetReadingsOrderbyDateDescCount(Sensor_Type);
            for (ReadingDBRow row : ReadingsFromDB) {
                loadedReadings.add(row);
            }
            populateReadingstoView();
        }
    }

    /**
     * Shows the photo in a borderless dialog, scaled to fit 1280x720. A non-null URI is loaded as
     * a local file; otherwise the URL is used, and with both null the dialog stays empty.
     */
    private void showImage(Uri imageUri, String url) {
        // custom dialog
        Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final ImageView imageView = new ImageView(this);
        if (imageUri != null)
            Glide.with(this)
                    .load(new File(imageUri.getPath()))
                    .override(1280, 720).fitCenter()
                    .into(imageView);
        else if (url != null)
            Glide.with(this).load(url).override(1280, 720).fitCenter()
                    .into(imageView);

        builder.addContentView(imageView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        builder.show();
        // When the dialog closes, the Glide request on the image view is cleared.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Glide.clear(imageView);
            }
        });
    }


    /**
     * Hands the coordinate strings and the label text to MapsActivity as intent extras.
     */
    private void showMap(String lng, String lat, String readingText) {
        Intent mapintent = new Intent(getApplicationContext(), MapsActivity.class);
        mapintent.putExtra("lat", lat);
        mapintent.putExtra("lng", lng);
        mapintent.putExtra("readingText", readingText);

        startActivity(mapintent);
    }

    /**
     * Joins the SMS strings of the selected rows without adding separators here; with no selection
     * it returns an empty string, though the callers check for that first.
     */
    private String AllRowsForSmsMessage() {
        String message = "";
        for (ReadingDBRow row : SelectedDBRows) {
            message += ReadingDBRowHelper.ToSmsRowString(ReadingsListActivity.this, row);
        }

        return message;
    }

    /**
     * Same joining as AllRowsForSmsMessage, with the email row format; it fills the shared text
     * file.
     */
    private String AllRowsForMailMessage() {
        String message = "";
        for (ReadingDBRow row : SelectedDBRows) {
            message += ReadingDBRowHelper.ToEmailRowString(ReadingsListActivity.this, row);
        }

        return message;
    }

    /**
     * Map-ready callback, used in onCreate and on every row selection.
     */
    private class mapCallback implements OnMapReadyCallback {

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Add a marker at the reading's location and move the camera.
            LatLng readingLocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            googleMap.addMarker(new MarkerOptions().position(readingLocation).title(readingText));

            // The camera animates to the marker at zoom 12, bearing 0 and tilt 30.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(readingLocation).zoom(12).bearing(0)
                    .tilt(30).build();

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
}

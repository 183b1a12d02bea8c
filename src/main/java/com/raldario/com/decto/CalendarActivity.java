/*
 * Shows one month of the logged-in user's sensor readings from the server as coloured dots on a
 * calendar, with a per-day list below it. onCreate picks the sensor type from the intent extras,
 * builds the view and calls loadData, which posts a request for the month in currentMothStart. The
 * response fills loadedReadings, and addEvents turns them into calendar events and, for ALCO, into
 * party, responsible and sober counts. Scrolling to another month moves currentMothStart and
 * reloads, while tapping a day rebuilds the list from loadedReadings, with buttons that open a map
 * or a photo. In portrait, dragging the info row resizes the calendar panel, and static fields
 * hold the state of the gesture.
 */
package com.raldario.com.decto;

import Helpers.ReadingDBRowHelper;

import Models.LocationDBRow;
import Models.ReadingDBRow;

import Resources.Language;

import Tools.DUserManager;
import Tools.Enums.SensorType;
import Tools.Enums.UrlsList;
import Tools.TimeConverter;
import Tools.UIHelper;

import WebServices.OnRequestCompleted;
import WebServices.Request;
import WebServices.WebRequest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarActivity extends AppCompatActivity {

    /**
     * Gets its events in addEvents, and loadData clears them before each month's request.
     */
    private CompactCalendarView compactCalendarView;
    /**
     * One progress dialog per activity: showDialog shows it before a request, and addEvents or the
     * response's catch block hides it.
     */
    private ProgressDialog dialog;
    /**
     * Container that loadList empties and refills with one row per reading of the tapped day.
     */
    private LinearLayout layout_list;
    /**
     * Row whose touches drive drag; GetScreensizeY subtracts its height from the screen height.
     */
    private LinearLayout lnRowInfo;
    /**
     * Panel whose height drag changes through its RelativeLayout params.
     */
    private LinearLayout layout_cal;
    private LinearLayout layout_alco_middle_info;
    private TextView text_sober_days;
    private TextView text_responsible_days;
    private TextView text_party_days;

    /**
     * Drag state in raw screen Y: lastY is the previous pointer position, firstY is where the
     * finger went down, and maxY is the lowest point the finger may reach while the panel grows.
     * These fields are static, so every instance of this activity shares them.
     */
    private static int lastY = 0;
    private static int firstY = 0;
    private static int maxY = 0;

    /**
     * Starts at the current time; onMonthScroll sets it to the new month's first day, and
     * getBodyJson normalises it to day 1 at midnight.
     */
    private Calendar currentMothStart;

    /**
     * Readings of the shown month only; the response callback fills it, and addEvents and loadList
     * read it.
     */
    private List<ReadingDBRow> loadedReadings;

    /**
     * Selects the request's sensor filter, whether the menu and counters appear, and the dot
     * colours.
     */
    private String Sensor_Type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever it sets up is in place when
        // the layout is inflated.
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        currentMothStart = Calendar.getInstance();
        loadedReadings = new ArrayList<>();
        // Must exist before initView, because initView calls loadData, which shows this dialog.
        dialog = new ProgressDialog(this);

        Bundle extras = getIntent().getExtras();
        // With no extras, the screen defaults to the ALCO sensor type.
        if(extras != null && !extras.isEmpty())
            Sensor_Type = extras.getString("sensorType");
        else
            Sensor_Type = SensorType.ALCO;

        UIHelper.InitActionBar(getSupportActionBar(), getString(R.string.calendar));
        // initView must run before initActions, which uses lnRowInfo as initView looks it up; in
        // the other order that field would still be null.
        initView();
        initActions();
    }

    private void initActions() {
        lnRowInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In landscape the listener returns false, so the touch is not consumed and the
                // panel is not resized.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    return drag(event, v);
                else
                    return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The alarm and goal menu exists only for the ALCO sensor type.
        if(Sensor_Type.equals(SensorType.ALCO))
            getMenuInflater().inflate(R.menu.calendar_view_menu, menu);
        // Returns true for every sensor type, so for types other than ALCO the menu is simply
        // empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // The three ids are checked independently, and super is still called after any match.
        if(menuItem.getItemId()==android.R.id.home)
            finish();
        if(menuItem.getItemId()==R.id.btnAlarm) {
            Intent intent = new Intent(this, AlcoAlarmActivity.class);
            startActivity(intent);
        }
        if(menuItem.getItemId()==R.id.btnGoals) {
            Intent intent = new Intent(this, AlcoGoalActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void GetScreensizeY(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Lowest finger Y at which the panel may still grow: with a display height of 1920 and a
        // row height of 200, maxY is 1720.
        maxY = size.y - lnRowInfo.getHeight();
    }

    /**
     * On DOWN it records the start point and the limit, and each MOVE adds the distance moved
     * since the previous event to the panel height. It returns true for every action, so the row
     * keeps receiving the MOVE and UP events of the gesture.
     */
    private boolean drag(MotionEvent event, View v) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)layout_cal.getLayoutParams();
        switch ( event.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                GetScreensizeY();
                firstY=lastY=(int)event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Reapplies the params as they stand, so the height reached by the last move is
                // kept.
                layout_cal.setLayoutParams(params);
                break;
            case MotionEvent.ACTION_MOVE:
                int currentY =(int)event.getRawY();
                // While the finger is below its start point, the height follows the finger only
                // above maxY. deltaY is relative to lastY, so it can still be negative here; for
                // example, going from 500 to 530 turns a height of 800 into 830.
                if(currentY>firstY) {
                    int deltaY=currentY-lastY;
                    if(currentY<maxY)
                        params.height=layout_cal.getHeight()+deltaY;
                }
                else{
                    int deltaY=currentY-lastY;
                    int heightTemp = deltaY+layout_cal.getHeight();
                    // A move that would leave no height is ignored: a height of 100 with a deltaY
                    // of -150 gives -50, which is skipped.
                    if(heightTemp>0)
                        params.height = heightTemp;
                }

                // Updated on every move, so each delta covers only the last step and the movement
                // is not counted twice from firstY.
                lastY = currentY;
                layout_cal.setLayoutParams(params);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Needs Sensor_Type to be set already, which onCreate does before calling it.
     */
    private void initView() {
        layout_list = (LinearLayout) findViewById(R.id.layout_list);
        lnRowInfo = (LinearLayout) findViewById(R.id.lnRowInfo);
        layout_cal = (LinearLayout) findViewById(R.id.layout_cal);
        layout_alco_middle_info = (LinearLayout) findViewById(R.id.layout_alco_middle_info);
        text_sober_days = (TextView) findViewById(R.id.text_sober_days);
        text_responsible_days = (TextView) findViewById(R.id.text_responsible_days);
        text_party_days = (TextView) findViewById(R.id.text_party_days);


        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        // Weeks start on Monday.
        compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        compactCalendarView.setUseThreeLetterAbbreviation(true);
        compactCalendarView.setCurrentDayIndicatorStyle(CompactCalendarView.NO_FILL_LARGE_INDICATOR);

        // Only the ALCO sensor type shows the sober, responsible and party counters.
        if(Sensor_Type.equals(SensorType.ALCO)){
            layout_alco_middle_info.setVisibility(View.VISIBLE);
            compactCalendarView.setEventIndicatorStyle(CompactCalendarView.FILL_LARGE_INDICATOR);
        }
        else{
            layout_alco_middle_info.setVisibility(View.GONE);
            compactCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        }
        // The listener is attached before loadData, so month scrolls and day taps can be handled
        // from the first load on.
        setListener();
        loadData();
    }

    /**
     * Adds one event per reading, holding the reading's time and ReadingValue, coloured by sensor
     * type; readings of any other sensor type get no event. When several readings fall on today,
     * the last one in list order sets today's background. The counters count readings, not days,
     * so two party readings on one day add 2.
     */
    private void addEvents() {
        int sober = 0 , responsible = 0, party = 0;
        for (ReadingDBRow row : loadedReadings) {
            if (Sensor_Type.equals(SensorType.ALCO)) {
                // For ALCO, a value above 3 counts as party (red), above 0 up to 3 as
                // responsible (yellow), and 0 or below as sober (blue). For example, 3.5 is red
                // and 3.0 and 0.2 are yellow.
                if (row.value > 3) {
                    if (DateUtils.isToday(row.Time_Millis))
                        compactCalendarView.setCurrentDayBackgroundColor(ContextCompat.getColor(this, R.color.calendar_day_red));
                    party++;
                    Event ev = new Event(ContextCompat.getColor(this, R.color.calendar_day_red), row.Time_Millis, row.ReadingValue);
                    compactCalendarView.addEvent(ev, false);

                } else if (row.value > 0) {
                    if (DateUtils.isToday(row.Time_Millis))
                        compactCalendarView.setCurrentDayBackgroundColor(ContextCompat.getColor(this, R.color.calendar_day_yellow));
                    responsible++;
                    Event ev = new Event(ContextCompat.getColor(this, R.color.calendar_day_yellow), row.Time_Millis, row.ReadingValue);
                    compactCalendarView.addEvent(ev, false);

                } else{
                    if (DateUtils.isToday(row.Time_Millis))
                        compactCalendarView.setCurrentDayBackgroundColor(ContextCompat.getColor(this, R.color.calendar_day_blue));
                    sober++;
                    Event ev = new Event(ContextCompat.getColor(this, R.color.calendar_day_blue), row.Time_Millis, row.ReadingValue);
                    compactCalendarView.addEvent(ev, false);
                }

            } else if (Sensor_Type.equals(SensorType.AIR)) {
                if (DateUtils.isToday(row.Time_Millis))
                    compactCalendarView.setCurrentDayBackgroundColor(ContextCompat.getColor(this, R.color.calendar_day_blue));
                Event ev = new Event(ContextCompat.getColor(this, R.color.calendar_day_blue), row.Time_Millis, row.ReadingValue);
                compactCalendarView.addEvent(ev, false);

            } else if (Sensor_Type.equals(SensorType.LUMEN)) {
                if (DateUtils.isToday(row.Time_Millis))
                    compactCalendarView.setCurrentDayBackgroundColor(ContextCompat.getColor(this, R.color.calendar_day_yellow));
                Event ev = new Event(ContextCompat.getColor(this, R.color.calendar_day_yellow), row.Time_Millis, row.ReadingValue);
                compactCalendarView.addEvent(ev, false);
            }
        }

        // Events are added in the loop with false as the second argument, and this single
        // invalidate redraws the calendar once afterwards.
        compactCalendarView.invalidate();
        // For sensor types other than ALCO the counts stay 0, but their layout is hidden.
        text_party_days.setText(String.valueOf(party));
        text_responsible_days.setText(String.valueOf(responsible));
        text_sober_days.setText(String.valueOf(sober));
        // Ends the dialog that loadData showed for this request.
        dialog.hide();
    }

    private void setListener(){
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // The events are only logged; the list itself is built from loadedReadings.
                List<Event> events = compactCalendarView.getEvents(dateClicked);
                loadList(dateClicked);
                Log.d("CalendarActivity", "Day was clicked: " + dateClicked + " with events " + events);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // No reload is started once the activity is finishing.
                if (!CalendarActivity.this.isFinishing()) {
                    currentMothStart.setTime(firstDayOfNewMonth);
                    loadData();
                }
                Log.d("CalendarActivity", "Month was scrolled to: " + firstDayOfNewMonth);
            }
        });
    }

    /**
     * Passes the coordinates to MapsActivity as the strings that came from the server, together
     * with the reading text to show.
     */
    private void showMap(String lng, String lat, String readingText){
        Intent mapintent = new Intent(getApplicationContext(), MapsActivity.class);
        mapintent.putExtra("lat", lat);
        mapintent.putExtra("lng", lng);
        mapintent.putExtra("readingText", readingText);
        startActivity(mapintent);
    }

    /**
     * A local file from imageUri takes priority over url; if both are null, the dialog opens
     * empty.
     */
    private void showImage(Uri imageUri ,String url){
        Dialog builder = new Dialog(this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        final ImageView imageView = new ImageView(this);

        if(imageUri != null) {
            // Glide loads the image at no more than 1280x720 and fits it centred into the
            // full-screen view.
            Glide.with(this)
                    .load(new File(imageUri.getPath()))
                    .override(1280,720)
                    .fitCenter()
                    .into(imageView);
        }else if(url != null){
            Glide.with(this)
                    .load(url)
                    .override(1280,720)
                    .fitCenter()
                    .into(imageView);
        }

        builder.addContentView(imageView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        builder.show();

        // Clearing the Glide request when the dialog closes releases the image held by the view;
        // the listener is attached after show and still fires on the later dismiss.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Glide.clear(imageView);
            }
        });
    }

    /**
     * Shows the readings whose calendar year and day of year, in the default time zone, match the
     * tapped date; for example, 31 Dec and 1 Jan differ in year and so never match. A reading
     * whose row fails to build is logged and skipped, and the rest are still added.
     */
    private void loadList(Date dateClicked){
        layout_list.removeAllViews();
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for( final ReadingDBRow currentRow : loadedReadings){
            try {
                boolean sameDay = false;
                Calendar cal1 = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();
                cal1.setTime(dateClicked);
                cal2.setTimeInMillis(currentRow.Time_Millis);
                sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
                if (sameDay) {
                    View childLayout = inflater.inflate(R.layout.listview_item_layout, null);
                    TextView txtDate = (TextView) childLayout.findViewById(R.id.txtListDate);
                    txtDate.setText(TimeConverter.GetDateTimeStringFromTimeMillis(currentRow.Time_Millis));

                    final ImageView imgReadingType = (ImageView) childLayout.findViewById(R.id.imgReadingType);
                    Glide.with(this)
                            .load(SensorType.GetSensorTypeImage(currentRow.SensorType))
                            .into(imgReadingType);


                    TextView txtReading = (TextView) childLayout.findViewById(R.id.txtListReading);
                    txtReading.setText(ReadingDBRowHelper.GetReadingValueWithUnit(this, currentRow));

                    ImageView imgLocation = (ImageView) childLayout.findViewById(R.id.txtListimgLocation);
                    ImageView imgPhoto = (ImageView) childLayout.findViewById(R.id.txtListimgCamera);

                    LocationDBRow location = null;

                    // Only rows marked as coming from the server offer a location, and loadData
                    // marks every row it parses that way.
                    if(currentRow.isFromServer)
                        location = currentRow.locationDBRow;
                    if (location != null){
                        final String _lng = location.Longitude;
                        final String _lat = location.Latitude;
                        final String _readingText = ReadingDBRowHelper.GetReadingValueWithUnit(this, currentRow);
                        imgLocation.setVisibility(View.VISIBLE);
                        imgLocation.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                                showMap(_lng, _lat, _readingText);
                            }
                        });
                    }
                    else
                        imgLocation.setVisibility(View.INVISIBLE);


                    // The photo button appears only when photo_url is non-empty, and the full
                    // address is UrlsList.DectoFilesUrl followed by that path.
                    if (currentRow.photo_url != null && currentRow.photo_url.length() > 0){
                        imgPhoto.setVisibility(View.VISIBLE);
                        imgPhoto.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                                showImage(null, UrlsList.DectoFilesUrl + currentRow.photo_url);

                            }
                        });
                    }
                    else
                        imgPhoto.setVisibility(View.INVISIBLE);

                    layout_list.addView(childLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a POST request whose body is made in getBodyJson and runs it with the "background"
     * argument. The callback parses the readings into loadedReadings and then calls addEvents.
     */
    private void loadData(){
        // Readings and their dots are dropped before the new month's request, so loadList only
        // ever searches the current month and a month shown again gets no duplicate dots.
        loadedReadings.clear();
        compactCalendarView.removeAllEvents();
        showDialog(getString(R.string.downloading_data));
        WebRequest request = new WebRequest(new Request() {
            @Override
            public String getBodyJson() {
                try {
                    // This moves the field itself to day 1 at midnight, so the range is a full
                    // calendar month: from 15 Mar it becomes 1 Mar 00:00 to 1 Apr 00:00.
                    currentMothStart.set(currentMothStart.get(Calendar.YEAR), currentMothStart.get(Calendar.MONTH), 1, 0, 0, 0);
                    // The end is a copy of the start moved on by one month, and Calendar.add rolls
                    // December into January of the next year.
                    Calendar to = Calendar.getInstance();
                    to.setTime(currentMothStart.getTime());
                    to.add(Calendar.MONTH, 1);

                    JSONObject jo = new JSONObject();
                    jo.put("messageType", "app_get_readings");
                    jo.put("userServerId", DUserManager.LoggedInUser.Server_Id);
                    jo.put("dateFrom", TimeConverter.GetDateTimeFormat_ddMMyyyyHHmmss(currentMothStart));
                    jo.put("dateTo", TimeConverter.GetDateTimeFormat_ddMMyyyyHHmmss(to));
                    // Only page 1 with a page size of 500 is requested, so at most 500 readings
                    // are asked for per month.
                    jo.put("pageSize", 500);
                    jo.put("pageNr", 1);
                    jo.put("sensor_type", Sensor_Type);
                    return jo.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getMethod() {
                return "POST";
            }
        },
        new OnRequestCompleted(){
            @Override
            public void onRequestCompleted(String response, Request request){
                try {
                    JSONObject jo = new JSONObject(response);
                    jo.getInt("total");
                    JSONArray ja = jo.getJSONArray("readings");
                    for(int i = 0; i< ja.length(); i++) {
                        JSONObject jReading = ja.getJSONObject(i);
                        ReadingDBRow row = new ReadingDBRow();

                        // A JSON null comes back from getString as the text "null", so that text
                        // marks a field with no value.
                        if (!jReading.getString("photo_path").equals("null"))
                            row.photo_url = jReading.getString("photo_path");
                        row.SensorType = jReading.getString("sensor_type");
                        row.Time_Millis = jReading.getLong("reading_time");

                        if(!jReading.getString("reading_value").equals("null")) {
                            row.ReadingValue = jReading.getString("reading_value");
                            row.value = jReading.getDouble("reading_value");
                        }

                        // Extra values are appended with semicolons, so three values give a
                        // ReadingValue such as "1.2;3.4;5.6".
                        if (!jReading.getString("reading_value_2").equals("null")) {
                            row.ReadingValue += ";" + jReading.getString("reading_value_2");
                            row.value_2 = jReading.getDouble("reading_value_2");
                        }

                        if (!jReading.getString("reading_value_3").equals("null")) {
                            row.ReadingValue += ";" + jReading.getString("reading_value_3");
                            row.value_3 = jReading.getDouble("reading_value_3");
                        }

                        // The location may be missing or null; otherwise it is an object with four
                        // string fields.
                        if(jReading.has("location") && !jReading.getString("location").equals("null")) {
                            JSONObject jLoc = jReading.getJSONObject("location");
                            row.locationDBRow = new LocationDBRow();
                            row.locationDBRow.Accuracy = jLoc.getString("Accuracy");
                            row.locationDBRow.Altitude = jLoc.getString("Altitude");
                            row.locationDBRow.Longitude = jLoc.getString("Longitude");
                            row.locationDBRow.Latitude = jLoc.getString("Latitude");
                        }
                        // This flag lets loadList offer the map button for the row.
                        row.isFromServer = true;
                        loadedReadings.add(row);
                    }
                    // Runs only after every row is parsed. On a parse error, the rows parsed so
                    // far stay in loadedReadings but get no events, and only the dialog is hidden.
                    addEvents();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.hide();
                }
            }
        });
        request.execute("background");
    }

    private void showDialog(String message){
        // The dialog is shown only while the activity is neither destroyed nor finishing, and any
        // failure in showing it is only logged.
        if (this != null && dialog != null && !isDestroyed() && !isFinishing()) {
            try {
                dialog.setMessage(message);
                // Not cancelable, so the user waits until the response hides it.
                dialog.setCancelable(false);
                dialog.setInverseBackgroundForced(false);
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

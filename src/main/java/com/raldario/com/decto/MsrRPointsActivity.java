/*
 * Shows the points of either a room (mode "List2") or a measurement (mode "List"), depending on
 * MeasurementsStatic.SelectedMeasurementType. Users can add, delete, rename and select points, and
 * save the current sensor reading to the selected point. The list is rebuilt from the database by
 * RefreshView, which numbers each loaded point with a TempId that each row shows. A background
 * thread polls every 100 ms on the UI thread and paints the live value into the row whose TempId
 * matches the selected point. The state read and written here is static and lives in
 * MeasurementsStatic, DectoStatic and Lists, alongside the selectedPointRow and canEditNames
 * fields.
 */
package com.raldario.com.decto;

import DB.T_MeasurementsHandler;
import DB.T_ReadingsHandler;

import Events.ReadingSaveEvents;

import Extensions.AllSensorReadings;

import GarteZo.DectoStatic;

import Handlers.MyHandler;

import Helpers.ReadingConverterHelper;
import Helpers.ReadingDBRowHelper;

import Models.MeasurementsDBRows.Point;
import Models.ReadingDBRow;

import Resources.Language;

import StaticVariables.AllStaticVariables;
import StaticVariables.Lists;
import StaticVariables.MeasurementsStatic;

import Tools.Enums.AlcoSensorState;
import Tools.Enums.SensorType;
import Tools.UIHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MsrRPointsActivity extends AppCompatActivity {

    /**
     * Kept so that the anonymous listeners and the reading helper can reach this activity as a
     * Context.
     */
    private final Context c = this;
    private T_MeasurementsHandler MeasurementsHandler;
    private T_ReadingsHandler ReadingHandler;
    private ImageView btnDeletePoint, btnAddPoint;
    private TextView  txtMsrmntName, txtRoomName;
    private ScrollView scrollPoints;
    private Button btnSaveReading, btnSelectSensor;
    private List<Point> allPoints;
    /**
     * The polling thread started by StartReadingsThread. onDestroy interrupts it.
     */
    private Thread readinsReader;
    /**
     * The point chosen by tapping a row, or null when none is chosen. Save and delete both clear
     * it. RefreshView swaps it for the freshly loaded Point with the same Id.
     */
    private Point selectedPointRow;
    /**
     * True only while a point name field holds focus, as set by that field's focus listener. Name
     * edits are stored only while it is true.
     */
    private boolean canEditNames = false;
    private ReadingSaveEvents ReadingSaveEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the layout is inflated after the
        // language call.
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msr_rpoints);
        MeasurementsHandler = new T_MeasurementsHandler(this);
        ReadingHandler = new T_ReadingsHandler(this);
        allPoints = new ArrayList<Point>();
        ReadingSaveEvent = new ReadingSaveEvents(this);
        canEditNames = false;
        // Must come before InitListeners and RefreshView, because both use the view fields looked
        // up here.
        InitView();
        InitListeners();
        RefreshView();
        // Started after the first RefreshView. The poll's SetCurrentReadingValue reads child 0 of
        // scrollPoints, the container that RefreshView adds.
        StartReadingsThread();
        UIHelper.InitActionBar(getSupportActionBar(), "POINTS");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //	this is called when home button in action bar is pushed ...
            case android.R.id.home:
                // In room mode, only the room is cleared and the rooms screen opens. In list mode,
                // the type and the measurement are cleared and MeasureActivity opens.
                if(MeasurementsStatic.SelectedMeasurementType.equals("List2")){
                    MeasurementsStatic.SelectedRoom = null;
                    Intent intent = new Intent(getApplicationContext(), MsrRoomsActivity.class);
                    startActivity(intent);
                }
                else if(MeasurementsStatic.SelectedMeasurementType.equals("List")){
                    MeasurementsStatic.SelectedMeasurementType = null;
                    MeasurementsStatic.SelectedMeasurement = null;
                    Intent intent = new Intent(getApplicationContext(), MeasureActivity.class);
                    startActivity(intent);
                }
                // Finished in both branches, and also when the type matches neither branch.
                finish();
                break;
        }
        // Every item, home included, still goes on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the list is built twice at start. Here it picks up
        // changes made while another screen was shown, such as after picking a sensor in
        // MainActivity.
        RefreshView();
    }

    private void InitView(){
        txtMsrmntName = (TextView) findViewById(R.id.txtMsrmntName);
        txtRoomName = (TextView) findViewById(R.id.txtRoomName);
        btnDeletePoint = (ImageView) findViewById(R.id.btnDeletePoint);
        btnAddPoint = (ImageView) findViewById(R.id.btnAddPoint);
        scrollPoints = (ScrollView) findViewById(R.id.scrollPoints);
        btnSaveReading = (Button) findViewById(R.id.btnSaveReading);
        btnSelectSensor = (Button) findViewById(R.id.btnSelectSensor);

    }

    private void InitListeners(){
        // Same navigation as the home button. The selection it clears is what this screen shows,
        // so this activity is finished too.
        txtMsrmntName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MeasurementsStatic.SelectedMeasurementType.equals("List2")){
                    MeasurementsStatic.SelectedRoom = null;
                    Intent intent = new Intent(getApplicationContext(), MsrRoomsActivity.class);
                    startActivity(intent);
                }
                else if(MeasurementsStatic.SelectedMeasurementType.equals("List")){
                    MeasurementsStatic.SelectedMeasurementType = null;
                    MeasurementsStatic.SelectedMeasurement = null;
                    Intent intent = new Intent(getApplicationContext(), MeasureActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        btnAddPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                if(MeasurementsStatic.SelectedMeasurementType.equals("List2")){
                    // The name comes from the current count. With 3 points loaded, the new point
                    // is "Point4". After deleting "Point2" of 3, the next one is "Point3" again,
                    // next to the existing "Point3".
                    int count = allPoints.size();
                    String newName = "Point" + (count+1);
                    // In room mode the point is created with the room's Id. In list mode it is
                    // created empty and tied to the measurement through Measurement_Id.
                    Point newPoint = new Point(newName, MeasurementsStatic.SelectedRoom.Id);
                    MeasurementsHandler.SaveOrUpdatePoint(newPoint);
                }
                else if(MeasurementsStatic.SelectedMeasurementType.equals("List")){
                    int count = allPoints.size();
                    String newName = "Point" + (count+1);
                    Point newPoint = new Point();
                    newPoint.Name = newName;
                    newPoint.Measurement_Id = MeasurementsStatic.SelectedMeasurement.Id;
                    MeasurementsHandler.SaveOrUpdatePoint(newPoint);
                }
                // Reloads from the database so that the new point appears with its TempId.
                RefreshView();
            }
        });

        btnDeletePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                // With no row selected, nothing is deleted and a toast asks for a selection.
                if(selectedPointRow != null) {
                    MeasurementsHandler.DeletePoint(selectedPointRow);
                    // Cleared so that the poll no longer targets the deleted point's TempId.
                    selectedPointRow = null;
                    RefreshView();
                }
                else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_rows_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSaveReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                // Checks run in order: no points, then no selected row, then a current sensor
                // reading. With a row selected but no reading, the last branch asks for a sensor.
                if(allPoints.size() == 0){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.add_new_point), Toast.LENGTH_SHORT).show();
                }
                else if(selectedPointRow == null){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_row_to_save), Toast.LENGTH_SHORT).show();
                }
                else if(DectoStatic.currentSensorSensorReading != null && selectedPointRow != null){
                    // The reading is stored first so that its new row id can be written into the
                    // point's Reading_Id. RefreshView then shows that stored value through
                    // ReadingHandler.
                    long dbReading_Id = ReadingSaveEvent.SaveCurrentSensorReadingToDB(DectoStatic.currentSensorSensorReading);
                    selectedPointRow.Reading_Id = dbReading_Id;
                    MeasurementsHandler.SaveOrUpdatePoint(selectedPointRow);
                    // Clearing the selection stops the poll from overwriting this row with live
                    // values.
                    selectedPointRow = null;
                    RefreshView();
                }
                else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.select_sensor), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnSelectSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                // Needs at least one entry in Lists.allSensorReadings before MainActivity is
                // opened.
                if(Lists.allSensorReadings.size() == 0){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_connected_sensors), Toast.LENGTH_SHORT).show();
                }
                else {
                    // The static flags are set before startActivity, so they are already in place
                    // when MainActivity starts.
                    MeasurementsStatic.selectingSensorMode = true;
                    MeasurementsStatic.selectedActivity = 1;
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            }
        });

    }

    private void InitAllPoints(){
        // Loads the room's points in room mode or the measurement's points in list mode. If the
        // matching selection is null, allPoints keeps its previous contents.
        if(MeasurementsStatic.SelectedMeasurementType.equals("List2")){
            if(MeasurementsStatic.SelectedRoom != null) {
                allPoints = MeasurementsHandler.GetAllPoints(MeasurementsStatic.SelectedRoom.Id);
                // TempId is the point's position in the loaded list. Three points get 0, 1 and 2.
                // It is shown in each row's txtReadingId and parsed back by
                // SetCurrentReadingValue.
                int i = 0;
                for (Point p : allPoints) {
                    p.TempId = i;
                    i++;
                }
            }
        }
        else if(MeasurementsStatic.SelectedMeasurementType.equals("List")){
            if(MeasurementsStatic.SelectedMeasurement != null) {
                allPoints = MeasurementsHandler.GetAllPointsByMsrmntId(MeasurementsStatic.SelectedMeasurement.Id);
                int i = 0;
                for (Point p : allPoints) {
                    p.TempId = i;
                    i++;
                }
            }
        }

    }

    private void RefreshView(){
        InitAllPoints();
        // The selection is taken from the reloaded points, the ones the rebuilt name fields rename.
        if(selectedPointRow != null)
            for (Point p : allPoints)
                if(p.Id == selectedPointRow.Id)
                    selectedPointRow = p;
        // In room mode the header shows the room and the measurement names. In list mode the
        // measurement field shows a fixed "measurements" text and the room field shows the
        // measurement name.
        if(MeasurementsStatic.SelectedMeasurementType.equals("List2")){
            if(MeasurementsStatic.SelectedRoom != null) {
                txtRoomName.setText(MeasurementsStatic.SelectedRoom.Name);
            }
            if(MeasurementsStatic.SelectedMeasurement != null) {
                txtMsrmntName.setText(MeasurementsStatic.SelectedMeasurement.Name);
            }
        }
        else if(MeasurementsStatic.SelectedMeasurementType.equals("List")){
            txtMsrmntName.setText(getResources().getString(R.string.measurements));
            if(MeasurementsStatic.SelectedMeasurement != null) {
                txtRoomName.setText(MeasurementsStatic.SelectedMeasurement.Name);
            }
        }
        // Old rows are removed so that scrollPoints holds a single container.
        // SetCurrentReadingValue assumes that container is child 0.
        if(scrollPoints.getChildCount() > 0){
            scrollPoints.removeAllViews();
        }

        final LinearLayout listContainer = new LinearLayout(this);
        LinearLayout.LayoutParams listContainerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setLayoutParams(listContainerparams);

        if(allPoints.size() > 0)
        {
            for (final Point point : allPoints) {
                // Each row is built inside its own try. A row that throws while being built is
                // left out of the list, and the rest still appear.
                try{
                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View childLayout = layoutInflater.inflate(R.layout.listview_item_r_point, (ViewGroup) findViewById(R.id.listViewItemRPoint));

                    TextView txtReadingValue = (TextView) childLayout.findViewById(R.id.txtReadingValue);
                    // The saved value comes from the reading stored under the point's Reading_Id.
                    // A point with no stored reading shows empty text.
                    ReadingDBRow reading  = ReadingHandler.GetReadingDBRow(point.Reading_Id);
                    if(reading != null){
                        txtReadingValue.setText(ReadingDBRowHelper.GetReadingValueWithUnit(c, reading));
                    }
                    else {
                        txtReadingValue.setText("");
                    }
                    TextView txtReadingId = (TextView) childLayout.findViewById(R.id.txtReadingId);
                    txtReadingId.setText(String.valueOf(point.TempId));
                    EditText txtName = (EditText) childLayout.findViewById(R.id.txtListPointName);
                    txtName.setText(point.Name);
                    // The watcher is added after setText, so filling in the stored name does not
                    // trigger it.
                    txtName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            // Only names shorter than 16 characters are stored. Typing a 16th
                            // character keeps the last 15-character name in the database while the
                            // field shows the longer text. Edits made while the field lacks focus
                            // are not stored.
                            if(s.length() < 16 && canEditNames) {
                                point.Name = s.toString();
                                MeasurementsHandler.SaveOrUpdatePoint(point);
                            }
                        }
                    });
                    txtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            // Focus gained sets the flag and focus lost clears it. This limits
                            // saving to edits made in the focused field.
                            canEditNames = b;
                        }
                    });

                    ((Button) childLayout.findViewById(R.id.btnStartAlcoWarmup)).setVisibility(View.INVISIBLE);

                    // Selecting needs a current sensor reading. The rows RefreshView rebuilds start
                    // unhighlighted, and it swaps this row's Point for the reloaded one, the one
                    // its rebuilt name field renames, which is matched by TempId on later polls.
                    childLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(DectoStatic.currentSensorSensorReading != null) {
                                selectedPointRow = point;
                                RefreshView();
                            }
                            else
                                Toast.makeText(c, getResources().getString(R.string.select_sensor), Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Rows are added in allPoints order, so their positions match the TempId
                    // values.
                    listContainer.addView(childLayout);

                }
                catch(Exception ex){

                }
            }
        }
        // Added even when there are no points, so child 0 exists for SetCurrentReadingValue.
        scrollPoints.addView(listContainer);

    }

    /**
     * Called on the UI thread by each poll. It walks every row, parses the TempId from
     * txtReadingId and updates only the row matching selectedPointRow.TempId while a current
     * reading exists. Other rows are left as RefreshView built them, unhighlighted and showing
     * their stored values.
     */
    private void SetCurrentReadingValue(){
        LinearLayout l = (LinearLayout) scrollPoints.getChildAt(0);
        int childcount = l.getChildCount();

        for (int i=0;i<childcount;i++) {
            View childLayout = l.getChildAt(i);
            TextView txtReadingId = (TextView) childLayout.findViewById(R.id.txtReadingId);
            // The int TempId is compared against this long. For a row showing "2",
            // selectedPointRow.TempId 2 matches.
            long r_Id = Long.parseLong(txtReadingId.getText().toString());
            if(selectedPointRow != null && selectedPointRow.TempId == r_Id && DectoStatic.currentSensorSensorReading != null){
                TextView txtReadingValue = (TextView) childLayout.findViewById(R.id.txtReadingValue);
                txtReadingValue.setText(ReadingConverterHelper.GetReadingValueWithUnit(DectoStatic.currentSensorSensorReading));
                // The selected row gets a fixed highlight colour on every poll. Unhighlighting
                // happens only when RefreshView rebuilds the rows.
                childLayout.setBackgroundColor(Color.rgb(0, 114, 188));
                Button btnStartAlcoWarmup = (Button) childLayout.findViewById(R.id.btnStartAlcoWarmup);
                // Only USB readings of SensorType.ALCO get the alco state text and the warmup
                // button. In any other alco state, the converted value set above stays.
                if(DectoStatic.currentSensorSensorReading.IsUSBDeviceReading && DectoStatic.currentSensorSensorReading.Sensor_Type.equals(SensorType.ALCO)){
                    // Starting and Warming show the state text, a space and the countdown. Blow
                    // shows the Blow text followed by the countdown with no space. Done shows the
                    // converted value.
                    if(DectoStatic.currentSensorSensorReading.AlcoSensorState == AlcoSensorState.Starting || DectoStatic.currentSensorSensorReading.AlcoSensorState == AlcoSensorState.Warming ) {
                        txtReadingValue.setText(
                                AlcoSensorState.GetStringValueByType(DectoStatic.currentSensorSensorReading.AlcoSensorState, this) + " " +
                                        String.valueOf(DectoStatic.currentSensorSensorReading.AlcoWarmupAndBlowTimeout));
                    }
                    else if(DectoStatic.currentSensorSensorReading.AlcoSensorState == AlcoSensorState.Blow){
                        txtReadingValue.setText(getString(R.string.Blow) + String.valueOf(DectoStatic.currentSensorSensorReading.AlcoWarmupAndBlowTimeout));
                    }
                    else if(DectoStatic.currentSensorSensorReading.AlcoSensorState == AlcoSensorState.Done){
                        txtReadingValue.setText(ReadingConverterHelper.GetReadingValueWithUnit(DectoStatic.currentSensorSensorReading));
                    }
                    // The button is shown, and its listener is set again on every poll for as long
                    // as the selected reading stays a USB alco reading.
                    btnStartAlcoWarmup.setVisibility(View.VISIBLE);
                    btnStartAlcoWarmup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                            // Starts the alco measurement on the shared USB helper. The countdown
                            // and state then appear through later polls.
                            AllStaticVariables.UsbHelper.StartAlcoMeasuring();
                        }
                    });
                }
                else{
                    // For any other reading, the selected row's warmup button stays hidden, as it
                    // is in every freshly built row.
                    btnStartAlcoWarmup.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void StartReadingsThread(){
        // polls the selected sensor reading every 100 ms and updates the selected row on the UI thread
        readinsReader =
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            try {
                                // The loop ends when the thread is interrupted. An interrupt
                                // during sleep throws InterruptedException, which the catch below
                                // swallows, and the thread ends.
                                while(!isInterrupted()){
                                    Thread.sleep(100);
                                    // The work is posted to the UI thread because it reads and
                                    // changes views.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The current reading is refreshed only while some
                                            // sensor readings exist. When the list is empty,
                                            // DectoStatic keeps its last reading and the row is
                                            // not repainted.
                                            if(Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0){
                                                DectoStatic.currentSensorSensorReading = AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId);
                                                SetCurrentReadingValue();
                                            }
                                        }
                                    });
                                }
                            }
                            catch (Exception e) {
                            }
                        }
                    }
                };
        readinsReader.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(readinsReader != null){
            // Interrupting ends the polling loop, so no further updates are posted to this
            // activity's views.
            readinsReader.interrupt();
            MyHandler.mHandler.removeCallbacks(readinsReader);
        }
    }

}

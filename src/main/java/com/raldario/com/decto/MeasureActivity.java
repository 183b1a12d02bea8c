/*
 * Lists the stored measurements and lets the user add, copy, delete, rename and open them.
 * onCreate loads the measurements through T_MeasurementsHandler, binds the views and their
 * listeners, and calls RefreshView, which rebuilds one row per measurement. Every change is
 * written to the handler first and then followed by RefreshView, which reloads from the database.
 * The row long-click and the delete and copy buttons share selectedMeasurement, which is cleared
 * on every rebuild. A tap on a row stores the measurement and its type in MeasurementsStatic and
 * opens the rooms screen for "List2" or the points screen for "List".
 */
package com.raldario.com.decto;

import DB.T_MeasurementsHandler;

import Models.MeasurementsDBRows.Measurement;
import Models.MeasurementsDBRows.Point;
import Models.MeasurementsDBRows.Room;

import Resources.Language;

import StaticVariables.MeasurementsStatic;

import Tools.TimeConverter;
import Tools.UIHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

/**
 * Measurement types are the strings "List" and "List2". A "List2" measurement owns rooms that own
 * points, and a "List" measurement owns points directly. The row label, the copy logic and the tap
 * target all branch on this type.
 */
@Deprecated
public class MeasureActivity extends AppCompatActivity {

    private ScrollView              scrollMeasurements;
    private ImageView               btnAddMeasurement;
    private ImageView               btnCopyToNew;
    private ImageView               btnDelete;

    private T_MeasurementsHandler   MeasurementsHandler;
    /**
     * Cache of the database rows, replaced by InitAllMeasurements on each RefreshView; its size
     * also numbers new measurements.
     */
    private List<Measurement>       allMeasurements;

    /**
     * Set by a row long-click and read by the delete and copy buttons; while it is null those
     * buttons only show a toast.
     */
    private Measurement             selectedMeasurement;
    /**
     * True only while a name field has focus, so the text watcher saves names only while the user
     * is editing a field.
     */
    private boolean                 canEditNames = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure);

        MeasurementsHandler = new T_MeasurementsHandler(this);
        allMeasurements = new ArrayList<Measurement>();

        canEditNames = false;

        // The data must be loaded and the view fields bound before the listeners are attached and
        // RefreshView builds rows from them.
        InitAllMeasurements();
        InitView();
        InitListeners();
        RefreshView();

        //init action bar
        UIHelper.InitActionBar(getSupportActionBar(), getResources().getString(R.string.measurements));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case android.R.id.home:
                // The action bar's up arrow closes this screen and returns to the previous one.
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void InitAllMeasurements(){
        this.allMeasurements = MeasurementsHandler.GetAllMeasurements();
    }

    private void InitView(){
        scrollMeasurements  = (ScrollView)findViewById(R.id.scrollMeasurements);
        btnAddMeasurement   = (ImageView) findViewById(R.id.btnAddMeasurement);
        btnCopyToNew        = (ImageView) findViewById(R.id.btnCopyToNew);
        btnDelete           = (ImageView) findViewById(R.id.btnDelete);
    }

    private void InitListeners(){
        final MeasureActivity activity = this;
        // Opens a dialog to choose the type of the new measurement. Each type button saves an
        // empty measurement of that type, rebuilds the list and closes the dialog.
        btnAddMeasurement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                View promptView = LayoutInflater.from(activity).inflate(R.layout.popup_measurement_type_select, null);
                final AlertDialog alertD = new AlertDialog.Builder(activity).create();

                ImageView btnList = (ImageView)promptView.findViewById(R.id.btnList);
                ImageView btnList2 = (ImageView)promptView.findViewById(R.id.btnList2);
                Button btnCancel = (Button)promptView.findViewById(R.id.btnCancel);

                btnList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                        int count = allMeasurements.size();
                        // The name follows the current count: with 3 measurements listed, the new
                        // one is "Measurement4".
                        String newName = "Measurement" + (count + 1);
                        Measurement newM = new Measurement(newName);
                        newM.MeasurementType = "List";

                        // It is saved before RefreshView so that the reload includes it.
                        MeasurementsHandler.SaveOrUpdateMeasurement(newM);

                        RefreshView();
                        alertD.cancel();
                    }
                });

                btnList2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                        int count = allMeasurements.size();
                        String newName = "Measurement" + (count + 1);
                        Measurement newM = new Measurement(newName);
                        // This matches the List button except for the type, which later decides
                        // whether the measurement holds rooms or points.
                        newM.MeasurementType = "List2";

                        MeasurementsHandler.SaveOrUpdateMeasurement(newM);

                        RefreshView();
                        alertD.cancel();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                        alertD.cancel();
                    }
                });

                alertD.setView(promptView);
                alertD.show();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                // Delete needs a long-clicked row. After deletion the selection is cleared, and
                // the rebuilt list no longer shows the row.
                if (selectedMeasurement != null) {

                    MeasurementsHandler.DeleteMeasurement(selectedMeasurement);
                    selectedMeasurement = null;

                    RefreshView();
                } else {
                    Toast.makeText(getApplicationContext(), "No Rows Selected.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCopyToNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                if (selectedMeasurement != null) {

                    // The copy gets the source name plus "_Copy" and the same type; for example,
                    // "Hall" becomes "Hall_Copy".
                    Measurement newM = new Measurement(selectedMeasurement.Name + "_Copy");
                    newM.MeasurementType = selectedMeasurement.MeasurementType;
                    // The returned measurement is kept because its Id is the parent key for the
                    // copied children below.
                    newM = MeasurementsHandler.SaveOrUpdateMeasurement(newM);

                    // List2 copies go two levels deep. Each room is recreated under the new
                    // measurement, then that room's points are recreated under the new room's
                    // returned Id. Only names are carried over to the new rows.
                    if (newM.MeasurementType.equals("List2")){
                        List<Room> m_rooms = MeasurementsHandler.GetAllRooms(selectedMeasurement.Id);
                        for (Room r : m_rooms){
                            Room newRoom = new Room(r.Name, newM.Id);
                            newRoom = MeasurementsHandler.SaveOrUpdateRoom(newRoom);

                            List<Point> r_points = MeasurementsHandler.GetAllPoints(r.Id);
                            for (Point p : r_points){
                                Point newPoint = new Point(p.Name, newRoom.Id);
                                MeasurementsHandler.SaveOrUpdatePoint(newPoint);
                            }
                        }
                    } else if (newM.MeasurementType.equals("List")){
                        // List points are tied straight to the measurement Id, so only one level
                        // is copied.
                        List<Point> m_points = MeasurementsHandler.GetAllPointsByMsrmntId(selectedMeasurement.Id);
                        for (Point p : m_points){
                            Point newPoint = new Point();
                            newPoint.Name = p.Name;
                            newPoint.Measurement_Id = newM.Id;

                            MeasurementsHandler.SaveOrUpdatePoint(newPoint);
                        }
                    }

                    RefreshView();
                } else {
                    Toast.makeText(getApplicationContext(), "No Rows Selected.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebuilding on return from the room or point screens keeps the shown counts and names
        // current.
        RefreshView();
    }

    private void RefreshView(){
        // Reloads from the database each time, so new, copied, deleted and renamed measurements
        // appear. The rows are rebuilt unhighlighted, so no measurement stays selected.
        InitAllMeasurements();
        selectedMeasurement = null;

        if (scrollMeasurements.getChildCount() > 0){
            // The old container is removed, so the rows are not added a second time under the
            // scroll view.
            scrollMeasurements.removeAllViews();
        }

        LinearLayout listContainer = new LinearLayout(this);
        LinearLayout.LayoutParams listContainerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setLayoutParams(listContainerparams);

        if (allMeasurements.size() > 0){
            for (final Measurement msrmnt : allMeasurements) {
                try {
                    LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                    // One row is inflated for each measurement from the row layout.
                    final View childLayout = inflater.inflate(R.layout.listview_item_measurement, (ViewGroup) this.findViewById(R.id.listViewItemMeasurement));

                    TextView txtDate = (TextView) childLayout.findViewById(R.id.txtList_m_Date);
                    txtDate.setText(getResources().getString(R.string.Created_)
                            + TimeConverter.GetDateTimeStringFromTimeMillis(msrmnt.CreatedTime));

                    // The count label depends on the type: rooms for List2, points for List. Any
                    // other type leaves the label as inflated.
                    if (msrmnt.MeasurementType.equals("List2")){
                        int r_count = MeasurementsHandler.GetAllRooms(msrmnt.Id).size();
                        TextView txtRoomsCount = (TextView) childLayout.findViewById(R.id.txtRoomsCount);
                        txtRoomsCount.setText(r_count + " " + getResources().getString(R.string.Rooms));

                    } else if (msrmnt.MeasurementType.equals("List")){
                        int p_count = MeasurementsHandler.GetAllPointsByMsrmntId(msrmnt.Id).size();
                        TextView txtRoomsCount = (TextView) childLayout.findViewById(R.id.txtRoomsCount);
                        txtRoomsCount.setText(p_count + " " + getResources().getString(R.string.Points));
                    }

                    EditText txtName = (EditText) childLayout.findViewById(R.id.txtListMsrmntName);
                    txtName.setText(msrmnt.Name);
                    txtName.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Names of 16 or more characters are not saved. Typing a 16th
                            // character leaves the stored name at its 15-character value, while
                            // the field still shows the longer text.
                            if (s.length() < 16 && canEditNames){
                                msrmnt.Name = s.toString();
                                MeasurementsHandler.SaveOrUpdateMeasurement(msrmnt);
                            }
                        }
                    });
                    txtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Gaining or losing focus sets the shared flag, so leaving a field
                            // stops the watcher from saving.
                            canEditNames = hasFocus;
                        }
                    });

                    childLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The next screen receives the chosen measurement and type through
                            // these static fields, because the intent carries no extras.
                            MeasurementsStatic.SelectedMeasurement = msrmnt;
                            if (msrmnt.MeasurementType.equals("List2")){
                                MeasurementsStatic.SelectedMeasurementType = "List2";

                                Intent intent = new Intent(getApplicationContext(), MsrRoomsActivity.class);
                                startActivity(intent);
                            } else if (msrmnt.MeasurementType.equals("List")){
                                MeasurementsStatic.SelectedMeasurementType = "List";

                                Intent intent = new Intent(getApplicationContext(), MsrRPointsActivity.class);
                                startActivity(intent);
                            }


                        }
                    });

                    final MeasureActivity activity = this;
                    childLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Drawable rowBackground = childLayout.getBackground();

                            if (rowBackground instanceof ColorDrawable){
                                // This is the same colour that Color.rgb(0, 114, 188) sets below.
                                // A second long click on the highlighted row therefore clears its
                                // highlight and the selection. A ColorDrawable of any other colour
                                // is left unchanged.
                                if (((ColorDrawable)rowBackground).getColor() == 0xFF0072bC){
                                    childLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.clickabletblrow));
                                    selectedMeasurement = null;
                                }
                            } else {
                                // Any background that is not a ColorDrawable counts as unselected,
                                // so the long click highlights the row and selects it. One row is
                                // selected at a time, so the others lose their highlight.
                                for (int i = 0; i < listContainer.getChildCount(); i++)
                                    listContainer.getChildAt(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.clickabletblrow));
                                childLayout.setBackgroundColor(Color.rgb(0, 114, 188));
                                selectedMeasurement = msrmnt;
                            }

                            // Returning true consumes the long click, so the row's tap handler
                            // does not also fire.
                            return true;
                        }
                    });

                    listContainer.addView(childLayout);
                } catch (Exception e) {

                }
            }
        }


        // The new container is attached last, after all rows have been added to it.
        scrollMeasurements.addView(listContainer);
    }


}

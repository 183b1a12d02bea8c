/*
 * Shows the rooms of the measurement held in MeasurementsStatic.SelectedMeasurement and lets the
 * user add, rename, select and delete them. RefreshView reloads the rooms through
 * T_MeasurementsHandler and rebuilds every row. It runs on create, on resume and after each add or
 * delete. Tapping a row stores its room in MeasurementsStatic.SelectedRoom and opens
 * MsrRPointsActivity. A long press marks the room in selectedRoomRow, which the delete button
 * consumes. Leaving through the home button or the measurements label clears the shared
 * measurement selection and returns to MeasureActivity.
 */
package com.raldario.com.decto;

import DB.T_MeasurementsHandler;

import Models.MeasurementsDBRows.Room;

import Resources.Language;

import StaticVariables.MeasurementsStatic;

import Tools.UIHelper;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MsrRoomsActivity extends AppCompatActivity {

    private ScrollView scrollRooms;
    private T_MeasurementsHandler MeasurementsHandler;
    private List<Room> allRooms;
    private TextView txtMeasurements, txtMeasurementName;
    private ImageView btnAddRoom, btnDeleteRoom;
    /**
     * Room chosen by long press. The delete button removes it, and null means nothing is selected.
     */
    private Room selectedRoomRow;
    /**
     * True only while a room name field has focus, so the text watchers write to the database only
     * while the user is typing in a field. The flag is shared by all rows.
     */
    private boolean canEditNames = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(MsrRoomsActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msr_rooms);

        MeasurementsHandler = new T_MeasurementsHandler(this);
        allRooms = new ArrayList<>();
        canEditNames = false;

        InitControls();
        InitClicks();
        RefreshView();
        UIHelper.InitActionBar(getSupportActionBar(), "ROOMS");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                MeasurementsStatic.SelectedMeasurement = null;
                MeasurementsStatic.SelectedMeasurementType = null;
                Intent intent = new Intent(getApplicationContext(), MeasureActivity.class);
                startActivity(intent);
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list when the user comes back, for example from the points screen, so each
        // row's point count is current.
        RefreshView();
    }

    private void InitAllRooms() {
        // Without a selected measurement, allRooms keeps its last value and RefreshView draws
        // nothing.
        if (MeasurementsStatic.SelectedMeasurement != null) {
            allRooms = MeasurementsHandler.GetAllRooms(MeasurementsStatic.SelectedMeasurement.Id);
        }
    }

    private void RefreshView() {
        InitAllRooms();
        // The rows are rebuilt unhighlighted, so no room stays selected.
        selectedRoomRow = null;
        if (MeasurementsStatic.SelectedMeasurement != null) {

            txtMeasurementName.setText(MeasurementsStatic.SelectedMeasurement.Name);

            if (scrollRooms.getChildCount() > 0) {
                // A ScrollView holds a single direct child, so the old container must go before
                // the new one is added below.
                scrollRooms.removeAllViews();
            }

            LinearLayout listContainer = new LinearLayout(MsrRoomsActivity.this);
            LinearLayout.LayoutParams listContainerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            listContainer.setOrientation(LinearLayout.VERTICAL);
            listContainer.setLayoutParams(listContainerparams);

            if (allRooms.size() > 0) {
                for (final Room r : allRooms) {
                    // If building a row throws, that room is left out and the loop goes on with
                    // the next one.
                    try {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View childLayout = inflater.inflate(R.layout.listview_item_room,
                                (ViewGroup) findViewById(R.id.listViewItemRoom));

                        // Loads every point of the room only to count them, which means one query
                        // per row.
                        int p_count = MeasurementsHandler.GetAllPoints(r.Id).size();
                        TextView txtPointsCount = (TextView) childLayout.findViewById(R.id.txtPointsCount);
                        txtPointsCount.setText(p_count + " " + getResources().getString(R.string.Points));

                        EditText txtName = (EditText) childLayout.findViewById(R.id.txtListRoomName);
                        txtName.setText(r.Name);

                        txtName.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Each keystroke saves the whole name. Text of 16 characters or
                                // more is not written, so the stored name stays at its last
                                // shorter value: typing a 16th character leaves the 15-character
                                // name in the database.
                                if (s.length() < 16 && canEditNames) {
                                    r.Name = s.toString();
                                    MeasurementsHandler.SaveOrUpdateRoom(r);
                                }
                            }
                        });

                        txtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Losing focus clears the flag, so later programmatic text changes
                                // are not saved.
                                canEditNames = hasFocus;
                            }
                        });

                        childLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The points screen reads the room from this shared field, so it
                                // is set before that screen starts.
                                MeasurementsStatic.SelectedRoom = r;
                                Intent intent = new Intent(getApplicationContext(), MsrRPointsActivity.class);
                                startActivity(intent);
                            }
                        });

                        // Inside the listeners below, this would be the listener, so the activity
                        // is captured here for ContextCompat.getDrawable.
                        final MsrRoomsActivity activity = this;

                        childLayout.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                Drawable rowBackground = childLayout.getBackground();

                                // setBackgroundColor leaves a ColorDrawable, so this check tells a
                                // highlighted row from one still showing the clickabletblrow
                                // drawable. A second long press on the highlighted row unmarks it
                                // and clears the selection.
                                if (rowBackground instanceof ColorDrawable) {

                                    int colorCode = ((ColorDrawable) rowBackground).getColor();

                                    if (colorCode == Color.rgb(0, 114, 188)) {
                                        childLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.clickabletblrow));
                                        selectedRoomRow = null;
                                    }
                                } else {
                                    // One row at a time shows the highlight.
                                    for (int i = 0; i < listContainer.getChildCount(); i++)
                                        listContainer.getChildAt(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.clickabletblrow));
                                    childLayout.setBackgroundColor(Color.rgb(0, 114, 188));
                                    selectedRoomRow = r;
                                }

                                return true;
                            }
                        });

                        listContainer.addView(childLayout);

                    } catch (Exception ex) {

                    }

                }
            }

            scrollRooms.addView(listContainer);
        }

    }

    private void InitControls() {
        txtMeasurements = (TextView) findViewById(R.id.txtMeasurements);
        txtMeasurementName = (TextView) findViewById(R.id.txtMeasurementName);
        scrollRooms = (ScrollView) findViewById(R.id.scrollRooms);
        btnAddRoom = (ImageView) findViewById(R.id.btnAddRoom);
        btnDeleteRoom = (ImageView) findViewById(R.id.btnDeleteRoom);
    }

    private void InitClicks() {
        txtMeasurements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As the home button: the rooms shown belong to the measurement cleared here, so
                // this screen closes.
                MeasurementsStatic.SelectedMeasurement = null;
                MeasurementsStatic.SelectedMeasurementType = null;
                Intent intent = new Intent(getApplicationContext(), MeasureActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnAddRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                // The name comes from the current count: with three rooms loaded, the new one is
                // Room4. After a delete a name can repeat: rooms Room1 and Room3 give Room3 again.
                int count = allRooms.size();
                String newName = "Room" + (count + 1);
                // Needs SelectedMeasurement to be set, because the new room is tied to its Id.
                Room newRoom = new Room(newName, MeasurementsStatic.SelectedMeasurement.Id);
                MeasurementsHandler.SaveOrUpdateRoom(newRoom);
                // Reloads from the database so the new room shows its stored state.
                RefreshView();
            }
        });

        btnDeleteRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                // Only a row marked by long press can be deleted. Otherwise a toast says that no
                // row is selected.
                if (selectedRoomRow != null) {
                    MeasurementsHandler.Deleteroom(selectedRoomRow);
                    selectedRoomRow = null;
                    RefreshView();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_rows_selected), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }
}

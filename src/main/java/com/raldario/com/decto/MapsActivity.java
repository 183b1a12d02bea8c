/*
 * Reads the reading text and its coordinates from the Intent in onCreate, sets the title, and asks
 * the map fragment for its map. The marker is added only in onMapReady, once the map exists, which
 * is why the parsed lat and lng are kept in fields.
 */
package com.raldario.com.decto;

import Tools.SharedMethods;
import Tools.UIHelper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows where a reading was taken: one marker titled with the reading text, camera on it. The
 * extras "lat" and "lng" come as text; when either does not parse the map is left empty.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private String readingText;
    private Double lat, lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        readingText = getIntent().getStringExtra("readingText");
        lat = SharedMethods.ParseDouble(getIntent().getStringExtra("lat"));
        lng = SharedMethods.ParseDouble(getIntent().getStringExtra("lng"));

        // A missing "readingText" extra gives an empty title.
        UIHelper.InitActionBar(getSupportActionBar(), readingText != null ? readingText : "");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // findFragmentById needs a fragment with id map in activity_maps. getMapAsync later calls
        // onMapReady on this activity.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(lat == null || lng == null)
            return;

        LatLng readingLocation = new LatLng(lat, lng);

        // The marker title is the raw extra, which may be null.
        googleMap.addMarker(new MarkerOptions().position(readingLocation).title(readingText));
        // moveCamera jumps straight to the point at the fixed zoom level 15, without animation.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(readingLocation).zoom(15).build()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}

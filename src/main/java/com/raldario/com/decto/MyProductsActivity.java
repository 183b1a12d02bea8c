/*
 * Lists the user's known sensor devices from the local known-devices table, with an image for each
 * sensor type. The list is filtered by a serial prefix typed into the search field. onCreate asks
 * KnowDevicesManager to fetch devices from the server, then builds the list at once from the local
 * table. Each change of the search text rebuilds the list.
 */
package com.raldario.com.decto;

import DB.T_KnownDevicesHandler;

import Models.KnownDevicesDBRow;

import Resources.Language;

import Tools.Enums.SensorType;
import Tools.KnowDevicesManager;
import Tools.UIHelper;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class MyProductsActivity extends AppCompatActivity {

    private LinearLayout lnProducts;
    private EditText txtSearch;
    private List<KnownDevicesDBRow> allKnownDevices;
    private T_KnownDevicesHandler knowndeviceHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(MyProductsActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_products);

        KnowDevicesManager.GetKnownDevicesFromServer();
        knowndeviceHandler = new T_KnownDevicesHandler(this);
        UIHelper.InitActionBar(getSupportActionBar(), getResources().getString(R.string.MyProducts));
        InitControls();
        InitActions();
        InitMyProducts(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void InitControls() {
        lnProducts = (LinearLayout) findViewById(R.id.lnProducts);
        txtSearch = (EditText) findViewById(R.id.txtSearch);
    }

    private void InitActions() {
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // No characters or one character shows every device, and two or more filter the
                // list. Both sides are lower-cased, so typing "ab" shows a serial starting with
                // "AB".
                if (s.length() > 1) {
                    InitMyProducts(s.toString());
                }
                if (s.length() <= 1) {
                    InitMyProducts(null);
                }
            }
        });
    }

    private void InitMyProducts(String searchText) {
        // Reads the table again on every call, so devices stored since the last build also appear.
        allKnownDevices = knowndeviceHandler.GetAllKnownDevices();

        if (allKnownDevices.size() > 0) {
            lnProducts.removeAllViews();
            for (KnownDevicesDBRow kd : allKnownDevices) {

                // A device with this serial is never listed.
                if (!kd.DeviceSerial.equals("NONE-00000000-00000000")) {
                    if (searchText == null || searchText.length() <= 0 || kd.DeviceSerial.toLowerCase().startsWith(searchText.toLowerCase())) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View childLayout = inflater.inflate(R.layout.listview_my_products, null);

                        ImageView imgSensorType = (ImageView) childLayout.findViewById(R.id.imgSensorType);
                        TextView txtSensorSerial = (TextView) childLayout.findViewById(R.id.txtSensorSerial);

                        // The sensor type is the serial up to its first hyphen: for serial
                        // "XY-1-2" it is "XY". SensorType maps that to a number and then to an
                        // image resource.
                        String sensortype = kd.DeviceSerial.substring(0, kd.DeviceSerial.indexOf("-"));
                        Glide.with(this).load(SensorType.GetSensorTypeImage(SensorType.GetNumberValueByType(sensortype))).into(imgSensorType);

                        txtSensorSerial.setText(kd.DeviceSerial);
                        lnProducts.addView(childLayout);
                    }
                }
            }
        }
    }

}

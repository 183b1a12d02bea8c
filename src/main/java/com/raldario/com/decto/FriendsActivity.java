package com.raldario.com.decto;

import Resources.Language;

import Tools.UIHelper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Started from the drawer's friends item, which MainActivity keeps hidden. Nothing in the app
 * says what it lists, so it is an empty screen with its title.
 */
public class FriendsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        UIHelper.InitActionBar(getSupportActionBar(), getString(R.string.friends));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}

/*
 * An activation screen that hands a typed code to SubscriptionManager and receives the outcome
 * through Completed. This activity registers itself as the static
 * SubscriptionsInfoSender.callback. Completed moves every UI change onto a Handler made in
 * onCreate, so the updates run on the main thread whatever thread calls it. The progress dialog is
 * shown after the code is handed off and is hidden in each reply branch.
 */
package com.raldario.com.decto;

import GarteZo.DectoStatic;

import Resources.Language;

import Tools.DUserManager;
import Tools.SubscriptionManager;
import Tools.UIHelper;

import WebServices.Out.SubscriptionsInfoSender;
import WebServices.RequestCompleted;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

@Deprecated
public class SubscribeActivity extends AppCompatActivity implements RequestCompleted {
    private EditText txtSubscriptionCode;
    private LinearLayout btnMySubscriptions;
    private LinearLayout btnInsertCode;
    private TextView txtMessage;
    private TextView textview_actiavted;
    private ProgressDialog dialog;
    private Handler handler;
    private String notificationText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        dialog = new ProgressDialog(this);
        handler = new Handler();
        // The callback is a static field, so the most recently created instance receives the
        // results.
        SubscriptionsInfoSender.callback = this;

        UIHelper.InitActionBar(getSupportActionBar(), getResources().getString(R.string.Activate));
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // InitControls runs first because both InitActions and InitView use the views it looks up.
        InitControls();
        InitActions();
        InitView();
    }

    private void InitView() {
        // The null check lets the screen open before any user is loaded; an already eligible user
        // sees the activated label at once.
        if(DUserManager.LoggedInUser != null && DUserManager.LoggedInUser.IsEligable())
        {
            textview_actiavted.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the event is still passed to super.
        if (item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void InitControls() {
        txtSubscriptionCode = (EditText)findViewById(R.id.txtSubscriptionCode);
        btnMySubscriptions = (LinearLayout)findViewById(R.id.btnMySubscriptions);
        btnInsertCode = (LinearLayout)findViewById(R.id.btnInsertCode);
        txtMessage = (TextView)findViewById(R.id.txtMessage);
        textview_actiavted = (TextView)findViewById(R.id.textview_actiavted);

        // The button is hidden, so its listener below only fires if something makes it visible
        // again.
        btnMySubscriptions.setVisibility(View.GONE);
    }

    private void InitActions() {
        btnMySubscriptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MySubscriptionsActivity.class);
                startActivity(intent);
            }
        });

        btnInsertCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txtSubscriptionCode.getText().length() > 0)
                {
                    InsertCode(txtSubscriptionCode.getText().toString());
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.insertCode), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void InsertCode(String code) {
        // Without a connection, nothing is sent and no dialog is shown.
        if(!DectoStatic.hasInternet)
        {
            Toast.makeText(this,getResources().getString(R.string.NoInternet),Toast.LENGTH_LONG).show();
            return;
        }
        notificationText="Code accepted";
        // The dialog is shown after the code is handed off. A reply still hides it afterwards,
        // because a Runnable posted to the main-thread Handler runs only after this click handling
        // returns.
        SubscriptionManager.InsertCode(code);
        ShowDialog("Proccessing...");
    }

    private void ShowDialog(String message) {
        // Unlike the first-run screen, this one skips only destroyed activities, not finishing
        // ones.
        if(this!=null && !this.isDestroyed())
        {
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.setInverseBackgroundForced(false);
            dialog.show();
        }
    }

    @Override
    public void Completed(String tag, String request, Object response) {
        // A null or non-String response takes the no-connection branch below.
        if (response != null && response instanceof String)
        {
            // A final copy is kept for the Runnable.
            final Object resp=response;
            // String replies with any other tag leave the screen unchanged.
            if (tag.equals("app_activate_code"))
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty reply is shown verbatim and clears the field. If it contains
                        // "OK", for example "OK activated", the activated label also appears. An
                        // empty reply counts as the server being unreachable.
                        if(((String) resp).length() > 0) {
                            txtSubscriptionCode.setText("");
                            Toast.makeText(SubscribeActivity.this, (String) resp, Toast.LENGTH_LONG).show();
                            dialog.hide();
                            if(((String) resp).contains("OK"))
                                textview_actiavted.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Toast.makeText(SubscribeActivity.this, getString(R.string.CannotAccessServerTryAgain), Toast.LENGTH_LONG).show();
                            dialog.hide();
                        }

                    }
                });
            }
        }
        else
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //noConnection
                    Toast.makeText(SubscribeActivity.this, getResources().getString(R.string.CannotAccessServerTryAgain), Toast.LENGTH_LONG).show();
                    // The persistent message appears only on this branch, on top of the toast.
                    txtMessage.setVisibility(View.VISIBLE);
                    dialog.hide();
                }
            });
        }
    }
}

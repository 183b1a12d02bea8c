/*
 * Shows two lists for the user: their own active subscriptions and the subscriptions associated
 * with them. When the static internet flag is set, onCreate starts a server read, and ShowDialog
 * then begins a loop that checks the shared WebResponses slot every two seconds. Once a response
 * arrives, it is moved into subscrDataFromServer, the slot is cleared, and each section is filled
 * with one inflated row per list item. If no response arrives after five checks, a toast appears
 * instead. Subscription names and prices come from the shared static catalog in Lists.
 */
package com.raldario.com.decto;

import DTO.UserSubscriptions.AssociatedWithMe;
import DTO.UserSubscriptions.MyActiveSubscription;
import DTO.UserSubscriptions.MyBuyedSubscription;
import DTO.UserSubscriptions.ServerResponseObject;

import GarteZo.DectoStatic;

import Handlers.MyHandler;

import Resources.Language;
import Resources.Subscription;

import StaticVariables.Lists;
import StaticVariables.WebResponses;

import Tools.UIHelper;

import WebServices.In.UserSubscriptionsReader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

@Deprecated
public class MySubscriptionsActivity extends AppCompatActivity {


    // ------------ Controls
    private LinearLayout lnMySubscr, lnAssociated;
    private TextView noMySubscr, noAssociatedSubscr, txtNoInternet;




    // ---------- Other vars
    private ServerResponseObject subscrDataFromServer;
    private ProgressDialog dialog;
    private int tryWaitcount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate and setContentView, so any language setting it applies is
        // already in place when the layout is inflated.
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscriptions);

        // Progress dialog
        dialog = new ProgressDialog(this);

        UIHelper.InitActionBar(getSupportActionBar(),getResources().getString(R.string.MyScubscriptions));


        // Must run before the internet check, because the offline branch below uses txtNoInternet.
        InitControls();

        // Get data (if has internet)
        if(DectoStatic.hasInternet) {
            // Shows the progress dialog and starts the polling loop; nothing is rendered until a
            // response arrives.
            GetSubscriptions();
        }else{
            txtNoInternet.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binds the views used later. The no-internet label starts hidden and is shown again by
     * onCreate only when offline.
     */
    private void InitControls(){
        txtNoInternet =(TextView) findViewById(R.id.txtNoInternet);
        txtNoInternet.setVisibility(View.GONE);
        lnMySubscr = (LinearLayout) findViewById(R.id.lnMySubscr);
        lnAssociated = (LinearLayout) findViewById(R.id.lnAssociated);
        noMySubscr = (TextView) findViewById(R.id.noMySubscr);
        noAssociatedSubscr = (TextView) findViewById(R.id.noAssociatedSubscr);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up button closes the screen; the item is still passed to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
             }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Its only caller is the success branch of WaitForData, which sets subscrDataFromServer just
     * before, so the toast branch is a guard.
     */
    private void InitView(){
        if (subscrDataFromServer !=null){
            InitMySubscriptions();
            InitAssociated();
        }else{
            Toast.makeText(this, "Cannot access internet.", Toast.LENGTH_LONG).show();
        }
    }

    private void InitMySubscriptions(){

        // An empty list only shows the placeholder text and leaves the container untouched.
        if (subscrDataFromServer.MyActiveSubscriptionList.size()>0){

            // reset visibility
            noMySubscr.setVisibility(View.GONE);
            // Clears earlier rows so that calling this again does not duplicate entries.
            lnMySubscr.removeAllViews();

            // Generate active subscriptions
            for (int i=0;i<subscrDataFromServer.MyActiveSubscriptionList.size();i++){

                // Get items
                MyActiveSubscription mas = subscrDataFromServer.MyActiveSubscriptionList.get(i);
                // Pairs the active subscription with its purchase record by code. A null result
                // means the row hides the bought-date block.
                MyBuyedSubscription mbs = subscrDataFromServer.GetMyBuyedBycode(mas.Code);

                // Find subscription by server id
                Subscription subscription = null;
                // Linear scan of the catalog with no break, so when several entries share the
                // Server_Id the last one wins. With no match, the name field is left as inflated.
                for (int j=0;j<Lists.allSubscriptionses.size();j++){
                    if(Lists.allSubscriptionses.get(j).Server_Id == mas.subscription_id){
                        subscription = Lists.allSubscriptionses.get(j);
                    }
                }


                //----------- Init layout
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent and attached later with addView.
                View childLayout = inflater.inflate(R.layout.subscr_my_buyed_subscr, null);

                TextView txtSubscrName = (TextView) childLayout.findViewById(R.id.txtSubscrName);
                LinearLayout lnBuyed = (LinearLayout) childLayout.findViewById(R.id.lnBuyed);
                TextView txtBuyed = (TextView) childLayout.findViewById(R.id.txtBuyed);
                TextView txtStartDate = (TextView) childLayout.findViewById(R.id.txtStartDate);
                TextView txtEndDate = (TextView) childLayout.findViewById(R.id.txtEndDate);
                TextView txtSubscrCode = (TextView) childLayout.findViewById(R.id.txtSubscrCode);

                // Check if is buyed
                if (mbs !=null){
                    lnBuyed.setVisibility(View.VISIBLE);
                    txtBuyed.setText(mbs.BuyedDate);
                }else{
                    lnBuyed.setVisibility(View.GONE);
                }

                if(subscription !=null){
                    // Joins price, euro sign, dash and name. For example, a price of 5 and a name
                    // of Basic give "5€ - Basic".
                    txtSubscrName.setText(subscription.Price+"€ - "+subscription.Name);
                }
                txtStartDate.setText(mas.startDate);
                txtEndDate.setText(mas.EndDate);
                txtSubscrCode.setText(mas.Code);



                // Add layout
                lnMySubscr.addView(childLayout);
            }

        }else{
            noMySubscr.setVisibility(View.VISIBLE);
        }
    }

    private void InitAssociated(){

        // Same pattern as the own-subscriptions section: a placeholder when empty, otherwise the
        // rows are cleared and rebuilt.
        if (subscrDataFromServer.AssociatedWithMeList.size()>0){

            // reset visibility
            noAssociatedSubscr.setVisibility(View.GONE);
            lnAssociated.removeAllViews();

            // Generate associated subscriptions
            for (int i=0;i<subscrDataFromServer.AssociatedWithMeList.size();i++){

                // Get items
                AssociatedWithMe awm = subscrDataFromServer.AssociatedWithMeList.get(i);


                //----------- Init layout
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View childLayout = inflater.inflate(R.layout.subscr_my_associated_subscr, null);

                TextView txtSubscrName = (TextView) childLayout.findViewById(R.id.txtSubscrName);
                TextView txtownerEmail = (TextView) childLayout.findViewById(R.id.txtownerEmail);
                TextView txtAdditionalUserEmail = (TextView) childLayout.findViewById(R.id.txtAdditionalUserEmail);
                TextView txtEndDate = (TextView) childLayout.findViewById(R.id.txtEndDate);

                // Find subscription name
                Subscription subscription = null;

                // Every associated row takes its name from the catalog entry with Server_Id 3. The
                // lookup does not depend on awm, so all rows show the same name, with the last
                // match winning.
                for (int j=0;j<Lists.allSubscriptionses.size();j++){
                    if(Lists.allSubscriptionses.get(j).Server_Id == 3){
                        subscription = Lists.allSubscriptionses.get(j);
                    }
                }
                // Set items
                if(subscription !=null){
                    txtSubscrName.setText(subscription.Name);
                }

                txtownerEmail.setText(awm.MainUser);
                txtAdditionalUserEmail.setText(awm.AdditionalUserEmail);
                txtEndDate.setText(awm.EndDate);


                // Add layout
                lnAssociated.addView(childLayout);
            }

        }else{
            noAssociatedSubscr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ReadFromServer is not awaited here. Its result is picked up from
     * WebResponses.UserSubscriptionsResponse by the loop that ShowDialog starts.
     */
    private void GetSubscriptions(){
        UserSubscriptionsReader usr = new UserSubscriptionsReader();
        usr.ReadFromServer();
        ShowDialog(getString(R.string.downloading_data));
    }

    /**
     * Each run is posted two seconds after the previous one and increments the counter before
     * checking. For example, counts 1 to 4 with no response repost; at count 5 the loop stops with
     * the toast. That means five checks over about ten seconds.
     */
    private void WaitForData(){
        MyHandler.mHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                tryWaitcount++;
                if (WebResponses.UserSubscriptionsResponse == null && tryWaitcount <5)
                {
                    WaitForData();
                }else{
                    if(WebResponses.UserSubscriptionsResponse != null){
                        subscrDataFromServer = WebResponses.UserSubscriptionsResponse;
                        // Clearing the shared slot means a later opening of this screen waits for
                        // a fresh response rather than reusing this one.
                        WebResponses.UserSubscriptionsResponse =null;
                        tryWaitcount = 0;
                        // Uses hide here; the dialog is dismissed only in onDestroy.
                        dialog.hide();
                        InitView();
                    }else {
                        Toast.makeText(MySubscriptionsActivity.this, "Cannot access internet.", Toast.LENGTH_LONG).show();
                        tryWaitcount = 0;
                        dialog.hide();
                    }
                }
            }
        }, 2000L);
    }

    @Override
    protected void onDestroy() {
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * The dialog is not cancelable, so the user cannot close it while polling. The counter is
     * reset before the loop starts, so each load gets its full five checks.
     */
    private void ShowDialog(String mess){
        dialog.setMessage(mess);
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        dialog.show();
        tryWaitcount = 0;
        WaitForData();
    }
}

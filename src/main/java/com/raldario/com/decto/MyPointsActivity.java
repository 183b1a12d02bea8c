/*
 * Shows the logged-in user's score total and a list of earned scores read through T_UsersHandler,
 * with the reason for each score shown as a localized string. onCreate starts a subscription read
 * from the server. WaitLoadingSubscriptions then polls the static
 * SubscriptionsReader.SubscriptionsLoaded flag until it turns true or the tries run out. At that
 * point it resets both the flag and its counter.
 */
package com.raldario.com.decto;

import DB.T_UsersHandler;

import Handlers.MyHandler;

import Resources.Language;

import Tools.DUserManager;
import Tools.Enums.Score;
import Tools.TimeConverter;
import Tools.UIHelper;

import WebServices.In.SubscriptionsReader;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MyPointsActivity extends AppCompatActivity {

    private T_UsersHandler UserHandler;
    private LinearLayout lnScoreList;
    private TextView txtMyPoints;
    /**
     * Counts the polling rounds of WaitLoadingSubscriptions. It is reset to 0 when polling ends.
     */
    private int tryLoadSubscriptionsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(MyPointsActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);

        UserHandler = new T_UsersHandler(this);
        // The read is only started here. The list built below is filled from T_UsersHandler.
        new SubscriptionsReader().ReadFromServer();
        UIHelper.InitActionBar(getSupportActionBar(), getResources().getString(R.string.MyPoints));

        InitControls();
        InitActions();
        InitView();
    }

    private void InitControls() {
        lnScoreList = (LinearLayout) findViewById(R.id.lnScoreList);
        txtMyPoints = (TextView) findViewById(R.id.txtMyPoints);
    }

    private void InitActions() {

    }

    private void InitView() {
        // The total comes from the logged-in user object, not from summing the list below.
        txtMyPoints.setText(DUserManager.LoggedInUser.Score + " " + getResources().getString(R.string.points));
        InitMyPointsList();
        WaitLoadingSubscriptions();
    }

    private void InitMyPointsList() {
        ArrayList<Score> scores = UserHandler.GetAllUserScores(DUserManager.LoggedInUser.Server_Id);

        // With no scores, the list keeps whatever the layout already holds.
        if (scores.size() > 0) {
            lnScoreList.removeAllViews();
            for (Score score : scores) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the row is attached only by the addView call below.
                final View childLayout = inflater.inflate(R.layout.listview_my_point, null);

                TextView txtDateTime = (TextView)childLayout.findViewById(R.id.txtDateTime);
                TextView txtScore = (TextView)childLayout.findViewById(R.id.txtScore);
                TextView txtHowEarned = (TextView)childLayout.findViewById(R.id.txtHowEarned);

                txtDateTime.setText(TimeConverter.GetDateTimeStringFromTimeMillis(score.EarnedTimeMillis));
                txtScore.setText(score.Points + " p");
                txtHowEarned.setText(score.How_Earned);

                // The ALCO-result reason is matched with contains, and only that key is replaced,
                // which keeps any other text stored with it. The other reasons must match exactly.
                // A reason that matches none of them is shown as stored.
                if (score.How_Earned.contains(Score.Earned_ALCOResult)) {
                    txtHowEarned.setText(score.How_Earned.replace(Score.Earned_ALCOResult, getString(R.string.Earned_ALCOResult)));
                }
                else if(score.How_Earned.equals(Score.Earned_Fact)) {
                    txtHowEarned.setText(getString(R.string.Earned_Fact));
                }
                else if(score.How_Earned.equals(Score.Earned_Lightcatcher)) {
                    txtHowEarned.setText(getString(R.string.Earned_Lightcatcher));
                }
                else if(score.How_Earned.equals(Score.Earned_Question)) {
                    txtHowEarned.setText(getString(R.string.Earned_Question));
                }
                else if(score.How_Earned.equals(Score.Earned_Task)) {
                    txtHowEarned.setText(getString(R.string.Earned_Task));
                }
                else if(score.How_Earned.equals(Score.Earned_Twister)) {
                    txtHowEarned.setText(getString(R.string.Earned_Twister));
                }
                else if(score.How_Earned.equals(Score.Earned_TruthOrDare)) {
                    txtHowEarned.setText(getString(R.string.Earned_TruthOrDare));
                }
                else if(score.How_Earned.equals(Score.Earned_Stayed_Sober)) {
                    txtHowEarned.setText(getString(R.string.Stayed_Sober));
                }
                else if(score.How_Earned.equals(Score.Earned_Achieved_Sober_Goal)) {
                    txtHowEarned.setText(getString(R.string.Achieved_sober_goal));
                }
                else if(score.How_Earned.equals(Score.Earned_Glorious_Morning)) {
                    txtHowEarned.setText(getString(R.string.Earned_Glorious_Morning));
                }

                lnScoreList.addView(childLayout);
            }
        }
    }

    private void WaitLoadingSubscriptions(){
        // Polls every 2000 ms, up to 10 times, so about 20 seconds at most. The counter is a
        // field, so calling this again continues from the current count. A screen destroyed
        // meanwhile polls no more.
        MyHandler.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed())
                    return;
                tryLoadSubscriptionsCount++;
                // Each run adds one. Runs 1 to 9 post another round if the flag is still false.
                // Run 10, or the first run that sees the flag true, ends the polling.
                if(tryLoadSubscriptionsCount < 10 && !SubscriptionsReader.SubscriptionsLoaded){
                    WaitLoadingSubscriptions();
                }
                else{
                    if(SubscriptionsReader.SubscriptionsLoaded){
                        // Both endings reset the flag and the counter, so a later wait starts from
                        // zero and does not see a stale true.
                        SubscriptionsReader.SubscriptionsLoaded = false;
                        tryLoadSubscriptionsCount = 0;
                    }
                    else if(tryLoadSubscriptionsCount >= 10){
                        SubscriptionsReader.SubscriptionsLoaded = false;
                        tryLoadSubscriptionsCount = 0;
                    }
                }
            }
        }, 2000);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Closes this screen and changes no other state.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }


}

/*
 * Runs a tongue-twister practice screen: it shows a random twister for the chosen language and
 * difficulty, and records the user saying it with the platform speech recognizer. It then compares
 * the recognized text word by word and awards points. The difficulty is saved through
 * T_SettingsHandler and mirrored in the static TongueTwister.SelectedLevel, which both
 * RefreshTwister and SetUserScorePoints read. A recognition result flows from onActivityResult
 * through CompareResult and SetUserScorePoints to SetAndAnimateScore, which adds the points to the
 * user.
 */
package com.raldario.com.decto;

import DB.T_SettingsHandler;

import Models.Settings;

import Resources.Language;
import Resources.TongueTwister;

import StaticVariables.Languages;

import Tools.DUserManager;
import Tools.Enums.Score;
import Tools.Enums.SettingsEnums;
import Tools.UIHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

public class TongueTwisterActivity extends AppCompatActivity  {

    private ImageView imgRecord;
    private ImageView imgNextTwister;
    private ImageView imgTngTwisterLogo;
    private ImageView imgPlay;
    private TextView txtTwister;
    private TextView txtUserResult;
    private TextView txtLevelEase;
    private TextView txtLevelNorm;
    private TextView txtLevelHard;
    private TextView txtScore;

    private T_SettingsHandler SettingsHandler;
    /**
     * Language tag used both to pick a twister and as the recognizer's language; only the language
     * selector changes it.
     */
    private String selectedLanguage = "en-US";

    /**
     * Stream opened on the audio URI returned with the last recognition result; replaced on each
     * new result and released by the play button.
     */
    private InputStream lastRecordedSpeech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongue_twister);
        UIHelper.InitActionBar(getSupportActionBar(),getResources().getString(R.string.TongueTwisters));
        SettingsHandler=new T_SettingsHandler(getApplicationContext());

        // The order matters: views must be looked up before SetDefaultValues, because the mode
        // setters recolour the level labels and RefreshTwister writes txtTwister. SettingsHandler
        // must likewise exist before the saved level is read.
        InitButtons();
        SetDefaultValues();
        InitButtonsActions();
        GetSupportedLanguages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void InitButtons(){
        imgRecord=(ImageView)findViewById(R.id.imgRecord);
        txtTwister=(TextView)findViewById(R.id.txtTwister);
        txtUserResult=(TextView)findViewById(R.id.txtUserResult);
        imgTngTwisterLogo=(ImageView)findViewById(R.id.imgTngTwisterLogo);
        txtLevelEase=(TextView)findViewById(R.id.txtLevelEase);
        txtLevelNorm=(TextView)findViewById(R.id.txtLevelNorm);
        txtLevelHard=(TextView)findViewById(R.id.txtLevelHard);
        txtScore=(TextView)findViewById(R.id.txtScore);
        txtScore.setVisibility(View.INVISIBLE);
        imgNextTwister=(ImageView)findViewById(R.id.imgNextTwister);
        imgPlay=(ImageView)findViewById(R.id.imgPlay);
    }

    private void InitButtonsActions(){
        imgRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each button plays the same click animation before its action; the animation does
                // not delay or gate the action.
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                PromptSpeechInput();
            }
        });

        txtLevelEase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                SetEaseMode();
            }
        });

        txtLevelNorm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                SetNormalMode();
            }
        });

        txtLevelHard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                SetHardMode();
            }
        });

        imgNextTwister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                RefreshTwister();
            }
        });

        imgPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes and forgets the stream kept from the last recognition; a close failure is
                // only logged, and the field is cleared either way.
                if(lastRecordedSpeech != null){
                    try {
                        lastRecordedSpeech.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                lastRecordedSpeech = null;
            }
        });

        CreateLanguageSelector();
    }

    private void CreateLanguageSelector(){
        // The builder is created once and reused: each logo tap sets its title and items again and
        // shows a new dialog. Picking entry `which` maps it to a language tag and loads a twister
        // in that language at the current level.
        final AlertDialog.Builder builderTempList = new AlertDialog.Builder(this);
        imgTngTwisterLogo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));
                final CharSequence[] languages = Languages.GetLanguageNamesList();
                builderTempList.setTitle(getString(R.string.SelectLanguage));
                builderTempList.setItems(languages, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedLanguage = Languages.GetSelectedLanguageFromListById(which);
                        RefreshTwister();
                    }
                });

                builderTempList.show();
            };
        });
    }

    private void SetEaseMode(){
        // The three mode setters share one pattern: save the level as String.valueOf of its
        // constant, colour the chosen label darkred and the others DectoBlue, set the static
        // level, then load a new twister.
        SettingsHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.TongueTwisterLevel,String.valueOf(TongueTwister.Level1));
        txtLevelEase.setTextColor(ContextCompat.getColor(this,R.color.darkred));
        txtLevelNorm.setTextColor(ContextCompat.getColor(this, R.color.DectoBlue));
        txtLevelHard.setTextColor(ContextCompat.getColor(this, R.color.DectoBlue));
        TongueTwister.SelectedLevel = TongueTwister.Level1;
        RefreshTwister();
    }

    private void SetNormalMode(){
        SettingsHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.TongueTwisterLevel,String.valueOf(TongueTwister.Level2));
        txtLevelEase.setTextColor(ContextCompat.getColor(this, R.color.DectoBlue));
        txtLevelNorm.setTextColor(ContextCompat.getColor(this,R.color.darkred));
        txtLevelHard.setTextColor(ContextCompat.getColor(this, R.color.DectoBlue));
        TongueTwister.SelectedLevel = TongueTwister.Level2;
        RefreshTwister();
    }

    private void SetHardMode(){
        SettingsHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.TongueTwisterLevel,String.valueOf(TongueTwister.Level3));
        txtLevelEase.setTextColor(ContextCompat.getColor(this, R.color.DectoBlue));
        txtLevelNorm.setTextColor(ContextCompat.getColor(this, R.color.DectoBlue));
        txtLevelHard.setTextColor(ContextCompat.getColor(this,R.color.darkred));
        TongueTwister.SelectedLevel = TongueTwister.Level3;
        RefreshTwister();
    }

    private void SetDefaultValues(){
        // The setters store String.valueOf of a level constant, so parseInt turns it back into the
        // level. With no stored setting the easy level is used. A stored value matching none of
        // the three leaves the level and colours as they were.
        Settings settings= SettingsHandler.GetSettingsByName(SettingsEnums.SettingsNamesEnum.TongueTwisterLevel);
        if(settings!=null){
            if(Integer.parseInt(settings.Value)==TongueTwister.Level1){
                SetEaseMode();
            }else if(Integer.parseInt(settings.Value)==TongueTwister.Level2){
                SetNormalMode();
            }else if(Integer.parseInt(settings.Value)==TongueTwister.Level3){
                SetHardMode();
            }
        }else{
            SetEaseMode();
        }

        RefreshTwister();
    }

    private void RefreshTwister(){
        // Clearing the previous recognized text keeps an old attempt from showing against the new
        // twister.
        String tw = TongueTwister.GetRandomTwister(selectedLanguage, TongueTwister.SelectedLevel);
        txtTwister.setText(tw);
        txtUserResult.setText("");
    }

    /**
     * Request code that onActivityResult matches to pick out speech results; results for other
     * codes are ignored.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private void PromptSpeechInput() {
        try
        {
            // Asks for free-form recognition in selectedLanguage and shows the twister text as the
            // prompt. If no activity can handle the intent, startActivityForResult throws and the
            // toast is shown.
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, selectedLanguage);
            i.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{selectedLanguage});
            i.putExtra(RecognizerIntent.EXTRA_PROMPT, txtTwister.getText());
            startActivityForResult(i, REQ_CODE_SPEECH_INPUT);

        } catch (Exception e) {
            Toast.makeText(this, "Sorry, speech recognition is not supported on your device.", Toast.LENGTH_LONG).show();
        }
    }

    public void onActivityResult(int request_code, int result_code, Intent i) {
        super.onActivityResult(request_code, result_code, i);

        switch (request_code) {
            case REQ_CODE_SPEECH_INPUT: {
                // Cancelled or data-less results are ignored; otherwise only the first entry of
                // the result list is shown and scored.
                if (result_code == RESULT_OK && null != i) {
                    ArrayList<String> result = i.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    txtUserResult.setText(result.get(0));

                    try{
                        // A missing audio URI or a failed open is caught and only logged, so
                        // scoring still runs.
                        Uri audioUri = i.getData();
                        ContentResolver contentResolver = getContentResolver();
                        InputStream filestream = contentResolver.openInputStream(audioUri);
                        // The previous recording's stream is closed before it is replaced.
                        if (lastRecordedSpeech != null)
                            lastRecordedSpeech.close();
                        lastRecordedSpeech = filestream;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // CompareResult reads the text just placed in txtUserResult, so it must follow
                    // setText.
                    CompareResult();
                }

                break;
            }
        }
    }

    // Counts mismatched words; a different word count counts as 100 mistakes
    private void CompareResult(){
        String usertxt = txtUserResult.getText().toString();
        // Words are split on single spaces and compared ignoring case. For example, "Red lorry
        // yellow lorry" against "red lorry yellow lolly" gives one mismatch. A double space adds
        // an empty word and changes the count, and punctuation stays part of a word.
        String[] words = txtTwister.getText().toString().split(" ");
        String[] userwords = usertxt.split(" ");
        int wrongCount=0;

        if(words.length==userwords.length) {
            for (int i = 0; i < words.length; i++) {
                if(!words[i].toLowerCase().equals(userwords[i].toLowerCase())) {
                    wrongCount++;
                }
            }
        }else {
            wrongCount=100;
        }

        SetUserScorePoints(wrongCount);
    }

    private void SetUserScorePoints(int wrongCount){
        // The first two levels are all-or-nothing: no mismatch turns the text green and awards
        // Points_1 or Points_2. The third level is graded, awarding Points_10, Points_5 or
        // Points_1 for 0, 1 or 2 mismatches, with orange for the partial cases. The 100 from a
        // word-count mismatch always falls to red, and a level value matching none of the three
        // changes nothing.
        if(TongueTwister.SelectedLevel== TongueTwister.Level1){
            if(wrongCount==0){
                this.txtUserResult.setTextColor(ContextCompat.getColor(this, R.color.darkgreen));
                SetAndAnimateScore(Score.Points_1);
            }else{
                this.txtUserResult.setTextColor(ContextCompat.getColor(this, R.color.darkred));
            }
        }else if(TongueTwister.SelectedLevel== TongueTwister.Level2){
            if(wrongCount==0){
                this.txtUserResult.setTextColor(ContextCompat.getColor(this, R.color.darkgreen));
                SetAndAnimateScore(Score.Points_2);
            }else{
                this.txtUserResult.setTextColor(ContextCompat.getColor(this, R.color.darkred));
            }
        }else if(TongueTwister.SelectedLevel== TongueTwister.Level3){
            if(wrongCount==0){
                this.txtUserResult.setTextColor(ContextCompat.getColor(this,R.color.darkgreen));
                SetAndAnimateScore(Score.Points_10);
            }else if(wrongCount==1){
                this.txtUserResult.setTextColor(ContextCompat.getColor(this, R.color.orange));
                SetAndAnimateScore(Score.Points_5);
            }else if(wrongCount==2){
                this.txtUserResult.setTextColor(ContextCompat.getColor(this, R.color.orange));
                SetAndAnimateScore(Score.Points_1);
            }else{
                this.txtUserResult.setTextColor(ContextCompat.getColor(this, R.color.darkred));
            }
        }
    }

    private void SetAndAnimateScore(int score){
        // A zero score is skipped entirely. Any other score is credited under Earned_Twister and
        // shown as "+" plus the number, so 5 shows "+5". The label is cleared and hidden 3000 ms
        // later by a runnable posted on the view itself.
        if(score!=0) {
            DUserManager.AddScoreToUser(score, Score.Earned_Twister);
            txtScore.setText("+" + String.valueOf(score));
            txtScore.setVisibility(View.VISIBLE);
            txtScore.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animate_score));
            SoundPlayer.PlaySound(R.raw.sound_pop,this);

            txtScore.postDelayed(new Runnable() {
                public void run() {
                    txtScore.setText("");
                    txtScore.setVisibility(View.INVISIBLE);
                }
            }, 3000);
        }
    }




    private void GetSupportedLanguages(){
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        // LanguageDetailsChecker is passed as the final receiver of this ordered broadcast, so it
        // runs after the recognizer receivers have had a chance to add result extras.
        sendOrderedBroadcast(
                detailsIntent, null, new LanguageDetailsChecker(),
                null, Activity.RESULT_OK, null, null);
    }

    public class LanguageDetailsChecker extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true makes getResultExtras return an empty bundle when no receiver set one,
            // so the containsKey checks never see null.
            Bundle results = getResultExtras(true);

            if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
            }
            if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                results.getStringArrayList(
                        RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
            }
        }
    };
}

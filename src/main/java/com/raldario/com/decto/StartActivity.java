/*
 * A two-step first-run screen, driven by a single button. On the first press it saves and applies
 * the chosen language, starts two content downloads, and swaps the language panel for a code
 * panel. On later presses it posts the entered code to the server. A reply without "error"
 * triggers a second request that refreshes the logged-in user, and the screen closes once that
 * user is eligible. Both requests share one progress dialog, which showDialog opens and each
 * callback hides.
 */
package com.raldario.com.decto;

import DB.T_SettingsHandler;

import GarteZo.DectoStatic;

import Resources.Language;

import Tools.DUserManager;
import Tools.Enums.SettingsEnums;

import WebServices.In.AlcoTextsReader;
import WebServices.In.TruthOrDaresReader;
import WebServices.In.UsersReader;
import WebServices.OnRequestCompleted;
import WebServices.Request;
import WebServices.WebRequest;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class StartActivity extends AppCompatActivity {
    /**
     * The dialog is reused across both requests. It is hidden after each reply and dismissed only
     * in onDestroy.
     */
    private ProgressDialog dialog; private T_SettingsHandler dbHandler;

    Spinner spinner_language;
    LinearLayout layout_langugae,layout_code;
    EditText edittext_code;
    TextView text_error;
    Button button_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is applied before setContentView, so the layout is inflated after the saved
        // language is set.
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        dbHandler = new T_SettingsHandler(getApplicationContext());

        // InitView must run first, because InitActions attaches the listener to button_next, which
        // InitView looks up.
        InitView();
        InitActions();
    }


    private void InitView() {
        dialog = new ProgressDialog(this);
        spinner_language = (Spinner) findViewById(R.id.spinner_language);
        layout_langugae = (LinearLayout) findViewById(R.id.layout_langugae);
        layout_code = (LinearLayout) findViewById(R.id.layout_code);
        edittext_code = (EditText) findViewById(R.id.edittext_code);
        text_error = (TextView) findViewById(R.id.text_error);
        button_next = (Button) findViewById(R.id.button_next);

        text_error.setText("");
    }

    private void InitActions()
    {
        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                // The visibility of layout_code is the only record of the current step: hidden
                // means the language step, visible means the code step.
                if(layout_code.getVisibility() == View.VISIBLE)
                {
                    // Only the code step needs a connection; the language step starts its
                    // downloads without this check.
                    if(!DectoStatic.hasInternet)
                    {
                        Toast.makeText(StartActivity.this,getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // An empty field shows a toast and sends nothing.
                    if(edittext_code.getText().length() > 0)
                    {
                        InsertCode(edittext_code.getText().toString());
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.insertCode), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // The selected spinner item's text is saved as the language setting and
                    // applied again before the Insert label is read below.
                    String language = String.valueOf(spinner_language.getSelectedItem());

                    dbHandler.SaveOrUpdate(SettingsEnums.SettingsNamesEnum.Language, language);

                    Language.SetLanguage(StartActivity.this);

                    // Both downloads are only started here; this screen does not wait for their
                    // results.
                    AlcoTextsReader alcoTextsReader = new AlcoTextsReader();
                    alcoTextsReader.ReadFromServer();

                    TruthOrDaresReader truthOrDaresReader = new TruthOrDaresReader();
                    truthOrDaresReader.ReadFromServer();

                    // After the panels swap, the next press of the same button takes the code
                    // branch above.
                    layout_langugae.setVisibility(View.GONE);
                    layout_code.setVisibility(View.VISIBLE);
                    button_next.setText(getString(R.string.Insert));
                }
            }
        });
    }

    /**
     * The code is final so that the anonymous Request below can read it when it builds the body.
     */
    private void InsertCode(final String code) {
        showDialog(getString(R.string.loading));

        Request request = new Request() {

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getBodyJson() {
                JSONObject jsonParam = new JSONObject();
                try
                {
                    // If LoggedInUser is null, evaluating Server_Id throws inside this try; the
                    // exception is caught, and the body carries only messageType.
                    jsonParam.put("messageType", "app_activate_code");
                    jsonParam.put("userserverId", DUserManager.LoggedInUser.Server_Id);
                    jsonParam.put("code", code);
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
                return jsonParam.toString();
            }
        };

        OnRequestCompleted callback = new OnRequestCompleted() {
            @Override
            public void onRequestCompleted(String output, Request sender) {
                // The dialog is hidden before the reply is parsed, so it also closes when parsing
                // fails below.
                dialog.hide();
                try
                {
                    // Any reply containing "error" is parsed as JSON. A non-empty message is
                    // shown. An empty one leaves the screen as is. A null reply or a parse
                    // failure shows a generic message.
                    if(output.contains("error")) {
                        JSONObject outputJson = new JSONObject(output);
                        String error = outputJson.getString("error");
                        if(error.length() > 0)
                        {
                            text_error.setText(error);
                        }
                    }
                    else
                    {
                        // Any reply without "error" counts as an accepted code and leads straight
                        // to the user refresh.
                        reloadUserFromServer();
                    }

                }catch (Exception exc){
                    text_error.setText(getString(R.string.something_went_wrong));
                }
            }
        };

        new WebRequest(request, callback).execute("background");
    }

    /**
     * This is called only after an accepted code. It reopens the same dialog for the second round
     * trip.
     */
    private void reloadUserFromServer() {
        showDialog(getString(R.string.loading));

        Request request = new Request() {

            @Override
            public String getMethod() {
                return "POST";
            }

            @Override
            public String getBodyJson() {
                JSONObject jsonParam = new JSONObject();
                try
                {
                    jsonParam.put("messageType", "app_refresh_user");
                    // This request names the field "userId", whereas the activation request uses
                    // "userserverId". Both take the same Server_Id.
                    jsonParam.put("userId", DUserManager.LoggedInUser.Server_Id);
                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
                return jsonParam.toString();
            }
        };

        OnRequestCompleted callback = new OnRequestCompleted() {
            @Override
            public void onRequestCompleted(String output, Request sender) {
                dialog.hide();

                // The reply is saved and the partner logo fetched before the check below reads
                // DUserManager.LoggedInUser.
                UsersReader.ParseJsonAndSaveUser(output);
                UsersReader.GetPartnerLogoForUser();

                // An eligible user closes the screen. Otherwise the error line is set, and the
                // code step stays open for another try.
                if(DUserManager.LoggedInUser.IsEligable())
                {
                    finish();
                }
                else
                {
                    text_error.setText(getString(R.string.something_went_wrong));
                }
            }
        };

        new WebRequest(request, callback).execute("background");
    }

    @Override
    protected void onDestroy() {
        // Dismissing here releases the dialog window together with the activity.
        dialog.dismiss();
        super.onDestroy();
    }

    private void showDialog(String message) {
        // Nothing is shown while the activity is finishing or destroyed, so no dialog is opened
        // over a closing window.
        if(this!=null && !this.isDestroyed() && !this.isFinishing())
        {
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.setInverseBackgroundForced(false);
            dialog.show();
        }
    }
}

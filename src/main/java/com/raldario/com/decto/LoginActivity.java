/*
 * Activity that signs a user in by Google, Facebook, email and password, or a new email account.
 * The Google and Facebook paths end in AuthWithEmail, which sends the email to the app's web
 * service, saves the returned user through UsersReader and closes the activity. The email login
 * and signup paths hand the credentials to DUserManager and then poll DUserManager.LoggedInUser
 * through MyHandler until a user appears or the attempts run out. One shared ProgressDialog covers
 * every path, and three layouts (chooser, login form, signup form) are swapped by visibility.
 */
package com.raldario.com.decto;

import GarteZo.DectoStatic;

import Handlers.MyHandler;

import Resources.Language;

import Tools.DUserManager;

import WebServices.In.UsersReader;
import WebServices.OnRequestCompleted;
import WebServices.Request;
import WebServices.WebRequest;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one of layout_auth, layout_login and layout_signup is visible at a time; image_close shows
 * only while a form is open and leads back to the chooser.
 */
public class LoginActivity extends AppCompatActivity {

    private ImageView image_close;

    private Button button_auth_google;
    private Button button_auth_fb;
    private Button button_go_signup;
    private Button button_auth_email;
    private Button button_login;
    private Button button_signup;

    private LinearLayout layout_auth;
    private LinearLayout layout_login;
    private LinearLayout layout_signup;

    private EditText text_login_email;
    private EditText text_login_password;

    private EditText text_signup_email;
    private EditText text_signup_password;
    private EditText text_signup_password2;

    private ProgressDialog dialog;

    Handler handler;
    FirebaseAuth auth;

    /**
     * Poll attempt counters for TryLogin and TryRegister. Each is reset to 0 when its polling
     * ends, so the next attempt starts again from zero.
     */
    private int trylogincount = 0;
    private int tryregistercount = 0;



    /**
     * The call order matters: views must be found before initActions attaches listeners to them,
     * and mCallbackManager must exist before initActions registers the Facebook callback with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the layout is inflated with the chosen
        // language already set.
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        dialog = new ProgressDialog(LoginActivity.this);
        handler = new Handler();
        auth = FirebaseAuth.getInstance();
        getSupportActionBar().hide();
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();

        initView();
        initActions();
        initAuth();
        // Runs last, after the views and sign-in clients are set up; it only reads package
        // signatures and does not touch the UI.
        getFacebookHash();
    }

    private void initActions() {
        button_auth_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Each button plays the same click animation, then shows the non-cancelable dialog
                // before the sign-in flow starts, so the user cannot interact until a callback
                // closes it.
                view.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.click_animate));
                dialog.setMessage("Logging in...");
                dialog.setCancelable(false);
                dialog.setInverseBackgroundForced(false);
                dialog.show();
                signIn();
            }
        });

        // A LoginButton created in code and never added to the layout; button_auth_fb triggers it
        // with callOnClick, so the app's own button drives the Facebook SDK login flow.
        fbLogin = new LoginButton(this);
        fbLogin.setReadPermissions("email");
        fbLogin.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After a successful Facebook login, asks the Graph API for the user's profile
                // with the access token, and only the email is used from the reply.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object == null) {
                                    // The request failed: response holds the error.
                                    dialog.cancel();
                                    return;
                                }
                                try {
                                    // getString throws JSONException when the reply has no "email"
                                    // field; the catch below closes the dialog in that case.
                                    String email = object.getString("email");
                                    AuthWithEmail(email);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    dialog.cancel();
                                }
                            }
                        });

                // Limits the Graph "me" request to the email field; without it the email would not
                // be in the returned object.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                dialog.cancel();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("fberror", error.getMessage());
                dialog.cancel();
            }
        });
        button_auth_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.click_animate));
                dialog.setMessage("Logging in...");
                dialog.setCancelable(false);
                dialog.setInverseBackgroundForced(false);
                dialog.show();
                // Starts the Facebook flow. Its result comes back through onActivityResult into
                // mCallbackManager, which then calls onSuccess, onCancel or onError above.
                fbLogin.callOnClick();
            }
        });
        button_go_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.click_animate));
                // The layout switch runs 300 ms after the click, while the click animation plays;
                // the same delay is used by every button in this method.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_auth.setVisibility(View.GONE);
                        layout_login.setVisibility(View.GONE);
                        image_close.setVisibility(View.VISIBLE);
                        layout_signup.setVisibility(View.VISIBLE);
                    }
                }, 300);
            }
        });
        button_auth_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.click_animate));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_auth.setVisibility(View.GONE);
                        layout_login.setVisibility(View.VISIBLE);
                        image_close.setVisibility(View.VISIBLE);
                        layout_signup.setVisibility(View.GONE);
                    }
                }, 300);
            }
        });
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.click_animate));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_auth.setVisibility(View.VISIBLE);
                        layout_login.setVisibility(View.GONE);
                        image_close.setVisibility(View.GONE);
                        layout_signup.setVisibility(View.GONE);
                    }
                }, 300);
            }
        });
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.click_animate));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the delayed runnable runs, not at click time. With no
                        // connection only a toast is shown, and neither the dialog nor the login
                        // is started.
                        if (!DectoStatic.hasInternet) {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
                        } else {
                            // Hides the soft keyboard before the dialog appears.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            //proveriti da li je validan username i password
                            DUserManager.Login(text_login_email.getText().toString(), text_login_password.getText().toString());
                            // DUserManager.Login is called first and its result is not read here;
                            // success is found only later through polling.
                            dialog.setMessage("Logging in...");
                            dialog.setCancelable(false);
                            dialog.setInverseBackgroundForced(false);
                            dialog.show();
                            TryLogin();
                        }
                    }
                }, 300);
            }
        });
        button_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.click_animate));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!DectoStatic.hasInternet) {
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
                        } else {
                            // Validation stops at the first failing check: the email must be
                            // non-empty and contain "@" and ".", in any order (so "a.b@c" passes
                            // and "a@b" fails), then the password must be non-empty, then the two
                            // password fields must match.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            //proveriti da li je validan username i password
                            if (text_signup_email.getText().length() == 0 || !text_signup_email.getText().toString().contains("@") || !text_signup_email.getText().toString().contains(".")) {
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.EmailIncorrect), Toast.LENGTH_LONG).show();
                            } else if (text_signup_password.getText().length() == 0) {
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.PwdEmpty), Toast.LENGTH_LONG).show();
                            } else if (!text_signup_password.getText().toString().equals(text_signup_password2.getText().toString())) {
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.Pwddontmach), Toast.LENGTH_LONG).show();
                            } else {
                                // As with login, the outcome is not returned here; TryRegister
                                // watches DUserManager.LoggedInUser to find out whether
                                // registration signed the user in.
                                DUserManager.Register(text_signup_email.getText().toString(), text_signup_password.getText().toString());
                                dialog.setMessage("Creating account...");
                                dialog.setCancelable(false);
                                dialog.setInverseBackgroundForced(false);
                                dialog.show();
                                TryRegister();
                            }
                        }
                    }
                }, 300);
            }
        });
    }

    private void initView() {
        layout_auth = (LinearLayout) findViewById(R.id.layout_auth);
        layout_login = (LinearLayout) findViewById(R.id.layout_login);
        layout_signup = (LinearLayout) findViewById(R.id.layout_signup);

        text_login_email = (EditText) findViewById(R.id.text_login_email);
        text_login_password = (EditText) findViewById(R.id.text_login_password);

        text_signup_email = (EditText) findViewById(R.id.text_signup_email);
        text_signup_password = (EditText) findViewById(R.id.text_signup_password);
        text_signup_password2 = (EditText) findViewById(R.id.text_signup_password2);

        button_auth_google = (Button) findViewById(R.id.button_auth_google);
        button_auth_fb = (Button) findViewById(R.id.button_auth_fb);
        button_go_signup = (Button) findViewById(R.id.button_go_signup);
        button_auth_email = (Button) findViewById(R.id.button_auth_email);

        button_login = (Button) findViewById(R.id.button_login);
        button_signup = (Button) findViewById(R.id.button_signup);

        image_close = (ImageView) findViewById(R.id.image_close);
    }

    /**
     * Request code that marks the Google sign-in result in onActivityResult.
     */
    public static final int SIGN_IN_RESULT = 1;
    /**
     * Static, so the one client is shared through the class rather than through the instance.
     */
    public static GoogleApiClient mGoogleApiClient;
    LoginButton fbLogin;
    private CallbackManager mCallbackManager;

    public GoogleSignInOptions gso;

    private void initAuth() {
        //Initialize Google Sign In, also when a Firebase session logs in below: the Google button stays usable
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // enableAutoManage ties the client's connection to this activity's lifecycle; no
        // connection-failed listener is given.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, null)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        // If Firebase still holds a signed-in user, that user's email is sent to the server at
        // once, and the activity closes when the reply arrives.
        if (auth.getCurrentUser() != null) {
            AuthWithEmail(auth.getCurrentUser().getEmail());
        }
    }

    private void signIn() {
        // Launches Google's account picker; the outcome returns to onActivityResult with
        // SIGN_IN_RESULT.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, SIGN_IN_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Google results are handled in this branch. A failed or cancelled Google sign-in
        // just closes the dialog.
        if (requestCode == SIGN_IN_RESULT) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                dialog.cancel();
                // Google Sign In failed, update UI appropriately
            }
        }
        // Called for every result, Google's included, so the Facebook SDK can pick out its own
        // login result.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result back to the Facebook SDK
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Only the account email is used; the Google token is not passed on.
        AuthWithEmail(acct.getEmail());
    }

    private void AuthWithEmail(final String email) {
        // The request body is JSON with messageType "app_login_user_firebase" and the email. The
        // email is final because the anonymous Request reads it later, when the body is built.
        new WebRequest(new Request() {
            @Override
            public String getBodyJson() {
                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("messageType", "app_login_user_firebase");
                    jsonParam.put("email", email);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonParam.toString();
            }
            @Override
            public String getMethod() {
                // The JSON body above is still supplied with a GET method; WebRequest decides how
                // both are sent.
                return "GET";
            }
        }, new OnRequestCompleted() {
            @Override
            public void onRequestCompleted(String responseJSON, Request request) {
                // On any completed reply, the dialog is closed, the reply is parsed and saved as
                // the user, and the activity finishes. Nothing here checks the reply first.
                dialog.cancel();
                UsersReader.ParseJsonAndSaveUser(responseJSON);
                finish();
            }
        }).execute("background");
    }

    // Polls every 2 seconds, up to 5 times, for the logged-in user
    private void TryLogin() {
        MyHandler.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counter goes up before each check. For example, a user who appears on the
                // third run makes the activity finish after about 6 s. If no user ever appears,
                // the fifth run (count 5, not below 5) shows the error after about 10 s. Each
                // retry posts a new delayed runnable instead of looping.
                trylogincount++;
                if (DUserManager.LoggedInUser == null && trylogincount < 5) {
                    TryLogin();
                } else {
                    // Here count is at least 5, so a null user means time ran out. A non-null
                    // user, even on the last run, leads to finish.
                    if (DUserManager.LoggedInUser == null && trylogincount > 4) {
                        trylogincount = 0;
                        dialog.hide();
                        Toast.makeText(LoginActivity.this, DectoStatic.ErrorFromServer, Toast.LENGTH_LONG).show();
                        // Cleared after the toast so the next failure does not show this old
                        // server message.
                        DectoStatic.ErrorFromServer = "";
                    } else {
                        trylogincount = 0;
                        finish();
                    }
                }
            }
        }, 2000);
    }

    /**
     * Same polling scheme as TryLogin, 2 s apart and up to 5 runs, but with its own counter.
     * Registration counts as done only when DUserManager.LoggedInUser becomes non-null.
     */
    private void TryRegister() {
        MyHandler.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryregistercount++;
                if (DUserManager.LoggedInUser == null && tryregistercount < 5) {
                    TryRegister();
                } else {
                    if (DUserManager.LoggedInUser == null && tryregistercount > 4) {
                        tryregistercount = 0;
                        dialog.hide();
                        Toast.makeText(LoginActivity.this, DectoStatic.ErrorFromServer, Toast.LENGTH_LONG).show();
                        DectoStatic.ErrorFromServer = "";
                    } else {
                        tryregistercount = 0;
                        finish();
                    }
                }
            }
        }, 2000);
    }





    /**
     * Looks up the signing certificates of the package name given in the call and feeds each one
     * into a SHA MessageDigest. Both lookup exceptions are caught and left empty, so a missing
     * package or algorithm ends the method quietly.
     */
    public  void getFacebookHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.raldario.app.full", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
}

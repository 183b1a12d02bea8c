/*
 * Shows and edits the logged-in user's profile: name, email, avatar, age, length, weight and sex,
 * plus a horizontal strip of themes. onCreate reloads the user, binds the views, wires the
 * listeners and then fills the screen. From then on the listeners write edits straight into
 * DUserManager.LoggedInUser or persist them through T_SettingsHandler. The avatar comes from an
 * avatar_* drawable found by reflection, or from a camera or gallery pick returned through
 * onActivityResult. Themes arrive from a POST request and are shown through a ThemesAdapter, which
 * calls back showloader and notifyChangedCompleted so the activity can recreate itself.
 */
package com.raldario.com.decto;

import DB.T_SettingsHandler;

import DTO.ThemesDTO;

import Models.Settings;

import Resources.Language;
import Resources.SavedSettings;

import StaticVariables.Lists;

import Tools.DUserManager;
import Tools.Enums.SettingsEnums;
import Tools.Enums.SettingsEnums.PersonSexChoises;
import Tools.Enums.SettingsEnums.SettingsNamesEnum;
import Tools.SharedMethods;
import Tools.ThemesAdapter;
import Tools.ThemesChangedCallBack;
import Tools.UIHelper;

import WebServices.OnRequestCompleted;
import WebServices.Request;
import WebServices.WebRequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements ThemesChangedCallBack {

    private LinearLayout lnavatars;
    private EditText txtName;
    private EditText txtEmail;
    private CheckBox chkEmailVisible;
    private ImageView btnAvatar;
    private TextView text_my_points;
    private TextView text_complete_profile;
    private EditText txtAge;
    private EditText txtLength;
    private EditText txtWeight;
    private TextView txtFemale;
    private TextView txtMale;
    private ThemesAdapter adapter;
    private RecyclerView themes_recycle_view;

    /**
     * Persists the age, length, weight and sex choices each time one of the listeners fires.
     */
    private T_SettingsHandler SettingsHandler;
    private ImageView img_male;
    private ImageView img_female;
    /**
     * Shared progress dialog. Whether it is showing is the signal notifyChangedCompleted checks
     * before it recreates the screen.
     */
    private ProgressDialog dialog;
    /**
     * Created in onCreate, so it is bound to the main thread's looper and the runnables it posts
     * run on the UI thread.
     */
    private Handler handler;

    /**
     * The order matters: InitControls must assign the view fields before InitActions and InitView
     * use them. InitView reads LoggedInUser as soon as ReloadUserFromServer returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        SettingsHandler = new T_SettingsHandler(this);

        //reload user from server
        DUserManager.ReloadUserFromServer();
        InitControls();
        InitActions();
        UIHelper.InitActionBar(getSupportActionBar(), getResources().getString(R.string.Profile));
        HideKeyboard();

        InitView();
    }

    /**
     * The listeners only change the in-memory user, so the home button saves it before finishing.
     * Every item, home included, is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            DUserManager.SaveLoggedInUser();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //Init started data of controls
    private void InitControls() {
        txtName = (EditText) findViewById(R.id.txtName);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        chkEmailVisible = (CheckBox) findViewById(R.id.chkEmailVisible);
        chkEmailVisible.setVisibility(View.GONE);
        btnAvatar = (ImageView) findViewById(R.id.btnAvatar);
        lnavatars = (LinearLayout) findViewById(R.id.lnavatars);
        txtAge = (EditText) findViewById(R.id.txtAge);
        txtLength = (EditText) findViewById(R.id.txtLength);
        txtWeight = (EditText) findViewById(R.id.txtWeight);
        txtFemale = (TextView) findViewById(R.id.txtFemale);
        txtMale = (TextView) findViewById(R.id.txtMale);
        img_male = (ImageView) findViewById(R.id.img_male);
        img_female = (ImageView) findViewById(R.id.img_female);
        text_my_points = (TextView) findViewById(R.id.text_my_points);
        text_complete_profile = (TextView) findViewById(R.id.text_complete_profile);
        lnavatars.setVisibility(View.GONE);
        dialog = new ProgressDialog(this);
        handler = new Handler();

    }

    //Apply actions to controls
    private void InitActions() {
        txtName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //set name, or a generated one when empty
                if (s.length() == 0) {
                    // An empty field gets a generated name. For example, a millisecond value of
                    // 1234567890123 gives "1234567890123".substring(2, 10) = "34567890", so the
                    // name becomes "u_34567890". InitView checks for the u_ prefix to show the
                    // complete-profile prompt.
                    DUserManager.LoggedInUser.Name = "u_" + String.valueOf(System.currentTimeMillis()).substring(2, 10);

                } else if (s.length() < 16) {
                    DUserManager.LoggedInUser.Name = s.toString();
                }
            }
        });

        chkEmailVisible.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the in-memory user changes here. The value is saved with the user when the
                // home button is pressed.
                DUserManager.LoggedInUser.EmailVisible = chkEmailVisible.isChecked();

            }
        });

        btnAvatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button and the avatar strip swap places. Each tile's click handler swaps
                // them back.
                lnavatars.setVisibility(View.VISIBLE);
                btnAvatar.setVisibility(View.GONE);
            }
        });

        img_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_female.setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.female_chosen_200x200));
                img_male.setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.male_200x200));
                // The choice is persisted at once. The chosen side gets the "chosen" drawable and
                // white text, and the other side gets the plain drawable and the DectoBlue colour.
                // FillformValues shows the same states when it reads the choice back.
                SettingsHandler.SaveOrUpdate(SettingsNamesEnum.PersonSex, PersonSexChoises.Female);
                txtFemale.setTextColor(Color.parseColor("#FFFFFF"));
                txtMale.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.DectoBlue));
            }
        });

        img_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_female.setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.female_200x200));
                img_male.setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.male_chosen_200x200));
                SettingsHandler.SaveOrUpdate(SettingsNamesEnum.PersonSex, PersonSexChoises.Male);
                txtMale.setTextColor(Color.parseColor("#FFFFFF"));
                txtFemale.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.DectoBlue));
            }
        });

        txtAge.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole field text is saved on every edit, so clearing the field stores an
                // empty string. The setText calls in FillformValues also fire this watcher and
                // write back the value just loaded.
                SettingsHandler.SaveOrUpdate(SettingsNamesEnum.PersonAge, String.valueOf(txtAge.getText()));
            }
        });

        txtLength.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saved under PersonLengthCm on every edit, the same way as age.
                SettingsHandler.SaveOrUpdate(SettingsNamesEnum.PersonLengthCm, String.valueOf(txtLength.getText()));
            }
        });

        txtWeight.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saved on every edit under the PersionWeightKg key. FillformValues reads the same
                // key spelling back.
                SettingsHandler.SaveOrUpdate(SettingsNamesEnum.PersionWeightKg, String.valueOf(txtWeight.getText()));
            }
        });
    }

    //fill data on screen
    private void InitView() {
        //fill points on screen
        text_my_points.setText(String.valueOf(DUserManager.LoggedInUser.Score));

        //complete profile
        if (DUserManager.LoggedInUser.Name.startsWith("u_")) {
            text_complete_profile.setVisibility(View.VISIBLE);

        } else {
            text_complete_profile.setVisibility(View.GONE);
        }

        // The field must be set before initThemes, because initAdapter uses it when the request
        // completes.
        themes_recycle_view = (RecyclerView) findViewById(R.id.themes_recycle_view);

        //create avatars and load themes
        InitAvatars();
        initThemes();

        if (DUserManager.LoggedInUser.Name != null && DUserManager.LoggedInUser.Name.length() > 0) {
            txtName.setText(DUserManager.LoggedInUser.Name);
        }

        if (DUserManager.LoggedInUser.Email != null && DUserManager.LoggedInUser.Email.length() > 0) {
            txtEmail.setText(DUserManager.LoggedInUser.Email);
        }

        chkEmailVisible.setChecked(DUserManager.LoggedInUser.EmailVisible);

        // The avatar is chosen in order: a picked image uri, then a drawable id above zero, then
        // avatar_bull. SetImage and SetImageFromResource each clear the other source, so this
        // order follows the most recent pick.
        if (DUserManager.LoggedInUser.AvatarImageUri != null) {
            SetImage(DUserManager.LoggedInUser.AvatarImageUri);
        } else {
            if (DUserManager.LoggedInUser.AvatarRecourceId > 0) {
                SetImageFromResource(DUserManager.LoggedInUser.AvatarRecourceId);
            } else {
                //if no data set default
                SetImageFromResource(R.drawable.avatar_bull);
            }
        }

        FillformValues();
    }

    /**
     * Loads the saved settings into the form. A missing setting, or one with a null value, leaves
     * the field empty. For sex, only a value equal to Male selects male; any other value, or no
     * setting at all, shows female as chosen.
     */
    private void FillformValues() {
        Settings setting = SavedSettings.GetSettingsByName(SettingsNamesEnum.PersonAge);
        if (setting != null && setting.Value != null) {
            txtAge.setText(setting.Value);
        }

        setting = SavedSettings.GetSettingsByName(SettingsNamesEnum.PersionWeightKg);
        if (setting != null && setting.Value != null) {
            txtWeight.setText(setting.Value);
        }

        setting = SavedSettings.GetSettingsByName(SettingsNamesEnum.PersonLengthCm);
        if (setting != null && setting.Value != null) {
            txtLength.setText(setting.Value);
        }

        setting = SavedSettings.GetSettingsByName(SettingsNamesEnum.PersonSex);
        if (setting != null && setting.Value != null) {
            if (setting.Value.equals(SettingsEnums.PersonSexChoises.Male)) {
                img_female.setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.female_200x200));
                img_male.setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.male_chosen_200x200));
                txtMale.setTextColor(Color.parseColor("#FFFFFF"));
                txtFemale.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.DectoBlue));
            } else {
                img_female.setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.female_chosen_200x200));
                img_male.setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.male_200x200));
                txtFemale.setTextColor(Color.parseColor("#FFFFFF"));
                txtMale.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.DectoBlue));
            }
        } else {
            img_female.setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.female_chosen_200x200));
            img_male.setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.male_200x200));
            txtFemale.setTextColor(Color.parseColor("#FFFFFF"));
            txtMale.setTextColor(ContextCompat.getColor(ProfileActivity.this, R.color.DectoBlue));
        }
    }

    /**
     * Sends a POST with the body {"messageType":"app_get_themes"}. If building the JSON throws,
     * the body is an empty string. The completion callback parses the reply and then builds the
     * adapter.
     */
    private void initThemes() {
        new WebRequest(
                new Request() {

                    @Override
                    public String getMethod() {
                        return "POST";
                    }


                    @Override
                    public String getBodyJson() {
                        String jsonRequest = "";
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("messageType", "app_get_themes");
                            jsonRequest = jo.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return jsonRequest;
                    }

                },
                new OnRequestCompleted() {

                    @Override
                    public void onRequestCompleted(String jsonArray, Request request) {
                        try {
                            //get json array
                            JSONArray ja = new JSONArray(jsonArray);
                            //deserialize in ThemesDTO
                            Lists.themesDTOs = new ArrayList<>();

                            for (int i = 0; i < ja.length(); i++) {
                                // Each item is parsed on its own. An item with a missing or
                                // mistyped field is logged and skipped, and the other themes are
                                // still added.
                                try {
                                    JSONObject jo = ja.getJSONObject(i);
                                    ThemesDTO dto = new ThemesDTO();
                                    dto.setId(jo.getLong("Id"));
                                    dto.setTheme_Name(jo.getString("Theme_Name"));
                                    dto.setPrice_In_Points(jo.getInt("Price_In_Points"));
                                    dto.setTheme_Url_Port(jo.getString("Theme_Url_Port"));
                                    dto.setTheme_Url_Land(jo.getString("Theme_Url_Land"));
                                    Lists.themesDTOs.add(dto);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            //init adapter
                            initAdapter();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).execute("background");
    }

    /**
     * Copies the shared theme list into an array and shows it left to right (horizontal, not
     * reversed). The activity is passed for two of the adapter's arguments, and it also serves as
     * the ThemesChangedCallBack.
     */
    private void initAdapter() {
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        adapter = new ThemesAdapter(Lists.themesDTOs.toArray(new ThemesDTO[0]), this, this);
        themes_recycle_view.setLayoutManager(lm);
        themes_recycle_view.setAdapter(adapter);
    }

    /**
     * Finds avatars by reflection over R.drawable. Each field's int id is read from the static
     * field, and its name decides whether a tile is made. A field that cannot be read as an int
     * throws and is skipped. getDeclaredFields gives no fixed order, so the tile order can vary.
     * The camera tile is always appended last.
     */
    private void InitAvatars() {
        //avatars
        final Context ctx = getApplicationContext();

        R.drawable idres = new R.drawable();
        for (final Field f : R.drawable.class.getDeclaredFields()) {
            try {
                int rid = f.getInt(idres);
                final String name = f.getName();

                // Names must start with avatar_ and must not contain _drunk. So avatar_bull
                // becomes a tile, but any avatar_*_drunk variant does not.
                if (name.startsWith("avatar_") && !name.contains("_drunk")) {
                    ImageView iv = new ImageView(ctx);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each tile is 100 dp square, converted to pixels for the current screen
                    // density.
                    params.width = (int) SharedMethods.convertDpToPixel(100, ctx);
                    params.height = (int) SharedMethods.convertDpToPixel(100, ctx);
                    iv.setLayoutParams(params);
                    iv.setBackground(ContextCompat.getDrawable(ctx, rid));

                    // The anonymous listener can capture only a final local, so the loop value is
                    // copied here.
                    final int finalRid = rid;
                    iv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SetImageFromResource(finalRid);
                            lnavatars.setVisibility(View.GONE);
                            btnAvatar.setVisibility(View.VISIBLE);
                        }
                    });
                    lnavatars.addView(iv);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AddImageCaptureChoise();
    }

    /**
     * Adds the last tile, which opens the camera or gallery chooser. The avatar is first set to a
     * placeholder icon. onActivityResult replaces it only on RESULT_OK, so the placeholder stays
     * if the user cancels.
     */
    private void AddImageCaptureChoise() {
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = (int) SharedMethods.convertDpToPixel(100, this);
        params.height = (int) SharedMethods.convertDpToPixel(100, this);
        iv.setLayoutParams(params);
        iv.setBackground(ContextCompat.getDrawable(this, R.drawable.camera));
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SetImageFromResource(R.drawable.ic_person_black_24dp);
                lnavatars.setVisibility(View.GONE);
                btnAvatar.setVisibility(View.VISIBLE);
                openImageIntent();
            }
        });
        lnavatars.addView(iv);
    }

    private void HideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Clears the recycler's children and its recycled view pool, and drops the adapter reference,
     * when the activity is destroyed or recreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (themes_recycle_view != null) {
            themes_recycle_view.removeAllViews();
            themes_recycle_view.getRecycledViewPool().clear();
        }
        adapter = null;
    }

    /**
     * Does nothing while the activity is finishing or destroyed, because showing a dialog on a
     * window that is going away can throw.
     */
    private void showDialog(String msg) {
        if (this != null) {
            if (!this.isDestroyed() && !this.isFinishing()) {
                dialog.setMessage(msg);
                dialog.setCancelable(false);
                dialog.setInverseBackgroundForced(false);
                dialog.show();
            }
        }
    }

    @Override
    public void notifyChangedCompleted() {
        // After a theme change, the loader stays up one second before the activity recreates.
        // Recreating runs onCreate again, which reloads the user and fetches the themes anew.
        // Binding the last theme row calls this too: only a purchase, which showed the loader,
        // recreates, or the screen would rebuild itself again and again.
        if (!dialog.isShowing()) return;
        // The runnable runs on the main thread one second later. It hides the dialog first and
        // then calls recreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.hide();
                recreate();
            }
        }, 1000);
    }

    /**
     * Called by the adapter when a theme action starts. Showing the dialog is what later lets
     * notifyChangedCompleted recreate the screen.
     */
    @Override
    public void showloader() {
        showDialog("Proccessing...");
    }

    private final int CropImageCode = 777;
    /**
     * Target file for the camera shot and the gallery crop. It is set each time the chooser opens
     * and read when the result comes back.
     */
    private Uri outputFileUri;

    /**
     * Builds a new file path, profilepic/avatar<millis>.jpg, under the app's pictures directory,
     * so each pick gets its own file. It then opens one chooser that combines a gallery pick with
     * every app that can capture images.
     */
    private void openImageIntent() {
        // Determine Uri of camera image to save.
        final File root = new File(SharedMethods.GetDectoFilesDirecotry(Environment.DIRECTORY_PICTURES) + File.separator + "profilepic");
        root.mkdirs();
        final String fname = "avatar" + System.currentTimeMillis() + ".jpg";
        final File sdImageMainDirectory = new File(root, fname);
        outputFileUri = Uri.fromFile(sdImageMainDirectory);
        final Uri outputFilePathUri = Uri.fromFile(root);


        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit intent is made for each capture-capable activity. Each is told to write to
        // outputFileUri and is listed as an extra option through EXTRA_INITIAL_INTENTS.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Gallery.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, outputFilePathUri);
        galleryIntent.setType("image/*");
        // These crop extras ask a gallery app that reads them for a 1:1 crop scaled to 200 by 200,
        // written as JPEG to the same outputFileUri.
        galleryIntent.putExtra("crop", "true");
        galleryIntent.putExtra("outputX", 200);
        galleryIntent.putExtra("outputY", 200);
        galleryIntent.putExtra("aspectX", 1);
        galleryIntent.putExtra("aspectY", 1);
        galleryIntent.putExtra("scale", true);
        galleryIntent.putExtra("output", outputFileUri);
        galleryIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // Chooser of gallery and camera options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // Request code 1 is the value onActivityResult checks for this chooser.
        startActivityForResult(chooserIntent, 1);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Results that were cancelled or failed are ignored, which leaves the current avatar
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {

                final boolean isCamera;
                // With EXTRA_OUTPUT set, the camera writes to outputFileUri. So a null result
                // intent, one with neither action nor uri, or the capture action, is read as a
                // camera shot and the stored uri is used.
                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = data.getData() == null;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                Uri selectedImageUri;
                if (isCamera) {
                    selectedImageUri = outputFileUri;
                    SetImage(selectedImageUri);

                } else {
                    if (data == null) {
                        selectedImageUri = null;
                    } else {
                        // A gallery pick gives a content uri in the result. That uri is stored on
                        // the user and shown, and the prepared file is not used.
                        selectedImageUri = data.getData();
                        SetImage(selectedImageUri);
                    }
                }

            } else if (requestCode == CropImageCode) {
                // Reads the bitmap from the "data" extra and compresses it as JPEG at quality 75
                // into an in-memory stream. It then shows the image at outputFileUri.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                    SetImage(outputFileUri);
                }
            }
        }
    }

    /**
     * A picked image replaces any drawable avatar. The resource id is set to zero so InitView's
     * order picks the uri. Glide loads the image into the avatar button.
     */
    private void SetImage(Uri imageuri) {
        DUserManager.LoggedInUser.AvatarImageUri = imageuri;
        DUserManager.LoggedInUser.AvatarRecourceId = 0;
        Glide.with(ProfileActivity.this).load(imageuri).into(btnAvatar);
    }

    /**
     * A drawable avatar clears both the image uri and the server path, so the resource id is the
     * only source left. InitView then uses it because the id is above zero.
     */
    private void SetImageFromResource(int id) {
        DUserManager.LoggedInUser.AvatarRecourceId = id;
        DUserManager.LoggedInUser.AvatarServerPath = null;
        DUserManager.LoggedInUser.AvatarImageUri = null;
        Glide.with(ProfileActivity.this).load(id).into(btnAvatar);
    }
}

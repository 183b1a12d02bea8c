/*
 * Runs a light-level game: a background thread wakes every 200 ms and, on the UI thread, reads the
 * selected sensor reading and, if it is a valid lumen reading, shows its lux value and redraws a
 * circle whose filled radius is the lux value divided by a random target, scaled to the view.
 * Holding the fill between the two drawn rings counts deciseconds, and reaching 5, 10 and 15
 * seconds adds points to the user. A non-lumen reading closes the screen. The target, the count
 * and the in-band flag are static, and they are read and written only on the UI thread.
 */
package com.raldario.com.decto;

import Extensions.AllSensorReadings;

import GarteZo.DectoStatic;

import Handlers.MyHandler;

import Resources.Language;

import StaticVariables.Lists;

import Tools.DUserManager;
import Tools.Enums.Score;
import Tools.Enums.SensorType;
import Tools.UIHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Random;

public class LightCatcherActivity extends AppCompatActivity {
    /**
     * Side of the square bitmap in pixels, taken from the image width; it stays zero until the
     * window gets focus, and drawing is skipped while it is zero.
     */
    private int imgScale = 0;

    private ImageView imgCircle;
    private TextView txtLuxAmount;
    private TextView txtPoints;
    private TextView txtSeconds;
    private LinearLayout btnNextLux;
    private ProgressBar progressSeconds;

    /**
     * Set by DrawLightCircle and read by CountSeconds on the same tick.
     */
    private static boolean SecondsCountingEnabled = false;
    private static int NumberToGet = 0;
    private static int DeciSecondsCount = 0;

    /**
     * Kept so SwitchView and onDestroy can interrupt it.
     */
    private Thread readinsReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_catcher);

        UIHelper.InitActionBar(getSupportActionBar(), getString(R.string.Lightcatcher).toUpperCase());

        // The target and the count are static and outlive the activity, so they are zeroed here and
        // every visit starts in the lowest range with no seconds held.
        NumberToGet = 0;
        DeciSecondsCount = 0;
        ResetNumberToGet();

        InitButtons();
        InitActions();

        // Started last because its UI runnables use the views that InitButtons looks up.
        StartThread();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            this.finish();

        return super.onOptionsItemSelected(item);
    }

    private void InitButtons()
    {
        txtLuxAmount = (TextView) findViewById(R.id.txtLuxAmount);
        txtSeconds = (TextView) findViewById(R.id.txtSeconds);
            // The seconds label starts shown and the points label hidden until a score is earned.
            txtSeconds.setVisibility(View.VISIBLE);
        imgCircle = (ImageView) findViewById(R.id.imgCircle);
        txtPoints = (TextView) findViewById(R.id.txtPoints);
            txtPoints.setVisibility(View.INVISIBLE);
        progressSeconds = (ProgressBar) findViewById(R.id.progressSeconds);
        btnNextLux = (LinearLayout) findViewById(R.id.btnNextLux);
    }

    private void InitActions()
    {
        btnNextLux.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate));

                // Each press moves the target to the next range up without waiting for an award.
                ResetNumberToGet();
            }
        });
    }

    /**
     * Also called from onCreate after the target is zeroed, so the first target is always 50-99.
     */
    private void ResetNumberToGet()
    {
        // Each new target comes from a range above the current one. Below 50 gives 50-99, below 80
        // gives 80-159, and so on up to 1000-1999. From 1000 up it starts again at 50-99.
        if(NumberToGet < 50)
            NumberToGet = new Random().nextInt(50) + 50;
        else if (NumberToGet < 80)
            NumberToGet = new Random().nextInt(80) + 80;
        else if (NumberToGet < 100)
            NumberToGet = new Random().nextInt(100) + 100;
        else if (NumberToGet < 200)
            NumberToGet = new Random().nextInt(200) + 200;
        else if (NumberToGet < 500)
            NumberToGet = new Random().nextInt(500) + 500;
        else if (NumberToGet < 1000)
            NumberToGet = new Random().nextInt(1000) + 1000;
        else if (NumberToGet >= 1000)
            NumberToGet = new Random().nextInt(50) + 50;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views have no width before layout, so the size is read here rather than in onCreate.
        imgScale = imgCircle.getWidth();
    }

    private void CatchLight()
    {
        // Drawing comes first because it sets the in-band flag that the count uses on the same
        // tick.
        DrawLightCircle();
        CountSeconds();
    }

    private void CountSeconds()
    {
        if(SecondsCountingEnabled)
        {
            // The reader ticks every 200 ms, two deciseconds. The count is zeroed in the else
            // branch, once the fill leaves the band, and after the top award.
            DeciSecondsCount += 2;
            // Because the count climbs by 2 from zero it is always even, so the exact tests for 50
            // and 100 are reached.
            progressSeconds.setProgress(DeciSecondsCount);

            // For example, a count of 36 shows "3.6".
            txtSeconds.setText(String.valueOf(DeciSecondsCount / 10f));
            txtSeconds.setVisibility(View.VISIBLE);

            if (DeciSecondsCount == 50) // 5 seconds
            {
                // Targets of 500 or more come only from the two top ranges and earn the larger
                // awards.
                if(NumberToGet < 500)
                    SetAndAnimateScore(Score.Points_1);
                else
                    SetAndAnimateScore(Score.Points_5);
            }
            else if (DeciSecondsCount == 100) // 10 seconds
            {
                if(NumberToGet < 500)
                    SetAndAnimateScore(Score.Points_2);
                else
                    SetAndAnimateScore(Score.Points_10);
            }
            else if (DeciSecondsCount >= 150) // next new
            {
                if(NumberToGet < 500)
                    SetAndAnimateScore(Score.Points_5);
                else
                    SetAndAnimateScore(Score.Points_20);

                // The top award also draws a new target from a higher range, counted from zero.
                ResetNumberToGet();
                DeciSecondsCount = 0;
            }
        }
        else
        {
            // Leaving the band loses all held time, so the next award needs another full 5
            // seconds.
            DeciSecondsCount = 0;
            txtSeconds.setText("0");
            txtSeconds.setVisibility(View.INVISIBLE);
            progressSeconds.setProgress(0);
        }
    }

    private void SetAndAnimateScore(int score)
    {
        // A zero score adds nothing and shows nothing.
        if (score == 0) return;

        DUserManager.AddScoreToUser(score, Score.Earned_Lightcatcher);

        txtPoints.setText("+" + String.valueOf(score));
        txtPoints.setVisibility(View.VISIBLE);
        txtPoints.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animate_score));

        SoundPlayer.PlaySound(R.raw.sound_coins, this);

        // The "+N" label is cleared and hidden 3 seconds after it appears.
        txtPoints.postDelayed(new Runnable() {
            public void run() {
                txtPoints.setText("");
                txtPoints.setVisibility(View.INVISIBLE);
            }
        }, 3000);
    }

    private void DrawLightCircle()
    {
        if(imgScale != 0)
        {
            // With a 400 px image the outer ring has radius 200 and the inner ring 140, a band 60
            // px wide.
            float Maxradius = (imgScale / 2);
            float MinRadius = Maxradius - 60;

            // The target is at least 50 after any ResetNumberToGet, so the ratio is finite; at
            // target 100 and 80 lux the fill is 0.8 × 200 = 160.
            float fillRadius = ((float)DectoStatic.currentSensorSensorReading.IlluminationLumen.intValue() / NumberToGet) * Maxradius;

            // RadialGradient rejects a radius of zero, so zero lux is drawn with a radius of 1.
            if (fillRadius == 0)
                fillRadius = 1;
            // Clamping keeps the circle inside the bitmap; at or above the target the fill equals
            // the outer ring.
            if (fillRadius > Maxradius)
                fillRadius = Maxradius;

            // A new bitmap is drawn on each tick and replaces the previous image.
            Bitmap bmp = Bitmap.createBitmap(imgScale, imgScale, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            //Two lines with the min and max radius
            Paint paintLines = new Paint();
                paintLines.setColor(ContextCompat.getColor(this, R.color.DectoBlue));
                paintLines.setStrokeWidth(2);
                paintLines.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(bmp.getWidth()/2, bmp.getHeight()/2, Maxradius, paintLines);
            canvas.drawCircle(bmp.getWidth()/2, bmp.getHeight()/2, MinRadius, paintLines);

            Paint paintEdgeStroke = new Paint();
                paintEdgeStroke.setColor(ContextCompat.getColor(this, R.color.orange));
                paintEdgeStroke.setStrokeWidth(2);
                paintEdgeStroke.setStyle(Paint.Style.STROKE);
            // An orange outline drawn 5 px inside the edge of the fill.
            canvas.drawCircle(bmp.getWidth()/2, bmp.getHeight()/2, fillRadius-5, paintEdgeStroke);

            //Main circle filling
            Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(this, R.color.orange));
                paint.setStyle(Paint.Style.FILL);
                // Centred at Maxradius, the bitmap's centre, and fading from orange to transparent
                // at the fill edge.
                paint.setShader(new RadialGradient(
                        Maxradius,
                        Maxradius,
                        fillRadius,
                        ContextCompat.getColor(this, R.color.orange),
                        Color.TRANSPARENT, Shader.TileMode.MIRROR));
            canvas.drawCircle(bmp.getWidth()/2, bmp.getHeight()/2, fillRadius, paint);

            imgCircle.setImageBitmap(bmp);

            // Both bounds are strict: with rings at 140 and 200, a fill of 160 counts, while 140
            // or a clamped 200 does not.
            SecondsCountingEnabled = fillRadius > MinRadius && fillRadius < Maxradius;
        }
    }

    private void StartThread()
    {
        readinsReader = new Thread()
        {
            @Override
            public void run() {
                synchronized (this)
                {
                    try
                    {
                        // An interrupt during sleep throws, which ends the loop through the catch
                        // below.
                        while(!isInterrupted())
                        {
                            Thread.sleep(200);
                            // View updates are posted to the UI thread because this loop runs on
                            // its own thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // With no readings collected yet, the tick does nothing.
                                    if (Lists.allSensorReadings != null && Lists.allSensorReadings.size() > 0)
                                    {
                                        DectoStatic.currentSensorSensorReading = AllSensorReadings.GetSensorReadingById(DectoStatic.SelectedCurrentReadingId);
                                        // A lumen reading that is not valid leaves the screen as
                                        // it is; only a reading of another sensor type closes it.
                                        if (DectoStatic.currentSensorSensorReading != null && DectoStatic.currentSensorSensorReading.IsValidReading &&
                                                DectoStatic.currentSensorSensorReading.Sensor_Type.equals(SensorType.LUMEN))
                                        {
                                            txtLuxAmount.setText(String.valueOf(DectoStatic.currentSensorSensorReading.IlluminationLumen.intValue()));
                                            CatchLight();
                                        }
                                        else if(DectoStatic.currentSensorSensorReading != null && !DectoStatic.currentSensorSensorReading.Sensor_Type.equals(SensorType.LUMEN))
                                        {
                                            SwitchView();
                                        }
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {}
                }
            }
        };
        readinsReader.start();
    }

    private void SwitchView()
    {
        // Stopping the loop first keeps it from posting more ticks while the activity finishes.
        readinsReader.interrupt();
        MyHandler.mHandler.removeCallbacks(readinsReader);

        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends the polling loop when the activity is destroyed by any route, not only through
        // SwitchView.
        readinsReader.interrupt();
        MyHandler.mHandler.removeCallbacks(readinsReader);
    }
}

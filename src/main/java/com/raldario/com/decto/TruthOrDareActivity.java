/*
 * Runs a truth-or-dare screen built around a spinner image that the user drags or flings
 * vertically. A drag turns the image by the accumulated distance. A fling fast enough plays a
 * 3.5-second spin, then shows a random truth, dare or question. A question carries an expected
 * boolean answer and a points stake. Tapping like or dislike compares that choice with the answer
 * and adds or removes the stake once, after which currentPoints is zero. On creation the views are
 * looked up, hidden and wired, and a download request goes out only when the shared truth-or-dare
 * list is empty.
 */
package com.raldario.com.decto;

import DTO.TruthOrDareDTO;

import Resources.AlcoTruthOrDares;
import Resources.Language;

import StaticVariables.Lists;

import Tools.DUserManager;
import Tools.Enums.Score;
import Tools.UIHelper;

import WebServices.In.TruthOrDaresReader;
import WebServices.OnRequestCompleted;
import WebServices.Request;
import WebServices.WebRequest;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class TruthOrDareActivity extends AppCompatActivity implements GestureDetector.OnGestureListener{

    /**
     * Delivers the delayed showText call after a fling; its queue is cleared before each new
     * fling.
     */
    Handler handler;
    private GestureDetectorCompat gestureDetector;

    ImageView image_spinner;
    TextView text_tod_text;
    TextView text_points;
    ImageView image_like;
    ImageView image_dislike;

    /**
     * Expected answer of the question on screen; like counts as agreeing with true, dislike with
     * false.
     */
    boolean currentAnswer = false;
    /**
     * Points at stake for the current question; zero means taps only blank the points text, so
     * each question scores at most once.
     */
    int currentPoints = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so it takes effect before the layout is
        // inflated.
        Language.SetLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truth_or_dare);
        UIHelper.InitActionBar(getSupportActionBar(),getResources().getString(R.string.TruthOrDare));

        handler = new Handler();
        gestureDetector = new GestureDetectorCompat(this,this);
        image_spinner = (ImageView)findViewById(R.id.image_spinner);
        text_tod_text = (TextView)findViewById(R.id.text_tod_text);
        text_points = (TextView)findViewById(R.id.text_points);
        image_like = (ImageView)findViewById(R.id.image_like);
        image_dislike = (ImageView)findViewById(R.id.image_dislike);
        // Must follow the findViewById calls, since resetView and initActions use these fields.
        resetView();
        initActions();
        loadData();
    }


    private void loadData()
    {
        // Sends the download only when the shared list is empty; the response goes to
        // TruthOrDaresReader.ParseResponse.
        if(Lists.truthOrDareDTOs.size() ==0)
        {
            // DOWNLOAD ALLE TRUTH OR DARES
            WebRequest req = new WebRequest(new Request() {
                @Override
                public String getBodyJson() {
                    // Stays empty if building the JSON fails, so the request is then sent with an
                    // empty body.
                    String json = "";
                    try {
                        JSONObject object = new JSONObject();
                        object.put("messageType", "get_truth_or_dares");
                        json = object.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return json;
                }

                @Override
                public String getMethod() {
                    return "POST";
                }
            },new OnRequestCompleted() {
                @Override
                public void onRequestCompleted(String response,Request request) {
                    TruthOrDaresReader.ParseResponse(response);
                }
            });
            req.execute("background");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            // Closes the screen on the action bar's up button, but still passes the item to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActions()
    {

        image_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Animation
                Animation animationClick = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate);
                v.startAnimation(animationClick);
                // Example: with a stake of 5 and currentAnswer false, a like shows "-5p" and
                // removes 5 points, while a dislike would show "5p" and add 5.
                if(currentPoints > 0)
                {
                    text_points.setVisibility(View.VISIBLE);

                        if (currentAnswer) {
                            text_points.setText(currentPoints + "p");
                            AddPointsToUser(currentPoints);
                        } else {
                            text_points.setText("-" + currentPoints + "p");
                            AddPointsToUser(-1 * currentPoints);
                        }

                }
                else
                {
                    text_points.setText("");
                }
            }
        });

        // Mirrors the like handler with the answer test inverted: dislike wins when the expected
        // answer is false.
        image_dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animationClick = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_animate);
                v.startAnimation(animationClick);
                if(currentPoints > 0)
                {
                    text_points.setVisibility(View.VISIBLE);

                    if (!currentAnswer) {
                        text_points.setText(currentPoints + "p");
                        AddPointsToUser(currentPoints);
                    } else {
                        text_points.setText("-" + currentPoints + "p");
                        AddPointsToUser(-1 * currentPoints);
                    }

                }
                else
                {
                    text_points.setText("");
                }
            }
        });
    }

    /**
     * Records the score change, plays a coin sound for a gain and a tick for a loss, and zeroes
     * the stake so a second tap cannot score again.
     */
    private void AddPointsToUser(int points)
    {
        DUserManager.AddScoreToUser(points, Score.Earned_TruthOrDare);

        if(points > 0)
        {
            SoundPlayer.PlaySound(R.raw.sound_coins,this);
        }
        else {
            SoundPlayer.PlaySound(R.raw.sound_tick,this);
        }

        currentPoints = 0;
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Feeds every touch the activity receives to the gesture detector, which calls back
        // onScroll and onFling below.
        this.gestureDetector.onTouchEvent(motionEvent);
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Total drag rotation in degrees, kept across scrolls so each drag continues from where the
     * last one stopped.
     */
    float rotation = 0;
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // distanceY is the previous Y minus the current Y, so dragging up lowers rotation and
        // turns the image counterclockwise.
        rotation -= distanceY;
        image_spinner.setRotation(rotation);
        Log.d("SWIPE", "distanceX: " + String.valueOf(distanceX) + "   distanceY: " + String.valueOf(distanceY));


        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Treats flings under 1500 px/s in either vertical direction as too slow and ignores them.
        if(Math.abs(velocityY) <1500)
        {
            return false;
        }else
        {
            // Hides the previous result and the like/dislike buttons before the new spin starts.
            resetView();
            AnimationSet animSet = new AnimationSet(true);
            animSet.setInterpolator(new DecelerateInterpolator());
            // With fill-after set, the image stays at the angle where the spin ends instead of
            // snapping back.
            animSet.setFillAfter(true);
            animSet.setFillEnabled(true);

            // Uses the fling speed as the spin angle around the image centre. Example: velocityY
            // 2000 spins 2000 degrees, about five and a half turns, and a negative speed spins the
            // other way.
            RotateAnimation animRotate = new RotateAnimation(0.0f, velocityY,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            animRotate.setDuration(3500);
            animRotate.setFillAfter(true);
            animSet.addAnimation(animRotate);
            SoundPlayer.PlaySound(R.raw.sound_bottle_spin,this);
            image_spinner.startAnimation(animSet);
            // Delay equals the 3500 ms spin duration so the text appears as the spinner stops;
            // change both together. A result still pending from an earlier spin is dropped.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showText();
                }
            },3500);
            return true;
        }
    }

    /**
     * Picks a random entry and shows its text. With no entry it shows a fixed prompt instead. Only
     * questions make the like/dislike buttons visible and set a stake.
     */
    private void showText()
    {
        TruthOrDareDTO Random = AlcoTruthOrDares.GetRandom();
        if(Random == null)
        {
            text_tod_text.setVisibility(View.VISIBLE);
            text_tod_text.setText(R.string.tell_something_about_yourself);
        }
        else {
            text_tod_text.setVisibility(View.VISIBLE);
            image_like.setVisibility(View.INVISIBLE);
            image_dislike.setVisibility(View.INVISIBLE);
            try {
                // Guide_Json holds the text under a key that matches the type: "question" and
                // "answer", "dare", or "truth".
                JSONObject obj = new JSONObject(Random.Guide_Json);
                if(Random.Type.equals("QUESTION"))
                {
                    // SET QUESTION JSON
                    String question = obj.getString("question");
                    currentAnswer = obj.getBoolean("answer");
                    text_tod_text.setText(question);
                    currentPoints = Random.Given_Points;
                    image_like.setVisibility(View.VISIBLE);
                    image_dislike.setVisibility(View.VISIBLE);
                }
                else if(Random.Type.equals("DARE"))
                {
                    String dare = obj.getString("dare");
                    text_tod_text.setText(dare);
                }
                else if(Random.Type.equals("TRUTH"))
                {
                    String truth = obj.getString("truth");
                    text_tod_text.setText(truth);
                }

            } catch (JSONException e) {
                // On malformed JSON the text view stays visible with whatever text it already had,
                // empty after resetView, and no stake is set.
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides and blanks the result text, the points text and both answer buttons; currentPoints and
     * currentAnswer are left as they are.
     */
    private void resetView()
    {
        text_tod_text.setVisibility(View.INVISIBLE);
        text_tod_text.setText("");
        text_points.setVisibility(View.INVISIBLE);
        text_points.setText("");
        image_like.setVisibility(View.INVISIBLE);
        image_dislike.setVisibility(View.INVISIBLE);

    }
}

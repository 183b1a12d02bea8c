/*
 * Shows the points earned and animates yellow stars across the screen until the user taps to close
 * it. onCreate sets the text, makes the content view close the screen on tap, and calls
 * startAnimation, which adds one star and reschedules itself on the shared Handler. Each star
 * removes itself when its animation ends, and onDestroy clears the Handler queue.
 */
package com.raldario.com.decto;

import Tools.Enums.Score;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class MorningActivity extends AppCompatActivity {

    RelativeLayout relative_content_view;
    TextView textview_earned;
    Handler handler;

    /**
     * Sets the star direction: true makes stars rise from the bottom edge and false would move
     * them down. Nothing here changes it.
     */
    private boolean isUp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morning);

        textview_earned = (TextView) findViewById(R.id.textview_earned);
        relative_content_view = (RelativeLayout) findViewById(R.id.relative_content_view);
        handler = new Handler();

        initView();
        initActions();
        startAnimation();
    }

    private void initActions() {
        relative_content_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(){
        textview_earned.setText(getString(R.string.you_have_earned) + "\n" + Score.Points_60 + " " + getString(R.string.points));
    }

    private void startAnimation(){
        Random r = new Random();
        // Each star takes 3000 to 4999 ms, since nextInt(2000) gives 0 to 1999.
        int speedMillis = r.nextInt(2000) + 3000;
        // On a screen 1080 pixels wide, nextInt(1075) gives 0 to 1074, and adding 5 gives a margin
        // of 5 to 1079.
        int marginLeft =  r.nextInt((int)getScreenWith() - 5) + 5;
        addStar(marginLeft, speedMillis);
        // Reschedules itself, adding a new star every 200 ms until the screen is destroyed, so
        // many stars are moving at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, 200);
    }

    private void addStar(int marginLeft, int speedMillis){
        final ImageView img = new ImageView(this);
        img.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_yellow));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
        // The -50 bottom margin with bottom alignment places the 50-pixel star just below the
        // bottom edge before it moves.
        params.setMargins(marginLeft, 0, 0, -50);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        img.setLayoutParams(params);
        relative_content_view.addView(img);

        float f = isUp ? -1 : 1;
        // The view has not been laid out yet at this point, so getHeight() can return 0, and the
        // distance is then the full screen height.
        float yDelta = getScreenHeight() - img.getHeight()*2 ;

        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, yDelta * f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(speedMillis);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing each finished star keeps the layout from filling with views as new
                // stars keep arriving.
                relative_content_view.removeView(img);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        img.startAnimation(animation);
    }

    private float getScreenHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        return displaymetrics.heightPixels;
    }

    private float getScreenWith() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        return displaymetrics.widthPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the rescheduling above, which would otherwise add stars to the closed screen.
        handler.removeCallbacksAndMessages(null);
    }
}

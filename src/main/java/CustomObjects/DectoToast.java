/*
 * Keeps a toast on screen for a chosen number of milliseconds by showing it again on each
 * one-second tick of a CountDownTimer and cancelling it when the timer finishes; the second method
 * also rewrites a seconds count into the text on each tick.
 */
package CustomObjects;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

public class DectoToast
{
    /**
     * The timer callbacks read this field rather than a local, so after a later call any
     * still-running timer shows and cancels the newer toast.
     */
    Toast mToastToShow;
    public void makeText(Context context, String text, long displayPeroid)
    {
        mToastToShow = Toast.makeText(context, text, Toast.LENGTH_LONG);

        CountDownTimer toastCountDown;
        toastCountDown = new CountDownTimer(displayPeroid, 1000/*Tick count down*/)
        {
            public void onTick(long millisUntilFinished) {mToastToShow.show();}
            public void onFinish() {mToastToShow.cancel();}
        };
        mToastToShow.show();toastCountDown.start();
    }
    public void makeCountDownText(Context context, String text, long displayPeroid)
    {
        // For example, "Go" with 5000 ms starts as "Go 5", and a tick with 3999 ms left shows "Go
        // 3" because the division truncates.
        mToastToShow = Toast.makeText(context, text+" "+(int) (displayPeroid/1000), Toast.LENGTH_SHORT);

        CountDownTimer toastCountDown;
        toastCountDown = new CountDownTimer(displayPeroid, 1000/*Tick count down*/)
        {
            public void onTick(long millisUntilFinished) {mToastToShow.setText(text+" "+(int) (millisUntilFinished/1000)); mToastToShow.show();}
            public void onFinish() {mToastToShow.cancel();}
        };
        mToastToShow.show();toastCountDown.start();
    }
}

package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.ViewGroup;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class AlcoAlarmTest extends AlcoExtrasTestBase {

    /**
     * The wake-up time is picked and the alarm set, cleared and set again from the calendar's
     * menu; at that minute the alarm screen rings; after it is dismissed a sober blow earns the
     * morning reward.
     */
    @Test
    public void alarmRingsAtItsTimeThenMorningReward() throws Exception {
        // The phone's alarm sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = dashboard("alarm@mail.example");
        HistoryTestBase.startServices();
        // The alarm is for this minute: it must not run out while the test sets it.
        waitFor(() -> Calendar.getInstance().get(Calendar.SECOND) < 50);
        Calendar now = Calendar.getInstance();

        EligibleUserBase.drawer(main, R.id.imgCalendar);
        shadowOf(open(CalendarActivity.class)).clickMenuItem(R.id.btnAlarm);
        AlcoAlarmActivity alarm = open(AlcoAlarmActivity.class);
        assertEquals("Set", text(alarm, R.id.button_set_alarm));
        click(alarm, R.id.edittext_hour);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals(String.format("%02d", now.get(Calendar.MINUTE)), text(alarm, R.id.edittext_minute));
        click(alarm, R.id.button_set_alarm);
        assertEquals("Remove", text(alarm, R.id.button_set_alarm));
        click(alarm, R.id.button_set_alarm);
        assertEquals("Set", text(alarm, R.id.button_set_alarm));
        click(alarm, R.id.button_set_alarm);
        alarm.finish();
        clearStarted();

        Intent ring = nextStarted();
        assertEquals(AlcoAlarmActivity.class.getName(), ring.getComponent().getClassName());
        Robolectric.buildActivity(AlcoAlarmActivity.class, ring).setup();
        AlertDialog wake = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Waking up time", String.valueOf(shadowOf(wake).getMessage()));
        wake.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        blow(alcoScreen(main), 0.0);
        MorningActivity morning = open(MorningActivity.class);
        assertEquals("You have earned\n60 points", text(morning, R.id.textview_earned));
        waitFor(() -> serverScore("alarm@mail.example") == 60);
    }

    /** The next activity the app starts, waited for. */
    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The morning reward's stars stop with its screen: a tap closes it, and no star is added after. */
    @Test
    public void morningStarsStopWithTheScreen() {
        ActivityController<MorningActivity> morning = Robolectric.buildActivity(MorningActivity.class).setup();
        ViewGroup sky = morning.get().findViewById(R.id.relative_content_view);
        sky.performClick();
        morning.pause().stop().destroy();
        int stars = sky.getChildCount();
        idleFor(1000);
        assertEquals(stars, sky.getChildCount());
    }
}

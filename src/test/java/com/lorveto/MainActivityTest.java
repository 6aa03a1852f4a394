/*
 * Robolectric tests of MainActivity covering the start screen, tutorial toasts, volume sync,
 * playback by tapping rows, native ad rows, the banner, the exit ad and the daily alarm. AsyncTask
 * background work is queued in backgroundTasks instead of being run, so a test can see the loading
 * state before running it. Every media source reports 1000 ms, so a melody's end is reached by
 * advancing the looper. Helpers act on the activity stored by the latest start().
 */
package com.lorveto;

import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainActivityTest {

    /**
     * Queued rather than run, so nativeAdsFollowEachFullBlockThenTheRest sees the loading dialog
     * before the list fills.
     */
    private final List<Runnable> backgroundTasks = new ArrayList<Runnable>();
    private MainActivity activity;

    @Before
    public void setUpHost() {
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks::add);
        // MediaInfo takes a duration and a preparation delay: 1000 ms long, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private MainActivity start() {
        return activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Runs main-looper tasks due within the given span.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private List<String> rows() {
        // Lets pending main-thread work, such as a relayout after notifyDataSetChanged, finish
        // before children are read.
        idle(0);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < activity.listOfRingtones.getChildCount(); i++) {
            View row = activity.listOfRingtones.getChildAt(i);
            // Ad rows have an empty second label, which gives the title followed by one space.
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private void tap(int row) {
        activity.listOfRingtones.getChildAt(row).performClick();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    @Test
    public void startShowsTitleMelodiesAndVolume() {
        start();
        // A nonzero mask means the fullscreen flag is set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TextView title = activity.findViewById(R.id.txtTitle);
        assertEquals("RINGTONES", title.getText().toString());
        assertSame(UIApplication.customTitle, title.getTypeface());
        // No ad rows yet because the queued background task has not run.
        assertEquals(List.of("Morning Chime Play", "Low Bell Play", "High Beep Play", "Soft Hum Play",
                "Quick Tone Play"), rows());
        assertEquals(activity.audioManager.getStreamMaxVolume(STREAM_MUSIC), activity.volumeSeekbar.getMax());
        assertEquals(activity.audioManager.getStreamVolume(STREAM_MUSIC), activity.volumeSeekbar.getProgress());
    }

    @Test
    public void tutorialShowsOnTheFirstTwoStartsOnly() {
        for (int starts = 1; starts <= 3; starts++) {
            start();
            // The toast count adds up across starts in one test: 1, 2, then still 2, so the third
            // start shows none.
            assertEquals(Math.min(starts, 2), ShadowToast.shownToastCount());
        }
        assertEquals(activity.getString(R.string.txt_tutorial), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeBarAndMusicStreamFollowEachOther() {
        start().volumeSeekbar.setProgress(7);
        assertEquals(7, activity.audioManager.getStreamVolume(STREAM_MUSIC));
        activity.audioManager.setStreamVolume(STREAM_MUSIC, 3, 0);
        // Mimics the platform's settings-change notice, which the activity's observer answers by
        // reading the stream volume into the bar.
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        idle(0);
        assertEquals(3, activity.volumeSeekbar.getProgress());
        // A second activity that is created and destroyed must unregister its own observer,
        // leaving one.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
    }

    @Test
    public void tappingRowsPlaysSwitchesAndStops() {
        start();
        tap(0);
        assertTrue(MainActivity.mMediaPlayer.isPlaying());
        assertEquals("morning_chime", MainActivity.currentPlayingRingtoneID);
        assertEquals("Morning Chime Stop", rows().get(0));
        tap(1);
        assertEquals("low_bell", MainActivity.currentPlayingRingtoneID);
        assertEquals(List.of("Morning Chime Play", "Low Bell Stop"), rows().subList(0, 2));
        // Tapping the playing row a second time stops it and clears both static fields.
        tap(1);
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
        assertEquals(MainActivity.NOT_PLAYING, MainActivity.mPlayingPosition);
        assertNull(MainActivity.currentPlayingRingtoneID);
        assertEquals("Low Bell Play", rows().get(1));
        // The shadow of the current player is kept; the next start must release it into END.
        ShadowMediaPlayer old = shadowOf(MainActivity.mMediaPlayer);
        start();
        assertEquals(ShadowMediaPlayer.State.END, old.getState());
    }

    @Test
    public void melodyThatEndsPutsItsRowBackToPlay() {
        start();
        tap(2);
        assertEquals("High Beep Stop", rows().get(2));
        // 1000 ms reaches the reported duration and fires the completion listener.
        idle(1000);
        assertEquals("High Beep Play", rows().get(2));
        assertEquals(MainActivity.NOT_PLAYING, MainActivity.mPlayingPosition);
    }

    @Test
    public void startInterstitialShowsOnceLoaded() {
        start();
        Dialog ad = ShadowDialog.getShownDialogs().get(0);
        // The loading ProgressDialog also counts as a dialog, so it is excluded here.
        assertTrue(ad.isShowing() && !(ad instanceof ProgressDialog));
    }

    @Test
    public void nativeAdsFollowEachFullBlockThenTheRest() {
        start();
        // The ads have arrived but the queued list task has not run, so the loading dialog stays
        // up.
        assertTrue(AdHelper.nativeAdsLoaded && activity.dialog.isShowing());
        backgroundTasks.get(0).run();
        // The background part has run but its result is not yet delivered on the main looper, so
        // only the five melodies are counted.
        assertEquals(5, activity.listOfRingtones.getAdapter().getItemCount());
        List<NativeAd> ads = activity.listOfNativeAds;
        // Two melodies, then an ad, twice; the fifth melody forms a short block that still gets
        // the third ad.
        assertEquals(List.of("Morning Chime Play", "Low Bell Play", ads.get(0).getAdTitle() + " ",
                "High Beep Play", "Soft Hum Play", ads.get(1).getAdTitle() + " ",
                "Quick Tone Play", ads.get(2).getAdTitle() + " "), rows());
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void bannerStandsInItsHolderWhenTheWaitEnds() {
        assertTrue(start().rlAdViewHolder.getChildAt(0) instanceof AdView);
    }

    @Test
    public void backShowsTheExitAdAndFinishesWhenItClosesOrAtOnceWithoutOne() {
        // The exit ad was loaded during setup's onResume, so back shows it without finishing.
        start().onBackPressed();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing() && !activity.isFinishing());
        // Dismissal reaches onInterstitialDismissed, which finishes the activity.
        ad.dismiss();
        idle(0);
        assertTrue(activity.isFinishing());
        // Stopping destroys the exit ad, so it no longer counts as loaded and back finishes at
        // once.
        MainActivity stopped = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().get();
        stopped.onBackPressed();
        assertTrue(stopped.isFinishing());
    }

    @Test
    public void alarmIsSetOnFirstStartAndAfterAnUpgradeOnly() {
        start();
        assertNotNull(alarms().getNextScheduledAlarm());
        assertEquals(4, activity.settings.getInt("versionCode", 0));
        assertFalse(activity.settings.getBoolean("PrviPut", true));
        // getNextScheduledAlarm also removes the alarm it returns, so null here means this start
        // scheduled nothing.
        start();
        assertNull(alarms().getNextScheduledAlarm());
        // A lower stored version stands for an upgrade.
        activity.editor.putInt("versionCode", 3).apply();
        start();
        assertNotNull(alarms().getNextScheduledAlarm());
        activity.editor.putInt("versionCode", 3).apply();
        // With every melody already announced, an upgrade schedules nothing.
        UIApplication.brojac = UIApplication.MELODIES_COUNT;
        start();
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void alarmAnnouncesMelodiesUntilEachHasBeenAnnounced() {
        start();
        // peek leaves the alarm in place; fireAlarm delivers its broadcast to AlarmService.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle(0);
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("New ringtone: Morning Chime", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, activity.settings.getInt("brojac", 0));
        // Jumps to the last index, so this firing announces the last melody and cancels the alarm.
        UIApplication.brojac = UIApplication.MELODIES_COUNT - 1;
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle(0);
        assertEquals(UIApplication.MELODIES_COUNT, activity.settings.getInt("brojac", 0));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}

/*
 * Drives the home screen under Robolectric through its buttons, song list, seek bar, option dialog
 * and menu, then checks what the views, media player, files and settings show. Before each test,
 * launch gives every data source a fake length, builds AppActivity through setup and keeps the
 * home fragment and the song list. Player preparation and timers run on other threads, so helpers
 * such as waitForSong and waitUntil poll while draining the main looper; idle alone runs only work
 * already posted.
 */
package com.meltaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;
import com.meltaro.classes.Song;
import com.meltaro.ui.home.HomeFragment;
import com.meltaro.utility.SongUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home screen's jobs, run from AppActivity as a user runs them. The track's length is the
 * device's part and is told to the media player's shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Track length in milliseconds for every fake data source: 185400 ms is 185 whole seconds,
     * shown as 0:03:05 and giving a seek bar maximum of 185.
     */
    private static final int TRACK_MS = 185400;

    /**
     * Kept so a test can destroy the activity later.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private HomeFragment home;
    private ArrayList<Song> songs;

    @Before
    public void launch() {
        // Must be set before setup, since the media player's shadow asks this provider about any
        // data source the screen opens; the second argument is a zero preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // AppActivity adds HomeFragment first, so index 0 holds it.
        home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Sorted by resource id, the same order as the list dialog, so an index here matches a
        // list position.
        songs = SongUtil.getSongs();
    }

    @Test
    public void startShowsTheHomeScreen() {
        for (int id : new int[]{R.id.imagePlayButton, R.id.imageListButton, R.id.imagePrevButton,
                R.id.imageNextButton, R.id.imageUseButton}) {
            assertTrue(activity.findViewById(id) instanceof ImageButton);
        }
        // With no song chosen, the name is empty, both times read zero and Next starts disabled.
        assertEquals("", text(R.id.lblSongName));
        assertEquals("0:00:00", text(R.id.TextViewPlayed));
        assertEquals("0:00:00", text(R.id.TextViewLength));
        assertTrue(activity.findViewById(R.id.seekBarProgress) instanceof SeekBar);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertFalse(activity.findViewById(R.id.imageNextButton).isEnabled());
    }

    @Test
    public void pickingASongFromTheListPlaysIt() {
        activity.findViewById(R.id.imageListButton).performClick();
        idle();
        // The list dialog is added under the tag dialog; the idle above lets that transaction run.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = dialog.getDialog().findViewById(R.id.lstSongs);
        // Names come from the raw resource names with underscores shown as spaces, in resource id
        // order.
        String[] names = {"first song", "second song", "third song"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], list.getAdapter().getItem(i));
        }

        // waitForSong then polls until the label shows the second song's name, which means the
        // player was prepared.
        shadowOf(list).performItemClick(1);
        waitForSong(1);

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        // 185400 ms becomes 185 s, which formats as 0:03:05.
        assertEquals("0:03:05", text(R.id.TextViewLength));
        assertTrue(home.getPlayer().isPlaying());
        // While playing, the play button shows the pause icon.
        assertIcon(R.drawable.pause_icon);
        assertTrue(activity.findViewById(R.id.imagePrevButton).isEnabled());
        assertTrue(activity.findViewById(R.id.imageNextButton).isEnabled());
        // Once a song starts, the ad view is loading.
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
    }

    @Test
    public void playButtonPausesAndResumes() {
        View play = activity.findViewById(R.id.imagePlayButton);
        // With no song prepared, a tap leaves playback stopped and the play icon shown.
        play.performClick();
        assertFalse(home.getPlayer().isPlaying());
        assertIcon(R.drawable.play_icon);

        pickSong(0);

        // With a prepared song the button toggles: the first tap pauses, the second resumes.
        play.performClick();
        assertFalse(home.getPlayer().isPlaying());
        assertIcon(R.drawable.play_icon);

        play.performClick();
        assertTrue(home.getPlayer().isPlaying());
        assertIcon(R.drawable.pause_icon);
    }

    @Test
    public void previousAndNextWrapAndAFinishedSongMovesOn() {
        // Index 2 is the last song, so Next wraps to 0, and Previous from 0 wraps back to 2.
        pickSong(2);
        activity.findViewById(R.id.imageNextButton).performClick();
        waitForSong(0);
        activity.findViewById(R.id.imagePrevButton).performClick();
        waitForSong(2);
        activity.findViewById(R.id.imagePrevButton).performClick();
        waitForSong(1);

        // Advancing the clock by the whole track length lets the fake player finish song 1, after
        // which song 2 starts by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MS));
        waitForSong(2);
        assertTrue(home.getPlayer().isPlaying());
    }

    @Test
    public void leavingTheScreenReleasesThePlayerAndStopsItsTimers() throws Exception {
        // Collects errors thrown on any thread, so a crash on a timer or worker thread after the
        // player is released fails the test instead of going unseen.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            pickSong(0);
            activity.findViewById(R.id.imageNextButton).performClick();
            waitForSong(1);
            MediaPlayer first = home.getPlayer();
            // Detaching destroys the fragment's view and attaching builds a new one; the player
            // held before must by then be released, which puts its shadow in END.
            activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

            // After destroying the activity, waits 1.5 s of real time so any timer still scheduled
            // would fire and be caught.
            controller.destroy();
            Thread.sleep(1500);
        } finally {
            // Restored in finally so a failing assertion doesn't leave the handler installed for
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list prints any collected errors when it fails.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void anIdThatIsNotInTheListPlaysTheFirstSong() {
        // An id of -1 matches no raw resource, and the screen falls back to the first song.
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("SELECTED_POSITION", -1L));
        waitForSong(0);
    }

    @Test
    public void seekBarFollowsPlaybackAndADragWhilePlayingSeeks() {
        pickSong(0);
        SeekBar bar = activity.findViewById(R.id.seekBarProgress);
        // The seek bar counts whole seconds: 185400 / 1000 = 185.
        assertEquals(TRACK_MS / 1000, bar.getMax());

        // Three seconds of clock time; the bar is moved from a timer thread, hence the polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> bar.getProgress() == 3);
        assertEquals(3, bar.getProgress());
        assertEquals("0:00:03", text(R.id.TextViewPlayed));

        // Half of 185 is about 92; the check only asks for more than 50.
        drag(bar, 0.5f);
        int dragged = bar.getProgress();
        assertTrue(dragged > 50);
        // The drag itself leaves the played label at its old value.
        assertEquals("0:00:03", text(R.id.TextViewPlayed));
        idle();
        // A drag while playing seeks the player to the bar's value in milliseconds, so 92 becomes
        // 92000.
        assertEquals(dragged * 1000, home.getPlayer().getCurrentPosition());

        // Pauses first; a drag while paused must not move the player.
        activity.findViewById(R.id.imagePlayButton).performClick();
        int pausedAt = home.getPlayer().getCurrentPosition();
        drag(bar, 0.9f);
        idle();
        assertEquals(pausedAt, home.getPlayer().getCurrentPosition());
    }

    @Test
    public void durationInSecondsToString() {
        // 3725 s is 1 h (3600), 2 min (120) and 5 s, shown as 1:02:05.
        assertEquals("1:02:05", HomeFragment.durationInSecondsToString(3725));
    }

    @Test
    public void useAsksForASongThenOffersItsOptions() {
        activity.findViewById(R.id.imageUseButton).performClick();
        // With no song prepared, Use shows a toast instead of the options.
        assertEquals("Please select or play any song and try again!", ShadowToast.getTextOfLatestToast());

        pickSong(0);
        activity.findViewById(R.id.imageUseButton).performClick();
        assertArrayEquals(new CharSequence[]{"Set as ringtone", "Save to SD card", "Share"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void ringtoneWithoutLeaveOpensTheWriteSettingsScreen() {
        // MODE_ERRORED makes the system report that the app may not write settings.
        allowWritingSettings(AppOpsManager.MODE_ERRORED);
        useOption(0, 0);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please give settings permisson to set as ringtone.", shadowOf(message).getMessage());

        // Confirming the message starts the system screen for granting that permission, for this
        // package, as an activity for result.
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.meltaro", settings.getDataString());
    }

    @Test
    public void ringtoneWithLeaveSetsTheSong() throws Exception {
        // MODE_ALLOWED lets the ringtone be set straight away.
        allowWritingSettings(AppOpsManager.MODE_ALLOWED);
        useOption(1, 0);

        // The song is copied to the external files dir under its resource name, inserted into the
        // media store and set as the ringtone; the copy and the ringtone's content must match the
        // raw resource byte for byte.
        byte[] song = rawSong(1);
        assertArrayEquals(song, Files.readAllBytes(new File(activity.getExternalFilesDir(null), "second_song.mp3").toPath()));
        Uri ringtone = Uri.parse(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        // Removing the row id from the ringtone URI must leave the external audio collection.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(ringtone));
        assertArrayEquals(song, bytes(activity.getContentResolver().openInputStream(ringtone)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("second song set as ringtone successfully!"));
    }

    @Test
    public void saveToSdCardCopiesTheSongInTheBackground() throws Exception {
        useOption(2, 1);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The copy runs in the background behind a progress dialog, so the toast is polled for.
        assertTrue(loading instanceof ProgressDialog);

        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        File saved = new File(activity.getExternalFilesDir(null), "third_song.mp3");
        // The toast names the saved file's absolute path.
        assertEquals("Audio saved to SD card.(" + saved.getAbsolutePath() + ")", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(rawSong(2), Files.readAllBytes(saved.toPath()));
        // The saved file is also inserted into the media store with the song's name as its title.
        assertEquals("third song", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.TITLE));
        // The progress dialog is dismissed once the copy ends.
        assertFalse(loading.isShowing());
    }

    @Test
    public void shareOffersTheAppsStoreLink() {
        useOption(0, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser that wraps a send intent whose text holds the app name and
        // its store page link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(activity.getString(R.string.app_name)));
        assertTrue(text.contains("http://play.google.com/store/apps/details?id=com.meltaro"));
    }

    @Test
    public void aboutOpensFromTheMenuAndCloses() {
        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem about = menu.getItem(0);
        assertEquals(activity.getString(R.string.menu_about), about.getTitle().toString());
        assertTrue(shadowOf(activity).clickMenuItem(about.getItemId()));
        idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("about");
        String text = ((TextView) dialog.getDialog().findViewById(R.id.lblAbout)).getText().toString();
        // The about text holds one %s; splitting gives the fixed parts before and after it, and
        // the shown text must wrap them with something non-empty in between.
        String[] around = activity.getString(R.string.about).split("%s");
        assertTrue(text.length() > around[0].length() + around[1].length());
        assertTrue(text.startsWith(around[0]) && text.endsWith(around[1]));

        // The close image dismisses the about dialog.
        dialog.getDialog().findViewById(R.id.imgClose).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("about"));
    }

    /**
     * Opens the list, taps the row at index and waits until that song is prepared and named on
     * screen.
     */
    private void pickSong(int index) {
        activity.findViewById(R.id.imageListButton).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        shadowOf((ListView) dialog.getDialog().findViewById(R.id.lstSongs)).performItemClick(index);
        waitForSong(index);
    }

    /**
     * Picks the song, opens the Use options and taps option: 0 is ringtone, 1 is save to SD card,
     * 2 is share.
     */
    private void useOption(int song, int option) {
        pickSong(song);
        activity.findViewById(R.id.imageUseButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    private void allowWritingSettings(int mode) {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Sets the write-settings app op for this app's uid and package to mode.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    private byte[] rawSong(int index) throws IOException {
        // A song's id is its raw resource id, so its int value opens the raw file.
        return bytes(activity.getResources().openRawResource((int) songs.get(index).getSongId()));
    }

    /**
     * Reads the stream to its end in 4 KB chunks, stopping when read returns 0 or -1, then closes
     * it.
     */
    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static void drag(SeekBar bar, float fraction) {
        // x lies fraction of the way across the track between the paddings; 0.5 with width 200 and
        // padding 10 on each side gives 10 + 0.5 * 180 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make a single tap that sets the progress.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertIcon(int drawable) {
        ImageButton play = activity.findViewById(R.id.imagePlayButton);
        // Compares the resource the button's drawable was created from.
        assertEquals(drawable, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player is prepared on a worker thread, which then posts onPrepared to the main thread. */
    private void waitForSong(int index) {
        // Polls, then asserts, so a timeout reports which name was expected.
        String name = songs.get(index).getSongName();
        waitUntil(() -> name.equals(text(R.id.lblSongName)));
        assertEquals(name, text(R.id.lblSongName));
    }

    /** Worker and timer threads reach the views through the main looper, which runs here. */
    private static void waitUntil(BooleanSupplier done) {
        // At most 500 tries of 10 ms, about 5 s, then returns quietly; callers assert afterwards
        // so a timeout fails there.
        for (int tries = 0; tries < 500 && !done.getAsBoolean(); tries++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }
}

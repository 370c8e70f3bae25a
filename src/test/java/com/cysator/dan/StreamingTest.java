/*
 * Robolectric tests of streaming. The activity turns a picked date and hour into the start intent
 * for backgroundService, and startStartedService builds that service from the intent as the host
 * would. The service's MediaPlayer is read through the static backgroundService.getServDP.
 * ShadowMediaPlayer's info provider sets each source's length and preparation delay, so idling the
 * main looper for a given time drives completion, the move to the next hour and preparation. State
 * also passes through shared preferences, which the tests read directly.
 */
package com.cysator.dan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ToggleButton;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
	/**
	 * Base of every stream link; the hour and the picked date complete the file name, for example
	 * DP-Hr2_03-05-2012_stream.mp3.
	 */
	private static final String PODCAST = "http://danpatrick.directv.com.edgesuite.net/Podcast/";
	/**
	 * Length in ms that the provider gives every source, so idling a little past it completes an
	 * hour.
	 */
	private static final int HOUR_LENGTH = 60000;

	private Application app;
	private SharedPreferences prefs;
	private ActivityController<DpshowActivity> screen;
	private DpshowActivity activity;
	private ServiceController<backgroundService> service;

	@Before
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("3.3", "yes").commit();
		// Set before the activity is built so every player gets this length; tests that need
		// another preparation delay replace the provider later.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(HOUR_LENGTH, 0));
		screen = Robolectric.buildActivity(DpshowActivity.class).setup();
		activity = screen.get();
		ShadowLooper.idleMainLooper();
		DatePicker picker = activity.findViewById(R.id.datePicker1);
		// Month index 2, day 5 is a Monday, so play is enabled.
		picker.updateDate(2012, 2, 5);
	}

	private void pickHourAndPlay(int toggle) {
		// Presetting playButton skips the help dialog that a first press opens, as the first test
		// shows.
		prefs.edit().putString("playButton", "yes").commit();
		activity.findViewById(toggle).performClick();
		activity.findViewById(R.id.play).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** What the host does with the service that the activity started. */
	private Intent startStartedService() {
		// Robolectric records startService without running the service, so the service is built
		// from the recorded intent and given one start command with start id 1. This must follow a
		// play press, or there is no recorded intent to use.
		Intent started = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(backgroundService.class, started).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		return started;
	}

	private ShadowMediaPlayer player() {
		// The player is held statically by backgroundService and keeps serving from one source to
		// the next, so tests can hold a reference and watch it across hours.
		return shadowOf(backgroundService.getServDP());
	}

	private boolean checked(int id) {
		return ((ToggleButton) activity.findViewById(id)).isChecked();
	}

	private String showText() {
		return ((Button) activity.findViewById(R.id.show)).getText().toString();
	}

	@Test
	public void playStreamsTheHourAndStopPutsTheControlsBack() {
		activity.findViewById(R.id.play).performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first press only opens the help dialog; no service starts until playButton is
		// stored.
		assertNull(shadowOf(app).getNextStartedService());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("yes", prefs.getString("playButton", "no"));

		activity.findViewById(R.id.toggleButton2).performClick();
		activity.findViewById(R.id.play).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// While playing, the hour toggles and the date picker are locked and the play button's tag
		// reads STOP.
		assertFalse(activity.findViewById(R.id.toggleButton1).isEnabled());
		assertFalse(activity.findViewById(R.id.datePicker1).isEnabled());
		assertEquals("STOP", activity.findViewById(R.id.play).getTag());
		Intent started = startStartedService();
		assertEquals(PODCAST + "DP-Hr2_03-05-2012_stream.mp3", started.getStringExtra("link"));
		// The intent carries the month as 3, one more than the picker's index 2.
		assertEquals(5, started.getIntExtra("dateDay", 0));
		assertEquals(3, started.getIntExtra("dateMonth", 0));
		assertEquals(2012, started.getIntExtra("dateYear", 0));
		assertEquals(2, started.getIntExtra("hour", 0));

		assertEquals(DataSource.toDataSource(PODCAST + "DP-Hr2_03-05-2012_stream.mp3"), player().getDataSource());
		assertEquals(State.STARTED, player().getState());
		assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
		assertEquals("yes", prefs.getString("serviceRunning", "no"));
		assertEquals("SHOW", showText());
		assertTrue(DpshowActivity.getMedCont().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The second press asks for the service to stop, but Robolectric does not destroy it, so
		// destroy is called here; the checks after it show the player released and the controls
		// back.
		activity.findViewById(R.id.play).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(backgroundService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		MediaPlayer stopped = backgroundService.getServDP();
		service.destroy();
		ShadowLooper.idleMainLooper();
		assertEquals(State.END, shadowOf(stopped).getState());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("LISTEN LIVE", showText());
		assertEquals("PLAY", activity.findViewById(R.id.play).getTag());
		assertTrue(activity.findViewById(R.id.toggleButton1).isEnabled());
		assertTrue(activity.findViewById(R.id.datePicker1).isEnabled());
		assertEquals("no", prefs.getString("serviceRunning", "no"));
	}

	@Test
	public void anEndedHourLoadsTheNextUntilTheThird() {
		pickHourAndPlay(R.id.toggleButton2);
		startStartedService();
		MediaPlayer playing = backgroundService.getServDP();

		// The provider is consulted when a source is set, so only the next hour gets a 5000 ms
		// preparation.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(HOUR_LENGTH, 5000));
		// 61 s passes the 60 s hour, so hour 2 completes and the same player is loaded with hour 3
		// and starts preparing.
		ShadowLooper.idleMainLooper(HOUR_LENGTH + 1000, TimeUnit.MILLISECONDS);
		assertEquals(DataSource.toDataSource(PODCAST + "DP-Hr3_03-05-2012_stream.mp3"), shadowOf(playing).getDataSource());
		assertEquals(State.PREPARING, shadowOf(playing).getState());
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		assertEquals(State.STARTED, shadowOf(playing).getState());
		assertTrue(checked(R.id.toggleButton3));
		assertFalse(checked(R.id.toggleButton2));

		// Hour 3 is the last, so its completion loads nothing further and the player stays
		// completed on hour 3.
		ShadowLooper.idleMainLooper(HOUR_LENGTH + 1000, TimeUnit.MILLISECONDS);
		assertEquals(DataSource.toDataSource(PODCAST + "DP-Hr3_03-05-2012_stream.mp3"), shadowOf(playing).getDataSource());
		assertEquals(State.PLAYBACK_COMPLETED, shadowOf(playing).getState());
	}

	@Test
	public void aMissingStreamOrPlayerErrorShowsTheToastAndFreesPlay() {
		ShadowMediaPlayer.addException(DataSource.toDataSource(PODCAST + "DP-Hr1_03-05-2012_stream.mp3"),
				new IOException());
		pickHourAndPlay(R.id.toggleButton1);
		startStartedService();
		assertEquals("Podcast not available yet or No connection", ShadowToast.getTextOfLatestToast());
		assertEquals("yes", prefs.getString("errorInService", "no"));
		assertTrue(activity.findViewById(R.id.play).isEnabled());
		assertNull(shadowOf(service.get()).getLastForegroundNotification());

		screen.pause().stop().restart().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("LISTEN LIVE", showText());
		assertEquals("PLAY", activity.findViewById(R.id.play).getTag());
		service.destroy();
		ShadowLooper.idleMainLooper();
		// Destroying a failed service relaunches nothing and clears errorInService.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("no", prefs.getString("errorInService", "no"));

		ShadowToast.reset();
		// A preparation delay of -1 keeps the player preparing until the test fires the error
		// listener.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(HOUR_LENGTH, -1));
		pickHourAndPlay(R.id.toggleButton2);
		startStartedService();
		assertEquals(State.PREPARING, player().getState());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		player().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals("Podcast not available yet or No connection", ShadowToast.getTextOfLatestToast());
		assertEquals("yes", prefs.getString("errorInService", "no"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.findViewById(R.id.play).isEnabled());
		assertNull(shadowOf(service.get()).getLastForegroundNotification());
	}

	@Test
	public void aCallPausesTheStreamAndItStaysPaused() {
		pickHourAndPlay(R.id.toggleButton1);
		startStartedService();
		assertTrue(backgroundService.getServDP().isPlaying());

		// A ringing phone state pauses the stream and stores paused; the idle state afterwards
		// does not resume it.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		ShadowLooper.idleMainLooper();
		assertEquals(State.PAUSED, player().getState());
		assertEquals("yes", prefs.getString("paused", "no"));

		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		ShadowLooper.idleMainLooper();
		assertEquals(State.PAUSED, player().getState());
	}

	@Test
	public void leavingKeepsPlayingAndComingBackResumesWherePaused() {
		pickHourAndPlay(R.id.toggleButton2);
		startStartedService();
		// Three seconds of play move the position off 0 before the pause through the control
		// returned by onPrep.getMedPlayCont().
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		onPrep.getMedPlayCont().pause();
		ShadowLooper.idleMainLooper();
		int position = backgroundService.getServDP().getCurrentPosition();

		// Leaving the screen stores activityRunning as no, but it neither stops nor resumes the
		// paused player.
		screen.pause().stop();
		ShadowLooper.idleMainLooper();
		assertEquals("no", prefs.getString("activityRunning", "no"));
		assertEquals(State.PAUSED, player().getState());

		DatePicker picker = activity.findViewById(R.id.datePicker1);
		// The picker is moved away before coming back, so the checks show the relaunch restoring
		// the date that was playing.
		picker.updateDate(2013, 0, 1);
		screen.restart().resume();
		ShadowLooper.idleMainLooper();
		// Coming back while paused stops the service, and its destroy relaunches the activity with
		// the stream's position, hour and date.
		assertEquals(backgroundService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		ShadowLooper.idleMainLooper();
		Intent relaunch = shadowOf(app).getNextStartedActivity();
		assertEquals(DpshowActivity.class.getName(), relaunch.getComponent().getClassName());
		assertEquals(position, relaunch.getIntExtra("loc", -1));
		assertEquals(2, relaunch.getIntExtra("hour", 0));
		assertEquals(2012, relaunch.getIntExtra("dateYear", 0));

		// Delivering the relaunch intent starts a new service at the saved position as location,
		// with the picker back on month index 2, day 5 and hour 2 checked.
		screen.newIntent(relaunch);
		Intent started = startStartedService();
		assertEquals(position, started.getIntExtra("location", -1));
		assertEquals(5, picker.getDayOfMonth());
		assertEquals(2, picker.getMonth());
		assertTrue(checked(R.id.toggleButton2));
		assertEquals("SHOW", showText());
		// the shadow drops a seek's completion when pause follows it at once: read the seek asked for
		assertEquals(position, player().getPendingSeek());
		assertEquals(State.PAUSED, player().getState());

		// Starting through the control resumes playback and clears the paused key.
		onPrep.getMedPlayCont().start();
		ShadowLooper.idleMainLooper();
		assertEquals(State.STARTED, player().getState());
		assertEquals("no", prefs.getString("paused", "no"));
	}
}

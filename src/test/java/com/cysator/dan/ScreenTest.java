/*
 * Robolectric tests of DpshowActivity's main screen outside streaming and downloads: the live,
 * link, social and clip buttons, page switching by arrows and flings, weekday gating of each date
 * picker, and the back key. launch presets the "3.3" key and builds a fresh activity before each
 * test. Most checks press a view and read the next intent that the shadow activity recorded, so
 * each read sees only what that press started. Package-manager shadows decide which installed-app
 * branch a button takes.
 */
package com.cysator.dan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	private DpshowActivity activity;

	@Before
	public void launch() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("3.3", "yes").commit();
		activity = Robolectric.buildActivity(DpshowActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * getNextStartedActivity takes intents off a queue and gives null when the press started
	 * nothing, which the live and picker checks rely on.
	 */
	private Intent click(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * The shadow package manager then reports the package as installed, which switches the show
	 * button from its dialog to a direct link.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void listenLiveOpensTheRadioAppOrItsMarketListing() {
		// With neither package installed, the press starts nothing and opens a dialog whose
		// positive button leads to the store listing.
		assertNull(click(R.id.show));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Uri.parse("market://details?id=tunein.player"), shadowOf(activity).getNextStartedActivity().getData());

		install("tunein.player");
		assertEquals(Uri.parse("tunein.player://tune/s135629"), click(R.id.show).getData());
		// With both packages installed, the second one's link is used, so the app checks it ahead
		// of the first.
		install("radiotime.player");
		assertEquals(Uri.parse("radiotime.player://tune/s135629"), click(R.id.show).getData());
	}

	@Test
	public void linkButtonsOpenTheirPages() {
		assertEquals(Uri.parse("http://www.danpatrick.com"), click(R.id.home).getData());
		assertEquals(Uri.parse("http://www.facebook.com/thedanpatrickshow"), click(R.id.facebook).getData());
		// Without the package the button opens its store listing; once the package has an activity
		// with a MAIN and LAUNCHER filter, the same press starts that component instead.
		assertEquals(Uri.parse("market://details?id=ypdp.bak"), click(R.id.boxscore).getData());

		ComponentName boxscore = new ComponentName("ypdp.bak", "ypdp.bak.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(boxscore);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(boxscore, launcher);
		assertEquals(boxscore, click(R.id.boxscore).getComponent());

		// Email goes through a chooser wrapping a SENDTO intent, and the call button only opens
		// the dialer rather than placing the call.
		Intent chooser = click(R.id.email);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:dp@danpatrick.com"), mail.getData());

		Intent dial = click(R.id.call);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:18773377469"), dial.getData());
	}

	/** Picks an entry of the spinner's dialog, as the user does after the button opened it. */
	private void pick(int button, int position) {
		// Asserting that the dialog is showing makes a button that opened nothing fail here rather
		// than at clickOnItem.
		activity.findViewById(button).performClick();
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		shadowOf(list).clickOnItem(position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void twitterOpensThePickedProfile() {
		pick(R.id.twitterbutton, 2);
		assertEquals(Uri.parse("http://www.twitter.com/HiMyNameIsSeton"), shadowOf(activity).getNextStartedActivity().getData());
		pick(R.id.twitterbutton, 8);
		assertEquals(Uri.parse("http://www.twitter.com/twoadayz"), shadowOf(activity).getNextStartedActivity().getData());
		// Position 0 starts nothing, unlike the other entries.
		pick(R.id.twitterbutton, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void clipsPlayThePickedSoundOneAtATime() {
		// Every clip reports 2000 ms of length and no preparation delay; the listener collects
		// each player's shadow as it is created, so the count shows how many players the picks
		// made.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 0));
		List<ShadowMediaPlayer> created = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));

		pick(R.id.clips, 1);
		assertEquals(1, created.size());
		assertEquals(R.raw.stat, created.get(0).getSourceResId());
		assertEquals(State.STARTED, created.get(0).getState());
		assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner2)).getSelectedItemPosition());

		// A pick while a clip is still playing creates no second player.
		pick(R.id.clips, 4);
		assertEquals(1, created.size());

		// After 3 s, past the 2000 ms length, the finished player has been released, so the next
		// pick makes a new one.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(State.END, created.get(0).getState());
		pick(R.id.clips, 2);
		assertEquals(R.raw.against, created.get(created.size() - 1).getSourceResId());
	}

	/**
	 * Feeds down, move and up events 50 ms apart at y 20 straight to the view's own touch
	 * listener; going from x 300 to 50 swipes left to the next page, and 50 to 300 goes back.
	 */
	private void fling(View view, float fromX, float toX) {
		View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
		long start = SystemClock.uptimeMillis();
		listener.onTouch(view, MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 20, 0));
		listener.onTouch(view, MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
		listener.onTouch(view, MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_UP, toX, 20, 0));
	}

	@Test
	public void arrowsAndFlingsSwitchPages() {
		ViewFlipper pages = activity.findViewById(R.id.flipper);
		activity.findViewById(R.id.right).performClick();
		assertEquals(1, pages.getDisplayedChild());
		activity.findViewById(R.id.right_arrow_list_view).performClick();
		assertEquals(0, pages.getDisplayedChild());

		fling(pages, 300, 50);
		assertEquals(1, pages.getDisplayedChild());
		fling(pages, 50, 300);
		assertEquals(0, pages.getDisplayedChild());
	}

	@Test
	public void weekendsDisableAndWeekdaysEnableEachPage() {
		DatePicker stream = activity.findViewById(R.id.datePicker1);
		// With month index 2, day 10 is a Saturday and day 13 a Tuesday, labelled Tues; the stream
		// picker gates play and the hour toggles.
		stream.updateDate(2012, 2, 10);
		assertEquals("Sat", ((Button) activity.findViewById(R.id.day_of_week)).getText().toString());
		assertFalse(activity.findViewById(R.id.play).isEnabled());
		assertFalse(activity.findViewById(R.id.toggleButton3).isEnabled());
		stream.updateDate(2012, 2, 13);
		assertEquals("Tues", ((Button) activity.findViewById(R.id.day_of_week)).getText().toString());
		assertTrue(activity.findViewById(R.id.play).isEnabled());
		assertTrue(activity.findViewById(R.id.toggleButton3).isEnabled());

		// The download picker has its own label and gates the download button; day 11 is a Sunday
		// and day 14 a Wednesday.
		DatePicker download = activity.findViewById(R.id.datePicker2);
		download.updateDate(2012, 2, 11);
		assertEquals("Sun", ((Button) activity.findViewById(R.id.day_of_week2)).getText().toString());
		assertFalse(activity.findViewById(R.id.download_button).isEnabled());
		download.updateDate(2012, 2, 14);
		assertEquals("Wed", ((Button) activity.findViewById(R.id.day_of_week2)).getText().toString());
		assertTrue(activity.findViewById(R.id.download_button).isEnabled());
	}

	@Test
	public void backGoesHomeAndKeepsTheScreen() {
		// Back starts the home-screen intent and leaves the activity running instead of finishing
		// it.
		activity.onBackPressed();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());
	}
}

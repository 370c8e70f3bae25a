/*
 * Drives DpshowActivity's download page under Robolectric against a local HTTP server that serves
 * a per-test temporary folder under /Podcast/. startHost points Java's standard http proxy
 * properties at that server, so the app's requests reach it by their path. Each test calls launch
 * first, because every helper reads the activity that launch sets. It then pairs download with
 * finishDownload before it checks the saved files in internal or external storage and the rows of
 * the list.
 */
package com.cysator.dan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import podcasthost.PodcastHost;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Toast text expected both for a name the server answers with 404 and for a body cut off
	 * mid-transfer.
	 */
	private static final String MISSING = "Podcast not available yet or No connection";

	/**
	 * JUnit makes a fresh folder before each test and deletes it after, so files served in one
	 * test never reach another; the field must be public for the rule to apply.
	 */
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private HttpServer host;
	private Context app;
	private DpshowActivity activity;

	@Before
	public void startHost() throws IOException {
		// Port 0 lets the system pick a free port; the real one is read back from
		// host.getAddress() for the proxy port.
		host = PodcastHost.start(served.getRoot(), 0);
		// These properties are global to the JVM, which is why stopHost clears them again after
		// every test.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(host.getAddress().getPort()));
		app = RuntimeEnvironment.getApplication();
		// Set before any activity is built; LaunchTest shows a launch without this key, where a
		// dialog comes up first.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("3.3", "yes").commit();
	}

	@After
	public void stopHost() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		host.stop(0);
	}

	/**
	 * Clicking right flips the ViewFlipper to its second child, as ScreenTest checks; idling runs
	 * whatever the click posted.
	 */
	private void launch() {
		activity = Robolectric.buildActivity(DpshowActivity.class).setup().get();
		DatePicker picker = activity.findViewById(R.id.datePicker2);
		// Months count from 0, so month 2 gives DP-Hr2_03-05-2012_stream.mp3 on the server and
		// Mon-3-5-2012-Hour2.mp3 once saved.
		picker.updateDate(2012, 2, 5);
		activity.findViewById(R.id.right).performClick();
		ShadowLooper.idleMainLooper();
	}

	private byte[] serve(int hour) throws IOException {
		// Each hour gets a distinct length and first byte, so a file saved under the wrong hour
		// fails assertArrayEquals; serve(2) writes 5002 bytes starting with 2.
		byte[] podcast = new byte[5000 + hour];
		podcast[0] = (byte) hour;
		Files.write(new File(served.getRoot(), "DP-Hr" + hour + "_03-05-2012_stream.mp3").toPath(), podcast);
		return podcast;
	}

	private void download() {
		// Presetting this key skips the dialog that a press without it opens, as the first test
		// shows, so the click starts the download directly.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("downloadButton", "yes").commit();
		activity.findViewById(R.id.download_button).performClick();
	}

	/** Waits for the background part of the running download, then runs its onPostExecute. */
	private void finishDownload() throws Exception {
		// A no-op queued on the same serial executor runs only after every task queued before it.
		// So get returns once the download's background work has ended, or fails after 20 seconds
		// instead of hanging. A task queued after the marker is not covered, hence one call per
		// hour in the all-hours test.
		FutureTask<Void> after = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(20, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	private List<String> rows() {
		ListView list = activity.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(list.getItemAtPosition(i).toString());
		}
		return rows;
	}

	private File internal(String name) {
		return new File(app.getFilesDir(), name);
	}

	private File external(String name) {
		return new File(Environment.getExternalStorageDirectory(), "TheDanPatrickShow/" + name);
	}

	@Test
	public void downloadsOneHourToInternalOrExternalStorage() throws Exception {
		byte[] podcast = serve(2);
		launch();
		activity.findViewById(R.id.download_button).performClick();
		// A first press without the downloadButton key only opens a dialog; its positive button
		// stores the key and downloads nothing.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("yes", PreferenceManager.getDefaultSharedPreferences(app).getString("downloadButton", "no"));
		assertTrue(rows().isEmpty());

		activity.findViewById(R.id.toggleHour2Download).performClick();
		activity.findViewById(R.id.download_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getNotification(1) != null);
		progress.dismiss();
		activity.findViewById(R.id.download_button).performClick();
		assertTrue(progress.isShowing());
		finishDownload();
		assertFalse(progress.isShowing());
		assertArrayEquals(podcast, Files.readAllBytes(internal("Mon-3-5-2012-Hour2.mp3").toPath()));
		assertEquals(List.of("Mon-3-5-2012-Hour2.mp3"), rows());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.toggleExternal).performClick();
		download();
		finishDownload();
		assertArrayEquals(podcast, Files.readAllBytes(external("Mon-3-5-2012-Hour2.mp3").toPath()));
		// A copy in each store under the same name still gives a single row.
		assertEquals(List.of("Mon-3-5-2012-Hour2.mp3"), rows());

		// Hour 3 is never served, so the server answers 404 and no file is left behind.
		activity.findViewById(R.id.toggleHour3Download).performClick();
		download();
		finishDownload();
		assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
		assertFalse(external("Mon-3-5-2012-Hour3.mp3").exists());
		assertEquals(List.of("Mon-3-5-2012-Hour2.mp3"), rows());

		ShadowToast.reset();
		// HttpServer routes to the longest matching context path, so this handler replaces the
		// folder one for hour 1 only. It declares no length, writes 3000 bytes and throws, which
		// cuts the body off mid-transfer.
		host.createContext("/Podcast/DP-Hr1_03-05-2012_stream.mp3", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[3000]);
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		});
		activity.findViewById(R.id.toggleHour1Download).performClick();
		download();
		finishDownload();
		assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
		assertFalse(external("Mon-3-5-2012-Hour1.mp3").exists());
		assertEquals(List.of("Mon-3-5-2012-Hour2.mp3"), rows());
	}

	@Test
	public void allHoursDownloadsEachHourPastAMissingOne() throws Exception {
		serve(1);
		serve(3);
		launch();
		activity.findViewById(R.id.toggleAllHoursDownload).performClick();
		download();
		for (int hour = 1; hour <= 3; hour++) {
			finishDownload();
		}
		assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
		// On one date the higher hour comes first, and the missing hour 2 leaves no row.
		assertEquals(List.of("Mon-3-5-2012-Hour3.mp3", "Mon-3-5-2012-Hour1.mp3"), rows());
		assertTrue(internal("Mon-3-5-2012-Hour3.mp3").exists());
		assertFalse(internal("Mon-3-5-2012-Hour2.mp3").exists());
	}

	@Test
	public void cancelDeletesThePartialFileAndTheNextPressStartsAgain() throws Exception {
		serve(1);
		launch();
		// The blocker runs ahead of the download on the serial executor, so the download is still
		// pending when cancel is clicked.
		CountDownLatch held = holdDownloads();
		download();
		activity.findViewById(R.id.cancel_button).performClick();
		held.countDown();
		finishDownload();
		assertFalse(internal("Mon-3-5-2012-Hour1.mp3").exists());
		assertTrue(rows().isEmpty());

		download();
		finishDownload();
		assertTrue(internal("Mon-3-5-2012-Hour1.mp3").exists());
		assertEquals(List.of("Mon-3-5-2012-Hour1.mp3"), rows());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.toggleExternal).performClick();
		held = holdDownloads();
		download();
		activity.findViewById(R.id.cancel_button).performClick();
		held.countDown();
		finishDownload();
		// Cancelling an external download leaves the earlier internal copy of the same name in
		// place.
		assertTrue(internal("Mon-3-5-2012-Hour1.mp3").exists());
		assertFalse(external("Mon-3-5-2012-Hour1.mp3").exists());
	}

	/** Holds AsyncTask's serial executor until the latch is counted down, so a cancel lands during a download. */
	private CountDownLatch holdDownloads() {
		CountDownLatch held = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return held;
	}

	@Test
	public void theListIsSortedNewestFirstAndItsRowsPlayOrDelete() throws Exception {
		// Empty files are enough here; they exist before launch, whose list is then read without
		// any refresh, and mkdirs creates the external subfolder.
		for (String name : new String[] {"Fri-2-24-2012-Hour2.mp3", "Tues-3-6-2012-Hour3.mp3", "Fri-12-30-2011-Hour1.mp3"}) {
			external(name).getParentFile().mkdirs();
			new FileOutputStream(external(name)).close();
		}
		for (String name : new String[] {"Tues-3-6-2012-Hour1.mp3", "Mon-3-5-2012-Hour2.mp3"}) {
			new FileOutputStream(internal(name)).close();
		}
		launch();
		// Newest date first across both stores, compared as dates rather than as text: 2-24-2012
		// precedes 12-30-2011, and on 3-6-2012 Hour3 precedes Hour1.
		assertEquals(List.of("Tues-3-6-2012-Hour3.mp3", "Tues-3-6-2012-Hour1.mp3", "Mon-3-5-2012-Hour2.mp3",
				"Fri-2-24-2012-Hour2.mp3", "Fri-12-30-2011-Hour1.mp3"), rows());

		ListView list = activity.findViewById(R.id.listView1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(external("Tues-3-6-2012-Hour3.mp3")), play.getData());
		assertEquals("audio/*", play.getType());

		// Menu entry 0 plays, entry 2 neither plays nor deletes, and entry 1 deletes; after row 1
		// is gone, index 2 names Fri-2-24-2012-Hour2.mp3.
		chooseFromContextMenu(list, 1, 0);
		assertEquals(Uri.fromFile(internal("Tues-3-6-2012-Hour1.mp3")), shadowOf(activity).getNextStartedActivity().getData());
		chooseFromContextMenu(list, 1, 2);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(5, rows().size());
		chooseFromContextMenu(list, 1, 1);
		assertFalse(internal("Tues-3-6-2012-Hour1.mp3").exists());
		chooseFromContextMenu(list, 2, 1);
		assertFalse(external("Fri-2-24-2012-Hour2.mp3").exists());
		assertEquals(List.of("Tues-3-6-2012-Hour3.mp3", "Mon-3-5-2012-Hour2.mp3", "Fri-12-30-2011-Hour1.mp3"), rows());
	}

	/** A long press on the row, scrolled into view, then a tap on the menu entry. */
	private void chooseFromContextMenu(ListView list, int row, int entry) {
		// getChildAt counts visible children only. So once setSelection and the idle have brought
		// the row on screen, its position is offset by the first visible one.
		list.setSelection(row);
		ShadowLooper.idleMainLooper();
		list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition()));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(entry);
		ShadowLooper.idleMainLooper();
	}
}

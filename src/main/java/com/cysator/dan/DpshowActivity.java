/*
 * Drives a ViewFlipper whose pages stream a chosen date and hour, download those podcasts, and
 * list saved files to play or delete. Streaming passes a podcast URL built from the date and hour
 * to backgroundService. Downloading runs the DownloadFile task, writing to internal or external
 * storage. Two date pickers keep a weekday label current and turn playback or download off on
 * Saturdays and Sundays. Streaming state is shared through static fields with public static
 * getters, and through default SharedPreferences keys that onStart and onStop read and write. An
 * all-hours download is a chain in which each finished task starts the next hour until hour three
 * is done.
 */
package com.cysator.dan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DpshowActivity extends Activity
{
	/**
	 * Set to the activity in onCreate. It is the context for the service intents built in
	 * onNewIntent and onStart, and getContext returns it.
	 */
	private static Context contextForPhone;
	/**
	 * Indeterminate Loading dialog shown while the streaming service starts. onCreate shows and
	 * dismisses it once, which leaves it non-null when onNewIntent or stopDialog call isShowing on
	 * it.
	 */
	private static ProgressDialog dialog;
	private static Activity activ;
	private static Handler handler = new Handler();
	private static MediaController mediaController;
	/**
	 * Hour of the stream to play, 1 to 3. The hour toggles set it, onNewIntent and onStart restore
	 * it from intent extras, and hourPlus raises it. Being static, it outlives the activity
	 * instance.
	 */
	private static int hour = 1;
	/**
	 * Play button tag: PLAY means a press starts streaming, STOP means a press stops it.
	 */
	private static final String PLAY_TAG = "PLAY";
	private static final String STOP_TAG = "STOP";
	/**
	 * Show button tag: STREAM makes a press open a live radio app, NOSTREAM makes it show the
	 * media controller.
	 */
	private static final String STREAM = "STREAM";
	private static final String NO_STREAM = "NOSTREAM";
	private static NotificationManager mNotificationManager;
	/**
	 * Id of the download notification, also used as the request code of its PendingIntent.
	 */
	private static final int NOTIFY_ID_DOWNLOAD = 1;
	private static Notification notification;
	private static PendingIntent contentIntent;
	private static Intent notificationIntent;
	/**
	 * Kept as a field because onNewIntent and onStart pass it to DatePicker.init again when they
	 * restore a date.
	 */
	private DatePicker.OnDateChangedListener dateListen;
	private DatePicker.OnDateChangedListener dateListenDownload;
	/**
	 * Streaming date with a 1-based month; Calendar and DatePicker are given month - 1.
	 */
	private int dateDay;
	private int dateMonth;
	private int dateYear;
	/**
	 * Download date, kept apart from the streaming date. The download URL and the saved file name
	 * are both built from these.
	 */
	private int dateDayDownload;
	private int dateMonthDownload;
	private int dateYearDownload;
	/**
	 * Weekday label such as Mon or Tues for the streaming date. monToSunDownload is the same for
	 * the download date and starts each saved file name.
	 */
	private String monToSun = "";
	private String monToSunDownload = "";
	private DatePicker datePicker;
	private DatePicker datePickerDownload;
	private Spinner spinner;
	private Spinner clip_spinner;
	private MediaPlayer mPlayer;
	private ViewFlipper flippy;
	private GestureDetector gestureDetector;
	private ToggleButton hourOneToggle;
	private ToggleButton hourTwoToggle;
	private ToggleButton hourThreeToggle;
	private ToggleButton allHoursToggle;
	private ProgressDialog mProgressDialog;
	private ToggleButton externalToggle;
	private ToggleButton internalToggle;
	private Button daybuttonDownload;
	private ImageButton downloadButton;
	private ImageButton cancelButton;
	/**
	 * Current download task. A fresh one is made for every hour because an AsyncTask instance can
	 * run only once.
	 */
	private DownloadFile downloadFile;
	private String linkToDP;
	/**
	 * Hour to download: 1 to 3 for one hour, 4 when the all-hours toggle is on. During an
	 * all-hours chain it steps 1, 2, 3 and ends at 4.
	 */
	private int hourDownload;
	/**
	 * Set by the cancel button on the UI thread and polled by the background copy loop;
	 * onPostExecute clears it again.
	 */
	private Boolean cancel;
	/**
	 * True from the start of a download until onPostExecute. While it is set, a download press or
	 * onResume only reshows the progress dialog.
	 */
	private Boolean downloading;
	/**
	 * Backing list of fileAdapter. sortList reorders it newest first, and finished downloads are
	 * inserted at index 0.
	 */
	private ArrayList<String> fileNamesArrayList;
	private ArrayAdapter<String> fileAdapter;
	private String[] fileNames;
	private String[] fileNamesExternal;
	private String[] fileNamesInternal;
	/**
	 * Location extra sent to the service. It is -1 until a play press sets 0 or a relaunch intent
	 * supplies its loc extra.
	 */
	private int loc = -1;

	/**
	 * Wires every control once; the listeners then share state through the fields above. The
	 * saved-file list is read from disk only here, and later changes to it come from onPostExecute
	 * and the delete menu.
	 */
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		mPlayer = new MediaPlayer();
		setContentView(R.layout.flipper);
		flippy = (ViewFlipper) findViewById(R.id.flipper);
		gestureDetector = new GestureDetector(new MyGestureDetector());
		// Every touch on the flipper goes to the gesture detector first, so horizontal flings can
		// change pages.
		flippy.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event))
					return false;
				else
					return true;
			}
		});

		activ = this;

		// 3.3
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The "3.3" key records that the version notes were acknowledged. Only the OK button
		// writes "yes", so closing the dialog another way shows it again at the next start.
		String versionDialog = prefs.getString("3.3", "no");
		if (versionDialog.equals("no"))
		{
			AlertDialog alertDialog = new AlertDialog.Builder(activ).create();
			alertDialog.setTitle("The Dan Patrick Show");
			alertDialog
					.setMessage("Version 3.3 -All Hours-\n\nAdded an 'All Hours' toggle for downloading all three podcasts for a specific day.\n\nVersion 3.2 -Listening Live-\n\nThe ability to listen live has been updated, and it will now support all devices running this app.\n\nSubmit any errors/suggestions with explanation to \n\nsam.sample@mail.example\n\nI will try to fix/update as soon as possible.\n\nDon't forget to rate and comment!\n\nCheers :D\n\nSam Sample");
			alertDialog.setButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(activ);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("3.3", "yes");
							editor.commit();
						}
					});
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.show();
		}

		/*
		 * Set Variables
		 */
		dialog = ProgressDialog.show(this, "Loading", "Please wait...", true);
		// Showing and at once dismissing leaves the static dialog non-null, so the later isShowing
		// calls in onNewIntent and stopDialog have an object.
		dialog.dismiss();
		mediaController = new MediaController(this);
		// The controller starts disabled; the show button and onTouchEvent display it only while
		// it is enabled.
		mediaController.setEnabled(false);
		contextForPhone = this;
		activ = this;
		datePicker = (DatePicker) findViewById(R.id.datePicker1);
		dateDay = datePicker.getDayOfMonth();
		// DatePicker months run 0 to 11, so one is added to store 1 to 12.
		dateMonth = datePicker.getMonth() + 1;
		dateYear = datePicker.getYear();

		/*
		 * Play Button
		 */
		final ImageButton playButton = (ImageButton) findViewById(R.id.play);
		playButton.setTag(PLAY_TAG);
		playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(activ);
				// The first press only explains streaming. Pressing OK stores "yes" under
				// playButton, and the next press plays; a dialog closed another way leaves the key
				// unset.
				String playDialog = prefs.getString("playButton", "no");
				if (playDialog.equals("no")) {
					AlertDialog alertDialog = new AlertDialog.Builder(activ)
							.create();
					alertDialog.setTitle("The Dan Patrick Show");
					alertDialog
							.setMessage("Streaming Podcasts\n\nBy selecing a specific date/hour on the homescreen, you will be able to insantly stream the selected podcast as long as you have an internet connection. The podcasts are not stored on your device using this screen. If you will not be able to access internet while listening, you can go to the download screen (right arrow) and save the podcast to your device for offline listening.\n\nPodcasts of the show are usually available for streaming/downloading soon after the live airing of the hour is finished. Note: Podcasts may not be available on holidays or when Dan Patrick/Dannettes are not in office. Listening live will still be avilable as long as the show is airing that day\n\nEnjoy!");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences prefs = PreferenceManager
											.getDefaultSharedPreferences(activ);
									SharedPreferences.Editor editor = prefs
											.edit();
									editor.putString("playButton", "yes");
									editor.commit();
								}
							});
					alertDialog.setIcon(R.drawable.ic_launcher);
					alertDialog.show();
				} else {
					// Location 0 goes to the service as the location extra when streaming starts
					// from this button.
					loc = 0;
					// A tag other than PLAY means a stream is running, so this branch stops it and
					// returns the page to idle.
					if (!playButton.getTag().equals(PLAY_TAG)) {
						mediaController.setEnabled(false);
						mediaController.hide();
						final Button showButton = (Button) findViewById(R.id.show);
						showButton.setTag(STREAM);
						showButton.setText("LISTEN LIVE");

						// Queued on the static handler: records newPlay, stops backgroundService,
						// restores the play icon and tag, and re-enables the date and hour
						// controls that were locked while streaming.
						handler.post(new Runnable() {
							public void run() {
								SharedPreferences prefs = PreferenceManager
										.getDefaultSharedPreferences(activ);
								Editor editor = prefs.edit();
								editor.putString("newPlay", "yes");
								editor.commit();

								stopService(new Intent(activ
										.getApplicationContext(),
										backgroundService.class));
								playButton.setTag(PLAY_TAG);
								playButton.setImageResource(R.drawable.play_icon);

								// toggles
								ToggleButton toggle1 = (ToggleButton) findViewById(R.id.toggleButton1);
								ToggleButton toggle2 = (ToggleButton) findViewById(R.id.toggleButton2);
								ToggleButton toggle3 = (ToggleButton) findViewById(R.id.toggleButton3);
								toggle1.setEnabled(true);
								toggle2.setEnabled(true);
								toggle3.setEnabled(true);
								datePicker.setEnabled(true);
								playButton.setEnabled(true);
								Button daybutton = (Button) findViewById(R.id.day_of_week);
								daybutton.setEnabled(true);
							}
						});

					} else {
						// Start branch. The Loading dialog stays up until onNewIntent or
						// stopDialog dismisses it, and the date, hour and day controls stay locked
						// until the stop branch or onStart unlocks them.
						dialog = ProgressDialog.show(DpshowActivity.this,
								"Loading", "Please wait...", true);
						Button showButton = (Button) findViewById(R.id.show);
						showButton.setTag(NO_STREAM);
						showButton.setText("SHOW");
						playButton.setEnabled(false);

						Button showButton1 = (Button) findViewById(R.id.show);
						showButton1.setText("SHOW");
						showButton1.setTag(NO_STREAM);

						// toggles
						ToggleButton toggle1 = (ToggleButton) findViewById(R.id.toggleButton1);
						ToggleButton toggle2 = (ToggleButton) findViewById(R.id.toggleButton2);
						ToggleButton toggle3 = (ToggleButton) findViewById(R.id.toggleButton3);
						toggle1.setEnabled(false);
						toggle2.setEnabled(false);
						toggle3.setEnabled(false);
						datePicker.setEnabled(false);
						Button daybutton = (Button) findViewById(R.id.day_of_week);
						daybutton.setEnabled(false);

						// Day and month are padded to two digits, the year is not. Month 3 and day
						// 7 become 03 and 07, so hour 2 gives DP-Hr2_03-07- followed by the
						// four-digit year and _stream.mp3.
						String year = Integer.toString(dateYear);
						String month = Integer.toString(dateMonth);
						String day = Integer.toString(dateDay);
						if (day.length() < 2)
							day = new String("0" + day);
						if (month.length() < 2)
							month = new String("0" + month);
						linkToDP = new String(
								"http://danpatrick.directv.com.edgesuite.net/Podcast/DP-Hr"
										+ hour + "_" + month + "-" + day + "-"
										+ year + "_stream.mp3");
						// The tag flips before the service starts, so the next press takes the
						// stop branch.
						playButton.setTag(STOP_TAG);
						playButton.setImageResource(R.drawable.stop_icon);
						// The service gets the URL plus the date, hour and location it was built
						// from.
						Intent toService = new Intent();
						toService.setClass(contextForPhone,
								backgroundService.class);
						toService.putExtra("link", linkToDP);
						toService.putExtra("dateDay", dateDay);
						toService.putExtra("dateYear", dateYear);
						toService.putExtra("dateMonth", dateMonth);
						toService.putExtra("hour", hour);
						toService.putExtra("location", 0);
						startService(toService);

					}
				}
			}
		});

		// An intent whose dateDay is above 0 describes a podcast being played, so the page opens
		// in the stop state. A missing extra reads as 0.
		if (getIntent().getIntExtra("dateDay", 0) > 0) {
			playButton.setTag(STOP_TAG);
			playButton.setImageResource(R.drawable.stop_icon);
			/*
			 * SHOW button
			 */
			Button showButton = (Button) findViewById(R.id.show);
			showButton.setText("SHOW");
			showButton.setTag(NO_STREAM);
		}
		// Calendar takes a 0-based month. The weekday found here only sets the first label and
		// locks weekend controls; the picker listener handles later changes.
		final Calendar cal = new GregorianCalendar(dateYear, dateMonth - 1,
				dateDay);
		final ToggleButton toggle1a = (ToggleButton) findViewById(R.id.toggleButton1);
		final ToggleButton toggle2a = (ToggleButton) findViewById(R.id.toggleButton2);
		final ToggleButton toggle3a = (ToggleButton) findViewById(R.id.toggleButton3);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == Calendar.MONDAY) {
			monToSun = new String("Mon");
		} else if (dayOfWeek == Calendar.TUESDAY) {
			monToSun = new String("Tues");
		} else if (dayOfWeek == Calendar.WEDNESDAY) {
			monToSun = new String("Wed");
		} else if (dayOfWeek == Calendar.THURSDAY) {
			monToSun = new String("Thur");
		} else if (dayOfWeek == Calendar.FRIDAY) {
			monToSun = new String("Fri");
		} else if (dayOfWeek == Calendar.SATURDAY) {
			monToSun = new String("Sat");
			// Saturday and Sunday disable play and the hour toggles, while the weekday branches
			// here leave them as they are.
			playButton.setEnabled(false);
			toggle1a.setEnabled(false);
			toggle2a.setEnabled(false);
			toggle3a.setEnabled(false);
		} else {
			monToSun = new String("Sun");
			playButton.setEnabled(false);
			toggle1a.setEnabled(false);
			toggle2a.setEnabled(false);
			toggle3a.setEnabled(false);
		}
		final Button daybutton = (Button) findViewById(R.id.day_of_week);
		daybutton.setText(monToSun);
		// The day button only shows the weekday and takes no clicks.
		daybutton.setClickable(false);

		/*
		 * DATE PICKER
		 */
		dateListen = new DatePicker.OnDateChangedListener() {

			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// Every change rewrites the date fields and recomputes the weekday. Monday to
				// Friday re-enable play and the hours, Saturday and Sunday disable them.
				dateMonth = monthOfYear + 1;
				dateDay = dayOfMonth;
				dateYear = year;

				Calendar cal = new GregorianCalendar(dateYear, dateMonth - 1,
						dateDay);
				ToggleButton toggle1a = (ToggleButton) findViewById(R.id.toggleButton1);
				ToggleButton toggle2a = (ToggleButton) findViewById(R.id.toggleButton2);
				ToggleButton toggle3a = (ToggleButton) findViewById(R.id.toggleButton3);
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				if (dayOfWeek == Calendar.MONDAY) {
					playButton.setEnabled(true);
					toggle1a.setEnabled(true);
					toggle2a.setEnabled(true);
					toggle3a.setEnabled(true);
					monToSun = new String("Mon");
				} else if (dayOfWeek == Calendar.TUESDAY) {
					playButton.setEnabled(true);
					toggle1a.setEnabled(true);
					toggle2a.setEnabled(true);
					toggle3a.setEnabled(true);
					monToSun = new String("Tues");
				} else if (dayOfWeek == Calendar.WEDNESDAY) {
					playButton.setEnabled(true);
					toggle1a.setEnabled(true);
					toggle2a.setEnabled(true);
					toggle3a.setEnabled(true);
					monToSun = new String("Wed");
				} else if (dayOfWeek == Calendar.THURSDAY) {
					playButton.setEnabled(true);
					toggle1a.setEnabled(true);
					toggle2a.setEnabled(true);
					toggle3a.setEnabled(true);
					monToSun = new String("Thur");
				} else if (dayOfWeek == Calendar.FRIDAY) {
					playButton.setEnabled(true);
					toggle1a.setEnabled(true);
					toggle2a.setEnabled(true);
					toggle3a.setEnabled(true);
					monToSun = new String("Fri");
				} else if (dayOfWeek == Calendar.SATURDAY) {
					playButton.setEnabled(false);
					toggle1a.setEnabled(false);
					toggle2a.setEnabled(false);
					toggle3a.setEnabled(false);
					monToSun = new String("Sat");
				} else {
					playButton.setEnabled(false);
					monToSun = new String("Sun");
					toggle1a.setEnabled(false);
					toggle2a.setEnabled(false);
					toggle3a.setEnabled(false);
				}
				daybutton.setText(monToSun);
			}

		};
		// Sets the picker to the stored date, with the month turned back to 0-based, and attaches
		// the listener.
		datePicker.init(dateYear, dateMonth - 1, dateDay, dateListen);

		/*
		 * WEB PAGE BUTTON
		 */
		ImageButton homeButton = (ImageButton) findViewById(R.id.home);
		homeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the page with the VIEW action in whichever app handles it.
				Intent browserIntent = new Intent("android.intent.action.VIEW",
						Uri.parse("http://www.danpatrick.com"));
				startActivity(browserIntent);
			}
		});

		/*
		 * FACEBOOK BUTTON
		 */
		ImageButton facebookButton = (ImageButton) findViewById(R.id.facebook);
		facebookButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(
						"android.intent.action.VIEW",
						Uri.parse("http://www.facebook.com/thedanpatrickshow"));
				startActivity(browserIntent);
			}
		});

		/*
		 * BOXSCORE BUTTON
		 */
		ImageButton boxscoreButton = (ImageButton) findViewById(R.id.boxscore);
		boxscoreButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// If the package is installed it is launched directly; otherwise its store page
				// opens through a market: URI.
				if (isCallable("ypdp.bak")) {
					Intent LaunchIntent = getPackageManager()
							.getLaunchIntentForPackage("ypdp.bak");
					startActivity(LaunchIntent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=ypdp.bak"));
					startActivity(intent);
				}
			}
		});

		/*
		 * SHOW BUTTON
		 */
		final Button showButton = (Button) findViewById(R.id.show);
		showButton.setTag(STREAM);
		showButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// STREAM mode tries two radio app packages in turn through their own URI schemes.
				// When neither is installed, a dialog explains, and its OK opens the store page.
				if (showButton.getTag().equals(STREAM)) {
					// pull-up tunein radio
					if (isCallable("radiotime.player")) {
						Intent send = new Intent(Intent.ACTION_VIEW, Uri
								.parse("radiotime.player://tune/s135629"));
						startActivity(send);
					} else if (isCallable("tunein.player")) {
						Intent send = new Intent(Intent.ACTION_VIEW,
								Uri.parse("tunein.player://tune/s135629"));
						startActivity(send);
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(
								activ).create();
						alertDialog.setTitle("The Dan Patrick Show");
						alertDialog
								.setMessage("The Dan Patrick Show airs live from 9am Eastern until 12pm Eastern on Monday through Friday. \n\nIn order to listen live, you will need to install the free TuneIn Radio app.\n\nAfter installing, return to The Dan Patrick Show app and click 'Listen Live' and you will be taken to the live audio stream.\n\nEnjoy!");
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setData(Uri
												.parse("market://details?id=tunein.player"));
										startActivity(intent);
									}
								});
						alertDialog.setIcon(R.drawable.ic_launcher);
						alertDialog.show();
					}

				} else {
					// NOSTREAM mode shows the controller for 10000 ms, but only while it is
					// enabled.
					if (mediaController.isEnabled())
						mediaController.show(10000);
				}
			}
		});

		/*
		 * Clip button
		 */
		ImageButton clipsButton = (ImageButton) findViewById(R.id.clips);
		clipsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// clip_spinner is assigned further down in onCreate, which has finished before any
				// click arrives.
				clip_spinner.performClick();
			}
		});

		/*
		 * Spinner
		 */
		spinner = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.twitter_array,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Entries come from R.array.twitter_array; selection 0 is a placeholder that the listener
		// ignores.
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
		spinner.setSelection(0);

		/*
		 * Twitter button
		 */
		ImageButton twitButton = (ImageButton) findViewById(R.id.twitterbutton);
		twitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Opens the spinner's drop-down as if the spinner itself had been tapped.
				spinner.performClick();
			}
		});

		/*
		 * email button
		 */
		ImageButton emailButton = (ImageButton) findViewById(R.id.email);
		emailButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				// SENDTO with a mailto: URI matches only apps that send mail, with the address
				// already filled in.
				Intent send = new Intent(Intent.ACTION_SENDTO);
				String uriText = "mailto:" + "dp@danpatrick.com";
				Uri uri = Uri.parse(uriText);
				send.setData(uri);
				startActivity(Intent.createChooser(send, "Send mail..."));

			}
		});

		/*
		 * Call button
		 */
		ImageButton callButton = (ImageButton) findViewById(R.id.call);
		callButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// ACTION_DIAL opens the dialer with the number filled in and places no call. Any
				// exception, such as no app for the intent, is dropped.
				try {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:18773377469")));
				} catch (Exception e) {
				}
			}
		});

		/*
		 * Flipper
		 */
		ImageButton rightButton = (ImageButton) findViewById(R.id.right);
		rightButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// showNext wraps to the first page after the last. These arrows reuse whatever in
				// and out animations the last fling set, or none before any fling.
				flippy.showNext();
			}
		});
		ImageButton rightButton2 = (ImageButton) findViewById(R.id.right_arrow_list_view);
		rightButton2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				flippy.showNext();
			}
		});

		/*
		 * HOUR TOGGLES
		 */

		final ToggleButton toggle1 = (ToggleButton) findViewById(R.id.toggleButton1);
		// Hour 1 is checked to match the static hour's initial value of 1.
		toggle1.setChecked(true);
		final ToggleButton toggle2 = (ToggleButton) findViewById(R.id.toggleButton2);
		final ToggleButton toggle3 = (ToggleButton) findViewById(R.id.toggleButton3);
		// The three toggles act as one radio group. A ToggleButton flips itself before its click
		// listener runs, so setChecked(true) keeps a tapped toggle on even when it was already on.
		toggle1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hour = 1;
				toggle1.setChecked(true);
				toggle2.setChecked(false);
				toggle3.setChecked(false);
			}
		});
		toggle2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hour = 2;
				toggle1.setChecked(false);
				toggle2.setChecked(true);
				toggle3.setChecked(false);
			}
		});
		toggle3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hour = 3;
				toggle1.setChecked(false);
				toggle2.setChecked(false);
				toggle3.setChecked(true);
			}
		});

		/*
		 * CLIP Spinner
		 */
		clip_spinner = (Spinner) findViewById(R.id.spinner2);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
				this, R.array.clip_array,
				android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clip_spinner.setAdapter(adapter2);
		// Entry 0 is a placeholder; MyAudioClipChangedListener returns the spinner to it after
		// each pick.
		clip_spinner.setOnItemSelectedListener(new MyAudioClipChangedListener());
		clip_spinner.setSelection(0);

		/*
		 * Notification
		 */
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) getSystemService(ns);

		final int icon = R.drawable.playing_icon;
		final CharSequence tickerText = "The Dan Patrick Show...";
		final long when = System.currentTimeMillis();

		// One Notification object is reused for every download. The ongoing flag keeps the user
		// from clearing it.
		notification = new Notification(icon, tickerText, when);
		// CLEAR_TOP with SINGLE_TOP brings back the existing activity, so a tap on the
		// notification reaches onNewIntent when this activity is on top instead of creating
		// another.
		notificationIntent = new Intent(this, DpshowActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent created with the same request
		// code.
		contentIntent = PendingIntent.getActivity(this, NOTIFY_ID_DOWNLOAD, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// Clears any notifications left over from an earlier run of the app.
		mNotificationManager.cancelAll();

		/*
		 * ******************** DOWNLOAD STUFF ******************
		 */
		/*
		 * DatePicker
		 */
		datePickerDownload = (DatePicker) findViewById(R.id.datePicker2);
		// The download date comes from the second picker, separate from the streaming date.
		dateDayDownload = datePickerDownload.getDayOfMonth();
		dateMonthDownload = datePickerDownload.getMonth() + 1;
		dateYearDownload = datePickerDownload.getYear();

		/*
		 * Download Button
		 */
		downloadButton = (ImageButton) findViewById(R.id.download_button);
		cancelButton = (ImageButton) findViewById(R.id.cancel_button);
		cancelButton.setVisibility(View.INVISIBLE);
		cancelButton.setEnabled(false);
		// No download is running or cancelled at start, and the cancel button stays hidden until
		// one starts.
		cancel = false;
		downloading = false;
		externalToggle = (ToggleButton) findViewById(R.id.toggleExternal);
		internalToggle = (ToggleButton) findViewById(R.id.toggleInternal);
		// Internal storage is the default. The two toggles form a radio pair in the same way as
		// the hour toggles.
		internalToggle.setChecked(true);
		externalToggle.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				externalToggle.setChecked(true);
				internalToggle.setChecked(false);
			}
		});
		internalToggle.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				internalToggle.setChecked(true);
				externalToggle.setChecked(false);
			}

		});
		/*
		 * Hour Toggles
		 */
		hourOneToggle = (ToggleButton) findViewById(R.id.toggleHour1Download);
		hourTwoToggle = (ToggleButton) findViewById(R.id.toggleHour2Download);
		hourThreeToggle = (ToggleButton) findViewById(R.id.toggleHour3Download);
		allHoursToggle = (ToggleButton) findViewById(R.id.toggleAllHoursDownload);
		hourOneToggle.setChecked(true);
		// Matches the checked hour-one toggle.
		hourDownload = 1;
		hourOneToggle.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				hourOneToggle.setChecked(true);
				hourTwoToggle.setChecked(false);
				hourThreeToggle.setChecked(false);
				allHoursToggle.setChecked(false);
				hourDownload = 1;
			}
		});
		hourTwoToggle.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				hourOneToggle.setChecked(false);
				hourTwoToggle.setChecked(true);
				hourThreeToggle.setChecked(false);
				allHoursToggle.setChecked(false);
				hourDownload = 2;
			}
		});
		hourThreeToggle.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				hourOneToggle.setChecked(false);
				hourTwoToggle.setChecked(false);
				hourThreeToggle.setChecked(true);
				allHoursToggle.setChecked(false);
				hourDownload = 3;
			}
		});
		allHoursToggle.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				hourOneToggle.setChecked(false);
				hourTwoToggle.setChecked(false);
				hourThreeToggle.setChecked(false);
				allHoursToggle.setChecked(true);
				// 4 is the all-hours marker; the download button turns it into a chain that starts
				// at hour 1.
				hourDownload = 4;
			}
		});

		/*
		 * DAY TEXT
		 */

		final Calendar calDownload = new GregorianCalendar(dateYearDownload,
				dateMonthDownload - 1, dateDayDownload);
		// Same weekday logic as the streaming page, but only the download button is affected.
		int dayOfWeekDownload = calDownload.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeekDownload == Calendar.MONDAY) {
			monToSunDownload = new String("Mon");
		} else if (dayOfWeekDownload == Calendar.TUESDAY) {
			monToSunDownload = new String("Tues");
		} else if (dayOfWeekDownload == Calendar.WEDNESDAY) {
			monToSunDownload = new String("Wed");
		} else if (dayOfWeekDownload == Calendar.THURSDAY) {
			monToSunDownload = new String("Thur");
		} else if (dayOfWeekDownload == Calendar.FRIDAY) {
			monToSunDownload = new String("Fri");
		} else if (dayOfWeekDownload == Calendar.SATURDAY) {
			monToSunDownload = new String("Sat");
			downloadButton.setEnabled(false);
		} else {
			monToSunDownload = new String("Sun");
			downloadButton.setEnabled(false);
		}

		daybuttonDownload = (Button) findViewById(R.id.day_of_week2);
		daybuttonDownload.setText(monToSunDownload);
		daybuttonDownload.setClickable(false);

		/*
		 * DATE PICKER
		 */
		dateListenDownload = new DatePicker.OnDateChangedListener() {

			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// Monday to Friday enable the download button and weekends disable it. The label
				// is rewritten on every change.
				dateMonthDownload = monthOfYear + 1;
				dateDayDownload = dayOfMonth;
				dateYearDownload = year;

				Calendar cal = new GregorianCalendar(dateYearDownload,
						dateMonthDownload - 1, dateDayDownload);
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				if (dayOfWeek == Calendar.MONDAY) {
					downloadButton.setEnabled(true);
					monToSunDownload = new String("Mon");
				} else if (dayOfWeek == Calendar.TUESDAY) {
					downloadButton.setEnabled(true);
					monToSunDownload = new String("Tues");
				} else if (dayOfWeek == Calendar.WEDNESDAY) {
					downloadButton.setEnabled(true);
					monToSunDownload = new String("Wed");
				} else if (dayOfWeek == Calendar.THURSDAY) {
					downloadButton.setEnabled(true);
					monToSunDownload = new String("Thur");
				} else if (dayOfWeek == Calendar.FRIDAY) {
					downloadButton.setEnabled(true);
					monToSunDownload = new String("Fri");
				} else if (dayOfWeek == Calendar.SATURDAY) {
					downloadButton.setEnabled(false);
					monToSunDownload = new String("Sat");
				} else {
					downloadButton.setEnabled(false);
					monToSunDownload = new String("Sun");
				}
				daybuttonDownload.setText(monToSunDownload);
			}

		};
		datePickerDownload.init(dateYearDownload, dateMonthDownload - 1,
				dateDayDownload, dateListenDownload);

		/*
		 * Progress Dialog
		 */
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Downloading Podcast...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		/*
		 * Download Button listener
		 */
		downloadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(activ);
				// The first press shows help only. OK stores "yes" under downloadButton, and the
				// following press downloads.
				String playDialog = prefs.getString("downloadButton", "no");
				if (playDialog.equals("no")) {
					AlertDialog alertDialog = new AlertDialog.Builder(activ)
							.create();
					alertDialog.setTitle("The Dan Patrick Show");
					alertDialog
							.setMessage("Downloading Podcasts\n\nBy selecting a specific date/hour on this screen you can download and save the podcasts to your device's internal storage or external storage. After downloading, you can play the podcast by clicking on it. You can delete podcasts by holding down on the podcast and clicking 'Delete' on the dialog. \n\n If your default media player doesn't allow you to play the podcasts in the background, I suggest downloading a free media player such as doubleTwist or Real Player app which will allow you to play in background while you do other things on your device.\n\n Enjoy!");
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences prefs = PreferenceManager
											.getDefaultSharedPreferences(activ);
									SharedPreferences.Editor editor = prefs
											.edit();
									editor.putString("downloadButton", "yes");
									editor.commit();
								}
							});
					alertDialog.setIcon(R.drawable.ic_launcher);
					alertDialog.show();
				} else {
					// While a download runs, a press only reshows the progress dialog, which the
					// user may have closed.
					if (downloading) {
						mProgressDialog.show();
					} else {
						// Single hour: the URL uses hourDownload 1 to 3. For hour 1, month 11 and
						// day 4, the file part is DP-Hr1_11-04- followed by the year.
						if (hourDownload < 4) {
							downloadButton.setImageResource(R.drawable.save_icon);

							String year = Integer.toString(dateYearDownload);
							String month = Integer.toString(dateMonthDownload);
							String day = Integer.toString(dateDayDownload);
							if (day.length() < 2)
								day = new String("0" + day);
							if (month.length() < 2)
								month = new String("0" + month);

							String linkToDP = new String(
									"http://danpatrick.directv.com.edgesuite.net/Podcast/DP-Hr"
											+ hourDownload + "_" + month + "-"
											+ day + "-" + year + "_stream.mp3");

							// Posts the download notification; onPostExecute cancels it by the
							// same id.
							notification.tickerText = "Downloading Podcast....";
							CharSequence contentTitle = "The Dan Patrick Show";
							CharSequence contentText = "Downloading Podcast...";
							Context context = getApplicationContext();
							notification.setLatestEventInfo(context,
									contentTitle, contentText, contentIntent);
							mNotificationManager.notify(NOTIFY_ID_DOWNLOAD,
									notification);

							// The download controls are locked so that the date and hour fields,
							// which DownloadFile and onPostExecute read to name the file, stay
							// fixed until the task finishes.
							daybuttonDownload.setEnabled(false);
							externalToggle.setEnabled(false);
							internalToggle.setEnabled(false);
							hourOneToggle.setEnabled(false);
							hourTwoToggle.setEnabled(false);
							hourThreeToggle.setEnabled(false);
							datePickerDownload.setEnabled(false);
							allHoursToggle.setEnabled(false);
							cancelButton.setVisibility(View.VISIBLE);
							cancelButton.setEnabled(true);
							downloading = true;
							// A new task each time, since an AsyncTask instance can execute only
							// once.
							downloadFile = new DownloadFile();
							downloadFile.execute(linkToDP);
						} else {
							// All hours starts at hour 1. onPostExecute raises hourDownload to 2
							// and then 3, starting each one, and after hour 3 it reaches 4 and
							// stops. A later press with all hours still checked therefore takes
							// this branch again.
							hourDownload = 1;
							downloadButton.setImageResource(R.drawable.save_icon);

							String year = Integer.toString(dateYearDownload);
							String month = Integer.toString(dateMonthDownload);
							String day = Integer.toString(dateDayDownload);
							if (day.length() < 2)
								day = new String("0" + day);
							if (month.length() < 2)
								month = new String("0" + month);

							String linkToDP = new String(
									"http://danpatrick.directv.com.edgesuite.net/Podcast/DP-Hr"
											+ hourDownload + "_" + month + "-"
											+ day + "-" + year + "_stream.mp3");

							notification.tickerText = "Downloading Podcast....";
							CharSequence contentTitle = "The Dan Patrick Show";
							CharSequence contentText = "Downloading Podcast...";
							Context context = getApplicationContext();
							notification.setLatestEventInfo(context,
									contentTitle, contentText, contentIntent);
							mNotificationManager.notify(NOTIFY_ID_DOWNLOAD,
									notification);

							daybuttonDownload.setEnabled(false);
							externalToggle.setEnabled(false);
							internalToggle.setEnabled(false);
							hourOneToggle.setEnabled(false);
							hourTwoToggle.setEnabled(false);
							hourThreeToggle.setEnabled(false);
							datePickerDownload.setEnabled(false);
							allHoursToggle.setEnabled(false);
							cancelButton.setVisibility(View.VISIBLE);
							cancelButton.setEnabled(true);
							downloading = true;
							downloadFile = new DownloadFile();
							downloadFile.execute(linkToDP);
						}
					}
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Only raises the flag. The copy loop checks it after each 1024-byte read, and
				// onPostExecute clears it.
				cancel = true;
			}
		});

		/*
		 * Set list view
		 */
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/TheDanPatrickShow");
		// With the external folder present, its names come first and internal names follow;
		// otherwise only internal files are listed.
		if (f.isDirectory() && f.exists()) {
			fileNamesExternal = f.list();
			fileNamesInternal = this.getFilesDir().list();
			List<String> list = new ArrayList<String>(fileNamesExternal.length);
			for (String s : fileNamesExternal)
				list.add(s);
			for (String s2 : fileNamesInternal)
				list.add(s2);
			fileNames = list.toArray(new String[list.size()]);

		} else {
			fileNames = this.getFilesDir().list();
		}

		ListView listView = (ListView) findViewById(R.id.listView1);
		// sortList expects every name to be in the Weekday-M-D-YYYY-HourN.mp3 form that
		// DownloadFile writes, and it runs only when there are two or more names.
		fileNamesArrayList = new ArrayList<String>(Arrays.asList(fileNames));
		if (fileNamesArrayList.size() > 1)
			sortList();
		fileAdapter = new ArrayAdapter<String>(this, R.layout.list_layout,
				fileNamesArrayList);
		listView.setAdapter(fileAdapter);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				File dpFile = new File(getFilesDir(), ((TextView) view)
						.getText().toString());
				if (dpFile.exists()) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(dpFile), "audio/*");
					startActivity(intent);
				} else {
					File f = new File(
							Environment.getExternalStorageDirectory()
									+ "/TheDanPatrickShow/"
									+ ((TextView) view).getText().toString());
					if (f.exists()) {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(f), "audio/*");
						startActivity(intent);
					}
				}
			}
		});

		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

	}

	/**
	 * Handles the long-press menu. The item id is an index into R.array.menu because
	 * onCreateContextMenu adds each entry with its index as id. Cancel does nothing, Delete
	 * removes the file and its row, and any other entry plays the file. It always returns true to
	 * mark the item handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		String[] menuItems = getResources().getStringArray(R.array.menu);
		String menuItemName = menuItems[menuItemIndex];
		String listItemName = fileNamesArrayList.get(info.position);

		if (menuItemName.equals("Cancel")) {

		} else if (menuItemName.equals("Delete")) {
			// deleteFile removes files only from the internal files folder. When the name is not
			// there, the external folder is tried with File.delete.
			File dpFile = new File(getFilesDir(), listItemName);
			if (dpFile.exists() && deleteFile(listItemName)) {
				// getPosition finds the name's index, so the list row is removed along with the
				// file.
				fileNamesArrayList.remove(fileAdapter
						.getPosition(listItemName));
				fileAdapter.notifyDataSetChanged();
			} else {
				File f = new File(
						Environment.getExternalStorageDirectory()
								+ "/TheDanPatrickShow/" + listItemName);
				if (f.exists()) {
					f.delete();
					fileNamesArrayList.remove(fileAdapter
							.getPosition(listItemName));
					fileAdapter.notifyDataSetChanged();

				}
			}
		} else { // PLAY

			// Same lookup order as a row click: internal first, then external.
			File dpFile = new File(getFilesDir(), listItemName);
			if (dpFile.exists()) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(dpFile), "audio/*");
				startActivity(intent);
			} else {
				File f = new File(
						Environment.getExternalStorageDirectory()
								+ "/TheDanPatrickShow/" + listItemName);
				if (f.exists()) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(f), "audio/*");
					startActivity(intent);
				}
			}
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		// Only the saved-files list gets this menu. Its header is the file name, and each entry's
		// id and order equal its index.
		if (v.getId() == R.id.listView1) {

			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(fileNamesArrayList.get(info.position));
			String[] menuItems = getResources().getStringArray(R.array.menu);
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	/**
	 * Disables the controller and, through the handler, removes the activityRunning key that
	 * onStart sets to yes.
	 */
	protected void onStop() {
		mediaController.setEnabled(false);
		mediaController.hide();
		handler.post(new Runnable() {
			public void run() {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(activ);
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove("activityRunning");
				editor.commit();
			}
		});
		super.onStop();
	}

	/**
	 * Touches that no child view consumed show the controller for 10000 ms while it is enabled.
	 * Returning false leaves the event unhandled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (mediaController.isEnabled())
			mediaController.show(10000);
		return false;
	}

	protected void onPause() {
		super.onPause();

	}

	protected void onResume() {
		super.onResume();
		// Reshows progress for a download that is still running, such as after returning through
		// its notification.
		if (downloading)
			mProgressDialog.show();
	}

	/**
	 * Runs when the existing instance receives a new intent, as with the notification's CLEAR_TOP
	 * and SINGLE_TOP flags. It dismisses the Loading dialog. When dateDay is above 0, it restores
	 * the date and hour from the extras and restarts streaming with them.
	 */
	protected void onNewIntent(Intent intent) {
		if (dialog.isShowing())
			dialog.dismiss();
		if (intent.getIntExtra("dateDay", 0) > 0) {
			final ImageButton playButton = (ImageButton) findViewById(R.id.play);
			playButton.setTag(STOP_TAG);
			playButton.setImageResource(R.drawable.stop_icon);
			/*
			 * SHOW button
			 */
			Button showButton = (Button) findViewById(R.id.show);
			showButton.setText("SHOW");
			showButton.setTag(NO_STREAM);

			// toggles
			final ToggleButton toggle1 = (ToggleButton) findViewById(R.id.toggleButton1);
			final ToggleButton toggle2 = (ToggleButton) findViewById(R.id.toggleButton2);
			final ToggleButton toggle3 = (ToggleButton) findViewById(R.id.toggleButton3);
			toggle1.setEnabled(false);
			toggle2.setEnabled(false);
			toggle3.setEnabled(false);
			datePicker.setEnabled(false);

			datePicker = (DatePicker) findViewById(R.id.datePicker1);
			// The location arrives as loc and goes to the service as location. Missing extras
			// default to 0.
			loc = intent.getIntExtra("loc", 0);
			dateDay = intent.getIntExtra("dateDay", 0);
			dateMonth = intent.getIntExtra("dateMonth", 0);
			dateYear = intent.getIntExtra("dateYear", 0);
			hour = intent.getIntExtra("hour", 0);
			// Re-initialising moves the picker to the restored date and keeps dateListen attached.
			datePicker.init(dateYear, dateMonth - 1, dateDay, dateListen);
			// Any hour other than 1 or 2, including 0 from a missing extra, checks the third
			// toggle.
			if (hour == 1) {
				toggle1.setChecked(true);
				toggle2.setChecked(false);
				toggle3.setChecked(false);
			} else if (hour == 2) {
				toggle1.setChecked(false);
				toggle2.setChecked(true);
				toggle3.setChecked(false);
			} else {
				toggle1.setChecked(false);
				toggle2.setChecked(false);
				toggle3.setChecked(true);
			}

			String year = Integer.toString(dateYear);
			String month = Integer.toString(dateMonth);
			String day = Integer.toString(dateDay);
			if (day.length() < 2)
				day = new String("0" + day);
			if (month.length() < 2)
				month = new String("0" + month);

			String linkToDP = new String(
					"http://danpatrick.directv.com.edgesuite.net/Podcast/DP-Hr"
							+ hour + "_" + month + "-" + day + "-" + year
							+ "_stream.mp3");
			Intent toService = new Intent();
			toService.setClass(contextForPhone, backgroundService.class);
			toService.putExtra("link", linkToDP);
			toService.putExtra("dateDay", dateDay);
			toService.putExtra("dateYear", dateYear);
			toService.putExtra("dateMonth", dateMonth);
			toService.putExtra("hour", hour);
			toService.putExtra("location", loc);
			toService.putExtra("link", linkToDP);
			// The Loading dialog stays up until stopDialog or a later onNewIntent dismisses it.
			dialog = ProgressDialog.show(this, "Loading", "Please wait...",
					true);
			startService(toService);

		}
	}

	/**
	 * Runs on every return to the screen, and after onCreate on first start. It marks the activity
	 * as running, then takes one of three paths from the default preferences: reset after a
	 * service error, stop a service still marked running, or resume streaming when the start
	 * intent carries a date.
	 */
	protected void onStart() {
		// so notification stops
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// Id 2 differs from NOTIFY_ID_DOWNLOAD, so the notification of a running download stays.
		mNotificationManager.cancel(2);

		// Returns to the placeholder. A spinner reports only changes of selection, so after this
		// the same profile can be chosen again.
		spinner.setSelection(0);
		handler.post(new Runnable() {
			public void run() {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(DpshowActivity.this
								.getApplicationContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("activityRunning", "yes");
				editor.commit();
			}
		});
		mediaController.setEnabled(false);
		mediaController.hide();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String serviceRunning = prefs.getString("serviceRunning", "no");

		String errorInServ = new String(prefs.getString("errorInService", "no"));
		// After a service error the page returns to idle as if stop had been pressed: live mode,
		// play tag and icon, and unlocked controls.
		if (errorInServ.equals("yes")) {
			Button showButton = (Button) findViewById(R.id.show);
			showButton.setTag(STREAM);
			showButton.setText("LISTEN LIVE");

			stopService(new Intent(activ.getApplicationContext(),
					backgroundService.class));
			ImageButton playButton = (ImageButton) findViewById(R.id.play);
			playButton.setImageResource(R.drawable.play_icon);
			playButton.setTag(PLAY_TAG);
			playButton.setEnabled(true);

			// toggles

			ToggleButton toggle1 = (ToggleButton) findViewById(R.id.toggleButton1);
			ToggleButton toggle2 = (ToggleButton) findViewById(R.id.toggleButton2);
			ToggleButton toggle3 = (ToggleButton) findViewById(R.id.toggleButton3);
			toggle1.setEnabled(true);
			toggle2.setEnabled(true);
			toggle3.setEnabled(true);
			datePicker.setEnabled(true);
			playButton.setEnabled(true);
			Button daybutton = (Button) findViewById(R.id.day_of_week);
			daybutton.setEnabled(true);

		} else if (serviceRunning.equals("yes")) {
			// A service still marked as running is stopped.
			stopService(new Intent(activ.getApplicationContext(),
					backgroundService.class));
		} else {

			// getIntent returns the intent that started the activity, so this repeats for a launch
			// carrying a date the same restore that onNewIntent performs.
			if (getIntent().getIntExtra("dateDay", 0) > 0) {
				ImageButton playButton = (ImageButton) findViewById(R.id.play);
				playButton.setImageResource(R.drawable.stop_icon);
				playButton.setTag(STOP_TAG);
				/*
				 * SHOW button
				 */
				Button showButton = (Button) findViewById(R.id.show);
				showButton.setText("SHOW");
				showButton.setTag(NO_STREAM);

				// toggles
				final ToggleButton toggle1 = (ToggleButton) findViewById(R.id.toggleButton1);
				final ToggleButton toggle2 = (ToggleButton) findViewById(R.id.toggleButton2);
				final ToggleButton toggle3 = (ToggleButton) findViewById(R.id.toggleButton3);
				toggle1.setEnabled(false);
				toggle2.setEnabled(false);
				toggle3.setEnabled(false);
				datePicker.setEnabled(false);

				datePicker = (DatePicker) findViewById(R.id.datePicker1);
				loc = getIntent().getIntExtra("loc", 0);
				dateDay = getIntent().getIntExtra("dateDay", 0);
				dateMonth = getIntent().getIntExtra("dateMonth", 0);
				dateYear = getIntent().getIntExtra("dateYear", 0);
				hour = getIntent().getIntExtra("hour", 0);
				datePicker.init(dateYear, dateMonth - 1, dateDay, dateListen);
				if (hour == 1) {
					toggle1.setChecked(true);
					toggle2.setChecked(false);
					toggle3.setChecked(false);
				} else if (hour == 2) {
					toggle1.setChecked(false);
					toggle2.setChecked(true);
					toggle3.setChecked(false);
				} else {
					toggle1.setChecked(false);
					toggle2.setChecked(false);
					toggle3.setChecked(true);
				}

				String year = Integer.toString(dateYear);
				String month = Integer.toString(dateMonth);
				String day = Integer.toString(dateDay);
				if (day.length() < 2)
					day = new String("0" + day);
				if (month.length() < 2)
					month = new String("0" + month);

				String linkToDP = new String(
						"http://danpatrick.directv.com.edgesuite.net/Podcast/DP-Hr"
								+ hour + "_" + month + "-" + day + "-" + year
								+ "_stream.mp3");
				Intent toService = new Intent();
				toService.setClass(contextForPhone, backgroundService.class);
				toService.putExtra("link", linkToDP);
				toService.putExtra("dateDay", dateDay);
				toService.putExtra("dateYear", dateYear);
				toService.putExtra("dateMonth", dateMonth);
				toService.putExtra("hour", hour);
				toService.putExtra("location", loc);
				toService.putExtra("link", linkToDP);
				dialog = ProgressDialog.show(this, "Loading", "Please wait...",
						true);
				startService(toService);

			}
		}

		super.onStart();
	}

	/**
	 * Goes to the home screen instead of calling super, so the activity is not finished and a
	 * running download continues.
	 */
	public void onBackPressed() {
		Intent setIntent = new Intent(Intent.ACTION_MAIN);
		setIntent.addCategory(Intent.CATEGORY_HOME);
		setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(setIntent);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Turns horizontal flings on the flipper into page changes. Distances are in pixels and speeds
	 * in pixels per second.
	 */
	class MyGestureDetector extends SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling that drifts more than 250 pixels vertically is not treated as a page swipe.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			// A leftward fling, for example from x 400 to x 200 at 900 pixels per second (200 >
			// 120 and 900 > 200), shows the next page sliding in from the right. The mirrored
			// rightward fling shows the previous page.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				flippy.setInAnimation(inFromRightAnimation());
				flippy.setOutAnimation(outToLeftAnimation());
				flippy.showNext();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				flippy.setInAnimation(inFromLeftAnimation());
				flippy.setOutAnimation(outToRightAnimation());
				flippy.showPrevious();
			}
			// Returns the base class result whether or not a page changed.
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		/**
		 * RELATIVE_TO_PARENT 1.0 is one full parent width. Each slide lasts 500 ms and speeds up
		 * as it goes.
		 */
		private Animation inFromRightAnimation() {
			Animation inFromRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, +1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			inFromRight.setDuration(500);
			inFromRight.setInterpolator(new AccelerateInterpolator());
			return inFromRight;
		}

		/**
		 * Moves the current page from its place to one width left.
		 */
		private Animation outToLeftAnimation() {
			Animation outtoLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			outtoLeft.setDuration(500);
			outtoLeft.setInterpolator(new AccelerateInterpolator());
			return outtoLeft;
		}

		/**
		 * Enters from one width left.
		 */
		private Animation inFromLeftAnimation() {
			Animation inFromLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			inFromLeft.setDuration(500);
			inFromLeft.setInterpolator(new AccelerateInterpolator());
			return inFromLeft;
		}

		/**
		 * Leaves to one width right.
		 */
		private Animation outToRightAnimation() {
			Animation outtoRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, +1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			outtoRight.setDuration(500);
			outtoRight.setInterpolator(new AccelerateInterpolator());
			return outtoRight;
		}
	}

	/**
	 * Opens a profile page for the picked name. Position 0 is the placeholder and does nothing,
	 * and any name the chain does not match falls to the last profile.
	 */
	public class MyOnItemSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			if (pos != 0) {

				// open the Twitter profile for the selected entry

				String url = new String("http://www.twitter.com/");
				if (parent.getItemAtPosition(pos).toString().equals(
						"The Dan Patrick Show"))
					url = new String(url + "dpshow");
				else if (parent.getItemAtPosition(pos).toString().equals(
						"Seton"))
					url = new String(url + "HiMyNameIsSeton");
				else if (parent.getItemAtPosition(pos).toString().equals(
						"Paulie"))
					url = new String(url + "PaulPabst");
				else if (parent.getItemAtPosition(pos).toString().equals(
						"Fritzy"))
					url = new String(url + "brooklynfritzy");
				else if (parent.getItemAtPosition(pos).toString().equals(
						"McLovin"))
					url = new String(url + "andrewperloff");
				else if (parent.getItemAtPosition(pos).toString().equals(
						"The Box Score"))
					url = new String(url + "TheBoxscoreShow");
				else if (parent.getItemAtPosition(pos).toString().equals(
						"Casey"))
					url = new String(url + "CaseyGeraghty");
				else
					url = new String(url + "twoadayz");

				// Opens the built URL with the VIEW action.
				Intent browserIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				startActivity(browserIntent);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Plays one bundled clip from raw resources per pick. Any entry name not matched plays
	 * R.raw.play.
	 */
	public class MyAudioClipChangedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Resetting to 0 lets the same clip be picked again. The extra callback this causes
			// has pos 0 and only repeats the reset.
			clip_spinner.setSelection(0);

			if (pos != 0) {
				// A new pick is ignored while a clip is still playing. Otherwise the idle player
				// is released before the picked clip's player replaces it.
				if (!mPlayer.isPlaying()) {
					mPlayer.release();
					if (parent.getItemAtPosition(pos).toString()
							.equals("Stat of The Day")) {
						mPlayer = MediaPlayer.create(DpshowActivity.this,
								R.raw.stat);
						// On completion the finished player is released and a new idle one
						// replaces it, so the next pick's isPlaying check runs on a usable player.
						mPlayer.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
								mPlayer = new MediaPlayer();
							}
						});
						mPlayer.start();
					} else if (parent.getItemAtPosition(pos).toString()
							.equals("Against the Grain")) {
						mPlayer = MediaPlayer.create(DpshowActivity.this,
								R.raw.against);
						mPlayer.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
								mPlayer = new MediaPlayer();
							}
						});
						mPlayer.start();
					} else if (parent.getItemAtPosition(pos).toString()
							.equals("I-Team Report")) {
						mPlayer = MediaPlayer.create(DpshowActivity.this,
								R.raw.iteam);
						mPlayer.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
								mPlayer = new MediaPlayer();
							}
						});
						mPlayer.start();
					} else {
						mPlayer = MediaPlayer.create(DpshowActivity.this,
								R.raw.play);
						mPlayer.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
								mPlayer = new MediaPlayer();
							}
						});
						mPlayer.start();
					}

				}

			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	/**
	 * Copies one podcast URL to a file off the UI thread, publishing a 0 to 100 percentage and
	 * returning null. The name is the weekday, month, day and year joined by dashes, then
	 * HourN.mp3. Unlike the URL, the month and day are not padded here.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... sUrl) {
			// Declared here so that a failed download can close them and remove the file it wrote.
			InputStream input = null;
			OutputStream output = null;
			File written = null;
			try {
				URL url = new URL(sUrl[0]);

				URLConnection connection = url.openConnection();
				connection.connect();
				// The content length is the byte count that the percentage below divides by.
				int fileLength = connection.getContentLength();
				input = new BufferedInputStream(url.openStream());
				// The storage choice stays fixed during the task because both storage toggles are
				// disabled until onPostExecute.
				if (externalToggle.isChecked()) {
					String state = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						File f = new File(
								Environment.getExternalStorageDirectory()
										+ "/TheDanPatrickShow");
						// mkdir creates only the last level, the app's folder under the external
						// storage root.
						if (!(f.isDirectory() && f.exists())) {
							f.mkdir();
						}
						written = new File(
								Environment.getExternalStorageDirectory()
										+ "/TheDanPatrickShow/"
										+ monToSunDownload
										+ "-"
										+ Integer.toString(dateMonthDownload)
										+ "-" + dateDayDownload + "-"
										+ dateYearDownload + "-" + "Hour"
										+ hourDownload + ".mp3");
						output = new FileOutputStream(written);
					} else {
						// Without external media the file goes to the internal files directory,
						// where onPostExecute and the list look for it.
						File dpFolder = getFilesDir();
						File dpFile = new File(dpFolder, monToSunDownload
								+ "-" + Integer.toString(dateMonthDownload)
								+ "-" + dateDayDownload + "-" + dateYearDownload
								+ "-" + "Hour" + hourDownload + ".mp3");
						written = dpFile;
						// MODE_WORLD_READABLE lets an outside player read the file when the list
						// opens it through a file: Uri.
						output = openFileOutput(dpFile.getName(), Context.MODE_WORLD_READABLE);
					}

				} else {
					// getFileStreamPath gives the File that openFileOutput writes for that name,
					// so written can be deleted if the copy fails.
					written = getFileStreamPath(monToSunDownload + "-"
							+ Integer.toString(dateMonthDownload) + "-"
							+ dateDayDownload + "-" + dateYearDownload + "-"
							+ "Hour" + hourDownload + ".mp3");
					output = openFileOutput(written.getName(),
							Context.MODE_WORLD_READABLE);
				}
				// Copies in 1024-byte chunks until the end of the stream or a cancel. The cancel
				// flag is checked after each read.
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1 && (!cancel)) {
					total += count;
					// total is a long, so total * 100 does not overflow on large files. For
					// example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50. The
					// percentage matches mProgressDialog's maximum of 100. getContentLength()
					// returns -1 when the length is unknown. A length of 0 makes this division
					// throw, and the catch below removes the partly written file.
					publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				// After a cancel, the partly written file is removed: from the internal files
				// directory when it was written there, else from the external folder. Both returns
				// and the normal fall-through yield null.
				if (cancel) {
					String listItemName = monToSunDownload + "-"
							+ Integer.toString(dateMonthDownload) + "-"
							+ dateDayDownload + "-" + dateYearDownload + "-"
							+ "Hour" + hourDownload + ".mp3";
					File dpFile = new File(getFilesDir(), listItemName);
					if (dpFile.equals(written) && deleteFile(listItemName)) {
						return null;
					}
					File f = new File(
							Environment.getExternalStorageDirectory()
									+ "/TheDanPatrickShow/" + listItemName);
					if (f.exists()) {
						f.delete();
						return null;
					}

				}
			} catch (Exception e) {
				// A download that fails partway, such as on a dropped connection, is closed and its
				// file removed, so onPostExecute reports it as not available instead of listing it.
				try {
					// written is always set before output opens, so it exists whenever output is
					// non-null.
					if (output != null) {
						output.close();
						written.delete();
					}
					if (input != null)
						input.close();
				} catch (Exception closing) {
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground.
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Runs on the UI thread with the latest percentage.
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String returnedFromBackground) {
			// On the UI thread, this dismisses the progress dialog, removes the notification and
			// unlocks the controls, then either records the file or handles a cancel.
			mProgressDialog.dismiss();
			mNotificationManager.cancel(NOTIFY_ID_DOWNLOAD);

			downloading = false;
			downloadButton.setImageResource(R.drawable.down_icon);
			daybuttonDownload.setEnabled(true);
			externalToggle.setEnabled(true);
			internalToggle.setEnabled(true);
			hourOneToggle.setEnabled(true);
			hourTwoToggle.setEnabled(true);
			hourThreeToggle.setEnabled(true);
			datePickerDownload.setEnabled(true);
			allHoursToggle.setEnabled(true);
			cancelButton.setVisibility(View.INVISIBLE);
			cancelButton.setEnabled(false);
			if (!cancel) {
				// Rebuilds the name from the still-locked download fields and looks for it
				// internally, then externally. A new name goes to the top of the list, and
				// contains keeps a re-download from adding it twice. No file in either place is
				// reported with a toast.
				String filename = new String(monToSunDownload + "-"
						+ Integer.toString(dateMonthDownload) + "-"
						+ dateDayDownload + "-" + dateYearDownload + "-"
						+ "Hour" + hourDownload + ".mp3");
				File dpFile = new File(getFilesDir(), filename);
				if (dpFile.exists()) {
					if (!fileNamesArrayList.contains(filename))
						fileNamesArrayList.add(0, filename);
					fileAdapter.notifyDataSetChanged();
					// ACTION_MEDIA_MOUNTED for the external storage root asks the media scanner to
					// rescan, so players can find the new file.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
							.parse("file://"
									+ Environment
											.getExternalStorageDirectory())));
				} else {
					File f = new File(
							Environment.getExternalStorageDirectory()
									+ "/TheDanPatrickShow/" + filename);
					if (f.exists()) {
						if (!fileNamesArrayList.contains(filename))
							fileNamesArrayList.add(0, filename);
						fileAdapter.notifyDataSetChanged();
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://"
										+ Environment
												.getExternalStorageDirectory())));

					} else {
						Toast.makeText(getApplicationContext(),
								"Podcast not available yet or No connection",
								Toast.LENGTH_LONG).show();
					}
				}

				// All hours: finishing hour 1 gives 2 and finishing hour 2 gives 3, and each
				// starts the next task. After hour 3 the value becomes 4 and the chain ends. A
				// missing hour shows its toast and the chain goes on.
				if (allHoursToggle.isChecked()) {
					hourDownload++;
					if (hourDownload < 4) {

						downloadNextAllHours();
					}
				}
			} else {
				if(allHoursToggle.isChecked()){
					// A cancel ends the chain. Setting 4 makes the next press start all hours
					// again from hour 1.
					hourDownload = 4;
				}
				// Cleared so that the next download is not stopped at once.
				cancel = false;
			}

		}
	}

	/**
	 * Starts the download for the current hourDownload with the same steps the download button
	 * takes. onPostExecute calls it on the UI thread.
	 */
	private void downloadNextAllHours() {
		downloadButton.setImageResource(R.drawable.save_icon);

		String year = Integer.toString(dateYearDownload);
		String month = Integer.toString(dateMonthDownload);
		String day = Integer.toString(dateDayDownload);
		if (day.length() < 2)
			day = new String("0" + day);
		if (month.length() < 2)
			month = new String("0" + month);

		// For hourDownload 3, month 12 and day 9, the file part is DP-Hr3_12-09- followed by the
		// four-digit year.
		String linkToDP = new String(
				"http://danpatrick.directv.com.edgesuite.net/Podcast/DP-Hr"
						+ hourDownload + "_" + month + "-" + day + "-" + year
						+ "_stream.mp3");

		notification.tickerText = "Downloading Podcast....";
		CharSequence contentTitle = "The Dan Patrick Show";
		CharSequence contentText = "Downloading Podcast...";
		Context context = getApplicationContext();
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		mNotificationManager.notify(NOTIFY_ID_DOWNLOAD, notification);

		daybuttonDownload.setEnabled(false);
		externalToggle.setEnabled(false);
		internalToggle.setEnabled(false);
		hourOneToggle.setEnabled(false);
		hourTwoToggle.setEnabled(false);
		hourThreeToggle.setEnabled(false);
		datePickerDownload.setEnabled(false);
		allHoursToggle.setEnabled(false);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setEnabled(true);
		downloading = true;
		downloadFile = new DownloadFile();
		downloadFile.execute(linkToDP);

	}

	/**
	 * Reorders fileNamesArrayList newest first, by date and then hour, with a selection sort. Each
	 * pass finds the latest remaining name, appends it to temp and removes it from both lists, so
	 * n names take n passes over a shrinking list.
	 */
	private void sortList() {
		ArrayList<String> temp = new ArrayList<String>();
		ArrayList<String> temp2 = new ArrayList<String>(fileNamesArrayList);
		String max = new String(fileNamesArrayList.get(0));
		// day is the index where the month starts: the weekday prefix length plus one. For
		// Fri-3-2-YYYY-Hour1.mp3 it is 4, so the parse gives month 3, day 2 and then the
		// four-digit year.
		int day = max.substring(0, max.indexOf('-')).length() + 1;
		String monthS = max.substring(0 + day, max.indexOf('-', day));
		String dayS = max.substring(monthS.length() + day + 1,
				max.indexOf('-', monthS.length() + day + 1));
		String yearS = max.substring(dayS.length() + day + 2 + monthS.length(),
				max.indexOf('-', dayS.length() + day + 2 + monthS.length()));
		// The hour is the digit five characters from the end, just before .mp3. Subtracting 48,
		// the code of '0', turns '1' into 1, so only one-digit hours parse this way.
		int hour = max.charAt(max.length() - 5) - 48;
		int maxHour = hour;
		int maxMonth = Integer.parseInt(monthS);
		int maxDay = Integer.parseInt(dayS);
		int maxYear = Integer.parseInt(yearS);
		while (temp2.size() > 0) {
			// Each pass starts with the first remaining name as the current latest.
			max = temp2.get(0);
			day = max.substring(0, max.indexOf('-')).length() + 1;
			 monthS = max.substring(0 + day, max.indexOf('-', day));
			 dayS = max.substring(monthS.length() + day + 1,
					max.indexOf('-', monthS.length() + day + 1));
			 yearS = max
					.substring(dayS.length() + day + 2 + monthS.length(),
							max.indexOf('-', dayS.length() + day + 2
									+ monthS.length()));
			 maxHour = max.charAt(max.length() - 5) - 48;
			 maxMonth = Integer.parseInt(monthS);
			 maxDay = Integer.parseInt(dayS);
			 maxYear = Integer.parseInt(yearS);

			for (int x = 0; x < temp2.size(); x++) {
				String next = temp2.get(x);
				day = next.substring(0, next.indexOf('-')).length() + 1;
				monthS = next.substring(0 + day, next.indexOf('-', day));
				dayS = next.substring(monthS.length() + day + 1,
						next.indexOf('-', monthS.length() + day + 1));
				yearS = next.substring(dayS.length() + day + 2
						+ monthS.length(), next.indexOf('-', dayS.length()
						+ day + 2 + monthS.length()));
				hour = next.charAt(next.length() - 5) - 48;
				int nextMonth = Integer.parseInt(monthS);
				int nextDay = Integer.parseInt(dayS);
				int nextYear = Integer.parseInt(yearS);
				// A candidate replaces the current max when its date, compared year, then month,
				// then day, is later. For example, 2-5-2012 replaces 1-20-2012. When the date is
				// the same, the higher or equal hour wins. When several entries tie, the last one
				// scanned is kept.
				if (nextYear * 10000 + nextMonth * 100 + nextDay >= maxYear * 10000
						+ maxMonth * 100 + maxDay) {
					if (nextYear == maxYear && nextMonth == maxMonth
							&& nextDay == maxDay && hour >= maxHour) {
						max = new String(next);
						maxHour = hour;
						maxMonth = nextMonth;
						maxDay = nextDay;
						maxYear = nextYear;
					} else if (nextYear * 10000 + nextMonth * 100 + nextDay > maxYear
							* 10000 + maxMonth * 100 + maxDay) {
						max = new String(next);
						maxHour = hour;
						maxMonth = nextMonth;
						maxDay = nextDay;
						maxYear = nextYear;
					}
				}
			}
			// remove(Object) drops the first equal string, so duplicate names still come out one
			// per pass.
			temp.add(new String(max));
			temp2.remove(new String(max));
			fileNamesArrayList.remove(new String(max));
		}
		// put temp back into filenamesarraylist
		while (temp.size() > 0) {
			// The list is empty after the passes; refilling it from temp keeps the newest-first
			// order.
			fileNamesArrayList.add(temp.remove(0));
		}

	}

	/**
	 * The static getters return state from the most recently created activity. All except handler
	 * are null until its onCreate has run.
	 */
	public static Context getContext() {
		return contextForPhone;
	}

	public static Activity getActivity() {
		return activ;
	}

	public static MediaController getMedCont() {
		return mediaController;
	}

	public static Handler getHandle() {
		return handler;
	}

	/**
	 * Needs onCreate to have run, since dialog is null before then.
	 */
	public static void stopDialog() {
		if (dialog.isShowing())
			dialog.dismiss();
	}

	public static void startDialog() {
		// Replaces the static dialog with a new one shown over the stored activity.
		dialog = ProgressDialog.show(activ, "Loading", "Please wait...", true);
	}
	
	public static void hourPlus(){
		// Raises the static hour by one without updating the hour toggles.
		hour++;
	}

	/**
	 * Returns true only when PackageManager knows the package.
	 */
	private boolean isCallable(String packageName) {
		// getPackageInfo throws NameNotFoundException for an unknown package. GET_ACTIVITIES also
		// requests the package's activity list, which this check does not use.
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

}

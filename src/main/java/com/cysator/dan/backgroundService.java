/*
 * Streams an episode URL in a Service. onStartCommand reads the location, link and date/hour
 * extras, then builds a MediaPlayer with onPrep, onComp and medOnErr listeners. It prepares the
 * player asynchronously, goes foreground with an ongoing notification and posts
 * serviceRunning="yes". The player, handler, context and hour are static so other classes reach
 * them through the getters, which return null until onCreate and onStartCommand have run.
 * onDestroy reads the newPlay, errorInService and serviceRunning preferences to decide which flags
 * to clear, and whether to relaunch DpshowActivity with the current position and date.
 */
package com.cysator.dan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.IOException;

public class backgroundService extends Service {
	private String linkToDP;
	/**
	 * Static so plusHour, called from onComp, can advance it. It is the hour put into the relaunch
	 * intent in onDestroy.
	 */
	private static int hour;
	private int dateDay,dateMonth,dateYear,currentLoc;
	private String isNewPlay;
	private static NotificationManager mNotificationManager;
	private static final int NOTIFY_ID=2;
	private static Notification notification;
	private static PendingIntent contentIntent;
	private static Intent notificationIntent;
	private static Service holderServ;
	private static MediaPlayer dp;
	private static Context servContext;
	/**
	 * Shared with medPlayCont and onComp through getHandle, so all their preference writes are
	 * queued on this one handler.
	 */
	private static Handler handler = new Handler();
	
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	
	@Override
	public void onCreate(){
		servContext = this;
		holderServ = this;
		
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) getSystemService(ns);
		
		//Prepares notification
		int icon = R.drawable.playing_icon;
		CharSequence tickerText = "The Dan Patrick Show is playing...";
		long when = System.currentTimeMillis();
		// Built here but shown only by startForeground in onStartCommand, after setLatestEventInfo
		// fills in its text.
		notification = new Notification(icon,tickerText,when);
	
		notificationIntent = 
			new Intent(this,DpshowActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code NOTIFY_ID, so
		// taps always carry this intent.
		contentIntent = 
			PendingIntent.getActivity(this, NOTIFY_ID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// Ongoing flag: the user cannot clear the notification while playback runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
	}
	
	@Override
	public void onDestroy(){	
		// From here on, MyPhoneReceiver no longer pauses playback on calls.
		MyPhoneReceiver.setServiceOn("no");
		
		mNotificationManager.cancel(NOTIFY_ID);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getServ());
		// The flags are read now, before the posted runnables remove them, so the branch below
		// depends on their state at destroy time.
		isNewPlay = new String(prefs.getString("newPlay", "no"));
		String errorInServ = new String(prefs.getString("errorInService", "no"));
		String servRunning = new String(prefs.getString("serviceRunning", "no"));
		
			// After a failed start, all three flags are cleared, the player is released and the
			// activity is not relaunched.
			if(errorInServ.equals("yes")){
				dp.release();
		
				handler.post(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getServ().getApplicationContext());
	    	    	prefs.edit().remove("errorInService").commit();
	    	    }
	    	});

			if(servRunning.equals("yes")){
				handler.post(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getServ());
		    	    	SharedPreferences.Editor editor = prefs.edit();
		    	    	editor.remove("serviceRunning");
		    	    	editor.commit();
		    	    }
		    	});
			}
			
			if(isNewPlay.equals("yes")){
				handler.post(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getServ().getApplicationContext());
		    	    	prefs.edit().remove("newPlay").commit();
		    	    }
		    	});
			}
		}else{
			// Normal stop with no new play pending: clear serviceRunning and reopen the activity
			// with the player's position, date and hour.
			if(isNewPlay.equals("no")){
				handler.post(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getServ());
		    	    	SharedPreferences.Editor editor = prefs.edit();
		    	    	editor.remove("serviceRunning");
		    	    	editor.commit();
		    	    	Intent intent = new Intent(backgroundService.this, DpshowActivity.class);
		    	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	    	
		    	    	// The position must be read before dp.release() two lines below; after
		    	    	// release the player cannot report it.
		    	    	intent.putExtra("loc", dp.getCurrentPosition());
		    	    	intent.putExtra("dateDay", dateDay);
		    	    	intent.putExtra("dateMonth", dateMonth);
		    	    	intent.putExtra("dateYear", dateYear);
		    	    	intent.putExtra("hour", hour);
		    	    	
		    	    	startActivity(intent);
		    	    	dp.release();
		    	    }
		    	});
			}else{
			// A new play is pending: clear both flags and release the player without relaunching
			// the activity.
			handler.post(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getServ());
	    	    	prefs.edit().remove("newPlay").remove("serviceRunning").commit();
	    	    	dp.release();
	    	    }
	    	});
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		
		Bundle extras = intent.getExtras();
		// With no extras, nothing is set up and no player is created.
		if(extras != null){
			currentLoc = extras.getInt("location");
			linkToDP = extras.getString("link");
			
			dateDay = extras.getInt("dateDay");
			dateMonth = extras.getInt("dateMonth");
			dateYear = extras.getInt("dateYear");
			hour = extras.getInt("hour");
			
		    // A new player for each start; the static dp then points at it for getServDP and the
		    // phone receiver path.
		    dp = new MediaPlayer();
			
		    dp.setOnPreparedListener(new onPrep(DpshowActivity.getMedCont(), DpshowActivity.getActivity(),currentLoc));
			
			// onComp gets the hour and date so it can build the next hour's stream itself when
			// this one ends.
			dp.setOnCompletionListener(new onComp(hour,dateDay,dateYear,dateMonth,DpshowActivity.getActivity()));
			
			dp.setOnErrorListener(new medOnErr(getApplicationContext()));
			
			//Grabs wakelock for this service to keep CPU on if the screen is off
			dp.setWakeMode(this,PowerManager.PARTIAL_WAKE_LOCK);
			try {			    
				dp.setDataSource(linkToDP);
		    	// prepareAsync() returns at once: onPrep plays the stream once it is ready, and
		    	// medOnErr reports a stream that fails.
		    	dp.prepareAsync();
		    	
		    	notification.tickerText = "The Dan Patrick Show is playing....";
		        CharSequence contentTitle = "The Dan Patrick Show";
		        CharSequence contentText = "The Dan Patrick Show is playing...";
		        Context context = DpshowActivity.getContext();
		        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		        // Foreground and serviceRunning are entered once the stream is being prepared;
		        // medOnErr leaves the foreground if it fails.
		        startForeground(NOTIFY_ID, notification);
		        
		        // serviceRunning="yes" is what lets MyPhoneReceiver pause on calls and makes
		        // onDestroy clear the flag.
		        handler.post(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getServ());
		    	    	SharedPreferences.Editor editor = prefs.edit();
		    	    	editor.putString("serviceRunning","yes");
		    	    	editor.commit();
		    	    }
		    	});
		        
				
			}catch (IOException e) {
				
				// setDataSource failed, so startForeground was never reached. errorInService makes
				// onDestroy take the error branch, and the play button is re-enabled for a retry.
				handler.post(new Runnable() {
		    	    @Override
		    	    public void run() {
		    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getServ().getApplicationContext());
		    	    	SharedPreferences.Editor editor = prefs.edit();
		    	    	editor.putString("errorInService", "yes");
		    	    	editor.commit();
		    	    	DpshowActivity.stopDialog();
		    	    	
		    	    	CharSequence text = "Podcast not available yet or No connection";
		    	    	int duration = Toast.LENGTH_LONG;

		    	    	Toast toast = Toast.makeText(getApplicationContext(), text, duration);
		    	    	toast.show();
		    	    	
		    	    	mNotificationManager.cancel(NOTIFY_ID);
		    	    	
		    	    	ImageButton tmpPlay = (ImageButton) DpshowActivity.getActivity().findViewById(R.id.play);
		    	    	tmpPlay.setEnabled(true);
		    	    }
		    	});
			}
		}
		
		//Make sure it is not recreated
		return START_NOT_STICKY;
	}
	
	public static Context getServContext(){
		return servContext;
	}
	
	public static Service getServ(){
		
		return holderServ;
	}
	
	/**
	 * Keeps this hour in step with onComp's own copy. For example, start at hour 1: on completion
	 * onComp moves to 2 and calls this, so a later relaunch passes hour 2.
	 */
	public static void plusHour(){
		hour++;
	}
	
	public static Handler getHandle(){
		return handler;
	}
	
	/**
	 * Null until onStartCommand has run with extras.
	 */
	public static MediaPlayer getServDP(){
		return dp;
	}
}

/*
 * Moves playback through hours 1, 2 and 3 when a stream finishes. It builds the next hour's stream
 * URL from the stored date, padding month and day to two digits, then resets the same player and
 * prepares it asynchronously with a new onPrep. When the "activityRunning" preference is "yes", it
 * also hides or disables the activity's media controller, advances its hour, shows its dialog and
 * checks the toggle for the new hour. Otherwise only the player is handled. At hour 3 nothing is
 * reset or loaded. A failed load shows a toast and posts errorInService="yes".
 */
package com.cysator.dan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;

public class onComp implements MediaPlayer.OnCompletionListener {
	
	/**
	 * hour is a local copy; each step also calls backgroundService.plusHour so the service's copy
	 * matches.
	 */
	private int hour,dateDay,dateYear,dateMonth;
	private Activity activ;
	private View toggle1,toggle2,toggle3;
	
	public onComp(int hour, int day,int year, int month, Activity act){
		dateDay = day;
		dateYear = year;
		dateMonth = month;
		activ = act;
		this.hour = hour;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activ.getApplicationContext());
		String running = prefs.getString("activityRunning", "no");

		// The toggle views are looked up only when the activity runs at construction time;
		// otherwise they stay null.
		if(running.equals("yes")){
			toggle1 = DpshowActivity.getActivity().findViewById(R.id.toggleButton1);
			toggle2 = DpshowActivity.getActivity().findViewById(R.id.toggleButton2);
			toggle3 = DpshowActivity.getActivity().findViewById(R.id.toggleButton3);
		}
	}

	@Override
	public void onCompletion(MediaPlayer dp) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activ.getApplicationContext());
		String running = prefs.getString("activityRunning", "no");
		
		
		if(running.equals("yes")){
		try{
			// Hour 3 is the last: the player is neither reset nor reloaded, so playback simply
			// ends.
			if(hour!=3){
				if(DpshowActivity.getMedCont().isShowing()){
    	    		DpshowActivity.getMedCont().hide();
    	    		DpshowActivity.hourPlus();
    	    	}else{
    	    		DpshowActivity.getMedCont().setEnabled(false);
    	    		DpshowActivity.hourPlus();
    	    	}
				
				DpshowActivity.startDialog();
				dp.reset();
			}
    
			// For example, hour 1 becomes 2, and dateDay 5 with dateMonth 7 gives "07-05" in the
			// file name of the hour-2 stream.
			if(hour==1){
				hour++;
				backgroundService.plusHour();
				ToggleButton rbTemp1 = (ToggleButton) toggle1;
				rbTemp1.setChecked(false);
				ToggleButton rbTemp2 = (ToggleButton) toggle2;
				rbTemp2.setChecked(true);
				ToggleButton rbTemp3 = (ToggleButton) toggle3;
				rbTemp3.setChecked(false);
				
    	    	String year = Integer.toString(dateYear);
    	    	String month = Integer.toString(dateMonth);
    	    	String day = Integer.toString(dateDay);
    	    	
    	    	// One leading zero is enough, since only values 1 to 9 have a single digit.
    	    	if(day.length()<2){
    	    		day = new String("0"+day);
    	    	}
    	    	if(month.length()<2){
    	    		month = new String("0"+month);
    	    	}
    	    	
				String linkToDP = "http://danpatrick.directv.com.edgesuite.net/Podcast/DP-Hr"+hour+"_"+month+"-"+day+"-"+year+"_stream.mp3";
				
				dp.setWakeMode(backgroundService.getServContext(),PowerManager.PARTIAL_WAKE_LOCK);
				// Passes location 0 where onStartCommand passes the requested location.
				dp.setOnPreparedListener(new onPrep(DpshowActivity.getMedCont(),activ,0));
				
				dp.setDataSource(linkToDP);
	
    	    	dp.prepareAsync();
				
				
			}else if(hour==2){
				hour++;
				backgroundService.plusHour();
				ToggleButton rbTemp2 = (ToggleButton) toggle2;
				rbTemp2.setChecked(false);
				ToggleButton rbTemp1 = (ToggleButton) toggle1;
				rbTemp1.setChecked(false);
				ToggleButton rbTemp3 = (ToggleButton) toggle3;
				rbTemp3.setChecked(true);
				
    	    	String year = Integer.toString(dateYear);
    	    	String month = Integer.toString(dateMonth);
    	    	String day = Integer.toString(dateDay);
    	    	
    	    	if(day.length()<2){
    	    		day = new String("0"+day);
    	    	}
    	    	if(month.length()<2){
    	    		month = new String("0"+month);
    	    	}
    	    	
				String linkToDP = "http://danpatrick.directv.com.edgesuite.net/Podcast/DP-Hr"+hour+"_"+month+"-"+day+"-"+year+"_stream.mp3";
				
				dp.setWakeMode(backgroundService.getServContext(),PowerManager.PARTIAL_WAKE_LOCK);
				dp.setOnPreparedListener(new onPrep(DpshowActivity.getMedCont(),activ,0));
				
				dp.setDataSource(linkToDP);
	
    	    	dp.prepareAsync();
			}
		}catch (IOException e) {
			DpshowActivity.stopDialog();
			CharSequence text = "Podcast not available yet or No connection";
	    	int duration = Toast.LENGTH_LONG;

	    	Toast toast = Toast.makeText(activ, text, duration);
	    	toast.show();
	    	
	    	backgroundService.getHandle().post(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activ);
	    	    	SharedPreferences.Editor editor = prefs.edit();
	    	    	editor.putString("errorInService",  "yes");
	    	    	editor.commit();
	    	    	ImageButton tmpPlay = (ImageButton) DpshowActivity.getActivity().findViewById(R.id.play);
	    	    	tmpPlay.setEnabled(true);
	    	    }
	    	});
		}
		}else{
			
			// Activity not running: same hour sequence, but no controller, dialog or toggle
			// updates, and onPrep gets only the activity.
			if(hour!=3){
				dp.reset();
			}
    
			if(hour==1){
				hour++;
				backgroundService.plusHour();
				
    	    	String year = Integer.toString(dateYear);
    	    	String month = Integer.toString(dateMonth);
    	    	String day = Integer.toString(dateDay);
    	    	
    	    	if(day.length()<2){
    	    		day = new String("0"+day);
    	    	}
    	    	if(month.length()<2){
    	    		month = new String("0"+month);
    	    	}
    	    	
				String linkToDP = "http://danpatrick.directv.com.edgesuite.net/Podcast/DP-Hr"+hour+"_"+month+"-"+day+"-"+year+"_stream.mp3";
				
				dp.setOnPreparedListener(new onPrep(activ));
				try{
					dp.setDataSource(linkToDP);
	
			    	dp.prepareAsync();
			    	// Here wake mode is set after prepareAsync, unlike the running branch, which
			    	// sets it first.
			    	dp.setWakeMode(backgroundService.getServContext(),PowerManager.PARTIAL_WAKE_LOCK);
				}catch (IOException e) {
					CharSequence text = "Podcast not available yet or No connection";
			    	int duration = Toast.LENGTH_LONG;

			    	Toast.makeText(activ, text, duration).show();
			    	
			    	// Posted like the service's own writes, so the error flag is committed on the
			    	// shared handler.
			    	backgroundService.getHandle().post(new Runnable() {
			    	    @Override
			    	    public void run() {
			    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(backgroundService.getServ().getApplicationContext());
			    	    	SharedPreferences.Editor editor = prefs.edit();
			    	    	editor.putString("errorInService",  "yes");
			    	    	editor.commit();
			    	    }
			    	});
				}
				
			}else if(hour==2){
				// Hour 2 becomes 3, the last hour; its completion later hits the hour-3 case and
				// stops.
				hour++;
				backgroundService.plusHour();
				
    	    	String year = Integer.toString(dateYear);
    	    	String month = Integer.toString(dateMonth);
    	    	String day = Integer.toString(dateDay);
    	    	
    	    	if(day.length()<2){
    	    		day = new String("0"+day);
    	    	}
    	    	if(month.length()<2){
    	    		month = new String("0"+month);
    	    	}
    	    	
				String linkToDP = "http://danpatrick.directv.com.edgesuite.net/Podcast/DP-Hr"+hour+"_"+month+"-"+day+"-"+year+"_stream.mp3";
				
				dp.setOnPreparedListener(new onPrep(activ));
				try{
					dp.setDataSource(linkToDP);
	
			    	dp.prepareAsync();
			    	dp.setWakeMode(backgroundService.getServContext(),PowerManager.PARTIAL_WAKE_LOCK);
				}catch (IOException e) {
					CharSequence text = "Podcast not available yet or No connection";
			    	int duration = Toast.LENGTH_LONG;

			    	Toast.makeText(activ, text, duration).show();
			    	
			    	backgroundService.getHandle().post(new Runnable() {
			    	    @Override
			    	    public void run() {
			    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(backgroundService.getServ().getApplicationContext());
			    	    	SharedPreferences.Editor editor = prefs.edit();
			    	    	editor.putString("errorInService",  "yes");
			    	    	editor.commit();
			    	    }
			    	});
				}
			}
		}
	}

}

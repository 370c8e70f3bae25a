/*
 * Pauses playback when a phone call starts ringing or is answered. This happens only while
 * setServiceOn has marked the service as on and the "serviceRunning" preference reads "yes". The
 * pause is posted to the receiver's Handler and goes through the controller that
 * onPrep.getMedPlayCont() returns.
 */
package com.cysator.dan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class MyPhoneReceiver extends BroadcastReceiver {

	  /**
	   * Static, so the value outlives each short-lived receiver instance. Only setServiceOn
	   * changes it, and backgroundService.onDestroy sets it back to "no".
	   */
	  private static String running = "no";
	  private Handler handler = new Handler();

	    @Override
	    public void onReceive(Context context, Intent intent) {

	    	Bundle extras = intent.getExtras();
	        if (extras != null){
	            String state = extras.getString(TelephonyManager.EXTRA_STATE);

	            if(running.equals("yes")){
	            	   // Only ringing and off-hook trigger a pause; the idle state at the end of a
	            	   // call is ignored.
	            	   if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

	            		   handler.post(new Runnable() {
	                    	    @Override
	                    	    public void run() {
	                    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(backgroundService.getServContext().getApplicationContext());
	                    	    	String notPaused = prefs.getString("serviceRunning", "no");
	                    			
	                    	    	if(notPaused.equals("yes")){
	                    	    		onPrep.getMedPlayCont().pause();
	                    	    	}
	                    	    }
	                    	});
	    	   }
	    	}
	    }
	}
	    
	public static void setServiceOn(String x){
		running = new String(x);
	}
}

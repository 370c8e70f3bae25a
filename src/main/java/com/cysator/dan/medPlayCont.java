/*
 * Adapts a MediaPlayer to MediaController's control interface, passing transport and position
 * calls straight to it. start and pause also keep a "paused" preference in step. That write is
 * posted to backgroundService's handler, so it runs after the player call returns. Buffer
 * percentage is fixed at 0, and pausing and seeking both ways are always allowed.
 */
package com.cysator.dan;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.MediaController;

public class medPlayCont implements MediaController.MediaPlayerControl {

	/**
	 * Bound once in the constructor; every method acts on this player.
	 */
	private MediaPlayer dp;
	
	public medPlayCont(MediaPlayer playa){
		dp = playa;
	}
	
	@Override
	public void start() {
		backgroundService.getHandle().post(new Runnable() {
    	    @Override
    	    public void run() {
    	    	// The preference read runs on the handler, so getServ() must be non-null by then,
    	    	// that is, after the service's onCreate.
    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(backgroundService.getServ().getApplicationContext());
    	    	//Clears the paused flag if it is set
    			if(prefs.getString("paused", "no").equals("yes")){
    				SharedPreferences.Editor editor = prefs.edit();
    				editor.remove("paused");
    				editor.commit();
    			}
    	    }
    	});
		
		dp.start();
	}

	@Override
	public void pause() {
		backgroundService.getHandle().post(new Runnable() {
    	    @Override
    	    public void run() {
    	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(backgroundService.getServ().getApplicationContext());
    	    	//Sets the paused flag if it is not set yet
    			if(!prefs.getString("paused", "no").equals("yes")){
    				SharedPreferences.Editor editor = prefs.edit();
    				editor.putString("paused", "yes");
    				editor.commit();
    			}
    	    }
    	});
		
		dp.pause();
	}

	@Override
	public int getDuration() {
		return dp.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return dp.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		dp.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return dp.isPlaying();
	}

	@Override
	public int getAudioSessionId() {
		return dp.getAudioSessionId();
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

}

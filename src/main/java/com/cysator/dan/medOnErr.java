package com.cysator.dan;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class medOnErr implements MediaPlayer.OnErrorListener {
	private Context activ;
	
	public medOnErr(Context act){
		activ=act;
	}

	@Override
	public boolean onError(MediaPlayer dp, int what, int extra) {
		CharSequence text = "Podcast not available yet or No connection";
    	int duration = Toast.LENGTH_LONG;

    	Toast toast = Toast.makeText(activ, text, duration);
    	toast.show();
    	
    	// As when a stream fails to load: errorInService makes the service skip its relaunch on
    	// destroy, the notification goes and the play button is re-enabled for a retry.
    	PreferenceManager.getDefaultSharedPreferences(activ).edit().putString("errorInService", "yes").commit();
    	backgroundService.getServ().stopForeground(true);
    	DpshowActivity.stopDialog();
    	DpshowActivity.getActivity().findViewById(R.id.play).setEnabled(true);
		
		// Returning true marks the error handled, so the completion listener is not called
		// afterwards.
		return true;
	}

}

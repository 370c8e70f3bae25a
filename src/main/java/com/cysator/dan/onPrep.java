package com.cysator.dan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.MediaController;

/**
 * Once the player is prepared, either hooks it to the activity's shared media controller or, with
 * no activity running, just plays it.
 */
public class onPrep implements MediaPlayer.OnPreparedListener
{
    private MediaPlayer mediaPlayer;
    private int seekPosition;
	private Activity controlView;
	private String activityRunning;
	/**
	 * Static, so it holds the control from the latest prepare that found the activity running; it
	 * stays null until then.
	 */
	private static MediaController.MediaPlayerControl mediaPlayControl;
	
    public onPrep(Activity view)
	{
		
		controlView = view;
		// -1 marks that there is no saved position to resume from.
		seekPosition = -1;
	}
    
	public onPrep(MediaController mediaController, Activity view, int currentPosition)
	{
		
		controlView = view;
		seekPosition = currentPosition;
	}

	@Override
	public void onPrepared(MediaPlayer prepared) 
	{
		
		mediaPlayer = prepared;
	    MyPhoneReceiver.setServiceOn("yes");
	    
	    DpshowActivity.getHandle().post(new Runnable()
	    {
			public void run()
			{
				//get whether activity is running or not
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(backgroundService.getServ().getApplicationContext());
				// A missing preference reads as "no", which takes the background-only branch.
				activityRunning = prefs.getString("activityRunning", "no");
				//if the activity is running
				if(activityRunning.equals("yes"))
				{
					//get the media controller ready
					mediaPlayControl = new medPlayCont(mediaPlayer);
					DpshowActivity.getMedCont().setMediaPlayer(mediaPlayControl);
					DpshowActivity.getMedCont().setAnchorView(controlView.findViewById(R.id.main_view));
					//if playback is at the end
	                if (mediaPlayer.getDuration() == mediaPlayer.getCurrentPosition())
	                { 
	                	// The -1 marker seeks to the start here as well.
	                	mediaPlayer.seekTo(Math.max(seekPosition, 0));
	                }
	                //otherwise continue from the saved position
	                else
	                {
	                	// Turn the -1 marker into 0 so the seek below lands at the start.
	                	if (seekPosition == -1)
		                {
	                		
		                	seekPosition = 0;
		                }
	                	
	                	//seek and play on the background service's handler
	                	backgroundService.getHandle().post(new Runnable() 
	                	{
	            			public void run() 
	            			{
	            				
	            				// Start, then pause at once if the user had paused, so the player
	            				// sits ready at the saved position.
	            				mediaPlayer.seekTo(seekPosition);
                	    	    mediaPlayer.start();
	            				//check to see whether or not user paused the joke before it ended
	            				SharedPreferences prefs = 
	            						PreferenceManager.getDefaultSharedPreferences(backgroundService.getServ().getApplicationContext());
	            				String thePaused = prefs.getString("paused", "no");
	            				//if it was paused, then pause it
	            				if (thePaused.equals("yes"))
	            				{
	            					mediaPlayer.pause();
	            				}
	            				
	            			}
	            		});
	                	
	                	
		            }
	                //enable the media controller and the play button
	                DpshowActivity.getHandle().post(new Runnable()
	        	    {
	        			// Posted again, so the UI is enabled only after the current runnable has
	        			// finished.
	        			public void run()
	        			{
	        				
	        				 //enable the media controller
		        			DpshowActivity.getMedCont().setEnabled(true);
		        			//get rid of progress dialog
		        			DpshowActivity.stopDialog();
		        			//show media controller
		        			DpshowActivity.getMedCont().show(10000);
		        			//enable the play button
		        			ImageButton playButton = (ImageButton) controlView.findViewById(R.id.play);
		        			playButton.setEnabled(true);
	        			}
	        	    });
				}
				//the activity is not running
				else
				{
					//set position
					if (seekPosition > 0)
					{
						// Both 0 and -1 skip the seek.
						mediaPlayer.seekTo(seekPosition);
					}
					
					//play the media player
					mediaPlayer.start();
					
				}
				
			}
	    	
	    });
	    
	    
	    
	}
	public static MediaController.MediaPlayerControl getMedPlayCont()
	{
		return mediaPlayControl;
	}
}

/*
 * Checks that the first launch shows a dialog that a second launch no longer shows. It then checks
 * that the stream date picker's weekday label follows the picked date, and that a weekend disables
 * play and the first hour toggle.
 */
package com.cysator.dan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.DatePicker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchesWithVersionDialogOnce() {
		ActivityController<DpshowActivity> first = Robolectric.buildActivity(DpshowActivity.class).setup();
		AlertDialog version = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertTrue(version.isShowing());
		version.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		first.pause().stop().destroy();
		// Clearing the recorded dialogs makes the count below cover only the second launch.
		ShadowDialog.reset();

		DpshowActivity activity = Robolectric.buildActivity(DpshowActivity.class).setup().get();
		// only the loading dialog that onCreate shows and dismisses
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		DatePicker picker = activity.findViewById(R.id.datePicker1);
		Button day = activity.findViewById(R.id.day_of_week);
		// With month index 2, day 5 is a Monday and day 4 a Sunday.
		picker.updateDate(2012, 2, 5);
		assertEquals("Mon", day.getText().toString());
		assertTrue(activity.findViewById(R.id.play).isEnabled());
		picker.updateDate(2012, 2, 4);
		assertEquals("Sun", day.getText().toString());
		assertFalse(activity.findViewById(R.id.play).isEnabled());
		assertFalse(activity.findViewById(R.id.toggleButton1).isEnabled());
	}
}

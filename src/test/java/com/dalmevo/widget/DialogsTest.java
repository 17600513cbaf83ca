/*
 * Shows the two custom dialogs on a bare activity. One is CustomDialog with its message and a
 * negative button whose listener dismisses it; the other is CustomProgressDialog with its prompt
 * text.
 */
package com.dalmevo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dalmevo.R;
import com.dalmevo.widget.dialog.CustomDialog;
import com.dalmevo.widget.progress.CustomProgressDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void customDialogShowsItsMessage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomDialog dialog = new CustomDialog.Builder(activity).setTitle("Notice")
				.setMessage("Ticket sold out").setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).createB1();
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("Ticket sold out", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// The listener's dismiss is what makes isShowing false afterwards.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void progressDialogShowsItsMessage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// getWindow returns a Dialog here, built with the number 20130803. The same call built
		// with 1 returns null, as the last assertion checks.
		Dialog dialog = new CustomProgressDialog(activity, "Loading", 20130803).getWindow();
		dialog.show();
		assertEquals("Loading", ((TextView) dialog.findViewById(R.id.promptText)).getText().toString());
		assertEquals(null, new CustomProgressDialog(activity, "Loading", 1).getWindow());
	}
}

/*
 * Builds the home screen over the stored conference 1 and checks the name it shows, the conference
 * it leaves in BaseActivity and the intents its two buttons start. A second case empties the
 * conference table first.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.solnovik.confpal.c.AppTestCase;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTestCase {

	@Test
	public void showsTheStoredConferenceAndStartsTheScannerAndTheList() {
		// Set before the screen is built, so the scan button passes user id 5.
		BaseActivity.user = new User(5);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		assertEquals("DevConf", ((TextView) home.findViewById(R.id.confNameTV)).getText().toString());
		assertEquals(1, BaseActivity.conference.getId());

		home.findViewById(R.id.scanBtn).performClick();
		Intent scanner = shadowOf(home).getNextStartedActivity();
		assertEquals(QRCodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
		assertEquals(5, scanner.getIntExtra("com.solnovik.confpal.c.activity.user_id", 0));

		home.findViewById(R.id.capturedDataBtn).performClick();
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(CapturedDataListActivity.class.getName(), list.getComponent().getClassName());
		// The title extra holds the English resource text, resolved by the home screen.
		assertEquals("Captured data", list.getStringExtra("com.solnovik.confpal.c.activity.title"));
	}

	@Test
	public void aFreshInstallStartsWithAnEmptyConference() {
		// With no conference row, loadConference's fallback gives an empty name and id 0.
		db.execSQL("DELETE FROM conference");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("", ((TextView) home.findViewById(R.id.confNameTV)).getText().toString());
		assertEquals(0, BaseActivity.conference.getId());
	}
}

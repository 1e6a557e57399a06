/*
 * Drives the sign-in screen that a session code opens from the scanner. It builds LoginActivity
 * from the intent the scanner returned and checks the toasts for an empty email and then an
 * unknown one. It then expects a known email to set the static BaseActivity.user and to start the
 * scanner again with the user and session ids as extras.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.solnovik.confpal.c.AppTestCase;
import com.solnovik.confpal.c.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void signsInByEmailAndReturnsToTheScannerWithItsSession() {
		Intent loginIntent = scan(openScanner(10, 0), qr("{\"type\":3,\"id\":10,\"conf\":1}"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		EditText email = login.findViewById(R.id.emailET);

		// The empty-field tip must come first; after text is entered, only the login-failed toast
		// can appear, so the two checks depend on this order.
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals(login.getString(R.string.txt_TIP_EMAIL_EMPTY), ShadowToast.getTextOfLatestToast());
		email.setText("nobody@example.org");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals(login.getString(R.string.txt_TIP_LOGIN_FAILED), ShadowToast.getTextOfLatestToast());

		email.setText("ada@example.org");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals(5, BaseActivity.user.getId());
		// The test expects id 5 for this address, and that id is carried back to the scanner
		// beside session 10 from the scanned code.
		Intent scanner = shadowOf(login).getNextStartedActivity();
		assertEquals(QRCodeCaptureActivity.class.getName(), scanner.getComponent().getClassName());
		assertEquals(5, scanner.getIntExtra("com.solnovik.confpal.c.activity.user_id", 0));
		assertEquals(10, scanner.getIntExtra("com.solnovik.confpal.c.activity.session_id", 0));
	}
}

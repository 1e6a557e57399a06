/*
 * When the login button is tapped, looks up the trimmed e-mail among the stored attendees and
 * makes that attendee's user id the shared signed-in user. It then starts the scanner or the home
 * screen and closes itself.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.User;

/**
 * Stand-in for the sign-in service: signs in the attendee whose e-mail is in the store, with no
 * password and no server.
 */
public class LoginActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.login, -1);

		findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = ((EditText) findViewById(R.id.emailET)).getText().toString().trim();
				// A blank field stops here with a hint and no query.
				if (email.isEmpty()) {
					Toast.makeText(LoginActivity.this, R.string.txt_TIP_EMAIL_EMPTY, Toast.LENGTH_LONG).show();
					return;
				}
				// The match must be exact on the stored address; a miss shows the failure hint and
				// leaves the user unchanged.
				Attendee attendee = Configuration.findAttendeeByEmail(email);
				if (attendee == null) {
					Toast.makeText(LoginActivity.this, R.string.txt_TIP_LOGIN_FAILED, Toast.LENGTH_LONG).show();
					return;
				}
				user = new User(attendee.getUserId());

				Intent intent = new Intent();
				// Only the exact value redirectQRCodeScanner leads to the scanner, carrying the
				// session id received, or -1 without one; a missing extra goes home.
				if ("redirectQRCodeScanner".equals(thisIntent.getStringExtra("com.solnovik.confpal.c.activity.redirect"))) {
					intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
					intent.putExtra("com.solnovik.confpal.c.activity.session_id",
							thisIntent.getIntExtra("com.solnovik.confpal.c.activity.session_id", -1));
					intent.setClass(LoginActivity.this, QRCodeCaptureActivity.class);
				} else {
					intent.setClass(LoginActivity.this, HomeActivity.class);
				}
				startActivity(intent);
				// Finishing keeps Back on the next screen from returning to login.
				finish();
			}
		});
	}
}

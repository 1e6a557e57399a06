/*
 * Loads the conference from the store into the shared BaseActivity field each time the screen is
 * created, shows its name, and wires two buttons that start other screens.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.I18nUtil;

/**
 * The launcher: the current conference's name, the QR scanner and the list of what it captured.
 */
public class HomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.home, -1);

		// Replaces the static conference that other screens read; an empty store gives id 0 and an
		// empty name.
		conference = Configuration.loadConference();
		((TextView) findViewById(R.id.confNameTV)).setText(conference.getName());

		findViewById(R.id.scanBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, QRCodeCaptureActivity.class);
				// Reads the user at click time, so the id is 0 when nobody has signed in.
				intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
				startActivity(intent);
			}
		});
		findViewById(R.id.capturedDataBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, CapturedDataListActivity.class);
				// The title is resolved here in the current locale and sent as a plain string.
				intent.putExtra("com.solnovik.confpal.c.activity.title",
						I18nUtil.getStr(HomeActivity.this, R.string.txt_capturedData));
				startActivity(intent);
			}
		});
	}
}

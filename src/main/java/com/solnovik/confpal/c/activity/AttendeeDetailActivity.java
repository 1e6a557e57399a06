/*
 * Shows the first and last name of the attendee passed in the attendee extra, joined by one space;
 * without that extra, attendee is null and reading its names throws.
 */
package com.solnovik.confpal.c.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;

public class AttendeeDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.detail, -1);

		Attendee attendee = (Attendee) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.attendee");
		((TextView) findViewById(R.id.nameTV)).setText(attendee.getFirstName() + " " + attendee.getLastName());
	}
}

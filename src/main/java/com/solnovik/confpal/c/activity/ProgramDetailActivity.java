/*
 * Reads the session from the program extra and puts its name on the shared detail layout; a
 * missing program extra leaves session null.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Session;

/**
 * Shows a session, and the alert_message extra in a dialog when it is given.
 */
public class ProgramDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.detail, -1);

		Session session = (Session) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.program");
		((TextView) findViewById(R.id.nameTV)).setText(session.getName());

		String message = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.program.alert_message");
		// The dialog opens only when the message is present; its OK button has no listener, so a
		// tap just closes it.
		if (message != null) {
			new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.btn_ok, null).show();
		}
	}
}

/*
 * Shows the name of the exhibitor passed in the exhibitor extra on the shared detail layout;
 * without that extra, exhibitor is null and reading its name throws.
 */
package com.solnovik.confpal.c.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;

public class ExhibitorDetailActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.detail, -1);

		Exhibitor exhibitor = (Exhibitor) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor");
		((TextView) findViewById(R.id.nameTV)).setText(exhibitor.getName());
	}
}

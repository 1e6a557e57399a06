package com.solnovik.confpal.c.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.User;

/**
 * Base of the app's screens: the signed-in user, the current conference and the fields that
 * initialize sets for each screen.
 */
public class BaseActivity extends Activity {

	// id 0 until someone signs in in LoginActivity.
	public static User user = new User(0);
	// Set from the store by HomeActivity.
	public static Conference conference = new Conference(0, "");

	protected Intent thisIntent = null;
	protected ActionBar actionBar = null;
	protected Dialog loadingDialog = null;
	protected int paramForMy = -1;

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	protected void initialize(Bundle savedInstanceState, int layoutResID, int paramForMy) {
		setContentView(layoutResID);
		this.thisIntent = getIntent();
		this.actionBar = getActionBar();
		this.paramForMy = paramForMy;
	}

	protected Dialog getNewLoadingDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		return dialog;
	}
}

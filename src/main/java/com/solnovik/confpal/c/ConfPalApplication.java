/*
 * Opens the local store as soon as the application process starts.
 */
package com.solnovik.confpal.c;

import android.app.Application;

public class ConfPalApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Configuration.open(this);
	}
}

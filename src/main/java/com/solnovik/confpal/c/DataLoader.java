package com.solnovik.confpal.c;

import android.net.Uri;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's link to the conference server, whose base address is the config value serverUrl.
 * Posts run off the main thread; a failure is logged and the app goes on.
 */
public class DataLoader {

	public static final String LOG_PREFIX_CONFPAL = "DataLoader";

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/** Posts userId's favourite sessions with their interest bits. */
	public static void syncFavoriteSessions(final int userId) {
		try {
			post("syncFavoriteSessions", new Uri.Builder()
					.appendQueryParameter("userId", String.valueOf(userId))
					.appendQueryParameter("sessions", Configuration.loadFavoriteSessions(userId).toString()));
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "syncFavoriteSessions failed", e);
		}
	}

	/** Keeps pref as the attendee's preference in the store, then posts it. */
	public static void sSendUserPreference(int confId, int attendeeId, int userId, int pref) {
		Configuration.saveAttendeePreference(attendeeId, pref);
		post("sendUserPreference", new Uri.Builder()
				.appendQueryParameter("confId", String.valueOf(confId))
				.appendQueryParameter("attendeeId", String.valueOf(attendeeId))
				.appendQueryParameter("userId", String.valueOf(userId))
				.appendQueryParameter("pref", String.valueOf(pref)));
	}

	private static void post(final String path, Uri.Builder params) {
		final String serverUrl = Configuration.findStringConfigByKey("serverUrl");
		final byte[] body = params.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/" + path).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body);
					}
					Log.d(LOG_PREFIX_CONFPAL, path + ": " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					Log.e(LOG_PREFIX_CONFPAL, path + " failed", e);
				}
			}
		});
	}
}

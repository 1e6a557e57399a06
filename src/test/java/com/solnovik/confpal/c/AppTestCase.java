package com.solnovik.confpal.c;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.QRCodeCaptureActivity;
import com.solnovik.confpal.c.model.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's store holding conference 1 as the server's download leaves it, a loopback server in
 * place of the conference server, and the scanner opened from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Application app;
	protected SQLiteDatabase db;
	private HttpServer server;
	private final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
	private Intent scanRequest;

	@Before
	public void setUpStore() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		BaseActivity.user = new User(0);
		db = app.openOrCreateDatabase(Configuration.DB_NAME, 0, null);
		db.execSQL("INSERT INTO conference VALUES (1, 'DevConf')");
		db.execSQL("INSERT INTO session VALUES (10, 'Keynote'), (11, 'Workshop')");
		db.execSQL("INSERT INTO attendee VALUES (100, 5, 'Ada', 'Lovelace', 'ada@example.org', 0), "
				+ "(101, 6, 'Alan', 'Turing', 'alan@example.org', 0)");
		db.execSQL("INSERT INTO exhibitor VALUES (20, 'Acme')");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				posts.add(exchange.getRequestURI().getPath() + " "
						+ URLDecoder.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		config("serverUrl", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		server.stop(0);
		db.close();
	}

	protected void config(String key, String value) {
		db.execSQL("INSERT OR REPLACE INTO config VALUES (?, ?)", new Object[] {key, value});
	}

	/** The next post that reached the server, as "path decoded-body". */
	protected String nextPost() throws InterruptedException {
		return posts.poll(10, TimeUnit.SECONDS);
	}

	/** Opens the scanner from the home screen's button, with the extras of a session screen. */
	protected QRCodeCaptureActivity openScanner(int sessionId, int scanFunction) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.scanBtn).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity()
				.putExtra("com.solnovik.confpal.c.activity.session_id", sessionId)
				.putExtra("com.solnovik.confpal.c.activity.scan_function", scanFunction);
		// Created only: resuming would open the camera, which the scan result below stands in for.
		QRCodeCaptureActivity scanner = Robolectric.buildActivity(QRCodeCaptureActivity.class, intent).create().get();
		scanRequest = shadowOf(scanner).getNextStartedActivityForResult().intent;
		shadowOf(scanner).getNextStartedActivity();
		return scanner;
	}

	/**
	 * Hands the last opened scanner a scan of the code, as the zxing scanner's activity result, and
	 * returns the activity that it starts.
	 */
	protected Intent scan(QRCodeCaptureActivity scanner, String code) {
		shadowOf(scanner).receiveResult(scanRequest, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		return shadowOf(scanner).getNextStartedActivity();
	}

	protected static String qr(String json) {
		return "https://example.org/qr?data=" + json + "&app=c";
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void clickOk() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static CharSequence dialogMessage() {
		return shadowOf(dialog()).getMessage();
	}
}

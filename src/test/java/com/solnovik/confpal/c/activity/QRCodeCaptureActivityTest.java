/*
 * Exercises how the QR scanner routes each kind of scanned code: attendee, session, exhibitor,
 * conference and plain text codes, plus a code for another conference and a cancelled scan. Each
 * test opens a scanner through the base case helpers and scans a code. It then checks either the
 * intent the scan returned or, when that is null, the dialog shown instead. Captured rows are read
 * back through Configuration.loadCapturedData, and outgoing requests are checked one by one
 * through nextPost in the order they were made. Several tests set the static BaseActivity.user, so
 * the signed-in state carries across every scanner opened later in the same test.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.solnovik.confpal.c.AppTestCase;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class QRCodeCaptureActivityTest extends AppTestCase {

	/**
	 * Only the target class name is compared, so each caller checks the intent's extras itself.
	 */
	private static void assertStarted(Class<?> activity, Intent intent) {
		assertEquals(activity.getName(), intent.getComponent().getClassName());
	}

	/** Opens the screen that the scanner started and returns the name that it shows. */
	private static String open(Class<? extends Activity> screen, Intent intent) {
		assertStarted(screen, intent);
		// Building the screen from the scanner's own intent lets it read the same extras the
		// scanner set.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		return ((TextView) activity.findViewById(R.id.nameTV)).getText().toString();
	}

	/**
	 * Only the newest captured row is checked, so each call must directly follow the scan it
	 * describes. Joining the five fields into one string makes a failure show all of them at once.
	 */
	private static void assertCaptured(int oType, int oId, int tType, int tId, String data) {
		List<CapturedData> rows = Configuration.loadCapturedData();
		CapturedData row = rows.get(rows.size() - 1);
		assertEquals(oType + " " + oId + " " + tType + " " + tId + " " + data,
				row.getOType() + " " + row.getOId() + " " + row.getTType() + " " + row.getTId() + " " + row.getData());
	}

	@Test
	public void asksForTheCameraThenStartsTheScanAndReportsACancel() {
		// With the camera denied, create() requests the permission with code 10004 instead of
		// starting the scan.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		QRCodeCaptureActivity scanner = Robolectric.buildActivity(QRCodeCaptureActivity.class).create().get();
		assertEquals(10004, shadowOf(scanner).getLastRequestedPermission().requestCode);
		shadowOf(scanner).getNextStartedActivityForResult(); // the permission request itself

		// Granting under the same code 10004 makes the scanner launch the scan for a result, and
		// the next lines check the prompt, beep and camera extras on that launch.
		scanner.onRequestPermissionsResult(10004, new String[] {Manifest.permission.CAMERA},
				new int[] {PackageManager.PERMISSION_GRANTED});
		IntentForResult started = shadowOf(scanner).getNextStartedActivityForResult();
		assertEquals("Scan a QR code", started.intent.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
		assertFalse(started.intent.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true));
		assertEquals(0, started.intent.getIntExtra(Intents.Scan.CAMERA_ID, -1));

		// A cancelled result with no data ends in a toast rather than a new screen.
		shadowOf(scanner).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCodeOfAnotherConferenceReturnsHome() {
		// The code names conference 2, which gives a dialog rather than an intent; only clicking
		// OK moves on to HomeActivity.
		QRCodeCaptureActivity scanner = openScanner(-1, 0);
		assertNull(scan(scanner, qr("{\"type\":1,\"id\":20,\"conf\":2}")));
		assertEquals(scanner.getString(R.string.txt_SCANNER_NOT_FOR_CONFERENCE), dialogMessage());
		clickOk();
		assertStarted(HomeActivity.class, shadowOf(scanner).getNextStartedActivity());
	}

	@Test
	public void anAttendeeCodeOpensTheAttendeeOrAsksForASignIn() {
		QRCodeCaptureActivity scanner = openScanner(-1, 0);
		assertEquals("Ada Lovelace", open(AttendeeDetailActivity.class, scan(scanner, qr("{\"type\":2,\"id\":5,\"conf\":1}"))));
		// Both origin fields are 0 for this scanner, and the code's id 5 becomes tId.
		assertCaptured(0, 0, 8, 5, "{\"type\":2,\"id\":5,\"conf\":1}");

		assertNull(scan(scanner, qr("{\"type\":2,\"id\":99,\"conf\":1}")));
		assertEquals(scanner.getString(R.string.txt_TIP_ATTENDEE_NOT_FOUND), dialogMessage());

		// Once attendeeRequireLogin is true, the same valid code leads to LoginActivity with a
		// redirect back to the scanner.
		config("attendeeRequireLogin", "true");
		Intent login = scan(scanner, qr("{\"type\":2,\"id\":5,\"conf\":1}"));
		assertStarted(LoginActivity.class, login);
		assertEquals("redirectQRCodeScanner", login.getStringExtra("com.solnovik.confpal.c.activity.redirect"));
	}

	@Test
	public void anAttendeeChecksInToTheSessionByIdOrElseByEmail() {
		QRCodeCaptureActivity scanner = openScanner(10, 1);
		assertEquals("Keynote", open(ProgramDetailActivity.class, scan(scanner, qr("{\"type\":2,\"id\":5,\"conf\":1}"))));
		assertEquals("Ada Lovelace checked in", dialogMessage());
		assertCaptured(1, 10, 8, 5, "{\"type\":2,\"id\":5,\"conf\":1}");

		// Id 77 is not expected to match, so the email picks the attendee; the captured tId is 6,
		// not the 77 in the code.
		Intent program = scan(scanner, qr("{\"type\":2,\"id\":77,\"conf\":1,\"email\":\"alan@example.org\"}"));
		assertEquals("Alan Turing checked in",
				program.getStringExtra("com.solnovik.confpal.c.activity.program.alert_message"));
		assertCaptured(1, 10, 8, 6, "{\"type\":2,\"id\":77,\"conf\":1,\"email\":\"alan@example.org\"}");
	}

	@Test
	public void aSessionCodeNeedsASignInAndTheGivenSession() {
		QRCodeCaptureActivity scanner = openScanner(10, 0);
		Intent login = scan(scanner, qr("{\"type\":3,\"id\":10,\"conf\":1}"));
		assertStarted(LoginActivity.class, login);
		assertEquals(10, login.getIntExtra("com.solnovik.confpal.c.activity.session_id", 0));

		// With a signed-in user, a session code is held against the 10 this scanner was opened
		// with, so id 11 gets the wrong-session dialog.
		BaseActivity.user = new User(5);
		scanner = openScanner(10, 0);
		assertNull(scan(scanner, qr("{\"type\":3,\"id\":11,\"conf\":1}")));
		assertEquals(scanner.getString(R.string.txt_WrongSession), dialogMessage());

		Intent program = scan(scanner, qr("{\"type\":3,\"id\":10,\"conf\":1,\"function\":\"view\"}"));
		assertStarted(ProgramDetailActivity.class, program);
		// The row takes the user id 5 as oId and the session id 10 as tId.
		assertCaptured(0, 5, 1, 10, "{\"type\":3,\"id\":10,\"conf\":1,\"function\":\"view\"}");

		// Opened with -1, the scanner reaches the session-not-found dialog for id 99 instead of
		// the wrong-session one.
		scanner = openScanner(-1, 0);
		assertNull(scan(scanner, qr("{\"type\":3,\"id\":99,\"conf\":1}")));
		assertEquals(scanner.getString(R.string.txt_TIP_SESSION_NOT_FOUND), dialogMessage());
	}

	@Test
	public void aSessionCheckinTogglesBitFourAndSyncsTheFavouriteSessions() throws Exception {
		BaseActivity.user = new User(5);
		QRCodeCaptureActivity scanner = openScanner(-1, 0);
		String code = qr("{\"type\":3,\"id\":10,\"conf\":1,\"function\":\"checkin\"}");

		// Each scan of the same code flips the session's interests, from 0 to 4 and then back to
		// 0. Each flip is followed by one sync request that carries the new value.
		scan(scanner, code);
		assertEquals(scanner.getString(R.string.txt_CheckinRecorded), dialogMessage());
		assertEquals(4, Configuration.loadSessionById(10, 5).getInterests());
		assertEquals("/syncFavoriteSessions userId=5&sessions=[{\"sessionId\":10,\"interests\":4}]", nextPost());

		scan(scanner, code);
		assertEquals(scanner.getString(R.string.txt_CheckinRemoved), dialogMessage());
		assertEquals(0, Configuration.loadSessionById(10, 5).getInterests());
		assertEquals("/syncFavoriteSessions userId=5&sessions=[{\"sessionId\":10,\"interests\":0}]", nextPost());
	}

	@Test
	public void anExhibitorCodeOpensTheExhibitor() {
		QRCodeCaptureActivity scanner = openScanner(-1, 0);
		assertEquals("Acme", open(ExhibitorDetailActivity.class, scan(scanner, qr("{\"type\":1,\"id\":20,\"conf\":1}"))));
		assertCaptured(0, 0, 3, 20, "{\"type\":1,\"id\":20,\"conf\":1}");

		assertNull(scan(scanner, qr("{\"type\":1,\"id\":99,\"conf\":1}")));
		assertEquals(scanner.getString(R.string.txt_TIP_EXHIBITOR_NOT_FOUND), dialogMessage());
	}

	@Test
	public void aConferenceCodeKeepsTheCheckinAndRsvpBitsAndSendsThem() throws Exception {
		BaseActivity.user = new User(5);
		config("checkinSettingLabel", "Conference check-in");
		config("rsvpSettingLabel", "RSVP");
		QRCodeCaptureActivity scanner = openScanner(-1, 0);

		// Two check-in scans both leave 0x100, so a repeat keeps the bit rather than toggling it.
		// The pref is sent as that value in decimal, 256.
		for (int i = 0; i < 2; i++) {
			scan(scanner, qr("{\"type\":4,\"conf\":1,\"function\":\"checkin\"}"));
			assertEquals("Conference check-in", shadowOf(dialog()).getTitle());
			assertEquals(0x100, Configuration.findAttendeeByUserId(5).getDirectoryOptout());
			assertEquals("/sendUserPreference confId=1&attendeeId=100&userId=5&pref=256", nextPost());
		}
		// RSVP adds 0x200 beside the kept check-in bit: 0x100 | 0x200 = 0x300, sent as 768.
		scan(scanner, qr("{\"type\":4,\"conf\":1,\"function\":\"rsvp\"}"));
		assertEquals("RSVP", shadowOf(dialog()).getTitle());
		assertEquals(0x300, Configuration.findAttendeeByUserId(5).getDirectoryOptout());
		assertEquals("/sendUserPreference confId=1&attendeeId=100&userId=5&pref=768", nextPost());

		// An unrecognised function name produces a dialog that quotes it, and the test makes no
		// further request check.
		scan(scanner, qr("{\"type\":4,\"conf\":1,\"function\":\"vote\"}"));
		assertEquals("Unknown function: vote", dialogMessage());
	}

	@Test
	public void aPlainCodeIsCapturedAgainstTheSessionOrShown() {
		QRCodeCaptureActivity scanner = openScanner(10, 1);
		// With no signed-in user, even plain text leads to LoginActivity first.
		assertStarted(LoginActivity.class, scan(scanner, "HELLO"));

		BaseActivity.user = new User(5);
		Intent program = scan(scanner, "HELLO");
		assertStarted(ProgramDetailActivity.class, program);
		assertEquals("Session Check-in: HELLO",
				program.getStringExtra("com.solnovik.confpal.c.activity.program.alert_message"));
		assertCaptured(1, 10, 9, 0, "HELLO");

		// Opened with -1, the scanner saves the text with oType 0 and the user id 5 as oId. It
		// then shows the text in a dialog instead of starting a screen.
		scanner = openScanner(-1, 0);
		assertNull(scan(scanner, "HELLO"));
		assertCaptured(0, 5, 9, 0, "HELLO");
		assertEquals(scanner.getString(R.string.txt_QRCodeSaved), shadowOf(dialog()).getTitle());
		assertEquals("HELLO", dialogMessage());
	}
}

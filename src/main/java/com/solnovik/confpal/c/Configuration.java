/*
 * Holds one static SQLite connection that open sets and that every other method here uses,
 * directly or through another method, with raw SQL. Readers map the first or every cursor row, by
 * column position, into a model object, a JSON array or a list. When nothing matches they give
 * null, an empty conference or an empty collection. Writers bind their values through execSQL, and
 * captured and log rows also get the current time in milliseconds. open has to run first, since
 * the other methods use the connection it leaves in db.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local SQLite store: the conference data as the download from the server leaves it,
 * the config key/value pairs, each user's favourite sessions, the captured scans and the logs.
 * ConfPalApplication opens it when the app starts.
 */
public class Configuration {

	public static final String LOG_PREFIX_CONFPAL = "Configuration";

	/**
	 * AppTestCase opens this same file directly, so the name ties it to the schema below.
	 */
	public static final String DB_NAME = "confpal.db";

	/**
	 * Runs in order only when the file is first created; with version 1 and an empty onUpgrade,
	 * edits here reach no existing install.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE conference (id INTEGER PRIMARY KEY, name TEXT)",
		"CREATE TABLE session (id INTEGER PRIMARY KEY, name TEXT)",
		"CREATE TABLE attendee (attendee_id INTEGER PRIMARY KEY, user_id INTEGER, first_name TEXT, "
				+ "last_name TEXT, email TEXT, directory_optout INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE exhibitor (id INTEGER PRIMARY KEY, name TEXT)",
		"CREATE TABLE config (k TEXT PRIMARY KEY, v TEXT)",
		"CREATE TABLE favorite_session (user_id INTEGER, session_id INTEGER, interests INTEGER NOT NULL, "
				+ "PRIMARY KEY (user_id, session_id))",
		"CREATE TABLE captured_data (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, action TEXT, "
				+ "o_type INTEGER, o_id INTEGER, t_type INTEGER, t_id INTEGER, data TEXT, created INTEGER)",
		"CREATE TABLE action_log (id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, target TEXT, "
				+ "value TEXT, device TEXT, created INTEGER)",
		"CREATE TABLE activity_log (id INTEGER PRIMARY KEY AUTOINCREMENT, action TEXT, target_id INTEGER, "
				+ "created INTEGER)"
	};

	/**
	 * Column positions here must match the getInt/getString indices in findAttendee; the trailing
	 * space lets a WHERE clause be appended directly.
	 */
	private static final String ATTENDEE_COLUMNS =
			"SELECT attendee_id, user_id, first_name, last_name, directory_optout FROM attendee ";

	private static SQLiteDatabase db;

	public static void open(Context context) {
		// Reopening closes the earlier connection first, so only one stays open.
		if (db != null) {
			db.close();
		}
		db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				for (String sql : SCHEMA) {
					database.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * Every argument is bound as its String.valueOf text, so 5 becomes "5" and null becomes
	 * "null"; comparisons against INTEGER columns still match because SQLite applies the column's
	 * numeric affinity to the bound text.
	 */
	private static Cursor query(String sql, Object... args) {
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = String.valueOf(args[i]);
		}
		return db.rawQuery(sql, params);
	}

	/** The current conference, or an empty one with id 0 before any is stored. */
	public static Conference loadConference() {
		try (Cursor c = query("SELECT id, name FROM conference LIMIT 1")) {
			return c.moveToFirst() ? new Conference(c.getInt(0), c.getString(1)) : new Conference(0, "");
		}
	}

	public static String findStringConfigByKey(String key) {
		try (Cursor c = query("SELECT v FROM config WHERE k = ?", key)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	public static boolean findBoolConfigByKey(String key) {
		// A missing key gives null, which matches neither test, so it reads as false; "TRUE" and
		// "1" are true, "yes" and "0" are false.
		String value = findStringConfigByKey(key);
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}

	public static Session findSessionById(int id) {
		// User 0 is the not-signed-in id, so interests come only from favourite rows stored under
		// user 0.
		return loadSessionById(id, 0);
	}

	/** The session with the interest bits that userId has set on it (0 when none). */
	public static Session loadSessionById(int id, int userId) {
		// The user check sits in the ON clause so that the session row survives a missing
		// favourite, and COALESCE turns the null into 0. Example: with row (5, 10, 4), session 10
		// reads interests 4 for user 5 and 0 for user 6.
		try (Cursor c = query("SELECT s.id, s.name, COALESCE(f.interests, 0) FROM session s "
				+ "LEFT JOIN favorite_session f ON f.session_id = s.id AND f.user_id = ? WHERE s.id = ?", userId, id)) {
			return c.moveToFirst() ? new Session(c.getInt(0), c.getString(1), c.getInt(2)) : null;
		}
	}

	public static void saveFavoriteSession(int userId, int sessionId, int interests) {
		// REPLACE overwrites the whole bit set for the (user, session) key, so a caller adding a
		// bit must pass the old bits ORed with it.
		db.execSQL("INSERT OR REPLACE INTO favorite_session (user_id, session_id, interests) VALUES (?, ?, ?)",
				new Object[] {userId, sessionId, interests});
	}

	/** Clears bit flag from the interests that userId has set on the session. */
	public static void removeFavoriteSession(int userId, int sessionId, int flag) {
		// Example: interests 5 with flag 4 leaves 1. The row stays even at 0 and is still listed
		// by loadFavoriteSessions; without a row nothing changes.
		db.execSQL("UPDATE favorite_session SET interests = interests & ~? WHERE user_id = ? AND session_id = ?",
				new Object[] {flag, userId, sessionId});
	}

	/** userId's favourite sessions as [{"sessionId":..,"interests":..}]. */
	public static JSONArray loadFavoriteSessions(int userId) throws JSONException {
		JSONArray sessions = new JSONArray();
		try (Cursor c = query("SELECT session_id, interests FROM favorite_session WHERE user_id = ?", userId)) {
			while (c.moveToNext()) {
				sessions.put(new JSONObject().put("sessionId", c.getInt(0)).put("interests", c.getInt(1)));
			}
		}
		return sessions;
	}

	private static Attendee findAttendee(String where, Object arg) {
		// Only the first matching row is used, and the stored email is never read back.
		try (Cursor c = query(ATTENDEE_COLUMNS + where, arg)) {
			return c.moveToFirst()
					? new Attendee(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4))
					: null;
		}
	}

	public static Attendee findAttendeeByUserId(int userId) {
		return findAttendee("WHERE user_id = ?", userId);
	}

	public static Attendee findAttendeeByEmail(String email) {
		// SQLite's default = comparison is case-sensitive, so the address must match exactly.
		return findAttendee("WHERE email = ?", email);
	}

	/** The attendee of userId as viewerId sees it; every viewer sees the same stored row. */
	public static Attendee loadAttendeeByUserId(int userId, int viewerId) {
		return findAttendeeByUserId(userId);
	}

	public static void saveAttendeePreference(int attendeeId, int pref) {
		// Replaces all of directory_optout with pref rather than setting single bits; an unknown
		// attendeeId updates nothing.
		db.execSQL("UPDATE attendee SET directory_optout = ? WHERE attendee_id = ?", new Object[] {pref, attendeeId});
	}

	public static Exhibitor findExhibitorById(int id) {
		try (Cursor c = query("SELECT id, name FROM exhibitor WHERE id = ?", id)) {
			return c.moveToFirst() ? new Exhibitor(c.getInt(0), c.getString(1)) : null;
		}
	}

	public static void captureAction(int userId, String action, int oType, int oId, int tType, int tId, String data) {
		// The AUTOINCREMENT id records capture order, which loadCapturedData sorts by.
		db.execSQL("INSERT INTO captured_data (user_id, action, o_type, o_id, t_type, t_id, data, created) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] {userId, action, oType, oId, tType, tId, data, System.currentTimeMillis()});
	}

	/** Every captured row in the order it was captured; an empty list when there is none. */
	public static List<CapturedData> loadCapturedData() {
		List<CapturedData> list = new ArrayList<CapturedData>();
		// user_id, action and created are not read, so the rows of every user come back together.
		try (Cursor c = query("SELECT o_type, o_id, t_type, t_id, data FROM captured_data ORDER BY id")) {
			while (c.moveToNext()) {
				list.add(new CapturedData(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4)));
			}
		}
		return list;
	}

	public static void logAction(String action, String target, String value, String device) {
		db.execSQL("INSERT INTO action_log (action, target, value, device, created) VALUES (?, ?, ?, ?, ?)",
				new Object[] {action, target, value, device, System.currentTimeMillis()});
	}

	public static void activityLogAction(String action, int id) {
		db.execSQL("INSERT INTO activity_log (action, target_id, created) VALUES (?, ?, ?)",
				new Object[] {action, id, System.currentTimeMillis()});
	}
}

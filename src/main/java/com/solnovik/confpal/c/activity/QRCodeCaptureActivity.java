/*
 * Runs a camera QR scan through the ZXing IntentIntegrator and acts on the decoded text according
 * to a small JSON payload inside it. onCreate reads the caller's user id, session id and scan
 * function into fields, then starts the scan at once or first asks for the camera permission;
 * onRequestPermissionsResult starts the same scan once permission is granted. onActivityResult
 * passes the decoded text to processScannedResult, which pulls out the JSON after "?data=", checks
 * its "conf" against the current conference and branches on "type": 2 for attendees, 3 for
 * sessions, 1 for exhibitors and 4 for conference check-in or RSVP, while text that yields no JSON
 * is handled as a general scan. Most branches record the scan through Configuration and end by
 * opening a detail screen, the login screen or a dialog whose OK usually returns to HomeActivity,
 * reading the shared static BaseActivity.user and BaseActivity.conference throughout.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the journeyapps CaptureActivity but launches its own scan through IntentIntegrator, so
 * results come back through onActivityResult rather than directly from the parent's camera view.
 */
public class QRCodeCaptureActivity extends CaptureActivity {

	/**
	 * Uses the class's simple name as the logcat tag for the scan and cancel messages.
	 */
	private final static String LOG_PREFIX_CONFPAL = QRCodeCaptureActivity.class.getSimpleName();
	private Intent thisIntent = null;
	/**
	 * Copied from the launching intent, defaulting to 0; the session branch compares it against 0
	 * to decide whether the user must log in first.
	 */
	private int userId;
	/**
	 * Defaults to -1 when the caller names no session, so the wrong-session test in the type 3
	 * branch (which needs it to be at least 0) is skipped and the general-scan check-in (which
	 * needs it above 0) is not chosen.
	 */
	private int sessionId;
	/**
	 * 0 selects the attendee-lookup path for type 2 scans and 1 selects checking the scanned
	 * attendee into sessionId; it also decides whether a non-JSON scan is treated as a session
	 * check-in.
	 */
	private int scanFunction;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		thisIntent = this.getIntent();
		// The extras must be read before any scan starts, because processScannedResult relies on
		// these fields when the result arrives.
		this.userId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.user_id", 0);
		this.sessionId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.session_id", -1);
		this.scanFunction = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.scan_function", 0);
	
		// Without the camera permission the scan cannot start, so the request is made and the scan
		// is deferred to onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
	
			// Request code 10004 must match the case in onRequestPermissionsResult, or a granted
			// permission would never start the scan.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA},
					10004);
		} else {
			// Same setup as in onRequestPermissionsResult: no beep, a localized prompt, the
			// barcode image kept with the result, and camera id 0.
			IntentIntegrator integrator = new IntentIntegrator(QRCodeCaptureActivity.this);
			integrator.setBeepEnabled(false);
			integrator.setPrompt(I18nUtil.getStr(this, R.string.txt_ScanAQRCode));
			integrator.setBarcodeImageEnabled(true);
			integrator.setCameraId(0);
			integrator.initiateScan();
		}
	}

	// Get the results:
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null when the request code is not the integrator's, so those
		// results fall through to the parent's handler.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (result != null) {
			// Contents are null when the user backed out of the scan, so only a toast is shown and
			// nothing is processed.
			if (result.getContents() == null) {
				Log.d(LOG_PREFIX_CONFPAL, "Cancelled scan");
				Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
			} else {
				Log.d(LOG_PREFIX_CONFPAL, "Scanned");
				processScannedResult(result.getContents());
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only the camera request is handled; any other code is ignored.
		switch (requestCode) {
			case 10004: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					IntentIntegrator integrator = new IntentIntegrator(QRCodeCaptureActivity.this);
					integrator.setBeepEnabled(false);
					integrator.setPrompt(I18nUtil.getStr(this, R.string.txt_ScanAQRCode));
					integrator.setBarcodeImageEnabled(true);
					integrator.setCameraId(0);
					integrator.initiateScan();
				}
				return;
			}
			default:
				break;
		}
	}

	/**
	 * Extracts the payload, reads type, id and conf from it, and picks one outcome per call; each
	 * early return keeps a second screen or dialog from being opened for the same scan.
	 */
	protected void processScannedResult(String scanData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeCaptureActivity.this);
		
		JSONObject json;
		// data stays null unless "?data=" appears after index 0, while origData keeps the whole
		// scan unless an "&app=" suffix is cut off below.
		String data = null;
		String origData = scanData;
        // Example: for x?data={"type":2}&app=z, p is 1, data becomes the text from index 7, and
        // the "&app=" cut leaves {"type":2} in both data and origData; without "&app=", origData
        // remains the full scanned text.
        int p = scanData.indexOf("?data=");
        if (p >0 ) {
	        	data = scanData.substring(p+6);
	        	p = data.indexOf("&app=");
	        	
	        	if (p>0) {
	        		origData = data.substring(0, p);
	        		data = origData;
	        	}		        	
        }
        	
    		json = JSONUtil.getJSONObject(data);
    		int confId = BaseActivity.conference.getId();
		if (json != null) {
	    		// Each key is read separately so a missing or non-numeric one leaves its default
	    		// of 0 instead of abandoning the whole payload.
	    		int type = 0;
	    		try {
	    			type = json.getInt("type");
	    		} catch (JSONException e) {}
	    		
	    		int id = 0;
	    		try {
	    			id = json.getInt("id");
	    		} catch (JSONException e) {}
	    		
	    		int conf = 0;
	    		try {
	    			conf = json.getInt("conf");
	    		} catch (JSONException e) {}
	    		
		    	// A payload with no "conf" key has conf 0 and is rejected here unless the current
		    	// conference id is also 0; the dialog returns home and the return stops all type
		    	// handling.
		    	if (conf != confId) {
		    		builder.setMessage(I18nUtil.getStr(this, R.string.txt_SCANNER_NOT_FOR_CONFERENCE));
		    		builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
						startActivity(intent);
					}
				});
				builder.show();			    		
		    		return;
		    	}

	    	
	    		// Attendee code: the user must log in first only when either login setting is on.
	    		if (type == 2) {
	    				if (BaseActivity.user.getId() <= 0 && ( 
	    						Configuration.findBoolConfigByKey("attendeeRequireLogin") ||
	    						Configuration.findBoolConfigByKey("appRequireLogin"))) {
		    			Configuration.logAction("qr scanned", "" + type, "Not logged in", BaseActivity.getDeviceInfo());
	    				Intent intent = new Intent();
	    				// The redirect extra names this scanner, so the login screen can route
	    				// back here after signing in.
	    				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
	    				intent.setClass(this, LoginActivity.class);
	    				startActivity(intent);		    					
	    			} else {
	    				// Attendee lookup mode: a found attendee opens their detail screen marked
	    				// as directly contacted, otherwise a not-found dialog leads home.
	    				if (scanFunction == 0) {
	    				Attendee attendee = null;
	    				// Ids of 0 or below, including a missing "id", skip the lookup and lead to
	    				// the not-found dialog.
	    				if (id > 0) {
	    					attendee = Configuration.findAttendeeByUserId(id);
	    				}
		    			Configuration.logAction("qr scanned", "" + type, data, BaseActivity.getDeviceInfo());
	    				if (attendee != null) {
		    				Configuration.activityLogAction("qrattendee", attendee.getUserId());
		    				
		    				int contentType = 8;
		    				// Recorded with content code 8 and the attendee's user id, passing the
		    				// current user id both as actor and as target context.
		    				Configuration.captureAction(BaseActivity.user.getId(), "scan", 0, BaseActivity.user.getId(), 
	    				    			contentType, attendee.getUserId(), origData);
	    				      			
	    					Intent intent = new Intent();
	    					intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
	    					intent.putExtra("com.solnovik.confpal.c.activity.directContacted", true);
		    				intent.setClass(QRCodeCaptureActivity.this, AttendeeDetailActivity.class);
		    				startActivity(intent);
	    				} else {
				    		builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_ATTENDEE_NOT_FOUND));
				    		builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {

	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							dialog.dismiss();
	    							Intent intent = new Intent();
	    							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    							intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
	    							startActivity(intent);
	    						}
	    					});
	    					builder.show();		    					
	    				}			    					
	    				} else if (scanFunction == 1) {
	    					if (conf != BaseActivity.conference.getId()) {
	    						builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_ATTENDEE_NOT_FOUND));
					    		builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {

		    						@Override
		    						public void onClick(DialogInterface dialog, int which) {
		    							dialog.dismiss();
		    						}
		    					});
		    					builder.show();		    						
	    					} else {
		    				Attendee attendee = null;
		    				if (id > 0) {
		    					attendee = Configuration.findAttendeeByUserId(id);
		    				}
		    				// When the id is absent or matches no attendee, an "email" key is
		    				// tried; getString throws when it is missing, which is swallowed so
		    				// the attendee stays null.
		    				if (attendee == null) {
		    					// try match the email if id is not found
		    					try {
		    						String email = json.getString("email");
		    						if (email != null) attendee = Configuration.findAttendeeByEmail(email);
		    					} catch (JSONException e) {
		    						// do nothing	
		    					}
		    				}
		    				
			    			if (attendee != null) {
			    				Configuration.logAction("qr scanned", "" + type, origData, BaseActivity.getDeviceInfo());
			    				// Unlike the other captures, this passes 1 and the caller's
			    				// sessionId instead of 0 and the user id, tying the record to the
			    				// session being checked into.
			    				Configuration.captureAction(BaseActivity.user.getId(), "scan", 1, this.sessionId,
			    						8, attendee.getUserId(), origData);
				      		String message = String.format("%s %s checked in", attendee.getFirstName(), attendee.getLastName());
				    		// get target session
				      		Intent intent = new Intent();
							intent.putExtra("com.solnovik.confpal.c.activity.user_id", this.userId);
							intent.putExtra("com.solnovik.confpal.c.activity.session_id", this.sessionId);
							// The session is reloaded from the caller's ids so
							// ProgramDetailActivity shows it with the check-in message as an
							// alert.
							Session session = Configuration.loadSessionById(this.sessionId, this.userId);
							intent.putExtra("com.solnovik.confpal.c.activity.program", session);
							intent.putExtra("com.solnovik.confpal.c.activity.program.alert_message", message);
    							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    			
			    			intent.setClass(this, ProgramDetailActivity.class);
			    			startActivity(intent);
			    			} else {
	    						builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_ATTENDEE_NOT_FOUND));
					    		builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {

		    						@Override
		    						public void onClick(DialogInterface dialog, int which) {
		    							dialog.dismiss();
		    						}
		    					});
		    					builder.show();  					
		    			}			    					
	    					}
	    				}
	    			}		    			
	    		} else if (type == 3) {
			    	// Session code: unlike the attendee and exhibitor codes, this always requires
			    	// a logged-in user, and the login redirect also carries the caller's user and
			    	// session ids.
			    	if (BaseActivity.user.getId() <= 0) {
	    				Configuration.logAction("qr scanned", "" + type, "Not logged in", BaseActivity.getDeviceInfo());
	    				Intent intent = new Intent();
	    				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
	    				intent.putExtra("com.solnovik.confpal.c.activity.user_id", this.userId);
	    				intent.putExtra("com.solnovik.confpal.c.activity.session_id", this.sessionId);
	    				intent.setClass(this, LoginActivity.class);
	    				startActivity(intent);		    					
	    			} else {

		    			Configuration.logAction("qr scanned", "" + type, data, BaseActivity.getDeviceInfo());
	    				Session session = null;
	    				if (id > 0) {
		    				// Only when the caller named a session does a different scanned id
		    				// count as wrong. Example: sessionId 12 and id 15 show the
		    				// wrong-session dialog and return; sessionId -1 goes straight to
		    				// loading session 15.
		    				if (this.sessionId != id && this.sessionId >= 0) {
			    				AlertDialog.Builder builder1 = new AlertDialog.Builder(QRCodeCaptureActivity.this);
			    				builder1.setTitle(null);
			    					builder1.setMessage(I18nUtil.getStr(this, R.string.txt_WrongSession));
					    			builder1.setPositiveButton(R.string.btn_ok, new OnClickListener() {

						    			@Override
						    			public void onClick(DialogInterface dialog, int which) {
						    				dialog.dismiss();
						    				Intent intent = new Intent();
						    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						    				intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
						    				startActivity(intent);
						    			}
						    		});
					    			builder1.show();
					    			return;
		    				}
	    					session = Configuration.loadSessionById(id, this.userId);
	    					if (session != null) {
	    						Configuration.activityLogAction("qrsession", session.getId());
	    					}
	    				}
	    				// A null session here covers both an id of 0 or below and an id that loads
	    				// nothing, and leads to the session-not-found dialog.
	    				if (session != null) {
	    					// if not logged in, start up the login
	    					String func = "view";
	    					try {
	    						func = json.getString("function");
	    					} catch (JSONException e) {
	    						// ignore
	    					}
	    					
	    					// This checks the user id from the launching intent, not
	    					// BaseActivity.user, so a caller that passed no user id is sent to
	    					// login even if BaseActivity.user is logged in.
	    					if (this.userId <= 0) {
	    						Intent intent = new Intent();
		    					Configuration.logAction("qr scanned", "" + type, "Not logged in", BaseActivity.getDeviceInfo());
	    						intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
		    						intent.setClass(this, LoginActivity.class);
		    						startActivity(intent);
		    						return;
	    					} else if (func.equals("checkin")) {
	    						// Check-in toggles bit 4 of the session's interests. Example:
	    						// interests 5 has bit 4 set, so it becomes 1 and the check-in is
	    						// removed; interests 1 becomes 5 and is saved.
	    						if ((session.getInterests() & 4) > 0) {
    								session.setInterests(session.getInterests() - 4);
    								
    								// remove the check in
    								
    								Configuration.removeFavoriteSession(this.userId, session.getId(), 4);
    								
    								Configuration.logAction("session checkin", session.getId() + "", "-1", BaseActivity.getDeviceInfo());
				    					
    								Configuration.activityLogAction("sessioncheckin" +"-", session.getId());
    								builder.setMessage(I18nUtil.getStr(this, R.string.txt_CheckinRemoved));

    							} else {	
    								session.setInterests(session.getInterests() | 4);
    								Configuration.saveFavoriteSession(this.userId, session.getId(), session.getInterests());
    								
    								Configuration.logAction("session checkin", session.getId() + "", "+1", BaseActivity.getDeviceInfo());
				    					
    								Configuration.activityLogAction("sessioncheckin", session.getId());
    								builder.setMessage(I18nUtil.getStr(this, R.string.txt_CheckinRecorded));
    							} 							
	    						// Runs after either toggle direction so the stored favorites
	    						// follow the change.
	    						DataLoader.syncFavoriteSessions(userId);
		    			    	int contentType = 1;
		    			    	Configuration.captureAction(BaseActivity.user.getId(), "scan", 0, BaseActivity.user.getId(), 
	    				    			contentType, session.getId(), origData);
	    						builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {

					    			@Override
					    			public void onClick(DialogInterface dialog, int which) {
					    				dialog.dismiss();
					    				Intent intent = new Intent();
					    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    				intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
					    				startActivity(intent);
					    			}
					    		});
					    	builder.show();

	    					} else {
	    						// Viewing records the scan with content code 1 and the session id,
	    						// then opens the session details without clearing the back stack.
	    						int contentType = 1;
	    			    	Configuration.captureAction(BaseActivity.user.getId(), "scan", 0, BaseActivity.user.getId(), 
    				    			contentType, session.getId(), origData);
	    						Intent intent = new Intent();
			    				intent.putExtra("com.solnovik.confpal.c.activity.program", session);
			    				intent.setClass(this, ProgramDetailActivity.class);
			    				startActivity(intent);
	    					}
	    				} else {
				    		builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_SESSION_NOT_FOUND));
				    		builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {

	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							dialog.dismiss();
	    							Intent intent = new Intent();
	    							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    							intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
	    							startActivity(intent);
	    						}
	    					});
	    					builder.show();	
	    				}	    					
	    			}			    			
	    		} else if (type == 1) {
	    				// Exhibitor code: login is required only when the app-wide login setting
	    				// is on.
	    				if (BaseActivity.user.getId() <= 0 &&
	    						Configuration.findBoolConfigByKey("appRequireLogin")) {
	    					Configuration.logAction("qr scanned", "" + type, "Not logged in", BaseActivity.getDeviceInfo());
		    				Intent intent = new Intent();
		    				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
		    				intent.setClass(this, LoginActivity.class);
		    				startActivity(intent);		    					
	    			} else {
	    				Configuration.logAction("qr scanned", "" + type, data, BaseActivity.getDeviceInfo());
	    				Exhibitor exhibitor = null;
	    				if (id > 0) {
	    					exhibitor = Configuration.findExhibitorById(id);
	    				}
		    				if (exhibitor != null) {
		    					Configuration.activityLogAction("qrexhibitor", exhibitor.getId());
		    					int contentType = 3;
		    			    	Configuration.captureAction(BaseActivity.user.getId(), "scan", 0, BaseActivity.user.getId(), 
	    				    			contentType, exhibitor.getId(), origData);
		    					Intent intent = new Intent();
		    					intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
		    					intent.putExtra("com.solnovik.confpal.c.activity.directContacted", true);
		    					intent.setClass(QRCodeCaptureActivity.this, ExhibitorDetailActivity.class);
		    					startActivity(intent);
		    				} else {
					    		builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_EXHIBITOR_NOT_FOUND));
					    		builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {

		    						@Override
		    						public void onClick(DialogInterface dialog, int which) {
		    							dialog.dismiss();
		    							Intent intent = new Intent();
		    							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    							intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
		    							startActivity(intent);
		    						}
		    					});
		    					builder.show();		    				
		    				}
	    				}		
	    		} else if (type == 4) {
	    				String func = "unknown";
	    				try {
	    					func = json.getString("function");
	    				} catch (JSONException e) {
	    					// ignore
	    				}
	    				// value is 4 for "checkin" and 3 for "rsvp"; any other function, including
	    				// a missing one, shows the unknown-function dialog and returns before the
	    				// login check.
	    				int value = 0;
	    				if (func.equals("checkin")) {
	    					value = 4;
	    				} else if (func.equals("rsvp")) {
	    					value = 3;
	    				} else {
				    		builder.setMessage(I18nUtil.getStr(this, R.string.txt_UNKNOWN_FUNCTION) + " " + func);
				    		builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {

	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							dialog.dismiss();
	    							Intent intent = new Intent();
	    							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    							intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
	    							startActivity(intent);
	    						}
	    					});
	    					builder.show();		    				
	    					return;
	    				}
	    				
	    				if (BaseActivity.user.getId() <= 0) {
		    				Configuration.logAction("qr scanned", "" + type, "Not logged in", BaseActivity.getDeviceInfo());
	    					Intent intent = new Intent();
	    					intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
		    					intent.setClass(this, LoginActivity.class);
		    					startActivity(intent);		    					
	    				} else {
	    					Configuration.logAction("qr scanned", "" + type, data, BaseActivity.getDeviceInfo());
	    					// Loads the current user's own attendee record, whose directory
	    					// opt-out value holds the check-in and RSVP flags.
	    					Attendee attendee = Configuration.loadAttendeeByUserId(BaseActivity.user.getId(), BaseActivity.user.getId());
	    					
	    					int pref = attendee.getDirectoryOptout();
	    					
	    			    	int contentType = 4;
	    			    	Configuration.captureAction(BaseActivity.user.getId(), "scan", 0, BaseActivity.user.getId(), 
    				    			contentType, confId, origData);
	    					
	    					if (value == 4) {
	    						// Adding is done only when the bit is clear, so it works like a
	    						// bitwise OR. Example: pref 0x001 becomes 0x101 on check-in; if
	    						// 0x100 is already set it stays as is and the activity logs are
	    						// skipped.
	    						if ((pref & 0x100) == 0) {
	    							pref += 256;
	    							
	    							Configuration.activityLogAction("confcheckin", BaseActivity.conference.getId());
	    							Configuration.activityLogAction("qrconference", BaseActivity.conference.getId());
	    						}
	    					} else {
	    						if ((pref & 0x200) == 0) {
	    							pref += 512;
	    						}
	    					}
	    					
	    					// The preference is sent even when neither bit changed, so a repeated
	    					// scan still reports the current value.
	    					DataLoader.sSendUserPreference(confId, attendee.getAttendeeId(), BaseActivity.user.getId(), pref);
	    					
	    					// The title comes from the conference's configured label for the
	    					// chosen function.
	    					builder.setTitle((value == 4)? Configuration.findStringConfigByKey("checkinSettingLabel"): Configuration.findStringConfigByKey("rsvpSettingLabel"));
	    					builder.setMessage(I18nUtil.getStr(this, R.string.txt_PrefChangeConfirmed));
	    					builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
									startActivity(intent);
								}
							});
	    					builder.show();	
	    				}    				
	    		}
		} else {
	    		// No JSON was found: the user must still be logged in, and the login redirect here
	    		// carries no user or session ids.
	    		if (BaseActivity.user.getId() <= 0) {
	    			Configuration.logAction("qr scanned", "", "Not logged in", BaseActivity.getDeviceInfo());
	    			Intent intent = new Intent();
	    			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
    				intent.setClass(this, LoginActivity.class);
    				startActivity(intent);	    			
	    		} else if (this.sessionId > 0 && this.scanFunction == 1) {
	    			// "5" is logged as the type for non-JSON scans, which carry no type of their
	    			// own.
	    			Configuration.logAction("qr scanned", "5", origData, BaseActivity.getDeviceInfo());
	    			
	    	    	int contentType = 9;
	    	    	Configuration.captureAction(BaseActivity.user.getId(), "scan", 1, this.sessionId, 
		    			contentType, 0, origData);	    			
		    		String message = String.format("Session Check-in: %s", origData);
		    		// get target session 					
		    		Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.user_id", this.userId);
					intent.putExtra("com.solnovik.confpal.c.activity.session_id", this.sessionId);
					Session session = Configuration.loadSessionById(this.sessionId, this.userId);
					intent.putExtra("com.solnovik.confpal.c.activity.program", session);
					intent.putExtra("com.solnovik.confpal.c.activity.program.alert_message", message);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    			
	    			intent.setClass(this, ProgramDetailActivity.class);
	    			startActivity(intent);
	    		} else {
	    			// General scan: the raw text is recorded with content code 9 and shown back to
	    			// the user under a saved title before returning home.
	    			Configuration.logAction("qr scanned", "5", origData, BaseActivity.getDeviceInfo());
		    			Configuration.activityLogAction("qrgeneral", BaseActivity.conference.getId());

		    	    	int contentType = 9;
		    	    	Configuration.captureAction(BaseActivity.user.getId(), "scan", 0, BaseActivity.user.getId(), 
			    			contentType, 0, origData);	
			    		
		    		builder.setTitle(I18nUtil.getStr(this, R.string.txt_QRCodeSaved));
		    		builder.setMessage(origData);
		    		
		    		builder.setPositiveButton(R.string.btn_ok, new OnClickListener() {
	
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					dialog.dismiss();
	    					Intent intent = new Intent();
	    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    					intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
	    					startActivity(intent);
	    				}
	    			});
	    			builder.show();	
	    		}	    			
		}		
	}
}

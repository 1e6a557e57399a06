/*
 * Stores fourteen captured rows, opens the list the way the home screen's button does, and checks
 * each child of group 0, in capture order, as its title and info joined by " / ". The rows cover
 * each target type, both origins, unparsable data and ids missing from the store. A click on a
 * child must leave the group expanded.
 */
package com.solnovik.confpal.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solnovik.confpal.c.AppTestCase;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CapturedDataListActivityTest extends AppTestCase {

	@Test
	public void listsEachCapturedRowWithItsLabelAndKeepsTheGroupOpen() {
		// Target type 1 is a session; the data's function "checkin" turns the label into a session
		// check-in, while the next row, without it, reads as a plain scan.
		Configuration.captureAction(5, "scan", 0, 5, 1, 10, "{\"type\":3,\"id\":10,\"conf\":1,\"function\":\"checkin\"}");
		Configuration.captureAction(5, "scan", 0, 5, 1, 11, "{\"type\":3,\"id\":11,\"conf\":1}");
		// Target type 8 with id 6 resolves through the attendee's user id: the expected name
		// belongs to attendee 101, whose user_id is 6.
		Configuration.captureAction(5, "scan", 0, 5, 8, 6, "{\"type\":2,\"id\":6,\"conf\":1}");
		Configuration.captureAction(5, "scan", 0, 5, 3, 20, "{\"type\":1,\"id\":20,\"conf\":1}");
		// For target type 4, the label comes from the data's function and the info from the stored
		// conference name.
		Configuration.captureAction(5, "scan", 0, 5, 4, 1, "{\"type\":4,\"conf\":1,\"function\":\"checkin\"}");
		Configuration.captureAction(5, "scan", 0, 5, 4, 1, "{\"type\":4,\"conf\":1,\"function\":\"rsvp\"}");
		Configuration.captureAction(5, "scan", 0, 5, 9, 0, "HELLO");
		// Origin type 1 with id 10 switches to the checked-in wording and names session 10 as the
		// source.
		Configuration.captureAction(5, "scan", 1, 10, 8, 5, "{\"type\":2,\"id\":5,\"conf\":1}");
		Configuration.captureAction(5, "scan", 1, 10, 9, 0, "HELLO");
		// Data that is not JSON gives the parsing-error label with the raw text, whatever the
		// target type.
		Configuration.captureAction(5, "scan", 0, 5, 1, 10, "not json");
		// Rows whose session, exhibitor or attendee is no longer in the store.
		Configuration.captureAction(5, "scan", 0, 5, 1, 99, "{\"type\":3,\"id\":99}");
		Configuration.captureAction(5, "scan", 0, 5, 3, 99, "{\"type\":1,\"id\":99}");
		Configuration.captureAction(5, "scan", 0, 5, 8, 99, "{\"type\":2,\"id\":99}");
		Configuration.captureAction(5, "scan", 1, 99, 8, 99, "{\"type\":2,\"id\":99}");
		String[] expected = {
			"Session check-in / Keynote", "Scanned session / Workshop", "Scanned attendee / Alan Turing",
			"Scanned exhibitor / Acme", "Conference check-in / DevConf", "Conference RSVP / DevConf",
			"Scanned QR code / HELLO", "Checked in Attendee: Ada Lovelace / From Session: Keynote",
			"Checked in QR: HELLO / From Session: Keynote", "Parsing error / not json",
			"Scanned session / {\"type\":3,\"id\":99}", "Scanned exhibitor / {\"type\":1,\"id\":99}",
			"Scanned attendee / {\"type\":2,\"id\":99}",
			"Checked in Attendee: {\"type\":2,\"id\":99} / From Session: 99"};

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.capturedDataBtn).performClick();
		CapturedDataListActivity screen = Robolectric
				.buildActivity(CapturedDataListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Captured data", screen.getActionBar().getTitle());

		ExpandableListView list = screen.findViewById(R.id.capturedDataList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(expected.length, adapter.getChildrenCount(0));
		for (int i = 0; i < expected.length; i++) {
			View row = adapter.getChildView(0, i, false, null, list);
			assertEquals(expected[i], ((TextView) row.findViewById(R.id.mySessionTitleTV)).getText() + " / "
					+ ((TextView) row.findViewById(R.id.mySessionInfoTV)).getText());
		}

		// The group starts expanded, and a click on its first child does not collapse it.
		assertTrue(list.isGroupExpanded(0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(list.isGroupExpanded(0));
	}
}

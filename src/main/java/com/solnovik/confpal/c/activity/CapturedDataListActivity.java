/*
 * Shows the locally stored captured scan records in an expandable list whose single group holds
 * all of them. onCreate reads the title from the intent and attaches the adapter and a group-click
 * listener. showScreen then opens a loading dialog, and generateView loads the records, appends
 * them as a group and refreshes the list. The inner adapter reads straight from groupData.
 * oneItemHolder turns each record into a subject line and a detail line, chosen by origin type and
 * target type. It looks up sessions, attendees and exhibitors so that names can replace raw data.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CapturedDataListActivity extends BaseActivity {
	
	public static final String LOG_PREFIX_CONFPAL = "CapturedDataList";

	private CapturedDataListAdapter mCapturedDataListAdapter;
	private DExpandableListView mExpandableListView;

	/**
	 * One list group: the records shown as its children, a text color handed to each child row,
	 * and the text shown in the group row.
	 */
	private static class GroupContainer {
		private List<CapturedData> objectList = new ArrayList<CapturedData>();
		private String groupHeader;
		private int textColor;

		public void setGroupHeader(String str) {
			this.groupHeader = str;
		}

		public List<CapturedData> getObjectList() {
			return objectList;
		}

		public int getTextColor() {
			return textColor;
		}

		public void setTextColor(int textColor) {
			this.textColor = textColor;
		}
	}

	/**
	 * Backing store for the adapter: group positions index this list, and child positions index
	 * each group's objectList.
	 */
	private List<GroupContainer> groupData = new ArrayList<GroupContainer>();

	private String name = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.captured_data_list, -1);

		// getStringExtra returns null when the extra is absent, so the title can be null.
		name = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");
		if (actionBar != null) {
			actionBar.setTitle(name);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		mCapturedDataListAdapter = new CapturedDataListAdapter();

		// The adapter is attached before showScreen runs, so the notifyDataSetChanged and
		// expandGroup calls in generateView act on a wired list.
		this.mExpandableListView = this.findViewById(R.id.capturedDataList);
		this.mExpandableListView.setAdapter(mCapturedDataListAdapter);
		this.mExpandableListView.setOnGroupClickListener(onGroupClickListener);
		
		this.showScreen();
	}

	private void showScreen() {
		// The table is cleared first so repeated calls don't stack rows. The added row holds only
		// an empty centered layout, which serves as spacing with 10 px top and 15 px bottom
		// margins.
		TableLayout tl = findViewById(R.id.capturedDataListTL);
		tl.removeAllViews();

		TableRow row = new TableRow(this);
		row.setGravity(Gravity.CENTER);

		TableRow.LayoutParams tablelp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
		tablelp.setMargins(1, 10, 1, 15);
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(tablelp);
		ll.setGravity(Gravity.CENTER);
		// The dialog is dismissed in generateView, which runs synchronously on this same call
		// path.
		loadingDialog = getNewLoadingDialog();
		loadingDialog.show();
		row.addView(ll);
		if (paramForMy != 1) {
			tl.addView(row);
		}

		this.generateView();
	}

	/**
	 * genereate view
	 */
	private void generateView() {
		// The result may be null or empty; the check below treats both alike and skips expansion.
		List<CapturedData> capturedDataList = Configuration.loadCapturedData();
		loadingDialog.dismiss();
		TextView tv = findViewById(R.id.tipTV);

		GroupContainer group = new GroupContainer();
		// The group keeps the loaded list itself, replacing the empty list GroupContainer starts
		// with.
		group.objectList = capturedDataList;
		group.setTextColor(Color.BLACK);

		groupData.add(group);

		mExpandableListView.resetIsFirst();
		mExpandableListView.resetGroupIndex();
		mCapturedDataListAdapter.notifyDataSetChanged();
		if (capturedDataList != null && capturedDataList.size() > 0) {
			expandListViewAllNodes();
		} 
		
		loadingDialog.dismiss();
	}
	
	// expand the list view
	private void expandListViewAllNodes() {
		// Expands every group that has at least one child; null or empty groups stay collapsed.
		int groupCount = groupData.size();

		for (int i = 0; i < groupCount; i++) {
			
			List<CapturedData> list = groupData.get(i).objectList;

			if (list != null && list.size() > 0)
				mExpandableListView.expandGroup(i);	
		}
	}

	/**
	 * Serves groups and children straight from groupData, using positions as ids. The
	 * SectionIndexer methods report no sections and map everything to position 0.
	 */
	private class CapturedDataListAdapter extends BaseExpandableListAdapter implements SectionIndexer {

		/** {@inheritDoc} */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, final View convertView,
				final ViewGroup parent) {
			CapturedData capturedData = groupData.get(groupPosition).getObjectList().get(childPosition);
			return oneItemHolder(groupPosition, childPosition, convertView, capturedData,
					groupData.get(groupPosition).getTextColor());
		}

		/** {@inheritDoc} */
		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			return childPosition;
		}

		/** {@inheritDoc} */
		@Override
		public int getChildrenCount(final int groupPosition) {
			return groupData.get(groupPosition).getObjectList().size();
		}

		/** {@inheritDoc} */
		@Override
		public Object getChild(final int groupPosition, final int childPosition) {
			return groupData.get(groupPosition).getObjectList().get(childPosition);
		}

		/** {@inheritDoc} */
		@Override
		public long getGroupId(final int groupPosition) {
			return groupPosition;
		}

		/** {@inheritDoc} */
		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView, final ViewGroup parent) {
			// A row is built only when no recycled view is supplied. The text view is tagged so
			// that a recycled row can find it again before its text is set.
			View rowView = convertView;

			if (rowView == null) {
				LinearLayout ll = new LinearLayout(CapturedDataListActivity.this);
				rowView = ll;
				TextView tv = new TextView(CapturedDataListActivity.this);
				tv.setTag("index_al");
				TableRow.LayoutParams llp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT);
				llp.setMargins(0, 0, 0, 0);
				tv.setLayoutParams(llp);
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				((LinearLayout) rowView).addView(tv);
			}
			((TextView) rowView.findViewWithTag("index_al")).setText(groupData.get(groupPosition).groupHeader);
			return rowView;
		}

		/** {@inheritDoc} */
		@Override
		public Object getGroup(final int groupPosition) {
			// The group object is the group's whole record list.
			return groupData.get(groupPosition).getObjectList();
		}

		/** {@inheritDoc} */
		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		/** {@inheritDoc} */
		@Override
		public boolean isChildSelectable(final int groupPosition, final int childPosition) {
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public int getPositionForSection(final int section) {
			return 0;
		}

		/** {@inheritDoc} */
		@Override
		public int getSectionForPosition(final int position) {
			return 0;
		}

		/** {@inheritDoc} */
		@Override
		public Object[] getSections() {
			return null;
		}

	}

	/**
	 * Returning true consumes every group click, so tapping the group row never collapses or
	 * expands it.
	 */
	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

			return true;
		}
	};
	/**
	 * Holds a row's two text views. It is stored as the row's tag so recycled rows skip the view
	 * lookups.
	 */
	private static class ViewHolder {
		TextView subjectTV;
		TextView detailTV;
	}

	/**
	 * Origin type 0 chooses the wording by target type. Origin type 1 puts the originating session
	 * in the detail line. Any other origin gets a generic label with the raw data.
	 */
	private View oneItemHolder(int groupPosition, int childPosition, View convertView, CapturedData capturedData, int textColor) {
		String header = null;
		ViewHolder holder;

		// A fresh row is inflated only when nothing is recycled, and its holder is stored as the
		// tag. The else branch relies on every recycled row carrying that ViewHolder tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.my_session_line, null);
			holder = new ViewHolder();
			holder.subjectTV = convertView.findViewById(R.id.mySessionTitleTV);
			holder.detailTV = convertView.findViewById(R.id.mySessionInfoTV);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//normal type data
		if(capturedData.getOType() == 0) {
			// target type 1: session
			if(capturedData.getTType() == 1) {
				// Session records must carry JSON. If parsing yields null, the row shows a parsing
				// error with the raw data and returns early.
				JSONObject js = JSONUtil.getJSONObject(capturedData.getData());
				if (js == null) {
					holder.subjectTV.setText(R.string.txt_parsingError);
					holder.detailTV.setText(capturedData.getData());
					return convertView;
				}
				String function = null;
				// getString throws when the key is missing, leaving function null, which leads to
				// the scanned-session wording.
				try {
					function = js.getString("function");
				} catch (Exception e) {}
				Session s = Configuration.findSessionById(capturedData.getTId());
				// Check-in wording needs both the function "checkin", in any letter case, and a
				// known session. For example, "CHECKIN" with an unknown session id shows the
				// scanned-session label with the raw data as detail.
				if((function != null && function.equalsIgnoreCase("checkin")) && s != null) {
					holder.subjectTV.setText(R.string.txt_selfScanCheckin);
					holder.detailTV.setText(s.getName());
				} else {
					holder.subjectTV.setText(R.string.txt_scannedSession);
					holder.detailTV.setText(s != null ? s.getName() : capturedData.getData());
				}
			// target type 8: attendee
			} else if (capturedData.getTType() == 8){
				// A found attendee is shown as first name, a space, then last name; an unknown
				// user id falls back to the raw data.
				Attendee attendee = Configuration.findAttendeeByUserId(capturedData.getTId());
				String attendeeName = attendee != null
						? String.format("%s %s", attendee.getFirstName(), attendee.getLastName()) : capturedData.getData();
				holder.subjectTV.setText(R.string.txt_scannedAttendee);
				holder.detailTV.setText(attendeeName);
			// target type 3: exhibitor
			} else if (capturedData.getTType() == 3){
				// Same rules as the session branch: unparsable data shows the parsing error, and
				// check-in wording needs a known exhibitor.
				JSONObject js = JSONUtil.getJSONObject(capturedData.getData());
				if (js == null) {
					holder.subjectTV.setText(R.string.txt_parsingError);
					holder.detailTV.setText(capturedData.getData());
					return convertView;
				}
				Exhibitor exhibitor = Configuration.findExhibitorById(capturedData.getTId());
				String function = null;
				try {
					function = js.getString("function");
				} catch (Exception e) {}

				if((function != null && function.equalsIgnoreCase("checkin")) && (exhibitor != null)) {
					holder.subjectTV.setText(R.string.txt_exhibitorCheckin);
					holder.detailTV.setText(exhibitor.getName());
				} else {
					holder.subjectTV.setText(R.string.txt_scannedExhibitor);
					holder.detailTV.setText(exhibitor != null ? exhibitor.getName() : capturedData.getData());
				}
			// target type 4: conference
			} else if (capturedData.getTType() == 4) {
				JSONObject js = JSONUtil.getJSONObject(capturedData.getData());
				if (js == null) {
					holder.subjectTV.setText(R.string.txt_parsingError);
					holder.detailTV.setText(capturedData.getData());
					return convertView;
				}
				Configuration.findExhibitorById(capturedData.getTId());
				String function = null;
				try {
					function = js.getString("function");
				} catch (Exception e) {}

				// The function picks check-in, RSVP or generic QR wording, compared without regard
				// to case; a missing function gives the QR wording.
				if (function != null && function.equalsIgnoreCase("checkin")) {
					holder.subjectTV.setText(R.string.txt_conferenceCheckin);
				} else if (function != null && function.equalsIgnoreCase("rsvp")) {
					holder.subjectTV.setText(R.string.txt_conferenceRSVP);
				} else {
					holder.subjectTV.setText(R.string.txt_conferenceQRCode);
				}
				holder.detailTV.setText(conference.getName());
			// target type 9: plain QR code
			} else if (capturedData.getTType() == 9){
				holder.subjectTV.setText(R.string.txt_scannedQRCode);
				holder.detailTV.setText(capturedData.getData());
			} else {
				holder.subjectTV.setText(R.string.txt_scanned);
				holder.detailTV.setText(capturedData.getData());
			}
		} else if(capturedData.getOType() == 1){
			// For rows from a session, the session found by origin id names the header, and the
			// header fills the detail line. A session no longer in the store is named by its id.
			Session origin = Configuration.findSessionById(capturedData.getOId());
			// For example, an unknown origin id 42 gives "From Session: 42".
			header = String.format("From Session: %s", origin != null ? origin.getName() : capturedData.getOId());
			
			// Inside a session, attendee records read as check-ins and fall back to the raw data
			// when the user id isn't found. Target type 9 reads as a checked-in QR, and any other
			// type as a scanned QR.
			if (capturedData.getTType() == 8){
				Attendee attendee = Configuration.findAttendeeByUserId(capturedData.getTId());
				String subjectName = attendee != null
						? String.format("Checked in Attendee: %s %s", attendee.getFirstName(), attendee.getLastName())
						: String.format("Checked in Attendee: %s", capturedData.getData());
				holder.subjectTV.setText(subjectName);
				holder.detailTV.setText(header);
			} else if (capturedData.getTType() == 9){
				String subjectName = String.format("Checked in QR: %s", capturedData.getData());
				holder.subjectTV.setText(subjectName);
				holder.detailTV.setText(header);	
			} else {
				String subjectName = String.format("Scanned QR: %s", capturedData.getData());
				holder.subjectTV.setText(subjectName);
				holder.detailTV.setText(header);
			}
		} else {
			// Unknown origin types show the generic scanned label with the raw data.
			holder.subjectTV.setText(R.string.txt_scanned);
			holder.detailTV.setText(capturedData.getData());
		}
		
		
		return convertView;
	}
}

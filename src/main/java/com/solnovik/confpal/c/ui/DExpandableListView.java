package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that, on the first layout after resetIsFirst(), shows the list from the
 * group set by resetGroupIndex(), so that a notifyDataSetChanged redraws it from the start.
 */
public class DExpandableListView extends ExpandableListView {

	private int groupIndex = 0;
	private boolean isFirst = true;

	public DExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void resetGroupIndex() {
		groupIndex = 0;
	}

	public void resetIsFirst() {
		isFirst = true;
	}

	@Override
	protected void layoutChildren() {
		if (isFirst && getExpandableListAdapter() != null && getExpandableListAdapter().getGroupCount() > groupIndex) {
			isFirst = false;
			setSelectedGroup(groupIndex);
		}
		super.layoutChildren();
	}
}

package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.logging.R66Log;

public class R66ExpandableListView extends ExpandableListView {
	
	public R66ExpandableListView(Context context) {
		super(context);
		init();
	}
	
	public R66ExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public R66ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {	
		// Toggle groups through expandGroup/collapseGroup so that expanding also scrolls the group into view.
		this.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition);
                }
                // Returning true consumes the click, so the default handling does not toggle the
                // group a second time.
                return true;
            }
        }); 
	}

	@Override
	public boolean expandGroup(int groupPos) {
	    // Scrolls after expanding, so programmatic expandGroup calls scroll too.
	    boolean result = super.expandGroup(groupPos);
	    scrollGroup(groupPos);
	    return result;
	}

	//--- internal --- 
	
	/**
	 * Scrolls the expanded group to the top when it and its children don't fit below it.
	 * @see android.widget.ExpandableListView#expandGroup(int)
	 */
	private void scrollGroup(int groupIndex) {
		ExpandableListAdapter adapter = this.getExpandableListAdapter();
		int childrenCount = adapter.getChildrenCount(groupIndex);
		long packedGroup = ExpandableListView.getPackedPositionForGroup(groupIndex);
		int groupAbsolutePos = this.getFlatListPosition(packedGroup);
		
		// Estimate the row height from the first child if available, else from the default item height;
		// the group and all its children are assumed to have that height.
		
		int estimatedMiddleHeight = this.getResources().getDimensionPixelSize(R.dimen.listItemHeight);
		
		View v = getChildAt(groupAbsolutePos + 1 - this.getFirstVisiblePosition());
		if (v != null) {
			estimatedMiddleHeight = v.getHeight();
		}
	
		int currentHeight = estimatedMiddleHeight * (childrenCount + 1);
		int listHeight = getHeight();

		// Converts the flat position to an index among visible children; null when the group row
		// is off screen, and then nothing scrolls.
		View removedGroup = getChildAt(groupAbsolutePos - this.getFirstVisiblePosition());
		// Top offset of the group row within the list.
		int awayFromBottom = removedGroup == null ? 0 : removedGroup.getTop();
		
		// Example: row height 50 with 4 children needs 250; list height 600 and group top 400
		// leave 200, so the group is scrolled to the top.
		if (removedGroup != null && currentHeight >= (listHeight - awayFromBottom)) {
		    int position = groupAbsolutePos;
			// scroll the group row to the very top of the list
		    int distance = 0;
		    R66Log.debug(this, "setSelectionFromTop({0}, {1})", position, distance);
			this.setSelectionFromTop(position, distance);
		}
	}


}

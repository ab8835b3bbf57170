/*
 * Creates a child view for every adapter item, places the children in columns filled top to bottom
 * and then left to right, and scrolls them horizontally. populate rebuilds all children whenever
 * the adapter is set or reports a change. onMeasure stores the row count, the row height in use
 * and the total column width in fields that onLayout and the scroll clamping read, so layout and
 * scrolling depend on a measure pass having run first. onInterceptTouchEvent claims a gesture once
 * it becomes a drag; onTouchEvent then scrolls, starts a Scroller fling that computeScroll steps
 * frame by frame, or reports a tap as an item click.
 */
package com.zenrelor.maps5.widgets.horizontalscroll;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Grid that scrolls horizontally. Every item view of the adapter is created and laid out in
 * columns from left to right; a column holds as many rows of rowHeight as fit in the height (at
 * least one). A drag or fling scrolls the grid, a tap on an enabled item calls the item click
 * listener.
 */
public class TwoWayGridView extends TwoWayAbsListView {

	private ListAdapter mAdapter;
	/**
	 * Both a change and an invalidation rebuild every child; there is no partial update.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	/** height of a row; 0 means the tallest item's height */
	private int mRowHeight = 0;
	/** values of the last measure, used by the layout */
	private int mRows = 1;
	/**
	 * The row height actually used: mRowHeight when it is positive, otherwise the tallest child's
	 * measured height.
	 */
	private int mMeasuredRowHeight = 0;
	/** width of all columns together */
	private int mContentWidth = 0;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	/**
	 * mDownX is where the gesture began and is only used for the slop test; mLastX is the x
	 * already turned into scrolling, and it can keep a fraction of a pixel between moves.
	 */
	private float mDownX;
	private float mLastX;
	private boolean mIsBeingDragged;

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first, so its later changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts scrolled back to the left edge.
		scrollTo(0, 0);
		populate();
	}

	public void setRowHeight(int rowHeight) {
		// A value of 0 or less switches onMeasure to the tallest-item height.
		if (mRowHeight != rowHeight) {
			mRowHeight = rowHeight;
			requestLayout();
		}
	}

	/**
	 * Rebuilds the children from the adapter, handing the old child at each index back to the
	 * adapter for reuse.
	 */
	private void populate() {
		// Old children are collected before removal so that each can be offered as the convertView
		// for the same index; old children past the new count are dropped.
		View[] oldChildren = new View[getChildCount()];
		for (int i = 0; i < oldChildren.length; i++) {
			oldChildren[i] = getChildAt(i);
		}
		// The pressed child is cleared because the view it refers to is about to be removed.
		setPressedChild(null);
		removeAllViewsInLayout();
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < oldChildren.length ? oldChildren[i] : null, this);
			ViewGroup.LayoutParams p = child.getLayoutParams();
			// Children without layout params get default ones, and params of the wrong type are
			// converted, so onMeasure can read p.width and p.height.
			if (p == null) {
				p = generateDefaultLayoutParams();
			} else if (!checkLayoutParams(p)) {
				p = generateLayoutParams(p);
			}
			// The final true suppresses a layout request per child; the single requestLayout after
			// the loop covers them all.
			addViewInLayout(child, -1, p, true);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Non-negative sizes are exact; negative values such as MATCH_PARENT or WRAP_CONTENT measure
	 * the child unspecified, so it picks its own size.
	 */
	private int childSpec(int size) {
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		int rowHeight = mRowHeight;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams p = child.getLayoutParams();
			child.measure(childSpec(p.width), childSpec(mRowHeight > 0 ? mRowHeight : p.height));
			if (mRowHeight <= 0) {
				rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			}
		}
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int rows = 1;
		// The row count is only derived from an exact height; otherwise there is one row. Example:
		// exact height 500, padding 20, row height 120 gives (500 - 20) / 120 = 4 rows, and a
		// height smaller than one row still gives 1.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY && rowHeight > 0) {
			rows = Math.max(1, (MeasureSpec.getSize(heightMeasureSpec) - verticalPadding) / rowHeight);
		}
		int contentWidth = 0;
		// Column c holds children c*rows up to (c+1)*rows - 1, and its width is its widest child.
		// Example: 10 children in 4 rows make columns 0-3, 4-7 and 8-9.
		for (int column = 0; column * rows < count; column++) {
			int columnWidth = 0;
			for (int i = column * rows; i < Math.min(count, (column + 1) * rows); i++) {
				columnWidth = Math.max(columnWidth, getChildAt(i).getMeasuredWidth());
			}
			contentWidth += columnWidth;
		}
		mRows = rows;
		mMeasuredRowHeight = rowHeight;
		mContentWidth = contentWidth;
		// resolveSize lets the parent's spec cap or fix the size; the content width only matters
		// when the spec allows it.
		setMeasuredDimension(
				resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(rows * rowHeight + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// the rows are centred vertically
		int top = getPaddingTop() + Math.max(0, (innerHeight - mRows * mMeasuredRowHeight) / 2);
		int x = getPaddingLeft();
		for (int column = 0; column * mRows < count; column++) {
			int columnWidth = 0;
			for (int i = column * mRows; i < Math.min(count, (column + 1) * mRows); i++) {
				View child = getChildAt(i);
				// Each child is centred in its own row: a 100-high child in a 120-high row moves
				// down by 10.
				int y = top + (i - column * mRows) * mMeasuredRowHeight
						+ (mMeasuredRowHeight - child.getMeasuredHeight()) / 2;
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
				columnWidth = Math.max(columnWidth, child.getMeasuredWidth());
			}
			x += columnWidth;
		}
		// The scroll is clamped again because the content or the view may have become narrower
		// since the last scroll.
		scrollTo(clampScroll(getScrollX()), 0);
	}

	private int getMaxScroll() {
		// Example: content 1000 wide and 400 of inner width give a maximum scroll of 600; content
		// narrower than the view gives 0.
		return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int clampScroll(int x) {
		return Math.max(0, Math.min(getMaxScroll(), x));
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while a fling runs; each frame clamps the position and
		// schedules the next frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(clampScroll(mScroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	/**
	 * The item view under the point (in this view's coordinates), or null.
	 */
	private View childAt(float x, float y) {
		// Child bounds are in content coordinates, so the scroll offset is added to the touch
		// point; the first hit in child order wins.
		int sx = (int) x + getScrollX();
		int sy = (int) y + getScrollY();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (sx >= child.getLeft() && sx < child.getRight() && sy >= child.getTop() && sy < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	/**
	 * Ends every gesture; the velocity tracker is recycled, and trackVelocity obtains a new one on
	 * the next event.
	 */
	private void endTouch() {
		mIsBeingDragged = false;
		setPressedChild(null);
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Starts a drag once the finger has moved past the touch slop.
	 */
	private void checkStartDrag(float x) {
		// The distance is measured from the down point; mLastX is reset to the current x so the
		// slop distance is not scrolled as a jump.
		if (!mIsBeingDragged && Math.abs(x - mDownX) > mTouchSlop) {
			mIsBeingDragged = true;
			mLastX = x;
			setPressedChild(null);
			if (getParent() != null) {
				// Stops the parent from taking the gesture once this grid is dragging.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			// a touch during a fling stops it and belongs to the grid
			mIsBeingDragged = !mScroller.isFinished();
			mScroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			break;
		}
		// Returning true takes the gesture away from the children, which then receive a cancel.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mScroller.abortAnimation();
			setPressedChild(childAt(ev.getX(), ev.getY()));
			// Down is always consumed so the rest of the gesture arrives here.
			return true;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev.getX());
			if (mIsBeingDragged) {
				// Example: mLastX 100.0 and x 97.6 give delta (int) 2.4 = 2 and a new mLastX of
				// 98.0, so the 0.4 left over counts towards the next move; moving the finger left
				// scrolls right.
				int deltaX = (int) (mLastX - ev.getX());
				int newX = clampScroll(getScrollX() + deltaX);
				mLastX -= deltaX;
				scrollTo(newX, 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				// 1000 makes the velocity pixels per second, capped at the system's maximum fling
				// velocity.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					// The finger's velocity is negated because scrolling runs opposite to it; the
					// fling is bounded to 0..getMaxScroll.
					mScroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScroll(), 0, 0);
					postInvalidateOnAnimation();
				}
			} else {
				// Without a drag, the up event counts as a tap on the item under the finger, and
				// only enabled positions are clicked.
				View child = childAt(ev.getX(), ev.getY());
				if (child != null && mAdapter != null) {
					int position = indexOfChild(child);
					if (mAdapter.isEnabled(position)) {
						performItemClick(child, position, mAdapter.getItemId(position));
					}
				}
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			return true;
		}
		return true;
	}
}

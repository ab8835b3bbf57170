package com.zenrelor.maps5.widgets.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging. A touch listener (DragController) starts a
 * drag through startDrag; a float view made by the FloatViewManager then follows the finger, the
 * dragged row is hidden, and on release the DropListener gets drop(from, to) in adapter positions.
 */
public class DragListView extends ListView {

	public interface DropListener {
		public void drop(int from, int to);
	}

	/**
	 * Makes, moves and discards the view drawn under the finger during a drag.
	 */
	public interface FloatViewManager {
		public View onCreateFloatView(int position);

		/**
		 * floatPoint is the float view's top-left corner in list coordinates and may be changed to
		 * move it; touchPoint is the finger.
		 */
		public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

		public void onDestroyFloatView(View floatView);
	}

	private DropListener mDropListener;
	private FloatViewManager mFloatViewManager;
	private OnTouchListener mTouchListener;

	private View mFloatView;
	private final Point mFloatPoint = new Point();
	private final Point mTouchPoint = new Point();
	/** adapter positions of the dragged row and of the row under the float view */
	private int mFromPos = -1;
	private int mToPos = -1;
	/** finger distance from the dragged row's top */
	private int mGrabOffset;
	private int mLastTouchY;

	/** rows scrolled per frame while the finger is near the top or bottom edge */
	private final Runnable mAutoScroll = new Runnable() {
		@Override
		public void run() {
			if (mFloatView == null) {
				return;
			}
			int edge = getHeight() / 6;
			int step = 0;
			if (mLastTouchY < edge) {
				step = -Math.max(1, (edge - mLastTouchY) / 4);
			} else if (mLastTouchY > getHeight() - edge) {
				step = Math.max(1, (mLastTouchY - getHeight() + edge) / 4);
			}
			if (step != 0) {
				scrollListBy(step);
				updateFloatView();
			}
			postOnAnimation(this);
		}
	};

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	/**
	 * The listener sees every event before the rows do, so a drag can start on a row that has
	 * clickable children.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		mTouchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mTouchListener != null && mTouchListener.onTouch(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean isDragging() {
		return mFloatView != null;
	}

	/**
	 * Starts dragging the row at the given adapter position, grabbed at the touch point (x, y).
	 * Returns false if no drag could start.
	 */
	public boolean startDrag(int position, int x, int y) {
		if (mFloatView != null || mFloatViewManager == null) {
			return false;
		}
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		View floatView = mFloatViewManager.onCreateFloatView(position);
		if (floatView == null) {
			return false;
		}
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (floatView.getLayoutParams() != null && floatView.getLayoutParams().height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(floatView.getLayoutParams().height, MeasureSpec.EXACTLY);
		}
		floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY), heightSpec);
		floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());

		mFloatView = floatView;
		mFromPos = position;
		mToPos = position;
		mGrabOffset = y - row.getTop();
		mFloatPoint.x = row.getLeft();
		mTouchPoint.set(x, y);
		mLastTouchY = y;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		updateFloatView();
		postOnAnimation(mAutoScroll);
		return true;
	}

	/**
	 * Moves the float view to the finger.
	 */
	public void dragTo(int x, int y) {
		if (mFloatView == null) {
			return;
		}
		mTouchPoint.set(x, y);
		mLastTouchY = y;
		updateFloatView();
	}

	/**
	 * Ends the drag. With drop set, the DropListener gets the move.
	 */
	public void stopDrag(boolean drop) {
		if (mFloatView == null) {
			return;
		}
		removeCallbacks(mAutoScroll);
		View floatView = mFloatView;
		mFloatView = null;
		if (mFloatViewManager != null) {
			mFloatViewManager.onDestroyFloatView(floatView);
		}
		if (drop && mDropListener != null && mFromPos >= 0 && mToPos >= 0) {
			mDropListener.drop(mFromPos, mToPos);
		}
		mFromPos = -1;
		mToPos = -1;
		invalidate();
	}

	/**
	 * Places the float view under the finger, lets the manager adjust it, then takes the row
	 * under its centre as the drop target.
	 */
	private void updateFloatView() {
		mFloatPoint.y = mTouchPoint.y - mGrabOffset;
		if (mFloatViewManager != null) {
			mFloatViewManager.onDragFloatView(mFloatView, mFloatPoint, mTouchPoint);
		}
		int centerY = mFloatPoint.y + mFloatView.getHeight() / 2;
		int listPos = pointToPosition(getWidth() / 2, centerY);
		if (listPos != INVALID_POSITION) {
			int pos = listPos - getHeaderViewsCount();
			if (pos >= 0 && pos < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
				mToPos = pos;
			}
		}
		invalidate();
	}

	/**
	 * The dragged row is hidden while its float view is shown.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (mFloatView != null
				&& getFirstVisiblePosition() + indexOfChild(child) == mFromPos + getHeaderViewsCount()) {
			return false;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			canvas.save();
			canvas.translate(mFloatPoint.x, mFloatPoint.y);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopDrag(false);
		super.onDetachedFromWindow();
	}
}

package com.zenrelor.maps5.widgets.draglistview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch controller for DragListView: set it as the list's touch listener and float view manager.
 * A touch on a row's drag handle starts the drag at once; by default the float view is a fresh
 * view of the row from the adapter. Subclasses narrow where a drag may start (startDragPosition) and where the float view may
 * go (onDragFloatView).
 */
public class DragController implements View.OnTouchListener, DragListView.FloatViewManager {

	private DragListView mDlv;
	/** id of the handle view inside a row; 0 makes the whole row the handle */
	private int mDragHandleId;
	/** how a drag starts; the callers pass 0, a drag on the touch-down on a handle */
	private int mDragInitMode;
	/** how a row is removed; no caller enables removal, so rows are only ever moved */
	private int mRemoveMode;
	private boolean mRemoveEnabled = false;

	private final Rect mTempRect = new Rect();

	public DragController(DragListView dlv, int dragHandleId, int dragInitMode, int removeMode) {
		mDlv = dlv;
		mDragHandleId = dragHandleId;
		mDragInitMode = dragInitMode;
		mRemoveMode = removeMode;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mDlv == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			int position = startDragPosition(ev);
			return position >= 0 && mDlv.startDrag(position, (int) ev.getX(), (int) ev.getY());
		case MotionEvent.ACTION_MOVE:
			if (mDlv.isDragging()) {
				mDlv.dragTo((int) ev.getX(), (int) ev.getY());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDlv.isDragging()) {
				mDlv.dragTo((int) ev.getX(), (int) ev.getY());
				mDlv.stopDrag(true);
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDlv.isDragging()) {
				mDlv.stopDrag(false);
				return true;
			}
			break;
		}
		return mDlv.isDragging();
	}

	/**
	 * Adapter position of the row to drag for this touch-down, or -1 for none.
	 */
	public int startDragPosition(MotionEvent ev) {
		return dragHandleHitPosition(ev);
	}

	/**
	 * Adapter position of the row whose drag handle is under the touch, or -1.
	 */
	public int dragHandleHitPosition(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int listPos = mDlv.pointToPosition(x, y);
		int pos = listPos - mDlv.getHeaderViewsCount();
		if (listPos == DragListView.INVALID_POSITION || pos < 0
				|| pos >= mDlv.getCount() - mDlv.getHeaderViewsCount() - mDlv.getFooterViewsCount()) {
			return -1;
		}
		View row = mDlv.getChildAt(listPos - mDlv.getFirstVisiblePosition());
		if (row == null) {
			return -1;
		}
		View handle = mDragHandleId == 0 ? row : row.findViewById(mDragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return -1;
		}
		handle.getDrawingRect(mTempRect);
		mDlv.offsetDescendantRectToMyCoords(handle, mTempRect);
		return mTempRect.contains(x, y) ? pos : -1;
	}

	@Override
	public View onCreateFloatView(int position) {
		return mDlv.getAdapter().getView(position + mDlv.getHeaderViewsCount(), null, mDlv);
	}

	@Override
	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
	}

	@Override
	public void onDestroyFloatView(View floatView) {
	}
}

package com.zenrelor.maps5.widgets.horizontalscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Base of the list views over a ListAdapter: the children's LayoutParams and the selector
 * drawn behind the pressed item.
 */
public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

	/**
	 * Layout parameters of the item views.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private Drawable mSelector;
	/** the item view under the finger, drawn over the selector */
	private View mPressedChild;

	public TwoWayAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setSelector(int resId) {
		mSelector = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * Marks the item view under the finger as pressed (null for none).
	 */
	protected void setPressedChild(View child) {
		if (mPressedChild != null) {
			mPressedChild.setPressed(false);
		}
		mPressedChild = child;
		if (child != null) {
			child.setPressed(true);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mSelector != null && mPressedChild != null) {
			mSelector.setState(PRESSED_ENABLED_STATE_SET);
			mSelector.setBounds(mPressedChild.getLeft(), mPressedChild.getTop(),
					mPressedChild.getRight(), mPressedChild.getBottom());
			mSelector.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof TwoWayAbsListView.LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new TwoWayAbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new TwoWayAbsListView.LayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new TwoWayAbsListView.LayoutParams(getContext(), attrs);
	}
}

package com.zenrelor.maps5.menu.slide;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Side menu container for the map screen. Declared in a layout with two children: the first is
 * the menu (behind), the second the content (above). Opening the menu slides the content to the
 * right by the menu's width; the content can also be dragged open and closed.
 */
public class SlidingMenu extends FrameLayout {

	/** the content is dragged only from its left edge (margin) */
	public static final int TOUCHMODE_MARGIN = 0;
	/** the content is dragged from anywhere */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** the content cannot be dragged */
	public static final int TOUCHMODE_NONE = 2;

	/** width of the left edge that starts a drag in TOUCHMODE_MARGIN, in dp */
	private static final int MARGIN_DP = 24;
	/** shadow width when the drawable has no intrinsic width, in dp */
	private static final int SHADOW_DP = 8;
	/** darkness of the closed menu when fading is on */
	private static final float FADE_DEGREE = 0.66f;

	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private Drawable mShadow;
	private boolean mFadeEnabled = false;
	private final Paint mFadePaint = new Paint();

	/** part of the content that stays visible while the menu is open */
	private int mBehindOffset = 0;
	/** largest menu width; 0 means no limit */
	private int mBehindSize = 0;

	/** 0 = content shown, 1 = menu open */
	private float mOpenFraction = 0f;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final float mDensity;
	private float mDownX;
	private float mDownY;
	private float mDownFraction;
	private boolean mTouchAllowed;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDensity = context.getResources().getDisplayMetrics().density;
		mFadePaint.setColor(Color.BLACK);
		setWillNotDraw(false);
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	public void showMenu() {
		animateTo(1f);
	}

	public void showContent() {
		animateTo(0f);
	}

	/**
	 * Sets the menu's geometry: with enable, offset pixels of the content stay visible beside the
	 * open menu (landscape and split screen); size is the largest menu width.
	 */
	public void updateBehindOffset(boolean enable, int offset, int size) {
		mBehindOffset = enable ? offset : 0;
		mBehindSize = size;
		requestLayout();
	}

	private View getMenu() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private View getContent() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getBehindWidth(int width) {
		int behind = width - mBehindOffset;
		if (mBehindSize > 0 && mBehindSize < behind) {
			behind = mBehindSize;
		}
		return Math.max(0, behind);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		View menu = getMenu();
		if (menu != null) {
			menu.measure(MeasureSpec.makeMeasureSpec(getBehindWidth(width), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		View content = getContent();
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View menu = getMenu();
		if (menu != null) {
			menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
		}
		View content = getContent();
		if (content != null) {
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
		}
		applyOpenFraction(mOpenFraction);
	}

	private void applyOpenFraction(float fraction) {
		mOpenFraction = fraction;
		View menu = getMenu();
		View content = getContent();
		if (content != null) {
			content.setTranslationX(fraction * getBehindWidth(getWidth()));
		}
		if (menu != null) {
			menu.setVisibility(fraction > 0f ? View.VISIBLE : View.INVISIBLE);
		}
		invalidate();
	}

	private void animateTo(float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mOpenFraction, target);
		mAnimator.setDuration((long) (250 * Math.abs(target - mOpenFraction)));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyOpenFraction((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/**
	 * Fade over the menu and the shadow at the content's left edge are drawn between the two
	 * children.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == getMenu() && mOpenFraction > 0f) {
			if (mFadeEnabled) {
				mFadePaint.setAlpha((int) (255 * FADE_DEGREE * (1f - mOpenFraction)));
				canvas.drawRect(0, 0, child.getWidth(), child.getHeight(), mFadePaint);
			}
			View content = getContent();
			if (mShadow != null && content != null) {
				int contentLeft = (int) (content.getLeft() + content.getTranslationX());
				int shadowWidth = mShadow.getIntrinsicWidth() > 0 ? mShadow.getIntrinsicWidth()
						: (int) (SHADOW_DP * mDensity);
				mShadow.setBounds(contentLeft - shadowWidth, 0, contentLeft, getHeight());
				mShadow.draw(canvas);
			}
		}
		return result;
	}

	/**
	 * Left edge of the content on screen.
	 */
	private float getContentLeft() {
		return mOpenFraction * getBehindWidth(getWidth());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownFraction = mOpenFraction;
			mDragging = false;
			if (mOpenFraction > 0f) {
				// while open only the visible content takes part
				mTouchAllowed = mDownX >= getContentLeft();
			} else {
				mTouchAllowed = mTouchModeAbove == TOUCHMODE_FULLSCREEN
						|| (mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= MARGIN_DP * mDensity);
			}
			// a touch on the content beside the open menu belongs to the menu, not the content
			return mTouchAllowed && mOpenFraction > 0f;
		case MotionEvent.ACTION_MOVE:
			return startDragIfMoved(ev);
		}
		return false;
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		if (!mDragging && mTouchAllowed) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTouchAllowed) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfMoved(ev)) {
				int behindWidth = getBehindWidth(getWidth());
				if (behindWidth > 0) {
					float fraction = mDownFraction + (ev.getX() - mDownX) / behindWidth;
					applyOpenFraction(Math.max(0f, Math.min(1f, fraction)));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				animateTo(mOpenFraction > 0.5f ? 1f : 0f);
			} else if (mOpenFraction > 0f) {
				// a tap on the content beside the open menu closes it
				showContent();
			}
			mDragging = false;
			mTouchAllowed = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				animateTo(mOpenFraction > 0.5f ? 1f : 0f);
			}
			mDragging = false;
			mTouchAllowed = false;
			return true;
		}
		return true;
	}
}

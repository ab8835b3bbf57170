/*
 * Keeps a search list and the on-screen keyboard in step: a drag that the list consumes hides the
 * keyboard, and each size change goes to the host activity's keyboard handler along with whether
 * every item is visible enough. The view must sit in an R66SearchActivity, since both paths cast
 * the context to it. The height seen on the first layout (old height zero) is kept as the height
 * without keyboard, and size changes are forwarded only after that layout. Orientation changes are
 * reported on their own rather than as size changes.
 */
package com.zenrelor.maps5.search2;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.logging.R66Log;

/**
 *         ListView for the Search views. Ensures that the keyboard is hidden when the list is being touched and subsequently onSizeChanged of
 *         the activity is invoked.
 */
public class KeyboardHideHackListView extends ListView {

    /**
     * used for checking if the the orientation has changed.
     */
    int lastOrientation = -1;

    /**
     * Part of a list item's height that must be visible for the item to count as visible.
     */
    private static final float VISIBLE_RATIO = 0.66f;

    /**
     * Pixel height a child's visible rectangle must reach, set in init() from the listItemHeight
     * dimension times VISIBLE_RATIO; for example 48 px gives (int)31.68 = 31.
     */
    private int MINIMUM_VISIBLE_HEIGHT;

    /**
     * Set once a layout with old height zero has been seen; until then onSizeChanged forwards
     * nothing to the keyboard handler.
     */
    boolean init;

    /**
     * Drawing-rect height captured on that first layout; stays -1 until then.
     */
    private int heightWithoutKeyboard = -1;

    /**
     * Constructor.
     * 
     * @param context
     */
    public KeyboardHideHackListView(Context context) {
        super(context);

        init();

    }

    /*
     * (non-Javadoc)
     * @see android.widget.ListView#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Super runs first so the keyboard is hidden only for moves the list actually handled,
        // such as a drag or scroll.
        boolean res = super.onTouchEvent(ev);

        // Masking drops the pointer index bits, so multi-touch moves still compare equal to
        // ACTION_MOVE.
        final int eAction = ev.getAction() & MotionEvent.ACTION_MASK;
        if (res && eAction == MotionEvent.ACTION_MOVE) {
            hideKeyboard();
        }

        return res;
    }

    /**
     * Hides the keyboard of the view its in
     */
    private void hideKeyboard() {
        // The cast throws ClassCastException if the list is placed in any other kind of context.
        R66SearchActivity activity = (R66SearchActivity)getContext();
        // only do stuff if needed
        if (!activity.isPaused() && !activity.isFinishing() && activity.needKeyboardVisible()
                        && (activity.getDefaultFocusedView() != null)) {
            // hide keyboard
            SearchViewsKeyboardHandler keyboardHandler = activity.getKeyboardHandler();
            keyboardHandler.hideKeyboard();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ListView#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        R66SearchActivity activity = (R66SearchActivity)getContext();

        final WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int orientation = display.getOrientation();

        // The first call only records the orientation, so it is never counted as a change.
        if (lastOrientation == -1) {
            lastOrientation = orientation;
        }
        // A rotation goes to the handler alone; the sizes from that same call are not forwarded.
        if (orientation != lastOrientation) {
            activity.getKeyboardHandler().orientationChanged();
            lastOrientation = orientation;
        } else if (!activity.isPaused()) {
            // An old height of zero marks the first layout, whose height is taken as the height
            // without the keyboard.
            if (oldh == 0) {
                init = true;
                Rect r = new Rect();
                this.getDrawingRect(r);
                heightWithoutKeyboard = r.height();
            }

            if (init && !activity.isFinishing()) {
                activity.getKeyboardHandler().onSizeChanged(w, h, oldw, oldh, areAllItemsVisible(), heightWithoutKeyboard);
            }
        }

    }

    /**
     * Returns true for an empty list; otherwise the first and last items must each show at least
     * MINIMUM_VISIBLE_HEIGHT pixels.
     */
    private boolean areAllItemsVisible() {
        boolean result = true;

        if (this.getCount() == 0) {
            R66Log.debug(this, "no items in the list. this means all items visible visible");
        } else {
            View v = getChildAt(0);

            if (v == null) {
                result = false;
            } else {
                Rect r = new Rect();
                Point point = new Point();
                boolean isVisible = v.getGlobalVisibleRect(r, point);

                if (!isVisible) {
                    R66Log.debug(this, "first item is not visible");
                    result = false;
                } else if (r.height() < MINIMUM_VISIBLE_HEIGHT) {
                    R66Log.debug(this, "first item is not visible ENOUGH");
                    result = false;
                } else {
                    // getChildAt indexes laid-out children, not adapter positions, so when the
                    // adapter holds more items than there are children this returns null and the
                    // result is false.
                    v = getChildAt(this.getCount() - 1);

                    if (v == null) {
                        result = false;
                    } else {
                        isVisible = v.getGlobalVisibleRect(r, point);

                        if (!isVisible) {
                            R66Log.debug(this, "last item is not visible");
                            result = false;
                        } else if (r.height() < MINIMUM_VISIBLE_HEIGHT) {
                            R66Log.debug(this, "last item is not visible ENOUGH");
                            result = false;
                        } else {
                            R66Log.debug(this, "all items visible");
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Constructor.
     * 
     * @param context
     * @param attrs
     */
    public KeyboardHideHackListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

    }

    /**
     * Constructor.
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */

    public KeyboardHideHackListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    /**
     * Shared by all three constructors; getDimensionPixelSize already gives whole pixels before
     * the ratio is applied.
     */
    private void init() {
        init = false;

        float listItemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.listItemHeight);
        MINIMUM_VISIBLE_HEIGHT = (int)(listItemHeight * VISIBLE_RATIO);
        R66Log.debug(this, "MINIMUM_VISIBLE_HEIGHT = {0}", MINIMUM_VISIBLE_HEIGHT);
    }

}

package com.zenrelor.maps5.map;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class wraps the MotionEvent class, protecting the main code from the inconvenience and warning avalanche that using reflection involves.
 */
final class MotionEventWrapper {
	private static final String TAG = "R66::MotionEventWrapper";

	/**
	 * True from API level 5 up, where MotionEvent has pointer-index methods. Older levels get
	 * sentinel results instead of reflection calls.
	 */
	public static final boolean MULTI_TOUCH_POSSIBLE = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.DONUT;

	//================================================================
	// Only if MULTI_TOUCH_POSSIBLE are these used
	private static Object[] EMPTY_ARGS_ARRAY;
	public static int ACTION_MASK;
	public static int ACTION_POINTER_DOWN;
	public static int ACTION_POINTER_UP;
	private static Method m_getX_I;
	private static Method m_getY_I;
	private static Method m_getPointerCount;

	static {
		if ( !MULTI_TOUCH_POSSIBLE ) {
			EMPTY_ARGS_ARRAY = null;
			// Integer.MIN_VALUE marks a constant that could not be read.
			ACTION_MASK = Integer.MIN_VALUE;
			ACTION_POINTER_DOWN = Integer.MIN_VALUE;
			ACTION_POINTER_UP = Integer.MIN_VALUE;
			m_getX_I = null;
			m_getY_I = null;
			m_getPointerCount = null;
		} else {
			EMPTY_ARGS_ARRAY = new Object[0];

			final Class<MotionEvent> c = MotionEvent.class;
			int V_ACTION_MASK = Integer.MIN_VALUE;
			int V_ACTION_POINTER_DOWN = Integer.MIN_VALUE;
			int V_ACTION_POINTER_UP = Integer.MIN_VALUE;
			Method l_getX_I = null;
			Method l_getY_I = null;
			Method l_getPointerCount = null;

			// Results go to locals first and are copied to the fields once after the try. A
			// failure partway leaves the later lookups at their defaults.
			try {
				// These are static fields, so the object argument to getInt is ignored.
				V_ACTION_MASK = c.getDeclaredField( "ACTION_MASK" ).getInt( c );
				V_ACTION_POINTER_DOWN = c.getDeclaredField( "ACTION_POINTER_DOWN" ).getInt( c );
				V_ACTION_POINTER_UP = c.getDeclaredField( "ACTION_POINTER_UP" ).getInt( c );

				l_getX_I = c.getDeclaredMethod( "getX", new Class[] { int.class } );
				l_getY_I = c.getDeclaredMethod( "getY", new Class[] { int.class } );
				l_getPointerCount = c.getDeclaredMethod( "getPointerCount" );
			}
			catch ( final NoSuchMethodException e ) {
				Log.e( TAG, "static - NoSuchMethodException !!!!", e );
			}
			catch ( final NoSuchFieldException e ) {
				Log.e( TAG, "static - NoSuchFieldException !!!!", e );
			}
			catch ( final IllegalAccessException e ) {
				Log.e( TAG, "static - IllegalAccessException !!!!", e );
			}

			ACTION_MASK = V_ACTION_MASK;
			ACTION_POINTER_DOWN = V_ACTION_POINTER_DOWN;
			ACTION_POINTER_UP = V_ACTION_POINTER_UP;
			m_getX_I = l_getX_I;
			m_getY_I = l_getY_I;
			m_getPointerCount = l_getPointerCount;
		}
	}

	//================================================================
	// This is the actual MotionEvent instance that we're wrapping
	private MotionEvent event;

	public MotionEventWrapper() {
		event = null;
	}

	/**
	 * Only holds the reference, so one wrapper can be reused across events. Call this before any
	 * getter.
	 */
	public final void wrap( final MotionEvent event ) {
		this.event = event;
	}

	public final int getAction() {
		return event.getAction();
	}

	public final float getX() {
		return event.getX();
	}

	public final float getY() {
		return event.getY();
	}

	// multi...
	/**
	 * Get the X coordinate of the pointer at the given index.
	 * 
	 * @param pointerIndex
	 *          pointer index value between 0 and getPointerCount().
	 * @return the X coordinate of the given pointer ID.
	 */
	public final float getX( final int pointerIndex ) {
		// Float.MIN_VALUE is the result when multi-touch is unavailable. It is the smallest
		// positive float, not a negative value.
		if ( !MULTI_TOUCH_POSSIBLE )
			return Float.MIN_VALUE;
		final Object x = invokeReflected( m_getX_I, event, new Integer( pointerIndex ) );
		return x == null ? Float.MIN_VALUE : ( (Float)x ).floatValue();
	}

	/**
	 * Get the Y coordinate of the pointer at the given index.
	 * 
	 * @param pointerIndex
	 *          pointer index value between 0 and getPointerCount().
	 * @return the Y coordinate of the given pointer ID.
	 */
	public final float getY( final int pointerIndex ) {
		if ( !MULTI_TOUCH_POSSIBLE )
			return Float.MIN_VALUE;
		final Object y = invokeReflected( m_getY_I, event, new Integer( pointerIndex ) );
		return y == null ? Float.MIN_VALUE : ( (Float)y ).floatValue();
	}

	/**
	 * Get the number of pointers of data contained in this event.
	 * 
	 * @return the number of pointers that have data in this event.
	 */
	public final int getPointerCount() {
		if ( !MULTI_TOUCH_POSSIBLE )
			return Integer.MIN_VALUE;
		// The empty array is passed as the varargs array itself, so getPointerCount is invoked
		// with no arguments.
		final Object count = invokeReflected( m_getPointerCount, event, EMPTY_ARGS_ARRAY );
		return count == null ? Integer.MIN_VALUE : ( (Integer)count ).intValue();
	}

	private static final Object invokeReflected( final Method method, final Object target, final Object... args ) {
		try {
			return method.invoke( target, args );
		}
		catch ( final IllegalAccessException e ) {
			Log.e( TAG, "invokeReflected() caused an IllegalAccessException - SHOULD NOT HAPPEN!", e );
		}
		catch ( final InvocationTargetException e ) {
			Log.e( TAG, "invokeReflected() caused an InvocationTargetException - SHOULD NOT HAPPEN!", e );
		}

		// Reached only when the reflected call threw; the exception has already been logged.
		return null;
	}
}

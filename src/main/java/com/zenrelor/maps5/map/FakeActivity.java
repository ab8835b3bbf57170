/*
 * An activity that registers itself in ScreenReceiver.fakeActivity when it is created and carries
 * a one-way destroyed flag. The flag only moves from false to true, and calling destroyActivity is
 * a separate step that does not set it.
 */
package com.zenrelor.maps5.map;

import android.os.Bundle;

import com.zenrelor.maps5.app.R66Activity;

public class FakeActivity extends R66Activity
{
	private volatile boolean	bHasBeenDestroyed	= false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/** keep a reference for the screen receiver. */
		ScreenReceiver.fakeActivity = this;
	}

	/** finishes this activity. */
	public synchronized void destroyActivity()
	{
		finish();
	}

	public synchronized boolean hasBeenDestroyed()
	{
		return bHasBeenDestroyed;
	}

	public synchronized void setHasBeenDestroyed()
	{
		bHasBeenDestroyed = true;
	}
}

/*
 * Holds one process-wide copy of the route description. It fetches the serialized route from the
 * native engine, decodes it, rebuilds the display items and tells the single adapter to redraw.
 * The adapter is built over the same ArrayList that the controller clears and refills, so a
 * refresh changes the adapter's data in place. A refresh happens only when
 * getRouteDescriptionAdapter is called.
 */
package com.zenrelor.maps5.navigation;

import android.content.Context;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Vector;

public class RouteDescriptionController
{
	private static RouteDescriptionController instance = new RouteDescriptionController();
	
	private R66RouteDescription routeDescription;
	
	private ArrayList<RouteDescriptionItem> routeDescriptionList = new ArrayList<RouteDescriptionItem>();
	
	private RouteDescriptionAdapter routeDescriptionAdapter;
	
	public static RouteDescriptionController getInstance()
	{
		return instance;
	}

	/**
	 * Order matters: the route is decoded before items are built from it, and the adapter is
	 * notified only after the list is refilled. Synchronized so two refreshes cannot interleave
	 * clearing and filling the shared list.
	 */
	private synchronized void update()
	{
		updateRouteDescription();
		Context ctx = R66Application.getInstance();
		updateRouteDescriptionItems(ctx);
		updateRouteDescriptionAdapter();
	}

	private void updateRouteDescription()
	{
		byte[] buff = Native.getRouteDescription();
		// Reset first so a null buffer leaves no stale route; the item list then ends up empty.
		this.routeDescription = null;
		if (buff != null)
		{
			ByteBuffer byteBuffer = ByteBuffer.wrap(buff);
			// Decoded in the platform's native byte order instead of ByteBuffer's default
			// big-endian order.
			byteBuffer.order(ByteOrder.nativeOrder());
			this.routeDescription = R66RouteDescription.deserialize(byteBuffer);
		}
	}

	private void updateRouteDescriptionItems(Context ctx)
	{
		this.routeDescriptionList.clear();

		if (this.routeDescription != null)
		{
			Vector<R66RouteInstruction> instructions = routeDescription.getInstructions();
			for (R66RouteInstruction instr : instructions)
				this.routeDescriptionList.add(new RouteDescriptionItem(ctx, instr));
		}
	}

	private void updateRouteDescriptionAdapter()
	{
		if (routeDescriptionAdapter != null)
		{
			routeDescriptionAdapter.notifyDataSetChanged();
		}
	}
	
	public RouteDescriptionAdapter getRouteDescriptionAdapter(Context ctx)
	{
		// The context is used only when the adapter is first created; later calls reuse that
		// adapter and ignore ctx, and the refresh uses the application context.
		if(routeDescriptionAdapter == null)
			routeDescriptionAdapter = new RouteDescriptionAdapter(ctx, R.layout.row_one_img_and_two_texts1, this.routeDescriptionList);
		update();
		return routeDescriptionAdapter;
	}
	
	public ArrayList<RouteDescriptionItem> getRouteDescriptionList()
	{
		return this.routeDescriptionList;
	}
	
	
}

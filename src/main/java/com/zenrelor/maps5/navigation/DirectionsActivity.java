/*
 * Shows a list with two actions for reaching the landmark passed in EXTRA_DESTINATION. Each action
 * calls computeRoute with the user's current position as start and that landmark as end, and the
 * two differ only in the third argument. The start point is read from WGS84Util when a row is
 * tapped, not when the screen opens.
 */
package com.zenrelor.maps5.navigation;

import android.os.Bundle;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.map.data.WGSPoint;
import com.zenrelor.maps5.util.WGS84Util;
import com.zenrelor.maps5.widgets.ActionClickListener;
import com.zenrelor.maps5.widgets.ActionListAdapter;
import com.zenrelor.maps5.widgets.IAction;

/**
 * Directions to the landmark in the extra EXTRA_DESTINATION: a driving or a walking route from the
 * current position, computed by the engine (RoutingActivity.computeRoute).
 */
public class DirectionsActivity extends RoutingActivity {

	public static final String EXTRA_DESTINATION = "com.R66.android.destination";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once here and captured as a final local by both actions, so every tap routes to the
		// same landmark.
		final R66Landmark destination = (R66Landmark) getIntent().getSerializableExtra(EXTRA_DESTINATION);
		setTitle(R.string.eStrTempDirections);
		ListView list = (ListView) getLayoutInflater().inflate(R.layout.list_view, null);
		setContentView(list);

		ActionListAdapter options = new ActionListAdapter(this);
		options.addOption(R.string.eStrDriveTo, IconIDs.CUiDirections.dirDriveTo, new IAction() {
			@Override
			public void execute() {
				// currentPosition() runs at tap time, so the route starts wherever the user is
				// when choosing.
				computeRoute(currentPosition(), destination, true, false);
			}
		});
		options.addOption(R.string.eStrWalkTo, IconIDs.CUiDirections.dirWalkTo, new IAction() {
			@Override
			public void execute() {
				computeRoute(currentPosition(), destination, false, false);
			}
		});
		list.setAdapter(options);
		list.setOnItemClickListener(new ActionClickListener());
	}

	/**
	 * Copies only latitude, longitude and altitude into a new landmark; its other fields keep
	 * their defaults.
	 */
	private static R66Landmark currentPosition() {
		WGSPoint position = WGS84Util.getCurrentPosition();
		R66Landmark start = new R66Landmark();
		start.latitude = position.getLatitude();
		start.longitude = position.getLongitude();
		start.altitude = position.getAltitude();
		return start;
	}
}

package com.zenrelor.maps5.mvc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;

/**
 * Description of one public transport route for the engine view whose id arrives in the launching
 * intent. Row 0 sums up the trip; rows 1..n are its segments, read with the one-based station
 * index of PublicTransportRouteDescriptionViewData.
 */
public class PublicTransportRouteDescriptionActivity extends R66GenericActivity
{
	private PublicTransportRouteDescriptionViewData m_data;

	private ListView m_list;

	private BaseAdapter m_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Check whether the SD card is present and the engine is initialized
		if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized())
			return;

		setContentView(R.layout.routes_view);

		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.routes_list_container);
		if (rootView != null)
			rootView.setBackgroundResource(ThemeManager.areNightColorsSet() ? R.color.generic_form_view_root_night : R.color.generic_form_view_root);

		if (getIntent() != null && getIntent().getExtras() != null) {
			m_data = new PublicTransportRouteDescriptionViewData(getIntent().getExtras().getLong("r66.viewId"));
			final long activityId = getIntent().getExtras().getLong("r66.activityId");
			addActivityToStack(activityId, this);
		}
		if (m_data != null) {
			m_data.registerPublicTransportRouteDescriptionActivity(this);
			// One engine call reads the whole route; the rows are drawn from that snapshot.
			m_data.fillData();
			addTitleToActionBar(m_data.getTitle());

			m_list = (ListView) findViewById(R.id.routes_list);
			if (m_list != null) {
				initListAdapter();
				m_list.setAdapter(m_adapter);
				m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (m_data != null) {
							// A segment with stops opens or closes its stop list; any other row
							// is a tap for the engine.
							if (m_data.canExpand(position))
								m_data.didExpandItem(position);
							else
								m_data.didTapItem(position);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (m_data != null) {
			m_data.unregisterPublicTransportRouteDescriptionActivity(m_data.getViewId());
			if (notifyCloseView())
				m_data.notifyCloseView();
		}
		removeActivityFromStack(this);
	}

	private void initListAdapter()
	{
		m_adapter = new BaseAdapter() {

			public int getCount() {
				return m_data != null ? m_data.getItemsCount() : 0;
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return position + 1;
			}

			public View getView(int position, View view, ViewGroup parent) {
				LinearLayout itemView = new LinearLayout(PublicTransportRouteDescriptionActivity.this);
				itemView.setOrientation(LinearLayout.VERTICAL);
				int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);
				itemView.setPadding(padding, padding, padding, padding);
				itemView.setBackgroundResource(ThemeManager.areNightColorsSet() ? R.drawable.generic_list_item_night_background : R.drawable.generic_list_item_background);

				if (position == 0) {
					addLine(itemView, m_data.getFrom());
					addLine(itemView, joined(m_data.getTripTimeInterval(), m_data.getTripDuration()));
					addLine(itemView, m_data.getNumberOfChanges());
					addLine(itemView, m_data.getWalkingInfo());
					addLine(itemView, m_data.getFrequency());
					addLine(itemView, m_data.getFare());
					addLine(itemView, m_data.getWarning());
					addLine(itemView, m_data.getAgencyInfo());
				} else {
					addLine(itemView, joined(m_data.getStationDepartureTime(position), m_data.getStartStationName(position)));
					addLine(itemView, m_data.getStationPlatform(position));
					if (m_data.isWalking(position)) {
						for (int i = 0; i < m_data.getInstructionsListCount(position); i++)
							addLine(itemView, joined(m_data.getInstructionListSimpleText(position, i), m_data.getInstructionListDetailText(position, i)));
					} else {
						addLine(itemView, m_data.getToBLineName(position));
						addLine(itemView, m_data.getSupportLineInfo(position));
						// The stops in between are listed only while the engine has the row
						// expanded.
						if (m_data.isExpanded(position)) {
							for (int i = 0; i < m_data.getNumberOfStops(position); i++)
								addLine(itemView, m_data.getStopName(position, i));
						}
					}
					addLine(itemView, m_data.getStationTimeInfo(position));
					addLine(itemView, joined(m_data.getStationArrivalTime(position), m_data.getStopStationName(position)));
				}
				return itemView;
			}
		};
	}

	/** Adds one line of text to the row; empty texts add nothing. */
	private void addLine(LinearLayout itemView, String text)
	{
		if (text != null && text.length() > 0) {
			TextView line = new TextView(this);
			line.setTextAppearance(this, R.style.TextMedium);
			line.setText(text);
			itemView.addView(line);
		}
	}

	private static String joined(String first, String second)
	{
		first = first != null ? first : "";
		second = second != null ? second : "";
		return first.length() > 0 && second.length() > 0 ? first + "  " + second : first + second;
	}

	/** The engine changed the route: read it again and redraw every row. */
	public void reloadData()
	{
		if (m_data != null && m_adapter != null) {
			m_data.fillData();
			m_adapter.notifyDataSetChanged();
		}
	}

	/** The engine changed one row (e.g. expanded it); the snapshot is read as a whole. */
	public void reloadData(int itemIndex)
	{
		reloadData();
	}

	@Override
	protected boolean canUseTransparentToolbar() {
		return false;
	}
}

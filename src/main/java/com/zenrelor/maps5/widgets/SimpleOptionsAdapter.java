package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.search2.R66Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Simplified adapter using strings for printing
 */
public class SimpleOptionsAdapter<T> extends BaseAdapter {
	private Context context;
	private List<R66Option<T>> options;

	public SimpleOptionsAdapter(Context context, List<R66Option<T>> options) {
		this.context = context;
		// The list is kept as given, not copied, so outside changes show here after
		// notifyDataSetChanged.
		this.options = options;
	}

	public SimpleOptionsAdapter(Context context) {
		this.context = context;
		this.options = new ArrayList<R66Option<T>>();
	}

	/** For easy adding option to this adapter.
	 *
	 * @param nameRes string id
	 * @param iconId icon id
	 * @param enumValue identification enum value
	 * @return the newly created option (already added into this adapter.)
	 */
	public R66Option<T> addOption(int nameRes, int iconId, T enumValue) {
		// The label is resolved from the resource once, when the option is added, and is not
		// refreshed later.
		final R66Option<T> newOption = new R66Option<T>(context.getString(nameRes), iconId, enumValue);
		// This does not notify observers; call notifyDataSetChanged if the adapter is already
		// attached.
		options.add(newOption);
		return newOption;
	}

	/** (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return options.size();
	}

	/** (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	/** (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id comes from the option's hashCode, not from the position, so equal options share
		// an id.
		return options.get(position).hashCode();
	}

	/** (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v= convertView;
		// A row is inflated only when no recycled view is given; the text and icon below are set
		// on every call, so recycled rows show current data.
		if ( v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item_icon, null);
		}
		R66Option<T> option = options.get(position);
		option.getId();
		final TextView name = (TextView) v.findViewById(R.id.bb_option_name);
		// The row text comes from option.toString().
		name.setText(option.toString());
		final ImageView iconImg = (ImageView) v.findViewById(R.id.bb_option_img);
		iconImg.setImageResource(option.getIconRes());
		return v;
	}

}

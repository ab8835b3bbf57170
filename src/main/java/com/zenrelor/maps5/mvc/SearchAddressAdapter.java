/*
 * Supplies the rows of the recent-address list by reading the count, the label text and an
 * optional image for each index straight from the shared SearchAddressData. Each row is inflated
 * once, and later binds reuse it through the ViewHolder stored in its tag.
 */
package com.zenrelor.maps5.mvc;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;

public class SearchAddressAdapter extends BaseAdapter
{
	Context context;
	SearchAddressData data;
	ViewHolder holder;
	
	public SearchAddressAdapter(Context context, SearchAddressData data)
	{
		this.context = context;
		this.data = data;
	}
	
	@Override
	public int getCount()
	{
		return data.getItemsCount();
	}

	@Override
	public SearchAddressData getItem(int position)
	{
		// Returns the whole data object for every position, and every item id is 0.
		return data;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		final int index = position;
		
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the row's layout parameters come from the list rather
			// than from the root of the layout file.
			convertView = vi.inflate(R.layout.search_address_item, null);
			
			// The holder field is overwritten on every call and so refers to the row that was
			// bound last.
			holder = new ViewHolder();
			holder.mItemIcon = (ImageView) convertView.findViewById(R.id.address_icon);
			holder.mItemLabel = (TextView) convertView.findViewById(R.id.address_item);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.setViews(index);
		
		return convertView;
	}
	
	class ViewHolder
	{
		private ImageView mItemIcon;
		private TextView mItemLabel;

		public void setViews(int itemIndex)
		{
			mItemLabel.setText(data.getItemText(itemIndex));
			mItemLabel.setTypeface(null, Typeface.BOLD);
			
			// Rows without an image hide the icon with GONE, so a reused row never keeps a stale
			// icon visible.
			if (data.itemHasContentImage(itemIndex))
			{
				mItemIcon.setVisibility(View.VISIBLE);
				mItemIcon.setImageBitmap(data.getItemContentImage(itemIndex));
			}
			else
			{
				mItemIcon.setVisibility(View.GONE);
			}
		}
	}
}

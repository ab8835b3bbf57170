/*
 * Lists recently used routes, each shown with a driving or walking icon and the route's formatted
 * text. The route list is fetched from NavigationManager once in the constructor and again on
 * refreshAdapter, which then asks the list to redraw. Between refreshes the adapter keeps the list
 * it last received. The two icon objects are created lazily and shared by all rows.
 */
package com.zenrelor.maps5.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.map.data.R66Icon;

import java.util.List;

public class RoutesHistoryAdapter extends BaseAdapter
{
	private List<R66CommonUIRoute> routes;
	private Context	context;
	private R66Icon driveToIcon;
	private R66Icon walkToIcon;
	
	public RoutesHistoryAdapter(Context ctx)
	{
		this.context = ctx;
		// Loaded in the constructor so getCount and getView have a list from the first bind.
		refresRoutes();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = (View) inflater.inflate(R.layout.list_item_icon, null);
					
		}
		R66CommonUIRoute route = routes.get(position);

		Bitmap bitmap;
		// Travel mode picks the icon. Only the R66Icon objects are cached; a bitmap is created on
		// every bind.
		if(route.isDriving())
			bitmap = getDriveToIcon().createBitmap();
		else
			bitmap = getWalkToIcon().createBitmap();
		ImageView iv = (ImageView)convertView.findViewById(R.id.bb_option_img);
		iv.setImageBitmap(bitmap);
		
		
		TextView tw = (TextView) convertView.findViewById(R.id.bb_option_name);
		tw.setText(route.toSpannedString(context));
		return convertView;
	}
	
	private void refresRoutes()
	{
		NavigationManager nm = NavigationManager.getInstance();
		// The manager reloads first and its list is read afterwards, so the adapter receives the
		// reloaded routes.
		nm.refreshRecentRoutes();
		routes =  nm.getRecentRoutes();
	}
	
	public void refreshAdapter()
	{
		refresRoutes();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() 
	{
		return this.routes.size();
	}

	@Override
	public Object getItem(int i) 
	{
		return this.routes.get(i);
	}

	@Override
	public long getItemId(int i) 
	{
		return this.routes.hashCode();
	}
	
	private R66Icon getDriveToIcon()
	{
		if (driveToIcon == null)
			this.driveToIcon = new R66Icon(IconIDs.CUiDirections.dirDriveTo.getIconId());
		return driveToIcon;
	}

	private R66Icon getWalkToIcon()
	{
		if (walkToIcon == null)
			this.walkToIcon = new R66Icon(IconIDs.CUiDirections.dirWalkTo.getIconId());
		return walkToIcon;
	}
}

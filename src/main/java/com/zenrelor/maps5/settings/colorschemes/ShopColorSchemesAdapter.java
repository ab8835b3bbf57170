/*
 * Backs the shop catalog list; each row shows an item's display name and the icon of its current
 * shop state. The manager changes item states and progress by id and then calls
 * notifyDataSetChanged to redraw. A tap on an item either asks the manager to download it or opens
 * the cancel dialog for a running download.
 */
package com.zenrelor.maps5.settings.colorschemes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.settings.SettingsManager;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

import java.util.List;

public class ShopColorSchemesAdapter extends ArrayAdapter<ColorSchemeItem>
{
	private LayoutInflater	inflater;
	private ColorSchemesActivity	context;
	private SettingsManager sm;

	public ShopColorSchemesAdapter(ColorSchemesActivity context, List<ColorSchemeItem> colorSchemes)
	{
		super(context, 0, colorSchemes);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sm = R66Application.getInstance().getSettingsManger();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a new row and does not reuse convertView, so no row keeps a previous
		// item's icon.
		View view = inflater.inflate(R.layout.colorscheme_list_item, null);
		ColorSchemeItem data = getItem(position);

		TextView name = (TextView) view.findViewById(R.id.colorscheme_name);
			
		if (data != null)
		{
			name.setText(data.displayName);
			
			ImageView statusImage = (ImageView) view.findViewById(R.id.colorscheme_status_composite_icon);
			statusImage.setImageBitmap(data.getState().getIcon());
			view.postInvalidate();
		}
		else
		{
			// A null item is shown with the text "NIL".
			name.setText("NIL");
		}
		return view;
	}

	public void setColorSchemeDownloadProgress(long itemId, int progress)
	{
		// getItemById returns null for an unknown id and this dereferences it, so the id must be
		// in the list.
		ColorSchemeItem data = getItemById(itemId);
		if (!data.getState().isType(ShopItemState.State.DOWNLOADING))
		{
			data.setState(ShopItemState.State.DOWNLOADING);
		}
		data.downloadProgress = progress;
		data.getState().setProgress(progress);
	}

	public void setColorSchemeState(long itemId, ShopItemState.State state)
	{
		ColorSchemeItem data = getItemById(itemId);
		data.setState(state);
	}

	/**
	 * Linear scan that returns the first item with a matching id, or null if none matches.
	 */
	public ColorSchemeItem getItemById(long itemId)
	{
		for (int i = 0; i < getCount(); i++)
		{
			ColorSchemeItem item = getItem(i);
			if (item.id == itemId)
			{
				return item;
			}
		}
		return null;
	}
	
	public void itemClicked(long itemId)
	{
		ColorSchemeItem colorSchemeItem = getItemById(itemId);
		
		// A download starts only for an item with no content that is in UNAVAILABLE; a DOWNLOADING
		// item opens the cancel dialog, and any other state does nothing.
		if (!colorSchemeItem.isContentAvailable && colorSchemeItem.getState().isType(ShopItemState.State.UNAVAILABLE))
		{
			ColorSchemesManager.getInstance().downloadItem(itemId);
		}
		else
		{
			if (colorSchemeItem.getState().isType(ShopItemState.State.DOWNLOADING))
			{
				ColorSchemesManager.getInstance().showCancelVoiceDialog(colorSchemeItem);
			} 
		}
	}
}

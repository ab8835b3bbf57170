/*
 * Holds one color scheme entry and decodes a list of them from a native-order byte buffer: an int
 * count followed by that many records. Each record is read in place by readFromBuffer, which also
 * sets the item's ShopItemState from its availability flag.
 */
package com.zenrelor.maps5.settings.colorschemes;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ColorSchemeItem 
{
	public long id;
	public String name;
	public String displayName;
	public String fileName;
	public boolean isContentAvailable;
	public boolean isUpdateAvailable;
	/**
	 * Stays -1 until download code sets a value; the adapter's reset and hide helpers set it to 0.
	 */
	public int downloadProgress = -1;
	
	private ShopItemState state;
	private boolean isCanceled;

	public ColorSchemeItem()
	{
	}

	public ColorSchemeItem(long id, String name, String displayName, boolean isContentAvailable, boolean isUpdateAvailable)
	{
		super();
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.isContentAvailable = isContentAvailable;
		this.isUpdateAvailable = isUpdateAvailable;
	}

	/**
	 * Record layout: long id, name string, file-name string, then an int where only 1 means
	 * available. A name "Ocean.lgd" is kept as "Ocean", but the suffix stays when it starts the
	 * string. The int is still read if string decoding failed.
	 */
	public void readFromBuffer(ByteBuffer buff)
	{
		this.id = buff.getLong();

		try
		{
			String tempName = ByteBufferUtils.readString(buff);
			
			int extension = tempName.lastIndexOf(".lgd");
			if(extension > 0)
			{
				tempName = tempName.substring(0, extension);
			}
			
			name = tempName;
			displayName = tempName;
			fileName = ByteBufferUtils.readString(buff);
		}
		catch (UnsupportedEncodingException e)
		{
			R66Log.error(this, "Error when reading a color scheme item");
		}

		int contentAvailable = buff.getInt();
		isContentAvailable = contentAvailable == 1 ? true : false;
		
		if(isContentAvailable)
		{
			setState(ShopItemState.State.DOWNLOADED);
		}
		else
		{
			setState(ShopItemState.State.UNAVAILABLE);
		}
	}
	
	public static List<ColorSchemeItem> readListFromBuffer(byte[] data)
	{
		ByteBuffer buff = ByteBuffer.wrap(data);
		// The order must be set before the first read; every record is read from this same buffer
		// in turn.
		buff.order(ByteOrder.nativeOrder());
		int itemsCount = buff.getInt();

		List<ColorSchemeItem> colorSchemesItems = new ArrayList<ColorSchemeItem>();
		for (int i = 0; i < itemsCount; i++)
		{
			ColorSchemeItem item = new ColorSchemeItem();
			colorSchemesItems.add(item);
			item.readFromBuffer(buff);
		}

		return colorSchemesItems;
	}

	public ShopItemState getState()
	{
		return state;
	}

	public void setState(ShopItemState.State state)
	{
		if (state == null)
		{
			this.state = null;
		}

		// A new state object is built only when none exists or the type differs, so repeating the
		// current state keeps the existing object.
		if (this.state == null || !this.state.isType(state))
		{
			this.state = ShopItemState.create(state);
		}
	}

	public boolean isCanceled()
	{
		return isCanceled;
	}
	
	public void setCanceledState(boolean state)
	{
		isCanceled = state;
	}

}

/*
 * One entry of a guided-search result list: a display name, an index, and an optional icon id
 * where -1 means no icon. toString returns the name, so a plain adapter shows it as the label.
 */
package com.zenrelor.maps5.search2.address;

public class ListItem implements Comparable<ListItem>
{
	private static final int INVALID_ICON_ID = -1;

	private String name;

	private int index;

	private int iconId = INVALID_ICON_ID;

	public ListItem(String name, int index, int iconId)
	{
		this.name = name;
		this.index = index;
		this.iconId = iconId;
	}
	
	public ListItem(String name, int index)
	{
		this(name, index, INVALID_ICON_ID);
	}

	public String getName()
	{
		return name;
	}

	public int getIndex()
	{
		return index;
	}

	public boolean hasIcon()
	{
		return iconId != INVALID_ICON_ID;
	}

	public int getIconId()
	{
		return iconId;
	}

	@Override
	public int compareTo(ListItem another)
	{
		// Orders by name with null names first; two null names compare equal.
		return another.name == null && name == null ? 0 : another.name == null ? 1 : name == null ? -1 : name.compareTo(another.name);
	}

	@Override
	public String toString()
	{	
		return name;
	}
}

/*
 * Holds one entry of the flattened form list: its kind, where it sits within its group for
 * drawing, and its group and row indices. loadData builds headers and footers with row -1 and
 * position EIPUnknown.
 */
package com.zenrelor.maps5.mvc.genericformlist;

public class GenericFormListItem
{
	public enum FormListItemType
	{
		EITFooter, EITHeader, EITRow
	};
	
	public enum FormListItemPosition
	{
		/**
		 * EIPTMB marks a row that is alone in its group, so it is top, middle and bottom at once.
		 */
		EIPTop, EIPMiddle, EIPBottom, EIPTMB, EIPUnknown
	};
	
	private FormListItemPosition itemPosition;
	
	private FormListItemType itemType;
	
	private int row;
	
	private int group;
	
	public GenericFormListItem(FormListItemType itemType,
			FormListItemPosition itemPosition, int group, int row)
	{
		super();
		this.itemType = itemType;
		this.itemPosition = itemPosition;
		this.group = group;
		this.row = row;
	}
	
	public void setItemType( FormListItemType itemType )
	{
		this.itemType = itemType;
	}
	
	public FormListItemType getItemType()
	{
		return itemType;
	}
	
	public void setItemPosition( FormListItemPosition itemPosition )
	{
		this.itemPosition = itemPosition;
	}
	
	public FormListItemPosition getItemPosition()
	{
		return itemPosition;
	}
	
	public void setGroup( int group )
	{
		this.group = group;
	}
	
	public int getGroup()
	{
		return group;
	}
	
	public void setRow( int row )
	{
		this.row = row;
	}
	
	public int getRow()
	{
		return row;
	}
}

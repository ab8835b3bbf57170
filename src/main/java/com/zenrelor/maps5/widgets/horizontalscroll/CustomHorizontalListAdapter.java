/*
 * Adapter for a horizontal scrolling list, backed by a CachedViewData and always reading chapter
 * 0. getView inflates a cell or reuses a recycled one, and its ViewHolder, kept in the view tag,
 * fills and sizes the label, outer contour, inner container and icon. getView then works out the
 * cell height and image size with getCellHeight. It reports both to the optional
 * OnCellHeightChanged listener each time a cell is bound.
 */
package com.zenrelor.maps5.widgets.horizontalscroll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.mvc.CachedViewData;
import com.zenrelor.maps5.util.UIUtils;

public class CustomHorizontalListAdapter extends BaseAdapter {

	/**
	 * Every per-item lookup on data passes this as the chapter index.
	 */
	private final int chapter = 0;
	
	public CachedViewData data;
	private Context context;
	private boolean nightColors = false;
	
	public interface OnCellHeightChanged
	{
		public void onCellHeightChenged(int height, int imageSize);
	}

	private OnCellHeightChanged cellHeightChangedListener;

	public CustomHorizontalListAdapter(Context context, CachedViewData data, boolean nightColors)
	{
		this.context = context;
		this.data = data;
		this.nightColors = nightColors;
	}
	
	@Override
	public int getCount()
	{
		// With no data the list is empty rather than failing.
		return data == null ? 0 : data.getAllItemsCount();
	}

	@Override
	public Object getItem(int position)
	{
		return data == null ? null : data.getItem(chapter, position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// A null answer from the data counts as true for both showSelectionWhenPressed and
		// isEnabled, so an item is disabled only when data is null or either call returns false;
		// for example showSelection null and isEnabled false gives false.
		Boolean showSelectionWhenPressed = data != null && (data.showSelectionWhenPressed(chapter, position) == null || data.showSelectionWhenPressed(chapter, position));
		return showSelectionWhenPressed && (data.isEnabled(chapter, position) != null ? data.isEnabled(chapter, position) : true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		boolean hasText = false;

		// A new cell caches its child views in the tag, so recycled cells skip the findViewById
		// lookups.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.generic_horizontal_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mItemContour = (RelativeLayout) convertView.findViewById(R.id.generic_horizontal_list_item);
			viewHolder.mItem = (RelativeLayout) convertView.findViewById(R.id.generic_horizontal_list_item_container);
			viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.generic_horizontal_list_item_content_icon);
			viewHolder.mLabel = (TextView) convertView.findViewById(R.id.generic_horizontal_list_item_simple_text);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder != null)
		{
			hasText = viewHolder.setViewWithText(position);
		}
		
		// The height adds twice the left padding, and the image size adds twice the vertical
		// padding. Both are recomputed and sent to the listener for every bound cell.
		int mHeight=getCellHeight(hasText, UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding) * 2);
		int mImageSize=getCellHeight(hasText, UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding) * 2);

		if(cellHeightChangedListener != null)
			cellHeightChangedListener.onCellHeightChenged(mHeight, mImageSize);
		return convertView;
	}

    /**
     * Icon size plus twice the vertical padding plus the given padding, plus the medium text size
     * when a label shows; with icon 48, vertical padding 8, padding 16 and text 14 this gives
     * 48+16+16+14 = 94, or 80 without text.
     */
    private int getCellHeight(boolean hasText, int padding) {
		return UIUtils.IconSizes.horizontalScrollIcon.size + UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding) * 2 + padding + (hasText ? UIUtils.getSizeInPixelsFromRes(R.dimen.mediumTextSize) : 0); 
	}

	/**
	 * Inner, non-static class, so it reads the adapter's data, context and nightColors directly.
	 */
	class ViewHolder
	{
		public TextView mLabel;
		public RelativeLayout mItem;
		public ImageView mIcon;
		public RelativeLayout mItemContour;

		/**
		 * Returns whether chapter 0 has simple text; when data or context is null nothing is
		 * touched and it returns false.
		 */
		public boolean setViewWithText(int position)
		{
			boolean hasText = false;
			if (data != null && context != null)
			{
				Boolean hasSimpleText = data.hasSimpleText(chapter);
				hasText = hasSimpleText != null ? hasSimpleText : false;
				Boolean enabled = data.isEnabled(chapter, position);
				boolean isEnabled = enabled != null ? enabled : true;
				if (mLabel != null)
				{
					if(hasText)
					{
						mLabel.setSingleLine(true);
						mLabel.setVisibility(View.VISIBLE);
						mLabel.setText(data.getSimpleText(chapter, position));
						mLabel.setEnabled(isEnabled);
					}
					else
					{
						mLabel.setVisibility(View.GONE);
					}
				}
				if(mItemContour != null) {
					// The contour is a square of the full cell size including the extra vertical
					// padding.
					int size = getCellHeight(hasText, UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding) * 2);
					TwoWayAbsListView.LayoutParams lp = new TwoWayAbsListView.LayoutParams( size, size);
					mItemContour.setLayoutParams(lp);
					Boolean checked = data.isChecked(chapter, position);
					// A null checked state is treated as checked, giving the checked background.
					boolean isChecked = (checked != null ? checked : true);
					if(isChecked) {
						mItemContour.setBackgroundResource(nightColors ? R.drawable.generic_horizontal_scroll_item_checked_night_background : R.drawable.generic_horizontal_scroll_item_checked_background);
					} else {
						mItemContour.setBackgroundResource(nightColors ? R.drawable.generic_horizontal_scroll_item_night_background : R.drawable.generic_horizontal_scroll_item_background);
					}
				}
				if(mItem != null) {
					// The container is a smaller square with no extra padding, centred in the
					// contour, so the contour's background shows around it.
					int size = getCellHeight(hasText, 0);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					mItem.setLayoutParams(lp);
				}
				if(mIcon != null) {
					if(data.hasContentImage(chapter)) 
						mIcon.setImageBitmap(data.getContentImage(chapter, position));
					mIcon.setEnabled(isEnabled);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							UIUtils.IconSizes.horizontalScrollIcon.size, UIUtils.IconSizes.horizontalScrollIcon.size); 
					// Without a label the icon sits in the centre; with one it is centred only
					// horizontally, leaving room for the text.
					if(!hasText) {
						params.addRule(RelativeLayout.CENTER_IN_PARENT);
					} else {
						params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					}
					mIcon.setLayoutParams(params);
				}
			}

			return hasText;
		}
	}

	public void setCellHeightChangedListener(OnCellHeightChanged listener) {
		this.cellHeightChangedListener = listener;
	}
}

/*
 * Adapts a flat list of GenericFormListItem entries (group headers, footers and rows) into Android
 * list views, reading each row's label, value, bounds and enabled state from a CachedFormData by
 * group and row index. getView reuses a recycled view while its tagged ViewHolder still has the
 * cell type the item needs; otherwise setAdapterView inflates one of five layouts, and the
 * holder's setViews fills it and attaches listeners that write changes back to the form data. Text
 * typed into edit rows is held in editTextValues and reaches the data only when
 * notifyButtonPressed runs, either directly, through notifyValueChangedListener or from the search
 * IME action. addNewData swaps the whole item list and refreshes the list.
 */
package com.zenrelor.maps5.mvc.genericformlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.mvc.GenericFormData;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.MergeableAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GenericFormListAdapter extends BaseAdapter implements MergeableAdapter,
		GenericFormListActivity.NotifyValueChangedListener {
	/**
	 * Used to get the layout inflater and to build the blank placeholder view for positions with
	 * no item.
	 */
	private Context context;
	/**
	 * May be null; almost every method checks for null before reading rows, and the edit-row
	 * fallback in getItemType(int, int) depends on it.
	 */
	public CachedFormData data;
	/**
	 * One entry per list position, each carrying its group, row and header/footer/row kind.
	 */
	protected ArrayList<GenericFormListItem> mItems = new ArrayList<GenericFormListItem>();
	/**
	 * Pending edit text keyed by group * 100 + row, so group 2 row 3 is 203; keys stay distinct
	 * only while every group has fewer than 100 rows.
	 */
	private HashMap<Integer, String> editTextValues = new HashMap<Integer, String>();
	/**
	 * Picks the night or day variant of each background drawable in getView.
	 */
	private boolean nightColors = false;
	/**
	 * When true, getView also assigns the grouped first/last item backgrounds.
	 */
	private boolean dataIsGrouped = false;
	/**
	 * Guards only the clear-and-refill in addNewData.
	 */
	private Object lock = new Object();

	public GenericFormListAdapter(Context context, CachedFormData aData, boolean nightColors, boolean dataIsGrouped) {
		this.context = context;
		data = aData;
		this.nightColors = nightColors;
		this.dataIsGrouped = dataIsGrouped;
	}

	/**
	 * Flushes cached edit text into the form data for every edit-type row in every group; a row
	 * never bound has no cache entry, so its value is passed as null.
	 */
	public void notifyButtonPressed() {
		if (data != null) {
			for (int group = 0; group < data.getGroupsCount(); group++)
				for (int row = 0; row < data.getRowsCount(group); row++) {
					// edit values are cached under a combined group/row key
					int key = group * 100 + row;
					// Only EITEdit rows are flushed (strings and unbounded numbers); bool and
					// bounded rows already write their values as the user changes them.
					if (getItemType(group, row) == ItemType.EITEdit) {
						data.didChangeValue(group, row, editTextValues.get(key));
					}
				}
		}
	}

	/**
	 * Changes only the flag without refreshing, so backgrounds follow the new state from the next
	 * getView onward.
	 */
	public void setGroupedState(boolean grouped) {
		dataIsGrouped = grouped;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public GenericFormListItem getItem(int position) {
		// Returns null instead of throwing for out-of-range positions; most callers in this class
		// treat null as "nothing to show".
		if (mItems == null || position < 0 || position >= mItems.size())
			return null;

		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Movable rows, a null data source and missing items all count as enabled; otherwise only row
	 * items that are not edit cells are enabled, and then only if the data says so, so headers,
	 * footers and edit rows are never clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (data == null || getItem(position) == null
				|| data.canMoveRow(getItem(position).getGroup(), getItem(position).getRow()))
			return true;

		if (getItem(position).getItemType() == GenericFormListItem.FormListItemType.EITRow
				&& getItemType(getItem(position).getGroup(), getItem(position).getRow()) != ItemType.EITEdit) {
			return data.isRowEnabled(getItem(position).getGroup(), getItem(position).getRow());
		}
		return false;
	}

	@Override
	public int getViewId(int position) {
		// Reports the id of the layout setAdapterView would inflate for this position; the edit id
		// stays the default when data or the item is missing.
		int viewId = R.id.generic_form_list_item_edit;

		if (getItemType(position) != GenericFormListItem.FormListItemType.EITRow) {
			viewId = R.id.list_header_title;
		} else {
			if (data != null && getItem(position) != null) {
				int group = getItem(position).getGroup();
				int row = getItem(position).getRow();
				CachedFormData.TValueType rowType = data.getRowType(group, row);

				// Mirrors getItemType(int, int): for example a bounded EInt row maps to the
				// bounded layout and an unbounded one to the edit layout; an unlisted value type
				// gives -1.
				switch (rowType) {
				case EBool:
					viewId = R.id.generic_form_list_item_bool;
					break;
				case EReal:
					if (data.isRowValueBounded(group, row)) {
						viewId = R.id.generic_form_list_item_bounded;
					} else {
						viewId = R.id.generic_form_list_item_edit;
					}
					break;
				case EInt:
					if (data.isRowValueBounded(group, row))
						viewId = R.id.generic_form_list_item_bounded;
					else
						viewId = R.id.generic_form_list_item_edit;
					break;
				case EString:
					viewId = R.id.generic_form_list_item_edit;
					break;
				case EInvalid:
					viewId = R.id.generic_list_item_status_image;
					break;
				default:
					viewId = -1;
					break;
				}
			}
		}

		return viewId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		// A tagged recycled view carries a holder from a previous bind; an untagged one is either
		// new or the blank placeholder and is rebuilt.
		if (v != null && v.getTag() != null)
			holder = (ViewHolder) v.getTag();
		else {
			v = setAdapterView(position, parent, convertView);
			holder = (ViewHolder) v.getTag();
		}

		// A recycled view may have been built for another cell type, such as a switch row reused
		// for an edit row, so it is rebuilt when the holder's type no longer matches the item.
		if (holder != null && !correctItemType(holder.mItemType, position)) {
			v = setAdapterView(position, parent, convertView);
			holder = (ViewHolder) v.getTag();
		}

		// The blank placeholder for a missing item has no holder and is returned unfilled.
		if (holder != null)
			holder.setViews(data, position);
		
		// With three items, positions 0 and 1 get the first-item drawable and position 2 the plain
		// one; a single item gets the plain drawable.
		if(dataIsGrouped){
			if(getCount() == 1){
				v.setBackgroundResource(nightColors ? R.drawable.generic_list_item_night_background : R.drawable.generic_list_item_background);
			} else {
				if(position < getCount()-1){
					v.setBackgroundResource(nightColors ? R.drawable.generic_list_first_item_night_background : R.drawable.generic_list_first_item_background);
				} else {
					v.setBackgroundResource(nightColors ? R.drawable.generic_list_item_night_background : R.drawable.generic_list_item_background);
				}
			}
		}
		
		return v;
	}

	/**
	 * Returns null for positions outside the list.
	 */
	public GenericFormListItem.FormListItemType getItemType(int position) {
		return getItem(position) != null ? getItem(position).getItemType()
				: null;
	}

	/**
	 * Returns false for missing items, so getView rebuilds those views.
	 */
	public boolean correctItemType(ItemType cellType, int position) {
		if (getItem(position) != null
				&& cellType == getItemType(getItem(position).getGroup(),
						getItem(position).getRow(), position))
			return true;
		else
			return false;
	}

	/**
	 * Header and footer items always use the separator cell; only row items look at the row's
	 * value type.
	 */
	private ItemType getItemType(int groupIndex, int rowIndex, int position) {
		if (getItemType(position) == GenericFormListItem.FormListItemType.EITRow) {
			return getItemType(groupIndex, rowIndex);

		} else {
			return ItemType.EITSeparator;
		}
	}

	private GenericFormListItem.FormListItemPosition getItemPosition(int position) {
		return getItem(position) != null ? getItem(position).getItemPosition()
				: null;
	}

	/**
	 * Without data every row falls back to an edit cell; bool rows get a switch or checkbox,
	 * bounded int or real rows a slider, EInvalid rows the image-and-text cell, and everything
	 * else an edit field. getViewId must stay in step with this mapping.
	 */
	private ItemType getItemType(int groupIndex, int rowIndex) {
		if (data == null) {
			return ItemType.EITEdit;
		}

		if (data.getRowType(groupIndex, rowIndex) == CachedFormData.TValueType.EBool) {
			return ItemType.EITBool;

		} else if ((data.getRowType(groupIndex, rowIndex) == CachedFormData.TValueType.EInt || data
				.getRowType(groupIndex, rowIndex) == CachedFormData.TValueType.EReal)
				&& data.isRowValueBounded(groupIndex, rowIndex)) {
			return ItemType.EITBounded;

		} else if (data.getRowType(groupIndex, rowIndex) == CachedFormData.TValueType.EInvalid) {
			return ItemType.EITText;
		} else {
			return ItemType.EITEdit;
		}
	}

	/**
	 * Builds a fresh holder, inflates the layout for the item's cell type unless convertView's
	 * root id already matches that layout, then finds the child views and tags the view with the
	 * holder.
	 */
	public View setAdapterView(int position, ViewGroup parent, View convertView) {
		View v = null;
		ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A missing item gets an untagged blank view, which getView will not try to fill.
		if (getItem(position) == null)
			v = new View(context);
		else {
			holder.mItemType = getItemType(getItem(position).getGroup(),
					getItem(position).getRow(), position);
			if (holder.mItemType == GenericFormListAdapter.ItemType.EITBool) {
				if (convertView == null
						|| convertView.getId() != R.id.generic_form_list_item_bool) {
					v = inflater.inflate(R.layout.generic_form_list_item_bool,
							null);
				} else
					v = convertView;
				holder.mItemBoolLabel = (TextView) v
						.findViewById(R.id.generic_form_list_item_status_bool_label);
				holder.mItemBoolDetailedText = (TextView) v
						.findViewById(R.id.generic_form_list_item_status_bool_detailed_text);
				holder.mItemBool = v
						.findViewById(R.id.generic_form_list_item_status_bool);
			} else if (holder.mItemType == GenericFormListAdapter.ItemType.EITEdit) {
				if (convertView == null
						|| convertView.getId() != R.id.generic_form_list_item_edit) {
					v = inflater.inflate(R.layout.generic_form_list_item_edit,
							null);
				} else
					v = convertView;
				holder.mItemEditLabel = (TextView) v
						.findViewById(R.id.generic_form_list_item_status_edit_label);
				holder.mItemEdit = (EditText) v
						.findViewById(R.id.generic_form_list_item_status_edit);
			} else if (holder.mItemType == GenericFormListAdapter.ItemType.EITText) {
				if (convertView == null
						|| convertView.getId() != R.id.generic_list_item_status_image) {
					v = inflater.inflate(R.layout.generic_list_item_status_image,
							null);
				} else
					v = convertView;
				holder.mItemEditLabel = (TextView) v
						.findViewById(R.id.generic_item_simple_text);
				holder.mItemContentImage = (ImageView) v
						.findViewById(R.id.generic_item_content_icon);
				holder.mItemStatusImage = (ImageView) v
						.findViewById(R.id.generic_item_status_icon);
				// Image-and-text rows are kept at least the medium list item height.
				v.setMinimumHeight(UIUtils.ListItemSizes.mediumHeight.size);
			} else if (holder.mItemType == GenericFormListAdapter.ItemType.EITBounded) {
				if (convertView == null
						|| convertView.getId() != R.id.generic_form_list_item_bounded) {
					v = inflater.inflate(
							R.layout.generic_form_list_item_bounded, null);
				} else
					v = convertView;

				holder.mItemLowerBound = (TextView) v
						.findViewById(R.id.generic_form_list_item_status_bounded_lower_bound);
				holder.mItemProgress = (TextView) v
						.findViewById(R.id.generic_form_list_item_status_bounded_progress);
				holder.mItemUpperBound = (TextView) v
						.findViewById(R.id.generic_form_list_item_status_bounded_upper_bound);
				holder.mItemSeekBar = (SeekBar) v
						.findViewById(R.id.generic_form_list_item_status_bounded);
			} else if (holder.mItemType == GenericFormListAdapter.ItemType.EITSeparator) {
				if (convertView == null
						|| convertView.getId() != R.id.list_header_title) {
					v = inflater.inflate(R.layout.generic_list_header, null);
				} else
					v = convertView;

				holder.mItemEditLabel = (TextView) v
						.findViewById(R.id.list_header_title);
			}

			v.setTag(holder);
		}

		return v;
	}

	@Override
	public void notifyValueChangedListener() {
		notifyButtonPressed();
	}

	/**
	 * A null list leaves the adapter empty; the list is told to refresh after the lock is
	 * released.
	 */
	public void addNewData(ArrayList<GenericFormListItem> listItemArray) {
		synchronized (lock) {
			mItems.clear();
			if (listItemArray != null) {
				mItems.addAll(listItemArray);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears items and cached text without refreshing, so the next bind reads values from the data
	 * again.
	 */
	public void removeData() {
		mItems.clear();
		editTextValues.clear();
	}

	@Override
	public void clearCachedViewData() {
		// Dropping cached text makes edit rows show the data's values on their next bind.
		editTextValues.clear();
	}

	/**
	 * The target index applies after removal: moving from 1 to 3 in [a, b, c, d] gives [a, c, d,
	 * b]. Only mItems is reordered; the row indices are not used here and no refresh is triggered.
	 */
	public void moveItem(int from, int to, int sourceRow, int destinationRow) {
		GenericFormListItem item = mItems.remove(from);
		mItems.add(to, item);
	}

	/**
	 * One value per kind of cell, each with its own layout.
	 */
	private enum ItemType {
		EITBool, EITBounded, EITEdit, EITSeparator, EITText
	}

	/**
	 * Stored as the tag of each inflated view; holds that view's child widgets and, for slider
	 * rows, the range and step used to convert between slider positions and values.
	 */
	class ViewHolder {
		ItemType mItemType;

		TextView mItemBoolLabel;
		TextView mItemBoolDetailedText;
		View mItemBool;

		TextView mItemEditLabel;
		EditText mItemEdit;

		TextView mItemLowerBound;
		TextView mItemUpperBound;
		TextView mItemProgress;
		SeekBar mItemSeekBar;

		ImageView mItemContentImage;
		ImageView mItemStatusImage;

		MyTextWatcher myTextWatcher;

		/**
		 * These range fields persist across binds of the same holder, so when the data gives an
		 * empty bound the value from this holder's previous bind is kept.
		 */
		private float minValue = 0.5f;
		private float maxValue = 4f;
		private float iterationStep = 0.05f;
		private int stepsNumber = 0;

		/**
		 * Fills the views according to the cell type chosen when the holder was built.
		 */
		public void setViews(CachedFormData source, int position) {
			if (mItemType == ItemType.EITBool) {
				setItemBoolViews(source, position);
			} else if (mItemType == ItemType.EITBounded) {
				setItemBoundedViews(source, position);
			} else if (mItemType == ItemType.EITEdit) {
				setItemEditViews(source, position);
			} else if (mItemType == ItemType.EITText) {
				setItemTextViews(source, position);
			} else if (mItemType == ItemType.EITSeparator) 
				setItemSeparatorViews(source, position);
		}

		@SuppressLint("NewApi")
		private void setItemBoolViews(final CachedFormData source, int position) {
			if (source == null || getItem(position) == null)
				return;

			final int group = getItem(position).getGroup();
			final int row = getItem(position).getRow();

			boolean rowEnabled = source.isRowEnabled(group, row);
			String label = source.getRowLabel(group, row);
			String detailedText = source.getRowDetailedText(group, row);
			final boolean boolValue = source.getRowValueAsBool(group, row);

			if (mItemBoolLabel != null && label != null) {
				mItemBoolLabel.setText(label);
			} else if (mItemBoolLabel != null) {
				mItemBoolLabel.setText("");
			}
			
			// Missing detail text hides the view so the label has the row to itself.
			if (mItemBoolDetailedText != null) {
				if (detailedText != null) {
					mItemBoolDetailedText.setText(detailedText);
					mItemBoolDetailedText.setVisibility(View.VISIBLE);
				} else {
					mItemBoolDetailedText.setVisibility(View.GONE);
				}
			}

			if (mItemBool != null) {
				// Newer platforms expect a Switch in the layout, older ones a CheckBox; if the
				// widget is of the other type the method returns without setting its state or
				// enabled flag.
				if (android.os.Build.VERSION.SDK_INT > 13) {
					if (!(mItemBool instanceof Switch))
						return;

					((Switch) mItemBool).setOnCheckedChangeListener(null);
					((Switch) mItemBool).setChecked(boolValue);

					((Switch) mItemBool)
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									source.onViewStatusValueChanged(group, row,
											isChecked);
								}
							});

				} else {
					if (!(mItemBool instanceof CheckBox))
						return;
					((CheckBox) mItemBool).setOnCheckedChangeListener(null);
					((CheckBox) mItemBool).setChecked(boolValue);

					((CheckBox) mItemBool)
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									source.onViewStatusValueChanged(group, row,
											isChecked);
								}
							});
				}

				mItemBool.setEnabled(rowEnabled);
			}
		}

		/**
		 * Sets up the slider from the row's bounds, step and current value and writes dragged
		 * values back with didChangeValue.
		 */
		private void setItemBoundedViews(final CachedFormData source, int position) {
			if (source == null || getItem(position) == null)
				return;

			final int group = getItem(position).getGroup();
			final int row = getItem(position).getRow();

			boolean rowEnabled = source.isRowEnabled(group, row);
			String lowerBound = source.getRowValueLowerBound(group, row);
			String upperBound = source.getRowValueUpperBound(group, row);
			String sIterationStep = source
					.getRowValueIterationStep(group, row);
			String formatedValue = source.getRowFormattedValue(group, row);
			double rawValue;

			if (source.getRowType(group, row) == CachedFormData.TValueType.EReal) {
				rawValue = source.getRowValueAsReal(group, row);
			} else {
				rawValue = source.getRowValueAsInt(group, row);
			}

			// Float.parseFloat throws NumberFormatException if a bound or step string is not
			// numeric.
			if (lowerBound != null && !lowerBound.isEmpty()) {
				minValue = Float.parseFloat(lowerBound);

				if (mItemLowerBound != null)
					mItemLowerBound.setText(lowerBound);
			}

			if (upperBound != null && !upperBound.isEmpty()) {
				maxValue = Float.parseFloat(upperBound);

				if (mItemUpperBound != null)
					mItemUpperBound.setText(upperBound);
			}

			if (sIterationStep != null && !sIterationStep.isEmpty()) {
				iterationStep = Float.parseFloat(sIterationStep);
			}

			if (mItemProgress != null) {
				// Uses the data's formatted text when present, otherwise the raw number, such as
				// "2.25".
				mItemProgress
						.setText(formatedValue != null && !formatedValue.isEmpty() ? formatedValue
								: String.valueOf(rawValue));
			}

			// With the defaults, (4 - 0.5) / 0.05 gives 70 slider steps; the result is truncated
			// to an int.
			stepsNumber = (int) ((maxValue - minValue) / iterationStep);

			if (mItemSeekBar != null) {
				mItemSeekBar.setMax(stepsNumber);
				// This runs while the previous bind's listener is still attached; the fromUser
				// check below keeps that programmatic change from writing into another row.
				mItemSeekBar.setProgress(makeValueForSeekBar(rawValue));
				mItemSeekBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								if (fromUser) {
									// Only user drags write back; the label is then refreshed from
									// the data's own formatting of the stored value.
									source.didChangeValue(group, row,
											getValueFromSeekBar(progress));
									if (mItemProgress != null)
										mItemProgress.setText(source
												.getFormattedValue(group, row));
								}
							}
						});
				mItemSeekBar.setEnabled(rowEnabled);
			}
		}

		/**
		 * Shows the row's label and text and installs a watcher that validates and caches each
		 * edit.
		 */
		private void setItemEditViews(CachedFormData source, int position) {
			if (source == null || getItem(position) == null)
				return;

			final int group = getItem(position).getGroup();
			final int row = getItem(position).getRow();
			final int key = group * 100 + row;

			String editValue = source.getRowStringValue(group, row);
			// Cached text wins over the data so typed but unflushed text survives view recycling;
			// the first bind seeds the cache with the data's value.
			if (editTextValues != null && editTextValues.containsKey(key))
				editValue = editTextValues.get(key);
			else
				editTextValues.put(key, editValue);

			String label = source.getRowLabel(group, row);
			String hint = null;
			boolean rowEnabled = source.isRowEnabled(group, row);

			if (source.rowHasHint(group, row))
				hint = source.getRowHint(group, row);

			if (mItemEditLabel != null) {
				if (label != null && !label.isEmpty()) {
					mItemEditLabel.setText(label);
					mItemEditLabel.setVisibility(View.VISIBLE);
					mItemEditLabel.setEnabled(rowEnabled);
				} else {
					mItemEditLabel.setText("");
					mItemEditLabel.setVisibility(View.GONE);
				}
			}

			if (mItemEdit != null) {
				// The previous row's watcher is removed first so setting this row's text is not
				// recorded under the old row's key; the new watcher is attached before setText, so
				// the text set below is also validated and cached.
				mItemEdit.removeTextChangedListener(myTextWatcher);
				myTextWatcher = new MyTextWatcher(group, row);
				mItemEdit.addTextChangedListener(myTextWatcher);

				mItemEdit
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							// Gaining focus puts the cursor after the last character.
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) {
									((EditText) v).setSelection(((EditText) v)
											.getText().length());
								}
							}
						});

				if (editValue != null && !editValue.isEmpty()) {
					String t = editValue;

					// EInt rows drop any fractional part before display, so "12.5" shows as "12".
					if (source.getRowType(group, row) == CachedFormData.TValueType.EInt)
						t = getTextAsIntValue(editValue);

					mItemEdit.setText(t);
				} else {
					// An empty value shows the hint if the data has one, and clears any hint left
					// by a previous row otherwise.
					mItemEdit.setText("");

					if (hint != null && !hint.isEmpty())
						mItemEdit.setHint(hint);
					else
						mItemEdit.setHint(null);
				}

				setRowInputType(source, mItemEdit, group, row);

				// Disabled rows also lose focus and click handling, not just their enabled look.
				mItemEdit.setEnabled(rowEnabled);
				mItemEdit.setFocusable(rowEnabled);
				mItemEdit.setClickable(rowEnabled);
			}
		}

		/**
		 * Fills the image-and-text cell, showing the content and status bitmaps only when the data
		 * has them.
		 */
		private void setItemTextViews(CachedFormData source, int position) {
			if (source == null || getItem(position) == null)
				return;

			final int group = getItem(position).getGroup();
			final int row = getItem(position).getRow();

			String label = source.getRowLabel(group, row);

			if (mItemEditLabel != null && label != null && !label.isEmpty()) {
				mItemEditLabel.setText(label);
			} else if (mItemEditLabel != null) {
				mItemEditLabel.setText("");
			}

			if (source.hasContentImage(group, row)) {
				if (mItemContentImage != null) {
					mItemContentImage.setVisibility(View.VISIBLE);
					mItemContentImage.setImageBitmap(source.getRowContentImage(
							group, row));
					try {
						if (mItemContentImage.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mItemContentImage
									.getLayoutParams();
							// Forces the content image square by copying its height into its
							// width; any failure is printed and ignored.
							params.width = params.height;
							mItemContentImage.setLayoutParams(params);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (mItemContentImage != null)
					mItemContentImage.setVisibility(View.GONE);
			}

			if (source.hasStatusImage(group, row)) {
				if (mItemStatusImage != null) {
					mItemStatusImage.setVisibility(View.VISIBLE);
					mItemStatusImage.setImageBitmap(source.getRowStatusImage(
							group, row));
				}
			} else {
				if (mItemStatusImage != null)
					mItemStatusImage.setVisibility(View.GONE);
			}
		}
		
		 private void setItemSeparatorViews(CachedFormData source, int position) {
			 if (source == null || getItem(position) == null)
				 return;
			 
			 String label = null;
			 // Header items show the group's header; any other separator item shows the group's
			 // footer.
			 if (getItem(position).getItemType() == GenericFormListItem.FormListItemType.EITHeader) {
			  label = source.getGroupHeader(getItem(position).getGroup());
			 } else{
			  label = source.getGroupFooter(getItem(position).getGroup());
			 }
			 
			 if (mItemEditLabel != null && label != null && !label.isEmpty()) {
			  mItemEditLabel.setText(label);
			 } else if (mItemEditLabel != null) {
			  mItemEditLabel.setText("");
			 }
		 }

		/**
		 * Sets the IME action and keyboard type of an edit field from the row's keyboard type.
		 */
		private void setRowInputType(CachedFormData source, EditText et,
				int group, int row) {
			if (source != null) {
				int inputClass = -1;
				int inputVariation = -1;
				GenericFormData.TKeyboardType kType = source.getRowKeyboardType(group, row);

				// Only the last row of the last group with KTSearchCoordinates gets the search
				// action; with 3 groups whose last has 2 rows, that is group 2 row 1.
				if (group == (source.getGroupsCount() - 1)
						&& row == (source.getRowsCount(group) - 1)
						&& kType == GenericFormData.TKeyboardType.KTSearchCoordinates) {
					et.setOnEditorActionListener(mOnEditorActionListener);
					et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				} else {
					et.setOnEditorActionListener(null);
					// Other rows clear a search action left on a recycled field, keeping the
					// remaining IME option bits.
					if ((et.getImeOptions() & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH)
						et.setImeOptions(et.getImeOptions() & ~EditorInfo.IME_MASK_ACTION);
				}

				// On these platforms or screen sizes the keyboard is kept from taking over the
				// screen with its extracted text view.
				if (Build.VERSION.SDK_INT > 10
						|| (Native.getTopActivity() != null && ((R66ActionBarActivity) Native
								.getTopActivity()).desiredScreenSize())) {
					if (et != null) {
						int options = et.getImeOptions();

						options |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
						options |= EditorInfo.IME_FLAG_NO_FULLSCREEN;

						et.setImeOptions(options);
					}
				}
				
				if (kType == GenericFormData.TKeyboardType.KTPhoneNumber) {
					inputClass = InputType.TYPE_CLASS_PHONE;

				} else if (kType == GenericFormData.TKeyboardType.KTUri) {
					inputClass = InputType.TYPE_CLASS_TEXT;
					inputVariation = InputType.TYPE_TEXT_VARIATION_URI;

				} else if (kType == GenericFormData.TKeyboardType.KTIntNumber) {
					inputClass = InputType.TYPE_CLASS_NUMBER;

				} else if (kType == GenericFormData.TKeyboardType.KTFPNumber) {
					inputClass = InputType.TYPE_CLASS_NUMBER;
					inputVariation = InputType.TYPE_NUMBER_FLAG_DECIMAL;

				} else if (kType == GenericFormData.TKeyboardType.KTEMail) {
					inputClass = InputType.TYPE_CLASS_TEXT;
					inputVariation = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				} else if (kType == GenericFormData.TKeyboardType.KTSearchCoordinates) {
					inputClass = InputType.TYPE_CLASS_TEXT;
				}

				// Keyboard types not listed above keep whatever input type the field already had.
				if (inputClass != -1) {
					if (inputVariation != -1)
						et.setInputType(inputClass | inputVariation);
					else
						et.setInputType(inputClass);
				}
			}
		}

		/**
		 * Cuts at the first '.', so "-3.9" becomes "-3"; text without a '.' is returned unchanged.
		 */
		private String getTextAsIntValue(String text) {
			return text.contains(".") ? text.substring(0, text.indexOf(".")) : text;
		}

		private int makeValueForSeekBar(double value) {
			float fVal = (float) value;
			// With range 0.5 to 4 and 70 steps, a value of 2.25 maps to (1.75 / 3.5) * 70 = 35.
			return (int) ((fVal - minValue) / (maxValue - minValue) * stepsNumber);
		}

		private float getValueFromSeekBar(int seekValue) {
			// Inverse of makeValueForSeekBar: position 35 gives 0.5 + 35 * (1 / 70) * 3.5 = 2.25.
			return minValue + seekValue * (1.0f / stepsNumber) * (maxValue - minValue);
		}

		private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (data == null)
					return false;

				// Key-up events are ignored so one Enter press submits once.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
					return false;

				// Accepts the search action, any Enter key event, or any action that arrives
				// without a key event.
				if (actionId != EditorInfo.IME_ACTION_SEARCH
						&& event != null
						&& event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
					return false;
				}

				// Cached edit text is flushed first so the submit sees the latest typed values.
				notifyButtonPressed();
				data.notifySubmitButtonPressed();
				return true;
			}
		};

		/**
		 * Validates each change with checkIsValueAllowed and, when the change is rejected,
		 * restores the text captured before it; the accepted or restored text is stored in
		 * editTextValues.
		 */
		private class MyTextWatcher implements TextWatcher {
			int myGroup;
			int myRow;
			String currentString = "";
			boolean isValid = false;
			int key;
			boolean replace = false; // prevent infinite loop in
										// afterTextChanged

			public MyTextWatcher(int group, int row) {
				myGroup = group;
				myRow = row;
				key = myGroup * 100 + myRow;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The snapshot is taken only for user changes, not for the watcher's own restore.
				if (!replace)
					currentString = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!replace) {
					// Without data every change counts as invalid, so the text cannot change.
					isValid = data != null ? data.checkIsValueAllowed(myGroup,
							myRow, s.toString()) : false;
				}
			}

			public void afterTextChanged(Editable s) {
				// The restore below re-enters all three callbacks; the nested call only clears the
				// flag, and the outer call then caches the restored text. For example, if "12x" is
				// rejected, the field and cache go back to "12".
				if (replace) {
					replace = false;
					return;
				}

				if (!isValid) {
					replace = true;

					int len = s.length();

					s.replace(0, len, currentString);
				}

				editTextValues.put(key, s.toString());
			}
		}
	}
}

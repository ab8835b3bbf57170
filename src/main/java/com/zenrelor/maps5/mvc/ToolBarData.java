package com.zenrelor.maps5.mvc;

import android.graphics.Bitmap;

import com.zenrelor.maps5.actionbar.data.ActionBarItem;
import com.zenrelor.maps5.actionbar.data.R66ActionBarData;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

/** Holds items data.
 *
 */
public class ToolBarData {

	/**
	 * Registry of live toolbars keyed by view id. Each constructor call adds itself here, so a
	 * second instance for the same id replaces the first. Entries leave only through
	 * notifyCloseView.
	 */
	static HashMap<Long, ToolBarData> toolBarDataInstancesMap = new HashMap<Long, ToolBarData>();

	private long m_viewId;
	private ArrayList<ActionBarItem> m_items = new ArrayList<ActionBarItem>();
	private boolean m_bDataLoaded = false;
	private int m_placement, m_alignment;
	private int m_width = UIUtils.IconSizes.actionBarIcon.size;
	private int m_height = UIUtils.IconSizes.actionBarIcon.size;
	private ActionBarItem.ActionBarItemPosition m_itemPos = ActionBarItem.ActionBarItemPosition.DOWN;
	private ActionBarItem.ActionBarItemType m_itemType = ActionBarItem.ActionBarItemType.ACTION;

	/** ToolBarData.getViewId().
	 *
	 * @return m_viewId.
	 */
	public long getViewId() {
		return m_viewId;
	}

	/** ToolBarData.ToolBarData().
	 *
	 * @param viewId m_viewId.
	 */
	public ToolBarData(long viewId) {
		m_viewId = viewId;
		// Registration happens here, so the static callbacks can find any ToolBarData as soon as
		// it is constructed, even before its items are loaded.
		toolBarDataInstancesMap.put(viewId, this);
	}

	/** ToolBarData.getItem().
	 *
	 * @param index index of the item whose value is to be returned.
	 * @return the item found at the specified index.
	 */
	public ActionBarItem getItem(int index) {
		// An out-of-range index returns null instead of throwing, so callers must check for null.
		if (index >= 0 && index < m_items.size()) {
			return m_items.get(index);
		}
		return null;
	}

	/** ToolBarData.getInstance().
	 *
	 * @param viewId m_viewId.
	 * @return the ToolBarData view instance identified by 'viewId'.
	 */
	public static ToolBarData getInstance(long viewId) {
		return toolBarDataInstancesMap.get(viewId);
	}

	/** ToolBarData.getInstancesCount().
	 *
	 * @return the ToolBarData view instances count.
	 */
	public static int getInstancesCount() {
		return toolBarDataInstancesMap.size();
	}

	/** ToolBarData.createView().
	 *
	 * @param viewId m_viewId.
	 */
	private static void createView(final long viewId) {
		// Runs on the UI handler. loadItems is called before createNewToolbarBar, so the bar is
		// handed an instance whose items were requested first.
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				ToolBarData toolBar = new ToolBarData(viewId);
				toolBar.loadItems();
				R66ActionBarData.createNewToolbarBar(toolBar);
			}
		});
	}

	/** ToolBarData.loadItem().
	 *
	 * @param i index of the item to be loaded.
	 * @return the item loaded from Engine.
	 */
	private ActionBarItem loadItem(int i) {
		// The item id is the button's position. Ids stay valid only while the list keeps the
		// engine's order and indexes.
		int itemId = i;
		final String itemLabel = jniGetButtonLabel(m_viewId, itemId);
		// The icon is requested at m_width by m_height, and the bitmap is built with the same
		// size. Both calls must use the same dimensions.
		final byte[] img = jniGetButtonIcon(m_viewId, i, m_width, m_height);
		final Bitmap itemIcon = UIUtils.createBitmap(img, m_width, m_height);
		final boolean itemEnabled = jniButtonIsEnabled(m_viewId, i);
		final boolean itemHasTitleStyle = jniButtonHasTitleStyle(m_viewId, i);
		final boolean itemHasBadgeNumber = jniButtonHasBadgeNumber(m_viewId, i);
		final boolean itemHasProgressValue = jniButtonHasProgressValue(m_viewId, i);

		ActionBarItem item = new ActionBarItem(m_itemType, R66ActionBarData.R66BarType.TOOLBAR,
				m_itemPos, itemId, itemLabel, false, itemIcon, true, true,
				itemEnabled, itemHasTitleStyle, m_viewId);

		item.setActionBarItemHighlighted(jniButtonIsHighlighted(m_viewId, i));

		item.setHasBadgeNumber(itemHasBadgeNumber);
		item.setHasProgressBar(itemHasProgressValue);

		// The badge number and progress value are fetched only when the engine reports that the
		// button has them. Otherwise the item keeps its defaults.
		if (itemHasBadgeNumber) {
			Integer badgeNumber = jniGetBadgeNumber(m_viewId, i);
			if (badgeNumber != null) {
				item.setBadgeNumber(badgeNumber.intValue());
			}
		}
		if (itemHasProgressValue) {
			Float progress = jniGetProgressValue(m_viewId, i);
			if (progress != null) {
				item.setProgressBarValue(progress.floatValue());
			}
		}

		return item;
	}

	/** ToolBarData.loadItems().
	 *
	 */
	private void loadItems() {
		EngineCall<Void> call = new EngineCall<Void>() {

			@Override
			protected Void callEngine() {
				// The flag is cleared during a reload so the getters ask the engine instead of
				// reading a half-filled list. It is set again only after every item has loaded. If
				// loadItem throws, the flag stays false.
				m_bDataLoaded = false;
				m_placement = jniGetPlacement(m_viewId);
				m_alignment = jniGetButtonsAlignment(m_viewId);

				// Position and type are reset on every load, so a placement change takes effect.
				// Placement 0 gives UP; any other value gives DOWN.
				m_itemPos = ActionBarItem.ActionBarItemPosition.DOWN;
				m_itemType = ActionBarItem.ActionBarItemType.ACTION;
				if (m_placement == 0) {
					m_itemPos = ActionBarItem.ActionBarItemPosition.UP;
				}

				int nButtonsCount = jniGetButtonsCount(m_viewId);

				// The list is cleared and rebuilt from the engine's count. A count of zero or less
				// leaves it empty.
				m_items.clear();
				for (int i = 0; i < nButtonsCount; i++) {
					m_items.add(loadItem(i));
				}
				m_bDataLoaded = true;
				return null;
			}
		};
		call.execute();
	}

	/** ToolBarData.loadItemsStates().
	 *
	 */
	private void loadItemsStates() {
		EngineCall<Void> call = new EngineCall<Void>() {

			@Override
			protected Void callEngine() {
				// Only the enabled flag is refreshed, and only for items already in the list.
				// Buttons the engine added since the last load are not picked up here.
				int nButtonsCount = m_items.size();
				for (int i = 0; i < nButtonsCount; i++) {
					ActionBarItem item = m_items.get(i);
					if (item != null) {
						item.setIsEnabled(jniButtonIsEnabled(m_viewId, i));
					}
				}
				return null;
			}
		};
		call.execute();
	}

	/** ToolBarData.loadItemsStates().
	 *
	 * @param buttonsStates a string of '1s' (ON) and '0s' (OFF) representing the states of the items.
	 */
	private void loadItemsStates(String buttonsStates) {
		// Character i sets item i: '1' enables it, any other character disables it. Null or empty
		// input changes nothing. Characters past the item count are ignored, and items past the
		// string's length keep their state. Example: "101" with 4 items enables 0 and 2, disables
		// 1, and leaves 3 unchanged.
		if (buttonsStates != null && buttonsStates.length() > 0) {
			int nButtonsCount = m_items.size();
			for (int i = 0; i < nButtonsCount; i++) {
				if (i < buttonsStates.length()) {
					boolean enabled = buttonsStates.charAt(i) == '1';
					ActionBarItem item = m_items.get(i);
					if (item != null) {
						item.setIsEnabled(enabled);
					}
				}
			}
		}
	}

	/** ToolBarData.hideToolBar().
	 *
	 * @param viewId m_viewId.
	 */
	private static void hideToolBar(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				R66Log.debug(ToolBarData.class, "ToolBarData.hideToolBar(): m_viewId = " + viewId);
				// The view may be closed before this posted task runs. In that case nothing is
				// hidden.
				ToolBarData toolBarData = toolBarDataInstancesMap.get(viewId);
				if (toolBarData == null) {
					return;
				}
				R66ActionBarData.hideToolBar(toolBarData);
			}
		});
	}

	/** ToolBarData.didUpdateButton().
	 *
	 * @param viewId m_viewId.
	 * @param indexButton the index of the item in the list.
	 */
	private static void didUpdateButton(final long viewId, final int indexButton) {
		R66Log.debug(ToolBarData.class, "ToolBarData.didUpdateButton(): m_viewId = " + viewId + ", indexButton = " + indexButton);
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				final ToolBarData toolBarData = toolBarDataInstancesMap.get(viewId);
				if (toolBarData == null) {
					return;
				}
				// Only an in-range index is reloaded, and the item is replaced in place with set,
				// so the list size never changes. toolBarButtonUpdated is still called for an
				// out-of-range index.
				if (indexButton >= 0 && indexButton < toolBarData.m_items.size()) {
					EngineCall<Void> call = new EngineCall<Void>() {

						@Override
						protected Void callEngine() {
							ActionBarItem item = toolBarData.loadItem(indexButton);
							toolBarData.m_items.set(indexButton, item);
							return null;
						}
					};
					call.execute();
				}
				R66ActionBarData.getInstance().toolBarButtonUpdated(toolBarData, indexButton);
			}
		});
	}

	/** ToolBarData.didUpdateAllButtons().
	 *
	 * @param viewId m_viewId.
	 */
	private static void didUpdateAllButtons(final long viewId) {
		R66Log.debug(ToolBarData.class, "ToolBarData.didUpdateAllButtons(): m_viewId = " + viewId);
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				ToolBarData toolBar = toolBarDataInstancesMap.get(viewId);
				if (toolBar == null) {
					return;
				}
				// Reloads every item and the placement before the listener is told, so the
				// listener reads the new data.
				toolBar.loadItems();
				R66ActionBarData.getInstance().toolBarAllButtonsUpdated(toolBar);
			}
		});
	}

	/** ToolBarData.didUpdateAllButtonsStates().
	 *
	 * @param viewId m_viewId.
	 * @param buttonsStates a string of '1s' (ON) and '0s' (OFF) representing the states of the items.
	 */
	private static void didUpdateAllButtonsStates(final long viewId,
			final String buttonsStates) {
		R66Log.debug(ToolBarData.class, "ToolBarData.didUpdateAllButtonsStates(): m_viewId = " + viewId);
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				ToolBarData toolBar = toolBarDataInstancesMap.get(viewId);
				if (toolBar == null) {
					return;
				}
				// Null or empty states fall back to querying the engine for each button's enabled
				// flag.
				if (buttonsStates != null && buttonsStates.length() > 0) {
					toolBar.loadItemsStates(buttonsStates);
				} else {
					toolBar.loadItemsStates();
				}
				R66ActionBarData.getInstance().toolBarAllButtonsStatesUpdated(toolBar);
			}
		});
	}

	/** ToolBarData.didChangeFilterValue().
	 *
	 * @param viewId m_viewId.
	 */
	private static void didChangeFilterValue(final long viewId) {
		// Only logs; toolbar data is not changed.
		R66Log.debug(ToolBarData.class, "ToolBarData.didChangeFilterValue(): m_viewId = " + viewId);
	}

	/** ToolBarData.notifyCloseView().
	 *
	 * @param viewId m_viewId.
	 */
	public static void notifyCloseView(final long viewId) {
		// The entry is removed before the engine is notified. Callbacks posted later for this id
		// then find nothing and return early.
		toolBarDataInstancesMap.remove(viewId);
		EngineCall<Void> call = new EngineCall<Void>() {

			@Override
			protected Void callEngine() {
				jniNotifyCloseView(viewId);
				return null;
			}
		};
		call.execute();
	}

	/** ToolBarData.didPushButton().
	 *
	 * @param indexButton the index of the button pushed.
	 * @param view_id m_viewId.
	 */
	public void didPushButton(final int indexButton, final long view_id) {
		EngineCall<Void> call = new EngineCall<Void>() {

			@Override
			protected Void callEngine() {
				// Uses the view id passed in, not m_viewId.
				jniDidPushButton(view_id, indexButton);
				return null;
			}
		};
		call.execute();
	}

	/** ToolBarData.getButtonsCount().
	 *
	 * @return the buttons count either from UI or from Engine.
	 * */
	public Integer getButtonsCount() {
		// Once loaded, the getters answer from the cached items. Before loading, or when the index
		// is out of range or the item is null, they query the engine directly.
		if (m_bDataLoaded) {
			return m_items.size();
		}
		EngineCall<Integer> call = new EngineCall<Integer>() {

			@Override
			protected Integer callEngine() {
				return jniGetButtonsCount(m_viewId);
			}
		};
		return call.execute();
	}

	/** ToolBarData.getButtonIcon().
	 *
	 * @param indexButton the index of the item in the list.
	 * @return the button icon either from UI or from Engine.
	 */
	public Bitmap getButtonIcon(final int indexButton) {
		if (m_bDataLoaded && indexButton >= 0 && indexButton < m_items.size()) {
			ActionBarItem item = m_items.get(indexButton);
			if (item != null) {
				return item.getActionBarItemIcon();
			}
		}
		// The engine fallback uses the standard action bar icon size, the same size the m_width
		// and m_height fields start with.
		final int width = UIUtils.IconSizes.actionBarIcon.size;
		final int height = UIUtils.IconSizes.actionBarIcon.size;
		EngineCall<byte[]> call = new EngineCall<byte[]>() {

			@Override
			protected byte[] callEngine() {
				return jniGetButtonIcon(m_viewId, indexButton, width, height);
			}
		};
		byte[] img = call.execute();
		return UIUtils.createBitmap(img, width, height);
	}

	/** ToolBarData.getButtonLabel().
	 *
	 * @param indexButton the index of the button in the list.
	 * @return the button label either from UI or from Engine.
	 */
	public String getButtonLabel(final int indexButton) {
		if (m_bDataLoaded && indexButton >= 0 && indexButton < m_items.size()) {
			ActionBarItem item = m_items.get(indexButton);
			if (item != null) {
				return item.getActionBarItemLabel();
			}
		}
		EngineCall<String> call = new EngineCall<String>() {

			@Override
			protected String callEngine() {
				return jniGetButtonLabel(m_viewId, indexButton);
			}
		};
		return call.execute();
	}

	/** ToolBarData.buttonIsHighlighted().
	 *
	 * @param indexButton the index of the button in the list.
	 * @return true if the button is highlighted, either from UI or from Engine.
	 */
	public boolean buttonIsHighlighted(final int indexButton) {
		if (m_bDataLoaded && indexButton >= 0 && indexButton < m_items.size()) {
			ActionBarItem item = m_items.get(indexButton);
			if (item != null) {
				return item.isActionBarItemHighlighted();
			}
		}
		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return Boolean.valueOf(jniButtonIsHighlighted(m_viewId, indexButton));
			}
		};
		return call.execute().booleanValue();
	}

	/** ToolBarData.buttonHasTitleStyle().
	 *
	 * @param indexButton the index of the button in the list.
	 * @return true if it has title style, either from UI or from Engine.
	 */
	public boolean buttonHasTitleStyle(final int indexButton) {
		if (m_bDataLoaded && indexButton >= 0 && indexButton < m_items.size()) {
			ActionBarItem item = m_items.get(indexButton);
			if (item != null) {
				return item.hasTitleStyle();
			}
		}
		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return Boolean.valueOf(jniButtonHasTitleStyle(m_viewId, indexButton));
			}
		};
		return call.execute().booleanValue();
	}

	/** ToolBarData.buttonHasBadgeNumber().
	 *
	 * @param indexButton the index of the button in the list.
	 * @return true if the button has a badge number, either from UI or from Engine.
	 */
	public boolean buttonHasBadgeNumber(final int indexButton) {
		if (m_bDataLoaded && indexButton >= 0 && indexButton < m_items.size()) {
			ActionBarItem item = m_items.get(indexButton);
			if (item != null) {
				return item.hasBadgeNumber();
			}
		}
		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return Boolean.valueOf(jniButtonHasBadgeNumber(m_viewId, indexButton));
			}
		};
		return call.execute().booleanValue();
	}

	/** ToolBarData.buttonHasProgressValue().
	 *
	 * @param indexButton the index of the button in the list.
	 * @return true if the button has a progress value, either from UI or from Engine.
	 */
	public boolean buttonHasProgressValue(final int indexButton) {
		if (m_bDataLoaded && indexButton >= 0 && indexButton < m_items.size()) {
			ActionBarItem item = m_items.get(indexButton);
			if (item != null) {
				return item.hasProgressBar();
			}
		}
		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return Boolean.valueOf(jniButtonHasProgressValue(m_viewId, indexButton));
			}
		};
		return call.execute().booleanValue();
	}

	/** ToolBarData.getPlacement().
	 *
	 * @return m_placement either from UI or from Engine.
	 */
	public int getPlacement() {
		// The cached placement and alignment are those read in the last loadItems.
		if (m_bDataLoaded) {
			return m_placement;
		}
		EngineCall<Integer> call = new EngineCall<Integer>() {

			@Override
			protected Integer callEngine() {
				return jniGetPlacement(m_viewId);
			}
		};
		return call.execute().intValue();
	}

	/** ToolBarData.getButtonsAlignment().
	 *
	 * @return the buttons alignment either from UI or from Engine.
	 */
	public int getButtonsAlignment() {
		if (m_bDataLoaded) {
			return m_alignment;
		}
		EngineCall<Integer> call = new EngineCall<Integer>() {

			@Override
			protected Integer callEngine() {
				return Integer.valueOf(jniGetButtonsAlignment(m_viewId));
			}
		};
		return call.execute().intValue();
	}

	/** ToolBarData.buttonIsEnabled().
	 *
	 * @param indexButton the index of the button whose state we ask.
	 * @return true if it is enabled, either from UI or from Engine.
	 */
	public boolean buttonIsEnabled(final int indexButton) {
		if (m_bDataLoaded && indexButton >= 0 && indexButton < m_items.size()) {
			ActionBarItem item = m_items.get(indexButton);
			if (item != null) {
				return item.isActionBarItemEnabled();
			}
		}
		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return Boolean.valueOf(jniButtonIsEnabled(m_viewId, indexButton));
			}
		};
		return call.execute().booleanValue();
	}

	/** ToolBarData.getBadgeNumber().
	 *
	 * @param indexButton the index of the button in the list.
	 * @return the button's badge number either from UI or from Engine.
	 */
	public Integer getBadgeNumber(final int indexButton) {
		if (m_bDataLoaded && indexButton >= 0 && indexButton < m_items.size()) {
			ActionBarItem item = m_items.get(indexButton);
			if (item != null) {
				return new Integer(item.getBadgeNumber());
			}
		}
		EngineCall<Integer> call = new EngineCall<Integer>() {

			@Override
			protected Integer callEngine() {
				return Integer.valueOf(jniGetBadgeNumber(m_viewId, indexButton));
			}
		};
		return call.execute();
	}

	/** ToolBarData.getProgressValue().
	 *
	 * @param indexButton the index of the button whose progress value we ask.
	 * @return the button's progress value either from UI or from Engine.
	 */
	public Float getProgressValue(final int indexButton) {
		if (m_bDataLoaded && indexButton >= 0 && indexButton < m_items.size()) {
			ActionBarItem item = m_items.get(indexButton);
			if (item != null) {
				return new Float(item.getProgressBarValue());
			}
		}
		EngineCall<Float> call = new EngineCall<Float>() {

			@Override
			protected Float callEngine() {
				return Float.valueOf(jniGetProgressValue(m_viewId, indexButton));
			}
		};
		return call.execute();
	}

	/**
	 * @param viewId m_viewId.
	 */
	public static native void jniNotifyCloseView(long viewId);

	/** ToolBarData.jniButtonIsHighlighted().
	 *
	 * @param bar_id m_viewId.
	 * @param indexButton the index of the button in the list.
	 * @return true if the button is highlighted.
	 */
	public static native boolean jniButtonIsHighlighted(long bar_id, int indexButton);

	/** ToolBarData.jniGetButtonIcon().
	 *
	 * @param bar_id m_viewId.
	 * @param indexButton the index of the button in the list.
	 * @param icon_width icon width value.
	 * @param icon_height icon height value.
	 * @return the button icon.
	 */
	public static native byte[] jniGetButtonIcon(long bar_id, int indexButton, int icon_width,
			int icon_height);

	/** ToolBarData.jniGetButtonLabel().
	 *
	 * @param bar_id m_viewId.
	 * @param indexButton the index of the button in the list.
	 * @return a string representation of the button label.
	 */
	public static native String jniGetButtonLabel(long bar_id, int indexButton);

	/** ToolBarData.jniGetButtonsCount().
	 *
	 * @param bar_id m_viewId.
	 * @return the number of presented buttons.
	 */
	public static native int jniGetButtonsCount(long bar_id);

	/** ToolBarData.jniDidPushButton().
	 *
	 * @param view_id m_viewId.
	 * @param indexButton the index of the button in the list.
	 */
	public static native void jniDidPushButton(long view_id, int indexButton);

	/** ToolBarData.jniButtonHasTitleStyle().
	 *
	 * @param bar_id m_viewId.
	 * @param indexButton the index of the button in the list.
	 * @return true if the button has title style.
	 */
	public static native boolean jniButtonHasTitleStyle(long bar_id, int indexButton);

	/** ToolBarData.jniGetPlacement().
	 *
	 * @param bar_id m_viewId.
	 * @return the placement of the toolbar.
	 */
	public static native int jniGetPlacement(long bar_id);

	/** ToolBarData.jniButtonHasBadgeNumber().
	 *
	 * @param bar_id m_viewId.
	 * @param indexButton the index of the button in the list.
	 * @return true if the button has a badge number.
	 */
	public static native boolean jniButtonHasBadgeNumber(long bar_id, int indexButton);

	/** ToolBarData.jniButtonHasProgressValue().
	 *
	 * @param bar_id m_viewId.
	 * @param indexButton the index of the button in the list.
	 * @return true if the button has a progress value.
	 */
	public static native boolean  jniButtonHasProgressValue(long bar_id, int indexButton);

	/** ToolBarData.jniGetButtonsAlignment().
	 *
	 * @param bar_id m_viewId.
	 * @return the alignment of the buttons.
	 */
	public static native int jniGetButtonsAlignment(long bar_id);

	/** ToolBarData.jniButtonIsEnabled().
	 *
	 * @param bar_id m_viewId.
	 * @param indexButton the index of the button in the list.
	 * @return true if the button is enabled.
	 */
	public static native boolean jniButtonIsEnabled(long bar_id, int indexButton);

	/** ToolBarData.jniGetBadgeNumber().
	 *
	 * @param bar_id m_viewId.
	 * @param indexButton the index of the button in the list.
	 * @return the badge number of the button.
	 */
	public static native int jniGetBadgeNumber(long bar_id, int indexButton);

	/** ToolBarData.jniGetProgressValue().
	 *
	 * @param bar_id m_viewId.
	 * @param indexButton the index of the button in the list.
	 * @return the progress value of the progress bar.
	 */
	public static native float jniGetProgressValue(long bar_id, int indexButton);
	

}

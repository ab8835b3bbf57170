/*
 * Routes engine notifications for list-style views to Java objects registered under a view id.
 * Five static maps hold cached view data for main and filter views, along with merge, expandable
 * and grid adapters, and are filled through register/unregister pairs. Each JNICallback_ method
 * posts a Runnable to the UI handler and looks the id up only when that Runnable runs, so
 * registration changes made in between take effect. Most callbacks act only when a MergeAdapter is
 * registered for the id and then call into the main cached view data under the same id. A few fall
 * back to filter view data or to the slide menu adapter.
 */
package com.zenrelor.maps5.mvc;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.menu.slide.SlideMenuAdapter;
import com.zenrelor.maps5.widgets.MergeAdapter;

import java.util.HashMap;

public class JNI_Callbacks {
	
	/**
	 * Main cached view data per id; most callbacks call into the entry found here.
	 */
	static HashMap<Long, CachedViewData> mapCachedView = new HashMap<Long, CachedViewData>();
	/**
	 * Having an entry here is the condition most callbacks check before acting. After item-level
	 * reloads, notifyDataSetChanged is called on it so the list redraws.
	 */
	static HashMap<Long, MergeAdapter> mapcurrentAdapter = new HashMap<Long, MergeAdapter>();
	/**
	 * Read only by the filter hint and filter icon callbacks, where an entry here also lets the
	 * call through.
	 */
	static HashMap<Long, ExpandableListAdapter> mapExpandableAdapter = new HashMap<Long, ExpandableListAdapter>();
	static HashMap<Long, CustomGridAdapter> mapGridAdapter = new HashMap<Long, CustomGridAdapter>();
	/**
	 * Filter view data per id. It is the fallback for all-items and item updates and for release.
	 */
	static HashMap<Long, CachedViewData> filterCachedView = new HashMap<Long, CachedViewData>();
	/**
	 * The parameter shares the static field's name, so the field is reached through the class
	 * name. put replaces any earlier entry for the id.
	 */
	public static void registerMapCachedViewData(long viewId, CachedViewData mapCachedView) {
		JNI_Callbacks.mapCachedView.put(viewId, mapCachedView);
	}
	public static void unregisterMapCachedViewData(long viewId) {
		mapCachedView.remove(viewId);
	}
	
	public static void registerFilterCachedViewData(long viewId, CachedViewData mapCachedView) {
		filterCachedView.put(viewId, mapCachedView);
	}
	public static void unregisterFilterCachedViewData(long viewId) {
		filterCachedView.remove(viewId);
	}
	
	public static void registerMapCurrentAdapter(long viewId, MergeAdapter currentAdapter) {
		mapcurrentAdapter.put(viewId, currentAdapter);
	}
	
	public static void unregisterMapCurrentAdapter(long viewId) {
		mapcurrentAdapter.remove(viewId);
	}
	public static void registerExpandableAdapter(long viewId, ExpandableListAdapter currentAdapter) {
		mapExpandableAdapter.put(viewId, currentAdapter);
	}

	public static void unregisterExpandableAdapter(long viewId) {
		mapExpandableAdapter.remove(viewId);
	}
	public static void registerGridAdapter(long viewId, CustomGridAdapter gridAdapter) {
		mapGridAdapter.put(viewId, gridAdapter);
	}
	
	public static void unregisterGridAdapter(long viewId) {
		mapGridAdapter.remove(viewId);
	}
	
	/**
	 * Returns null when nothing is registered for the id.
	 */
	public static CachedViewData getCachedViewData(long viewId) {
		return mapCachedView.get(viewId);
	}
	
	/**
	 * Checks main data first, then filter data, then the slide menu, and only the first match is
	 * reloaded. Unlike most callbacks here, it does not require a MergeAdapter.
	 */
	private static void JNICallback_didUpdateAllItems(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapCachedView.get(viewId) != null) {
				      mapCachedView.get(viewId).reloadData();
				} else if(filterCachedView.get(viewId) != null) {
				      filterCachedView.get(viewId).reloadData();
					} else  if (SlideMenuAdapter.getInstance() != null) {
						SlideMenuAdapter.getInstance().reloadCachedViewData(viewId);
					}	
			}
		});

	}
	
	/**
	 * The check is on the MergeAdapter, but the reload goes to the main cached view data under the
	 * same id.
	 */
	private static void JNICallback_didChangeViewLayout(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).reloadData();
				}
			}
		});

	}
	
	private static void JNICallback_didUpdateStatusImage(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).updateStatusImage();
				}
			}
		});

	}
	
	/**
	 * Has three branches. The main branch needs both the adapter and the data, reloads the one
	 * item and then notifies the adapter. The filter branch reloads the item and then refreshes
	 * the filter view. The slide menu branch reloads all of that id's cached data and notifies the
	 * slide adapter later.
	 */
	private static void JNICallback_didUpdateItem(final long viewId, final int chapter, final int index) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null && mapCachedView.get(viewId) != null) {
					mapCachedView.get(viewId).reloadItemData(chapter, index);
					mapcurrentAdapter.get(viewId).notifyDataSetChanged();
				} else if(filterCachedView.get(viewId) != null) {
					filterCachedView.get(viewId).reloadItemData(chapter, index);
					filterCachedView.get(viewId).refreshFilterViewData();
				} else if (SlideMenuAdapter.getInstance() != null) {
					SlideMenuAdapter.getInstance().reloadCachedViewData(viewId);

					// Posted from inside the UI Runnable, so the slide adapter is notified no
					// sooner than 25 ms after the reload, on a later pass of the message loop.
					R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							SlideMenuAdapter.getInstance().notifyDataSetChanged();
						}
					}, 25);
				}
			}
		});

	}
	
	/**
	 * Value changes take the same path as item updates, including every fallback.
	 */
	private static void JNICallback_didUpdateItemValue(final long viewId, final int chapter, final int index) {
		JNICallback_didUpdateItem(viewId, chapter, index);
	}

	/**
	 * Passes progressValue unchanged to reloadItemProgress and then redraws through the adapter.
	 */
	private static void JNICallback_didUpdateItemProgress(final long viewId, final int chapter, final int index, final float progressValue) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).reloadItemProgress(chapter, index, progressValue);
					mapcurrentAdapter.get(viewId).notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * Main data takes precedence: releaseGenericView is called on it when present, otherwise
	 * releaseFilterView on the filter entry. When neither exists, nothing happens.
	 */
	@SuppressWarnings("unused")
	private static void JNICallback_releaseGenericView(final long viewId) {
		/* Not sure about validity of "if (Thread.currentThread().getId() ==" in release view */
		R66Application.getInstance().getUIHandler().post(new Runnable() {
					@Override
					public void run() {
						CachedViewData viewData = mapCachedView.get(viewId);
						if (viewData == null) {
							viewData = filterCachedView.get(viewId);
							if(viewData != null) {
								viewData.releaseFilterView();
							}
						} else {
							viewData.releaseGenericView();
						}
					}
				});
	}
	
	@SuppressWarnings("unused")
	private static void JNICallback_didChangeFieldValue(final long viewId, final int fieldId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
					@Override
					public void run() {
						if(mapcurrentAdapter.get(viewId) != null) {
							mapCachedView.get(viewId).refreshFieldValue(fieldId);
						}
						}
		});
	}
	
	@SuppressWarnings("unused")
	private static void JNICallback_didUpdateButton(final long viewId, final int position, final int buttonIndex) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					R66Log.debug(JNI_Callbacks.class, "JNI_Callbacks.JNICallback_didUpdateButton(): " +
							"position = " + position + ", buttonIndex = " + buttonIndex);
					mapCachedView.get(viewId).updateButton(position, buttonIndex);
				}
			}
		});
	}
	
	@SuppressWarnings("unused")
	private static void JNICallback_didUpdateAllButtons(final long viewId, final int position) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					R66Log.debug(JNI_Callbacks.class, "JNI_Callbacks.JNICallback_didUpdateAllButtons(): position = " + position);
					mapCachedView.get(viewId).updateAllButtons(position);
				}
			}
		});
	}
	
	@SuppressWarnings("unused")
	private static void JNICallback_didUpdateSwitchButton(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).updateSwitchButton();
				}
			}
		});
	}
	
	@SuppressWarnings("unused")
	private static void JNICallback_didUpdateHeader(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).updateHeader();
				}
			}
		});
	}
	

	@SuppressWarnings("unused")
	private static void JNICallback_didUpdateExtraButtonState(final long viewId, final int fieldId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).updateExtraButtonState(fieldId);
				};
			}
		});
	}
	
	@SuppressWarnings("unused")
	private static void JNICallback_requestFocus(final long viewId, final int fieldId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).requestFocus(fieldId);
				};
			}
		});
	}
	
	@SuppressWarnings("unused")
	private static void JNICallback_enableField(final long viewId, final int fieldId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).enableField(fieldId);
				};
			}
		});
	}
	
	@SuppressWarnings("unused")
	private static void JNICallback_disableField(final long viewId, final int fieldId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).disableField(fieldId);
				};
			}
		});
	}
	
	@SuppressWarnings("unused")
	private static void JNICallback_scrollTo(final long viewId, final int chapter, final int index) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).scrollTo(chapter, index);
				};
			}
		});
	}
	
	@SuppressWarnings("unused")
	private static void JNICallback_didUpdateFilterHint(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null || mapExpandableAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).didUpdateFilterHint();
				}
			}
		});
	}
	
	@SuppressWarnings("unused")
	private static void JNICallback_didUpdateFilterIcon(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null || mapExpandableAdapter.get(viewId) != null) {
					mapCachedView.get(viewId).didUpdateFilterIcon();
				}
			}
		});
	}
	@SuppressWarnings("unused")
	private static void JNICallback_didUpdateChapter(final long viewId, final int chapter) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mapcurrentAdapter.get(viewId) != null && mapCachedView.get(viewId) != null) {
					mapCachedView.get(viewId).reloadChapterData(chapter);
					mapcurrentAdapter.get(viewId).notifyDataSetChanged(); //redraw adapter
				}
			}
		});
	}


}

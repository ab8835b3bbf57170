/*
 * Caches a snapshot of a generic form, made of groups that each hold a header, a footer and rows,
 * so list adapters can read it without going back to the inherited GenericFormData accessors.
 * loadFormData walks every group and row through the superclass and builds Group, Row and Value
 * objects into a CachedFormDataUpdate. While it walks, it queues image requests on a fresh
 * ImageLoader thread. updateCachedFormData then swaps those groups into the live list that every
 * row and group accessor reads, so new data shows only after that call. The loader fetches content
 * and status images one at a time, writes them into the shared Row objects, and each arrival
 * schedules a coalesced refreshAdapterData on the UI handler.
 */
package com.zenrelor.maps5.mvc.genericformlist;

import android.graphics.Bitmap;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.mvc.GenericFormData;
import com.zenrelor.maps5.mvc.UIGenericViewData;
import com.zenrelor.maps5.util.UIUtils;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class CachedFormData extends GenericFormData {

	/**
	 * Loader for the current load; each loadFormData replaces it, first stopping the previous one
	 * if its thread has not finished.
	 */
	private ImageLoader imageLoader;
	/**
	 * Groups built by the latest loadFormData, held until a caller copies them in with
	 * updateCachedFormData or drops them with clearUpdatedData.
	 */
	private CachedFormDataUpdate updatedData;
	private LoadFormDataListener loadDataListener;
	
	/**
	 * loadRow maps the superclass value type to this enum by ordinal, so these constants must stay
	 * in the same order as that enum.
	 */
	enum TValueType {
		EInvalid,
		EBool,
		EInt,
		EReal,
		EString
	}
	
	/**
	 * onLoadFormDataFinished fires once at the end of loadFormData, while images may still be
	 * loading on the loader thread; refreshAdapterData fires through the UI handler as images
	 * land.
	 */
	public interface LoadFormDataListener {
		void onLoadFormDataFinished();
		void refreshAdapterData();
	}
	
	public CachedFormData(long viewId, LoadFormDataListener loadDataListener) {
		super(viewId);
		this.loadDataListener = loadDataListener;
	}
	
	/**
	 * Live groups read by every accessor; empty until updateCachedFormData copies an update in.
	 */
	private ArrayList<Group> _groups = new ArrayList<Group>();

	private boolean isValidGroupIndex(int index) {
		return _groups != null && 0 <= index && index < _groups.size();
	}
	
	private void addGroup(Group group) {
		if (_groups == null)
			_groups = new ArrayList<Group>();
		
		_groups.add(group);
	}
	
	@Override
	public int getGroupsCount() {
		return _groups == null ? 0 : _groups.size();
	}

	public void setGroupHeader(int groupIndex, String header) {
		if (_groups == null || !isValidGroupIndex(groupIndex))
			return;
		
        _groups.get(groupIndex).setHeader(header);
	}
	
	@Override
	public String getGroupHeader(int groupIndex) {
		return _groups != null && isValidGroupIndex(groupIndex) ? _groups.get(groupIndex).getHeader() : null;
	}
	
	public void setGroupFooter(int groupIndex, String footer) {
		if (_groups == null || !isValidGroupIndex(groupIndex))
			return;
		
        _groups.get(groupIndex).setFooter(footer);
	}
	
	@Override
	public String getGroupFooter(int groupIndex) {
		return _groups != null && isValidGroupIndex(groupIndex) ? _groups.get(groupIndex).getFooter() : null;
	}
	
	@Override
	public int getRowsCount(int groupIndex) {
		return _groups != null && isValidGroupIndex(groupIndex) ? _groups.get(groupIndex).getRowsCount() : 0;
	}
	
	public int getTotalItemsCount(int groupIndex) {
		return _groups != null && isValidGroupIndex(groupIndex) ? _groups.get(groupIndex).getTotalItemsCount() : 0;
	}
	
	public Row getRow(int groupIndex, int rowIndex) {
		return _groups != null && isValidGroupIndex(groupIndex) ? _groups.get(groupIndex).getRow(rowIndex) : null;
	}
	
	public TValueType getRowType(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null ? row.getValueType() : TValueType.EInvalid;
	}
	
	public TKeyboardType getRowKeyboardType(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null ? row.getKeyboardType() : TKeyboardType.KTNormal;
	}
	
	public String getRowLabel(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null ? row.getLabel() : null;
	}
	
	public String getRowDetailedText(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null ? row.getDetailedText() : null;
	}

	/**
	 * Falls back to false when the row is missing, is not EBool or has no value; the type check
	 * keeps the Boolean cast from throwing.
	 */
	public boolean getRowValueAsBool(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null && row.getValueType() == TValueType.EBool && row.getValue() != null ? (Boolean) row.getValue().getValue() : false;
	}
	
	/**
	 * -1 is the fallback for a missing or non-EInt row, so it cannot be told apart from a stored
	 * -1; getRowValueAsReal follows the same rule.
	 */
	public int getRowValueAsInt(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null && row.getValueType() == TValueType.EInt && row.getValue() != null ? (Integer) row.getValue().getValue() : -1;
	}
	
	public double getRowValueAsReal(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null && row.getValueType() == TValueType.EReal && row.getValue() != null ? (Double) row.getValue().getValue() : -1;
	}
	
	public String getRowValueAsString(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null && row.getValueType() == TValueType.EString && row.getValue() != null ? (String) row.getValue().getValue() : null;
	}
	
	public String getRowFormattedValue(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null && row.getValue() != null ? row.getValue().getFormattedValue() : null;
	}
	
	public String getRowStringValue(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null && row.getValue() != null ? row.getValue().getValueAsString() : null;
	}
	
	public String getRowValueLowerBound(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null && row.getValue() != null ? row.getValue().getLowerBound() : null;
	}
	
	public String getRowValueUpperBound(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null && row.getValue() != null ? row.getValue().getUpperBound() : null;
	}
	
	public String getRowValueIterationStep(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null && row.getValue() != null ? row.getValue().getIterationStep() : null;
	}
	
	public boolean isRowValueBounded(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null && row.getValue() != null ? row.getValue().isValueBounded() : false;
	}
	
	/**
	 * A missing row counts as enabled, unlike the other row accessors, which fall back to false or
	 * null.
	 */
	@Override
	public boolean isRowEnabled(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row == null ? true : row.isEnabled();
	}
	
	public boolean rowHasHint(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null ? row.hasHint() : false;
	}
	
	public String getRowHint(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null ? row.getHint() : null;
	}
	
	public Bitmap getRowContentImage(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null ? row.getContentImage() : null;
	}
	
	public Bitmap getRowStatusImage(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null ? row.getStatusImage() : null;
	}
	
	public boolean canMoveRow(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null ? row.supportAction(UIGenericViewData.TItemActions.IAMove) : false;
	}
	
	public boolean rowHasInsertAction(int groupIndex, int rowIndex) {
		Row row = getRow(groupIndex, rowIndex);
		return row != null ? row.supportAction(UIGenericViewData.TItemActions.IAInsert) : false;
	}
	
	public void loadFormData() {

		// Stopping the old loader makes its thread discard any image it is still fetching rather
		// than write it into rows of the superseded load.
		if (imageLoader != null && !imageLoader.isFinished())
			imageLoader.stop(); 	// request to stop image loader thread
		
		imageLoader = new ImageLoader();
		imageLoader.setViewId(super.getViewId());
		imageLoader.start();		// start image loader thread
		
		
		// The count comes from the superclass, not from the cached _groups.
		int groupsCount = super.getGroupsCount();
		
		updatedData = new CachedFormDataUpdate();
		
		for (int i = 0; i < groupsCount; i++)
			updatedData.addGroup(loadGroup(i));
		
		// Called after every row is queued, so the loader thread exits once it drains the queue
		// instead of waiting for more requests.
		imageLoader.endRequests();	// no more requests for this loader
		
		if (loadDataListener != null)
			loadDataListener.onLoadFormDataFinished();
	}
	
	public CachedFormDataUpdate getUpdatedData() {
		return updatedData;
	}
	
	public void clearUpdatedData() {
		updatedData = null;
	}
	
	/**
	 * Clears and refills the existing list rather than replacing it; a null update leaves the
	 * cache unchanged. The Group objects are shared with the update, so images the loader writes
	 * later show up in the cache.
	 */
	public void updateCachedFormData(CachedFormDataUpdate updatedData) {
		if (updatedData == null)
			return;
		
		_groups.clear();
		_groups.addAll(updatedData.getGroups());
		
	}
	
	private Group loadGroup(int groupIndex) {
		Group group = new Group();

		group.setHeader(super.getGroupHeader(groupIndex));
		group.setFooter(super.getGroupFooter(groupIndex));
		
		int rowsCount = super.getRowsCount(groupIndex);
		
		for (int i = 0; i < rowsCount; i++) {
			group.addRow(loadRow(groupIndex, i));
		}
		
		return group;
	}
	
	private Row loadRow(int groupIndex, int rowIndex) {
		Row row = new Row();

		row.setEnabled(super.isRowEnabled(groupIndex, rowIndex));
		row.setLabel(super.getLabel(groupIndex, rowIndex));
		
		row.setHasHint(super.hasHint(groupIndex, rowIndex));
		// The hint text is read only when the superclass reports one, otherwise it stays null.
		if (row.hasHint())
			row.setHint(super.getHint(groupIndex, rowIndex));
		
		// Index by ordinal: the superclass constant at ordinal 2 becomes EInt; an ordinal past
		// EString throws ArrayIndexOutOfBoundsException.
		row.setValueType(TValueType.values()[super.getValueType(groupIndex, rowIndex).ordinal()]);
		// The superclass keyboard type is an int used directly as an index into
		// TKeyboardType.values(), so it must lie within that range.
		row.setKeyboardType(TKeyboardType.values()[super.getKeyboardType(groupIndex, rowIndex)]);
		row.setValue(getRowValue(groupIndex, rowIndex, row.getValueType()));

		// The image is not read here; the request keeps the Row so the loader thread fills
		// contentImage later, at the generic icon size in both dimensions.
		if (super.hasContentImage(groupIndex, rowIndex)) {
			imageLoader.addRequest(
				row, 
				groupIndex, 
				rowIndex, 
				UIUtils.IconSizes.genericIcon.size,
				UIUtils.IconSizes.genericIcon.size,
				true
			);
		}

		// The final false selects the status image path in the loader, sized to the status icon.
		if (super.hasStatusImage(groupIndex, rowIndex)) {
			imageLoader.addRequest(
				row, 
				groupIndex, 
				rowIndex, 
				UIUtils.IconSizes.genericStatusIcon.size,
				UIUtils.IconSizes.genericStatusIcon.size,
				false
			);
		}
		
		// Actions are copied so canMoveRow and rowHasInsertAction answer from the cache.
		int actionsCount = super.getItemActionsCount(groupIndex, rowIndex);

		for (int i = 0; i < actionsCount; i++) {
			row.addAction(super.getItemAction(groupIndex, rowIndex, i));
		}
	
		return row;
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	private Value<?> getRowValue(int groupIndex, int rowIndex, TValueType valueType) {
		Value<?> value = null;
		boolean isBounded = super.isValueBounded(groupIndex, rowIndex);
		
		switch (valueType) {
		case EBool:
			value = new Value<Boolean>();
			// Booleans are never bounded, whatever the superclass reports.
			value.setIsBounded(false);
			((Value<Boolean>)value).setValue(super.getViewStatusValueAsBoolean(groupIndex, rowIndex));
			break;
		case EInt:
			value = new Value<Integer>();
			
			value.setIsBounded(isBounded);
			
			// Bounds, step and formatted value are read only for bounded numbers, so
			// getRowFormattedValue returns null for unbounded ones.
			if (isBounded) {
				((Value<Integer>)value).setLowerBound(super.getLowerBoundValueAsString(groupIndex, rowIndex));
				((Value<Integer>)value).setUpperBound(super.getUpperBoundValueAsString(groupIndex, rowIndex));
				((Value<Integer>)value).setIterationStep(super.getIterationStepAsString(groupIndex, rowIndex));
				((Value<Integer>)value).setFormattedValue(super.getFormattedValue(groupIndex, rowIndex));
			}
			((Value<Integer>)value).setValue(super.getValueAsInt(groupIndex, rowIndex));
			
			break;
		case EReal:
			value = new Value<Double>();
			
			value.setIsBounded(isBounded);
			
			if (isBounded) {
				((Value<Double>)value).setLowerBound(super.getLowerBoundValueAsString(groupIndex, rowIndex));
				((Value<Double>)value).setUpperBound(super.getUpperBoundValueAsString(groupIndex, rowIndex));
				((Value<Double>)value).setIterationStep(super.getIterationStepAsString(groupIndex, rowIndex));
				((Value<Double>)value).setFormattedValue(super.getFormattedValue(groupIndex, rowIndex));
			}
			((Value<Double>)value).setValue(super.getValueAsReal(groupIndex, rowIndex, isBounded));
			
			break;
		case EString:
			value = new Value<String>();
			value.setIsBounded(false);
			((Value<String>)value).setValue(super.getValueAsString(groupIndex, rowIndex));
			break;
		}
		
		return value;
	}
	
	/**
	 * One section of the form; rows keep the order the superclass reported them in.
	 */
	private class Group {
		
		private ArrayList<Row> _rows = new ArrayList<Row>();
		private String header = null;
		private String footer = null;
	
		private boolean isValidRowIndex(int index) {
			return _rows != null && 0 <= index && index < _rows.size();
		}
		
		public void addRow(Row row) {
			_rows.add(row);
		}
		
		public Row getRow(int rowIndex) {
			return _rows != null && isValidRowIndex(rowIndex) ? _rows.get(rowIndex) : null;
		}
		
		public void setHeader(String header) {
			this.header = header;
		}
		
		public String getHeader() {
			return header;
		}
		
		public void setFooter(String footer) {
			this.footer = footer;
		}
		
		public String getFooter() {
			return footer;
		}
		
		public int getRowsCount() {
			return _rows == null ? 0 : _rows.size(); 
		}
		
		/**
		 * Empty headers and footers are not counted: 3 rows with header "A" and footer "" give 4.
		 */
		public int getTotalItemsCount() { // rows + header + footer
			int itemsCount = getRowsCount();
	
			if (header != null && !header.isEmpty())
				++itemsCount;
			
			if (footer != null && !footer.isEmpty())
				++itemsCount;
			
			return itemsCount; 
		}
	};

	private class Row {
		private String label;
		private String detailedText;
		private boolean hasHint;
		private String hint;
		private TKeyboardType keyboardType;
		private Value<?> value;
		private TValueType valueType;
		private Bitmap contentImage;
		private Bitmap statusImage;
		private boolean isEnabled;
		private ArrayList<UIGenericViewData.TItemActions> actions;
		
		public Row() {
			actions = new ArrayList<UIGenericViewData.TItemActions>();
		}
		
		public void setValue(Value<?> value) {
			this.value = value; 
		}
		
		public Value<?> getValue() {
			return value;
		}
		
		public void setValueType(TValueType valueType) {
			this.valueType = valueType;
		}
		
		public TValueType getValueType() {
			return valueType;
		}
		
		public void setLabel(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return label;
		}
		
		public void setDetailedText(String detailedText) {
			this.detailedText = detailedText;
		}
		
		public String getDetailedText() {
			return detailedText;
		}
		
		public void setHint(String hint) {
			this.hint = hint;
		}
		
		public String getHint() {
			return hint;
		}
		
		public void setHasHint(boolean hasHint) {
			this.hasHint = hasHint;
		}
		
		public boolean hasHint() {
			return hasHint;
		}
		
		public void setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
		}
		
		public boolean isEnabled() {
			return isEnabled;
		}
		
		public void setKeyboardType(TKeyboardType keyboardType) {
			this.keyboardType = keyboardType;
		}
		
		public TKeyboardType getKeyboardType() {
			return keyboardType;
		}
		
		/**
		 * Runs on the loader thread; null data clears the image instead of building a bitmap.
		 */
		public void setContentImage(byte[] contentImageData, int width, int height) {
			if (contentImageData  == null) {
				contentImage = null;
			} else {
				contentImage = UIUtils.createBitmap(contentImageData, width, height);
			}
			
			// Removing and then reposting coalesces refreshes: images landing less than 10 ms
			// apart keep pushing the refresh back, so the adapter refreshes once, 10 ms after the
			// last one.
			R66Application.getInstance().getUIHandler().removeCallbacks(refreshDataRunnable);
			R66Application.getInstance().getUIHandler().postDelayed(refreshDataRunnable, 10);			
		}
		
		public Bitmap getContentImage() {
			return contentImage;
		}

		public void setStatusImage(byte[] statusImageData, int width, int height) {
			if (statusImageData == null) {
				statusImage = null;
			} else {
				statusImage = UIUtils.createBitmap(statusImageData, width, height);
			}
			
			R66Application.getInstance().getUIHandler().removeCallbacks(refreshDataRunnable);
			R66Application.getInstance().getUIHandler().postDelayed(refreshDataRunnable, 10);			
		}
		
		public Bitmap getStatusImage() {
			return statusImage;
		}
		
		private void addAction(UIGenericViewData.TItemActions action) {
			actions.add(action);
		}
		
		private UIGenericViewData.TItemActions getAction(int actionIndex) {
			return actions.get(actionIndex);
		}
		
		private boolean supportAction(UIGenericViewData.TItemActions action) {
			return actions.contains(action);
		}
	};
	
	/**
	 * Bounds, step and formatted value are kept as the strings the superclass returns; only the
	 * value itself is typed.
	 */
	private class Value<T> {
		private T value;
		private boolean isBounded;
		private String lowerBound;
		private String upperBound;
		private String iterationStep;
		private String formattedValue;
		
		public void setValue(T value) {
			this.value = value;
		}
		
		public T getValue() {
			return value;
		}
		
		/**
		 * String.valueOf gives "5" for Integer 5 and "2.5" for Double 2.5; a null value stays
		 * null.
		 */
		public String getValueAsString() {
			return value != null ? String.valueOf(value) : null; 
		}
		
		public void setIsBounded(boolean isBounded) {
			this.isBounded = isBounded;
		}
		
		public boolean isValueBounded() {
			return isBounded;
		}
		
		public void setLowerBound(String lowerBound) {
			this.lowerBound = lowerBound;
		}
		
		public String getLowerBound() {
			return this.lowerBound;
		}

		public void setUpperBound(String upperBound) {
			this.upperBound = upperBound;
		}

		public String getUpperBound() {
			return this.upperBound;
		}
		
		public void setIterationStep(String iterationStep) {
			this.iterationStep = iterationStep;
		}
		
		public String getIterationStep() {
			return this.iterationStep;
		}
		
		public void setFormattedValue(String formattedValue) {
			this.formattedValue = formattedValue;
		}
		
		public String getFormattedValue() {
			return this.formattedValue;
		}
	};

	
	/**
	 * Holds the groups built by one loadFormData. Its header and footer getters fall back to an
	 * empty string for a bad index, where the outer class returns null.
	 */
	class CachedFormDataUpdate {
		private ArrayList<Group> u_groups = new ArrayList<Group>();
		
		public void addGroup(Group group) {
			u_groups.add(group);
		}
		
		public ArrayList<Group> getGroups() {
			return u_groups;
		}
		
		public int getGroupsCount() {
			return u_groups == null ? 0 : u_groups.size();
		}

		public String getGroupHeader(int groupIndex) {
			return u_groups != null && 0 <= groupIndex && groupIndex < u_groups.size() ? u_groups.get(groupIndex).getHeader() : "";
		}
		
		public String getGroupFooter(int groupIndex) {
			return u_groups != null && 0 <= groupIndex && groupIndex < u_groups.size() ? u_groups.get(groupIndex).getFooter() : "";
		}
		
		public int getRowsCount(int groupIndex) {
			return u_groups != null && 0 <= groupIndex && groupIndex < u_groups.size() ? u_groups.get(groupIndex).getRowsCount() : 0;
		}
	}
	
	/**
	 * Single worker thread fed by a queue: loadFormData adds requests and the thread takes them in
	 * arrival order. Waits and wakeups use this object's monitor.
	 */
	static class ImageLoader implements Runnable {

		class LoadRequest {
			public Item item;
			public int imageWidth;
			public int imageHeight;
			
			/**
			 * Wraps the row and its position in an Item so the thread knows which engine image to
			 * fetch and which row receives it.
			 */
			LoadRequest(Row row, int groupIndex, int rowIndex, int imageWidth, int imageHeight, boolean contentIcon) {
				this.item = new Item(row, groupIndex, rowIndex, contentIcon);
				this.imageWidth = imageWidth;
				this.imageHeight = imageHeight;
			}
		}
		
		class Item {
			public Row row;
			public int groupIndex;
			public int rowIndex;
			public boolean contentIcon;
			
			public Item(Row row, int groupIndex, int rowIndex, boolean contentIcon) {
				this.row = row;
				this.groupIndex = groupIndex;
				this.rowIndex = rowIndex;
				this.contentIcon = contentIcon;
			}
		}
		
		private long viewId;
		private Queue<LoadRequest> requests = new LinkedBlockingQueue<LoadRequest>();
		/**
		 * Volatile so stop, called from another thread, is seen by both run and callEngine.
		 */
		private volatile boolean isRunning = false;
		private volatile boolean isAccepting = true;
		/**
		 * Set only when run leaves its loop through the break or the loop condition.
		 */
		public boolean isFinished = false; 
		
		public void setViewId(long viewId) {
			this.viewId = viewId;
		}
		
		public boolean isFinished() {
			return isFinished;
		}

		/**
		 * Synchronized because notify requires the monitor; it wakes the thread if it is waiting
		 * in run.
		 */
		public synchronized void addRequest(Row row, int groupIndex, int rowIndex, int imageWidth, int imageHeight, boolean contentIcon) {
			requests.offer(
				new LoadRequest(
					row, 
					groupIndex, 
					rowIndex, 
					imageWidth, 
					imageHeight,
					contentIcon
				)
			);
			
			notify();
		}
		
		/**
		 * Marks that no further requests will be queued, so the run loop ends once the queue is empty.
		 */
		private synchronized void endRequests() {
			isAccepting = false;
			notify();
		}
		
		public void start() {
			// Guards against a second thread for the same loader.
			if (isRunning)
				return;
			
			isRunning = true;
			new Thread(this).start();
		}
		
		public void stop() {
			isRunning = false;

			// Notifying under the monitor wakes a waiting run, which then sees isRunning false and
			// exits.
			synchronized (this) {
				notify();
			}
		}
		
		@Override
		public void run() {
			
			while(isRunning) {
				
				// get image load request
				LoadRequest request = null;
				synchronized (this) {
					// Waits only while the queue is empty, the loader is running and requests may
					// still be queued. An interrupt stops the loader.
					while ((request = requests.poll()) == null && isRunning && isAccepting) { 	// wait for data to load image for
						try {
							wait();
						} catch (InterruptedException e) {
							isRunning = false;
							e.printStackTrace();
						}
					}
				}
				
				// Null here means the queue drained after endRequests or the loader stopped.
				if (request == null || !isRunning)
					break;

				// Final copy so the anonymous call can reach the request.
				final LoadRequest req = request;

				// load image
				EngineCall<byte[]> call = new EngineCall<byte[]>() {

					@Override
					protected byte[] callEngine() {
						// Rechecks so a loader stopped after dequeuing skips the engine call.
						if (!isRunning)
							return null;
						
						// contentIcon picks between the content and status image of the same row,
						// at the requested width and height.
						return 	req.item.contentIcon ? 
							jniGetContentImage(viewId, req.item.groupIndex, req.item.rowIndex, req.imageWidth, req.imageHeight) : 
							jniGetStatusImage(viewId, req.item.groupIndex, req.item.rowIndex, req.imageWidth, req.imageHeight);
					}
				};

				byte[] imgData = call.execute();
				
				// A stop during the call drops the result, so rows from a superseded load are not
				// touched.
				if (!isRunning)
					return;
				
				// Writes into the Row held by the request, which also schedules the adapter
				// refresh.
				if (req.item.contentIcon) {
					req.item.row.setContentImage(imgData, req.imageWidth, req.imageHeight);
				}
				else {
					req.item.row.setStatusImage(imgData, req.imageWidth, req.imageHeight);
				}
				
				try {
					// Pauses one millisecond between images.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			isFinished = true;
		}
	}
	
	
	
	/**
	 * Posted to the application's UI handler by the image setters, so refreshAdapterData runs
	 * there rather than on the loader thread.
	 */
	private Runnable refreshDataRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (loadDataListener != null)
				loadDataListener.refreshAdapterData();
		}
	};
}

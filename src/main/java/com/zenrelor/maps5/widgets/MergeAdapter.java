/*
 * Concatenates several list adapters, including plain views wrapped in view-sack adapters, into
 * one ListAdapter. A global position is resolved by walking the active pieces in order and
 * subtracting each piece's count until the position falls inside one. A PieceStateRoster keeps
 * every piece with an active flag and caches the list of active adapters, rebuilding it lazily
 * after setActive or clear. Adapters added through addAdapter get an observer that forwards their
 * change notifications to this adapter's observers. View types come from piece view ids in order
 * of first request, and section indexes are concatenated across pieces that implement
 * SectionIndexer.
 */
package com.zenrelor.maps5.widgets;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that merges several adapters and views into a single list.
 * Pieces can be activated or deactivated, and the view types of the
 * contained adapters are mapped to stable view type indices.
 */

public class MergeAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * All pieces in insertion order with their active flags; this order is the display order.
	 */
	protected PieceStateRoster pieces = new PieceStateRoster();
	/**
	 * Guards additions and removals made through this adapter; the roster has its own lock for its
	 * list.
	 */
	private Object mLock = new Object();	// objects used for bookkeeping incl. synchronization	
    /**
     * Maps a piece's view id to a view type index; created on the first getItemViewType call and
     * never cleared, so indexes stay stable across data changes.
     */
    Map<Integer, Integer> viewTypes = null;

	public MergeAdapter() {
		super();
	}

	/**
	 * Copies all pieces of the given adapter into this one.
	 * @param _adapter
	 */
	public void addAllData(MergeAdapter _adapter) {
		synchronized (mLock) {
			// The same PieceState objects are added, not copies, so an active flag changed through
			// either adapter is seen by both.
			List<PieceState> pieces = _adapter.getPiecesData(); 
			for (PieceState piece : pieces) {
				addPiece(piece);
			}
		}
		// Notified once after the whole loop rather than once per piece.
		notifyDataSetChanged();
	}
	
	public void clearCachedData() {
		if (pieces != null) {
			pieces.clearCachedData();
		}
	}

    public void addPiece(PieceState piece) {
		// Unlike addAdapter, registers no observer, so changes inside this piece are not
		// forwarded.
		pieces.add(piece);
	}

	public void addAdapter(MergeableAdapter adapter) {
		// since we override remove data (by adding clear method) we need to lock access to "pieces"
		synchronized (mLock) {
			pieces.add(adapter);
			// Forwards the child's changed and invalidated events to this adapter's observers.
			adapter.registerDataSetObserver(new CascadeDataSetObserver());
		}
		notifyDataSetChanged();
	}

	public void addView(View view) {
		// Views added this way are not given EnabledSackAdapter.
		addView(view, false);
	}

	public void addView(View view, boolean enabled) {

		List<View> list = new ArrayList<View>(1);

		list.add(view);
		addViews(list, enabled);
	}

	public void addViews(List<View> views) {
		addViews(views, false);
	}

	public void addViews(List<View> views, boolean enabled) {
		// EnabledSackAdapter reports every view as enabled; otherwise the enabled state comes from
		// SackOfViewsAdapter.
		if (enabled) {
			addAdapter(new EnabledSackAdapter(views));
		} else {
			addAdapter(new SackOfViewsAdapter(views));
		}
	}

	/**
	 * Example: active pieces with counts 3 and 5, position 4: the first piece fails 4 < 3,
	 * position becomes 1, and the second piece's item 1 is returned.
	 */
	public Object getItem(int position) {
		List<MergeableAdapter> pieces = getPieces();
		for (int i = 0; i < pieces.size(); i++) {
			ListAdapter piece = pieces.get(i);

			// Null pieces are skipped and consume no positions.
			if (piece == null) {
				continue;
			}

			int size = piece.getCount();

			if (position >= 0 && position < size) {
				return (piece.getItem(position));
			} else {
				position -= size;

				// A negative starting position goes more negative after the first piece, so null
				// is returned.
				if (position < 0) {
					return (null);
				}
			}
		}

		// Positions at or past the total count give null.
		return (null);
	}

	/**
	 * Returns the active piece that owns the position, or null past the end.
	 */
	public ListAdapter getAdapter(int position) {
		List<MergeableAdapter> pieces = getPieces();

		for (int i = 0; i < pieces.size(); i++) {
			ListAdapter adapter = pieces.get(i);
			int size = adapter.getCount();

			if (position < size) {
				return (adapter);
			}

			position -= size;
		}

		return (null);
	}

	/**
	 * Sum of the counts of active pieces only.
	 */
	public int getCount() {
		int total = 0;
		List<MergeableAdapter> pieces = getPieces();

		for (int i = 0; i < pieces.size(); i++) {
			ListAdapter piece = pieces.get(i);
			total += piece.getCount();
		}

		return (total);
	}

	/**
	 * Android requires getItemViewType to return a value below this count, so at most ten distinct
	 * view ids can be mapped.
	 */
	public int getViewTypeCount() {
		return (10);
	}

	public int getItemViewType(int position) {
	    // Kept when the position falls in no active piece or the piece gives a null id; ListView
	    // does not recycle such rows.
	    int result = IGNORE_ITEM_VIEW_TYPE;
		if(viewTypes == null)
            viewTypes = new HashMap<Integer, Integer>();
        Integer viewId = null;
        List<PieceState> rawPieces = this.pieces.getRawPieces();
	    
		for (int i = 0; i < rawPieces.size(); i++) {
			PieceState piece = rawPieces.get(i);
			// Inactive pieces are skipped without consuming positions, matching the order of
			// getPieces.
			if(piece.isActive){
				int size = piece.adapter.getCount();
	
				if (position < size) {
				    viewId = piece.adapter.getViewId(position);
				    break;
				}
				position -= size;
			}
		}
		// map each view id to a view type index in order of first appearance
		if(viewId != null){
		    Integer viewType = viewTypes.get(viewId);
		    if(viewType != null){
		        result = viewType;
		    }else{
		        // Example: ids requested in order 7, 3, 7 map to types 0, 1, 0.
		        result = viewTypes.size();
		        viewTypes.put(viewId, viewTypes.size());
		    }
		}
        return result;
	}

	public boolean areAllItemsEnabled() {
		List<MergeableAdapter> pieces = getPieces();

		for (int i = 0; i < pieces.size(); i++) {
			if (!pieces.get(i).areAllItemsEnabled()) {
				return (false);
			}
		}

		return (true);
	}

	/**
	 * Positions past the end are reported as disabled.
	 */
	public boolean isEnabled(int position) {
		List<MergeableAdapter> pieces = getPieces();

		for (int i = 0; i < pieces.size(); i++) {
			ListAdapter piece = pieces.get(i);
			int size = piece.getCount();

			if (position < size) {
				return (piece.isEnabled(position));
			}

			position -= size;
		}

		return (false);
	}

	/**
	 * convertView is passed to the piece as is; the view type mapping is what keeps recycled views
	 * within matching pieces. Returns null past the end.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		List<MergeableAdapter> pieces = getPieces();
		View v = null;

		for (int i = 0; i < pieces.size(); i++) {
			ListAdapter piece = pieces.get(i);
			int size = piece.getCount();

			if (position < size) {
			    v = piece.getView(position, convertView, parent);
	            break;
			}

			position -= size;
		}

		return (v);
	}

	/**
	 * -1 is returned for positions past the end.
	 */
	public long getItemId(int position) {
		List<MergeableAdapter> pieces = getPieces();

		for (int i = 0; i < pieces.size(); i++) {
			ListAdapter piece = pieces.get(i);
			int size = piece.getCount();

			if (position < size) {
				return (piece.getItemId(position));
			}

			position -= size;
		}

		return (-1);
	}

	/**
	 * Example: indexer A with 2 sections and 10 rows, non-indexer B with 4 rows, indexer C;
	 * section 3 becomes 1 after A with position 10, B adds 4, and C returns 14 plus its own
	 * position for section 1.
	 */
	public int getPositionForSection(int section) {
		int position = 0;
		List<MergeableAdapter> pieces = getPieces();

		for (int i = 0; i < pieces.size(); i++) {
			ListAdapter piece = pieces.get(i);

			if (piece instanceof SectionIndexer) {
				Object[] sections = ((SectionIndexer) piece).getSections();
				int numSections = 0;

				if (sections != null) {
					numSections = sections.length;
				}

				if (section < numSections) {
					return (position + ((SectionIndexer) piece)
							.getPositionForSection(section));
				} else if (sections != null) {
					section -= numSections;
				}
			}

			position += piece.getCount();
		}

		// A section beyond all pieces' sections maps to position 0.
		return (0);
	}

	/**
	 * Adds the section counts of earlier indexer pieces; if the owning piece is not an indexer,
	 * that running count is returned.
	 */
	public int getSectionForPosition(int position) {
		int section = 0;
		List<MergeableAdapter> pieces = getPieces();

		for (int i = 0; i < pieces.size(); i++) {
			ListAdapter piece = pieces.get(i);
			int size = piece.getCount();

			if (position >= size) {
				if (piece instanceof SectionIndexer) {
					Object[] sections = ((SectionIndexer) piece).getSections();

					if (sections != null) {
						section += sections.length;
					}
				}

				position -= size;
			} else {
				if (piece instanceof SectionIndexer) {
					section += ((SectionIndexer) piece)
							.getSectionForPosition(position);
				}

				return (section);
			}
		}

		return (0);
	}

	public Object[] getSections() {
		ArrayList<Object> sections = new ArrayList<Object>();
		List<MergeableAdapter> pieces = getPieces();

		for (int i = 0; i < pieces.size(); i++) {
			ListAdapter piece = pieces.get(i);

			if (piece instanceof SectionIndexer) {
				Object[] curSections = ((SectionIndexer) piece).getSections();

				if (curSections != null) {
					for (Object section : curSections) {
						sections.add(section);
					}
				}
			}
		}

		// An empty result is returned as an empty String array.
		return (sections.size() == 0 ? new String[0] : sections
				.toArray(new Object[0]));
	}

	/**
	 * Matches by identity and changes only the first matching piece.
	 */
	public void setActive(MergeableAdapter adapter, boolean isActive) {
		pieces.setActive(adapter, isActive);
		notifyDataSetChanged();
	}

	public void setActive(View v, boolean isActive) {
		pieces.setActive(v, isActive);
		notifyDataSetChanged();
	}

	/**
	 * Returns the roster's cached list object, not a copy, so callers must not modify it.
	 */
	protected List<MergeableAdapter> getPieces() {
		return (pieces.getPieces());
	}

	private class CascadeDataSetObserver extends DataSetObserver {
		public void onChanged() {
			notifyDataSetChanged();
		}

		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}

	private static class EnabledSackAdapter extends SackOfViewsAdapter {
		public EnabledSackAdapter(List<View> views) {
			super(views);
		}

		public boolean areAllItemsEnabled() {
			return (true);
		}

		public boolean isEnabled(int position) {
			return (true);
		}
	}

	private static class PieceState {
		MergeableAdapter adapter = null;
		boolean isActive = true;

		PieceState(MergeableAdapter adapter, boolean isActive) {
			super();

			this.adapter = adapter;
			this.isActive = isActive;
		}
		
		public void clearAdapterCachedViewData(){
			adapter.clearCachedViewData();
		}
	}

	private static class PieceStateRoster {
		protected ArrayList<PieceState> _pieces = new ArrayList<MergeAdapter.PieceState>();

		/**
		 * Cached active adapters; null means it must be rebuilt on the next getPieces call.
		 */
		protected ArrayList<MergeableAdapter> active = null;
		private Object _lock = new Object();

		void add(MergeableAdapter adapter) {
			synchronized (_lock) {
				_pieces.add(new PieceState(adapter, true));
			}
		}

		void add(PieceState piece) {
			synchronized (_lock) {
				_pieces.add(piece);
			}
		}

		void setActive(MergeableAdapter adapter, boolean isActive) {
			for (PieceState piece : _pieces) {
				if (piece.adapter == adapter) {
					piece.isActive = isActive;
					active = null;
					break;
				}
			}
		}

		void setActive(View v, boolean isActive) {
			for (PieceState piece : _pieces) {
				if ((piece.adapter instanceof SackOfViewsAdapter)
						&& ((SackOfViewsAdapter) piece.adapter).hasView(v)) {
					piece.isActive = isActive;
					active = null;
					break;
				}
			}
		}

		/**
		 * The live list, including inactive pieces.
		 */
		List<PieceState> getRawPieces() {
			return _pieces;
		}

		List<MergeableAdapter> getPieces() {
			synchronized (_lock) {
				if (active == null) {
					active = new ArrayList<MergeableAdapter>();

					for (PieceState piece : _pieces) {
						if (piece.isActive) {
							active.add(piece.adapter);
						}
					}
				}
			}

			return active;
		}

		public void clear() {
			synchronized (_lock) {
				_pieces.clear();			
				active = null;
			}
		}
		
		/**
		 * Clears cached view data of every piece, active or not.
		 */
		public void clearCachedData() {
			synchronized (_lock) {
				for (PieceState pState : this._pieces) {
					if (pState != null) {
						pState.clearAdapterCachedViewData();
					}
				}
			}
			
		}
	}
	
	/**
	 * Sends no change notification; callers must call notifyDataSetChanged themselves.
	 */
	public void removeData(){
		synchronized (mLock) {
			pieces.clear();	
		}
	}

	/**
	 * Returns the live raw list, not a copy.
	 */
	public List<PieceState> getPiecesData() {
		return this.pieces.getRawPieces();
	}

}

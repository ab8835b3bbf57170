/*
 * Base screen for a list of landmarks; subclasses supply the adapter and the title resource. A tap
 * either returns the landmark to the caller, when REQUEST_RESPONSE was set, or opens its details.
 * A long press records the position and opens the list's context menu.
 */
package com.zenrelor.maps5.search2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.util.WGS84Util;

public abstract class SimpleSearchResultActivity extends R66Activity {
	
	/**
	 * Set by both tap and long press, and exposed through getSelectedItemPosition for context menu
	 * handling.
	 */
	private int selectedItemPosition;

	protected ListView getListView() {
		return (ListView)findViewById(R.id.dummy_list);
	}
	
	@Override
	public void onCreate(Bundle aSavedInstanceBundle) {
		super.onCreate(aSavedInstanceBundle);
		
		setContentView(R.layout.search_query_result);
		this.setTitle(getString(getTitleId()));

		final ListView zeList = getListView();
		zeList.setTextFilterEnabled(true);
		this.registerForContextMenu(zeList);
		
		// createAdapter runs once, after the layout is set, so subclasses can rely on the views
		// existing.
		zeList.setAdapter(createAdapter());
		zeList.setSelection(0);
		
		prepareItemLongClickListener();		
		prepareItemClickListener();
	}

	protected void prepareItemLongClickListener() {
		final ListView zeList = getListView();
		zeList.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectedItemPosition = position;
				openContextMenu(getListView());
		        return true;
			}
		});
	}
	protected void prepareItemClickListener() {		
		final ListView zeList = getListView();


		zeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
				
				selectedItemPosition = postion;				
				// The item is cast from the adapter, so a subclass adapter's getItem must return
				// an R66Landmark.
				final R66Landmark R66Landmark = (R66Landmark)zeList.getAdapter().getItem(postion);	
				
				if (getIntent().getBooleanExtra("REQUEST_RESPONSE", false)) {
					returnResultAndFinish(R66Landmark);					
				} else {
					showDetails(R66Landmark);
				}
				
			}			
		});
	}
	
	public int getSelectedItemPosition() {
		return selectedItemPosition;
	}
	
	protected void showDetails(R66Landmark item) {
		// The distance is refreshed first, then the landmark reaches the details screen through
		// pushParameters, as in SearchManager's single-result path.
		WGS84Util.updateDistance(item);
		Intent aIntent = new Intent(SimpleSearchResultActivity.this,
				LocationDetailsActivity.class);

		R66Application.getInstance().pushParameters(item); 
		
		startActivity(aIntent);
	}
	
	/**
	 * Records the landmark in history, then sends it both as a serializable extra and through
	 * pushParameters before finishing with RESULT_OK.
	 */
	private void returnResultAndFinish(R66Landmark item) {
		SearchManager.getInstance().updateHistory(item);
							
		Intent returnData = new Intent();					
		Bundle bundle = new Bundle();	                		
		bundle.putSerializable("com.R66.android.landmark", item);
		returnData.putExtras(bundle);

		R66Application.getInstance().pushParameters(item); 
		
		setResult(RESULT_OK, returnData);    
		finish();    	
	}
	
	public abstract ListAdapter createAdapter();
	
	public abstract int getTitleId(); 
}

/*
 * Shows an engine-driven list screen topped by a header with a content image, a tappable status
 * image, bold text and optional detail lines. A request enters through startGenericActivity, which
 * runs handleStartActivity on the UI thread. That method builds an Intent carrying a
 * UIGenericViewData for the view id and hands it to GenericViewsManager for display. onCreate
 * registers the activity under its view id so getInstance and updateStatusImage can reach it
 * later, then wires list taps, long presses and the header to the view data. onResume reattaches
 * cachedViewData to the activity, and onSaveInstanceState stores data under SAVED_DATA so onCreate
 * can read it back.
 */
package com.zenrelor.maps5.mvc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.UIUtils;

public class GenericActivityWithHeader extends GenericActivity
{
	/**
	 * Request code matched in onActivityResult; a non-OK result for it shows a contact-add error
	 * toast instead of passing the result on.
	 */
	public static final int RESULT_NEW_CONTACT_REQUEST = 1;

	private ImageView headerContentImage;
	private ImageView headerStatusImage;
	private TextView headerSimpleText;
	/**
	 * Bundle key under which onSaveInstanceState stores the view data and onCreate reads it back
	 * when data is null.
	 */
	public static final String SAVED_DATA = "r66.saved.generic.data";

	/**
	 * The thread check compares the current thread id with the UI handler's looper thread. A call
	 * made on that thread starts the screen before returning; a call from any other thread only
	 * queues the start.
	 */
	static private void startGenericActivity(final long activityId, final long viewId) {

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				handleStartActivity(activityId, viewId);
			}
		};

		// run directly on the UI thread, otherwise post to it
		Handler handler = (R66Application.getInstance()).getUIHandler();
		if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}
	

	static private void handleStartActivity(long activityId, long viewId) {

		UIGenericViewData data = new UIGenericViewData(viewId);

		// The Intent is addressed from the engine's top activity, and both extras travel with it:
		// the view data as a serializable extra under r66.viewId, and the activity id as a long.
		Intent genericActivityIntent = new Intent(Native.getTopActivity(), GenericActivityWithHeader.class);
		genericActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		genericActivityIntent.putExtra("r66.viewId", data);
		genericActivityIntent.putExtra("r66.activityId", activityId);

		GenericViewsManager.getInstance().display(genericActivityIntent);
	}

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		
		// Without an SD card or an initialized engine, setup stops right after super.onCreate,
		// with no content view, no list listeners and no entry in instancesMap; onResume applies
		// the same check.
		if (!R66Application.isSdCardPresent() ||
			!R66Application.getInstance().isEngineInitialized()) {
			return;
		}

		setContentView(R.layout.generic_activity_with_header);

		// register the Activity in instancesMap
		instancesMap.put(data.getViewId(), this);

		if (data == null) {
			data = (UIGenericViewData) icicle.getSerializable(GenericActivityWithHeader.SAVED_DATA);
		}

		setTitle(cachedViewData.getTitle());

		headerContentImage = ((ImageView) findViewById(R.id.header_content_image));
		headerStatusImage = ((ImageView) findViewById(R.id.header_status_image));
		headerSimpleText = ((TextView) findViewById(R.id.header_simple_text));

		// Setup Generic List view
		mGenericList = (ListView) findViewById(R.id.generic_custom_list);

		// The context menu registration pairs with the long-click listener below, which decides
		// whether that menu may open.
		registerForContextMenu(mGenericList);
		mGenericList.setAdapter(adapter);

		mGenericList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                Object objItem = adapter.getItem(position);
                // Only CachedViewData.Item rows forward taps, as chapter and index, to
                // cachedViewData; any other row object is ignored.
                if ((objItem != null) && (objItem instanceof CachedViewData.Item))
                {
                    CachedViewData.Item item = (CachedViewData.Item)objItem;
                    cachedViewData.onTap(item.chapter, item.index);
                }
            }
		});

        // Returning false lets the long press fall through to the context menu. That happens only
        // for an item with at least one action, after its chapter and index are stored in
        // selectedChapter and selectedItem. Rows without actions, and non-item rows, return true
        // and consume the press, so no menu opens.
        mGenericList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                
                Object objItem = adapter.getItem(position);
                if ((objItem != null) && (objItem instanceof CachedViewData.Item))
                {
                    CachedViewData.Item item = (CachedViewData.Item)objItem;
                    selectedChapter = item.chapter;
                    selectedItem = item.index;
                    
                    if (data.getItemActionsCount(selectedChapter, selectedItem) > 0) return false;
                }
                
                return true;
            }
        });

		headerContentImage.setImageDrawable(new BitmapDrawable(data.getHeaderContentImage()));
		headerStatusImage.setImageDrawable(new BitmapDrawable(data.getHeaderStatusImage()));
		headerSimpleText.setText(data.getHeaderSimpleText());
		headerSimpleText.setTypeface(null, Typeface.BOLD);

		headerStatusImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				genericHeaderStatusImageTapped();
			}
		});

		// A count of zero or less leaves the detail container untouched. Otherwise the container
		// is made visible and gets one TextView per line, with ids 0 to count-1; a count of 3 adds
		// views with ids 0, 1 and 2 in line order.
		int headerDetailedTextLineCount = data.getHeaderDetailedTextLinesCount();
		if (headerDetailedTextLineCount > 0) {

			// Add one text view per detailed header line
			LinearLayout headerDetailedTextContainer = (LinearLayout) findViewById(R.id.header_detailed_text_container);
			headerDetailedTextContainer.setVisibility(View.VISIBLE);
			headerDetailedTextContainer.setLayoutParams(getDetailedTextContainerLayoutParams((LayoutParams) headerDetailedTextContainer.getLayoutParams()));

			for (int i = 0; i < headerDetailedTextLineCount; i++) {
				TextView buttonTextView2 = new TextView(this.getBaseContext());
				buttonTextView2.setId(i);
				buttonTextView2.setLayoutParams(getDetailedTextLayoutParams());
				buttonTextView2.setText(data.getHeaderDetailedTextLine(i));
				buttonTextView2.setTextAppearance(this, R.style.GenericListStatusTextAppearance_Custom);

				headerDetailedTextContainer.addView(buttonTextView2);
			}
		}

	}

	@Override
	protected void onResume() {
	    
	    super.onResume();
	    if (!R66Application.isSdCardPresent() ||
                !R66Application.getInstance().isEngineInitialized()) {
	        return;
	    }
	    
	    // Rebinds cachedViewData to this instance on every resume, after the same SD card and
	    // engine check as onCreate.
	    cachedViewData.setActivity(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(GenericActivityWithHeader.SAVED_DATA, data);
	}

	private void genericHeaderStatusImageTapped() {
		data.didTapHeaderStatusImage();
	}

	/**
	 * Looks the view id up in the shared instancesMap filled by onCreate. The result is null when
	 * no activity registered that id, and the cast throws if a different GenericActivity subclass
	 * registered it.
	 */
	public static GenericActivityWithHeader getInstance(long viewId) {

		return (GenericActivityWithHeader) GenericActivity.instancesMap.get(viewId);
	}

	/**
	 * Reloads only the status image from data so it can change while the screen stays open; it
	 * touches a view, so it must run on the UI thread.
	 */
	public void updateStatusImage() {
		headerStatusImage.setImageDrawable(new BitmapDrawable(data.getHeaderStatusImage()));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

		switch (requestCode) {
		case RESULT_NEW_CONTACT_REQUEST:

			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, R.string.eStrTempContactAddError, Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			super.onActivityResult(requestCode, resultCode, resultData);
			break;
		}
	}
	
    /**
     * Each detail line wraps its content and aligns left for left-to-right scripts, right
     * otherwise.
     */
    private LayoutParams getDetailedTextLayoutParams()
    {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = UIUtils.IS_LTR_SCRIPT ? Gravity.LEFT : Gravity.RIGHT;
        return layoutParams;
    }
    
    /**
     * Keeps the container's existing params when present and only replaces their gravity; a null
     * input gets fresh wrap-content params.
     */
    private LayoutParams getDetailedTextContainerLayoutParams(LayoutParams layoutParams)
    {
        if (layoutParams == null) layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = UIUtils.IS_LTR_SCRIPT ? Gravity.LEFT : Gravity.RIGHT;
        return layoutParams;
    }
}

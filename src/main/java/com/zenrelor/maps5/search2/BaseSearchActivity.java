package com.zenrelor.maps5.search2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.map.data.WGSPoint;

/**
 * Base class for search activities.
 */
public abstract class BaseSearchActivity extends R66SearchActivity implements ISearchActivityWrapper {

    /**
     * Key for landmark in the result data
     * */
    public static final String REQUESTED_LANDMARK = "com.R66.android.landmark";

    /**
     * Key for the Intent value of should return result to Parent activity
     * */
    public static final String REQUEST_RESPONSE = "REQUEST_RESPONSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning data means a subactivity produced a result, so it is forwarded and this screen
        // finishes too. The result then travels up the whole chain of search screens to the
        // original caller.
        if (data != null) {
            // pass along any result returned by subactivities
            setResult(resultCode, data);
            finish();
        } else {
            // Without data only the result code is forwarded, and this activity stays open.
            setResult(resultCode);
        }

    }

    /*
     * (non-Javadoc)
     * @see com.zenrelor.maps5.search2.ISearchActivityWrapper#resultRequested()
     */
    @Override
    public boolean resultRequested() {
        // Defaults to false when the caller did not set REQUEST_RESPONSE.
        return getIntent().getBooleanExtra(REQUEST_RESPONSE, false);
    }

    /**
     * Updates the history and finishes the activity, commonly after an user selection
     * 
     * @param landmark
     *            the landmark to be returned
     */
    protected void returnResultAndFinish(R66Landmark landmark) {
        // update history
        SearchManager.getInstance().updateHistory(landmark);

        // return results
        Intent intent = new Intent();

        Bundle data = new Bundle();

        // The caller reads the landmark from the result bundle under REQUESTED_LANDMARK.
        data.putSerializable(REQUESTED_LANDMARK, landmark);

        intent.putExtras(data);

        // The same landmark also goes on the application parameter stack, for screens that pop it
        // instead of reading the result intent.
        R66Application.getInstance().pushParameters(landmark);

        setResult(RESULT_OK, intent);

        // The history is already updated at this point, before the activity finishes.
        finish();
    }

    /*
     * (non-Javadoc)
     * @see com.zenrelor.maps5.search2.ISearchActivityWrapper#getActivity()
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /*
     * (non-Javadoc)
     * @see com.zenrelor.maps5.search2.ISearchActivityWrapper#handleNoResultsFound()
     */
    @Override
    public boolean handleNoResultsFound() {
        return false;
    }

    /**
     * @return the search reference point
     */
    @Override
    public WGSPoint getSearchReferencePoint() {
        // Returns null when the intent has no "ref_point" extra.
        return (WGSPoint)getIntent().getSerializableExtra("ref_point");
    }

    /**
     * @return the title
     */
    @Override
    public int getTitle(int defaultTitle) {
        // Falls back to defaultTitle when no title extra was passed.
        return getIntent().getIntExtra("com.R66.android.search.title", defaultTitle);
    }
}

/*
 * Base screen that lists landmarks and either returns the tapped landmark to the caller or opens
 * its details. Subclasses fill mAdapter in updateAdapter, which runs in onCreate and again on
 * every onResume; onCreate reads mAdapter.getCount() right after the first call, so updateAdapter
 * must assign the adapter before returning.
 */
package com.zenrelor.maps5.search2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.WGS84Util;

public abstract class TabbedSearchActivity extends BaseSearchActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    protected ListView listView;
    protected TabbedScrollAdapter<R66Landmark> mAdapter;
    /**
     * Position of the last tapped or long-pressed row, exposed through getSelectedItemPosition;
     * starts at 0.
     */
    private int selectedItemPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed_scroll);

        // Hide search widget
        findViewById(R.id.searchWidget).setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.tabbed_list);
        listView.setOnTouchListener(getKeyboardHideOnTouchListener());
        listView.setDrawingCacheEnabled(false);
        listView.setSelection(0);
        registerForContextMenu(listView);
        updateAdapter();


        // Long press is wired only when the screen was not started to return a result; plain taps
        // are handled in both modes.
        if (!resultRequested())
            listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);

        if (mAdapter.getCount() == 0)
            AppUtils.showToastShort(this, R.string.eStrNoData);
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateAdapter();
    }

    @Override
    public View getDefaultFocusedView() {
        return listView;
    }

    protected abstract void updateAdapter();

    protected void showDetails(R66Landmark landmark) {
        Intent intent = new Intent(this, LocationDetailsActivity.class);
        R66Application.getInstance().pushParameters(landmark);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        setSelectedItemPosition(position);
        R66Landmark landmark = mAdapter.getItem(position);
        // The landmark's distance is recomputed before it is handed on by either path.
        WGS84Util.updateDistance(landmark);
        if (resultRequested())
            returnResultAndFinish(landmark);
        else
            showDetails(landmark);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is stored before the menu opens, and returning true consumes the event so
        // no item click follows.
        setSelectedItemPosition(position);
        openContextMenu(listView);
        return true;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int updatedSelectedItemPosition) {
        this.selectedItemPosition = updatedSelectedItemPosition;
    }

    @Override
    public boolean needKeyboardVisible() {
        return true;
    }
}

/*
 * Shows every id in IconIDs.ids in a list through IconsAdapter, reusing the shortcuts layout and
 * its list view, then asks the list to select the position past its last item.
 */
package com.zenrelor.maps5.util.icons;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;

public class IconsTestActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shortcuts_view);
        ListView list = (ListView) findViewById(R.id.locExtraOptionsList);
        IconsAdapter adapter = new IconsAdapter<Object>(this, 0, IconIDs.ids);
        list.setAdapter(adapter);
        list.setSelectionFromTop(adapter.getCount(), list.getHeight());

    }
}

/*
 * Lists three legal documents and opens the chosen one in a web view, or asks the user to open
 * wireless settings when there is no connection. onCreate builds the LegalItem list and its
 * adapter. onItemClick checks connectivity and either opens WebViewActivity or remembers the item
 * in lastSelected and shows the no-connection dialog. When connectionAccepted is called, the
 * remembered item is opened, so a choice made while offline is not lost.
 */
package com.zenrelor.maps5.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66DialogIds;
import com.zenrelor.maps5.network.NetworkingManager;
import com.zenrelor.maps5.widgets.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class LegalInformationActivity extends R66Activity implements OnItemClickListener{

	static final String KEY_URL = "url";
	static final String KEY_INDEX = "index";

	int index;
	String url;
	
	ListView listView;
	ArrayAdapter<LegalItem> adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_query_result);
		setTitle(R.string.eStrTempTermsPrivacyNotices);
		Intent i = getIntent();
		i.getExtras();
		
		listView = (ListView)findViewById(R.id.dummy_list);
		
		List<LegalItem> items = new ArrayList<LegalItem>();
		// Each item pairs a title string resource with an int that is passed unchanged to
		// openWebView as its URL argument.
		items.add(new LegalItem(R.string.eStrTempTermsConditions, 1));
		items.add(new LegalItem(R.string.eStrTempPrivacyPolicy, 2));
		items.add(new LegalItem(R.string.eStrTempLegalNotices, 3));
		
		
		adapter = new ArrayAdapter<LegalItem>(this, R.layout.list_item_simple, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated for every position, and only the title is written into it;
				// the null check skips the text when the row layout has no such view.
				View view = getLayoutInflater().inflate(R.layout.list_item_simple, null);
				TextView t = (TextView)view.findViewById(R.id.list_item_text);
				if (t != null) {
					t.setText(getItem(position).getTitleId());
				}
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Set only when a click happens offline and never cleared here, so every later
	 * connectionAccepted call reopens the most recent offline choice.
	 */
	private LegalItem lastSelected;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only clicks from this activity's own list are handled.
		if (parent == listView) {
			LegalItem item = adapter.getItem(position);
			if (NetworkingManager.getInstance().isConnected()) {
				WebViewActivity.openWebView(this, item.getTitleId(), item.getUrlId());
			} else {
				lastSelected = item;
				showDialog(R66DialogIds.DLG_NO_NETWORK_CONNECTION);				
			}

		}
	}
	
	@Override
	public void connectionAccepted() {
		super.connectionAccepted();
		if(lastSelected != null)
			WebViewActivity.openWebView(this, lastSelected.getTitleId(), lastSelected.getUrlId());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both buttons dismiss and remove the dialog, so showDialog builds a fresh one next time
		// instead of reusing the cached instance. Settings then opens the system wireless
		// settings, and setCancelable(false) forces one of the two choices.
		if (id == R66DialogIds.DLG_NO_NETWORK_CONNECTION) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.eStrErrMsgKNoConnection)
					.setCancelable(false)
					.setPositiveButton(R.string.eStrSettings, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							removeDialog(R66DialogIds.DLG_NO_NETWORK_CONNECTION);
							startActivity(NetworkingManager.getSystemWirelessSettingsIntent());
						}
					})
					.setNegativeButton(R.string.eStrCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							removeDialog(R66DialogIds.DLG_NO_NETWORK_CONNECTION);
						}
					});
			return builder.create();
		} else
			return super.onCreateDialog(id);
	}
}

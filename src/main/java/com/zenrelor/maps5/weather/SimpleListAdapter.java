/*
 * List adapter that shows each string as a single text row in a simple row layout.
 */
package com.zenrelor.maps5.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrelor.maps5.R;

public class SimpleListAdapter extends ArrayAdapter<String> {

  private String[] items;

  public SimpleListAdapter(Context context, String[] items) {
    // getView inflates its own layout, so the base class never builds a row from this id argument.
    super(context, R.id.list_item_text, items);
    this.items = items;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View loRowV = convertView;
    // A new row is inflated only when no recycled row is passed in.
    if (null == loRowV) {
      LayoutInflater loInflater = (LayoutInflater) this.getContext()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      loRowV = loInflater.inflate(R.layout.list_item_simple, null);
    }
    // For an out-of-range position the row is returned as is, and a recycled row keeps its old
    // text.
    if (position >= 0 && position < items.length) {
      TextView loTextV = (TextView) loRowV.findViewById(R.id.list_item_text);
      loTextV.setText(items[position]);
    }
    return loRowV;
  }
}

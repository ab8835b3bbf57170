/*
 * Adapts a list of DownloadedMap objects to a ListView, with one row per map showing its name. The
 * list is held by reference, not copied, so changes to it show after notifyDataSetChanged.
 */
package com.zenrelor.maps5.downloadmaps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrelor.maps5.R;

import java.util.List;

public class MainMapsAdapter extends BaseAdapter {
  protected List<DownloadedMap> mapsList;
  protected LayoutInflater inflater;

  public MainMapsAdapter(Context context, List<DownloadedMap> mapsList) {
    this.mapsList = mapsList;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return mapsList.size();
  }

  @Override
  public Object getItem(int position) {
    return mapsList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The row id is the map's own id, not its position.
    return mapsList.get(position).getId();
  }

  @Override
  public View getView(int index, View convertView, ViewGroup parent) {

    // Recycled rows are reused as they are; only a new row is inflated, with no parent, so the
    // ListView's layout params are not applied.
    if (convertView == null)
      convertView = inflater.inflate(R.layout.list_item_simple, null);

    TextView text = (TextView) convertView.findViewById(R.id.list_item_text);
    text.setText(mapsList.get(index).getName());

    return convertView;
  }
}

/*
 * Lists the platform text color theme attributes by name, drawing each name in the color that the
 * activity's theme resolves for it, or in red when that color cannot be loaded. The two arrays are
 * parallel. The adapter holds the name array, and getView uses the row position to index both, so
 * they must keep the same length and order.
 */
package com.zenrelor.maps5.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;

public class ThemeColorsActivity extends R66Activity {

  /**
   * Adding an attribute here requires adding its name at the same index below; otherwise rows pair
   * the wrong names, or getView indexes past the end of this array.
   */
  private final int[] TEXT_COLOR_IDS = 
  {
    android.R.attr.textColor,
    android.R.attr.textColorHighlight,
    android.R.attr.textColorHint,
    android.R.attr.textColorHintInverse,
    android.R.attr.textColorLink,
    android.R.attr.textColorPrimary,
    android.R.attr.textColorPrimaryDisableOnly,
    android.R.attr.textColorPrimaryInverse,
    android.R.attr.textColorPrimaryInverseDisableOnly,
    android.R.attr.textColorPrimaryInverseNoDisable,
    android.R.attr.textColorPrimaryNoDisable,
    android.R.attr.textColorSecondary,
    android.R.attr.textColorSecondaryInverse,
    android.R.attr.textColorSecondaryInverseNoDisable,
    android.R.attr.textColorSecondaryNoDisable,
    android.R.attr.textColorTertiary,
    android.R.attr.textColorTertiaryInverse
  };
  
  /**
   * These labels are what the adapter holds, so their count, 17, sets the number of rows.
   */
  private final String[] TEXT_COLOR_NAMES =
  {
    "android.R.attr.textColor",
    "android.R.attr.textColorHighlight",
    "android.R.attr.textColorHint",
    "android.R.attr.textColorHintInverse",
    "android.R.attr.textColorLink",
    "android.R.attr.textColorPrimary",
    "android.R.attr.textColorPrimaryDisableOnly",
    "android.R.attr.textColorPrimaryInverse",
    "android.R.attr.textColorPrimaryInverseDisableOnly",
    "android.R.attr.textColorPrimaryInverseNoDisable",
    "android.R.attr.textColorPrimaryNoDisable",
    "android.R.attr.textColorSecondary",
    "android.R.attr.textColorSecondaryInverse",
    "android.R.attr.textColorSecondaryInverseNoDisable",
    "android.R.attr.textColorSecondaryNoDisable",
    "android.R.attr.textColorTertiary",
    "android.R.attr.textColorTertiaryInverse"           
  };
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // The list is created in code and becomes the whole content view, so the screen needs no
      // layout file of its own.
      ListView list = new ListView(this);
      setContentView(list);
      
      list.setAdapter(new ListAdapter(this, TEXT_COLOR_NAMES));
  }
  
  private class ListAdapter extends ArrayAdapter<String>
  {    
    private ListAdapter(Context context, String[] strings) {
      // Passing the text view id lets the base adapter find the label inside the row layout,
      // although getView below sets the text itself.
      super(context, R.layout.simple_list_item, R.id.simple_list_item, strings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Rows are inflated only when no recycled view is supplied. Reusing a row is fine because
      // its text and color are both set again on every call.
      if(convertView == null) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          convertView = inflater.inflate(R.layout.simple_list_item, null);
      }
      TextView text = (TextView) convertView.findViewById(R.id.simple_list_item);
      text.setText(TEXT_COLOR_NAMES[position]);
      Resources.Theme theme = getContext().getTheme();
      TypedValue val = new TypedValue();
      // With resolveRefs set to true, references are followed, so val.resourceId names the color
      // resource behind the attribute when there is one.
      theme.resolveAttribute(TEXT_COLOR_IDS[position], val, true);
      
      try {
        // If no usable resource id results, getColor throws NotFoundException, and the row is
        // shown in red as a visible marker.
        text.setTextColor(getContext().getResources().getColor(val.resourceId));
      } catch( Resources.NotFoundException nfe) {
        nfe.printStackTrace();
        text.setTextColor(Color.RED);
      }
      
      return convertView;
    }
  }
}

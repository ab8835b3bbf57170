/*
 * Callbacks from an action bar: item clicks in two forms, search clicks and string value changes.
 */
package com.zenrelor.maps5.actionbar.data;

public interface R66ActionBarListener {

    void onActionBarItemClicked(long pViewId, R66ActionBarData.R66BarType pBarType, long pItemType);

    void onActionBarSearchClicked();

    void onActionItemValueChanged(String pValue);

    void onActionBarItemClicked(int pItemType);

}

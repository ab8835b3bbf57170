/*
 * Builds a settings screen as an expandable list of four groups: group 0 from a string resource,
 * group 1 from the Styles enum, group 2 from resource POI entries plus landmark store categories,
 * and group 3 from recent routes. load fills the group, child and icon arrays in a fixed order and
 * hands them to a SelectableExpandableAdapter held in a static field. The group listeners store
 * each group's expanded or collapsed state under the "map_show_" key in ExpandableListState, and
 * restoreListState replays those states. onPause saves the scroll position and onResume restores
 * it. Pressing back asks the adapter to apply the options that changed.
 */
package com.zenrelor.maps5.show;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.map.data.R66LandmarkCategory;
import com.zenrelor.maps5.map.landmark.LandmarkStoreManager;
import com.zenrelor.maps5.navigation.NavigationManager;
import com.zenrelor.maps5.navigation.R66CommonUIRoute;
import com.zenrelor.maps5.navigation.RoutingActivity;
import com.zenrelor.maps5.settings.ExpandableListState;

import java.util.ArrayList;
import java.util.List;

public class ShowExpandableActivity extends RoutingActivity {

    private String[] groups;
    private CharSequence[][] children;
    private R66Icon[][] childrenIcons;
    private R66Icon[] poiChildrenIcons;

    private boolean[] groupStates;
    private Drawable[] groupIndicators;

    /**
     * Static, so one adapter is shared by every instance; load reuses it unless the configuration
     * changed, and onDestroy clears it.
     */
    private static SelectableExpandableAdapter adapter;

    private ExpandableListView showExpandableList;

    List<R66LandmarkCategory> categoryList;
    List<R66CommonUIRoute> routesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        load(false);
    }

    /**
     * Group 0 is always expanded. Other groups are expanded for a stored 1 and collapsed for a
     * stored 0; any other stored value leaves them as they are.
     */
    public void restoreListState() {
        final int groupCount = adapter.getGroupCount();
        if(groupCount != 0) {
            showExpandableList.expandGroup(0);
            for (int i = 1; i < groupCount; i++) {
                if (ExpandableListState.getListRowState("map_show_", i) == 1)
                    showExpandableList.expandGroup(i);
                else if (ExpandableListState.getListRowState("map_show_", i) == 0)
                    showExpandableList.collapseGroup(i);
            }
        }
    }

    public void setFirstVisiblePosition() {
        final int position = ExpandableListState.getFirstVisiblePosition("map_show_");
        final int top = ExpandableListState.getTop("map_show_");
        // A negative stored position is not applied, so the list keeps its default scroll.
        if (position >= 0) {
            showExpandableList.setSelectionFromTop(position, top);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        final int firstVisiblePosition = showExpandableList.getFirstVisiblePosition();
        ExpandableListState.setFirstVisiblePosition("map_show_", firstVisiblePosition);
        // Child 0 is the first visible row view, so its top is the pixel offset that
        // setSelectionFromTop needs later; an empty list stores 0.
        final View v = showExpandableList.getChildAt(0);
        ExpandableListState.setTop("map_show_", (v == null) ? 0 : v.getTop());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFirstVisiblePosition();
    }

    private String[] getGroup() {
        return getResources().getStringArray(R.array.show_categories);
    }

    /**
     * groups must be set before this runs. It also fills categoryList and routesList, which
     * getChildrenIcons and the adapter read, so it must run before them.
     */
    private CharSequence[][] getChildren() {
        children = new CharSequence[groups.length][];

        children[0] = getResources().getStringArray(R.array.show_layers);

        //Generate map styles items
        Styles[] mapStyles = Styles.values();
        children[1] = new String[mapStyles.length];
        for (int i = 0; i < mapStyles.length; i++) {
            children[1][i] = getString(mapStyles[i].stringID);
        }

        // The fixed resource entries come first and the landmark category names follow; with 3
        // entries and 2 categories, group 2 has 5 rows and the categories sit at 3 and 4.
        final String[] initialChildrens = getResources().getStringArray(R.array.poi_categories);
        final List<R66LandmarkCategory> readOnlyCategoryList = LandmarkStoreManager.getInstance().getLandmarkStoreCategories(LandmarkStoreManager.TLandmarkStoreType.DEFAULT, false);
        // Copied into a new ArrayList so this screen has its own list, separate from the one the
        // store returned.
        categoryList = new ArrayList<R66LandmarkCategory>(readOnlyCategoryList);
        children[2] = new String[initialChildrens.length + categoryList.size()];
        System.arraycopy(initialChildrens, 0, children[2], 0, initialChildrens.length);
        int i = initialChildrens.length;
        for (int j = 0; j < categoryList.size(); ++j) {
            children[2][i++] = categoryList.get(j).name;
        }

        routesList = NavigationManager.getInstance().getRecentRoutes();
        // Recent routes items
        final int routesCount = routesList.size();

        // Recent route rows are styled text built by each route's toSpannedString, in
        // getRecentRoutes order.
        children[3] = new Spanned[routesCount];
        for (i = 0; i < routesCount; i++) {
            children[3][i] = routesList.get(i).toSpannedString(this);
        }

        return children;
    }

    /**
     * Group 2 gets no entry here. Its landmark icons go into poiChildrenIcons, one per category,
     * so index j lines up with categoryList and not with the fixed POI rows.
     */
    private R66Icon[][] getChildrenIcons() {
        childrenIcons = new R66Icon[groups.length][];

        childrenIcons[0] = new R66Icon[] {
                new R66Icon(IconIDs.CUiShow.showSafetyCameras.getIconId()),
                new R66Icon(IconIDs.CUiShow.showTraffic.getIconId()),
                new R66Icon(IconIDs.CUiShow.showWikipedia.getIconId()),
                new R66Icon(IconIDs.CUiShow.show3DBuildings.getIconId()),
                new R66Icon(IconIDs.CUiShow.showWeather.getIconId())
        };

        //Init map styles items - icons
        Styles[] mapStyles = Styles.values();
        childrenIcons[1] = new R66Icon[mapStyles.length];
        for (int i = 0; i < mapStyles.length; i++) {
            childrenIcons[1][i] = new R66Icon(mapStyles[i].iconID);
        }

        poiChildrenIcons = new R66Icon[categoryList.size()];
        for (int i = 0; i < categoryList.size(); i++) {
            poiChildrenIcons[i] = categoryList.get(i).icon;
        }

        // Init recent routes items - icons
        final int routesCount = routesList.size();
        // The routes group is addressed as the last group, which is group 3 when show_categories
        // has four entries. A driving route gets the drive icon; any other route gets the walk
        // icon.
        childrenIcons[groups.length - 1] = new R66Icon[routesCount];
        for (int i = 0; i < routesCount; i++) {
            R66CommonUIRoute route = routesList.get(i);
            IconIDs.IconID iconId = route.isDriving() ? IconIDs.CUiDirections.dirDriveTo : IconIDs.CUiDirections.dirWalkTo;
            childrenIcons[groups.length - 1][i] = new R66Icon(iconId.getIconId());
        }

        return childrenIcons;
    }

    private boolean[] getGroupStates() {
        // All groups start false. The click and collapse listeners then set the flags and mirror
        // them into the adapter.
        return new boolean[groups.length];
    }


    public void onDestroy() {
        // Clearing the static adapter makes the next creation build a fresh one from current data.
        adapter = null;
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a launched activity closes this screen, whatever the request or result
        // code.
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("unchecked")
    private void load(boolean bConfigChanged) {
        setContentView(R.layout.show_expandable);
        setTitle(R.string.eStrShow);

        groups = getGroup();
        children = getChildren();
        childrenIcons = getChildrenIcons();
        groupStates = getGroupStates();

        showExpandableList = (ExpandableListView) findViewById(android.R.id.list);

        if (bConfigChanged || adapter == null) {
            adapter = null;
            adapter = new SelectableExpandableAdapter(
                    this, groups, children, childrenIcons, poiChildrenIcons, categoryList, routesList, groupStates);
        }

        showExpandableList.setAdapter(adapter);

        showExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The group is marked true on every click, whether it opens or closes; collapsing
                // then sets it back to false through the collapse listener.
                groupStates[groupPosition] = true;
                adapter.updateGroupStates(groupPosition, true);

                // Group 2 rows depend on the group state, so the whole list is redrawn.
                if(groupPosition == 2) {
                    adapter.notifyDataSetChanged();
                    showExpandableList.invalidateViews();
                }

                if(parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition);
                }

                // Returning true consumes the click, so the list does not toggle the group a
                // second time after the manual toggle above.
                return true;
            }
        });

        showExpandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                groupStates[groupPosition] = false;
                adapter.updateGroupStates(groupPosition, false);

                if(groupPosition == 2) {
                    adapter.notifyDataSetChanged();
                    showExpandableList.invalidateViews();
                }

                // Stores 0 so that restoreListState collapses this group next time.
                ExpandableListState.setListRowState("map_show_", groupPosition, 0);
            }
        });

        showExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Stores 1, which restoreListState turns back into an expanded group.
                ExpandableListState.setListRowState("map_show_", groupPosition, 1);
            }
        });

        showExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int grPos, int childPos, long id) {
                // The adapter owns the checked state of each child; the click is consumed here.
                adapter.toggleCheck(grPos, childPos);
                return true;
            }
        });

        // The listeners are already attached, so the expand and collapse calls in restoreListState
        // write the same states back to storage.
        restoreListState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole screen and forces a new adapter for the new configuration.
        load(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Lets the adapter apply any changed options before the default back handling runs.
            adapter.processChangedOptions();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Declaration order sets the row order of group 1: Map is row 0 and Satellite is row 1. Each
     * entry pairs an engine value with a label string and an icon.
     */
    enum Styles {
        Map(TMapViewDetails.EMVD_None.wtfValue, R.string.eStrMap, IconIDs.CUiShow.showMap.getIconId()),
        Satellite(TMapViewDetails.EMVD_Satellite.wtfValue, R.string.eStrSatellite, IconIDs.CUiShow.showSatellite.getIconId());

        Styles(int engineValue, int stringId, int iconId) {
            this.engineValue = engineValue;
            this.stringID = stringId;
            this.iconID = iconId;
        }

        int engineValue;
        int stringID;
        int iconID;

        @SuppressWarnings("unused")
        public static int getEngineValue(int itemPos) {
            int engineValue = -1;
            Styles[] mapStyles = values();
            if (itemPos >= 0 && itemPos < mapStyles.length) {
                engineValue = mapStyles[itemPos].engineValue;
            }
            return engineValue;
        }

        @SuppressWarnings("unused")
        public static int getItemPosition(int engineValue) {
            int itemPos = -1;

            Styles[] mapStyles = values();
            for (int i = 0; i < mapStyles.length; i++) {
                if (mapStyles[i].engineValue == engineValue) {
                    itemPos = i;
                    break;
                }
            }

            return itemPos;
        }
    }

    /**
     * Each value is a distinct bit: 0, 1, 2 and 4. Of these, Styles uses only EMVD_None and
     * EMVD_Satellite.
     */
    enum TMapViewDetails {
        EMVD_None(0x00000000),
        EMVD_Satellite(0x00000001),
        EMVD_Terrain(0x00000002),
        EMVD_Camera(0x00000004);

        @SuppressWarnings("unused")
        TMapViewDetails(int wtfValue) {
            this.wtfValue = wtfValue;
        }

		int wtfValue;
    }
}

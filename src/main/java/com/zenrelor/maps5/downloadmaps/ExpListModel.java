package com.zenrelor.maps5.downloadmaps;

public class ExpListModel {
  /**
   * [country number] [map number]
   */
  public StoreMap[][] countries;
  public String[] groupNames;
  public int[] groupUpdates;

  /**
   * Looks for a map with a given id among the countries' maps and returns a reference to it.
   *
   * @param id map's id that should be found
   * @return reference to the map or null if the map was not found
   */
  public StoreMap getMapById(long id) {
    // The outer array, every inner array and every map must be non-null. With duplicate ids, the
    // first match wins.
    for (int i = 0; i < countries.length; i++) {
      for (StoreMap map : countries[i]) {
        if (map.getId() == id)
          return map;
      }
    }
    return null;
  }
}

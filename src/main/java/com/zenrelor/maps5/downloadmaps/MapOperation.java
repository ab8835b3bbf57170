/*
 * Operation holding a DownloadMapsManager and a target StoreMap; this class never assigns map.
 */
package com.zenrelor.maps5.downloadmaps;

public abstract class MapOperation extends EngineOperation {
  protected DownloadMapsManager manager;
  protected StoreMap map;

  public MapOperation(DownloadMapsManager manager) {
    this.manager = manager;
  }

  /**
   * @return the map this operation works on
   */
  public StoreMap getMap() {
    return map;
  }

  @Override
  public boolean prerequisiteCondition() {
    // The prerequisite passes only once map is non-null.
    return map != null;
  }
}

package com.zenrelor.maps5.downloadmaps;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ByteBufferUtils;

import java.nio.ByteBuffer;

/**
 * Container for meta-info of the downloaded map.
 *
 */
public class DownloadedMap {
  /**
   * Version layout: major in the low 16 bits, minor in the high 16 bits. Example: 0x00030002 gives
   * major 2, minor 3, shown as "2.3".
   */
  protected static final int MASK_MAJOR_VER = 0x0000FFFF;
  protected static final int MASK_MINOR_VER = 0xFFFF0000;

  /** Constant for unavailable version */
  public static final int VERSION_UNAVAILABLE = 0;

  protected long id;
  protected String name;
  protected int currentVersion = VERSION_UNAVAILABLE;
  /** Total size of the available map data that could be downloaded */
  protected long totalSize;
  /** Currently downloaded size */
  protected long currentSize;
  protected String filename;

  protected DownloadedMap() {}

  /**
   * Copies every field. The two strings are shared, which is harmless because Java strings are
   * immutable.
   */
  public DownloadedMap(DownloadedMap aMap) {
    id = aMap.id;
    name = aMap.name;
    filename = aMap.filename;
    currentVersion = aMap.currentVersion;
    totalSize = aMap.totalSize;
    currentSize = aMap.currentSize;
  }

  public static DownloadedMap createFromBuffer(ByteBuffer buffer) {
    final DownloadedMap result = new DownloadedMap();

    // deserialize map data here
    try {
      // Reads in a fixed order: id, name, version, total size, current size, filename. The writer
      // of the buffer must use the same order.
      result.id = buffer.getLong();
      result.name = ByteBufferUtils.readString(buffer);
      R66Log.debug(DownloadedMap.class, result.name + " id=" + result.id, new Object[0]);
      result.currentVersion = buffer.getInt();
      result.totalSize = buffer.getLong();
      result.currentSize = buffer.getLong();
      result.filename = ByteBufferUtils.readString(buffer);
    } catch (Exception e) {
      R66Log.error(StoreMap.class, "Failed to parse map from buffer: " + buffer.toString());
      e.printStackTrace();
      return null;
    }

    return result;
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /** @return the major part of the map version stored locally (low 16 bits) */
  public final int getLocalMajorVersion() {
    return currentVersion & MASK_MAJOR_VER;
  }

  /** @return the minor part of the map version (high 16 bits) */
  public final int getLocalMinorVersion() {
    // This is an arithmetic shift, so a minor part of 0x8000 or above comes out negative.
    return (currentVersion & MASK_MINOR_VER) >> 16;
  }

  /** @return a string representation of the map version as "major.minor" */
  public final String getLocalVersionString() {
    return getLocalMajorVersion() + "." + getLocalMinorVersion();
  }

  /** @return The total size of the available map data that could be downloaded */
  public long getTotalSize() {
    return totalSize;
  }

  /** @return The size of the currently downloaded data */
  public long getAvailableSize() {
    return currentSize;
  }

  public String getFilename() {
    return filename;
  }

  @Override
  public String toString() {
    return name + " " + getLocalVersionString();
  }
}

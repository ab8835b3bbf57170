/*
 * Feeds a public transport route list screen with its data by sending row and segment queries to
 * native methods keyed by a view id. Each query is wrapped in an EngineCall, and a null result is
 * replaced with a default. fillRouteItem reads every value of one row in a single EngineCall and
 * keeps it in routeItem, so later getters for that same row answer from this snapshot instead of
 * asking the engine again. Pedestrian and separator icons are built once and kept for the object's
 * lifetime. A static map from view id to PublicTransportRoutesActivity lets the static helpers
 * open, finish, reload or scroll the screen on the UI thread, but only for activities that have
 * registered.
 */
package com.zenrelor.maps5.mvc;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.UIUtils;

import java.util.HashMap;

public class PublicTransportRoutesViewData {
  /**
   * Key passed as the first argument of every native call and used to register this object's
   * activity in the shared map.
   */
  private long viewId;
  // Data of the item last filled by fillRouteItem, served instead of engine calls
  private TRouteItem routeItem;
  /**
   * Built on the first getSeparatorIcon call and returned unchanged afterwards. Nothing here
   * clears it, so its size stays fixed at whatever genericIcon size applied on that first call.
   */
  private Bitmap m_separatorIcon;
  private Bitmap m_pedestrianIcon;

  /**
   * Static, so it is shared by every instance. It holds at most one activity per view id, and
   * registering again under the same id replaces the earlier one. Entries stay until
   * unregisterPublicTransportRoutesActivity removes them.
   */
  private static HashMap<Long, PublicTransportRoutesActivity> publicTransportRoutesActivitiesMap = new HashMap<Long, PublicTransportRoutesActivity>();

  public PublicTransportRoutesViewData(long viewId) {
    this.viewId = viewId;
  }

  public long getViewId() {
    return viewId;
  }

  /**
   * Builds the launch intent inside a Runnable posted to the UI thread, so the top activity is
   * read at run time rather than when createView is called. Both ids travel as long extras, and
   * the intent goes to GenericViewsManager for display instead of being started directly.
   */
  private static void createView(final long activityId, final long viewId) {
    Runnable r = new Runnable() {
      public void run() {
        Intent intent = new Intent(Native.getTopActivity(), PublicTransportRoutesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("r66.viewId", viewId);
        intent.putExtra("r66.activityId", activityId);
        GenericViewsManager.getInstance().display(intent);
      }
    };
    AppUtils.runOnUIThread(r);
  }

  /**
   * Keys the activity by this object's viewId, so the static helpers for that id reach it from
   * here on.
   */
  public void registerPublicTransportRoutesActivity(PublicTransportRoutesActivity a) {
    publicTransportRoutesActivitiesMap.put(viewId, a);
  }

  /**
   * Removes the entry for the id argument rather than for this object's viewId; passing another id
   * leaves this object's activity registered.
   */
  public void unregisterPublicTransportRoutesActivity(long viewId) {
    publicTransportRoutesActivitiesMap.remove(viewId);
  }

  /**
   * Finishes the registered activity on the UI thread and skips it when none is registered or it
   * is already finishing. The map entry is left in place, so removing it is left to
   * unregisterPublicTransportRoutesActivity.
   */
  private static void releasePublicTransportRoutesView(final long viewId) {
    Runnable r = new Runnable() {
      public void run() {
        PublicTransportRoutesActivity a = publicTransportRoutesActivitiesMap.get(viewId);
        if (a != null && !a.isFinishing()) {
          a.finish();
        }
      }
    };
    AppUtils.runOnUIThread(r);
  }

  /**
   * Every native query takes the view id first. index selects the route row, and segmentIndex
   * selects a segment inside that row.
   */
  public static native int jniGetItemsCount(long viewId);

  public static native int jniGetItemStyle(long viewId, int index);

  public static native String jniGetButtonLabel(long viewId, int index);

  public static native boolean jniIsSelected(long viewId, int index);

  public static native String jniGetTripTimeInterval(long viewId, int index);

  public static native String jniGetTripDuration(long viewId, int index);

  public static native String jniGetNumberOfChanges(long viewId, int index);

  public static native int jniGetRouteSegmentsCount(long viewId, int index);

  public static native boolean jniIsRouteSegmentVisible(long viewId, int index, int segmentIndex);

  /**
   * Returns raw pixel bytes for the requested width and height, which UIUtils.createBitmap turns
   * into a Bitmap of those same dimensions.
   */
  public static native byte[] jniGetRouteSegmentIcon(long viewId, int index, int segmentIndex, int width, int height);

  public static native float jniGetRouteSegmentIconAspectRatio(long viewId, int index, int segmentIndex);

  public static native String jniGetRouteSegmentName(long viewId, int index, int segmentIndex);

  public static native int jniGetRouteSegmentBackgroundColor(long viewId, int index, int segmentIndex);

  public static native int jniGetRouteSegmentForegroundColor(long viewId, int index, int segmentIndex);

  public static native String jniGetRouteSegmentTravelTimeValue(long viewId, int index, int segmentIndex);

  public static native String jniGetRouteSegmentTravelTimeUnit(long viewId, int index, int segmentIndex);

  public static native String jniGetFrom(long viewId, int index);

  public static native byte[] jniGetPedestrianIcon(long viewId, int width, int height);

  public static native float jniGetPedestrianIconAspectRatio(long viewId);

  public static native byte[] jniGetSeparatorIcon(long viewId, int width, int height);

  public static native float jniGetSeparatorIconAspectRatio(long viewId);

  public static native String jniGetWalkingInfo(long viewId, int index);

  public static native String jniGetFrequency(long viewId, int index);

  public static native String jniGetWarning(long viewId, int index);

  public static native String jniGetFare(long viewId, int index);
  
  public static native void jniNotifyCloseView(long viewId);
  
  public static native void jniDidTapItem(long viewId, int index);
  
  public static native boolean jniOnHardwareButtonPressed(long viewId, int button);

  /**
   * The activity is looked up when the posted Runnable runs, not when it is posted. An activity
   * unregistered in between is therefore skipped instead of being reloaded.
   */
  private static void didUpdateAllItems(final long view_id) {
    R66Application.getInstance().getUIHandler().post(new Runnable() {
      public void run() {
        if (publicTransportRoutesActivitiesMap.get(view_id) != null) {
          publicTransportRoutesActivitiesMap.get(view_id).reloadData();
        }
      }
    });
  }

  /**
   * row is handed unchanged to the activity's scrollTo, and nothing is done when no activity is
   * registered for the id at run time.
   */
  private static void didScrollTo(final long view_id, final int row) {
    R66Application.getInstance().getUIHandler().post(new Runnable() {
      public void run() {
        if (publicTransportRoutesActivitiesMap.get(view_id) != null) {
          publicTransportRoutesActivitiesMap.get(view_id).scrollTo(row);
        }
      }
    });
  }

  /**
   * A null result from execute becomes 0, so the list shows no rows rather than failing.
   */
  public int getItemsCount() {
    EngineCall<Integer> req = new EngineCall<Integer>() {
      @Override
      protected Integer callEngine() {
        return jniGetItemsCount(getViewId());
      }
    };
    Integer ret = req.execute();
    return ret != null ? ret : 0;
  }
  
  public int getItemStyle(final int index) {
    EngineCall<Integer> req = new EngineCall<Integer>() {
      @Override
      protected Integer callEngine() {
        return jniGetItemStyle(getViewId(), index);
      }
    };
    Integer ret = req.execute();
    return ret != null ? ret : 0;
  }

  public String getButtonLabel(final int index) {
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetButtonLabel(getViewId(), index);
      }
    };
    return req.execute();
  }

  /**
   * A null result becomes false, so an item whose state cannot be read shows as not selected.
   */
  public boolean isSelected(final int index) {
    EngineCall<Boolean> req = new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        return jniIsSelected(getViewId(), index);
      }
    };
    Boolean ret = req.execute();
    return ret != null ? ret : false;
  }

  public String getTripTimeInterval(final int index) {
    // The snapshot answers only when it was filled for this same row. For example, after
    // fillRouteItem(3), getTripTimeInterval(3) returns the stored text, while
    // getTripTimeInterval(2) goes to the engine.
    if (routeItem != null && routeItem.m_itemIndex == index) {
      return routeItem.m_tripTimeInterval;
    }
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetTripTimeInterval(getViewId(), index);
      }
    };
    return req.execute();
  }

  public String getTripDuration(final int index) {
    if (routeItem != null && routeItem.m_itemIndex == index) {
      return routeItem.m_tripDuration;
    }
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetTripDuration(getViewId(), index);
      }
    };
    return req.execute();
  }

  public String getNumberOfChanges(final int index) {
    if (routeItem != null && routeItem.m_itemIndex == index) {
      return routeItem.m_numberOfChanges;
    }
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetNumberOfChanges(getViewId(), index);
      }
    };
    return req.execute();
  }

  public int getRouteSegmentsCount(final int index) {
    // The snapshot's length is the engine count clamped at 0 by fillRouteItem. The engine path
    // returns the raw value, so a negative count from the engine is reported as 0 only for the
    // snapshot row.
    if (routeItem != null && routeItem.m_itemIndex == index) {
      return routeItem.m_tripSegments.length;
    }
    EngineCall<Integer> req = new EngineCall<Integer>() {
      @Override
      protected Integer callEngine() {
        return jniGetRouteSegmentsCount(getViewId(), index);
      }
    };
    Integer ret = req.execute();
    return ret != null ? ret : 0;
  }

  public boolean isRouteSegmentVisible(final int index, final int segmentIndex) {
    // Out-of-range segment indexes fall through to the engine instead of indexing the array, so
    // the snapshot can never throw ArrayIndexOutOfBoundsException here.
    if (routeItem != null && routeItem.m_itemIndex == index && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIndex].m_visible;
    }
    EngineCall<Boolean> req = new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        return jniIsRouteSegmentVisible(getViewId(), index, segmentIndex);
      }
    };
    Boolean ret = req.execute();
    return ret != null ? ret : false;
  }

  public Bitmap getRouteSegmentIcon(final int index, final int segmentIndex) {
    // The snapshot is used only when it holds a non-null bitmap for this segment; otherwise the
    // icon is rendered afresh and not stored.
    if (routeItem != null && routeItem.m_itemIndex == index && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length
        && routeItem.m_tripSegments[segmentIndex].m_icon != null) {
      return routeItem.m_tripSegments[segmentIndex].m_icon;
    }
    // The height is fixed by the generic icon size, and the width follows the engine's aspect
    // ratio. For example, a height of 48 and a ratio of 1.5 give Math.round(72.0) = 72, and a null
    // ratio falls back to 1.0, giving a 48 by 48 square.
    final int height = UIUtils.IconSizes.genericIcon.size;
    float aspectRatio = getRouteSegmentIconAspectRatio(index, segmentIndex);
    final int width = Math.round(height * aspectRatio);
    EngineCall<byte[]> req = new EngineCall<byte[]>() {
      @Override
      protected byte[] callEngine() {
        return jniGetRouteSegmentIcon(getViewId(), index, segmentIndex, width, height);
      }
    };
    byte imgData[] = req.execute();
    return UIUtils.createBitmap(imgData, width, height);
  }

  public float getRouteSegmentIconAspectRatio(final int index, final int segmentIndex) {
    EngineCall<Float> req = new EngineCall<Float>() {
      @Override
      protected Float callEngine() {
        return jniGetRouteSegmentIconAspectRatio(getViewId(), index, segmentIndex);
      }
    };
    Float aspectRatio = req.execute();
    // A null ratio becomes 1.0f, so icon sizing never multiplies by a missing value.
    return aspectRatio != null ? aspectRatio : 1.0f;
  }

  public String getRouteSegmentName(final int index, final int segmentIndex) {
    if (routeItem != null && routeItem.m_itemIndex == index && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIndex].m_name;
    }
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetRouteSegmentName(getViewId(), index, segmentIndex);
      }
    };
    return req.execute();
  }

  public int getRouteSegmentBackgroundColor(final int index, final int segmentIndex) {
    if (routeItem != null && routeItem.m_itemIndex == index && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIndex].m_backgroundColor;
    }
    EngineCall<Integer> req = new EngineCall<Integer>() {
      @Override
      protected Integer callEngine() {
        return jniGetRouteSegmentBackgroundColor(getViewId(), index, segmentIndex);
      }
    };
    Integer ret = req.execute();
    return ret != null ? ret : 0;
  }

  public int getRouteSegmentForegroundColor(final int index, final int segmentIndex) {
    if (routeItem != null && routeItem.m_itemIndex == index && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIndex].m_foregroundColor;
    }
    EngineCall<Integer> req = new EngineCall<Integer>() {
      @Override
      protected Integer callEngine() {
        return jniGetRouteSegmentForegroundColor(getViewId(), index, segmentIndex);
      }
    };
    Integer ret = req.execute();
    return ret != null ? ret : 0;
  }

  public String getRouteSegmentTravelTimeValue(final int index, final int segmentIndex) {
    if (routeItem != null && routeItem.m_itemIndex == index && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIndex].m_travelTimeValue;
    }
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetRouteSegmentTravelTimeValue(getViewId(), index, segmentIndex);
      }
    };
    return req.execute();
  }

  public String getRouteSegmentTravelTimeUnit(final int index, final int segmentIndex) {
    if (routeItem != null && routeItem.m_itemIndex == index && segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) {
      return routeItem.m_tripSegments[segmentIndex].m_travelTimeUnit;
    }
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetRouteSegmentTravelTimeUnit(getViewId(), index, segmentIndex);
      }
    };
    return req.execute();
  }

  public String getFrom(final int index) {
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetFrom(getViewId(), index);
      }
    };
    return req.execute();
  }

  /**
   * The aspect ratio is asked for only on the first call; later calls return the stored bitmap
   * without contacting the engine.
   */
  public Bitmap getPedestrianIcon() {
    if (m_pedestrianIcon != null) {
      return m_pedestrianIcon;
    }
    final int height = UIUtils.IconSizes.genericIcon.size;
    float aspectRatio = getPedestrianIconAspectRatio();
    final int width = Math.round(height * aspectRatio);
    EngineCall<byte[]> req = new EngineCall<byte[]>() {
      @Override
      protected byte[] callEngine() {
        return jniGetPedestrianIcon(getViewId(), width, height);
      }
    };
    byte imgData[] = req.execute();
    // Whatever createBitmap returns is stored. A null result leaves the field null, so the next
    // call tries again.
    m_pedestrianIcon = UIUtils.createBitmap(imgData, width, height);
    return m_pedestrianIcon;
  }

  public float getPedestrianIconAspectRatio() {
    EngineCall<Float> req = new EngineCall<Float>() {
      @Override
      protected Float callEngine() {
        return jniGetPedestrianIconAspectRatio(getViewId());
      }
    };
    Float aspectRatio = req.execute();
    return aspectRatio != null ? aspectRatio : 1.0f;
  }

  /**
   * Built the same way as the pedestrian icon and cached in m_separatorIcon from the first call
   * on.
   */
  public Bitmap getSeparatorIcon() {
    if (m_separatorIcon != null) {
      return m_separatorIcon;
    }
    final int height = UIUtils.IconSizes.genericIcon.size;
    float aspectRatio = getSeparatorIconAspectRatio();
    final int width = Math.round(height * aspectRatio);
    EngineCall<byte[]> req = new EngineCall<byte[]>() {
      @Override
      protected byte[] callEngine() {
        return jniGetSeparatorIcon(getViewId(), width, height);
      }
    };
    byte imgData[] = req.execute();
    m_separatorIcon = UIUtils.createBitmap(imgData, width, height);
    return m_separatorIcon;
  }

  public float getSeparatorIconAspectRatio() {
    EngineCall<Float> req = new EngineCall<Float>() {
      @Override
      protected Float callEngine() {
        return jniGetSeparatorIconAspectRatio(getViewId());
      }
    };
    Float aspectRatio = req.execute();
    return aspectRatio != null ? aspectRatio : 1.0f;
  }

  public String getWalkingInfo(final int index) {
    if (routeItem != null && routeItem.m_itemIndex == index) {
      return routeItem.m_walkingInfo;
    }
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetWalkingInfo(getViewId(), index);
      }
    };
    return req.execute();
  }

  public String getFrequency(final int index) {
    if (routeItem != null && routeItem.m_itemIndex == index) {
      return routeItem.m_frequency;
    }
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetFrequency(getViewId(), index);
      }
    };
    return req.execute();
  }

  public String getWarning(final int index) {
    if (routeItem != null && routeItem.m_itemIndex == index) {
      return routeItem.m_warning;
    }
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetWarning(getViewId(), index);
      }
    };
    return req.execute();
  }

  public String getFare(final int index) {
    if (routeItem != null && routeItem.m_itemIndex == index) {
      return routeItem.m_fare;
    }
    EngineCall<String> req = new EngineCall<String>() {
      @Override
      protected String callEngine() {
        return jniGetFare(getViewId(), index);
      }
    };
    return req.execute();
  }
  
  /**
   * Returns nothing to the caller; the engine is only told by view id that the screen is closing.
   */
  public void notifyCloseView() {
    EngineCall<Void> req = new EngineCall<Void>() {
      @Override
      protected Void callEngine() {
        jniNotifyCloseView(getViewId());
        return null;
      }
    };
    req.execute();
  }
  
  /**
   * Forwards the tapped row index to the engine, which decides what the tap does; nothing is
   * changed on the Java side.
   */
  public void didTapItem(final int index) {
    EngineCall<Void> req = new EngineCall<Void>() {
      @Override
      protected Void callEngine() {
        jniDidTapItem(getViewId(), index);
        return null;
      }
    };
    req.execute();
  }
  
  /**
   * Unlike isSelected, a null result from execute is passed through, so callers receive a Boolean
   * that may be null and must check it before unboxing.
   */
  public Boolean onHardwareButtonPressed(final int button) {
    EngineCall<Boolean> req = new EngineCall<Boolean>() {
      @Override
      protected Boolean callEngine() {
        return jniOnHardwareButtonPressed(getViewId(), button) ? Boolean.TRUE : Boolean.FALSE;
      }
    };
    return req.execute();
  }
  
  public void fillRouteItem(final int itemIndex) {
    // routeItem is replaced before the engine call runs. Until the callback fills it, getters for
    // itemIndex answer with the empty defaults of TRouteItem rather than with the previous row's
    // data.
    routeItem = new TRouteItem();
    routeItem.m_itemIndex = itemIndex;
    EngineCall<Void> req = new EngineCall<Void>() {
      @Override
      protected Void callEngine() {
        // All row and segment values come from one EngineCall, so drawing a row afterwards needs
        // no further engine calls for it.
        routeItem.m_tripTimeInterval = jniGetTripTimeInterval(viewId, itemIndex);
        routeItem.m_tripDuration = jniGetTripDuration(viewId, itemIndex);
        routeItem.m_numberOfChanges = jniGetNumberOfChanges(viewId, itemIndex);
        routeItem.m_walkingInfo = jniGetWalkingInfo(viewId, itemIndex);
        routeItem.m_frequency = jniGetFrequency(viewId, itemIndex);
        routeItem.m_fare = jniGetFare(viewId, itemIndex);
        routeItem.m_warning = jniGetWarning(viewId, itemIndex);
        int nSegments = jniGetRouteSegmentsCount(viewId, itemIndex);
        // Clamping at 0 keeps a negative engine count from throwing NegativeArraySizeException
        // when the array is allocated.
        nSegments = Math.max(nSegments, 0);
        routeItem.m_tripSegments = new TRouteSegmentItem[nSegments];
        for (int i = 0; i < nSegments; ++i) {
          routeItem.m_tripSegments[i] = new TRouteSegmentItem();
          routeItem.m_tripSegments[i].m_backgroundColor = jniGetRouteSegmentBackgroundColor(viewId, itemIndex, i);
          routeItem.m_tripSegments[i].m_foregroundColor = jniGetRouteSegmentForegroundColor(viewId, itemIndex, i);
          routeItem.m_tripSegments[i].m_name = jniGetRouteSegmentName(viewId, itemIndex, i);
          routeItem.m_tripSegments[i].m_travelTimeValue = jniGetRouteSegmentTravelTimeValue(viewId, itemIndex, i);
          routeItem.m_tripSegments[i].m_travelTimeUnit = jniGetRouteSegmentTravelTimeUnit(viewId, itemIndex, i);
          routeItem.m_tripSegments[i].m_visible = jniIsRouteSegmentVisible(viewId, itemIndex, i);

          // Uses the same sizing as getRouteSegmentIcon, so cached and freshly rendered icons have
          // equal dimensions for the same aspect ratio.
          final int height = UIUtils.IconSizes.genericIcon.size;
          float aspectRatio = jniGetRouteSegmentIconAspectRatio(getViewId(), itemIndex, i);
          final int width = Math.round(height * aspectRatio);
          byte imgData[] = jniGetRouteSegmentIcon(getViewId(), itemIndex, i, width, height);
          routeItem.m_tripSegments[i].m_icon = UIUtils.createBitmap(imgData, width, height);
        }

        return null;
      }
    };
    req.execute();
  }

  /**
   * Its field defaults are what the getters return for a row whose snapshot has not been filled
   * yet: empty strings and an empty segment array. m_itemIndex starts at -1, so a snapshot that
   * was never assigned a row matches no row index of 0 or more.
   */
  class TRouteItem {
    int m_itemIndex = -1;
    String m_tripTimeInterval = "";
    String m_tripDuration = "";
    String m_numberOfChanges = "";
    String m_walkingInfo = "";
    String m_frequency = "";
    String m_fare = "";
    String m_warning = "";
    TRouteSegmentItem m_tripSegments[] = new TRouteSegmentItem[0];
  }

  /**
   * One per segment of the snapshot row. When m_icon is null, getRouteSegmentIcon renders the icon
   * from the engine instead; the other fields are returned as stored.
   */
  class TRouteSegmentItem {
    Bitmap m_icon;
    String m_name = "";
    int m_backgroundColor;
    int m_foregroundColor;
    String m_travelTimeValue = "";
    String m_travelTimeUnit = "";
    boolean m_visible;
  }
};

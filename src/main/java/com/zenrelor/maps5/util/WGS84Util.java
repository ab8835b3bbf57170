/*
 * Supplies the current position, the landmark under the map cursor and ellipsoid distances in
 * meters, and writes those distances into landmarks. getCurrentPosition prefers the native GPS fix
 * and falls back to the cursor position. The updateDistance overloads measure from that position
 * or from a given point, through getPreciseDistMeterWGS84, which first converts degrees with
 * GetRad.
 */
package com.zenrelor.maps5.util;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.map.data.WGSPoint;
import com.zenrelor.maps5.search2.SearchResult;

import java.io.IOException;
import java.util.List;

public class WGS84Util
{

  public static WGSPoint getCurrentPosition()
  {
    WGSPoint point = Native.weatherGetGpsPosition();
    if(point == null)
    {
      // This path runs when there is no GPS fix. The native call fills the array, and its three
      // values go, in order, to the WGSPoint constructor.
      double[] coordinates = new double[3];
      Native.getCursorWgsPosition(coordinates);
      point = new WGSPoint(coordinates[0], coordinates[1], coordinates[2]);
    }
    return point;
  }

  public static R66Landmark getLandmarkUnderCursor()
  {
    List<R66Landmark> list = null;
    // This default landmark is returned when reading fails or the list is empty, so callers get an
    // object rather than null.
    R66Landmark landmark = new R66Landmark();
    byte buff[] = Native.getCursorLandmark();
    try
    {
      list = ByteBufferUtils.readListFromBuffer(buff, landmark, 0);
    }
    catch(IOException e)
    {
      R66Log.error(WGS84Util.class, "Error when reading cursor landmark");
    }
    if(list != null && list.size() > 0)
    {
      // Only the first entry is used when the buffer holds several.
      landmark = list.get(0);
    }
    return landmark;
  }

  /**
   * Converts degrees to radians by dividing by 57.29577951 (about 180/π). Both branches give the
   * same value; for example, -90 becomes -1.5708.
   */
  static double GetRad(double a_dCoord)
  {
    if(a_dCoord < 0)
    {
      double temp = 57.29577951;
      double res = Math.abs(a_dCoord) / temp;
      return -res;
    }
    else
    {
      double temp = 57.29577951;
      return (a_dCoord) / temp;
    }
  }

  public static double getPreciseDistMeterWGS84(WGSPoint a_sPositionWGS1, WGSPoint a_sPositionWGS2)
  {
    return getPreciseDistMeterWGS84(a_sPositionWGS1.getLatitude(), a_sPositionWGS1.getLongitude(), a_sPositionWGS2.getLatitude(), a_sPositionWGS2.getLongitude());
  }

  // Distance on the WGS84 ellipsoid (single pass of Vincenty's inverse formula)
  public static double getPreciseDistMeterWGS84(double latFrom, double lngFrom, double latTo, double lngTo)
  {
    double nd_angle, nd_Distm, O, F, E, G, L, sinO, cosO, SUU;
    double TU1, TU2, CU1, SU1, CU2;
    double SX, CX, SY, CY, Y, SA, C2A, CZ, E2;

    double lat1 = WGS84Util.GetRad(latFrom);
    double lng1 = WGS84Util.GetRad(lngFrom);
    double lat2 = WGS84Util.GetRad(latTo);
    double lng2 = WGS84Util.GetRad(lngTo);

    // Identical points must return early: later on SY would be 0, and SA = cosO*SX/SY would become
    // 0/0.
    if((lat1 == lat2) && (lng1 == lng2))
    {
      return 0.0;
    }

    // One minus the flattening 0.00335281 that is used below. Reduced latitudes follow from tan U
    // = (1-f)·tan φ.
    double NDFLATTEN = 0.99664719;

    TU1 = Math.sin(lat1) * NDFLATTEN / Math.cos(lat1);
    TU2 = Math.sin(lat2) * NDFLATTEN / Math.cos(lat2);

    // cos U = 1/sqrt(1+tan²U) and sin U = cos U·tan U, which gives cosO = cosU1·cosU2, sinO =
    // cosU1·sinU2 and SUU = sinU1·sinU2.
    CU1 = 1.0 / Math.sqrt(TU1 * TU1 + 1.0);
    SU1 = CU1 * TU1;
    CU2 = 1.0 / Math.sqrt(TU2 * TU2 + 1.0);
    cosO = CU1 * CU2;
    sinO = cosO * TU2;
    SUU = sinO * TU1;

    // The longitude difference serves as the only lambda. TU1 and TU2 are reused as the two terms
    // of sin σ, and CY is cos σ.
    F = lng2 - lng1;
    SX = Math.sin(F);
    CX = Math.cos(F);
    TU1 = CU2 * SX;
    TU2 = sinO - SU1 * CU2 * CX;
    SY = Math.sqrt(TU1 * TU1 + TU2 * TU2);

    CY = cosO * CX + SUU;
    Y = Math.atan2(SY, CY);

    // SA is sin α and C2A is cos²α. CZ becomes cos 2σm = cos σ − 2·sinU1·sinU2/cos²α, or stays
    // 2·sinU1·sinU2 when cos²α is 0.
    SA = cosO * SX / SY;
    C2A = -SA * SA + 1.0;
    CZ = SUU + SUU;
    if(C2A > 0.0)
    {
      CZ = (-CZ / C2A) + CY;
    }

    E2 = CZ * CZ * 2.0 - 1.0;
    // nd_angle here is C = f/16·cos²α·(4 + f·(4 − 3cos²α)).
    nd_angle = ((-3.0 * C2A + 4.0) * 0.00335281 + 4.0) * C2A * 0.00335281 / 16.0;
    L = ((E2 * CY * nd_angle + CZ) * SY * nd_angle + Y) * SA;
    O = (1.0 - nd_angle) * L * 0.00335281 + lng2 - lng1;

    F = Math.atan2(TU1, TU2) / Math.PI * 180.0;

    // These lines start the distance series. L = sqrt(1 + e'²cos²α) + 1, O = k1 = (L−2)/L,
    // nd_angle = A = (1 + k1²/4)/(1 − k1), and G is minus B = k1·(1 − 3/8·k1²).
    L = Math.sqrt((1.0 / NDFLATTEN / NDFLATTEN - 1.0) * C2A + 1.0) + 1.0;
    O = (L - 2.0) / L;
    nd_angle = 1.0 - O;
    nd_angle = (O * O / 4.0 + 1.0) / nd_angle;
    G = (0.375 * O * O - 1.0) * O;

    L = E2 * CY;
    E = 1.0 - E2 - E2;
    // F is σ − Δσ. Because G carries the sign of −B, the nested terms reproduce Vincenty's Δσ
    // series.
    F = (((SY * SY * 4.0 - 3.0) * E * CZ * G / 6.0 - L) * G / 4.0 + CZ) * SY * G + Y;
    // The distance is b·A·(σ − Δσ), with polar radius b = 6378137·(1−f). Values below 1e-8 m snap
    // to 0, and the sign is dropped.
    nd_Distm = F * nd_angle * 6378137.0 * NDFLATTEN;
    if(Math.abs(nd_Distm) < 1E-8)
    {
      nd_Distm = 0.0;
    }

    return Math.abs(nd_Distm);

  }

  public static void updateDistance(List<R66Landmark> landmarks)
  {
    // The position is read once, before the loop, and every landmark is measured from that same
    // point.
    WGSPoint p = getCurrentPosition();
    for(R66Landmark l : landmarks)
    {
      l.distanceFromReferencePoint = getPreciseDistMeterWGS84(l.latitude, l.longitude, p.getLatitude(), p.getLongitude());
    }
  }

  /**
   * Unlike the single-landmark overload, this one dereferences referencePoint without a null
   * fallback.
   */
  public static void updateDistance(SearchResult landmarks, WGSPoint referencePoint)
  {
    for(int i = 0; i < landmarks.getCount(); i++)
    {
      R66Landmark l = landmarks.getResultAt(i);
      l.distanceFromReferencePoint = getPreciseDistMeterWGS84(l.latitude, l.longitude, referencePoint.getLatitude(), referencePoint.getLongitude());
    }
  }

  public static void updateDistance(R66Landmark l)
  {
    WGSPoint p = getCurrentPosition();
    updateDistance(l, p);
  }

  public static void updateDistance(R66Landmark l, WGSPoint p)
  {
    // A null point falls back to the current position, so updateDistance(l, null) matches
    // updateDistance(l).
    if(p == null)
    {
      p = getCurrentPosition();
    }
    l.distanceFromReferencePoint = getPreciseDistMeterWGS84(l.latitude, l.longitude, p.getLatitude(), p.getLongitude());
  }

}

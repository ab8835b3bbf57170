/*
 * Decodes the extras engine's binary store data into ContentStoreItem objects, formats validity
 * periods and prices for display, and wraps the native calls that open catalogs.
 * deserializeStoreItems reads a version and a count, then calls deserializeContentStoreItem for
 * each item. That method calls deserializeExtrasItem for the common fields and then reads
 * coverage, pricing lists and flags. Every field is read in a fixed order as a length-prefixed
 * string or a native-order int or long, so each reader must consume exactly what the writer wrote.
 * Decoded items live in two static lists shared by all callers, and the catalog-opening methods
 * register an engine observer that they clear again on error.
 */
package com.zenrelor.maps5.licenses;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gps.GpsService;
import com.zenrelor.maps5.gps.R66Location;
import com.zenrelor.maps5.licenses.wizard.ExtrasPricingInfo;
import com.zenrelor.maps5.licenses.wizard.ExtrasPricingInfo.PricingOption;
import com.zenrelor.maps5.licenses.wizard.ExtrasPricingInfo.PricingOption.TPurchaseModel;
import com.zenrelor.maps5.licenses.wizard.ExtrasPricingInfo.PricingValidity;
import com.zenrelor.maps5.licenses.wizard.ExtrasPricingInfo.PricingValidity.TValidityType;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.SafeComparator;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Various helper methods to manage the extras store.
 * Methods here are not related to a specific object but they 
 * need to be accessible from several places.
 */
public class LicensesHelper
{
    /** Dialog for activation results */
    public static final int DLG_ACTIVATION_OK           = 1;
    public static final int DLG_ACTIVATION_FAILED       = 2;

    public static final int DLG_INDERTERMINATE_PROGRESS = 3;
    public static final int DLG_DERTERMINATE_PROGRESS   = 4;

    public static final int DLG_DOWNLOAD_CONTENT        = 5;
    
    /**
     * The product is 86,400,000, which fits in an int, so it does not overflow.
     */
    public static final int DAY_MILLIS	= 1000 * 60 * 60 * 24;
    
    /**
     * Each constant carries a string resource for its display name and a numeric code. The codes
     * here equal the declaration order, 0 to 13, and several types share the unknown-name string.
     */
    public static enum TExtrasType
    {
        ERoadMap(R.string.eStrMap, 0),
        ESafetyCamera(R.string.eStrSafetyCams,1),
        ETravelGuide(R.string.eStrUnknown, 2),
        EBuilding(R.string.eStrUnknown, 3),
        ETraffic(R.string.eStrTrafficInformation, 4),
        EWeather(R.string.eStrUnknown, 5),
        EHumanVoice(R.string.eStrUnknown, 6),
        EComputerVoice(R.string.eStrUnknown, 7),
        EColorScheme(R.string.eStrColorSchemes, 8),
        EDriveAndWalk(R.string.eStrNavigation, 9),
        EWalk(R.string.eStrUnknown, 10),
        EAdvanceGuidance(R.string.eStrUnknown, 11),
        ESatelliteImagery(R.string.eStrUnknown, 12),
        EAll(R.string.eStrAll, 13); //special value : category "All"

        public final int strNameId;
        public final int value;
        
        TExtrasType(int strNameId, int value) { 
          this.strNameId = strNameId;
          this.value = value; 
        }
     
        /**
         * This is a linear search by numeric code. A code with no matching constant, such as 14 or
         * -1, returns null rather than throwing.
         */
        public static final TExtrasType fromValue(int value)
        {
            for(TExtrasType extrasType : TExtrasType.values()) 
            {
                if(extrasType.value == value)
                    return extrasType;
            }
            
            return null;
        }
    }
    
    /**
     * Values start at -1, so each value is one less than the constant's declaration position.
     * ENone is at position 0 with value -1, and EMapsCatalog is at position 2 with value 1.
     */
    public static enum TCatalogType
    {
        ENone(-1),
        ERootCatalog(0),
        EMapsCatalog(1),
        ENavigationCatalog(2),
        EVoicesCatalog(3),
        ETrafficCatalog(4),
        ESafetyCamerasCatalog(5),
        EWeatherCatalog(6),
        EColorSchemesCatalog(7),
        ETravelGuidesCatalog(8);

        public final int value;
        
        TCatalogType(int value) { this.value = value; }
     
        /**
         * An unknown value, such as 9, returns null, so callers must check the result before using
         * it.
         */
        public static final TCatalogType fromValue(int value)
        {
            for(TCatalogType catalogType : TCatalogType.values()) 
            {
                if(catalogType.value == value)
                    return catalogType;
            }
            
            return null;
        }
    }

    
    /**
     * Decoded items are appended to the caller's list without clearing it, and the item count read
     * from the header is returned. Null input leaves the list untouched and returns 0.
     */
    public static final int deserializeStoreItems(byte[] contentBytes, List<ContentStoreItem> items)
    {
        int storeItemsCount = 0;
        if (null != contentBytes)
        {
            R66Log.debug(LicensesHelper.class, "deserializeStoreItems");

            ByteBuffer buff = ByteBuffer.wrap(contentBytes);
            // Every int, long and string is read in the device's native byte order, so the
            // producer must write in that same order.
            buff.order(ByteOrder.nativeOrder());

            // The leading int is a version; reading it moves the buffer to the item count, and the
            // layout read afterwards does not depend on it.
            int version = buff.getInt();
            if (version == 1)
            {
                
            }
            
            storeItemsCount = buff.getInt();
            for (int i = 0; i < storeItemsCount; i++)
            {
                // Items are read back to back, so each call must leave the buffer exactly at the
                // start of the next item.
                ContentStoreItem item = deserializeContentStoreItem(buff);
                items.add(item);
            }    
        }
        
        return storeItemsCount;
    }
    
    /**
     * After the common fields, the layout is: the coverage string; the subscribed period as an int
     * amount and an int unit; subscription pricings as a count followed by value, euro price,
     * local price and unit for each entry; and one-time pricings in the same shape. Then come five
     * int flags (try-for-free, catalog, credit card, free, phone bill) and finally the short-term
     * license count.
     */
    public static ContentStoreItem deserializeContentStoreItem(ByteBuffer buff)
    {   
        R66Log.debug(LicensesHelper.class, "deserializeContentStoreItem");

        ContentStoreItem item = new ContentStoreItem();

        // Any exception, such as a BufferUnderflowException when the data runs out, is printed and
        // swallowed. The item is still returned with whatever fields were set before the failure.
        try
        {
            deserializeExtrasItem(buff, item);
            String coverage = readString(buff);
            item.setCoverage(coverage);
            int subscribedValidity = buff.getInt();
            TValidityType tmpValidityType = TValidityType.fromValue(buff.getInt());
            PricingValidity subscribedPeriod = new PricingValidity(subscribedValidity, tmpValidityType);
            item.setSubscribedValidity(subscribedPeriod);
            
            // read subscription pricings.
            ExtrasPricingInfo pricingInfo = new ExtrasPricingInfo();
            int subscrPricingCount = buff.getInt();
            for (int i=0; i<subscrPricingCount; i++)
            {
                int value = buff.getInt(); 
                String euros = readString(buff);
                String local = readString(buff);
                TValidityType unit = TValidityType.fromValue(buff.getInt());
                PricingValidity validity = new PricingValidity(value, unit);
                // The last argument is the option's position within its own list, so subscription
                // options and one-time options each number from 0.
                PricingOption option = new PricingOption(TPurchaseModel.Subscription, validity, euros, local, i);
                pricingInfo.addPricingOption(option);
            }
            
            // read one-time pricings.
            int oneTimePrcingsCount = buff.getInt();
            for (int i=0; i<oneTimePrcingsCount; i++)
            {
                int value = buff.getInt(); 
                String euros = readString(buff);
                String local = readString(buff);
                TValidityType unit = TValidityType.fromValue(buff.getInt());
                PricingValidity validity = new PricingValidity(value, unit);
                PricingOption option = new PricingOption(TPurchaseModel.OneTime, validity, euros, local, i);
                pricingInfo.addPricingOption(option);
            }
            
            // check if try-for-free is available    
            boolean isTryForFreeAvailable =  (buff.getInt() == 1)?true:false;
            item.setTryForFreeAvailable(isTryForFreeAvailable);
            // Each flag is true only for exactly 1. Try-for-free adds an option with period 0, no
            // unit and no prices, which formatValidityPeriod handles before it looks at the unit.
            if (isTryForFreeAvailable)
            {
                PricingValidity validity = new PricingValidity(0, null);
                PricingOption option = new PricingOption(TPurchaseModel.TryForFree, validity, null, null, 0);
                pricingInfo.addPricingOption(option);
            }

            item.setPricingInfo(pricingInfo);
           
            boolean isCatalog =  (buff.getInt() == 1)?true:false;
            item.setCatalog(isCatalog);
            
            boolean isCreditCard =  (buff.getInt() == 1)?true:false;
            item.setCreditCardBillingAvailable(isCreditCard);
            
            boolean isFree =  (buff.getInt() == 1)?true:false;
            item.setFree(isFree);
            
            boolean isPhoneBill =  (buff.getInt() == 1)?true:false;
            item.setPhoneBillingAvailable(isPhoneBill);
            
            int shortTermLicensesCount = buff.getInt();
            item.setShortTermLicensesCount(shortTermLicensesCount);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return item;
    }
    
    /**
     * Reads the fields shared by all extras items: name, a long shop id, info, type, three int
     * flags, and total and available sizes. Then an int says whether a license block follows. That
     * block holds a name, a type, four flags, remaining validity and an extension bonus.
     */
    static void deserializeExtrasItem(ByteBuffer buff, ExtrasItem item)
    {
        R66Log.debug(LicensesHelper.class, "deserializeExtrasItem");
        
        try
        {
            item.setName(readString(buff));
            item.setShopId(buff.getLong());
            item.setInfo(readString(buff));
            item.setType(buff.getInt());
            item.setService(buff.getInt() == 1);
            item.setHasLicense(buff.getInt() == 1);
            item.setIsContentAvailable(buff.getInt() == 1);
            item.setTotalSize(buff.getInt());
            item.setAvailableSize(buff.getInt());

            // Fetch license info
            boolean existsLicenseObject = (buff.getInt() == 1)?true:false;
            if (existsLicenseObject)
            {
                // The item already holds a license object, which is filled in place rather than
                // created here.
                ExtrasLicense license = item.getLicense();
                
                license.setProductName(readString(buff));
                license.setType(buff.getInt());
                license.setStarted(buff.getInt() == 1);
                license.setPerpetual(buff.getInt() == 1);
                license.setTrial(buff.getInt() == 1);
                license.setExpired(buff.getInt() == 1);
                license.setRemainingValidity(buff.getInt());
                license.setValidityExtensionBonus(buff.getInt());
                
                // The trailing long expiry time in milliseconds is present only when perpetual is
                // false. This check must match the writer, or every later field is misread.
                if (!license.isPerpetual())
                {
                    long expDate = buff.getLong();
                    // A Date stores an instant, so the UTC zone does not change the result;
                    // expDate 0 gives the epoch instant.
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    cal.setTimeInMillis(expDate);
                    license.setExpirationDate(cal.getTime());    
                }
            } 
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return;
    }    
    
    /**
     * The format is an int byte length followed by that many bytes of UTF-16, so a length of 6
     * yields three UTF-16 code units. A length of 0 returns null, not an empty string, and
     * consumes only the length int.
     */
    public static String readString(ByteBuffer buff) throws UnsupportedEncodingException
    {
        String str = null;
        int len = buff.getInt();
        if (0 != len)
        {
            byte[] data = new byte[len];
            buff.get(data);
            // The charset follows the device's native order, matching the order the buffer uses
            // for numbers.
            if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
                str = new String(data, "UTF-16LE");
            else
                str = new String(data, "UTF-16BE");
        }
        return str;    
    }
    
    /** Gets the human-readable version of the catalog type */
    public static final String getCatalogName(Context context, ContentStoreItem item)
    {
        // The name comes from the item's extras type; a null type throws a NullPointerException
        // when its string id is read.
        TExtrasType type = item.getExtrasType();
        return context.getString(type.strNameId);
    }
    
    /** Gets the item name to show on screen */
    public static final String getFullName(Context context, ContentStoreItem item)
    {
        StringBuilder fullname = new StringBuilder();

        // An item named "X" gives the type's localized name, a space, then "X". A null item name
        // appends the text "null".
        fullname.append(getCatalogName(context, item)).append(' ').append(item.getName());
        return fullname.toString();
    }
    
    /**
     * Builds a horizontal, determinate dialog whose progress runs from 0 to 100, so callers report
     * percentages; it is returned without being shown.
     */
    public static final ProgressDialog getDldProgressDialod(Context context,
          DialogInterface.OnCancelListener listner)
    {
      ProgressDialog dlg = new ProgressDialog(context);
      dlg.setMessage(context.getString(R.string.eStrDownloading));
      dlg.setIndeterminate(false);
      dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      dlg.setMax(100);
      
      dlg.setOnCancelListener(listner);
      
      return dlg;
    }
    
    
    /**
     * Returns true for every extras type except ESafetyCamera. Passing null throws, because
     * switching on a null enum does.
     */
    public static final boolean isSilentDownload(TExtrasType extrasType)
    {
      boolean silentCancelAllowed = true;
      switch(extrasType)
      {
        case ESafetyCamera:
          silentCancelAllowed = false;
          break;

        default: break;          
      }
      return silentCancelAllowed;  
    }    
    
    
    public static final String formatValidityPeriod(Context context, PricingOption pricingOption)
    {
        return formatValidityPeriod(context, pricingOption.validity, pricingOption.purchaseModel);
    }
    
    /**
     * Try-for-free is checked first because the try-for-free option built during deserialization
     * has no unit, and switching on a null unit throws. Each unit then picks a string by period
     * and purchase model. For example, OneTime with 3 months formats eStrValidityMultipleMonths
     * with 3, and Subscription with 1 year uses eStrValidityOneYearSubscr. A combination not
     * handled below returns null.
     */
    public static final String formatValidityPeriod(Context context, PricingValidity validity, TPurchaseModel purchaseModel)
    {
        String period = null;

        if(purchaseModel == TPurchaseModel.TryForFree)
        {
            period = context.getString(R.string.eStrTryForFree);
        }
        else
        {
            switch (validity.type)
            {        
                case EInfinite:
                {
                    period = context.getString(R.string.eStrValidityPerpetual);
                } break;

                case EDays:
                {
                    // A single day uses the same string for both purchase models; longer periods
                    // use a different string for each model.
                    if (validity.period == 1)
                    {
                        period = context.getString(R.string.eStrValidityOneDay);         
                    }
                    else
                    {
                        switch (purchaseModel)
                        {
                            case Subscription:
                            {
                                period = String.format(context.getString(R.string.eStrValidityMultipleDaysSubscr), validity.period);
                            } break;
                    
                            case OneTime:
                            {
                                period = String.format(context.getString(R.string.eStrValidityMultipleDays), validity.period);
                            } break;
                            
                            default: break; //try-for-free
                        }                
                    }
                } break;
                
                case EMonths:
                {
                    if (validity.period == 1)
                    {
                        switch (purchaseModel)
                        {
                            case Subscription:
                            case OneTime:
                            {
                                period = context.getString(R.string.eStrValidityOneMonth);
                            } break;
                            
                            default: break; //try-for-free                
                        }
                    }
                    else
                    {
                        switch (purchaseModel)
                        {
                            case Subscription:
                            case OneTime:
                            {
                                period = String.format(context.getString(R.string.eStrValidityMultipleMonths), validity.period);
                            } break;
                            
                            default: break; //try-for-free
                        }
                    }
                } break;
                
                case EYears:
                {
                    if (validity.period == 1)
                    {
                        switch (purchaseModel)
                        {
                            case Subscription:
                            {
                                period = context.getString(R.string.eStrValidityOneYearSubscr);
                            } break;
                            
                            case OneTime:
                            {
                                period = context.getString(R.string.eStrValidityOneYear);
                            } break;
                            
                            default: break; //try-for-free              
                        }
                    }
                    else
                    {
                        switch (purchaseModel)
                        {
                            case Subscription:
                            case OneTime:
                            {
                                period = String.format(context.getString(R.string.eStrValidityMultipleYears), validity.period);
                            } break;
                            
                            default: break; //try-for-free
                        }
                    }
                } break;
            }
        }

        
        return period;
    }
    
    /**
     * Try-for-free gives an empty string. Equal euro and local prices are shown once, such as "5".
     * Different prices show the euro price with the local one in parentheses, such as "5 (20)".
     */
    public static final String formatValidityPrice(PricingOption pricingOption)
    {
        String priceStr = "";
        
        if(pricingOption.purchaseModel != TPurchaseModel.TryForFree)
        {
            StringBuilder price = new StringBuilder();
    
            SafeComparator<String> strComparator = new SafeComparator<String>();
            if (strComparator.compare(pricingOption.priceEuros, pricingOption.priceLocal) == 0)
            {
                price.append(pricingOption.priceEuros);            
            }        
            else
            {
                price.append(pricingOption.priceEuros).append(" (").append(pricingOption.priceLocal).append(")");
            }
            
            priceStr = price.toString();
        }
        
        return priceStr;
    }
    
    /** Gets the GPS time or Long.MAX_VALUE if gps fix is not available */
    public static long getGpsTime()
    {
        // A time is returned only when the engine reports valid GPS and the service's last
        // location is also valid. Otherwise Long.MAX_VALUE is returned.
        if (Native.isGpsValid())
        {
            GpsService speedProvider = R66Application.getInstance().getGPSService();
            R66Location lastLocation = speedProvider.getLastLocation();
            if (lastLocation.isValid()) 
                return lastLocation.getTime();
        }
        
        return Long.MAX_VALUE;
    }
    
    /** Gets the number of days of validity of an item
     * Return 0 if the item has no more validity left
     * */
    public static int getExpireDays(ExtrasItem extrasItem)
    {
        // Remaining validity is in seconds and is rounded to the nearest day. So 129600 seconds
        // (1.5 days) gives 2, while 43199 seconds gives 0 even though time remains.
        int secondsLeft = extrasItem.getLicense().getAbsoluteRemainingValidity();
        if (secondsLeft <= 0)
            return 0;
        
        // 86400 seconds per day
        return Math.round((float)secondsLeft / 86400.0F);
    }
    
    /** Opens an extras catalog.
     * @return an Engine error code 
     * */
    public static int openCatalog(TCatalogType catalogType, IExtrasOperationObserver observer)
    {
        // The observer is set before the native call and cleared if the call returns an error, so
        // no observer stays registered after a failed open.
        Native.setExtrasObserver(observer);
        // The engine receives the enum's declaration position, not its value field. EMapsCatalog
        // sends 2, so reordering TCatalogType changes what is sent.
        int error = Native.openExtrasCatalog(catalogType.ordinal());
        
        if (error != R66Error.KNoError.intValue)
            Native.setExtrasObserver(null);
        
        return error; 
    }
    
    /** Opens an extras sub-catalog.
     * @return an Engine error code 
     * */
    public static int openSubcatalog(int index, IExtrasOperationObserver observer)
    {
        Native.setExtrasObserver(observer);
        int error = Native.openExtrasSubCatalog(index);
        
        // remove the observer unless we performed the operation successfully
        if (error != R66Error.KNoError.intValue)
            Native.setExtrasObserver(null);
        
        return error; 
    }

    /** Opens the parent of the currently open catalog. */
    public static int openParentCatalog(IExtrasOperationObserver observer)
    {
        Native.setExtrasObserver(observer);
        int error = Native.openExtrasParentCatalog();
        
        // something wrong, remove the observer
        if (error != R66Error.KNoError.intValue)
        {       
            Native.setExtrasObserver(null);
            // The RuntimeException is passed to the log, not thrown.
            R66Log.error(LicensesHelper.class, "An error occurred while trying to open the parent catalog. error = "+error, new RuntimeException());
        }
        return error;
    }
    
    

    // ***************************************************************************
    // Cached Data from Extras Engine
    // ***************************************************************************
    
    private static List<ContentStoreItem> catalogsList = new ArrayList<ContentStoreItem>();  
    /**
     * The outer index is the catalog position, and each inner list holds that catalog's items.
     * Both lists are static, so all callers share them until a setter or resetStoreLists replaces
     * them.
     */
    private static List<List<ContentStoreItem>> storeItems = new ArrayList<List<ContentStoreItem>>();
    
    public static List<ContentStoreItem> getCatalogsList()
    {
        // The live list is returned, not a copy, so changes a caller makes are seen everywhere.
        return catalogsList;
    }
    
    public static void setCatalogsList(List<ContentStoreItem> catalogsList)
    {
        // The caller's list itself becomes the cache, so later changes to it show here.
        LicensesHelper.catalogsList = catalogsList;
    }
        
    public static List<List<ContentStoreItem>> getStoreItems()
    {
        return storeItems;
    }
    
    public static List<? extends ExtrasItem> getStoreItems(int catalogIndex)
    {
        // An empty or null cache returns null. An index past the end of a non-empty cache throws
        // IndexOutOfBoundsException.
        if(storeItems == null || storeItems.size() == 0)
            return null;
        
        return storeItems.get(catalogIndex);
    }
    
    public static void setStoreItems(List<List<ContentStoreItem>> storeItems)
    {
        LicensesHelper.storeItems = storeItems;
    }
    
    /** Sets store items of a particular catalog */
    public static void setStoreItems(int catalogIndex, List<ContentStoreItem> items)
    {
        // in order to access the list by index, we have to placehold them
        if (storeItems == null)
            storeItems = new ArrayList<List<ContentStoreItem>>(catalogsList.size());

        // Empty lists are added up to and including catalogIndex so that set can replace that
        // slot. With two lists cached and index 4, lists are added at 2, 3 and 4, then slot 4 is
        // replaced by items.
        if (catalogIndex >= storeItems.size())
        {
            int firstEmpty = storeItems.size();
            for (int i=firstEmpty; i<=catalogIndex; i++)
                storeItems.add(new ArrayList<ContentStoreItem>());
        }

        storeItems.set(catalogIndex, items);
    }
    
    public static ContentStoreItem getStoreItem(int catalogIndex, int parentItemIndex)
    {
        // There are no bounds or null checks, so both indexes must already exist.
        return storeItems.get(catalogIndex).get(parentItemIndex);
    }
    
    public static TCatalogType getCatalogType(int index)
    {
      // Maps a position to a catalog: 0 is navigation, 1 is safety cameras and 2 is traffic. Any
      // other index falls back to the root catalog.
      TCatalogType type = TCatalogType.ERootCatalog;
  
      switch(index)
      {
          case 0: type = TCatalogType.ENavigationCatalog; break;
          case 1: type = TCatalogType.ESafetyCamerasCatalog; break;
          case 2: type = TCatalogType.ETrafficCatalog; break;
      }
      
      return type;
    }
    
    public static void resetStoreLists()
    {
        // New lists replace the old ones, so lists returned earlier by the getters keep their old
        // contents and are no longer the cache.
        catalogsList = new ArrayList<ContentStoreItem>();  
        storeItems = new ArrayList<List<ContentStoreItem>>();

    }

    public static boolean validateEmail(String mail)
    {
      String EMAIL_PATTERN = 
            "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
      
      return mail.matches(EMAIL_PATTERN);
    }
}

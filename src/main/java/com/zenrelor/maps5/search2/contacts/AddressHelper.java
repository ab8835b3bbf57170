/*
 * Reads one contact's data from the Android contacts provider into ContactDataField and
 * PostalAddressField objects, and formats addresses as comma-joined text. getContactData gathers
 * every kind of data through one private query method per kind. Each of those methods returns null
 * instead of an empty result when nothing matches, so the caller keeps its own defaults.
 * getPostalAddressFields reads only the addresses, attaches the coordinates stored with the
 * contact and records the matching address text in the shared static map addreses.
 * updatePostalAddressFields writes address text back to a single data row.
 */
package com.zenrelor.maps5.search2.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Landmark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressHelper {

    public static enum TContactInfoField {
        City, Country, CountryCode, County, DisplayName, FirstName, FullAddress, CoordinatesString, Latitude, LastName,
        Longitude, Email, PhoneNumber, PostalCode, Settlement, State, StreetName, StreetNumber, Tag, URL, Company, JobTitle,
        Department, IM, Profile, InstantMessage, Birthday, Data, RelatedPeople, Note, Prefix, PhoneticFirstName,
        PhoneticLastName, PhoneticMiddleName, MiddleName, Sufix, Nickname, PObox, Neighborhood, Anniversary
    };
    

    
    /**
     * Joins the non-empty address parts with ", ".
     *
     * @param street_name
     * @param street_number
     * @param city
     * @param settlement
     * @param county
     * @param country
     * @param country_code
     * @param postalCode
     * @return string
     */
    public static String encodeAddress(String street_name, String street_number, String city, String settlement, String county, String country, String country_code,
            String postalCode) {

        // Parts go in the order street, number, postal code, city, settlement, county, country,
        // country code, each followed by ", ". The number is written only when there is a street,
        // and the code only when there is a country. For example, street "Main", number "5", city
        // "Oslo", country "Norway" and code "NO" build "Main, 5, Oslo, Norway, NO, " before the
        // trailing separator is cut.
        StringBuilder sb = new StringBuilder();
        if (street_name != null && street_name.length() > 0) {
            sb.append(street_name);
            sb.append(", ");
            if (street_number != null && street_number.length() > 0) {
                sb.append(street_number);
                sb.append(", ");
            }
        }
        if (postalCode != null && postalCode.length() > 0) {
            sb.append(postalCode);
            sb.append(", ");
        }
        if (city != null && city.length() > 0) {
            sb.append(city);
            sb.append(", ");
        }
        if (settlement != null && settlement.length() > 0) {
            sb.append(settlement);
            sb.append(", ");
        }
        if (county != null && county.length() > 0) {
            sb.append(county);
            sb.append(", ");
        }
        if (country != null && country.length() > 0) {
            sb.append(country);
            sb.append(", ");
            if (country_code != null && country_code.length() > 0) {
                sb.append(country_code);
                sb.append(", ");
            }
        }
        // Every appended part ends with ", ", so a non-empty builder ends with that pair. Deleting
        // index length-2 removes the comma and leaves the space last, and the second delete
        // removes the space. When all parts are null or empty, the result is "".
        if (sb.length() > 0 && sb.charAt(sb.length() - 2) == ',' && sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ') {
            sb.deleteCharAt(sb.length() - 2);
            sb.deleteCharAt(sb.length() - 1);
        }
        else
        {
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',')
            {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        
        return sb.toString();
    }

    /**
     * Contact id -> the address text stored with the contact's coordinates (the second row that
     * ContactsUtil writes with them), filled by getPostalAddressFields. Stored coordinates belong
     * to a postal address only while its text is still this one.
     */
    public static Map<String, String> addreses = new HashMap<String, String>();

    /**
     * The landmark's address in the form of encodeAddress above.
     */
    public static String encodeAddress(R66Landmark landmark) {
        // landmark must not be null; its fields follow the same order and skipping rules as the
        // method above.
        return encodeAddress(landmark.streetName, landmark.streetNumber, landmark.city, landmark.settlement, landmark.county,
                landmark.country, landmark.countryCode, landmark.postalCode);
    }

    /**
     * The contact's postal addresses (the provider's formatted address text), an empty list when
     * it has none. When the contact has stored coordinates with their address text, every address
     * gets the coordinates and addreses the text.
     */
    public static List<PostalAddressField> getPostalAddressFields(Context ctx, String contactId) {
        // "-1" selects every address of the contact, and false keeps the provider's own formatted
        // text instead of rebuilding it from the parts.
        ArrayList<PostalAddressField> addresses = getContactStructuredAddressData(ctx, contactId, "-1", false);
        if (addresses == null) {
            addresses = new ArrayList<PostalAddressField>();
        }
        String latLong = getContactLatLongData(ctx, contactId);
        String locatedAddress = getContactLocatedAddressData(ctx, contactId);
        // The old entry is removed first, so a contact whose coordinates or stored address text
        // are gone is left with no entry.
        addreses.remove(contactId);
        if (latLong != null && locatedAddress != null) {
            // The coordinates are "latitude longitude" split on a single space, so "59.91 10.75"
            // gives 59.91 and 10.75. Text without a space throws ArrayIndexOutOfBoundsException,
            // and a non-numeric part throws NumberFormatException.
            String[] coordinates = latLong.trim().split(" ");
            double latitude = Double.parseDouble(coordinates[0]);
            double longitude = Double.parseDouble(coordinates[1]);
            // Every address gets the same pair, because only the first stored coordinate row is
            // read.
            for (PostalAddressField address : addresses) {
                address.latitude = latitude;
                address.longitude = longitude;
            }
            addreses.put(contactId, locatedAddress);
        }
        return addresses;
    }

    /**
     * Writes the address text into the postal address row addressId.
     */
    public static void updatePostalAddressFields(Context ctx, String addressId, String address) {
        ContentValues values = new ContentValues();
        // Only the formatted text changes; structured columns such as street and city keep their
        // old values.
        values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address);
        // The update matches one data row by its _ID, so addressId must be a provider row id and
        // not a contact id.
        ctx.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " = ?",
                new String[] { addressId });
    }

    /**
     * The address text ContactsUtil stores beside the coordinates (mimetype and column "data2"), or
     * null.
     */
    private static String getContactLocatedAddressData(Context ctx, String contactId)
    {
        String ret = null;
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] params = new String[]{contactId, ContactsContract.Data.DATA2};
        Cursor c = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
        // Only the first matching row is read; any further rows are ignored.
        if (c.moveToFirst()) {
            ret = c.getString(c.getColumnIndex(ContactsContract.Data.DATA2));
        }
        c.close();
        return ret;
    }

    /**
     * Gathers every kind of data for the contact into a new ContactDataField. addressID "-1" takes
     * all postal addresses, and any other value takes only that data row; bEncodeAddress chooses
     * rebuilt address text over the provider's text. Kinds whose query finds nothing keep their
     * defaults: empty lists and map, and null for the strings and the name.
     */
    public static ContactDataField getContactData(Context ctx, String contactID, String addressID, boolean bEncodeAddress)
    {
        ContactDataField cdf = new ContactDataField();
        
        R66Log.debug(AddressHelper.class, "AddressHelper.getContactData(): contactID = " + contactID);
        R66Log.debug(AddressHelper.class, "AddressHelper.getContactData(): addressID = " + addressID);
        
        // cdf is passed in because ContactStructuredName is an inner class and needs an enclosing
        // instance.
        ContactDataField.ContactStructuredName csn = getContactStructuredNameData(cdf, ctx, contactID);
        if (csn != null)
            cdf.structuredName = csn;

        ArrayList<PostalAddressField> paf = getContactStructuredAddressData(ctx, contactID, addressID, bEncodeAddress);
        if (paf != null)
            cdf.cAddr.addAll(paf);

        // Kept here as raw text, unlike getPostalAddressFields, which parses it into each address.
        String ll = getContactLatLongData(ctx, contactID);
        if (ll != null)
            cdf.latLongString = ll;
        
        ArrayList<String> phone = getContactPhoneData(ctx, contactID);
        if (phone != null)
            cdf.phoneNr.addAll(phone);


        ArrayList<String> email = getContactEmailData(ctx, contactID);
        if (email != null)
            cdf.email.addAll(email);
        
        ArrayList<String> url = getContactUrlData(ctx, contactID);
        if (url != null)
            cdf.url.addAll(url);
        
        // Maps company name to job title.
        HashMap<String, String> organization = getContactOrganizationData(ctx, contactID);
        if (organization != null)
            cdf.organization.putAll(organization);
        
        String note = getContactNoteData(ctx, contactID);
        if (note != null)
            cdf.note = note;
        
        String nickname = getContactNicknameData(ctx, contactID);
        if (nickname != null)
            cdf.nickname = nickname;
        
        // Event dates come back exactly as the provider stores them; nothing parses them.
        String bDay = getContactBirthdayData(ctx, contactID);
        if (bDay != null)
            cdf.bDay = bDay;

        String annv = getContactAnniversaryData(ctx, contactID);
        if (annv != null)
            cdf.annv = annv;
        
        return cdf;
    }
    
    private static ContactDataField.ContactStructuredName getContactStructuredNameData(ContactDataField cdf, Context ctx, String contactID)
    {
        ContentResolver cr = ctx.getContentResolver();
        // Selects only the contact's StructuredName rows; when there are several, the first row is
        // used.
        String whereName = ContactsContract.Data.CONTACT_ID + "=? AND " +
                ContactsContract.Contacts.Data.MIMETYPE + "=?";
        String[] whereNameParams = new String[] { contactID,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }; 
        Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI,
                null,
                whereName, 
                whereNameParams, 
                null); 
        ContactDataField.ContactStructuredName ret = null; 
        
        // Columns are looked up with getColumnIndexOrThrow, so a missing column throws
        // IllegalArgumentException instead of giving null.
        if (nameCur != null && nameCur.moveToFirst()) {
            ret = cdf.new ContactStructuredName();

            
            int columnMiddleName = nameCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);  
            ret.middleName = nameCur.getString(columnMiddleName);  

            int columnFamilyName = nameCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
            ret.lastName = nameCur.getString(columnFamilyName);
            
            int columnName = nameCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
            ret.displayName = nameCur.getString(columnName);
            
            int columnGivenName = nameCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            ret.firstName = nameCur.getString(columnGivenName);

            int columnPrefix = nameCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredName.PREFIX);
            ret.prefix = nameCur.getString(columnPrefix);
            
            int columnSufix = nameCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredName.SUFFIX);
            ret.suffix = nameCur.getString(columnSufix);
            
            int columnPhoneticLastName = nameCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME);
            ret.phoneticLastName = nameCur.getString(columnPhoneticLastName);
            
            int columnPhoneticFirstName = nameCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME);
            ret.phoneticFirstName = nameCur.getString(columnPhoneticFirstName);

            int columnPhoneticMiddleName = nameCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME);
            ret.phoneticMiddleName = nameCur.getString(columnPhoneticMiddleName);
            
        }
        
        nameCur.close();
        
        return ret;
    }
    
    /**
     * Returns null when no row matches. When addressID is not "-1", the query selects the single
     * data row with that _ID and ignores contactId. addressID must not be null, because equals is
     * called on it.
     */
    private static ArrayList<PostalAddressField> getContactStructuredAddressData(Context ctx, String contactId, String addressID, boolean bEncodeAddress)
    {

        ContentResolver cr = ctx.getContentResolver();
        String where = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?"; 
        String[] params = new String[] {contactId}; 
        if (!addressID.equals("-1"))
        {
            where = ContactsContract.Data._ID + " = ?"; 
            params = new String[]{addressID};
        }
        Cursor addrCur = cr.query(
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                null,
                where,
                params, 
                null);

        ArrayList<PostalAddressField> paf = null;

        // Creates one PostalAddressField per row, in cursor order.
        while (addrCur.moveToNext()) {
            PostalAddressField contactAddr = new PostalAddressField();

            int columnStreet = addrCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredPostal.STREET);
            String street = addrCur.getString(columnStreet);

            int columnCity = addrCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredPostal.CITY);
            String city = addrCur.getString(columnCity);

            int columnState = addrCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredPostal.REGION);
            // REGION is stored in settlement and NEIGHBORHOOD in county further down.
            String state = addrCur.getString(columnState);

            int columnCounty = addrCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD);
            String county = addrCur.getString(columnCounty);

            int columnCountry = addrCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
            int columnZip = addrCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
            String postCode = addrCur.getString(columnZip);

            int columnPoBox = addrCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredPostal.POBOX);
            String poBox = addrCur.getString(columnPoBox);
            
            int columnFormattedAddress = addrCur.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
            String formattedAddress = addrCur.getString(columnFormattedAddress);
            
            R66Log.debug(AddressHelper.class, "AddressHelper.getContactStructuredAddressData(): formattedAddress = " + formattedAddress);
            
            String country = addrCur.getString(columnCountry);
            

            // "country, code" is split into its two parts
            int index = -1;
            if (country!= null)
                index = country.indexOf(',');
            // "Norway, NO" gives country "Norway" and code "NO", and "Norway," gives country
            // "Norway" with no code. A comma at index 0, or no comma at all, keeps the whole text
            // as the country.
            if (index > 0) {
                contactAddr.country = country.substring(0, index);

                if (index < country.length() - 1)
                    contactAddr.countryCode = country.substring(index + 1).trim();
            } else {
                contactAddr.country = country;
            }

            index = -1;
            if (street != null)
                index = street.indexOf(',');

            // "Main St, 12" gives street "Main St" and number "12". "Main St, Apt 4" fails the
            // integer parse and stays whole, and "Main St," only loses its trailing comma.
            if (index > 0) {
                if (index < street.length() - 1)
                {
                    String splitToNumber = street.substring(index + 1).trim();
                    
                    // Integer.parseInt also rejects text such as "12a" and values beyond the int
                    // range, so those stay inside the street text.
                    try {
                        // split off the street number only when it is numeric
                        Integer.parseInt(splitToNumber);
  
                        contactAddr.street = street.substring(0, index);
                        contactAddr.number = street.substring(index + 1).trim();
                        
                    } catch (Exception e) 
                    {
                        // use it as it is,
                        // at least save data from contact
                        contactAddr.street = street;
                    }
                }
                else
                {
                    // A comma as the last character is dropped, since there is nothing after it to
                    // split off.
                    contactAddr.street = street.substring(0, index);
                }
            } else {
                // use it as it is,
                // at least save data from contact
                contactAddr.street = street;
            }
            
            
            contactAddr.settlement = state;
            contactAddr.county = county;
            contactAddr.city = city;
            contactAddr.postalCode = postCode;
            // Rebuilt text follows the encodeAddress order, so a split number comes right after
            // the street and the postal code comes before the city; poBox never appears in it.
            if (bEncodeAddress)
            {
                contactAddr.formattedAddress = encodeAddress(contactAddr.street, contactAddr.number, contactAddr.city, 
                        contactAddr.settlement, contactAddr.county, contactAddr.country, contactAddr.countryCode, contactAddr.postalCode);
            }
            else
            {
                contactAddr.formattedAddress = formattedAddress;
            }
            
            contactAddr.poBox = poBox;

            // The list is created only when the first row arrives, so no rows means null, which
            // callers check for.
            if (paf == null)
                paf = new ArrayList<PostalAddressField>();

            paf.add(contactAddr);
            

        }
        addrCur.close();
        return paf;
    }        
    
    private static String getContactLatLongData(Context ctx, String contactId)
    {
        ContentResolver cr = ctx.getContentResolver();

        // Selects the contact's rows whose mimetype equals the StructuredPostal.DATA constant;
        // only the first row is considered.
        String where = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ? AND " +
            ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + " = ?";

        String[] params = new String[]{contactId, ContactsContract.CommonDataKinds.StructuredPostal.DATA};
        
        Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
        if (c.moveToFirst()) {
            String latlong = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA));
            // Text of four characters or fewer counts as no coordinates and gives null; both
            // return paths close the cursor.
            if (latlong.length() > 4)
            {
                c.close();
                return latlong;
            }
        }
        c.close();
        return null;
    }
    
    
    private static ArrayList<String> getContactPhoneData(Context ctx, String contactID)
    {
        ContentResolver cr = ctx.getContentResolver();
        ArrayList<String> nrList = null;
        
        // Only the number column is fetched, one string per phone row, and duplicates are kept.
        String[] projection = new String[] {
            ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?"; 
        String[] params = new String[] { contactID }; 
        Cursor cPhone = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                projection, 
                where,
                params, 
                null);

        // With no rows, nrList stays null instead of becoming an empty list.
        if ((cPhone == null) || (cPhone.getCount() <= 0)) {
            //No phone numbers to list
        } else {
            while (cPhone.moveToNext()) {
                int columnNumber = cPhone.getColumnIndexOrThrow(
                    ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cPhone.getString(columnNumber);
                if (nrList == null)
                    nrList = new ArrayList<String>();
                nrList.add(number);
                
            }
        }
        cPhone.close();
        return nrList;
    }
    
    private static ArrayList<String> getContactEmailData(Context ctx, String contactID)
    {
        ContentResolver cr = ctx.getContentResolver();

        ArrayList<String> mailList = null;
        // Both arms of each API-level check name the same constants, so the projection, selection,
        // URI and column are the same on every version.
        final String[] projection =
        new String[] {
             (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                 ? ContactsContract.CommonDataKinds.Email.DATA1
                 : ContactsContract.CommonDataKinds.Email.DATA1 
        };

        String where = 
            (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                ?  ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?" 
                : ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?";
        String[] params = new String[] { contactID };      
        Cursor cEmail = cr.query(
                (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    ? ContactsContract.CommonDataKinds.Email.CONTENT_URI
                    : ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
                projection, 
                where, 
                params, 
                null );
        
        if ((cEmail == null) || (cEmail.getCount() <= 0)) {
            //No email to list
        } else {
            while (cEmail.moveToNext()) {
                String mail;
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    int columnEmail = cEmail.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.Email.DATA1);
                    mail = cEmail.getString(columnEmail);
                } else {
                    int columnEmail = cEmail.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Email.DATA1);
                    mail = cEmail.getString(columnEmail);
                }
                
                if (mailList == null)
                    mailList = new ArrayList<String>();
                     
                // Each email row adds its address, and duplicates are kept.
                mailList.add(mail);
            }
        }
        cEmail.close();
        return mailList;
    }

    
    private static ArrayList<String> getContactUrlData(Context ctx, String contactID)
    {
        ArrayList<String> urlList = null;
        
        ContentResolver cr = ctx.getContentResolver();

        String[] projection = new String[] {
                ContactsContract.Data.DATA1
        };
        String where = ContactsContract.Data.CONTACT_ID + "=? AND " +
            ContactsContract.Contacts.Data.MIMETYPE + "=?";
        // Selects the contact's Website rows; Website.URL, read below, names the same column as
        // the projected DATA1.
        String[] params = new String[] { contactID, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE }; 
        Cursor cUrl = cr.query(ContactsContract.Data.CONTENT_URI, 
                projection, 
                where, 
                params, 
                null );
        if ((cUrl == null) || (cUrl.getCount() <= 0)) {
            // List is empty 
        } else {
            while (cUrl.moveToNext()) {
                int columnUrl = cUrl.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Website.URL);
                String url = cUrl.getString(columnUrl);
                if (urlList == null)
                    urlList = new ArrayList<String>();
                urlList.add(url);
            }
        }
        cUrl.close();
        return urlList;
    }
    
    
    private static HashMap<String, String> getContactOrganizationData(Context ctx, String contactID)
    {
        HashMap<String, String> orgMap = null;
        ContentResolver cr = ctx.getContentResolver();
        String where = ContactsContract.CommonDataKinds.Organization.CONTACT_ID + "=? AND " +
            ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + "=?";
        String[] params = new String[] { contactID, 
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };        
        Cursor cOrg = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null, 
                where, 
                params, 
                null);
        
        if ((cOrg == null) || (cOrg.getCount() <= 0)) {
            // List is empty 
        } else {
            while (cOrg.moveToNext()) {
                // Get Organization name
                int columnOrgName = cOrg.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.DATA);
                String orgName = cOrg.getString(columnOrgName);

                int columnOrgTitle = cOrg.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE);
                String orgTitle = cOrg.getString(columnOrgTitle);

                if (orgMap == null)
                    orgMap = new HashMap<String, String>();
                // Keyed by company name, so when two rows have the same company, the last title
                // wins; both key and value may be null.
                orgMap.put(orgName, orgTitle);
            }
        }
        cOrg.close();
        return orgMap;
    }
    
    private static String getContactNoteData(Context ctx, String contactID)
    {
        String ret = null;
        ContentResolver cr = ctx.getContentResolver();
        String where = ContactsContract.CommonDataKinds.Note.CONTACT_ID + "=? AND " +
                ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + "=?";
        String[] params = new String[] { contactID, 
            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE };        
        Cursor cNote = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null, 
                where, 
                params, 
                null);
        if (cNote != null)
        {
          if (cNote.moveToFirst()) {
              int column = cNote.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Note.DATA1);
              ret = cNote.getString(column);
          }
        }
        cNote.close();
        
        return ret;
    }

    private static String getContactNicknameData(Context ctx, String contactID)
    {
        String ret = null;
        ContentResolver cr = ctx.getContentResolver();
        String where = ContactsContract.CommonDataKinds.Nickname.CONTACT_ID + "=? AND " +
                ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + "=?";
        String[] params = new String[] { contactID, 
            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE };        
        Cursor cNickname = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null, 
                where, 
                params, 
                null);
        if (cNickname != null)
        {
          if (cNickname.moveToFirst()) {
              int column = cNickname.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Nickname.DATA1);
              ret = cNickname.getString(column);
          }
        }
        cNickname.close();
        
        return ret;
    }

    private static String getContactBirthdayData(Context ctx, String contactID)
    {
        String ret = null;
        ContentResolver cr = ctx.getContentResolver();
        
        String[] projection = new String[]{
            ContactsContract.Data.DISPLAY_NAME, 
            ContactsContract.Data.CONTACT_ID, 
            ContactsContract.CommonDataKinds.Event.START_DATE
        };
        
        // The birthday type is joined into the selection as a number, while contact id and
        // mimetype are passed as arguments. Only the first matching event's START_DATE is
        // returned.
        String where = ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "= ? AND " +
                ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;         
        String[] selectionArgs = new String[] {contactID, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        
        Cursor cBday = cr.query(
                ContactsContract.Data.CONTENT_URI, 
                projection,
                where, 
                selectionArgs, 
                null);
        if (cBday != null)
        {
          if (cBday.moveToFirst()) {
              ret = cBday.getString(cBday.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
          }
        }
        cBday.close();
        
        return ret;
    }
    
    private static String getContactAnniversaryData(Context ctx, String contactID)
    {
        String ret = null;
        ContentResolver cr = ctx.getContentResolver();
        
        String[] projection = new String[]{
            ContactsContract.Data.DISPLAY_NAME, 
            ContactsContract.Data.CONTACT_ID, 
            ContactsContract.CommonDataKinds.Event.START_DATE
        };
        
        // Same query as the birthday one, but with the anniversary event type.
        String where = ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "= ? AND " +
                ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY;         
        String[] selectionArgs = new String[] {contactID, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        
        Cursor cAnnv = cr.query(
                ContactsContract.Data.CONTENT_URI, 
                projection,
                where, 
                selectionArgs, 
                null);
        if (cAnnv != null)
        {
          if (cAnnv.moveToFirst()) {
              ret = cAnnv.getString(cAnnv.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
          }
        }
        cAnnv.close();
        
        return ret;        
    }    
    
}

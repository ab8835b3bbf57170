/*
 * Creates a device contact from a ContactDataField or from a map landmark and hands it to the
 * system contact editor. The contact is written straight into the contacts provider first. A raw
 * contact is inserted to obtain its id, then organization, phone, website, postal address and
 * coordinate rows are inserted against that id, and only then is an edit intent launched through a
 * chooser. The coordinates row links a landmark to its contact: contactExists searches for the
 * same MIMETYPE value and "latitude longitude" text, and finishInsertingContact reports its answer
 * through that search.
 */
package com.zenrelor.maps5.search2.contacts;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.util.Types;

public class ContactsUtil {

    /**
     * Inserts a raw contact built from the given data and opens it for editing.
     * @param activity Activity
     * @param requestCode Request code passed to startActivityForResult
     * @param contact Contact's data field
     * @return true if the editor was started
     */
    public static boolean startInsertContactActivity(Activity activity, int requestCode, ContactDataField contact) {
        // One ContentValues is reused for every row and cleared before each one, so no column
        // carries over from one row into the next.
        ContentValues values = new ContentValues();
        if ((activity == null) || (activity.getContentResolver() == null)) {
            return false;
        }

        Uri rawContactUri = null;
        // An empty raw contact is inserted. A rejected insert (IllegalArgumentException) or a null
        // URI ends the method with false before any data row is written.
        try {
            rawContactUri = activity.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        } catch (IllegalArgumentException e) {
        }

        if (rawContactUri == null) {
            return false;
        }

        // The id ends the returned URI and ties every following data row to this raw contact.
        long rawContactId = ContentUris.parseId(rawContactUri);

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        // This row is always inserted, so contact.structuredName must be non-null; its lastName
        // becomes the company.
        values.put(CommonDataKinds.Organization.COMPANY, contact.structuredName.lastName);
        activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        if (contact.phoneNr != null && contact.phoneNr.size() > 0) {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.TYPE, Phone.TYPE_MAIN);
            // Only the first phone number is stored, as the main number; the same first-item rule
            // holds for the URL and the address.
            values.put(Phone.NUMBER, contact.phoneNr.get(0));
            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        if (contact.url != null && contact.url.size() > 0) {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Website.TYPE, CommonDataKinds.Website.TYPE_HOMEPAGE);
            values.put(CommonDataKinds.Website.URL, contact.url.get(0));
            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }

        if (contact.cAddr != null && contact.cAddr.size() > 0) {
            PostalAddressField paf = contact.cAddr.get(0);
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.TYPE_HOME);
            // Street and number are joined, so street "Elm Street" and number "12" give "Elm
            // Street, 12"; a number without a street is dropped.
            if (paf.street != null && paf.street.length() > 0) {
                String streetAddress = paf.street;
                if (paf.number != null && paf.number.length() > 0) {
                    streetAddress += ", " + paf.number;
                }
                values.put(CommonDataKinds.StructuredPostal.STREET, streetAddress);
            }
            if (paf.city != null && paf.city.length() > 0) {
                values.put(CommonDataKinds.StructuredPostal.CITY, paf.city);
            }
            if (paf.settlement != null && paf.settlement.length() > 0) {
                values.put(CommonDataKinds.StructuredPostal.REGION, paf.settlement);
            }
            if (paf.county != null && paf.county.length() > 0) {
                values.put(CommonDataKinds.StructuredPostal.NEIGHBORHOOD, paf.county);
            }
            // Country and code are joined the same way, so country "Austria" with code "AT" gives
            // "Austria, AT"; a country code without a country is dropped.
            if (paf.country != null && paf.country.length() > 0) {
                String country = paf.country;
                if (paf.countryCode != null && paf.countryCode.length() > 0) {
                    country += ", " + paf.countryCode;
                }
                values.put(CommonDataKinds.StructuredPostal.COUNTRY, country);
            }
            if (paf.postalCode != null && paf.postalCode.length() > 0) {
                values.put(CommonDataKinds.StructuredPostal.POSTCODE, paf.postalCode);
            }
            if (paf.formattedAddress != null && paf.formattedAddress.length() > 0) {
                values.put(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, paf.formattedAddress);
            }
            activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            // The two coordinate rows are written only when the coordinates fall inside the range
            // hasValidCoords accepts.
            if (paf.hasValidCoords()) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Event.DATA1);
                // Built as double, space, double, so 47.5 and 19.04 give "47.5 19.04";
                // contactExists rebuilds this text the same way to find the row.
                String latitudeLongitude = "" + paf.latitude + " " + paf.longitude;
                values.put(CommonDataKinds.Event.DATA1, latitudeLongitude);
                activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Event.DATA2);
                values.put(CommonDataKinds.Event.DATA2, paf.formattedAddress);
                activity.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }
        }

        // The lookup URI of the new raw contact aims the edit intent at the contact just inserted.
        Uri myPerson = ContactsContract.RawContacts.getContactLookupUri(
                activity.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId));
        Intent intent = new Intent(Intent.ACTION_EDIT, myPerson);

        // The editor's result comes back to the activity's onActivityResult with requestCode.
        Intent chooser = Intent.createChooser(intent, activity.getResources().getString(R.string.eStrSelect));
        activity.startActivityForResult(chooser, requestCode);
        return true;
    }

    /**
     * Inserts a contact made from the landmark (its name as the company, its first phone number
     * and URL, its address with the coordinates) and opens it for editing.
     */
    public static boolean startInsertContactActivity(Activity activity, int requestCode, R66Landmark landmark) {
        return startInsertContactActivity(activity, requestCode, toContact(landmark));
    }

    /**
     * True when a contact holds the landmark's coordinates as startInsertContactActivity stores
     * them.
     */
    public static boolean contactExists(Context context, R66Landmark landmark) {
        boolean exists = false;
        // Matches data rows by exact text, so the landmark's coordinates must print exactly as
        // they were stored; a matching row in any contact counts.
        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.DATA1 + " = ?",
                new String[] { CommonDataKinds.Event.DATA1, "" + landmark.latitude + " " + landmark.longitude }, null);
        // A null cursor is treated as not found.
        if (c != null) {
            exists = c.getCount() > 0;
            c.close();
        }
        return exists;
    }

    /**
     * The editor's answer to startInsertContactActivity: the contact was inserted before the editor
     * opened, so it stands when it is still in the contacts.
     */
    public static boolean finishInsertingContact(int resultCode, Intent data, R66Landmark landmark) {
        // Uses the application context; the answer depends only on the landmark's coordinates.
        return contactExists(R66Application.getInstance(), landmark);
    }

    /**
     * Always adds one address, even when the landmark's address fields are null. It copies every
     * phone number and URL, although insertion keeps only the first of each.
     */
    private static ContactDataField toContact(R66Landmark landmark) {
        ContactDataField contact = new ContactDataField();
        contact.structuredName = contact.new ContactStructuredName(landmark.getFormattedName());
        if (landmark.telephoneNumbers != null) {
            for (Types.TKeyValue<String, String> phone : landmark.telephoneNumbers) {
                contact.phoneNr.add(phone.value);
            }
        }
        if (landmark.urls != null) {
            for (Types.TKeyValue<String, String> url : landmark.urls) {
                contact.url.add(url.value);
            }
        }
        PostalAddressField address = new PostalAddressField();
        address.street = landmark.streetName;
        address.number = landmark.streetNumber;
        address.city = landmark.city;
        address.settlement = landmark.settlement;
        address.county = landmark.county;
        address.country = landmark.country;
        address.countryCode = landmark.countryCode;
        address.postalCode = landmark.postalCode;
        address.formattedAddress = AddressHelper.encodeAddress(landmark);
        address.latitude = landmark.latitude;
        address.longitude = landmark.longitude;
        contact.cAddr.add(address);
        return contact;
    }
}

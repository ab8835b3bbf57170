/*
 * Turns a contact from the device contacts provider into a contact search for the native engine.
 * Callers enter through contactSelected with a cursor, or through getReceivedContactData with a
 * URI followed by locateContact. Both paths fetch the data through AddressHelper.getContactData
 * and end in prepareAndLocateContact. That method sends the non-empty name, note, date, address,
 * phone, email, URL and organization fields to Native in a fixed sequence: createContactInfo,
 * startGroupOfFields, addField calls with group breaks, endGroupOfFields and finally
 * searchContact. The class keeps no state beyond the single instance returned by getInstance.
 */
package com.zenrelor.maps5.search2.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.search2.contacts.AddressHelper.TContactInfoField;

import java.util.Map;

public class ContactsHelper {

    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance.
     */
    private static ContactsHelper ourInstance = new ContactsHelper();
    /**
     * Value both lookup methods return when the context or resolver is missing or the query finds
     * no row, and the address id contactSelected passes on.
     */
    public final static String ADDRESS_ID = "-1";

    public static ContactsHelper getInstance() {
        return ourInstance;
    }

    private ContactsHelper() {

    }
    /** Called when a contact is selected.
     * @param c Cursor Contact's cursor
     * @param ctx Context
     */
    public void contactSelected(Context ctx, Cursor c) {
        // A null or empty cursor ends the call without touching Native, so no search is started.
        if (c == null || !c.moveToFirst()) {
            return;
        }
        // Only the first row is read, and its _ID is passed to AddressHelper as the contact id.
        String id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal._ID));
        String address_id = ContactsHelper.ADDRESS_ID;

        // The address id is always ADDRESS_ID here, unlike getReceivedContactData, which looks it
        // up.
        ContactDataField cdf = AddressHelper.getContactData(ctx, id, address_id, false);
        prepareAndLocateContact(cdf);
    }

    /**
     * Resolves the URI in two steps: getAddressId reads the _ID of the URI's first row, then
     * getContactId finds the CONTACT_ID of the postal-address row with that _ID. If a step finds
     * nothing, its value stays ADDRESS_ID; for example, an empty URI query gives address id "-1"
     * and then a lookup of _ID = "-1". The result is not sent to the engine; callers hand it to
     * locateContact.
     */
    public ContactDataField getReceivedContactData(Context ctx, Uri addressUri) {
        String address_id = this.getAddressId(ctx, addressUri);
        String contactId = this.getContactId(ctx, address_id );

        return AddressHelper.getContactData(ctx, contactId, address_id, false);
    }

    /**
     * Entry point for data already fetched, for example by getReceivedContactData; it starts a
     * native search.
     */
    public void locateContact(ContactDataField cdf) {
        prepareAndLocateContact(cdf);
    }

    /**
     * Queries the URI with all columns and no filter; the finally block closes the cursor even
     * when reading the column throws.
     */
    private String getAddressId(Context ctx, Uri addressUri) {
        String address_id = ContactsHelper.ADDRESS_ID;

        if ((ctx != null) && (ctx.getContentResolver() != null)) {
            Cursor cursor = ctx.getContentResolver().query(
                    addressUri,
                    null,
                    null,
                    null,
                    null);

            try {
                if ((cursor != null) && cursor.moveToFirst()) {
                    int addressIdColumn = cursor.getColumnIndex(ContactsContract.Contacts.Photo._ID);
                    address_id = cursor.getString(addressIdColumn);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return address_id;
    }

    private String getContactId(Context ctx, String address_id) {
        String contactId = ContactsHelper.ADDRESS_ID;

        if ((ctx != null) && (ctx.getContentResolver() != null)) {
            // The id is bound as a selection argument rather than spliced into the SQL text.
            String selection = ContactsContract.Contacts.Photo._ID + " = ?";
            String[] selectionVals = {address_id};

            Cursor cursor = ctx.getContentResolver().query(
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                    null,
                    selection,
                    selectionVals,
                    null);

            try {
                if ((cursor != null) && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                    // absent; the finally block still closes the cursor.
                    int contactIdColumn = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.Photo.CONTACT_ID);
                    contactId = cursor.getString(contactIdColumn);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return contactId;
    }

    /**
     * Precondition: cdf and its cAddr, phoneNr, email, url and organization collections are
     * non-null, because their sizes are read without checks. Each field is sent only when non-null
     * and non-empty, tagged with the ordinal of its TContactInfoField constant. The name parts,
     * note, nickname, dates and coordinates string all land in the first group.
     */
    private void prepareAndLocateContact(ContactDataField cdf) {
        // The contact info must be created and the first group opened before any addField call.
        Native.createContactInfo();
        Native.startGroupOfFields();

        // A null structured name skips all name parts, but the remaining fields are still sent.
        ContactDataField.ContactStructuredName csn = cdf.structuredName;
        if (csn != null) {
            if (csn.displayName != null && csn.displayName.length() > 0) {
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): displayName = " + csn.displayName);
                Native.addField(TContactInfoField.DisplayName.ordinal(), csn.displayName);
            }
            if (csn.firstName != null && csn.firstName.length() > 0) {
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): firstName = " + csn.firstName);
                Native.addField(TContactInfoField.FirstName.ordinal(), csn.firstName);
            }
            if (csn.lastName != null && csn.lastName.length() > 0) {
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): lastName = " + csn.lastName);
                Native.addField(TContactInfoField.LastName.ordinal(), csn.lastName);
            }
            if (csn.middleName != null && csn.middleName.length() > 0) {
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): middleName = " + csn.middleName);
                Native.addField(TContactInfoField.MiddleName.ordinal(), csn.middleName);
            }
            if (csn.prefix != null && csn.prefix.length() > 0) {
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): prefix = " + csn.prefix);
                Native.addField(TContactInfoField.Prefix.ordinal(), csn.prefix);
            }
            if (csn.suffix != null && csn.suffix.length() > 0) {
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): suffix = " + csn.suffix);
                Native.addField(TContactInfoField.Sufix.ordinal(), csn.suffix);
            }
            if (csn.phoneticFirstName != null && csn.phoneticFirstName.length() > 0) {
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): phoneticFirstName = " + csn.phoneticFirstName);
                Native.addField(TContactInfoField.PhoneticFirstName.ordinal(), csn.phoneticFirstName);
            }
            if (csn.phoneticLastName != null && csn.phoneticLastName.length() > 0) {
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): phoneticLastName = " + csn.phoneticLastName);
                Native.addField(TContactInfoField.PhoneticLastName.ordinal(), csn.phoneticLastName);
            }
            if (csn.phoneticMiddleName != null && csn.phoneticMiddleName.length() > 0) {
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): phoneticMiddleName = " + csn.phoneticMiddleName);
                Native.addField(TContactInfoField.PhoneticMiddleName.ordinal(), csn.phoneticMiddleName);
            }
        }

        if (cdf.note != null && cdf.note.length() > 0) {
            R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): note = " + cdf.note);
            Native.addField(TContactInfoField.Note.ordinal(), cdf.note);
        }

        if (cdf.nickname != null && cdf.nickname.length() > 0) {
            R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): nickname = " + cdf.nickname);
            Native.addField(TContactInfoField.Nickname.ordinal(), cdf.nickname);
        }

        if (cdf.bDay != null && cdf.bDay.length() > 0) {
            R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): bDay = " + cdf.bDay);
            Native.addField(TContactInfoField.Birthday.ordinal(), cdf.bDay);
        }
        if (cdf.annv != null && cdf.annv.length() > 0) {
            R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): annv = " + cdf.annv);
            Native.addField(TContactInfoField.Anniversary.ordinal(), cdf.annv);
        }
        // Sent as the string stored on the contact; no parsing happens here.
        if (cdf.latLongString != null && cdf.latLongString.length() > 0) {
            R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): latLongString = " + cdf.latLongString);
            Native.addField(TContactInfoField.CoordinatesString.ordinal(), cdf.latLongString);
        }

        // Within each list, the first item joins whatever group is open, and every later item
        // closes it and opens a new one. For example, two addresses and one phone give group 1 =
        // the scalar fields + address 0, and group 2 = address 1 + phone 0.
        if (cdf.cAddr.size() > 0) {
            for (int i = 0; i < cdf.cAddr.size(); i++) {
                if (i > 0) {
                    Native.endGroupOfFields();
                    Native.startGroupOfFields();
                }
                addContactAddress(cdf.cAddr.get(i));
            }
        }

        if (cdf.phoneNr.size() > 0) {
            for (int i = 0; i < cdf.phoneNr.size(); i++) {
                if (i > 0) {
                    Native.endGroupOfFields();
                    Native.startGroupOfFields();
                }
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): phone = " + cdf.phoneNr.get(i));
                Native.addField(TContactInfoField.PhoneNumber.ordinal(), cdf.phoneNr.get(i));
            }
        }

        if (cdf.email.size() > 0) {
            for (int i = 0; i < cdf.email.size(); i++) {
                if (i > 0) {
                    Native.endGroupOfFields();
                    Native.startGroupOfFields();
                }
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): email.get(i) = " + cdf.email.get(i));
                Native.addField(TContactInfoField.Email.ordinal(), cdf.email.get(i));
            }
        }
        if (cdf.url.size() > 0) {
            for (int i = 0; i < cdf.url.size(); i++) {
                if (i > 0) {
                    Native.endGroupOfFields();
                    Native.startGroupOfFields();
                }
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): url.get(i) = " + cdf.url.get(i));
                Native.addField(TContactInfoField.URL.ordinal(), cdf.url.get(i));
            }
        }
        // Unlike the lists above, every organization entry, the first included, closes the open
        // group and starts its own. The group holds the key as Company and the value as JobTitle,
        // and map iteration order decides the group order.
        if (cdf.organization.size() > 0) {
            for (Map.Entry<String, String> org : cdf.organization.entrySet()) {
                Native.endGroupOfFields();
                Native.startGroupOfFields();

                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): company = " + org.getKey());
                R66Log.debug(this, "ContactsHelper.prepareAndLocateContact(): jobTitle = " + org.getValue());
                Native.addField(TContactInfoField.Company.ordinal(), org.getKey());
                Native.addField(TContactInfoField.JobTitle.ordinal(), org.getValue());
            }
        }

        // Closes the last open group. Each start above is paired with exactly one end, so the
        // groups balance before the search.
        Native.endGroupOfFields();
        // Starts the native search on the contact assembled above.
        Native.searchContact();
    }

    /**
     * Sends the non-empty parts of one address into the group that is currently open;
     * formattedAddress, tag, id and the coordinates are not sent.
     */
    private void addContactAddress(PostalAddressField paf) {
        if (paf.city != null && paf.city.length() > 0) {
            R66Log.debug(this, "ContactsHelper.addContactAddress(): city = " + paf.city);
            Native.addField(TContactInfoField.City.ordinal(), paf.city);
        }
        if (paf.country != null && paf.country.length() > 0) {
            R66Log.debug(this, "ContactsHelper.addContactAddress(): country = " + paf.country);
            Native.addField(TContactInfoField.Country.ordinal(), paf.country);
        }
        if (paf.countryCode != null && paf.countryCode.length() > 0) {
            R66Log.debug(this, "ContactsHelper.addContactAddress(): country code = " + paf.countryCode);
            Native.addField(TContactInfoField.CountryCode.ordinal(), paf.countryCode);
        }
        if (paf.county != null && paf.county.length() > 0) {
            R66Log.debug(this, "ContactsHelper.addContactAddress(): county = " + paf.county);
            Native.addField(TContactInfoField.County.ordinal(), paf.county);
        }
        if (paf.street != null && paf.street.length() > 0) {
            R66Log.debug(this, "ContactsHelper.addContactAddress(): street = " + paf.street);
            Native.addField(TContactInfoField.StreetName.ordinal(), paf.street);
        }
        if (paf.number != null && paf.number.length() > 0) {
            R66Log.debug(this, "ContactsHelper.addContactAddress(): number = " + paf.number);
            Native.addField(TContactInfoField.StreetNumber.ordinal(), paf.number);
        }
        if (paf.settlement != null && paf.settlement.length() > 0) {
            R66Log.debug(this, "ContactsHelper.addContactAddress(): settlement = " + paf.settlement);
            // Settlement goes out under the State field.
            Native.addField(TContactInfoField.State.ordinal(), paf.settlement);
        }
        if (paf.poBox != null && paf.poBox.length() > 0) {
            R66Log.debug(this, "ContactsHelper.addContactAddress(): poBox = " + paf.poBox);
            Native.addField(TContactInfoField.PObox.ordinal(), paf.poBox);
        }
        if (paf.postalCode != null && paf.postalCode.length() > 0) {
            R66Log.debug(this, "ContactsHelper.addContactAddress(): postalCode = " + paf.postalCode);
            Native.addField(TContactInfoField.PostalCode.ordinal(), paf.postalCode);
        }
    }
}

/*
 * Holds one contact's data, filled either by AddressHelper.getContactData from the contacts
 * provider or by decoding a byte array in native byte order. Decoding yields a name, one address
 * with coordinates, and a counted list of typed phone, email and URL values, which are appended to
 * the existing lists.
 */
package com.zenrelor.maps5.search2.contacts;

import com.zenrelor.maps5.util.ByteBufferUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactDataField
{
    /**
     * Non-static, so each instance needs an enclosing ContactDataField and is created as cdf.new
     * ContactStructuredName().
     */
    public class ContactStructuredName
    {
        public String lastName;
        public String firstName;
        public String middleName;
        public String displayName;
        public String phoneticLastName;
        public String phoneticFirstName;
        public String phoneticMiddleName;
        public String prefix;
        public String suffix;
        public ContactStructuredName()
        {
        }
        
        public ContactStructuredName(String lastName)
        {
            this.lastName = lastName;
        }
    }
    
    public ContactStructuredName structuredName;
    
    /**
     * Decoding replaces this list with a one-element list.
     */
    public ArrayList<PostalAddressField> cAddr = new ArrayList<PostalAddressField>();
    
    public ArrayList<String> phoneNr = new ArrayList<String>();
    public ArrayList<String> email = new ArrayList<String>();
    public ArrayList<String> url = new ArrayList<String>();
    /**
     * Company name to job title.
     */
    public HashMap<String, String> organization = new HashMap<String, String>();
    
    /**
     * Coordinates as "latitude longitude" text, as stored with the contact.
     */
    public String latLongString;
    public String note;
    public String nickname;
    public String bDay;
    public String annv;

    public void readContactFromBuffer(byte[] serialized) throws IOException 
    {
        
        // read data from array into buffer
        ByteBuffer buff = ByteBuffer.wrap(serialized);
        // Numbers are read in the platform's native byte order, so the bytes must have been
        // written in that same order.
        buff.order(ByteOrder.nativeOrder());

        readContactDataFromBuffer(buff);
    }
    
    /**
     * Reads in this order: latitude and longitude as doubles, the name, nine address strings, an
     * int count, then that many pairs of an int type and a string. Reading past the end of the
     * buffer throws BufferUnderflowException.
     */
    public void readContactDataFromBuffer(ByteBuffer buff) throws UnsupportedEncodingException {
        
        PostalAddressField paf = new PostalAddressField(); 
    
        paf.latitude = buff.getDouble();
        paf.longitude = buff.getDouble();
    
        String name = ByteBufferUtils.readString(buff);
        // The whole name goes into lastName, and every other name part stays null.
        this.structuredName = new ContactStructuredName(name);
        paf.street = ByteBufferUtils.readString(buff);
        paf.number = ByteBufferUtils.readString(buff);
        paf.postalCode = ByteBufferUtils.readString(buff);
        paf.settlement = ByteBufferUtils.readString(buff);
        paf.city = ByteBufferUtils.readString(buff);
        paf.county = ByteBufferUtils.readString(buff);
        paf.country = ByteBufferUtils.readString(buff);
        paf.countryCode = ByteBufferUtils.readString(buff);
        paf.formattedAddress = ByteBufferUtils.readString(buff);
        
        // Earlier addresses are replaced here, while the phone, email and URL values below are
        // appended to the existing lists.
        this.cAddr = new ArrayList<PostalAddressField>();
        this.cAddr.add(paf);

        int nContactFields = buff.getInt();

        // field types: 0 = phone, 1 = email, 2 = url; others are skipped
        for (int iField = 0; iField < nContactFields; iField++)
        {
          // Every value is read even when its type is unknown, so the buffer stays aligned for the
          // next pair.
          int contactFieldType = buff.getInt();
          String contactFieldValue = ByteBufferUtils.readString(buff);

             switch (contactFieldType)
             {
                  case 0:
                      if (phoneNr == null)
                          phoneNr = new ArrayList<String>();

                      phoneNr.add(contactFieldValue);
                      break;
                          
                  case 1:
                      if (email == null)
                          email = new ArrayList<String>();

                      email.add(contactFieldValue);
                      break;

                  case 2:
                      if (url == null)
                          url = new ArrayList<String>();

                      url.add(contactFieldValue);
                      break;
              }
          }
    }

}

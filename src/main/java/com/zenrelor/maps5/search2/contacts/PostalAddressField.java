/*
 * Holds one contact postal address and its optional coordinates, filled field by field by its
 * callers.
 */
package com.zenrelor.maps5.search2.contacts;

/** Postal address of a contact. */
public class PostalAddressField {
    public long id;
    public String tag;
    public String formattedAddress;
    public String city;
    public String country;
    public String countryCode;
    public String county;
    public String street;
    public String number;
    public String settlement;
    public String poBox;
    public String postalCode;
    /**
     * This default lies outside both ranges checked below, so a new object has no valid
     * coordinates until both are set.
     */
    public double latitude = 2.147483647E09;
    public double longitude = 2.147483647E09;

    @Override
    public String toString() {
        return "PostalAddressField{" + "id=" + id + ", tag='" + tag + '\'' + ", content='" + formattedAddress + '\'' + '}';
    }

    /**
     * Bounds are widened by 0.000001, so a latitude of 90.0000005 still passes.
     */
    public boolean hasValidCoords() {
        return this.latitude >= -90.000001 && this.latitude <= 90.000001 &&
                this.longitude >= -180.000001 && this.longitude <= 180.000001;
    }
}

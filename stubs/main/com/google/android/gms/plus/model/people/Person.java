/*
 * Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person, not the real
 * library.
 */
package com.google.android.gms.plus.model.people;

public interface Person
{
    String getDisplayName();

    String getId();

    String getNickname();
}

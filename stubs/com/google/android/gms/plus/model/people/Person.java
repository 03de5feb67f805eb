/*
 * Stand-in for Google Play services' profile of a person.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    String getImage();

    String getUrl();
}

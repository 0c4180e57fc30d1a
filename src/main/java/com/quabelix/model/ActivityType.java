/*
 * Parse-backed ActivityType record whose getValue reads the name column.
 */
package com.quabelix.model;

import com.parse.ParseClassName;

@ParseClassName("ActivityType")
public class ActivityType extends ParseBaseObject {
    public String getValue() {
        return fetchString("name");
    }
}

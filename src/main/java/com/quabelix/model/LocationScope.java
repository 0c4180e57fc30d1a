/*
 * Search range sizes from Town to World; ensureSaved defaults to Country.
 */
package com.quabelix.model;

public enum LocationScope {
    Town,
    City,
    State,
    Country,
    World
}

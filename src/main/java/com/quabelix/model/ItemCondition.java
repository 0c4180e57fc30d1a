/*
 * Search condition choices; Product itself reports only New or Used.
 */
package com.quabelix.model;

public enum ItemCondition {
    New,
    Used,
    Both
}

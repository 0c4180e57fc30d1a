package com.daimajia.swipe.util;

/** Stand-in for the swipe library's attributes: how many rows may be open at once. */
public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}

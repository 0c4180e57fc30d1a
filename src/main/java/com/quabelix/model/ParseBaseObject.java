/*
 * Base for Parse subclasses that adds column readers. Each reader calls fetchIfNeeded, which may
 * block on the network, and then reads the column. On a ParseException it prints the stack trace
 * and returns null.
 */
package com.quabelix.model;

import com.parse.ParseException;
import com.parse.ParseObject;

public abstract class ParseBaseObject extends ParseObject{
    protected String fetchString(String column){
        String val = null;
        try {
            val = fetchIfNeeded().getString(column);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    protected ParseObject fetchParseObject(String column){
        ParseObject val = null;
        try {
            val = fetchIfNeeded().getParseObject(column);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }
}

/*
 * Parse subclass that the activity screens use to read notification rows. Pointer getters cast the
 * fetched object to its model class, and setUnread changes only the local copy until a save.
 */
package com.quabelix.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * Stored under the Parse class name Activity. Every getter may fetch and returns null on failure.
 */
@ParseClassName("Activity")
public class ActivityRecord extends ParseBaseObject {
    /**
     * The query is typed to ActivityRecord, and callers add their own toUser, unread and include
     * constraints.
     */
    public static ParseQuery<ActivityRecord> createQuery() {
        return ParseQuery.getQuery(ActivityRecord.class);
    }

    public String getContent() {
        return fetchString("content");
    }

    /**
     * Only stages the value; MessageQueries.markRead is what saves it.
     */
    public void setUnread(boolean unread) {
        put("unread", unread);
    }

    public ActivityType getActivityType() {
        // A null pointer casts to null, so a missing or unreadable type reaches the caller as
        // null.
        return (ActivityType)fetchParseObject("activityType");
    }

    public Product getProduct() {
        ParseObject val = fetchParseObject("product");
        // The cast assumes the product pointer holds a Product; null passes through unchanged.
        return val==null ? null : (Product) val;
    }

    /**
     * fromUser is included only by LoadMessagesTask's query, not by ActivityScreen's.
     */
    public UserProfile getFromUser() {
        ParseObject val = fetchParseObject("fromUser");
        return val==null ? null : (UserProfile)val;
    }

    public ChatMessage getChatHistory() {
        ParseObject val = fetchParseObject("chatHistory");
        return val==null ? null : (ChatMessage)val;
    }

    public ChatRoom getChatRoom() {
        ParseObject val = fetchParseObject("chatRoom");
        return val==null ? null : (ChatRoom)val;
    }
}

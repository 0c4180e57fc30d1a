/*
 * Holds one chat message as a Parse object in the ChatHistory class, pointing to its room, its
 * writer and its text. Setters only stage fields with put, so nothing reaches the server until the
 * caller saves. Each getter calls fetchIfNeeded first, which may block on a network fetch, and
 * returns null when that fetch throws a ParseException.
 */
package com.quabelix.model;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

@ParseClassName("ChatHistory")
public class ChatMessage extends ParseObject {
    public static ParseQuery<ChatMessage> createQuery() {
        return ParseQuery.getQuery(ChatMessage.class);
    }

    public void setRoom(ChatRoom room) {
        put("roomId", room);
    }

    public void setWriter(UserProfile writer) {
        put("writer", writer);
    }

    /**
     * An empty or null message is skipped, which leaves any earlier text in place.
     */
    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message))
            put("message", message);
    }

    public boolean isMine() {
        UserProfile writer = getWriter();

        // Compares object ids rather than references. A message with no writer, or one whose fetch
        // failed, never counts as mine.
        return writer != null && UserProfile.getCurrentUser().getObjectId().equals(writer.getObjectId());
    }

    public String getWriterName() {
        UserProfile writer = null;
        try {
            writer = (UserProfile)fetchIfNeeded().getParseUser("writer");
            if (writer != null)
                return writer.getDisplayName();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getMessage() {
        String val = null;
        try {
            val = fetchIfNeeded().getString("message");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public ChatRoom getRoom() {
        ChatRoom val = null;
        try {
            val = (ChatRoom)fetchIfNeeded().getParseObject("roomId");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public UserProfile getWriter() {
        UserProfile val = null;
        try {
            val = (UserProfile)fetchIfNeeded().getParseUser("writer");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }

    public Date getSentAt() {
        Date val = null;
        try {
            // The server creation time serves as the sent time, so a message that has not been
            // saved yet yields null.
            val = fetchIfNeeded().getCreatedAt();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }
}

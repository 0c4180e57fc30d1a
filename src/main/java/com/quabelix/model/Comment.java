/*
 * Represents a comment stored in the Parse Comments class. It ties a writer and text to a product
 * or user, given as plain id strings in forProductId and forUserId. The text is also cached in a
 * field: setText fills it, and getText reads it before fetching.
 */
package com.quabelix.model;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

@ParseClassName("Comments")
public class Comment extends ParseObject {
    private String text;

    public static ParseQuery<Comment> createQuery() {
        return ParseQuery.getQuery(Comment.class);
    }

    public void setWriter(UserProfile writer) {
        // A null writer is ignored, so an earlier writer stays set.
        if (writer!=null)
            put("writer", writer);
    }

    public void setText(String text) {
        this.text = text;
        put("comment", text);
    }

    public String getText() {
        // Only a null or empty cache causes a fetch. A failed fetch leaves the cached value
        // unchanged.
        if (TextUtils.isEmpty(this.text)) {
            try {
                text = fetchIfNeeded().getString("comment");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return text;
    }

    public void setForProductId(String productId) {
        put("forProductId", productId);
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

    public void setForUserId(String userId) {
        put("forUserId", userId);
    }

    public Date getCreatedDate() {
        Date val = null;
        try {
            val = fetchIfNeeded().getCreatedAt();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return val;
    }
}

/*
 * Models one buyer–seller conversation about a product as a Parse Chatroom object, with a deleted
 * flag for each side. Reads go through fetchIfNeeded and log failures under the className tag. The
 * product, its title, the creation date and the other user's name and photo URL are cached in
 * fields after the first successful lookup, so this instance does not see later server changes to
 * them. getOtherUser picks the side to show by comparing the buyer with the current user.
 */
package com.quabelix.model;

import android.text.TextUtils;

import com.quabelix.util.Logger;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

@ParseClassName("Chatroom")
public class ChatRoom extends ParseObject {
    /**
     * Tag passed to Logger. It differs from the Parse class name Chatroom.
     */
    private final String className = "ChatRoom"; // for log
    private Product product;
    private String productTitle;
    private Date createdDate;
    private String sellerName;
    private String sellerPhotoUrl;

    public static ParseQuery<ChatRoom> createQuery() {
        return ParseQuery.getQuery(ChatRoom.class);
    }

    public void setProduct(Product product) {
        // A null product is ignored, which keeps any existing listingId.
        if (product!=null)
            put("listingId", product);
    }

    public void setBuyer(UserProfile currentUser) {
        put("buyer", currentUser);
    }

    public void setBuyerDeleted(boolean deleted) {
        put("buyer_deleted", deleted);
    }

    public UserProfile getBuyer() {
        UserProfile val = null;
        try {
            val = (UserProfile)fetchIfNeeded().getParseUser("buyer");
        } catch (ParseException e) {
            Logger.log(className, e.getMessage());
        }
        return val;
    }

    public void setSeller(UserProfile seller) {
        put("seller", seller);
    }

    public void setSellerDeleted(boolean deleted) {
        put("seller_deleted", deleted);
    }

    public UserProfile getSeller() {
        UserProfile val = null;
        try {
            val = (UserProfile)fetchIfNeeded().getParseUser("seller");
        } catch (ParseException e) {
            Logger.log(className, e.getMessage());
        }
        return val;
    }

    public UserProfile getOtherUser() {
        UserProfile buyer = getBuyer();

        // If the current user is the buyer, the seller is the other side. In every other case,
        // including a null buyer, the buyer is returned, and it may be null.
        if (buyer != null && buyer.getObjectId().equals(UserProfile.getCurrentUser().getObjectId())) {
            return getSeller();
        }

        return buyer;
    }

    /**
     * Get the name of the other user in the chat
     */
    public String getSellerName() {
        // The cache is checked with isEmpty, so a null or empty name causes a fresh lookup on each
        // call until one is found.
        if (TextUtils.isEmpty(sellerName)) {
            UserProfile userProfile = getOtherUser();

            if (userProfile != null) {
                sellerName = userProfile.getDisplayName();
            }
        }

        return sellerName;
    }

    /**
     * Get the photo url of the other user in the chat
     */
    public String getSellerPhotoUrl() {
        if (TextUtils.isEmpty(sellerPhotoUrl)) {
            UserProfile seller = getOtherUser();

            if (seller != null) {
                sellerPhotoUrl = seller.getProfileImageUrl();
            }
        }
        return sellerPhotoUrl;
    }

    public Product getProduct() {
        // After a failed fetch, product stays null, so the next call tries again.
        if (product == null) {
            try {
                product = (Product) fetchIfNeeded().getParseObject("listingId");
            } catch (ParseException e) {
                Logger.log(className, "getProduct()" + e.getMessage());
                product = null;
            }
        }

        return product;
    }

    public String getProductTitle() {
        // getProduct is called twice here but fetches once once its result is cached as non-null.
        if (TextUtils.isEmpty(productTitle) && getProduct() != null) {
            productTitle = getProduct().getTitle();
        }

        return productTitle;
    }

    public Date getCreatedDate() {
        if (createdDate == null) {
            try {
                createdDate = fetchIfNeeded().getCreatedAt();
            } catch (ParseException e) {
                Logger.log(className, e.getMessage());
            }
        }

        return createdDate;
    }

    /**
     * Returns whether the current user is a seller on the chat
     */
    public boolean isCurrentUserSeller() {
        UserProfile seller = getSeller();

        // False when there is no seller or the fetch failed.
        return seller != null && seller.getObjectId().equals(UserProfile.getCurrentUser().getObjectId());
    }

    public boolean isBuyerDeleted() {
        boolean ret = false;
        try {
            // A missing flag reads as false, and so does a failed fetch.
            ret = fetchIfNeeded().getBoolean("buyer_deleted");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean isSellerDeleted() {
        boolean ret = false;
        try {
            ret = fetchIfNeeded().getBoolean("seller_deleted");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }
}

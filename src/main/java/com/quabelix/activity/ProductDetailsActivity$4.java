package com.quabelix.activity;

import android.content.Context;

import com.quabelix.util.LoadingTask;

/**
 * The same as the regular-user task, but started for users whose email is verified.
 */
class ProductDetailsActivity$4 extends LoadingTask
{
    final ProductDetailsActivity activity;
    
    ProductDetailsActivity$4(final ProductDetailsActivity activity, final Context context, final String message, final boolean cancelable) {
        super(context, message, cancelable);
        this.activity = activity;
    }
    
    @Override
    protected Void doInBackground(final Void... params) {
        this.activity.loadChatRoom();
        return super.doInBackground(params);
    }
}

package com.quabelix.activity;

import android.content.Context;

import com.quabelix.util.LoadingTask;

/**
 * Runs loadChatRoom behind a "Checking..." dialog for regular users. The room query then finishes
 * through its own callback.
 */
class ProductDetailsActivity$3 extends LoadingTask
{
    final ProductDetailsActivity activity;
    
    ProductDetailsActivity$3(final ProductDetailsActivity activity, final Context context, final String message, final boolean cancelable) {
        super(context, message, cancelable);
        this.activity = activity;
    }
    
    @Override
    protected Void doInBackground(final Void... params) {
        this.activity.loadChatRoom();
        return super.doInBackground(params);
    }
}

/*
 * Lists the user's own products in a swipe list whose rows reveal relist, delete, edit and view
 * buttons when swiped or tapped. generateView builds a row and fillValues rebinds a reused one;
 * both fill title, description and price and load the first photo through Glide, whose target
 * hides the row's spinner on success or failure. Listeners keep the row's position and read
 * products at click time. Relist and delete set a field on the Product and save it in the
 * background, delete only after a confirmation dialog and then a reload through the
 * MyListingActivity context. Edit and view start activities with the product's object ID, so
 * context must be an Activity.
 */
package com.quabelix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quabelix.R;
import com.quabelix.activity.EditProductActivity;
import com.quabelix.activity.MyListingActivity;
import com.quabelix.activity.ProductDetailsActivity;
import com.quabelix.model.Product;
import com.quabelix.util.ScreenUtils;
import com.quabelix.util.ViewUtils;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.melnykov.fab.FloatingActionButton;
import com.parse.SaveCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Date;
import java.util.List;

public class MyListingAdapter extends BaseSwipeAdapter {

    /**
     * Listeners below read products by their captured position when clicked, not when bound.
     */
    Context context;
    List<Product> products;

    public MyListingAdapter(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
    }
    @Override
    public int getCount() {
        // A null list shows no rows.
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows and listeners read products directly, so no item is exposed here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs follow the index, not the product.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Same ID for every row; generateView and fillValues find each row's SwipeLayout through
        // it.
        return R.id.swipe;
    }

    /**
     * Builds a new row and wires its listeners. fillValues rebinds the same fields, the relist
     * button's visibility and listener included, when a row view is reused.
     */
    @Override
    public View generateView(final int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_my_product, null);
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        // Tapping the row body toggles the swipe open or closed with animation, showing or hiding
        // the buttons.
        swipeLayout.setOnClickListener(new SwipeToggleClickListener(swipeLayout));
        ((TextView) v.findViewById(R.id.tv_name)).setText(products.get(position).getTitle());
        ((TextView) v.findViewById(R.id.tv_description)).setText(products.get(position)
                .getDescription());

        ((TextView) v.findViewById(R.id.tv_price)).setText(products.get(position).getPrice() + "");

        final ImageView photo = (ImageView) v.findViewById(R.id.iv_photo);
        // Square of one third the screen width, so a 1080 px wide screen gives 360x360.
        ViewUtils.setViewSize(photo, ScreenUtils.getScreenWidth(context) / 3,
                ScreenUtils.getScreenWidth(context) / 3);

        final AVLoadingIndicatorView progressBar = (AVLoadingIndicatorView) v.findViewById(R.id.progress_bar);
        // Shown before loading; PhotoLoadTarget hides it on success or failure, and the branch
        // below hides it when there is no URL.
        progressBar.setVisibility(View.VISIBLE);
        String photoUrl = products.get(position).getFirstPhotoUrl();
        // isEmpty is true for both null and the empty string, so either takes the no-photo branch.
        if (!TextUtils.isEmpty(photoUrl)) {
            Glide.with(context).load(photoUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade()
                    .into(new PhotoLoadTarget(photo, progressBar));
        } else {
            photo.setImageDrawable(null);
            progressBar.setVisibility(View.GONE);
        }

        // The relist button's state below depends only on whether the product has expired.
        final FloatingActionButton relist = (FloatingActionButton) v.findViewById(R.id.btn_relisted);

        // Only expired products offer relisting.
        if (products.get(position).isExpired()) {
            relist.setVisibility(View.VISIBLE);
        } else {
            relist.setVisibility(View.GONE);
        }

        // Wired even while hidden, so it works as soon as the button shows.
        relist.setOnClickListener(new RelistClickListener(position, relist));
        ((FloatingActionButton) v.findViewById(R.id.btn_delete)).setOnClickListener(new DeleteSwipeListener(swipeLayout, position));
        ((FloatingActionButton) v.findViewById(R.id.btn_edit)).setOnClickListener(new EditSwipeListener(swipeLayout, position));
        ((FloatingActionButton) v.findViewById(R.id.btn_view)).setOnClickListener(new ProductDetailsClickListener(swipeLayout, position));
        return v;
    }

    /**
     * Rebinds a reused row for a new position. The relist, delete, edit and view listeners are
     * replaced so they read this position, not the one the view showed before.
     */
    @Override
    public void fillValues(final int position, View v) {
        // Looked up again because the reused row's listeners are replaced below.
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        // Same toggle as the row tap in generateView.
        swipeLayout.setOnClickListener(new BoundSwipeToggleClickListener(swipeLayout));
        ((TextView) v.findViewById(R.id.tv_name)).setText(products.get(position).getTitle());
        ((TextView) v.findViewById(R.id.tv_description)).setText(products.get(position)
                .getDescription());

        ((TextView) v.findViewById(R.id.tv_price)).setText(products.get(position).getPrice() + "");

        final ImageView photo = (ImageView) v.findViewById(R.id.iv_photo);
        ViewUtils.setViewSize(photo, ScreenUtils.getScreenWidth(context) / 3,
                ScreenUtils.getScreenWidth(context) / 3);

        final AVLoadingIndicatorView progressBar = (AVLoadingIndicatorView) v.findViewById(R.id.progress_bar);
        // Shown on every rebind, so a reused row does not keep the previous load's hidden state.
        progressBar.setVisibility(View.VISIBLE);
        String photoUrl = products.get(position).getFirstPhotoUrl();
        if (!TextUtils.isEmpty(photoUrl)) {
            Glide.with(context).load(photoUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade()
                    .into(new BoundPhotoLoadTarget(photo, progressBar));
        } else {
            // Clears the picture the reused row showed before, since no load will replace it, and
            // cancels a load still pending for it.
            Glide.clear(photo);
            photo.setImageDrawable(null);
            progressBar.setVisibility(View.GONE);
        }

        final FloatingActionButton relist = (FloatingActionButton) v.findViewById(R.id.btn_relisted);
        // Visibility is set on both paths, so a reused row never keeps the previous product's
        // relist state.
        if (products.get(position).isExpired()) {
            relist.setVisibility(View.VISIBLE);
        } else {
            relist.setVisibility(View.GONE);
        }
        relist.setOnClickListener(new RelistClickListener(position, relist));
        ((FloatingActionButton) v.findViewById(R.id.btn_delete)).setOnClickListener(new DeleteClickListener(swipeLayout, position));
        ((FloatingActionButton) v.findViewById(R.id.btn_edit)).setOnClickListener(new EditClickListener(swipeLayout, position));
        ((FloatingActionButton) v.findViewById(R.id.btn_view)).setOnClickListener(new BoundProductDetailsClickListener(swipeLayout, position));
    }

    /**
     * Hides the row's spinner on either outcome, so a failed load does not leave it spinning.
     */
    class PhotoLoadTarget extends GlideDrawableImageViewTarget {

        private final AVLoadingIndicatorView progressBar;

        public PhotoLoadTarget(ImageView view, AVLoadingIndicatorView progressBar) {
            super(view);
            this.progressBar = progressBar;
        }

        @Override
        public void onResourceReady(GlideDrawable drawable,
                      GlideAnimation anim) {
            super.onResourceReady(drawable, anim);
            // super shows the drawable first, then the spinner goes.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            // The spinner is hidden even though no photo arrived.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the button so the save callback can hide it once relisting succeeds.
     */
    class RelistClickListener implements View.OnClickListener {
        private final int position;
        private final FloatingActionButton relist;

        public RelistClickListener(int position, FloatingActionButton relist) {
            this.position = position;
            this.relist = relist;
        }

        @Override
        public void onClick(View v) {
            // Stamps the relist time as now, then saves asynchronously; the row changes only in
            // the callback.
            products.get(position).setRelistedAt(new Date());
            products.get(position).saveInBackground(new RelistSaveCallback());
        }

        class RelistSaveCallback implements SaveCallback {
            @Override
            public void done(com.parse.ParseException e) {
                // On success the button hides and a confirmation toast shows; on failure the error
                // message is toasted and the button stays for another try.
                if (e == null) {
                    relist.setVisibility(View.GONE);
                    Toast.makeText(context
                            , context.getResources().getString(R.string.msg_relisted_ok)
                            , Toast.LENGTH_LONG)
                            .show();
                } else  {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Closes the swipe before asking, so the row is shut whether or not the user confirms.
     */
    class DeleteClickListener implements View.OnClickListener {
        private final SwipeLayout swipeLayout;
        private final int position;

        public DeleteClickListener(SwipeLayout swipeLayout, int position) {
            this.swipeLayout = swipeLayout;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            swipeLayout.close();
            showDeleteDialog(position, products.get(position).getTitle());
        }

    }

    /**
     * Opens the editor for this row's product, passing its object ID under product_id.
     */
    class EditClickListener implements View.OnClickListener {
        private final SwipeLayout swipeLayout;
        private final int position;

        public EditClickListener(SwipeLayout swipeLayout, int position) {
            this.swipeLayout = swipeLayout;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            swipeLayout.close();
            Intent intent = new Intent(context, EditProductActivity.class);
            intent.putExtra("product_id", products.get(position).getObjectId());
            // The transition override right after this needs context to be an Activity and
            // replaces the default animation with the push-left pair.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Same action as ProductDetailsClickListener: closes the swipe and opens details by object ID.
     */
    class BoundProductDetailsClickListener implements View.OnClickListener {
        private final SwipeLayout swipeLayout;
        private final int position;

        public BoundProductDetailsClickListener(SwipeLayout swipeLayout, int position) {
            this.swipeLayout = swipeLayout;
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            swipeLayout.close();
            Intent intent = new Intent(context, ProductDetailsActivity.class);
            intent.putExtra("product_id", products.get(position).getObjectId());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Same as PhotoLoadTarget; the spinner field is declared after the constructor but still set
     * there.
     */
    class BoundPhotoLoadTarget extends GlideDrawableImageViewTarget {

        public BoundPhotoLoadTarget(ImageView view, AVLoadingIndicatorView progressBar) {
            super(view);
            this.progressBar = progressBar;
        }

        private final AVLoadingIndicatorView progressBar;

        @Override
        public void onResourceReady(GlideDrawable drawable,
                      GlideAnimation anim) {
            super.onResourceReady(drawable, anim);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Same behaviour as SwipeToggleClickListener.
     */
    class BoundSwipeToggleClickListener implements View.OnClickListener {
        private final SwipeLayout swipeLayout;

        public BoundSwipeToggleClickListener(SwipeLayout swipeLayout) {
            this.swipeLayout = swipeLayout;
        }

        @Override
        public void onClick(View v) {
            swipeLayout.toggle(true);
        }
    }

    /**
     * Closes the swipe and opens this product's details, passing its object ID under product_id.
     */
    class ProductDetailsClickListener implements View.OnClickListener {
        private final SwipeLayout swipeLayout;
        private final int position;

        public ProductDetailsClickListener(SwipeLayout swipeLayout, int position) {
            this.swipeLayout = swipeLayout;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            swipeLayout.close();
            Intent intent = new Intent(context, ProductDetailsActivity.class);
            intent.putExtra("product_id", products.get(position).getObjectId());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Same action as EditClickListener, attached by generateView.
     */
    class EditSwipeListener implements View.OnClickListener {
        private final SwipeLayout swipeLayout;
        private final int position;

        public EditSwipeListener(SwipeLayout swipeLayout, int position) {
            this.swipeLayout = swipeLayout;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Closes the swipe first so the row is shut when the user returns.
            swipeLayout.close();
            Intent intent = new Intent(context, EditProductActivity.class);
            intent.putExtra("product_id", products.get(position).getObjectId());
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Same action as DeleteClickListener, attached by generateView.
     */
    class DeleteSwipeListener implements View.OnClickListener {
        private final SwipeLayout swipeLayout;
        private final int position;

        public DeleteSwipeListener(SwipeLayout swipeLayout, int position) {
            this.swipeLayout = swipeLayout;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            swipeLayout.close();
            showDeleteDialog(position, products.get(position).getTitle());
        }
    }

    /**
     * Toggles the swipe open or closed with animation.
     */
    class SwipeToggleClickListener implements View.OnClickListener {
        private final SwipeLayout swipeLayout;


        public SwipeToggleClickListener(SwipeLayout swipeLayout) {
            this.swipeLayout = swipeLayout;
        }

        @Override
        public void onClick(View v) {
            swipeLayout.toggle(true);
        }
    }

    /**
     * Confirming runs DeleteConfirmListener for this position; declining only dismisses.
     */
    private void showDeleteDialog(final int position, final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.delete_product));
        // The product title fills the placeholder in the message string.
        builder.setMessage(String.format(context.getResources().getString(R.string.msg_do_you_want_to_delete), title));
        builder.setPositiveButton(context.getResources().getString(R.string.delete), new DeleteConfirmListener(position));
        builder.setNegativeButton(context.getResources().getString(R.string.no_thanks), new DialogDismissListener());
        builder.show();
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        private final int position;

        public DeleteConfirmListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Marks the product deleted rather than removing it from products, so the row stays
            // until the reload in the callback.
            products.get(position).setDeleted(true);
            // The save result reaches DeleteSaveCallback.
            products.get(position).saveInBackground(new DeleteSaveCallback());
        }

        /**
         * Reloads whether or not the save failed, telling the user of a failure. The reload also
         * rebinds the rows, so the captured positions match the new list. context must be a
         * MyListingActivity.
         */
        class DeleteSaveCallback implements SaveCallback {
            @Override
            public void done(com.parse.ParseException e) {
                if (e != null) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                ((MyListingActivity) context).loadListings(true, true);
            }
        }
    }

    class DialogDismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the dialog with nothing saved.
            dialog.dismiss();
        }
    }

}

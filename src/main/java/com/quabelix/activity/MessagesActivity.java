/*
 * Shows the chat rooms where the current user is buyer or seller, most recently updated first, in
 * a pull-to-refresh list. onCreate inflates the layout, injects the views, builds the list and
 * adapter in setupViews and starts a first load with the full-screen indicator; a pull gesture
 * reaches onRefresh, which loads again without it. Each load empties the shared messages list,
 * runs the query in a LoadingTask and refills that list on the main thread. Going back sets
 * MainActivity.needsReload to false and slides the screen out to the right.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quabelix.R;
import com.quabelix.adapter.ConversationListAdapter;
import com.quabelix.model.ChatRoom;
import com.quabelix.model.UserProfile;
import com.quabelix.util.LoadingTask;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class MessagesActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    @InjectView(R.id.header)
    Header header;
    @InjectView(R.id.lv_chatrooms)
    ListView messageList;
    @InjectView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.progress_bar)
    AVLoadingIndicatorView progressBar;


    /**
     * One list object shared with the adapter; loads clear and refill it in place, so
     * notifyDataSetChanged is enough for the rows to follow.
     */
    List<ChatRoom> messages;
    ConversationListAdapter adapter;

    /**
     * Needs the injected fields, so it runs after ButterKnife.inject, and it must run before any
     * load, because loadMessages calls notifyDataSetChanged on adapter.
     */
    private void setupViews(){
        swipeRefreshLayout.setColorSchemeResources(R.color.primary_green);
        swipeRefreshLayout.setOnRefreshListener(this);
        messages = new ArrayList<ChatRoom>();
        adapter=  new ConversationListAdapter(this,R.layout.list_item_message,messages);
        messageList.setAdapter(adapter);
        header.setHeaderTitle(getResources().getString(R.string.messages_list));
        header.setMenuType(MenuType.BACK);

    }
    @Override
    public void onRefresh() {
        // Keeps the current adapter and the full-screen indicator hidden; the swipe spinner is
        // stopped in onPostExecuteSafe.
        loadMessages(false, false);
    }

    /**
     * showProgress shows the full-screen indicator, which only the first load uses.
     * recreateAdapter installs a fresh adapter once the results arrive. The list is cleared and
     * the adapter notified first, so the old rows disappear before the query runs. The rooms are
     * collected in the background and put in the list on the main thread, replacing what an
     * overlapping load put there.
     */
    public void loadMessages(final boolean showProgress,final boolean recreateAdapter){
        if(showProgress)
            progressBar.setVisibility(View.VISIBLE);
        if(messages != null)
            messages.clear();
        else
            messages =new ArrayList<ChatRoom>();
        adapter.notifyDataSetChanged();
        // Two single-role queries combined with or below, so a room matches when the current user
        // is on either side of it.
        ParseQuery<ChatRoom> buyerQuery = ChatRoom.createQuery();
        buyerQuery.whereEqualTo("buyer",UserProfile.getCurrentUser());

        ParseQuery<ChatRoom> sellerQuery = ChatRoom.createQuery();
        sellerQuery.whereEqualTo("seller",UserProfile.getCurrentUser());

        List<ParseQuery<ChatRoom>> queries = new ArrayList<ParseQuery<ChatRoom>>();
        queries.add(buyerQuery);
        queries.add(sellerQuery);


        final ParseQuery<ChatRoom> mainQuery = ParseQuery.or(queries);
        // The pointed-to listing, seller and buyer objects come back filled in with each room, in
        // the same request.
        mainQuery.include("listingId");
        mainQuery.include("seller");
        mainQuery.include("buyer");
        mainQuery.addDescendingOrder("updatedAt");

        new LoadingTask(MessagesActivity.this, false) {
            // Filled on the background thread and read only in onPostExecuteSafe; the background
            // side never touches messages.
            final List<ChatRoom> rooms = new ArrayList<ChatRoom>();
            ParseException error;

            @Override
            protected Void runInBackground(Void... params) {
                try {
                    // find() blocks, so it may only run here off the main thread. On a
                    // ParseException the list stays empty and the error is shown.
                    List<ChatRoom> results = mainQuery.find();
                    for(ChatRoom chat: results){
                        // skip chats the current user has deleted on their side
                        if(chat.isCurrentUserSeller()){
                            if(!chat.isSellerDeleted()){
                                chat.getSellerName();
                                chat.getCreatedDate();

                                rooms.add(chat);

                            }
                        }else{
                            if(!chat.isBuyerDeleted()){
                                chat.getSellerName();
                                chat.getCreatedDate();

                                rooms.add(chat);

                            }
                        }

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    error = e;
                }
                // The outcome travels in rooms and error, not in this return value.
                return super.runInBackground(params);
            }

            @Override
            protected void onPostExecuteSafe(Void result) {
                super.onPostExecuteSafe(result);
                messages.clear();
                messages.addAll(rooms);
                adapter.notifyDataSetChanged();
                if (error != null) {
                    Toast.makeText(MessagesActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                }
                // The new adapter wraps the same messages list; Single mode lets only one row be
                // swiped open at a time.
                if(recreateAdapter){
                    adapter= null;
                    adapter = new ConversationListAdapter(MessagesActivity.this,R.layout.list_item_message,messages);
                    adapter.setMode(com.daimajia.swipe.util.Attributes.Mode.Single);
                    messageList.setAdapter(adapter);

                }
                // Reached on success and failure alike, so both the first-load indicator and the
                // pull spinner always stop.
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }.execute();

    }
    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity; the slide-right transition
        // afterwards replaces the default exit animation.
        MainActivity.needsReload = false;
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_messages);
        // inject needs the content view, and setupViews needs the injected fields, so this order
        // is fixed.
        ButterKnife.inject(this);
        setupViews();
        // First load: full-screen indicator shown, adapter from setupViews kept.
        loadMessages(true,false);
    }
}

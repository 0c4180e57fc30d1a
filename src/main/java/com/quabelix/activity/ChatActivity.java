/*
 * Builds a chat screen: a header with a back menu, a swipe-to-refresh wrapper around a
 * RecyclerView of message bubbles, and a text box with a send button. onCreate removes the window
 * title and inflates the layout. It then injects the views and configures the refresh colour,
 * listener and header before setting up the list. The list uses a vertical LinearLayoutManager and
 * a BubbleAdapter bound to this activity. The activity itself is registered as the swipe-refresh
 * listener, so pulling down calls its onRefresh.
 */
package com.quabelix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.quabelix.R;
import com.quabelix.adapter.BubbleAdapter;
import com.quabelix.view.Header;
import com.quabelix.view.MenuType;

public class ChatActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    @InjectView(R.id.header)
    Header header;
    @InjectView(R.id.layout_swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @InjectView(R.id.recycler_view_chats)
    RecyclerView recyclerView;
    @InjectView(R.id.lnl_chat_box)
    LinearLayout chatBox;
    @InjectView(R.id.edt_report_message)
    EditText edtChat;
    @InjectView(R.id.btn_send)
    Button btnSend;

    private RecyclerView.LayoutManager layoutManager;
    private BubbleAdapter adapter;

    /**
     * Registers this activity as the refresh listener and sets the spinner colour and header. It
     * needs the injected views.
     */
    private void setupViews() {
        swipeRefresh.setColorSchemeResources(R.color.primary_green);
        swipeRefresh.setOnRefreshListener(this);
        header.setHeaderTitle(getResources().getString(R.string.chat_page));
        header.setMenuType(MenuType.BACK);
    }

    private void setupList() {
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BubbleAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat);
        // Views are injected before setupViews and setupList, which both use the injected fields.
        ButterKnife.inject(this);
        setupViews();
        setupList();
    }
}

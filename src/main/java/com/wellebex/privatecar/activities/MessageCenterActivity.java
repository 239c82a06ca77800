package com.wellebex.privatecar.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.wellebex.privatecar.R;
import com.wellebex.privatecar.adapters.MessageAdapter;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.callbacks.MessageClickListener;
import com.wellebex.privatecar.custom_views.EmptyView;
import com.wellebex.privatecar.custom_views.ErrorView;
import com.wellebex.privatecar.dialogs.MessageDialog;
import com.wellebex.privatecar.models.entities.Message;
import com.wellebex.privatecar.models.responses.MessagesResponse;
import com.wellebex.privatecar.utils.AppUtils;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.RequestHandle;

import java.util.List;

/**
 * The signed-in user's messages, newest first, kept in the cache; offline or on a connection error
 * the cached ones show. A tapped message opens in a dialog and counts as seen.
 */
public class MessageCenterActivity extends BaseActivity implements KeyValueWriter<MessagesResponse>, MessageClickListener {

    private RecyclerView messagesList;
    private List<Message> messages;
    private RequestHandle messagesRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        messagesList = (RecyclerView) findViewById(R.id.rv_list);
        messagesList.setLayoutManager(new LinearLayoutManager(this));
        messagesList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        messagesList.setHasFixedSize(true);
        ((ErrorView) findViewById(R.id.view_error)).setRefreshListener(this);

        loadMessages();
    }

    // the error view's refresh
    @Override
    public void onClick(View v) {
        loadMessages();
    }

    private void loadMessages() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showCached(R.string.no_internet_connection);
        } else {
            show(R.id.view_progress);
            messagesRequest = ApiService.getMessages(this, this, CacheHelper.getUser(this).getAccessToken());
        }
    }

    @Override
    public void put(MessagesResponse response, String tag) {
        if (response.getMessages() == null) {
            showCached(R.string.unexpected_error_try_again);
            return;
        }
        // What was read is known here only, from the cache.
        List<Message> cached = CacheHelper.getMessages(this);
        if (cached != null)
            for (Message message : response.getMessages())
                for (Message old : cached)
                    if (old.isSeen() && old.getId() == message.getId()) message.setSeen(true);
        CacheHelper.saveMessages(this, response.getMessages());
        showMessages(response.getMessages());
    }

    @Override
    public void put(String error, String tag) {
        AppUtils.logError(error);
        showCached(R.string.connection_error);
    }

    private void showCached(int errorId) {
        List<Message> cached = CacheHelper.getMessages(this);
        if (cached != null) {
            showMessages(cached);
        } else {
            ((ErrorView) findViewById(R.id.view_error)).setError(errorId);
            show(R.id.view_error);
        }
    }

    private void showMessages(List<Message> list) {
        messages = list;
        if (list.isEmpty()) {
            ((EmptyView) findViewById(R.id.view_empty)).setEmpty(R.string.you_have_no_messages);
            show(R.id.view_empty);
        } else {
            messagesList.setAdapter(new MessageAdapter(list, this));
            show(R.id.rv_list);
        }
    }

    // one of the list, progress, error and empty views
    private void show(int id) {
        ViewGroup states = (ViewGroup) messagesList.getParent();
        for (int i = 0; i < states.getChildCount(); i++)
            states.getChildAt(i).setVisibility(states.getChildAt(i).getId() == id ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMessageClick(int position) {
        Message message = messages.get(position);
        new MessageDialog(this).setTitleText(message.getCreatedAt()).setMessageText(message.getMessage())
                .setButtonText(R.string.ok).show();
        message.setSeen(true);
        CacheHelper.saveMessages(this, messages);
        // Binds the rows again: the message is no longer bold, the selections stay.
        showMessages(messages);
    }

    @Override
    protected void onDestroy() {
        if (messagesRequest != null)
            messagesRequest.cancel(false);
        super.onDestroy();
    }
}

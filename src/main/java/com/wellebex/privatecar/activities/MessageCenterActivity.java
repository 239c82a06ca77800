/*
 * Supplies the message-specific hooks of CachedListActivity: the request, the list in a reply,
 * cache read and write, the adapter and the empty text. Seen state exists only on this device, so
 * each fetched list takes its seen flags from the cached copy before use. Tapping a row shows the
 * message, marks it seen, saves the list and binds the rows again.
 */
package com.wellebex.privatecar.activities;

import android.support.v7.widget.RecyclerView;

import com.wellebex.privatecar.R;
import com.wellebex.privatecar.adapters.MessageAdapter;
import com.wellebex.privatecar.api.ApiService;
import com.wellebex.privatecar.callbacks.MessageClickListener;
import com.wellebex.privatecar.dialogs.MessageDialog;
import com.wellebex.privatecar.models.entities.Message;
import com.wellebex.privatecar.models.responses.MessagesResponse;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.RequestHandle;

import java.util.List;

/**
 * The signed-in user's messages, newest first, kept in the cache. A tapped message opens in a
 * dialog and counts as seen.
 */
public class MessageCenterActivity extends CachedListActivity<Message, MessagesResponse> implements MessageClickListener {

    /**
     * The list last handed to createAdapter; clicks index into it, and it is saved as a whole.
     */
    private List<Message> messages;

    @Override
    protected RequestHandle load(String accessToken) {
        return ApiService.getMessages(this, this, accessToken);
    }

    @Override
    protected List<Message> getItems(MessagesResponse response) {
        // What was read is known here only, from the cache.
        List<Message> cached = CacheHelper.getMessages(this);
        // Seen flags are copied by id: with cached ids 5 (seen) and 6 (unseen) and fetched ids 5
        // and 7, only 5 comes back seen. Nothing is merged when either list is null.
        if (response.getMessages() != null && cached != null)
            for (Message message : response.getMessages())
                for (Message old : cached)
                    if (old.isSeen() && old.getId() == message.getId()) message.setSeen(true);
        return response.getMessages();
    }

    @Override
    protected List<Message> getCached() {
        return CacheHelper.getMessages(this);
    }

    @Override
    protected void save(List<Message> list) {
        CacheHelper.saveMessages(this, list);
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<Message> list) {
        messages = list;
        return new MessageAdapter(list, this);
    }

    @Override
    protected int getEmptyTextId() {
        return R.string.you_have_no_messages;
    }

    @Override
    public void onMessageClick(int position) {
        Message message = messages.get(position);
        new MessageDialog(this).setTitleText(message.getCreatedAt()).setMessageText(message.getMessage())
                .setButtonText(R.string.ok).show();
        message.setSeen(true);
        CacheHelper.saveMessages(this, messages);
        // Binds the rows again: the message is no longer bold, the selections stay.
        showList(messages);
    }
}

package com.wellebex.privatecar.models.responses;

import com.wellebex.privatecar.models.entities.Message;

import java.util.List;

/**
 * A GeneralResponse carrying Message entries, returned as the stored list.
 */
public class MessagesResponse extends GeneralResponse {
    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }
}

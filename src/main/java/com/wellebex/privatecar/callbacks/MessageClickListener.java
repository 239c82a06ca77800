package com.wellebex.privatecar.callbacks;

/**
 * btnId identifies which button of the message was pressed.
 */
public interface MessageClickListener {
    public void onMessageClick(int btnId);
}

package com.wellebex.privatecar.callbacks;

/**
 * btnId is the position of the message that was clicked.
 */
public interface MessageClickListener {
    public void onMessageClick(int btnId);
}

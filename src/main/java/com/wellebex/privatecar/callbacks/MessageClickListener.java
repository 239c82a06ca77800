package com.wellebex.privatecar.callbacks;

/**
 * Tells which message was clicked, by its position in the list.
 */
public interface MessageClickListener {
    public void onMessageClick(int position);
}

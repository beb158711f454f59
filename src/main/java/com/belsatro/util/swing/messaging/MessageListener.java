/*
 * Callback through which MessageManager hands each MessageEvent to a receiver.
 */
package com.belsatro.util.swing.messaging;

import java.util.EventListener;

public interface MessageListener extends EventListener {
    public void displayMessage(MessageEvent e);
}

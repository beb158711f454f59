package com.belsatro.util.messaging;

import com.belsatro.util.swing.messaging.MessageEvent;

import java.util.EventListener;

/**
 * This interface has to be implemented by all MessageDisplayer components so that they can access 
 * the message that should be displayed.
 */
public interface MessageListener 
	extends EventListener
{
	/**
     * Displays the message of the given MessageEvent
     *        
     * @param evt 	the MessageEvent which specifies all needed information to display the Message
	 */
	public void displayMessage(MessageEvent evt);
}

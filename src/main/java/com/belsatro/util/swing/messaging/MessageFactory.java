package com.belsatro.util.swing.messaging;

import java.util.Collection;

/**
 * This interface defines methods used to create message objects. A message object
 * consists of several texts, that can be used as labels in GUI elements to provide
 * this functionality:
 * <ul>
 *   <li>The message text displayed to a user, i.e. the text the user has to read</li>
 *   <li>Control labels, i.e. labels of one-pressable (and programmable) GUI-elements</li>
 *   <li>An identifier used to later identify the users action, based on the button pressed, etc.</li>
 * </ul>
 * 
 *
 */
public interface MessageFactory
{
    /**
     *	Create a Message based on the message set identified by the given key
     *	and the given arguments.
     */
	public Message createMessage(String identifier);
    /**
     * In DefaultMessageFactory the arguments apply to the title and body only, and a non-null
     * exception's stack trace becomes the details text.
     */
    public Message createMessage(String identifier, Object[] arguments, Throwable exception);

    /**
     * Check whether there is a message with the given key.
     */
	public boolean containsKey(String key);

    /**
     * Get a collection or identifiers of all suppressable messages.
     */
	public Collection getSuppressableMessages();
}

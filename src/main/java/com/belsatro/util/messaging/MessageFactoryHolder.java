package com.belsatro.util.messaging;

import com.belsatro.util.swing.messaging.Message;
import com.belsatro.util.swing.messaging.MessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements the MessageFactory interface to find a Message by a given
 * key which can be used later to display the message. To create the message
 * it will simply ask each registered MessageFactory instance. If the Message
 * is not found, a copy of the empty message will be returned.
 */
public class MessageFactoryHolder
	implements MessageFactory
{
	// more MessageFactories could be added, but there will exist just one instance
	private static MessageFactoryHolder theInstance = null;
	
	// contains a number of MessageFactories
	private List factories = null;
	
	// the fallback for all messages that could not be found
	private Message emptyMessage = 
		new Message("",
				    "CONFIRM", 
				    "WARNING",
				    "Message Resource not found!",
                    "",
                    "",
				    null, null);
	
	/**
	 * Private constructor, because singleton...
	 */
	private MessageFactoryHolder()
	{}

	/**
	 * Used to get the one and only instance of this class.
	 * @return the instance of MessageFactoryHolder
	 */
	public static MessageFactoryHolder getInstance()
	{ 
		// Lazy creation has no lock, so two threads calling this at the same time for the first
		// time can each build an instance, and each would then hold its own factory list.
		if (theInstance == null)
			theInstance = new MessageFactoryHolder();
			
		return theInstance;
	}
	
	/**
	 * Returns the list of all added MessageFactories.
	 * If there is no list instatiated, this method creates a synchronized list
	 * first.
	 * @return the synchronized list of registered MessageFactories
	 */
	private List getRegisteredMessageFactories()
	{
		// The list is created on first use, so every access must go through this method and never
		// read the field directly.
		if (factories == null)
			factories = Collections.synchronizedList(new ArrayList());
		
		return factories;			
	}
	
	/**
	 * This static method adds a new MessageFactory to the holders list. The new MessageFactory
	 * will be the highest prioritized MessageFactory for the user.
	 * If there is an appropriate MessageFactory already added, it will removed first and
	 * placed at the beginning of the list again. 
	 * @param aFactory the new MessageFactory to add
	 */
	public static void addMessageFactory(MessageFactory aFactory)
	{
		if (aFactory == null) return;
		
		List allFactories = getInstance().getRegisteredMessageFactories();
		
		// Removing first keeps one entry per factory, as decided by equals, so re-adding a factory
		// only moves it to the front.
		if (allFactories.contains(aFactory))
			allFactories.remove(aFactory);
			
		// Index 0 gets the highest priority, because lookups scan from the front. The factory
		// added last wins when two factories share a key.
		allFactories.add(0, aFactory);
	}

	/**
	 * Removes a MessageFactory of the holders List. It has no effect, if the MessageFactory does not
	 * exists in the list.
	 * @param aFactory the MessageFactory to remove
	 */	
	public static void removeMessageFactory(MessageFactory aFactory)
	{
		if (aFactory == null) return;
		
		// This check and the removal that follows are two separate calls on the list, so another
		// thread can change the list between them.
		if (getInstance().getRegisteredMessageFactories().contains(aFactory))
			getInstance().getRegisteredMessageFactories().remove(aFactory);		
	}		
	
	/**
	 * This method asks each of the registered MessageFactories if they contain the given
	 * key. If no MessageFactory was found, this method returns false, otherwise true.
	 * @param key 	the key which we look for in all the registered MessageFactories
	 * @return 		true if one of the MessageFactories contains the given key, otherwise false
	 */
	public boolean containsKey(String key)
	{
		boolean found = false;
		
		List resList = getInstance().getRegisteredMessageFactories();
		
		// iterating a synchronized list requires holding its lock
		synchronized (resList)
		{
			// The loop stops at the first factory that reports the key. Later factories are never
			// asked.
			for (int i=0; i<resList.size() && !found; i++)
			{
				found = ((MessageFactory)resList.get(i)).containsKey(key);
			}
		}
	
		return found;
	}

	/**
	 * This method searches for a message determined by the given messageKey. The
	 * MessageResource that processes the messageKey will then be asked if it
	 * contains a message for this given key.
	 * 
	 * @param messageKey 	the key for the message to find
	 * @return 				the found message or an empty message if no one was found for the given key
	 */
	public Message createMessage(String messageKey)
	{
		return createMessage(messageKey, null, null);	
	}

	/**
	 * This method searches for a message determined by the given messageKey. The
	 * MessageResource that processes the messageKey will then be asked if it
	 * contains a message for this given key.
	 * 
	 * @param messageKey the key of the message to find
	 * @param e the exception that was raised to trigger this message
	 * @return the found message or an empty message if no one was found for the given key
	 */
	public Message createMessage(String messageKey, Throwable e)
	{
		return createMessage(messageKey, null, e);
	}
    
	/**
	 * This method searches for a message determined by the given messageKey. The
	 * MessageResource that processes the messageKey will then be asked if it
	 * contains a message for this given key.
	 * 
	 * @param messageKey the key of the message to find
     * @param parameters the parameters that should be used to generate no-constant parts in the message
	 * @param e the exception that was raised to trigger this message
	 * @return the found message or an empty message if no one was found for the given key
	 */
	public Message createMessage(String messageKey, Object[] parameters, Throwable e)
	{
		Message newMessage = null;
		
		List resList = getInstance().getRegisteredMessageFactories();
		
		// iterating a synchronized list requires holding its lock
		synchronized (resList)
		{
			// Only the first factory, in priority order, that reports the key is asked to build
			// the message.
			for (int i=0; i<resList.size() && newMessage==null; i++)
			{
				MessageFactory aFactory = (MessageFactory)resList.get(i); 
						
				// A factory that reports the key but returns null from createMessage leaves
				// newMessage null, so the search ends and the fallback message is used.
				if (aFactory.containsKey(messageKey))
				{
					newMessage = aFactory.createMessage(messageKey, parameters, e);
					break;
				}
			}
		}
		
		if (newMessage == null)
		{
			// Every miss gets its own copy of the fallback message, so a message returned earlier
			// keeps its key: "Key: a" stays after a lookup of "b" fails.
			newMessage = new Message(emptyMessage.getIdentifier(), emptyMessage.getType(), emptyMessage.getSeverity(),
					emptyMessage.getTitleText(), "", emptyMessage.getDetailsText(), null, null);
			newMessage.setBodyText("Key: " + messageKey);
		}
						
		return newMessage;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.belsatro.util.messaging.MessageFactory#getSuppressableMessages()
	 */
	public Collection getSuppressableMessages() {
		Collection suppressableMessages = new ArrayList();
		
		// ask all factories
		List messageFactories = getInstance().getRegisteredMessageFactories();
		// Unlike the lookups above, this iteration does not hold the list's lock. An add or remove
		// on another thread during the loop can make the iterator fail.
		for (Iterator iter = messageFactories.iterator(); iter.hasNext();) {
			MessageFactory factory = (MessageFactory)iter.next();
			
			// add their messages
			suppressableMessages.addAll(factory.getSuppressableMessages());
		}
		
		return suppressableMessages;
	}
	
}

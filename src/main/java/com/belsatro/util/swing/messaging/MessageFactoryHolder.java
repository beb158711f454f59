/*
 * Collects MessageFactory objects in one lazily created instance and answers MessageFactory calls
 * by asking them in list order. Factories registered later go to the front, so the most recent
 * registration that knows a key supplies its message. Key lookup and message creation walk the
 * synchronized list while holding its lock. When no factory knows a key, a new warning-style
 * message carrying the key is returned instead of null.
 */
package com.belsatro.util.swing.messaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The MessageFactoryHolder is a singleton implementation, that combines all
 * added {@link MessageFactory} implementation
 * 
 * 
 */
public class MessageFactoryHolder implements MessageFactory {
	/**
	 * Reference to the MessageFactoryHolder itself
	 */
	private static MessageFactoryHolder theInstance = null;
	
	/**
	 * Priority-ordered factories, with index 0 asked first; the list is created on first access by
	 * getRegisteredMessageFactories, so read it only through that method.
	 */
	private List factories = null;

	/**
	 * Template for the not-found fallback; createMessage copies its fields into a fresh Message
	 * rather than returning this shared instance.
	 */
	private final Message emptyMessage = new Message("", "CONFIRM", "WARNING","Message Resource not found!", "", "", null, null);

	private MessageFactoryHolder() {

	}

	public static MessageFactoryHolder getInstance() {
		if (theInstance == null) {
			theInstance = new MessageFactoryHolder();
		}
		return theInstance;
	}

	private List getRegisteredMessageFactories() {
		if (factories == null) {
			factories = Collections.synchronizedList(new ArrayList());
		}
		return factories;
	}

	/**
	 * Null is ignored, and re-adding a registered factory moves it to the front instead of
	 * duplicating it: adding A then B gives [B, A], and adding A again gives [A, B].
	 */
	public static void addMessageFactory(MessageFactory factory) {
		if (factory == null) {
			return;
		}
		List registeredMessageFactories = getInstance().getRegisteredMessageFactories();
		if (registeredMessageFactories.contains(factory)) {
			registeredMessageFactories.remove(factory);
		}
		registeredMessageFactories.add(0, factory);
	}

	public static void removeMessageFactory(MessageFactory factory) {
		if (factory == null) {
			return;
		}
		if(getInstance().getRegisteredMessageFactories().contains(factory)){
			getInstance().getRegisteredMessageFactories().remove(factory);
		}
	}

	public boolean containsKey(String key) {
		boolean containsKey = false;
		List registeredMessageFactories = getInstance().getRegisteredMessageFactories();
		synchronized (registeredMessageFactories) {
			for (int i = 0; i < registeredMessageFactories.size() && !containsKey; i++) {
				MessageFactory messageFactory = (MessageFactory) registeredMessageFactories.get(i);
				containsKey = messageFactory.containsKey(key);
			}
		}
		return containsKey;
	}

	public Message createMessage(String key) {
		return createMessage(key, null, null);
	}

	public Message createMessage(String key, Throwable e) {
		return createMessage(key, null, e);
	}

	/**
	 * Only the first factory whose containsKey is true is asked to build the message; if that
	 * factory returns null, the loop still ends and the fallback below applies.
	 */
	public Message createMessage(String key, Object[] arguments, Throwable e) {
		Message message = null;
		List registeredMessageFactories = getInstance().getRegisteredMessageFactories();
		synchronized (registeredMessageFactories) {
			for (int i = 0; i < registeredMessageFactories.size() && message == null; i++) {
				MessageFactory messageFactory = (MessageFactory) registeredMessageFactories.get(i);
				if (messageFactory.containsKey(key)) {
					message = messageFactory.createMessage(key, arguments, e);
					break;
				}
			}
		}

		// When no factory knows the key, the caller gets its own copy of the fallback message with
		// the key in its body instead of null.
		if (message == null) {
			message = new Message(emptyMessage.getIdentifier(), emptyMessage.getType(), emptyMessage.getSeverity(),
					emptyMessage.getTitleText(), "", emptyMessage.getDetailsText(), null, null);
			message.setBodyText("Key: " + key);
		}
		return message;
	}

	public Collection getSuppressableMessages() {
		Collection suppressableMessages = new ArrayList();
		
		Iterator iterator = getInstance().getRegisteredMessageFactories().iterator();
		while (iterator.hasNext()) {
			MessageFactory messageFactory = (MessageFactory) iterator.next();
			suppressableMessages.addAll(messageFactory.getSuppressableMessages());
		}
		return suppressableMessages;
	}
}

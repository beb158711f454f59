package com.belsatro.util.messaging;

import com.belsatro.util.messaging.printstreams.MessageDefaultDebugStream;
import com.belsatro.util.messaging.printstreams.MessageDefaultErrorStream;
import com.belsatro.util.preferences.PreferenceStore;
import com.belsatro.util.swing.SwingWorkerAdapter;
import com.belsatro.util.swing.messaging.Message;
import com.belsatro.util.swing.messaging.MessageEvent;
import com.belsatro.util.swing.messaging.MessageFactory;
import com.belsatro.util.swing.messaging.MessageFactoryHolder;
import com.belsatro.util.swing.messaging.MessageListener;
import com.belsatro.util.swing.messaging.MessageResult;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * This class handles all message factory and listener registrations and displays the messages. It is 
 * important to know, that this a singleton like class.
 * 
 * On display of a message, it determines the MessageEvent that has to be generated and runs a special 
 * SwingWorker that will deliver the message to all registered MessageListeners.
 * 
 * The message display procedure can also be suppressed, so it will not be visible anymore. To achieve this, 
 * it needs a preferencestore set with setPreferenceStore(). 
 */
public class MessageManager	{

	/**
	 * This is the singleton MessageManager instance that is used to handle the messaging system.
	 */
	private static MessageManager theInstance = null;
	
	/**
	 * The ListenerList which takes care about all our listeners.
	 */
	private EventListenerList listenerList = new EventListenerList();
	
	/**
	 * The private PreferenceStore that is used to evaluate the configuration of the MessageManager.
	 */
	private static PreferenceStore preferenceStore = null;
	
	/**
	 * The prefix string that is used to store all configured messages that are not to be displayed to the user.
	 */
	private final static String SUPPRESSION_STRING = "suppressedMessage."; 
	
	/**
	 * Private constructor to avoid accidental creation of another instance.
	 */
	private MessageManager() {}

	/**
	 * Returns the one and only instance of the MessageManager that is used for all messaging purposes.
	 * @return the theInstance of the MessageManager
	 */
	private static MessageManager getInstance() {
		// Lazy creation has no lock. The synchronized blocks below lock on the object returned
		// here, so two instances created in a race would not exclude each other.
		if (null == theInstance) theInstance = new MessageManager();
		return theInstance;
	}
	
	/**
	 * This method can be used to add a default ErrorStream to the registered listeners, unless
	 * one is already registered.
	 */
	public static void addDefaultErrorStream()
	{
		synchronized (MessageManager.getInstance()) {
			// The count matches the exact runtime class, so a subclass of the default error stream
			// does not count as already registered.
			if (0 == getListenerCount(MessageDefaultErrorStream.class)) {
				addMessageListener(new MessageDefaultErrorStream());
			}
		}
	}
	
	/**
	 * This method returns the count of the MessageListeners that are added of the given class.
	 * @param listenerClass the class of which we want to know, how many instances are added to 
	 * 						the registered listeners
	 * @return the count of the registered listeners of the given class
	 */
	public static int getListenerCount(Class listenerClass) {
		synchronized (MessageManager.getInstance()) {
			int count = 0;
			Object[] listeners = getInstance().listenerList.getListenerList();
			// EventListenerList stores pairs of class and listener. Odd indexes hold the
			// listeners, so the loop starts at 1 and steps by 2.
			for (int i = 1; i < listeners.length; i+=2) {
				if (listeners[i].getClass().equals(listenerClass)) {
					count++;
				}
			}
			return count;
		}
	}
	
	/**
	 * Returns a snapshot of the registered listeners, copied while holding the lock, so the caller
	 * can iterate it without locking.
	 */
	public static List getListenerList() {
		List listenerList = new ArrayList();
		synchronized (MessageManager.getInstance()) {
			Object[] listeners = getInstance().listenerList.getListenerList();
			for (int i = 1; i < listeners.length; i+=2) {
				listenerList.add(listeners[i]);
			}
		}
		return listenerList;
	}
	
	/**
	 * This method can be used to add a default DebugStream to the registered listeners, unless
	 * one is already registered.
	 */
	public static void addDefaultDebugStream()
	{
		synchronized (MessageManager.getInstance()) {
			if (0 ==getListenerCount(MessageDefaultDebugStream.class)) {
				addMessageListener(new MessageDefaultDebugStream());
				
			}
		}
	}
	
	/**
	 * Adds the specified messageListener to the messageListenerList if it is not already included in that list.
	 * @param l the MessageListener that has to be added
	 */
	public static void addMessageListener(MessageListener l)	
	{
		synchronized(MessageManager.getInstance())
		{
			// Removing before adding keeps a listener registered at most once. Re-adding moves it
			// to the end of the list, which is the first position called during delivery.
			getInstance().listenerList.remove(MessageListener.class, l);
			getInstance().listenerList.add(MessageListener.class, l);
		}
	}
	
	/**
	 * Removes the specified MessageListener from the messageListenerList if it is included in that list.
	 * @param l	the MessageListener that should be removed from the messageListener list
	 */
	public static void removeMessageListener(MessageListener l)
	{
		synchronized(MessageManager.getInstance())
		{
			getInstance().listenerList.remove(MessageListener.class, l);
		}
	}
    
    /**
     * This method tells the MessageManager to display the Message that was passed to this method by
     * the given key with <i>no</i> message parameters.
     * 
     * @param source                The calling component so this component will be the source of the MessageEvent
     * @param messageToDisplay      The message that should be displayed
     * 
     * @return the result for the Message needed by the proposing messaging component 
     */
	public static MessageResult displayMessage(Component source, Message messageToDisplay)	{		
        
		// This overload returns an empty MessageResult when the message is null, while the
		// key-based overloads return null when suppressed.
		if (messageToDisplay == null) return new MessageResult(null);

		// Returns early when the message is suppressed or when nobody is listening, so no event is
		// built.
		if (getInstance().isSuppressedMessage(messageToDisplay.getIdentifier()) || (getInstance().listenerList.getListenerCount() == 0)) {
            return new MessageResult(null);
        }
		
		// With no source component, the manager itself becomes the event source.
		MessageEvent evt = new MessageEvent((source!=null)?source:theInstance, messageToDisplay);
		
		return displayMessage(evt);
	}

    /**
     * This method tells the MessageManager to display the Message that was found by the given key with
     * <i>no</i> message parameters.
     * 
     * @param source                The calling component so this component will be the source of the MessageEvent
     * @param messageIdentifier  	The key that identifies the message that should be displayed
     * 
     * @return the result for the Message needed by the proposing messaging component 
     */
	public static MessageResult displayMessage(Component source, String messageIdentifier) {
		// Callers must handle a null result. It comes back when the message is suppressed or no
		// listener is registered.
		if (getInstance().isSuppressedMessage(messageIdentifier) || (getInstance().listenerList.getListenerCount() == 0)) {
            return null;
        }
		
		MessageEvent evt  = new MessageEvent(
                            (source!=null)?source:theInstance, 
                            MessageFactoryHolder.getInstance().createMessage(messageIdentifier) );

		return displayMessage(evt);
	}
    
    /**
     * This method tells the MessageManager to display the Message that was found by the given key and adds
     * the exception to the Message which was thrown to trigger this method with <i>no</i> message parameters.
     * 
     * @param source                The calling component so this component will be the source of the MessageEvent
     * @param messageIdentifier 	The key that identifies the message that should be displayed
     * @param e     				The exception that was thrown to trigger this method
     * 
     * @return the result for the Message needed by the proposing messaging component 
     */
	public static MessageResult displayMessage(Component source, String messageIdentifier, Throwable e) {		
		if (getInstance().isSuppressedMessage(messageIdentifier) || (getInstance().listenerList.getListenerCount() == 0)) {
            return null;
        }
		
		MessageEvent evt = new MessageEvent( 
                    (source!=null)?source:theInstance,
                    MessageFactoryHolder.getInstance().createMessage(messageIdentifier, e) );
		
		return displayMessage(evt);
	}
	
    /**
     * This method tells the MessageManager to display the Message that was found by the given key and adds
     * the exception to the Message which was thrown to trigger this method with <i>no</i> message parameters.
     * If ignoreSuppression is set, the message is delivered regardless of any suppression.
     * 
     * @param source                The calling component so this component will be the source of the MessageEvent
     * @param messageIdentifier     The key that identifies the message that should be displayed
     * @param e                     The exception that was thrown to trigger this method
     * @param ignoreSuppression     true to deliver the message even if it is suppressed
     * 
     * @return the result for the Message needed by the proposing messaging component 
     */
    public static MessageResult displayMessage(Component source, String messageIdentifier, Throwable e, boolean ignoreSuppression) {
        // This branch skips both the preference check and the message's own isSuppressed flag, and
        // delivers directly.
        if (ignoreSuppression) {
            MessageEvent evt = new MessageEvent( 
                    (source!=null)?source:getInstance(),
                    MessageFactoryHolder.getInstance().createMessage(messageIdentifier, e) );

            // A constructor never returns null, so this check cannot trigger.
            if (evt == null) return null;
            
            return getInstance().fireMessageEvent(evt);
        } else {
            return displayMessage(source, messageIdentifier, e);
        }
    }
    
    /**
     * This method tells the MessageManager to display the Message that was found by the given key and adds
     * the exceptions message parameters as specified.
     * 
     * @param source                The calling component so this component will be the source of the MessageEvent
     * @param messageIdentifier     The key that identifies the message that should be displayed
     * @param messageParameters     The parameters used to replace the variable holders of the Message
     * @param e                     The exception that was thrown to trigger this method
     * 
     * @return the result for the Message needed by the proposing messaging component 
     */
    public static MessageResult displayMessage(Component source, String messageIdentifier, Object[] messageParameters, Throwable e) {
        if (getInstance().isSuppressedMessage(messageIdentifier) || (getInstance().listenerList.getListenerCount() == 0)) {
            return null;
        }

        MessageEvent evt = new MessageEvent( 
                (source!=null)?source:theInstance,
                MessageFactoryHolder.getInstance().createMessage(messageIdentifier, messageParameters, e) );

        return displayMessage(evt);
    }
    
    /**
     * This method tells the MessageManager to display the Message that was found by the given key and adds
     * the message parameters as specified.
     * 
     * @param source                The calling component so this component will be the source of the MessageEvent
     * @param messageIdentifier     The key that identifies the message that should be displayed
     * @param messageParameters     The parameters used to replace the variable holders of the Message
     * 
     * @return the result for the Message needed by the proposing messaging component 
     */
    public static MessageResult displayMessage(Component source, String messageIdentifier, Object[] messageParameters) {
        if (getInstance().isSuppressedMessage(messageIdentifier) || (getInstance().listenerList.getListenerCount() == 0)) {
            return null;
        }

        MessageEvent evt = new MessageEvent( 
                (source!=null)?source:theInstance,
                MessageFactoryHolder.getInstance().createMessage(messageIdentifier, messageParameters, null) );

        return displayMessage(evt);
    }    
        
    /**
     * This method tells the MessageManager to display the Message otherwise specified by the given MessageEvent.
     * 
     * @param evt 	the MessageEvent to display
     * 
     * @return the result for the Message needed by the proposing messaging component 
     */
    public static MessageResult displayMessage(MessageEvent evt) {
        // A message can be blocked in two ways, through the preference store by identifier or
        // through its own isSuppressed flag. This is the only display path that checks both.
        if (evt == null) return null;
        
        // the MessageEvent is valid, so check if the message should be displayed or not
        if (
            getInstance().isSuppressedMessage(evt.getMessage().getIdentifier()) ||
            evt.getMessage().isSuppressed() ||
            (getInstance().listenerList.getListenerCount() == 0)
           ) {
            return null;
        }
        
        return getInstance().fireMessageEvent(evt);
    }    
    
	/**
	 * This private method takes care about the suppression of messages so this messages will not be fired anyway.
	 * @param messageIdentifier 	The identifier of the message that should be checked
	 * @return						True if and only if the message was demanded to be suppressed by the 
	 * 								user, otherwise false.
	 */
	private boolean isSuppressedMessage(String messageIdentifier)	{
		// Without a preference store, or with a null identifier, nothing is ever suppressed. The
		// preference key is the prefix plus the identifier, for example "suppressedMessage.abc".
		if (
			messageIdentifier == null ||
			MessageManager.preferenceStore == null ||
			!MessageManager.preferenceStore.getPreferenceAsBoolean(SUPPRESSION_STRING + messageIdentifier,false)
			) {
			return false;
		} else {
			return true;
		}
	}
	
	
    /**
     * This private method fires the MessageEvent so that the Messaging Component that listens on the
     * messageListenerList can display the Message attached to the event.
     * 
     * The delivery worker is run in the calling thread.
     * 
     * @param messageEvent 	the MessageEvent that has to be fired to display the Message
     * 
     * @return the result for the Message needed by the proposing messaging component 
     */
	private MessageResult fireMessageEvent(MessageEvent messageEvent)	{
		// do nothing if there is no event or no one listening
		if ((messageEvent == null) || (getInstance().listenerList.getListenerCount() == 0))
		    return null;

		MessageDeliveryWorker mdw = new MessageDeliveryWorker(messageEvent);
		// run() is called directly, so delivery happens on the calling thread and not on a worker
		// thread.
		mdw.run();
		
		// Listeners have already run by this point. The wait returns at once unless the event's
		// result is null while listeners remain registered. In that case it blocks until a
		// listener is removed, because nothing else calls notify.
		mdw.waitForResult();
		
		return mdw.getMessageResult();
	}
	
	/**
	 * This method is used to suppress a specific Message with the identifier.
	 * This method will store the desired suppression in the PreferenceStore that was set before.
	 * If there is no preferenceStore set, this method takes no effect.
	 * @param messageIdentifier 	The identifier of a Message that should be suppressed
	 */
	public static synchronized void suppressMessage(String messageIdentifier) {
		// ensure that there is a preferenceStore and a message to suppress
		if ((messageIdentifier == null) || (preferenceStore == null))
			return;

		// The value is flushed straight away, so the suppression is persisted right after it is
		// set.
		preferenceStore.putPreference(SUPPRESSION_STRING + messageIdentifier, true);
		preferenceStore.flush();
	}
    
    /**
     * This method is used to release a specific Message with the identifier from suppression if called.
     * It will be displayed again.
     * This method will remove the suppression from the PreferenceStore that was set before.
     * If there is no preferenceStore set, this method takes no effect.
     * @param messageIdentifier     The identifier of a Message that should be released
     */
    public static synchronized void unsuppressMessage(String messageIdentifier) {
        // ensure that there is a preferenceStore and a message to release
        if ((messageIdentifier == null) || (preferenceStore == null))
            return;

        preferenceStore.removePreference(SUPPRESSION_STRING + messageIdentifier);
        preferenceStore.flush();
    }	

	// ---------------------------------- MessageFactoryHolder's related methods -----------------------------------------

	/**
	 * This method is used to add a MessageFactory to the managers list of found Messages. Each MessageFactory contains
	 * a number of keys. If MessageManager asks the MessageFactoryHolder for a key, it searches the List in the given order.
	 * So if there exists two MessageFactories that contains the same messages per definition, the MessageFactory inserted
	 * as last will be chosen to display the message.
	 * This method is synchronized, so it is safe to use both adding / removing from different threads.
	 * @param aFactory the MessageFactory to add
	 */
	public static synchronized void addMessageFactory(MessageFactory aFactory)
	{
		// Forwards to the holder, and the holder gives the most recently added factory priority.
		// The synchronized modifier locks on the MessageManager class, not on the instance used in
		// the blocks above.
		MessageFactoryHolder.addMessageFactory(aFactory);
	}

	/**
	 * Removes a MessageFactory of the holders List. It has no effect, if the MessageFactory does not
	 * exists in the list.
	 * @param aFactory the MessageFactory to remove
	 */
	public static synchronized void removeMessageFactory(MessageFactory aFactory)
	{
		MessageFactoryHolder.removeMessageFactory(aFactory);
	}

	/**
	 * This method is used to set the preferenceStore which processes the user preferences concerning this message.
	 * No preferenceStore set means that no suppression occurs.
	 * @param prefStore	the preferenceStore that should be set
	 */
	public static void setPreferenceStore(PreferenceStore prefStore) {
		// Not synchronized and not volatile, so another thread may not see the change at once.
		preferenceStore = prefStore;
	}
	
    /**
     * This method tells if the message is suppressed by checking the preferenceStore
     * that was set before. 
     * 
     * @param messageKey 	the key identifying the message
     * @return 		true if the message is marked as suppressed, otherwise false
     */
    public static boolean isMessageSuppressed(String messageKey)
    {
        if (preferenceStore != null) {
            // Unlike the private check, a null key is not rejected here, and
            // "suppressedMessage.null" is looked up.
            return preferenceStore.getPreferenceAsBoolean(SUPPRESSION_STRING + messageKey, false);    
        }
        
        return false;
    }
    
    /**
     * Returns a collection of identifiers for messages that can be suppressed by the user,
     * as provided by the registered MessageFactories.
     *
     * @return a collection of identifiers that are defined as suppressable.
     */
    public static Collection getSuppressableMessages() {
    	return MessageFactoryHolder.getInstance().getSuppressableMessages();
    }
	
    /**
     * This method can be used to create a Message without using a MessageEvent. It will prepare the
     * Message and fill it with all needed information. 
     * 
     * @param messageKey			the key of the Message that should be loaded
     * @param messageParameters 	an Object[] array that replaces the variable parts of a Message, given by
     * 								{n}, where n stands for the number of the array entry
     * @param e						the exception that was thrown to let the MessageManager display the Message
     * @return	the found Message or an empty one if no specific message was found for the key
     */
    public static Message getMessage(String messageKey, Object[] messageParameters, Exception e)
    {
        return MessageFactoryHolder.getInstance().createMessage(messageKey, messageParameters, e);
    }	
    
    /**
     * This inner class encapsulates the delivery of a MessageEvent to all registered
     * MessageListeners and stores the resulting MessageResult.
     */
    private class MessageDeliveryWorker 
            extends SwingWorkerAdapter 
    {
        /**
         * The event to deliver to all handlers.
         */
        private MessageEvent event = null;
        
        /**
         * The result of the delivery task.
         */
        private MessageResult result = null;
        
        /**
         * This method creates the worker that should display the message.
         * @param event the MessageEvent that has to be delivered
         */
        public MessageDeliveryWorker(MessageEvent event) 
        {
        	this.event = event;
        }

        /* (non-Javadoc)
         * @see com.belsatro.util.swing.SwingWorkerAdapter#performWork()
         */
        protected synchronized void performWork()
        {
            // This reads the outer manager's listener list without holding the manager lock.
            Object[] listeners = listenerList.getListenerList();

            // Run through the MessageListener list so that all listeners that need message events will be notified.
            // Registered listeners are called using reverse order!
            for (int i = listeners.length-2; i>=0; i-=2) 
            {
                // The class is compared by identity, so only entries registered under the
                // MessageListener class are called. Looping backwards calls the most recently
                // added listener first.
                if (listeners[i] == MessageListener.class)
                    ((MessageListener)listeners[i+1]).displayMessage(event);
            }
            
            // get the result and store it for later use
            result = event.getMessageResult(); 
            
            // This wakes any thread blocked in waitForResult on this worker. Both methods lock the
            // same worker.
            notifyAll();
        }
        
        /**
         * Returns the MessageResult of this delivery task. 
         * 
         * @return the MessageResult
         */
        public MessageResult getMessageResult()
        {
        	return result;
        }
        
        public boolean isResultReady() 
        {
        	// Counts as ready when a result exists or when no listeners are left, so the wait ends
        	// even if the event never produced a result.
        	return (result != null) || (listenerList.getListenerCount() == 0);
        }
        
        public synchronized void waitForResult() 
        {
			while (!isResultReady()) {
				try {
					wait();
				} catch (InterruptedException e) {
					// ignore this exception
				}
			}
        }
    }

}

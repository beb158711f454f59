/*
 * Static entry point that turns message keys into Messages through MessageFactoryHolder, wraps
 * them in MessageEvents and hands them to registered MessageListeners, returning the MessageResult
 * read from the event. A display call is skipped when its key is marked suppressed in the
 * preference store under the prefix plus the key, or when no listener is registered. Delivery runs
 * through MessageDeliveryWorker, which notifies listeners from the most recently added backwards
 * and then blocks until a result is stored. Listener registration locks the lazily created
 * instance, while suppression changes lock the class; suppression only takes effect once
 * setPreferenceStore has supplied a store.
 */
package com.belsatro.util.swing.messaging;

import com.belsatro.util.messaging.printstreams.MessageDefaultDebugStream;
import com.belsatro.util.messaging.printstreams.MessageDefaultErrorStream;
import com.belsatro.util.preferences.PreferenceStore;
import com.belsatro.util.swing.SwingWorkerAdapter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.EventListenerList;

/**
 * The MessageManager manages all {@link MessageListener}s that get notified via
 * MessageEvents.
 * 
 *
 */
public class MessageManager {
    private static MessageManager theInstance = null;

    /**
     * Holds flat pairs of MessageListener.class and listener, so the listener objects sit at the
     * odd indices read by the loops below.
     */
    private final EventListenerList listenerList = new EventListenerList();

    /**
     * Shared by all calls; while it is null, nothing counts as suppressed and suppressMessage and
     * unsuppressMessage do nothing.
     */
    private static PreferenceStore preferenceStore = null;

    /**
     * This String is prefixed before the specific message identifier.
     */
    private static final String SUPPRESSION_STRING = "suppressedMessage.";

    private MessageManager() {
        ;
    }

    private static MessageManager getInstance() {
        if (null == theInstance) {
            theInstance = new MessageManager();
        }
        return theInstance;
    }

    public static void addDefaultErrorStream() {
        // The check and the add happen under one hold of the instance monitor, which the nested
        // calls re-enter, so two callers of this method cannot both add a default error stream.
        synchronized (MessageManager.getInstance()) {
            if (getListenerCount(MessageDefaultErrorStream.class) == 0)
                addMessageListener(new MessageDefaultErrorStream());
        }
    }

    /**
     * Returns the number of listeners of a particular class currently being
     * managed by the MessageManager.
     * 
     * @param clazz the class of listeners to count
     * @return the number of listeners
     */
    public static int getListenerCount(Class clazz) {
        // Compares exact runtime classes, so subclasses of clazz are not counted.
        synchronized (MessageManager.getInstance()) {
            int count = 0;
            Object[] listeners = getInstance().listenerList.getListenerList();
            for (int i = 1; i < listeners.length; i += 2) {
                if (listeners[i].getClass().equals(clazz))
                    count++;
            }
            return count;
        }
    }

    /**
     * Returns a threadsafe copy of all registered listeners.
     */
    public static List getListenerList() {
        // The returned list is a new snapshot; changing it does not register or remove anything.
        List results = new ArrayList();

        synchronized (MessageManager.getInstance()) {
            Object[] listeners = getInstance().listenerList.getListenerList();
            for (int i = 1; i < listeners.length; i += 2) {
                results.add(listeners[i]);
            }
        }
        return results;
    }

    public static void addDefaultDebugStream() {
        synchronized (MessageManager.getInstance()) {
            if (getListenerCount(MessageDefaultDebugStream.class) == 0)
                addMessageListener(new MessageDefaultDebugStream());
        }
    }

    public static void addMessageListener(MessageListener pL) {
        synchronized (MessageManager.getInstance()) {
            // Removing first keeps each listener registered once; re-adding an existing listener
            // moves it to the end, which makes it the first one notified.
            getInstance().listenerList.remove(MessageListener.class, pL);
            getInstance().listenerList.add(MessageListener.class, pL);
        }
    }

    public static void removeMessageListener(MessageListener pL) {
        synchronized (MessageManager.getInstance()) {
            getInstance().listenerList.remove(MessageListener.class, pL);
        }
    }

    /**
     * Unlike the key-based overloads, a skipped call here returns an empty MessageResult rather
     * than null.
     */
    public static MessageResult displayMessage(Component pComp, Message pMessage) {
        if (pMessage == null
                || getInstance().isSuppressedMessage(pMessage.getIdentifier())
                || getInstance().listenerList.getListenerCount() == 0)
            return new MessageResult(null);

        // The event source is the given component or, when that is null, the manager instance,
        // which getInstance in the check above has already created.
        MessageEvent event = new MessageEvent((pComp != null) ? pComp
                : theInstance, pMessage);
        return displayMessage(event);
    }

    public static MessageResult displayMessage(Component pComp, String pKey) {
        if (getInstance().isSuppressedMessage(pKey)
                || getInstance().listenerList.getListenerCount() == 0)
            return null;

        MessageEvent event = new MessageEvent(
                (pComp != null) ? pComp : theInstance, MessageFactoryHolder
                        .getInstance().createMessage(pKey));

        return displayMessage(event);
    }

    public static MessageResult displayMessage(Component pComp, String pKey,
            Throwable pThrowable) {
        if (getInstance().isSuppressedMessage(pKey)
                || getInstance().listenerList.getListenerCount() == 0)
            return null;

        MessageEvent event = new MessageEvent((pComp != null) ? pComp
                : theInstance,
                MessageFactoryHolder.getInstance()
                        .createMessage(pKey, pThrowable));

        return displayMessage(event);
    }

    /**
     * When _shouldFire is true, the suppression and listener checks are bypassed and the event
     * goes straight to fireMessageEvent, which still returns null when no listener is registered.
     */
    public static MessageResult displayMessage(Component pComp, String pKey,
            Throwable pThrowable, boolean _shouldFire) {
        if (_shouldFire) {
            MessageEvent event = new MessageEvent((pComp != null) ? pComp
                    : getInstance(), MessageFactoryHolder.getInstance()
                    .createMessage(pKey, pThrowable));
            if (event == null)
                return null;
            return getInstance().fireMessageEvent(event);

        } else {
            return displayMessage(pComp, pKey, pThrowable);
        }
    }

    public static MessageResult displayMessage(Component pComp, String pKey,
            Throwable pThrowable, Object... args) {
        // Only reorders the arguments and forwards to the Object[] overload.
        return displayMessage(pComp, pKey, args, pThrowable);
    }

    public static MessageResult displayMessage(Component pComp, String pKey,
            Object[] args, Throwable pThrowable) {

        if (getInstance().isSuppressedMessage(pKey)
                || getInstance().listenerList.getListenerCount() == 0)
            return null;

        MessageEvent event = new MessageEvent((pComp != null) ? pComp
                : theInstance, MessageFactoryHolder.getInstance()
                .createMessage(pKey, args, pThrowable));

        return displayMessage(event);
    }

    public static MessageResult displayMessage(Component pComp, String pKey,
            Object... args) {

        if (getInstance().isSuppressedMessage(pKey)
                || getInstance().listenerList.getListenerCount() == 0)
            return null;

        MessageEvent event = new MessageEvent((pComp != null) ? pComp
                : theInstance, MessageFactoryHolder.getInstance()
                .createMessage(pKey, args, null));

        return displayMessage(event);
    }

    public static MessageResult displayMessage(MessageEvent pEvent) {
        // Besides the preference for the message identifier, the Message's own suppressed flag is
        // checked, so either kind of suppression blocks delivery.
        if (pEvent == null
                || getInstance().isSuppressedMessage(
                        pEvent.getMessage().getIdentifier())
                || pEvent.getMessage().isSuppressed()
                || getInstance().listenerList.getListenerCount() == 0)
            return null;

        return getInstance().fireMessageEvent(pEvent);
    }

    private boolean isSuppressedMessage(String pKey) {
        // A null key or a missing store means not suppressed; for key save.failed the preference
        // read is suppressedMessage.save.failed, defaulting to false.
        if (pKey != null
                && preferenceStore != null
                && preferenceStore.getPreferenceAsBoolean(SUPPRESSION_STRING
                        + pKey, false)) {
            return true;
        }
        return false;
    }

    /**
     * The inline class, that is responsible for the correct transport of the
     * message event.
     */
    private class MessageDeliveryWorker extends SwingWorkerAdapter {
        /**
         * Set once by the constructor; result stays null until performWork has finished notifying
         * listeners.
         */
        private MessageEvent event = null;
        private MessageResult result = null;

        public MessageDeliveryWorker(MessageEvent event) {
            this.event = event;
        }

        protected synchronized void performWork() {
            Object[] listeners = listenerList.getListenerList();
            // Walks the pairs from the end, so with listeners added A then B, B is notified before
            // A.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == MessageListener.class)
                    ((MessageListener) listeners[i + 1]).displayMessage(event);
            }

            // Notifies, that the MessageResult is ready.
            result = event.getMessageResult();
            // Wakes threads blocked in waitForResult, which share this worker's monitor through
            // the synchronized methods.
            notifyAll();
        }

        public MessageResult getMessageResult() {
            return result;
        }

        public boolean isResultReady() {
            // Ready once a non-null result is stored, or when no listeners remain registered.
            return (result != null || listenerList.getListenerCount() == 0) ? true
                    : false;
        }

        /**
         * WaitForResult does not check if the current thread is the EventDispatchThread. 
         */
        public synchronized void waitForResult() {
            while (!isResultReady()) {
                try {
                    // An interrupt is swallowed and the loop waits again until isResultReady
                    // holds.
                    this.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private MessageResult fireMessageEvent(MessageEvent pEvent) {
        MessageResult result = null;

        if (pEvent != null
                && !(getInstance().listenerList.getListenerCount() == 0)) {

            MessageDeliveryWorker deliverWorker = new MessageDeliveryWorker(
                    pEvent);

            // run is called on the caller's thread, and waitForResult then blocks, so this method
            // does not return until a result is stored or the listener list becomes empty.
            deliverWorker.run();
            deliverWorker.waitForResult();

            result = deliverWorker.getMessageResult();
        }
        return result;
    }

    /*
     * Preference methods
     */

    /**
     * Marks this key for disabling in future.
     * 
     */
    public static synchronized void suppressMessage(String pKey) {
        // Static synchronized methods lock MessageManager.class, not the instance monitor used by
        // the listener methods.
        if (pKey == null || preferenceStore == null)
            return;
        preferenceStore.putPreference(SUPPRESSION_STRING + pKey, true);
        preferenceStore.flush();
    }

    public static synchronized void unsuppressMessage(String pKey) {
        if (pKey == null || preferenceStore == null)
            return;
        // Removing the preference makes the suppression checks fall back to their default of
        // false.
        preferenceStore.removePreference(SUPPRESSION_STRING + pKey);
        preferenceStore.flush();
    }

    public static synchronized void addMessageFactory(MessageFactory factory) {
        // The factory goes to the front of the holder's list, so it wins for keys that other
        // factories also know.
        MessageFactoryHolder.addMessageFactory(factory);
    }

    public static synchronized void removeMessageFactory(MessageFactory factory) {
        MessageFactoryHolder.removeMessageFactory(factory);
    }

    /**
     * Sets the {@link PreferenceStore} for suppressing specific messages. In order to avoid
     * this, don't supply a PreferenceStore.
     * 
     * @param store
     */
    public static void setPreferenceStore(PreferenceStore store) {
        // Not synchronized; passing null turns the suppression checks off.
        MessageManager.preferenceStore = store;
    }

    public static boolean isMessageSuppressed(String key) {
        // Reads the same prefixed preference that the display methods consult.
        if (preferenceStore != null)
            return preferenceStore.getPreferenceAsBoolean(SUPPRESSION_STRING
                    + key, false);

        return false;
    }

    public static Collection getSuppressableMessages() {
        return MessageFactoryHolder.getInstance().getSuppressableMessages();
    }

    /**
     * Builds a Message through the factories without displaying it or checking suppression.
     */
    public static Message getMessage(String key, Object[] args, Exception e) {
        return MessageFactoryHolder.getInstance().createMessage(key, args, e);
    }

}

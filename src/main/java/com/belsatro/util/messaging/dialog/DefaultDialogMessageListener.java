package com.belsatro.util.messaging.dialog;

import com.belsatro.util.swing.messaging.Message;
import com.belsatro.util.swing.messaging.MessageEvent;
import com.belsatro.util.swing.messaging.MessageListener;
import com.belsatro.util.swing.messaging.dialog.DefaultMessageDialog;
import com.belsatro.util.swing.messaging.dialog.DefaultTextResources;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This special {@link MessageListener} implementation brings up a
 * {@link DefaultMessageDialog} showing messages. There is always the same
 * instance available.<br>
 * 
 * You can set whether this listener should center the dialogue on its parent
 * or not.
 * 
 */
public class DefaultDialogMessageListener implements MessageListener {

    /** The fallback parent frame used for displaying message dialogues. */
    private static final JFrame PARENT = new JFrame();

    /**
     * The one and only {@link DefaultDialogMessageListener}.
     * 
     * @see #getInstance()
     * @see #DefaultDialogMessageListener()
     */
    private static DefaultDialogMessageListener theInstance = null;

    /**
     * The message types that will be ignored by this listener. To add a type,
     * call {@link #ignore(String)}
     * 
     * @see #ignore(String)
     */
    private Set ignoredMessageTypes = new HashSet();

    /**
     * Hidden constructor for singleton style access using the static
     * {@link #getInstance()} method.
     * 
     * @see #getInstance()
     * @see #theInstance
     */
    private DefaultDialogMessageListener() {
        // nothing to do...
    }

    /**
     * If true, {@link DefaultMessageDialog}s for this kind of MessageListener
     * will be centered to their parent. To set this, use
     * {@link #setCenterOnParent(boolean)}<br>
     * Defaults to false.
     * 
     * @see #setCenterOnParent(boolean)
     * @see #isCenterOnParent()
     */
    private boolean centerOnParent = false;

    /**
     * Whether the dialog shall be resizable or not.
     */
    private boolean resizable = false;

    /**
     * Singleton style access to the sole instance of the
     * {@link DefaultDialogMessageListener}.
     * 
     * @return the sole instance of the {@link DefaultDialogMessageListener}
     */
    public static DefaultDialogMessageListener getInstance() {
        // The sole instance is created lazily, on the first call.
        if (null == theInstance) {
            theInstance = new DefaultDialogMessageListener();
        }

        return theInstance;
    }

    /**
     * Implemented for {@link MessageListener}
     * 
     * @see com.belsatro.util.swing.messaging.MessageListener#displayMessage(com.belsatro.util.swing.messaging.MessageEvent)
     */
    public void displayMessage(MessageEvent e) {
        Message message = e.getMessage();
        // Ignored types return before any title lookup or parent search, so no dialog is built for
        // them at all.
        if (ignoredMessageTypes.contains(message.getType())) {
            return;
        }
        // Types other than the five known ones keep a null title and are still shown.
        String title = null;
        if (message.getType().equals("DISPLAY")
                || message.getType().equals("CONFIRM")) {
            title = DefaultTextResources.getString("common.hint");
        } else if (message.getType().equals("CHOICE")) {
            title = DefaultTextResources.getString("common.question");
        } else if (message.getType().equals("INPUT")
                || message.getType().equals("HIDDEN_INPUT")) {
            title = DefaultTextResources.getString("common.input");
        }

        Component possibleParent = null;

        // Only a Component source can lead to a parent window. For any other source, or a null
        // one, the search starts from nothing.
        if (null != e.getSource() && e.getSource() instanceof Component) {
            possibleParent = SwingUtilities.getRoot((Component) e.getSource());
        }

        // When the root window is a Dialog, its own parent is used instead, because the message
        // dialog needs a Frame as owner. This goes up one level only. If that parent is not a
        // Frame, the fallback frame is used.
        if (null != possibleParent && possibleParent instanceof Dialog) {
            if (null != possibleParent.getParent()) {
                possibleParent = possibleParent.getParent();
            }
        }

        // PARENT is a hidden, shared JFrame. It is used whenever no Frame could be found from the
        // source.
        Frame parent = (null != possibleParent && possibleParent instanceof Frame) ? (Frame) possibleParent
                : PARENT;

        // The active-window lookup and the warning happen only for a non-null source that gave no
        // Frame. A null source goes straight to the hidden fallback frame without a warning.
        if (parent == PARENT && null != e.getSource()) {
            Window activeWindow = getActiveWindow();
            // An active window that is a Dialog or other non-Frame window is not used. In that
            // case the warning is printed and PARENT stays the owner.
            if (null != activeWindow && activeWindow instanceof Frame) {
                parent = (Frame) activeWindow;
            } else {
                System.err
                        .println("Warning, deprecated usage: inappropriate source ("
                                + e.getSource()
                                + ") specified for message ["
                                + e.getMessage().getIdentifier()
                                + "]: "
                                + e.getMessage().getTitleText());
            }
        }
        // The centering and resizing settings are read for every dialog, so changes affect only
        // dialogs created afterwards.
        DefaultMessageDialog d = new DefaultMessageDialog(parent, title, e,
                isCenterOnParent(), isResizable());
        d.setVisible(true);
    }

    /**
     * attempts to call java.awt.KeyboardFocusManager.getActiveWindow in a
     * backward-compatible way.
     * 
     * @return the currently active window, if we can get it from
     *         KeyboardFocusManager, null otherwise
     */
    private Window getActiveWindow() {
        Window window = null;
        boolean available = false;
        try {
            // Reads the major version of the java.version property, dropping a leading "1.": for
            // example "1.5.0" gives 5 and "17.0.15" gives 17, which enable the lookup, and "1.4.2"
            // gives 4, which does not. Any parse failure turns the lookup off.
            available = (Integer.parseInt(System.getProperty("java.version")
                    .replaceFirst("^1\\.", "").replaceAll("\\D.*", ""))) > 4;
        } catch (Throwable t) {
            available = false;
        }

        if (available) {
            try {
                // KeyboardFocusManager is reached through reflection only, so this class does not
                // link against it directly. The static getter is invoked with a null target
                // semantics irrelevant to the call.
                Class kfmClass = Class
                        .forName("java.awt.KeyboardFocusManager");
                Method getCurrentKeyboardFocusManager = kfmClass
                        .getDeclaredMethod("getCurrentKeyboardFocusManager",
                                (Class[]) null);
                Object currentKeyboardFocusManager = getCurrentKeyboardFocusManager
                        .invoke(kfmClass, (Object[]) null);
                Method getActiveWindowMethod = currentKeyboardFocusManager
                        .getClass().getMethod("getActiveWindow",
                                (Class[]) null);
                window = (Window) getActiveWindowMethod.invoke(
                        currentKeyboardFocusManager, (Object[]) null);
            } catch (Throwable t) {
                window = null;
            }
        }

        return window;
    }

    /**
     * @return true, if {@link DefaultMessageDialog}s for this kind of
     *         MessageListener will be centered to their parent. To set this,
     *         use {@link #setCenterOnParent(boolean)}<br>
     *         Defaults to false.
     */
    public boolean isCenterOnParent() {
        return centerOnParent;
    }

    /**
     * @param centerOnParent
     *            If true, {@link DefaultMessageDialog}s for this kind of
     *            MessageListener will be centered to their parent.<br>
     *            Defaults to false.
     * 
     * @see #isCenterOnParent()
     */
    public void setCenterOnParent(boolean centerOnParent) {
        this.centerOnParent = centerOnParent;
    }

    /**
     * Ignore this type of message. Type must be one of <code>CHOICE</code>,
     * <code>DISPLAY</code>, <code>CONFIRM</code>, <code>INPUT</code> or
     * <code>HIDDEN_INPUT</code>; other types are not added.
     * 
     * @param messageType
     *            the message type that shall be ignored by this class
     */
    public void ignore(String messageType) {
        // Only these five type names are stored; any other name is silently dropped. Adding the
        // same type twice has no further effect, because a set holds it.
        if (messageType.equals("CHOICE")
                || messageType.equals("DISPLAY")
                || messageType.equals("CONFIRM")
                || messageType.equals("INPUT")
                || messageType.equals("HIDDEN_INPUT")) {
            ignoredMessageTypes.add(messageType);
        }
    }

    /**
     * @return true, if the dialog shall be resizable, false otherwise
     */
    public boolean isResizable() {
        return resizable;
    }

    /**
     * @param b
     *            if true, the created dialog will be resizable, otherwise it
     *            will not be resizable
     */
    public void setResizable(boolean b) {
        resizable = b;
    }
}

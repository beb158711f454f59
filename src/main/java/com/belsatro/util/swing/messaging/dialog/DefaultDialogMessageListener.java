/*
 * Shows each incoming message event as a modal dialog, choosing a title from the message type and
 * an owner frame from the event source. displayMessage first drops types registered through
 * ignore, then takes the root of a Component source, steps from a dialog root up to that dialog's
 * parent, and otherwise falls back to a shared hidden frame. When that fallback applies and a
 * source was given, the active window found by reflection is tried instead, with a warning if it
 * is no frame. The listener's centering and resizing settings are passed to every
 * DefaultMessageDialog it builds.
 */
package com.belsatro.util.swing.messaging.dialog;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.swing.messaging.Message;
import com.belsatro.util.swing.messaging.MessageEvent;
import com.belsatro.util.swing.messaging.MessageListener;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Ein einfacher Message-Listener, der {@link Message}s als modale Dialoge anzeigt.
 * 
 */
public class DefaultDialogMessageListener implements MessageListener
{
    private static final Logger logger = LoggerFactory.getLogger(DefaultDialogMessageListener.class);

    /**
     * Shared owner for dialogs whose event yields no usable frame; this code never shows it.
     */
    private static final JFrame PARENT = new JFrame();
    private static DefaultDialogMessageListener theInstance = null;

    /**
     * Holds only the five type strings that ignore accepts; adding one twice changes nothing.
     */
    private final Set<String> ignoredMessageTypes = new HashSet<String>();
    private boolean centerOnParent = false;
    private boolean resizable = true;

    private DefaultDialogMessageListener()
    {

    }

    public static DefaultDialogMessageListener getInstance()
    {
        // Created on the first call and handed out again on every later call.
        if (theInstance == null) theInstance = new DefaultDialogMessageListener();

        return theInstance;
    }

    /**
     * Diese Methode erzeugt einen MessageDialog.
     */
    public void displayMessage(final MessageEvent e)
    {
        final Message message = e.getMessage();
        String title = null;
        // Ignored types return before any dialog is built. Types outside the checks below, such as
        // "NOTICE", leave the title null.
        if (ignoredMessageTypes.contains(message.getType())) return;
        if (message.getType().equals("DISPLAY") || message.getType().equals("CONFIRM")) {
            title = DefaultTextResources.getString("common.hint");
        } else if (message.getType().equals("CHOICE")) {
            title = DefaultTextResources.getString("common.question");
        } else if (message.getType().equals("INPUT") || message.getType().equals("HIDDEN_INPUT")) {
            title = DefaultTextResources.getString("common.input");
        }
        //finde relevante Komponente
        Component parentComponent = null;
        // A source that is not a Component, or a null source, leaves parentComponent null.
        if (e.getSource() != null && e.getSource() instanceof Component) {
            parentComponent = SwingUtilities.getRoot((Component) e.getSource());
        }
        // A message raised from inside a dialog is owned by that dialog's parent, so the dialog
        // never becomes the owner and the check below looks for a Frame.
        if (parentComponent != null && parentComponent instanceof Dialog && parentComponent.getParent() != null) {
            parentComponent = parentComponent.getParent();
        }
        Frame frame = null;
        if (parentComponent != null && parentComponent instanceof Frame) {
            frame = (Frame) parentComponent;
        } else {
            frame = PARENT;
        }
        // Only reached with the hidden fallback frame and a non-null source; a null source keeps
        // the hidden frame and logs nothing.
        if (frame == PARENT && null != e.getSource()) {
            Window window = getActiveWindow();
            // A null active window, or one that is a dialog rather than a frame, keeps the hidden
            // frame and is only logged.
            if (null != window && window instanceof Frame) {
                frame = (Frame) window;
            }
            else {
                logger.warn("Warning, deprecated usage: inappropriate source (" + e.getSource() + ") "
                      + "specified for message [" + e.getMessage().getIdentifier() + "]: " + e.getMessage().getTitleText());
            }
        }
        // The dialog is modal, so setVisible blocks until it is disposed; by then the dialog has
        // written its results into the event's message result.
        final DefaultMessageDialog d = new DefaultMessageDialog(frame, title, e, isCenterOnParent(), isResizable());
        d.setVisible(true);
    }

    // ermittelt das aktive Fenster per Reflection über den KeyboardFocusManager (nur ab Java 1.5)
    private Window getActiveWindow()
    {
        // Stays null when the version check fails or any reflective call throws.
        Window window = null;
        boolean reflect = false;
        try {
            // Reads the major version, dropping a leading "1.": "1.5.0" gives 5 > 4, "17" and
            // "17.0.15" give 17. Any parse failure leaves reflection off.
            reflect = (Integer.parseInt(System.getProperty("java.version").replaceFirst("^1\\.", "").replaceAll("\\D.*", "")) > 4);
        } catch (Throwable ignore) { }
        if (reflect) {
            try {
                // The focus manager is looked up by name and invoked reflectively, and its active
                // window is read the same way.
                Class cls = Class.forName("java.awt.KeyboardFocusManager");
                Object manager = cls.getDeclaredMethod("getCurrentKeyboardFocusManager", (Class[]) null).invoke(cls, (Object[]) null);
                window = (Window) manager.getClass().getMethod("getActiveWindow", (Class[]) null).invoke(manager, (Object[]) null);
            } catch (Throwable ignore) { }
        }
        return window;
    }

    public boolean isCenterOnParent()
    {
        return centerOnParent;
    }

    public void setCenterOnParent(boolean centerOnParent)
    {
        this.centerOnParent = centerOnParent;
    }

    public void ignore(String type)
    {
        // Any other string, including a lowercase variant, is ignored without notice.
        if (type.equals("CHOICE")
            || type.equals("DISPLAY")
            || type.equals("CONFIRM")
            || type.equals("INPUT") 
            || type.equals("HIDDEN_INPUT")) {
            ignoredMessageTypes.add(type);
        }
    }

    public boolean isResizable()
    {
        return resizable;
    }

    public void setResizable(boolean resizable)
    {
        this.resizable = resizable;
    }
}

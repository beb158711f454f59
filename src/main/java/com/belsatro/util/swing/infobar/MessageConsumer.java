package com.belsatro.util.swing.infobar;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A message consumers handles {@link Message}s that are sent to it.
 * 
 */
public interface MessageConsumer {

  /**
   * A message that a {@link MessageConsumer} understands.
   * 
   * 
   */
  public static interface Message {

    /**
     * @return the id of this message
     */
    String getID();

    /**
     * @return the type of this message (e.g. ERROR)
     */
    String getType();

    /**
     * @return the message text of this message
     */
    String getMessage();

    /**
     * Every message has a constant priority value.
     * <p>
     * The actual priority values are defined by the specific message consumer.
     * Message consumer might simply sort a List<Message> by priority and
     * present the highest priority message to the user.
     * 
     * @return the priority of this message
     */
    int getPriority();

    /**
     * @return an icon associated with this message - may be NULL.
     */
    Icon getIcon();

    /**
     * Messages that have details may be clicked by users to get more
     * information.
     * <p>
     * Messages that don't have details should typically just be displayed in a
     * {@link javax.swing.JLabel}.
     * <p>
     * {@link #hasDetails()} must return TRUE for {@link #createDetailsView()}
     * to be called
     * 
     * @return TRUE if the message has details.
     */
    boolean hasDetails();

    /**
     * Returns a details view. The view may include e.g. a call stack of an
     * exception, an independent tab. It's up to the {@link MessageConsumer} to
     * display the view and handle events.
     * <p>
     * {@link #hasDetails()} must return TRUE for this method to be called.
     * 
     * @return a details view for this message. May return NULL.
     */
    JComponent createDetailsView();
  }

  /**
   * Handles the given message
   * 
   * @param message the message to handle
   */
  void handleMessage(Message message);

}

package com.belsatro.util.swing.infobar;

/**
 * A message consumer that shows one message at a time and keeps earlier messages in a bounded
 * history.
 */
public interface MessageWidget extends MessageConsumer {

  /**
   * @param depth the maximum number of messages kept in the history
   */
  void setHistoryDepth(int depth);

  /**
   * @return the maximum number of messages kept in the history
   */
  int getHistoryDepth();

  /**
   * Removes all messages from the history.
   */
  void clearHistory();

  /**
   * Returns the number of elements in the history, not counting the currently
   * displayed element.
   * 
   * @return the number of elements in the history
   */
  int getHistorySize();

}

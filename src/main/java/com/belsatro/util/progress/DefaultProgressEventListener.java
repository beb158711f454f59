package com.belsatro.util.progress;

/**
 * Basic ProgressEventListener that prints all the recieved Progress-Events as messages
 * to System.out. It is intended mainly as a base class.
 *
 */
public class DefaultProgressEventListener implements ProgressEventListener {
  /**
   * Prints one line per event. Subclasses override this without calling super, so they print
   * nothing here.
   */
  public void progressChanged(ProgressEvent e) {
    System.out.println("Status of " + e.getSource().getProgressSourceName() + " - " + e.getStatus());
  }
}

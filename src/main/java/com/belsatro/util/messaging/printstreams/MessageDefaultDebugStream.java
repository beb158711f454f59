package com.belsatro.util.messaging.printstreams;

import com.belsatro.util.swing.messaging.MessageEvent;

  /**
   * Use class as MessageListener for debug messages, which should be
   * displayed to System.out as well
   */
  public class MessageDefaultDebugStream extends MessageStandardOut {
      
    /**
     * Doesn't display to System.err
     */
    public MessageDefaultDebugStream() {
    }
    
    /**
     * Displays a MessageEvent with DEBUG as Keycondition to getPrintStream()
     *
     * @param e the MessageEvent to display
     */
    public void displayMessage(MessageEvent e) {
      // Writes a "DEBUG" line before the message block. When no stream is set, nothing at all is
      // written, because the superclass checks too.
      if (getPrintStream() != null) {
        getPrintStream().println("DEBUG");
      }
      super.displayMessage(e);
    }
  }

package com.belsatro.util.messaging.printstreams;

import com.belsatro.util.swing.messaging.MessageEvent;

  /**
   * Use class as MessageListener to display messages on System.err.
   * Use only for messages of severity ERROR.
   */
  public class MessageDefaultErrorStream extends MessageStandardErr {
      
    /**
     * use as MessageListener on Messages of severity ERROR only!!
     */
    public MessageDefaultErrorStream() {
    }
    
    /**
     * Displays a MessageEvent, only if it is of severity ERROR 
     * and with ERROR as Keycondition to getPrintStream()
     *
     * @param e the MessageEvent to display
     */
    public void displayMessage(MessageEvent e) {
      if ("ERROR".equals(e.getMessage().getSeverity())) {
        // The "ERROR" header line precedes the message block that MessagePrintStream writes.
        if (getPrintStream() != null) {
          getPrintStream().println("ERROR");
        }
        super.displayMessage(e);
      }
    }
  }

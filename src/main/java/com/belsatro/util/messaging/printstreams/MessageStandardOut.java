package com.belsatro.util.messaging.printstreams;

  /**
   * Use class as MessageListener, if messages should 
   * be displayed on System.out
   */
  public class MessageStandardOut extends MessagePrintStream {
      
    /**
     * always displays MessageEvent to System.out
     */
    MessageStandardOut() {
      // Captures System.out as it is at construction, so a later System.setOut does not redirect
      // this listener.
      super(System.out);
    }
  }

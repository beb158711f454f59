package com.belsatro.util.messaging.printstreams;

  /**
   * Use class as MessageListener, if messages should 
   * be displayed on System.err
   */
  public class MessageStandardErr extends MessagePrintStream {
    /**
     * always displays MessageEvent to System.err
     */
    MessageStandardErr() {
      // Captures System.err as it is at construction, so a later System.setErr does not redirect
      // this listener.
      super(System.err);
    }
  }

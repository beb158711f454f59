package com.belsatro.util.messaging.printstreams;

import com.belsatro.util.swing.messaging.Message;
import com.belsatro.util.swing.messaging.MessageEvent;
import com.belsatro.util.swing.messaging.MessageListener;

import java.io.PrintStream;

  /**
   * A very naive implementation of <CODE>MessageListener</CODE> class.
   * Outputs the content of the message to a valid 
   * <CODE>PrintStream</CODE>
   *
   * @see com.belsatro.util.messaging.MessageManager
   */
  public class MessagePrintStream implements MessageListener {
    
    /**
     * While this is null, displayMessage writes nothing. setPrintStream(null) therefore mutes the
     * listener.
     */
    private PrintStream aStream = null;
      
    /**
     * Creates a <CODE>MessagePrintStream</CODE> with the valid PrintStream
     *
     * @param validStream does not work if PrintStream is not valid 
     * (not <CODE>null</CODE>)
     */
    MessagePrintStream(PrintStream validStream) {
      // Package-private: only classes in this package, such as MessageStandardOut and
      // MessageStandardErr, create instances.
      this.setPrintStream(validStream);
    }
      
    /**
     * Displays the content of the Message to
     * <CODE>getPrintStream</CODE>
     *
     * @param e the MessageEvent to display
     */
    public void displayMessage(MessageEvent e) {
      Message messageToDisplay = e.getMessage();
      // Events without a message are dropped silently. Each message is written as five lines:
      // title, body, details, source and a blank separator.
      if ((messageToDisplay != null) && (this.getPrintStream() != null)) {
        this.getPrintStream().println("Title: " + messageToDisplay.getTitleText());
        this.getPrintStream().println("Body: " + messageToDisplay.getBodyText());
        this.getPrintStream().println("Details: " + messageToDisplay.getDetailsText());
        this.getPrintStream().println("Source: " + e.getSource().toString());
        this.getPrintStream().println();
      }
    }
   //----------------------------------------------------------
   // G E T T E R   /   S E T T E R
   //----------------------------------------------------------
    
    /**
     * Gets the current PrintStream
     * 
     * @return the currently set PrintStream
     */
    public PrintStream getPrintStream() {
      return this.aStream;
    }
  
    /**
     * sets the current PrintStream
     * 
     * @param aStream the new PrintStream
     */
    public void setPrintStream(PrintStream aStream) {
      this.aStream = aStream;
    }

  //----------------------------------------------------------
  // G A R B A G E   C O L L E C T I O N
  //----------------------------------------------------------
      
    /**
     * Sets the current PrintStream reference to null
     */
    protected void finalize() throws Throwable {
      // Only the reference is dropped; the stream itself is not closed, which matters for
      // System.out and System.err.
      if (this.getPrintStream() != null) {
        this.setPrintStream(null);
      }
      super.finalize();
    }
  }

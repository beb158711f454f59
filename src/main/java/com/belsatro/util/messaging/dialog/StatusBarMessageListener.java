package com.belsatro.util.messaging.dialog;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.swing.messaging.Message;
import com.belsatro.util.swing.messaging.MessageEvent;
import com.belsatro.util.swing.messaging.MessageListener;

import javax.swing.JTextField;

/**
 * <p>A message listener for display of short messages in a status bar.</p>
 */
public class StatusBarMessageListener implements MessageListener {
  private static final Logger log = LoggerFactory.getLogger(StatusBarMessageListener.class);

  private JTextField textField;

  /**
   * In milliseconds: the status text is cleared 5 s after the most recent DISPLAY message.
   */
  private static final int CLEANUP_INVERVAL = 5000;
  
  private Thread cleaner;

  /**
   * Provide the component on which the messages should be displayed.
   * 
   * @param statusTextField The status bar text field.
   */
  public StatusBarMessageListener(JTextField statusTextField) {
    textField = statusTextField;
  }

  /**
   * @see com.belsatro.util.swing.messaging.MessageListener#displayMessage(com.belsatro.util.swing.messaging.MessageEvent)
   */
  public void displayMessage(MessageEvent e) {
    Message message = e.getMessage();
    
    // Every other type is ignored. A message whose type is null throws a NullPointerException
    // here.
    if (!message.getType().equals("DISPLAY")) {
      // only DISPLAY messages are shown in the status bar
      return;
    }
    
    // reset the cleaning thread...
    if (cleaner != null && cleaner.isAlive()) {
      // ...if it's already running
      cleaner.interrupt();
      try {
        // The interrupted cleaner returns without clearing. The bounded join lets a cleaner that
        // was already clearing finish before the new text is set, and never blocks longer than 500
        // ms.
        cleaner.join(500);
      } catch (InterruptedException ie) {
      }
    }
    // and start a new one
    textField.setText(e.getMessage().getTitleText());
    textField.validate(); // better don't wait for Swing to repaint now as the cleaner thread might interrupt this.
    
    cleaner = new StatusBarCleaner();
    // As a daemon, a pending cleaner does not keep the JVM alive.
    cleaner.setDaemon(true);
    cleaner.start();
  }
  
  private class StatusBarCleaner extends Thread {
    StatusBarCleaner() {
      super("Status bar cleaner");
    }
    
    public void run() {
      try {
        try {
          // An interrupt means a newer message replaced the text, so the cleaner exits without
          // clearing it.
          Thread.sleep(CLEANUP_INVERVAL);
        } catch(InterruptedException ie) {
          // Exit
          return;
        }
        try {
          textField.setText("");
        } catch (Throwable t) {
          log.error("Couldn't clean status text.", t);
        }
      } catch (ThreadDeath td) {
        log.error("Status bar cleaner thread died.", td);
      }
    }
  }
}

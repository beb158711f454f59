/*
 * Checks that a StatusBarMessageListener writes the title of a DISPLAY message into its text
 * field, leaves the field alone for a message of another kind, and empties the field later.
 */
package com.belsatro.util.messaging.dialog;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;

import com.belsatro.util.swing.messaging.DefaultMessageFactory;
import com.belsatro.util.swing.messaging.MessageFactory;
import com.belsatro.util.swing.messaging.MessageManager;
import com.belsatro.util.swing.messaging.SwingTestSupport;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** DISPLAY messages in a status bar text field, cleared after a while. */
public class StatusBarMessageListenerTest {

  private MessageFactory factory;

  @Before
  public void setUp() {
    SwingTestSupport.resetMessaging();
    factory = new DefaultMessageFactory(SwingTestSupport.TEST_BUNDLE);
    MessageManager.addMessageFactory(factory);
  }

  @After
  public void tearDown() {
    SwingTestSupport.resetMessaging();
    MessageManager.removeMessageFactory(factory);
  }

  @Test(timeout = 30000)
  public void displayMessagesAreShownAndClearedLater() throws Exception {
    JTextField statusBar = onEdt(() -> new JTextField(30));
    MessageManager.addMessageListener(new StatusBarMessageListener(statusBar));

    MessageManager.displayMessage(null, "greeting", "Welt", 1);
    // The arguments "Welt" and 1 give the title "Hallo Welt", which is read through onEdt.
    assertEquals("Hallo Welt", onEdt(() -> statusBar.getText()));

    // Only DISPLAY messages go to the status bar.
    MessageManager.displayMessage(null, "askName");
    // askName is not a DISPLAY message, so the field still shows the earlier title.
    assertEquals("Hallo Welt", onEdt(() -> statusBar.getText()));

    long shown = System.currentTimeMillis();
    // The loop polls every 100 ms and stops as soon as the field is empty or after 15 s; if
    // clearing takes longer, the assertion below fails.
    while (!"".equals(onEdt(() -> statusBar.getText())) && System.currentTimeMillis() - shown < 15000) {
      Thread.sleep(100);
    }
    assertEquals("", onEdt(() -> statusBar.getText()));
  }
}

package com.belsatro.util.swing.messaging;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;

/**
 * Joins the test bundle and a dialog listener to a clean MessageManager for each test, with a
 * thread to show messages from: a modal dialog blocks its caller.
 */
public abstract class DialogMessagingFixture {

  private MessageFactory factory;
  protected ExecutorService caller;

  /** The listener that shows the messages of the test. */
  protected abstract MessageListener dialogListener();

  @Before
  public void joinMessaging() {
    SwingTestSupport.resetMessaging();
    factory = new DefaultMessageFactory(SwingTestSupport.TEST_BUNDLE);
    MessageManager.addMessageFactory(factory);
    // Added after resetMessaging, which would otherwise take this listener off again.
    MessageManager.addMessageListener(dialogListener());
    caller = Executors.newSingleThreadExecutor();
  }

  @After
  public void leaveMessaging() throws Exception {
    // Interrupts a caller thread still waiting before its windows are disposed.
    caller.shutdownNow();
    SwingTestSupport.disposeAllWindows();
    SwingTestSupport.resetMessaging();
    MessageManager.removeMessageFactory(factory);
  }
}

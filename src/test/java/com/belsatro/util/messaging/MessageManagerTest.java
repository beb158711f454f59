/*
 * Checks that the MessageManager of this package works with the listener and factory types of
 * com.belsatro.util.swing.messaging. A listener added here receives the message built by a factory
 * that is registered on the swing MessageManager. The result the listener fills in is the same
 * object that displayMessage returns. Each test resets messaging and adds the factory in setUp,
 * then resets and removes the factory in tearDown.
 */
package com.belsatro.util.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.belsatro.util.messaging.printstreams.MessageDefaultErrorStream;
import com.belsatro.util.swing.messaging.DefaultMessageFactory;
import com.belsatro.util.swing.messaging.MessageEvent;
import com.belsatro.util.swing.messaging.MessageFactory;
import com.belsatro.util.swing.messaging.MessageListener;
import com.belsatro.util.swing.messaging.MessageResult;
import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The MessageManager of this package works on the joined types: it takes the listeners of
 * com.belsatro.util.swing.messaging and sees the factories registered there.
 */
public class MessageManagerTest {

  private MessageFactory factory;

  @Before
  public void setUp() {
    SwingTestSupport.resetMessaging();
    factory = new DefaultMessageFactory(SwingTestSupport.TEST_BUNDLE);
    // The factory goes to the swing MessageManager while the test talks to this package's manager;
    // that split is what the test checks.
    com.belsatro.util.swing.messaging.MessageManager.addMessageFactory(factory);
  }

  @After
  public void tearDown() {
    SwingTestSupport.resetMessaging();
    // The factory is removed after the reset, so other test classes do not get its messages.
    com.belsatro.util.swing.messaging.MessageManager.removeMessageFactory(factory);
  }

  @Test
  public void itAcceptsTheListenersItIsHandedAndDeliversToThem() {
    List<MessageEvent> received = new ArrayList<MessageEvent>();
    MessageListener listener = e -> {
      received.add(e);
      e.getMessageResult().addResult(MessageResult.BOOLEAN_DECISION, Boolean.TRUE);
    };
    MessageManager.addMessageListener(listener);
    MessageManager.addDefaultErrorStream();
    assertEquals(1, MessageManager.getListenerCount(MessageDefaultErrorStream.class));
    // There are two entries: the test listener and the single default error stream.
    assertEquals(2, MessageManager.getListenerList().size());

    // The arguments "Welt" and 5 fill the greeting, whose title is expected to be "Hallo Welt".
    MessageResult result = MessageManager.displayMessage(null, "greeting", new Object[] {"Welt", 5});

    assertEquals(1, received.size());
    assertEquals("Hallo Welt", received.get(0).getMessage().getTitleText());
    assertSame(received.get(0).getMessageResult(), result);
    // The TRUE that the listener wrote reaches the caller through the shared result.
    assertEquals(Boolean.TRUE, result.get(MessageResult.BOOLEAN_DECISION));
  }
}

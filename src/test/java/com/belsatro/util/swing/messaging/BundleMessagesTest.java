/*
 * Tests message texts taken from the test bundle through a DefaultMessageFactory registered with
 * MessageManager. Placeholders are filled in title and body. A throwable becomes the details text.
 * An unknown key gives a fallback message. The forced displayMessage overload works as the first
 * call on a manager that does not exist yet. Each test first clears the shared messaging state,
 * registers the factory, and removes it again afterwards.
 */
package com.belsatro.util.swing.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Message texts from a .properties bundle. */
public class BundleMessagesTest {

  private MessageFactory factory;

  @Before
  public void registerBundle() {
    // Clears listeners and preference stores of both message managers, so nothing left by another
    // test takes part.
    SwingTestSupport.resetMessaging();
    factory = new DefaultMessageFactory(SwingTestSupport.TEST_BUNDLE);
    MessageManager.addMessageFactory(factory);
  }

  @After
  public void unregisterBundle() {
    // MessageManager is shared, so the factory must not outlive this test.
    MessageManager.removeMessageFactory(factory);
  }

  @Test
  public void argumentsFillThePlaceholdersOfTitleAndBody() {
    // "Welt" and 3 fill the placeholders; no throwable is given.
    Message m = MessageManager.getMessage("greeting", new Object[] {"Welt", 3}, null);

    assertEquals("greeting", m.getIdentifier());
    assertEquals(Message.DISPLAY, m.getType());
    assertEquals(Message.INFO, m.getSeverity());
    assertEquals("Hallo Welt", m.getTitleText());
    assertEquals("Sie haben 3 neue Nachrichten.", m.getBodyText());
    // Without a throwable, the details text comes from the bundle.
    assertEquals("Keine weiteren Angaben", m.getDetailsText());
    assertEquals("OK", m.getControlLabels()[0]);
  }

  @Test
  public void aThrowableBecomesTheDetails() {
    Message m = MessageManager.getMessage("loadFailed", new Object[] {"daten.csv"}, new IOException("Datei fehlt"));

    assertEquals(Message.ERROR, m.getSeverity());
    assertEquals("Die Datei daten.csv konnte nicht geladen werden.", m.getBodyText());
    // The details start with the throwable's own text, followed by its stack trace.
    assertTrue(m.getDetailsText(), m.getDetailsText().startsWith("java.io.IOException: Datei fehlt"));
    // The exception was made in this test, so a frame of this class appears in the trace.
    assertTrue(m.getDetailsText(), m.getDetailsText().contains("\tat " + getClass().getName()));
  }

  @Test
  public void anUnknownKeyGivesTheNotFoundMessage() {
    // Null arguments are allowed; the key alone decides the result.
    Message m = MessageManager.getMessage("noSuchMessage", null, null);

    assertEquals("Message Resource not found!", m.getTitleText());
    assertEquals("Key: noSuchMessage", m.getBodyText());
  }

  @Test
  public void theForcedOverloadMayBeTheManagersFirstCall() throws Exception {
    // Clears the static singleton by reflection, so the next call has to create the manager.
    Field instance = MessageManager.class.getDeclaredField("theInstance");
    instance.setAccessible(true);
    // A static field, so the target object is null.
    instance.set(null, null);

    // Nobody listens to a manager made by this call, so there is no result, but no failure either.
    assertNull(MessageManager.displayMessage(null, "greeting", null, true));
  }
}

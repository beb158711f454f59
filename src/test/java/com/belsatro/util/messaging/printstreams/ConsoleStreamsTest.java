/*
 * Checks the default console streams of MessageManager. Before each stream is created, System.err
 * and System.out are swapped for byte buffers, and both are restored after every test. The error
 * stream must print error messages only, as an "ERROR" line followed by "Title:" and "Body:"
 * lines, and a second add must not register it twice. The debug stream prints every message to
 * System.out under a "DEBUG" line.
 */
package com.belsatro.util.messaging.printstreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.swing.messaging.DefaultMessageFactory;
import com.belsatro.util.swing.messaging.MessageFactory;
import com.belsatro.util.swing.messaging.MessageManager;
import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The default console streams of MessageManager. */
public class ConsoleStreamsTest {

  private MessageFactory factory;
  private PrintStream originalErr;
  private PrintStream originalOut;
  private final ByteArrayOutputStream err = new ByteArrayOutputStream();
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  @Before
  public void setUp() {
    SwingTestSupport.resetMessaging();
    factory = new DefaultMessageFactory(SwingTestSupport.TEST_BUNDLE);
    MessageManager.addMessageFactory(factory);
    originalErr = System.err;
    originalOut = System.out;
    // The streams take System.err and System.out as they are when they are created.
    System.setErr(new PrintStream(err, true));
    System.setOut(new PrintStream(out, true));
  }

  @After
  public void tearDown() {
    // The real console is restored first, so the reset and later tests print to it again.
    System.setErr(originalErr);
    System.setOut(originalOut);
    SwingTestSupport.resetMessaging();
    MessageManager.removeMessageFactory(factory);
  }

  @Test
  public void theErrorStreamPrintsErrorMessagesOnly() {
    MessageManager.addDefaultErrorStream();
    // The second add does nothing: the count below stays at 1.
    MessageManager.addDefaultErrorStream();
    assertEquals(1, MessageManager.getListenerCount(MessageDefaultErrorStream.class));

    MessageManager.displayMessage(null, "greeting", "Welt", 2);
    MessageManager.displayMessage(null, "loadFailed", "daten.csv");

    String printed = err.toString();
    assertTrue(printed, printed.startsWith("ERROR" + System.lineSeparator() + "Title: Laden fehlgeschlagen"));
    assertTrue(printed, printed.contains("Body: Die Datei daten.csv konnte nicht geladen werden."));
    // The greeting is not an error message, so no line containing "Hallo" appears.
    assertFalse(printed, printed.contains("Hallo"));
    // The error stream writes nothing to System.out.
    assertEquals("", out.toString());
  }

  @Test
  public void theDebugStreamPrintsEveryMessage() {
    MessageManager.addDefaultDebugStream();

    MessageManager.displayMessage(null, "greeting", "Welt", 2);
    MessageManager.displayMessage(null, "loadFailed", "daten.csv");

    String printed = out.toString();
    assertTrue(printed, printed.startsWith("DEBUG" + System.lineSeparator() + "Title: Hallo Welt"));
    // The arguments "Welt" and 2 fill the body text.
    assertTrue(printed, printed.contains("Body: Sie haben 2 neue Nachrichten."));
    assertTrue(printed, printed.contains("DEBUG" + System.lineSeparator() + "Title: Laden fehlgeschlagen"));
    // The debug stream writes nothing to System.err.
    assertEquals("", err.toString());
  }
}

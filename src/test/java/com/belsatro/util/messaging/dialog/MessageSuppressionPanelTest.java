/*
 * Follows a message through suppression. The user ticks the dialog's checkbox and confirms, and
 * the MessageManager then reports the message as suppressed and stores a preference for it. After
 * that, a normal display returns null, while a forced display still shows the dialog. The
 * MessageSuppressionPanel lists the message unticked, and ticking it lifts the suppression so the
 * next display shows the dialog again.
 */
package com.belsatro.util.messaging.dialog;

import static com.belsatro.util.swing.messaging.SwingTestSupport.awaitWindow;
import static com.belsatro.util.swing.messaging.SwingTestSupport.click;
import static com.belsatro.util.swing.messaging.SwingTestSupport.find;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.preferences.PreferenceStore;
import com.belsatro.util.swing.messaging.DialogMessagingFixture;
import com.belsatro.util.swing.messaging.MessageListener;
import com.belsatro.util.swing.messaging.MessageManager;
import com.belsatro.util.swing.messaging.MessageResult;
import com.belsatro.util.swing.messaging.SwingTestSupport;
import com.belsatro.util.swing.messaging.dialog.DefaultDialogMessageListener;
import com.belsatro.util.swing.messaging.dialog.DefaultMessageDialog;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;

import org.junit.Before;
import org.junit.Test;

/**
 * "Don't show again" through the dialog's checkbox, seen and lifted again in the
 * MessageSuppressionPanel.
 */
public class MessageSuppressionPanelTest extends DialogMessagingFixture {

  private PreferenceStore store;

  @Override
  protected MessageListener dialogListener() {
    return DefaultDialogMessageListener.getInstance();
  }

  @Before
  public void setStore() {
    // Each test gets a new store over in-memory preferences, so a suppression does not carry over
    // into another test.
    store = new PreferenceStore(SwingTestSupport.memoryPreferences());
    MessageManager.setPreferenceStore(store);
  }

  @Test(timeout = 60000)
  public void aSuppressedMessageIsListedAndCanBeLifted() throws Exception {
    // The user ticks "don't show again" and confirms.
    Future<MessageResult> answer = caller.submit(() -> MessageManager.displayMessage(null, "tipOfTheDay"));
    DefaultMessageDialog d = awaitWindow(DefaultMessageDialog.class, 10000);
    click(d, "Diese Meldung nicht mehr anzeigen");
    click(d, "OK");
    // Clicking OK gives YES_AFFIRMED.
    assertEquals(MessageResult.YES_AFFIRMED, answer.get(10, TimeUnit.SECONDS).get(MessageResult.YES_NO_CANCEL_DECISION));

    assertTrue(MessageManager.isMessageSuppressed("tipOfTheDay"));
    // The stored key is "suppressedMessage." followed by the message key, and its value is true.
    assertTrue(store.getPreferenceAsBoolean("suppressedMessage.tipOfTheDay", false));
    // Shown again, it does not reach the dialog.
    assertNull(MessageManager.displayMessage(null, "tipOfTheDay"));

    // A forced display still shows it.
    Future<MessageResult> forced = caller.submit(
        () -> MessageManager.displayMessage(null, "tipOfTheDay", (Throwable) null, true));
    // The cast to Throwable selects the overload that takes a throwable and a force flag; with the
    // flag true, the dialog appears despite the suppression.
    DefaultMessageDialog again = awaitWindow(DefaultMessageDialog.class, 10000);
    click(again, "OK");
    assertEquals(MessageResult.YES_AFFIRMED, forced.get(10, TimeUnit.SECONDS).get(MessageResult.YES_NO_CANCEL_DECISION));
    // The forced display leaves the suppression in place.
    assertTrue(MessageManager.isMessageSuppressed("tipOfTheDay"));

    // The panel lists the message by its description, unticked while suppressed.
    MessageSuppressionPanel panel = onEdt(() -> new MessageSuppressionPanel());
    // The entry's text is the message's description rather than its key, and it is unticked while
    // the message is suppressed.
    JCheckBox entry = find(panel, JCheckBox.class, c -> true);
    assertEquals("Tipp des Tages beim Start", entry.getText());
    assertFalse(entry.isSelected());

    // Ticking it lifts the suppression, and the message is shown again.
    onEdt(() -> entry.doClick(0));
    // Clicking the entry lifts the suppression at once.
    assertFalse(MessageManager.isMessageSuppressed("tipOfTheDay"));
    Future<MessageResult> shownAgain = caller.submit(() -> MessageManager.displayMessage(null, "tipOfTheDay"));
    click(awaitWindow(DefaultMessageDialog.class, 10000), "OK");
    // OK also sets BOOLEAN_DECISION to TRUE.
    assertEquals(Boolean.TRUE, shownAgain.get(10, TimeUnit.SECONDS).get(MessageResult.BOOLEAN_DECISION));
  }
}

/*
 * Checks that this package's dialog listener, handed to the fixture, shows a message displayed
 * through the swing MessageManager and reports the button the user chose. The message is displayed
 * from the fixture's caller executor, while the test thread finds the dialog and clicks it.
 */
package com.belsatro.util.messaging.dialog;

import static com.belsatro.util.swing.messaging.SwingTestSupport.awaitWindow;
import static com.belsatro.util.swing.messaging.SwingTestSupport.click;
import static org.junit.Assert.assertEquals;

import com.belsatro.util.swing.messaging.DialogMessagingFixture;
import com.belsatro.util.swing.messaging.MessageListener;
import com.belsatro.util.swing.messaging.MessageManager;
import com.belsatro.util.swing.messaging.MessageResult;
import com.belsatro.util.swing.messaging.dialog.DefaultMessageDialog;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The dialog listener of this package shows messages of the joined MessageManager as well. */
public class DefaultDialogMessageListenerTest extends DialogMessagingFixture {

  @Override
  protected MessageListener dialogListener() {
    return DefaultDialogMessageListener.getInstance();
  }

  @Test(timeout = 60000)
  public void aChoiceIsAnsweredInItsDialog() throws Exception {
    // The display runs on caller, so the test thread stays free to find and answer the dialog; the
    // future is read only after the click.
    Future<MessageResult> answer = caller.submit(() -> MessageManager.displayMessage(null, "saveChanges", "Bericht.txt"));
    DefaultMessageDialog d = awaitWindow(DefaultMessageDialog.class, 10000);
    assertEquals("Frage", d.getTitle());
    click(d, "Nein");

    MessageResult result = answer.get(10, TimeUnit.SECONDS);
    // Clicking "Nein" gives NO_AFFIRMED for the three-way decision and FALSE for the boolean one.
    assertEquals(MessageResult.NO_AFFIRMED, result.get(MessageResult.YES_NO_CANCEL_DECISION));
    assertEquals(Boolean.FALSE, result.get(MessageResult.BOOLEAN_DECISION));
  }
}

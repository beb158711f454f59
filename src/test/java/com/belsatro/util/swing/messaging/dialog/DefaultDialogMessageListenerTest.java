/*
 * Each test shows one bundled message as a modal DefaultMessageDialog, acts on it the way a user
 * would, and checks the MessageResult that comes back. MessageManager.displayMessage is submitted
 * to the fixture's caller, and the test thread waits for the window. It then reads the window's
 * title, text areas and buttons, and clicks a button to close it. Future.get with a timeout then
 * returns the result, or fails the test if the blocked call never returns. Component reads and
 * writes go through onEdt, so Swing state is touched only on the event thread.
 */
package com.belsatro.util.swing.messaging.dialog;

import static com.belsatro.util.swing.messaging.SwingTestSupport.awaitDisposed;
import static com.belsatro.util.swing.messaging.SwingTestSupport.awaitWindow;
import static com.belsatro.util.swing.messaging.SwingTestSupport.button;
import static com.belsatro.util.swing.messaging.SwingTestSupport.click;
import static com.belsatro.util.swing.messaging.SwingTestSupport.find;
import static com.belsatro.util.swing.messaging.SwingTestSupport.findAll;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.swing.messaging.DialogMessagingFixture;
import com.belsatro.util.swing.messaging.Message;
import com.belsatro.util.swing.messaging.MessageListener;
import com.belsatro.util.swing.messaging.MessageManager;
import com.belsatro.util.swing.messaging.MessageResult;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Messages from a bundle shown as modal dialogs through MessageManager and
 * DefaultDialogMessageListener; the test presses the buttons as a user would.
 */
public class DefaultDialogMessageListenerTest extends DialogMessagingFixture {

  /**
   * Supplies the shared singleton as the listener that every dialog in this class goes through.
   */
  @Override
  protected MessageListener dialogListener() {
    return DefaultDialogMessageListener.getInstance();
  }

  /** The modal dialog blocks its caller, so the message is shown from another thread. */
  private Future<MessageResult> display(Callable<MessageResult> call) {
    return caller.submit(call);
  }

  /**
   * Joins the text of every JTextArea in the dialog, read on the event thread, so the contains
   * checks match wherever the message text was placed.
   */
  private static String texts(DefaultMessageDialog d) throws Exception {
    StringBuilder all = new StringBuilder();
    for (JTextArea area : onEdt(() -> findAll(d, JTextArea.class))) {
      all.append(area.getText());
    }
    return all.toString();
  }

  /**
   * Runs the saveChanges message once with "Bericht.txt" as its argument and answers it with
   * buttonText. It then checks both result keys; for example, "Abbrechen" must give
   * CANCEL_AFFIRMED and Boolean.FALSE. Waiting for disposal means the next call in the same test
   * starts with no dialog of this class still open.
   */
  private void answerChoice(String buttonText, String decision, Boolean booleanDecision) throws Exception {
    Future<MessageResult> answer = display(() -> MessageManager.displayMessage(null, "saveChanges", "Bericht.txt"));
    DefaultMessageDialog d = awaitWindow(DefaultMessageDialog.class, 10000);
    assertEquals("Frage", d.getTitle());
    assertTrue(texts(d), texts(d).contains("Das Dokument Bericht.txt wurde ge\u00e4ndert."));
    // The returned buttons are not used; these lookups only check that all three labels are
    // present.
    button(d, "Ja");
    button(d, "Nein");
    button(d, "Abbrechen");

    click(d, buttonText);

    MessageResult result = answer.get(10, TimeUnit.SECONDS);
    assertEquals(decision, result.get(MessageResult.YES_NO_CANCEL_DECISION));
    assertEquals(booleanDecision, result.get(MessageResult.BOOLEAN_DECISION));
    awaitDisposed(d, 5000);
  }

  /**
   * The three answers run one after another in a single test, so each earlier dialog must have
   * closed before the next appears.
   */
  @Test(timeout = 60000)
  public void theChosenButtonIsTheAnswer() throws Exception {
    answerChoice("Ja", MessageResult.YES_AFFIRMED, Boolean.TRUE);
    answerChoice("Nein", MessageResult.NO_AFFIRMED, Boolean.FALSE);
    answerChoice("Abbrechen", MessageResult.CANCEL_AFFIRMED, Boolean.FALSE);
  }

  /**
   * Each mnemonic is the first letter of the German label: J, N and A.
   */
  @Test(timeout = 60000)
  public void theButtonsLettersAreTheirMnemonics() throws Exception {
    Future<MessageResult> answer = display(() -> MessageManager.displayMessage(null, "saveChanges", "Bericht.txt"));
    DefaultMessageDialog d = awaitWindow(DefaultMessageDialog.class, 10000);
    assertEquals(KeyEvent.VK_J, button(d, "Ja").getMnemonic());
    assertEquals(KeyEvent.VK_N, button(d, "Nein").getMnemonic());
    assertEquals(KeyEvent.VK_A, button(d, "Abbrechen").getMnemonic());

    // Pressing a button ends the modal call, so the caller thread does not stay blocked after the
    // test.
    click(d, "Ja");
    assertEquals(MessageResult.YES_AFFIRMED, answer.get(10, TimeUnit.SECONDS).get(MessageResult.YES_NO_CANCEL_DECISION));
  }

  /**
   * The type is a fresh String equal to Message.CONFIRM, so it only matches if the type is
   * compared by content and not by identity. Even with three labels given, the dialog must show a
   * single button.
   */
  @Test(timeout = 60000)
  public void aConfirmTypeMadeAtRunTimeShowsOnlyTheOkButton() throws Exception {
    Message confirm = new Message("goOn", new String(Message.CONFIRM), Message.INFO, "Weiter?", "Fortfahren?", null, null,
        new String[] {"OK", "Nein", "Abbrechen"});
    Future<MessageResult> answer = display(() -> MessageManager.displayMessage(null, confirm));
    DefaultMessageDialog d = awaitWindow(DefaultMessageDialog.class, 10000);
    assertEquals(1, onEdt(() -> findAll(d, JButton.class)).size());

    click(d, "OK");
    assertEquals(MessageResult.YES_AFFIRMED, answer.get(10, TimeUnit.SECONDS).get(MessageResult.YES_NO_CANCEL_DECISION));
  }

  @Test(timeout = 60000)
  public void anInputMessageReturnsTheTypedText() throws Exception {
    Future<MessageResult> answer = display(() -> MessageManager.displayMessage(null, "askName"));
    DefaultMessageDialog d = awaitWindow(DefaultMessageDialog.class, 10000);
    assertEquals("Eingabe", d.getTitle());
    JTextField input = find(d, JTextField.class, f -> true);
    // Text is set on the event thread because the field belongs to a shown Swing window.
    onEdt(() -> input.setText("Erika Mustermann"));
    click(d, "OK");

    MessageResult result = answer.get(10, TimeUnit.SECONDS);
    assertEquals("Erika Mustermann", result.get(MessageResult.STANDARD_INPUT_STRING));
    assertEquals(MessageResult.YES_AFFIRMED, result.get(MessageResult.YES_NO_CANCEL_DECISION));
  }

  @Test(timeout = 60000)
  public void aHiddenInputMessageReturnsTheTypedText() throws Exception {
    Future<MessageResult> answer = display(() -> MessageManager.displayMessage(null, "askPassword"));
    DefaultMessageDialog d = awaitWindow(DefaultMessageDialog.class, 10000);
    assertEquals("Eingabe", d.getTitle());
    JPasswordField input = find(d, JPasswordField.class, f -> true);
    onEdt(() -> input.setText("geheim"));
    click(d, "OK");

    MessageResult result = answer.get(10, TimeUnit.SECONDS);
    assertEquals("geheim", result.get(MessageResult.STANDARD_INPUT_STRING));
    assertEquals(Boolean.TRUE, result.get(MessageResult.BOOLEAN_DECISION));
  }

  @Test(timeout = 60000)
  public void aDTypedIntoTheInputLeavesTheDetailsClosed() throws Exception {
    Future<MessageResult> answer = display(() -> MessageManager.displayMessage(null, "askName", new IOException("Datei fehlt")));
    DefaultMessageDialog d = awaitWindow(DefaultMessageDialog.class, 10000);
    JTextField input = find(d, JTextField.class, f -> true);
    onEdt(() -> {
      input.setText("");
      input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_D, 'd'));
      input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'd'));
    });
    button(d, ">> Details");

    click(d, "OK");
    assertEquals("d", answer.get(10, TimeUnit.SECONDS).get(MessageResult.STANDARD_INPUT_STRING));
  }

  @Test(timeout = 60000)
  public void theDetailsButtonShowsTheStackTrace() throws Exception {
    IOException cause = new IOException("Datei fehlt");
    Future<MessageResult> answer = display(() -> MessageManager.displayMessage(null, "loadFailed", cause, "daten.csv"));
    DefaultMessageDialog d = awaitWindow(DefaultMessageDialog.class, 10000);
    assertEquals("Hinweis", d.getTitle());
    assertTrue(texts(d), texts(d).contains("Die Datei daten.csv konnte nicht geladen werden."));
    assertTrue(texts(d), !texts(d).contains("java.io.IOException"));

    click(d, ">> Details");

    JTextArea details = find(d, JTextArea.class, a -> a.getText().contains("java.io.IOException: Datei fehlt"));
    assertTrue(details.getText(), details.getText().contains("\tat " + getClass().getName()));
    button(d, "<< Details");

    click(d, "OK");
    assertEquals(MessageResult.YES_AFFIRMED, answer.get(10, TimeUnit.SECONDS).get(MessageResult.YES_NO_CANCEL_DECISION));
  }
}

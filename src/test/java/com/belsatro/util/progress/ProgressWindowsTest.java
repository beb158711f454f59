/*
 * Checks each progress view against a TestSource: the blue line frame, DefaultProgressDialog,
 * ProgressAndStatusBar, SharedProgressAndStatusBar and DefaultProgressEventListener. The test
 * thread creates a view, finds the window it opens by title, label or content pane, and then
 * changes the source's note, value, status or cancel state, or finishes it. It then checks that
 * the view followed. On cancel or finish, windows are disposed, bars are cleared and the source
 * disappears from the ProgressManager. The @After method disposes any window a failed test left
 * open.
 */
package com.belsatro.util.progress;

import static com.belsatro.util.swing.messaging.SwingTestSupport.awaitDisposed;
import static com.belsatro.util.swing.messaging.SwingTestSupport.awaitWindow;
import static com.belsatro.util.swing.messaging.SwingTestSupport.button;
import static com.belsatro.util.swing.messaging.SwingTestSupport.click;
import static com.belsatro.util.swing.messaging.SwingTestSupport.find;
import static com.belsatro.util.swing.messaging.SwingTestSupport.findAll;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.junit.After;
import org.junit.Test;

/**
 * The progress windows and bars follow their source and close or clear when it
 * ends. They are created off the event dispatch thread, as a running job creates them.
 */
public class ProgressWindowsTest {

  @After
  public void closeWindows() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  /**
   * The frame is found by its title, which in these tests is the source's name.
   */
  private static JFrame blueLineFrame(String title) throws Exception {
    return awaitWindow(JFrame.class, f -> title.equals(f.getTitle()), 10000);
  }

  @Test(timeout = 60000)
  public void theBlueLineWindowShowsBarNoteAndCancelAndClosesOnCancel() throws Exception {
    TestSource source = new TestSource("Datenimport", true, 0, 10, 0, "Lese Datei");
    // The constructor alone opens the frame, so no reference is kept.
    new BlueLineProgressEventListener(source);

    JFrame frame = blueLineFrame("Datenimport");
    find(frame, BlueLineProgressEventListener.BlueLineProgressBar.class, b -> true);
    find(frame, JLabel.class, l -> "Lese Datei".equals(l.getText()));
    // This source passes true as its second argument and its frame has an Abbrechen button; the
    // next test passes false, and its frame has no button at all.
    button(frame, "Abbrechen");

    source.getProgress().setNote("Pr\u00fcfe Zeilen");
    source.getProgress().setValue(5);
    // The new note replaces the label text.
    find(frame, JLabel.class, l -> "Pr\u00fcfe Zeilen".equals(l.getText()));

    click(frame, "Abbrechen");
    // Clicking Abbrechen cancels the source exactly once.
    assertEquals(1, source.cancelCalls);
    awaitDisposed(frame, 5000);
    // After the cancel, the source is no longer registered, so the frame's listener has been
    // removed.
    assertNull(ProgressManager.getInstance().getProgressSource("Datenimport"));
  }

  @Test(timeout = 60000)
  public void theBlueLineWindowAndAProgressDialogBothCloseWhenTheSourceFinishes() throws Exception {
    TestSource source = new TestSource("Berechnung", false, 1, 10, 1, "Rechne");
    new BlueLineProgressEventListener(source);
    JFrame frame = blueLineFrame("Berechnung");
    assertTrue(onEdt(() -> findAll(frame, JButton.class)).isEmpty());

    new DefaultProgressDialog(source, "Bitte warten");
    JDialog dialog = awaitWindow(JDialog.class,
        d -> !findAll(d, JLabel.class).isEmpty() && "Bitte warten".equals(findAll(d, JLabel.class).get(0).getText()), 10000);
    // The dialog shows the Progress's own bar instance, not a copy.
    assertSame(source.getProgress().getProgressBar(), find(dialog, JProgressBar.class, b -> true));
    assertSame(source, ProgressManager.getInstance().getProgressSource("Berechnung"));

    source.getProgress().setValue(6);
    // With a range of 1 to 10, value 6 gives (6 - 1) / 9 ≈ 0.556, which the bar shows as "56%".
    assertEquals("56%", source.getProgress().getProgressBar().getString());

    // A single finish closes both the frame and the dialog.
    source.finish();
    awaitDisposed(frame, 5000);
    awaitDisposed(dialog, 5000);
  }

  @Test(timeout = 60000)
  public void theProgressDialogCancelsItsSource() throws Exception {
    TestSource source = new TestSource("Export", true, 0, 4, 0, "Schreibe");
    new DefaultProgressDialog(source, "Export l\u00e4uft");
    JDialog dialog = awaitWindow(JDialog.class,
        d -> !findAll(d, JLabel.class).isEmpty() && "Export l\u00e4uft".equals(findAll(d, JLabel.class).get(0).getText()), 10000);

    source.getProgress().setNote("Schreibe Kopf");
    find(dialog, JLabel.class, l -> "Schreibe Kopf".equals(l.getText()));

    click(dialog, "Abbrechen");
    // Clicking Abbrechen in the dialog cancels the source exactly once.
    assertEquals(1, source.cancelCalls);
    awaitDisposed(dialog, 5000);
  }

  @Test(timeout = 60000)
  public void theProgressAndStatusBarClosesItsDialogWhenTheSourceFinishes() throws Exception {
    TestSource source = new TestSource("Sicherung", false, 0, 10, 0, "Sichere Daten");
    ProgressAndStatusBar bar = new ProgressAndStatusBar(source);
    // The dialog is the one whose content pane is the bar itself.
    JDialog dialog = awaitWindow(JDialog.class, d -> d.getContentPane() == bar, 10000);
    JLabel note = find(bar, JLabel.class, l -> true);
    assertEquals("Sichere Daten", note.getText());
    // The bar's progress bar shares the source's model.
    find(bar, JProgressBar.class, b -> b.getModel() == source.getProgress().getModel());

    source.getProgress().setNote("Sichere Bilder");
    // The note label follows the source; it is read through onEdt.
    assertEquals("Sichere Bilder", onEdt(() -> note.getText()));

    source.finish();
    awaitDisposed(dialog, 5000);
    // After finish, the note is emptied and the source is no longer registered.
    assertEquals("", onEdt(() -> note.getText()));
    assertNull(ProgressManager.getInstance().getProgressSource("Sicherung"));
  }

  @Test(timeout = 60000)
  public void theSharedBarShowsTheSourceAndIsClearedWhenItFinishes() throws Exception {
    TestSource source = new TestSource("Abgleich", false, 0, 10, 0, "Gleiche ab");
    new SharedProgressAndStatusBar(source);
    // getRepresentation is static and returns the one shared panel.
    JPanel pane = SharedProgressAndStatusBar.getRepresentation();
    JProgressBar shown = find(pane, JProgressBar.class, b -> true);
    assertSame(source.getProgress().getModel(), shown.getModel());

    source.getProgress().setValue(3);
    // The source's note becomes the panel's tool tip.
    assertEquals("Gleiche ab", pane.getToolTipText());
    assertEquals(3, shown.getValue());

    source.finish();
    // Finishing the source removes every component from the shared panel.
    assertEquals(0, onEdt(() -> pane.getComponentCount()).intValue());
    assertNull(ProgressManager.getInstance().getProgressSource("Abgleich"));
  }

  @Test
  public void theDefaultListenerPrintsStatusLines() {
    TestSource source = new TestSource("Bericht", false, 0, 3, 0, "");
    DefaultProgressEventListener listener = new DefaultProgressEventListener();
    // This listener receives status changes only.
    ProgressManager.getInstance().addProgressEventListener(listener, source, ProgressEvent.TYPE_STATUS_CHANGED);
    PrintStream original = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // System.out is swapped just for the two status changes; the finally block restores it and
    // removes the listener even if a step fails.
    System.setOut(new PrintStream(out, true));
    try {
      source.getProgress().setStatus(ProgressSource.STATUS_IN_PROGRESS);
      source.finish();
    } finally {
      System.setOut(original);
      ProgressManager.getInstance().removeProgressEventListener(listener);
    }
    // Each status change prints one line, "Status of" followed by the source name, " - " and the
    // status.
    assertEquals("Status of Bericht - inProgress" + System.lineSeparator()
        + "Status of Bericht - finished" + System.lineSeparator(), out.toString());
  }
}

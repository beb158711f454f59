/*
 * Runs the example application end to end. It opens the example frame, waits for a frame that has
 * a menu bar, and checks the tree's row count and the warning shown in the info bar. It then
 * clicks the first item of the first menu and expects a message dialog, which it closes with OK.
 */
package com.belsatro.util.example;

import static com.belsatro.util.swing.messaging.SwingTestSupport.awaitWindow;
import static com.belsatro.util.swing.messaging.SwingTestSupport.click;
import static com.belsatro.util.swing.messaging.SwingTestSupport.find;
import static com.belsatro.util.swing.messaging.SwingTestSupport.findAll;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.belsatro.util.swing.infobar.RollingMessagePanel;
import com.belsatro.util.swing.infobar.RollingMessagePanelTest;
import com.belsatro.util.swing.messaging.SwingTestSupport;
import com.belsatro.util.swing.messaging.dialog.DefaultMessageDialog;

/** The example opens its window; the tree and the info bar show their content, the menu item its message. */
public class ExampleTest {

  @After
  public void tearDown() throws Exception {
    // Windows and messaging are reset after each test, so a later test cannot find this frame or
    // dialog by mistake.
    SwingTestSupport.disposeAllWindows();
    SwingTestSupport.resetMessaging();
  }

  @Test(timeout = 60000)
  public void exampleWindowShowsTreeInfoBarAndMessage() throws Exception {
    onEdt(Example::showFrame);
    JFrame frame = awaitWindow(JFrame.class, f -> f.getJMenuBar() != null, 10000);
    // The tree must have 13 rows once the frame is found, and the count is read through onEdt.
    assertEquals(13, (int) onEdt(() -> find(frame, JTree.class, t -> true).getRowCount()));
    RollingMessagePanel infoBar = find(frame, RollingMessagePanel.class, p -> true);
    // The info bar's text may come later, so await polls until one of its buttons carries the
    // warning.
    RollingMessagePanelTest.await(() -> findAll(infoBar, AbstractButton.class).stream()
        .anyMatch(b -> b.getText().equals("Das Beispiel zeigt eine Warnung in der Infoleiste.")));

    JMenuItem info = onEdt(() -> frame.getJMenuBar().getMenu(0).getItem(0));
    // The click is queued instead of awaited, so the test thread goes on to wait for the dialog
    // that the click opens.
    SwingUtilities.invokeLater(info::doClick);
    DefaultMessageDialog dialog = awaitWindow(DefaultMessageDialog.class, 10000);
    find(dialog, JTextArea.class, a -> a.getText().startsWith("Dieses Fenster zeigt Men"));
    click(dialog, "OK");
  }
}

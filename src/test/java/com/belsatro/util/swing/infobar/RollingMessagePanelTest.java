/*
 * Checks RollingMessagePanel and the bridge that forwards qualified log events into it. Panels are
 * shown in real frames, and every check polls the Swing state on the event dispatch thread,
 * because new text rolls in over time. The checks cover grouping of repeats by ID, the history
 * popup and details dialog, the clear button, logging thresholds, and how repeats act while text
 * is still rolling in or messages still wait.
 */
package com.belsatro.util.swing.infobar;

import static com.belsatro.util.swing.messaging.SwingTestSupport.awaitWindow;
import static com.belsatro.util.swing.messaging.SwingTestSupport.click;
import static com.belsatro.util.swing.messaging.SwingTestSupport.find;
import static com.belsatro.util.swing.messaging.SwingTestSupport.findAll;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.log.Level;
import com.belsatro.util.log.config.LoggingConfiguration;
import com.belsatro.util.log.qualified.QualifiedLogEvent;
import com.belsatro.util.log.qualified.QualifiedLogger;
import com.belsatro.util.swing.Hyperlink;
import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.After;
import org.junit.Test;

/**
 * The rolling message panel of the info bar and the bridge from qualified logging.
 */
public class RollingMessagePanelTest {

  /**
   * The text of the button that opens the history popup; click finds the button by this text.
   */
  private static final String MORE = "Weitere Meldungen";

  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  public static void await(Callable<Boolean> condition) throws Exception {
    // Polls the condition on the event dispatch thread every 20 ms and fails once 5 seconds have
    // passed.
    long end = System.currentTimeMillis() + 5000;
    while (!onEdt(condition)) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("condition not met in time");
      Thread.sleep(20);
    }
  }

  static RollingMessagePanel show(RollingMessagePanel panel) throws Exception {
    onEdt(() -> {
      JFrame frame = new JFrame("messages");
      frame.add(panel);
      frame.setSize(400, 60);
      frame.setVisible(true);
    });
    return panel;
  }

  /**
   * Messages with the same ID count as repeats of one another.
   */
  static SimpleMessage message(String id, String text, Level level) {
    SimpleMessage m = new SimpleMessage(text, level);
    m.setID(id);
    return m;
  }

  /** Waits until the panel shows this text, once it has rolled in. */
  static void assertShown(String expected, RollingMessagePanel panel) throws Exception {
    AbstractButton text = textPanel(panel);
    await(() -> expected.equals(text.getText()));
  }

  static AbstractButton textPanel(RollingMessagePanel panel) throws Exception {
    // Returns the first MessageTextPanel inside the panel.
    return find(panel, RollingMessagePanel.MessageTextPanel.class, c -> true);
  }

  static List<JPopupMenu> popups() throws Exception {
    return onEdt(() -> {
      List<JPopupMenu> found = new ArrayList<JPopupMenu>();
      // Collects the popups that are showing in any window, on the event dispatch thread.
      for (Window w : Window.getWindows())
        for (JPopupMenu p : findAll(w, JPopupMenu.class))
          if (p.isShowing())
            found.add(p);
      return found;
    });
  }

  static List<String> texts(ListModel model) {
    List<String> texts = new ArrayList<String>();
    for (int i = 0; i < model.getSize(); i++)
      texts.add(((MessageConsumer.Message) model.getElementAt(i)).getMessage());
    return texts;
  }

  @Test
  public void rollingMessagePanelTakesSimpleMessages() throws Exception {
    RollingMessagePanel flyout = show(RollingMessagePanel.createForFlyout());
    flyout.handleMessage(message("a", "first", Level.INFO));
    AbstractButton first = textPanel(flyout);
    // The flyout panel shows its text right away, so no waiting is needed here, unlike on the
    // status bar.
    assertEquals("first", onEdt(() -> first.getText()));

    RollingMessagePanel panel = show(RollingMessagePanel.createForStatusBar());
    panel.handleMessage(message("info", "saved", Level.INFO));
    assertShown("saved", panel);
    SimpleMessage error = message("err", "disk full", Level.ERROR);
    error.setThrowable(new IllegalStateException("no space"));
    panel.handleMessage(error);
    panel.handleMessage(message("warn", "slow disk", Level.WARNING));
    // The later warning does not take the place of the shown error.
    assertShown("disk full", panel);
    panel.handleMessage(message("err", "disk full", Level.ERROR));
    // A second message with the error's ID adds a count to the shown text instead of a new entry.
    // The history holds saved and slow disk, so its size is 2.
    assertShown("disk full (2x)", panel);
    assertEquals(2, panel.getHistorySize());

    click(panel, MORE);
    JPopupMenu popup = popups().get(0);
    JList list = find(popup, JList.class, c -> true);
    // The history lists the newest entry first.
    assertEquals(List.of("slow disk", "saved"), onEdt(() -> texts(list.getModel())));
    onEdt(() -> popup.setVisible(false));

    AbstractButton text = textPanel(panel);
    onEdt(() -> text.doClick(0));
    JDialog details = awaitWindow(JDialog.class, d -> "Details zur Meldung".equals(d.getTitle()), 5000);
    // The details dialog lists two entries.
    assertEquals(2, find(details, JList.class, c -> true).getModel().getSize());
    click(details, "OK");
    assertFalse(onEdt(() -> details.isShowing()));

    // The clear button is the only button with an icon that is not a Hyperlink.
    AbstractButton clear = find(panel, AbstractButton.class, b -> b.getIcon() != null && !(b instanceof Hyperlink));
    onEdt(() -> clear.doClick(0));
    // Clearing empties the text and hides the clear button.
    assertEquals("", onEdt(() -> text.getText()));
    assertFalse(onEdt(() -> clear.isVisible()));
  }

  @Test
  public void qualifiedLoggingBridgeForwardsWarningsAndWorse() throws Exception {
    RollingMessagePanel panel = show(RollingMessagePanel.createForStatusBar());
    LoggingConfiguration configuration = new LoggingConfiguration();
    QualifiedLoggingBridge bridge = QualifiedLoggingBridge.install(configuration, panel);
    // With an ERROR threshold, only the error is forwarded; nothing went to the history, so its
    // size is 0.
    bridge.setThreshold(Level.ERROR);
    QualifiedLogger logger = new QualifiedLogger("db", configuration);
    logger.info("connected");
    logger.warn("slow query");
    logger.error("connection lost");
    assertShown("connection lost", panel);
    assertEquals(0, panel.getHistorySize());
    bridge.setThreshold(Level.WARNING);
    logger.warn("retrying");
    // Once the threshold is lowered, the warning from the same logger counts as a repeat of the
    // shown error, so the text gains "(2x)" instead of showing "retrying".
    assertShown("connection lost (2x)", panel);
    // An event fired straight into the configuration is forwarded too. It takes the place of the
    // shown message, which moves to the history, so the size becomes 1.
    configuration.fireQualifiedLogEvent(new QualifiedLogEvent("core", Level.FATAL, "out of memory", null));
    assertShown("out of memory", panel);
    assertEquals(1, panel.getHistorySize());
  }

  /** Messages on which no ID was set are no repeats of one another. */
  @Test
  public void messagesWithoutIDAreNotGrouped() throws Exception {
    RollingMessagePanel panel = show(RollingMessagePanel.createForStatusBar());
    panel.handleMessage(new SimpleMessage("saved", Level.INFO));
    panel.handleMessage(new SimpleMessage("disk full", Level.ERROR));
    assertShown("disk full", panel);
    // Without IDs the two messages are not grouped, so the error is shown and only saved is in the
    // history.
    assertEquals(1, panel.getHistorySize());
  }

  /** A repeat that arrives while the shown message rolls in leaves the text as one arriving after. */
  @Test
  public void repeatWhileRollingInLeavesTheTextAtRest() throws Exception {
    List<int[]> pixels = new ArrayList<int[]>();
    // Runs the same steps twice. The repeat arrives 100 ms after the error, while it still rolls
    // in, or after it has come to rest. The pixels of both runs must match.
    for (boolean rolling : new boolean[] { true, false }) {
      RollingMessagePanel panel = show(RollingMessagePanel.createForStatusBar());
      panel.handleMessage(message("info", "saved", Level.INFO));
      assertShown("saved", panel);
      panel.handleMessage(message("err", "disk full", Level.ERROR));
      if (rolling)
        Thread.sleep(100);
      else
        assertShown("disk full", panel);
      panel.handleMessage(message("err", "disk full", Level.ERROR));
      assertShown("disk full (2x)", panel);
      AbstractButton text = textPanel(panel);
      // Paints the text panel into an image and keeps its pixels for the final comparison.
      pixels.add(onEdt(() -> {
        BufferedImage image = new BufferedImage(text.getWidth(), text.getHeight(), BufferedImage.TYPE_INT_ARGB);
        text.paint(image.getGraphics());
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
      }));
    }
    assertArrayEquals(pixels.get(0), pixels.get(1));
  }

  /** Messages waiting to roll in before a repeat of the newest one are not rolled in after it. */
  @Test
  public void repeatWhileMessagesWaitDropsTheWaitingOnes() throws Exception {
    RollingMessagePanel panel = show(RollingMessagePanel.createForStatusBar());
    panel.handleMessage(message("info", "saved", Level.INFO));
    assertShown("saved", panel);
    // All three are handled in one event-queue task, so opened and loaded are both waiting when
    // the repeat of loaded arrives.
    onEdt(() -> {
      panel.handleMessage(message("open", "opened", Level.INFO));
      panel.handleMessage(message("load", "loaded", Level.INFO));
      panel.handleMessage(message("load", "loaded", Level.INFO));
    });
    assertShown("loaded (2x)", panel);
    AbstractButton text = textPanel(panel);
    List<Object> shown = new ArrayList<Object>();
    // Records every text change from here on, so a late roll-in of a dropped message would show
    // up.
    onEdt(() -> text.addPropertyChangeListener(AbstractButton.TEXT_CHANGED_PROPERTY, e -> shown.add(e.getNewValue())));
    panel.handleMessage(message("close", "closed", Level.INFO));
    assertShown("closed", panel);
    // Only closed appears, so opened was not rolled in after the repeat.
    assertEquals(List.of("closed"), onEdt(() -> new ArrayList<Object>(shown)));
  }

  /** The history list reports changes at its own indices, and the chevron closes the open popup. */
  @Test
  public void historyListEventsAndPopupToggle() throws Exception {
    RollingMessagePanel panel = show(RollingMessagePanel.createForStatusBar());
    panel.handleMessage(message("e", "error", Level.ERROR));
    panel.handleMessage(message("w", "warning", Level.WARNING));
    // The error is shown and the warning goes to the history at index 0.
    assertShown("error", panel);
    click(panel, MORE);
    assertEquals(1, popups().size());
    ListModel model = find(popups().get(0), JList.class, c -> true).getModel();
    List<int[]> events = new ArrayList<int[]>();
    model.addListDataListener(new ListDataListener() {
      public void intervalAdded(ListDataEvent e) {
        events.add(new int[] { e.getType(), e.getIndex0(), e.getIndex1() });
      }

      public void intervalRemoved(ListDataEvent e) {
        intervalAdded(e);
      }

      public void contentsChanged(ListDataEvent e) {
        intervalAdded(e);
      }
    });
    panel.handleMessage(message("w", "warning", Level.WARNING));
    panel.handleMessage(message("i", "info", Level.INFO));
    await(() -> events.size() == 2);
    // The repeat of the warning updates its entry in place at index 0, and info is added at index
    // 1.
    assertArrayEquals(new int[] { ListDataEvent.CONTENTS_CHANGED, 0, 0 }, events.get(0));
    assertArrayEquals(new int[] { ListDataEvent.INTERVAL_ADDED, 1, 1 }, events.get(1));
    assertEquals(List.of("warning (2x)", "info"), onEdt(() -> texts(model)));

    click(panel, MORE);
    // A second click on the same button closes the open popup instead of opening another.
    assertTrue(popups().isEmpty());
  }
}

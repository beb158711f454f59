/*
 * Tests TGASwingUtil's dispatch methods, SwingWorkerAdapter, PendingOperations, ActionInterceptor,
 * ActionOnDoubleClick and PopupMenuLauncher. Latches, flags and a shared log list are checked from
 * the test thread to see whether the work reached the EDT. edtHelpers calls dispatch twice: once
 * in the default mode and once after setActive(true). Its finally block destroys, deactivates and
 * re-initialises TGASwingUtil so later tests start in the default mode.
 */
package com.belsatro.util.swing;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class EdtHelpersTest {

  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  /** Runs each TGASwingUtil entry from this thread and checks that the work lands on the EDT. */
  private static void dispatch() throws Exception {
    // The latch counts down only if the task runs on the EDT, so a 5-second timeout shows the task
    // ran elsewhere or not at all.
    CountDownLatch later = new CountDownLatch(1);
    TGASwingUtil.invokeLater(() -> {
      if (SwingUtilities.isEventDispatchThread())
        later.countDown();
    });
    assertTrue(later.await(5, TimeUnit.SECONDS));
    boolean[] ran = new boolean[1];
    // invokeAndWait returns null when the task completes normally, and returns the thrown
    // exception itself, not rethrowing it, when the task fails.
    assertNull(TGASwingUtil.invokeAndWait(() -> ran[0] = TGASwingUtil.isEventDispatchThread()));
    assertTrue(ran[0]);
    IllegalStateException failure = new IllegalStateException("fails");
    assertSame(failure, TGASwingUtil.invokeAndWait(() -> {
      throw failure;
    }));
    assertEquals(Boolean.TRUE, TGASwingUtil.callNow(() -> SwingUtilities.isEventDispatchThread()));
    try {
      // A checked exception from callNow reaches the caller as a RuntimeException whose cause is
      // the original exception.
      TGASwingUtil.callNow(() -> {
        throw new java.io.IOException("checked");
      });
      fail();
    } catch (RuntimeException e) {
      assertEquals("checked", e.getCause().getMessage());
    }
    // callLater returns a future; get waits up to 5 seconds for the value computed on the EDT.
    assertEquals("later", TGASwingUtil.callLater(() -> SwingUtilities.isEventDispatchThread() ? "later" : "off")
        .get(5, TimeUnit.SECONDS));
    assertFalse(TGASwingUtil.isEventDispatchThread());
  }

  /** Fault: on the EDT, without worker threads, a call for another thread group threw an Error. */
  @Test
  public void callOnTheEdtForAnotherThreadGroupRunsInline() throws Exception {
    ThreadGroup other = new ThreadGroup("other");
    // From the EDT, a call for a different thread group still runs and returns its value.
    assertEquals("ran", onEdt(() -> TGASwingUtil.callNow(other, () -> "ran")));
  }

  /** TGASwingUtil with and without worker threads, and the small EDT helpers. */
  @Test
  public void edtHelpers() throws Exception {
    dispatch();
    TGASwingUtil.setActive(true);
    try {
      dispatch();
    } finally {
      TGASwingUtil.destroy();
      TGASwingUtil.setActive(false);
      TGASwingUtil.init();
    }
    TGASwingUtil.main(new String[0]);

    List<String> log = new ArrayList<String>();
    CountDownLatch worked = new CountDownLatch(1);
    SwingWorkerAdapter adapter = new SwingWorkerAdapter() {
      protected void performWork() {
        log.add("work on EDT " + SwingUtilities.isEventDispatchThread());
        worked.countDown();
      }
    };
    // run works asynchronously, so the latch waits for it; runNow has finished when it returns, so
    // both log entries are present afterwards.
    adapter.run();
    assertTrue(worked.await(5, TimeUnit.SECONDS));
    adapter.runNow();
    assertEquals(List.of("work on EDT true", "work on EDT true"), log);

    PendingOperations pending = PendingOperations.getInstance("edt test");
    // The same name returns the same instance.
    assertSame(pending, PendingOperations.getInstance("edt test"));
    // Two starts of "load" need two finishes: after one finish the operation is still pending, and
    // after the second nothing is pending.
    pending.started("load");
    pending.started("load");
    pending.finished("load");
    assertTrue(pending.isPending("load"));
    pending.finished("load");
    assertFalse(pending.isPending());

    log.clear();
    AbstractAction action = new AbstractAction("act") {
      public void actionPerformed(ActionEvent e) {
        log.add(e.getActionCommand());
      }
    };
    ActionInterceptor interceptor = new ActionInterceptor("intercepted", action) {
      public void actionPerformed(ActionEvent e) {
        log.add("before");
        super.actionPerformed(e);
      }
    };
    JPopupMenu[] launched = new JPopupMenu[1];
    onEdt(() -> {
      JLabel label = new JLabel("target");
      JFrame f = new JFrame();
      f.add(label);
      f.pack();
      f.setVisible(true);
      ActionOnDoubleClick doubleClick = ActionOnDoubleClick.install(label, interceptor);
      // Clicks with counts 1 and 2 are sent; only the double click reaches the interceptor, which
      // logs "before" and then the command "2-click". The double click after uninstall logs
      // nothing.
      for (int clicks = 1; clicks <= 2; clicks++)
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, clicks, false, MouseEvent.BUTTON1));
      doubleClick.uninstall();
      label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 2, false, MouseEvent.BUTTON1));

      label.addMouseListener(new PopupMenuLauncher() {
        protected void populateContextMenu(JPopupMenu popupMenu) {
          popupMenu.add("context item");
          launched[0] = popupMenu;
        }
      });
      // A right-button press flagged as a popup trigger makes the launcher fill and show its menu,
      // which populateContextMenu records.
      label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, true, MouseEvent.BUTTON3));
      assertTrue(launched[0].isVisible());
    });
    assertEquals(List.of("before", "2-click"), log);
  }
}

/*
 * Tests the SDI view manager, which shows each view as a top-level window. It looks views up by ID
 * and by content, saves their geometry into a StateMemento that can be read as a map or as a DOM
 * node, and restores that geometry into the same manager or a new one. Views are opened through a
 * helper that waits until the display is idle. Every test ends by disposing all windows.
 */
package com.belsatro.util.swing.internal.workspace.swing.sdi;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.swing.internal.workspace.StateMemento;
import com.belsatro.util.swing.internal.workspace.ViewID;
import com.belsatro.util.swing.internal.workspace.swing.SwingView;
import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Node;

/**
 * Framed views that the SDI view manager opens, finds, persists, restores and closes.
 */
public class SDIViewManagerTest {

  /**
   * Without this, frames left open by one test would still be showing in the next.
   */
  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
  }

  /**
   * Reads on the EDT; the cast holds because the tests treat every view of this manager as a
   * Window.
   */
  static Rectangle bounds(SwingView view) throws Exception {
    return onEdt(() -> ((Window) view).getBounds());
  }

  /**
   * Creates and fills a primary view on the EDT, then waits so that later setBounds calls are not
   * undone.
   */
  static SwingView open(SDIViewManager manager, String contentID) throws Exception {
    SwingView view = onEdt(() -> {
      SwingView v = manager.createPrimaryView(contentID);
      v.setContent(new JLabel(contentID));
      return v;
    });
    // The display reports where it showed the frame; bounds set before that report are undone.
    new Robot().waitForIdle();
    return view;
  }

  @Test
  public void sdiViewManagerOpensPersistsRestoresAndClosesViews() throws Exception {
    SDIViewManager manager = new SDIViewManager();
    SwingView editor = open(manager, "editor");
    SwingView console = onEdt(() -> {
      SwingView view = manager.createSecondaryView("console");
      view.setContent(new JLabel("console"));
      return view;
    });
    assertTrue(onEdt(() -> ((Window) editor).isShowing() && ((Window) console).isShowing()));
    // Lookup by ID must return the very instance that was created, for primary and secondary views
    // alike.
    assertSame(editor, manager.getView(editor.getID()));
    assertSame(console, manager.getView(console.getID()));
    // The search by content ID matches editor only, not the console view.
    assertEquals(List.of(editor), manager.findViews("editor"));

    // Partly left of and above the screen, as on a second monitor.
    Rectangle place = new Rectangle(-40, -30, 320, 240);
    onEdt(() -> ((Window) editor).setBounds(place));
    StateMemento memento = onEdt(() -> manager.persistState());
    Map<String, String> map = memento.toMap();
    Node dom = memento.toDOM();
    // The key joins content ID and view number. The value starts with x, y, width and height, and
    // the negative coordinates are kept as they are.
    assertEquals("-40,-30,320,240:0", map.get("editor:0"));

    // Moves the frame elsewhere, so restoreState has to put it back on the open view.
    onEdt(() -> ((Window) editor).setBounds(0, 0, 100, 100));
    onEdt(() -> manager.restoreState(memento));
    assertEquals(place, bounds(editor));

    onEdt(() -> editor.close());
    // No longer displayable means close disposed the frame.
    assertFalse(onEdt(() -> ((Window) editor).isDisplayable()));

    // Both forms were taken from one memento before the close; each is restored into a fresh
    // manager that has no open views.
    for (Object state : new Object[] { map, dom }) {
      SDIViewManager restored = new SDIViewManager();
      onEdt(() -> {
        if (state instanceof Map)
          restored.restoreState(map);
        else
          restored.restoreState(dom);
      });
      // The restored geometry is applied to a view opened after the restore.
      SwingView again = open(restored, "editor");
      assertEquals(place, bounds(again));
      assertTrue(onEdt(() -> ((Window) again).isShowing()));
    }
  }

  /** A view opened after one of the same content was closed takes its number and its geometry. */
  @Test
  public void aClosedViewFreesItsIDAndLeavesItsGeometry() throws Exception {
    SDIViewManager manager = new SDIViewManager();
    SwingView editor = open(manager, "editor");
    Rectangle place = new Rectangle(30, 40, 320, 240);
    onEdt(() -> ((Window) editor).setBounds(place));
    onEdt(() -> editor.close());

    SwingView again = open(manager, "editor");
    // Number 0 is free again after the close, so the new view gets it.
    assertEquals(new ViewID("editor", 0), again.getID());
    assertEquals(place, bounds(again));
    // The closed view is no longer found by content ID.
    assertEquals(List.of(again), manager.findViews("editor"));
  }

  /** The close button of the frame's title bar closes the view as close() does. */
  @Test
  public void theTitleBarCloseClosesTheView() throws Exception {
    SDIViewManager manager = new SDIViewManager();
    SwingView editor = open(manager, "editor");
    Rectangle place = new Rectangle(30, 40, 320, 240);
    onEdt(() -> ((Window) editor).setBounds(place));
    // Sends the event a title-bar close button would send, instead of calling close().
    onEdt(() -> ((Window) editor).dispatchEvent(new WindowEvent((Window) editor, WindowEvent.WINDOW_CLOSING)));

    assertFalse(onEdt(() -> ((Window) editor).isDisplayable()));
    // The memento for the closed view's ID still holds its last bounds.
    assertEquals(place, manager.getStateMemento(editor.getID()).getBounds());
    assertTrue(manager.findViews("editor").isEmpty());
  }
}

/*
 * Checks that AbstractGeometryFrame subclasses store their bounds and extended state under keys
 * built from the frame type, restore them into a new frame of that type, and keep a list of open
 * frames. Tests that need storage install an in-memory Preferences node. tearDown resets the store
 * to null and closes all windows, so no geometry carries from one test to the next.
 */
package com.belsatro.util.swing;

import static com.belsatro.util.swing.messaging.SwingTestSupport.memoryPreferences;
import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belsatro.util.preferences.PreferenceStore;
import com.belsatro.util.swing.messaging.SwingTestSupport;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class GeometryFramesTest {

  /**
   * The frame type "test" produces keys such as window.test.position.x; restoredState stays -1
   * until setExtendedState is called.
   */
  static class TestFrame extends AbstractPropertyGeometryFrame {
    int restoredState = -1;

    TestFrame() {
      super("geometry");
    }

    public String getFrameType() {
      return "test";
    }

    /** Xvfb has no window manager to maximize a frame, so the state handed over is noted here. */
    public void setExtendedState(int state) {
      restoredState = state;
      super.setExtendedState(state);
    }
  }

  @After
  public void tearDown() throws Exception {
    SwingTestSupport.disposeAllWindows();
    AbstractGeometryFrame.setPreferenceStore(null);
  }

  /** A frame saves its geometry when hidden and the next frame of its type opens with it. */
  @Test
  public void geometryFrames() throws Exception {
    // An in-memory node, so the stored values exist only for this test.
    Preferences node = memoryPreferences();
    AbstractGeometryFrame.setPreferenceStore(new PreferenceStore(node));
    onEdt(() -> {
      TestFrame first = new TestFrame();
      first.setVisible(true);
      TestFrame second = new TestFrame();
      second.setVisible(true);
      assertTrue(AbstractGeometryFrame.getActiveFrames().contains(first));
      // The frame shown last comes first in z-order.
      assertSame(second, AbstractGeometryFrame.getActiveFramesinZOrder().iterator().next());
      second.dispose();
      assertFalse(AbstractGeometryFrame.getActiveFrames().contains(second));
      first.setBounds(150, 160, 320, 240);
      // Hiding the frame writes its geometry and removes it from the active frames.
      first.setVisible(false);
      assertTrue(AbstractGeometryFrame.getActiveFrames().isEmpty());
    });
    assertEquals(150, node.getInt("window.test.position.x", 0));
    assertEquals(240, node.getInt("window.test.size.h", 0));
    // The frame was never maximized, so NORMAL is stored.
    assertEquals(Frame.NORMAL, node.getInt("window.test.extendedState", -1));

    onEdt(() -> {
      // The stored state has both the maximized and the iconified bits, but the restored frame
      // receives only MAXIMIZED_BOTH.
      node.putInt("window.test.extendedState", Frame.MAXIMIZED_BOTH | Frame.ICONIFIED);
      TestFrame again = new TestFrame();
      assertTrue(again.isGeometryRestored());
      // The bounds are restored by the constructor, before the frame is shown.
      assertEquals(new Rectangle(150, 160, 320, 240), again.getBounds());
      again.setVisible(true);
      assertEquals(Frame.MAXIMIZED_BOTH, again.restoredState);
    });
  }

  /** Fault: the frame packed to measure the frame insets was never disposed, so the program could not end. */
  @Test
  public void measuringTheInsetsLeavesNoFrameOpen() throws Exception {
    // Clears the static frameInsets cache through reflection so that the next constructor measures
    // the insets again.
    Field frameInsets = AbstractPropertyGeometryFrame.class.getDeclaredField("frameInsets");
    frameInsets.setAccessible(true);
    frameInsets.set(null, null);
    onEdt(() -> {
      List<Frame> before = displayableFrames();
      new TestFrame();
      // After a frame is built, the list of displayable frames must be the same as before.
      assertEquals(before, displayableFrames());
    });
  }

  private static List<Frame> displayableFrames() {
    List<Frame> frames = new ArrayList<Frame>();
    for (Frame f : Frame.getFrames())
      if (f.isDisplayable())
        frames.add(f);
    return frames;
  }

  /** Fault: the default location took the screen width for y as well. */
  @Test
  public void defaultLocationFollowsTheScreen() throws Exception {
    AbstractGeometryFrame.setPreferenceStore(new PreferenceStore(memoryPreferences()));
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // With an empty store the frame opens at a tenth of the screen size on each axis, for example
    // (192, 108) on a 1920 by 1080 screen.
    assertEquals(new Point(screen.width / 10, screen.height / 10), onEdt(() -> new TestFrame().getLocation()));
  }
}

/*
 * Installs three look-and-feel add-ons in turn on the event thread and checks the
 * DirectoryChooserUI default after each one. This shows whether an add-on's defaults are left
 * behind for the next one. The Metal add-on maps the key to the Windows chooser UI, while the
 * other two leave it unset.
 */
package com.belsatro.util.swing.plaf;

import static com.belsatro.util.swing.messaging.SwingTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.l2fprod.common.swing.plaf.LookAndFeelAddons;

import javax.swing.UIManager;

import org.junit.Test;

public class LookAndFeelAddonsTest {

  /** An add-on puts its defaults into the UIManager and the next one takes them out again. */
  @Test
  public void lookAndFeelAddons() throws Exception {
    onEdt(() -> {
      LookAndFeelAddons.setAddon(MotifLookAndFeelAddons.class);
      assertNull(UIManager.get("DirectoryChooserUI"));
      LookAndFeelAddons.setAddon(MetalLookAndFeelAddons.class);
      assertEquals("com.l2fprod.common.swing.plaf.windows.WindowsDirectoryChooserUI", UIManager.get("DirectoryChooserUI"));
      LookAndFeelAddons.setAddon(WindowsClassicLookAndFeelAddons.class);
      // The classic Windows add-on is read back as a WindowsLookAndFeelAddons. Because it adds no
      // chooser mapping, the Metal entry must be gone.
      assertTrue(LookAndFeelAddons.getAddon() instanceof WindowsLookAndFeelAddons);
      assertNull(UIManager.get("DirectoryChooserUI"));
      // Returning null makes the lambda value-returning, as a Callable.
      return null;
    });
  }
}

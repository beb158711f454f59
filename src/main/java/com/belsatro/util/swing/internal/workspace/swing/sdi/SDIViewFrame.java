/*
 * Each SDIViewFrame is one view shown as its own JFrame, created by an SDIViewGroup with an
 * instance number the group chose. On creation it takes any geometry the manager stored for its ID
 * and adds its context to the manager's context. Close stores its current geometry back in the
 * manager; dispose then detaches the context and removes the frame from its group. setContent
 * packs only frames without restored geometry, then shows them.
 */
package com.belsatro.util.swing.internal.workspace.swing.sdi;

import com.belsatro.util.swing.action.Context;
import com.belsatro.util.swing.internal.workspace.ViewID;
import com.belsatro.util.swing.internal.workspace.swing.SwingView;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;

class SDIViewFrame extends JFrame implements SwingView {

  private static final long serialVersionUID = 1L;
  private final SDIViewManager manager;
  private final SDIViewGroup group;
  private final ViewID id;
  /**
   * Set once geometry is restored, so setContent will not pack the frame.
   */
  private boolean stateInitialized;
  private final Context ctx;

  public SDIViewFrame(final SDIViewManager manager, final SDIViewGroup group,
      final String contentID, final int instanceNumber) {
    this.manager = manager;
    this.group = group;
    this.id = new ViewID(contentID, instanceNumber);

    // A stored memento exists when a view with the same content ID and number was closed earlier
    // or a state was restored, so a reopened view returns to its old place.
    final SDIFrameStateMemento mem = manager.getStateMemento(id);
    if (null != mem) {
      restoreGeometry(mem);
    }

    ctx = Context.install(getRootPane(), Context.Children.ALL,
        Context.Ancestors.PARENT_WITH_AGGREGATION);
    manager.getContext().addChildContext(ctx);
    // The title-bar close button closes the view through close(), as the library does.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent e) {
        close();
      }

      @Override
      public void windowGainedFocus(final WindowEvent e) {
        ctx.setActive(true);
      }

      @Override
      public void windowLostFocus(final WindowEvent e) {
        ctx.setActive(false);
      }
    });
    // Focus changes mark this frame's context active or inactive, so the focused frame's context
    // is the one set active.
    addWindowFocusListener(new WindowFocusListener() {
      public void windowLostFocus(final WindowEvent e) {
        ctx.setActive(false);
      }

      public void windowGainedFocus(final WindowEvent e) {
        ctx.setActive(true);
      }
    });
  }

  @Override
  public void dispose() {
    // The context is detached and the frame removed from its group before the window is released,
    // so findViews and createView stop counting this instance number.
    manager.getContext().removeChildContext(ctx);
    group.remove(this);
    super.dispose();
  }

  public ViewID getID() {
    return id;
  }

  public void setContent(final JComponent comp) {
    setContentPane(comp);

    // A restored frame keeps its stored bounds and is not packed here.
    if (!stateInitialized) {
      pack();
    }
    setVisible(true);
  }

  public void setIcon(final Image image) {
    super.setIconImage(image);
  }

  public void setIcon(final Icon ico) {
    // The icon is painted once into an ARGB image of its own size, since the frame takes images
    // rather than Icons; an icon with zero width or height makes BufferedImage throw
    // IllegalArgumentException.
    final BufferedImage image =
        new BufferedImage(ico.getIconWidth(), ico.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
    final Graphics g = image.createGraphics();
    ico.paintIcon(this, g, 0, 0);
    g.dispose();
    super.setIconImage(image);
  }
  
  public void setIcons(final List<Image> icons) {
    super.setIconImages(icons);
  }

  @Override
  public void close() {
    // Geometry is stored before dispose so the next view created with this ID opens with these
    // bounds.
    manager.storeState(id, getStateMemento());

    dispose();
  }

  public void focus() {
    toFront();
    requestFocus();
  }

  SDIFrameStateMemento getStateMemento() {
    return new SDIFrameStateMemento(getBounds(), getExtendedState());
  }

  void restoreGeometry(final SDIFrameStateMemento mem) {
    setBounds(mem.getBounds());
    setExtendedState(mem.getState());
    stateInitialized = true;
  }
}

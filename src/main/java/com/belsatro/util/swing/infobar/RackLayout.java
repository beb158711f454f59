package com.belsatro.util.swing.infobar;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BoxLayout;

/**
 * A box layout that stretches all components to fill the container across
 * the layout axis.
 * 
 */
public class RackLayout extends BoxLayout {

  private static final long serialVersionUID = 1L;
  private final int axis;

  public RackLayout(Container target, int axis) {
    super(target, axis);
    this.axis = axis;
  }

  /**
   * Lays out like a {@link BoxLayout}, then stretches each component to the
   * full extent of the container across the axis.
   */
  @Override
  public void layoutContainer(Container target) {
    super.layoutContainer(target);
    final ComponentOrientation orientation = target.getComponentOrientation();
    // The axis is resolved first because LINE_AXIS and PAGE_AXIS depend on the component
    // orientation.
    final int resolved = resolveAxis(axis, orientation);
    final Insets insets = target.getInsets();
    for (int i = 0, n = target.getComponentCount(); i < n; i++) {
      Component c = target.getComponent(i);
      Rectangle rect = c.getBounds();
      // BoxLayout sets each component's position along the axis. Only the cross-axis extent is
      // replaced, so that it fills the container's insets. For example, a 100-pixel-high container
      // with top and bottom insets of 2 gives each component a height of 96 at y 2.
      if (resolved == X_AXIS)
        // Match the height
        c.setBounds(rect.x, insets.top, rect.width, target.getHeight() - insets.top - insets.bottom);
      else
        c.setBounds(insets.left, rect.y, target.getWidth() - insets.left - insets.right, rect.height);
    }
  }

  // Private methods /////////////////////////////////////////////

  private int resolveAxis(int axis, ComponentOrientation co) {
    // resolve the relative id's to absolute
    if (axis == BoxLayout.LINE_AXIS)
      return (co.isHorizontal()) ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS;
    else if (axis == BoxLayout.PAGE_AXIS)
      return (co.isHorizontal()) ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS;
    else
      return axis;
  }

}

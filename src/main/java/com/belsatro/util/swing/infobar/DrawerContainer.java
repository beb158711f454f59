package com.belsatro.util.swing.infobar;

import com.belsatro.util.swing.CollapsiblePane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

/**
 * A drawer is a widget that has {@link #add(Component, Object) top/bottom
 * slots} and an usual center area.
 * <p>
 * This is essentially an extended {@link BorderLayout}.
 * <p>
 * You should note that the slots are instances of {@link CollapsiblePane}.
 * <p>
 * Take care when manipulating the options of the collapsible panes.
 * 
 */
public class DrawerContainer extends JComponent implements Accessible {

  private static final long serialVersionUID = 1L;

  /**
   * Each position pairs a BorderLayout constraint string with the BoxLayout axis its drawer stacks
   * slots along. TOP and BOTTOM stack vertically, so several slots pile up one above the other.
   */
  public static enum Position {
    CENTER("Center", BoxLayout.X_AXIS),
    TOP("North", BoxLayout.Y_AXIS),
    BOTTOM("South", BoxLayout.Y_AXIS),
    LEFT("West", BoxLayout.X_AXIS),
    RIGHT("East", BoxLayout.X_AXIS);

    final String constraint;
    final int orientation;

    /**
     * Maps a BorderLayout constraint string back to its position. Returns null for an unknown
     * string, and throws for a null one.
     */
    public static Position valueOfConstraint(String constraint) {
      if (constraint == null)
        throw new NullPointerException("Constraint may not be NULL.");

      for (Position value : Position.values())
        if (value.constraint.equals(constraint))
          return value;

      return null;
    }

    Position(String constraint, int orientation) {
      this.constraint = constraint;
      this.orientation = orientation;
    }

  }

  /**
   * Internal panel holding the collapsible slots of one side.
   * 
   */
  private static class Drawer extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Position position;

    public Drawer(Position position) {
      this.position = position;
      // The drawer lays its slots out along the position's axis and stretches each slot across the
      // other axis.
      setLayout(new RackLayout(this, position.orientation));
    }

    /**
     * Wraps one added component in a collapsible pane. The pane stays collapsed while the content
     * is disabled and follows later changes to the content's "enabled" property.
     */
    private static class Slot extends CollapsiblePane implements PropertyChangeListener {
      private static final long serialVersionUID = 1L;
      private final JComponent content;

      public Slot(final JComponent content, Position position) {
        this.content = content;
        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(content, BorderLayout.CENTER);
        // CENTER gets no border. Every other side gets a one-pixel line on the edge that faces the
        // center area.
        MatteBorder matteBorder = null;
        switch (position) {
          case TOP:
            matteBorder = new MatteBorder(0, 0, 1, 0, UIManager.getColor("ToolTip.foreground"));
            break;
          case LEFT:
            matteBorder = new MatteBorder(0, 0, 0, 1, UIManager.getColor("ToolTip.foreground"));
            break;
          case BOTTOM:
            matteBorder = new MatteBorder(1, 0, 0, 0, UIManager.getColor("ToolTip.foreground"));
            break;
          case RIGHT:
            matteBorder = new MatteBorder(0, 1, 0, 0, UIManager.getColor("ToolTip.foreground"));
            break;
          default:
            break;
        }
        ((JComponent) getContentPanel()).setBorder(matteBorder);

        // The initial state matches the content's enabled flag before the slot is shown.
        setCollapsed(!content.isEnabled());
      }

      @Override
      public void addNotify() {
        super.addNotify();
        // The enabled state is synced again here because it may have changed while no listener was
        // registered.
        setCollapsed(!content.isEnabled());

        // The listener is only attached while the slot is displayable and is detached in
        // removeNotify, so a hidden slot does not keep listening to the content.
        content.addPropertyChangeListener(this);
      }

      @Override
      public void removeNotify() {
        content.removePropertyChangeListener(this);
        super.removeNotify();
      }

      public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("enabled"))
          setCollapsed(!content.isEnabled());

      }

    }

    /**
     * Override to "wrap" the <code>comp</code> in a {@link Slot}.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
      // Every component added to a drawer is wrapped in a new slot, so a non-JComponent fails here
      // with a ClassCastException.
      super.addImpl(new Slot((JComponent) comp, position), constraints, index);
    }

    /**
     * Remove the CollapsiblePane
     */
    @Override
    public void remove(Component comp) {
      // Callers pass the original content, not the slot, so the matching slot is searched for by
      // identity. If nothing matches, nothing happens.
      for (Component component : getComponents()) {
        if (component instanceof Slot) {
          Slot slot = (Slot) component;
          if (slot.content == comp) {
            super.remove(slot);
            // Clearing the slot detaches the content, so that component can be added elsewhere.
            slot.removeAll();
            return;
          }
        }
      }
    }

  }

  private final Drawer top = new Drawer(Position.TOP);
  private final Drawer bottom = new Drawer(Position.BOTTOM);

  public DrawerContainer() {
    setLayout(new BorderLayout());
    // The drawers are added through super because this class's own add overloads reject or reroute
    // every addition.
    super.add(top, BorderLayout.NORTH);
    super.add(bottom, BorderLayout.SOUTH);
  }

  public DrawerContainer(Component center) {
    this();
    add(center, Position.CENTER);
  }

  /**
   * No unspecified additions allowed.
   */
  public Component add(Component comp, int index) {
    // Every addition must carry a Position, so this overload and the other untyped ones are
    // refused.
    throw new UnsupportedOperationException();
  }

  @Override
  public void add(Component comp, Object constraints, int index) {
    // sanity
    throw new UnsupportedOperationException();
  }

  @Override
  public void add(Component comp, Object constraints) {
    // A null constraint or any non-Position value is rejected here.
    if (!(constraints instanceof Position))
      throw new IllegalArgumentException("Need a position");
    Position position = (Position) constraints;
    switch (position) {
    // nothing to do other than delegate
      case TOP:
        top.add(comp);
        break;
      case BOTTOM:
        bottom.add(comp);
        break;
      case CENTER:
        // The center component goes straight into this container's BorderLayout, using the
        // "Center" constraint.
        super.add(comp, position.constraint);
        break;
      case LEFT:
      case RIGHT:
        throw new UnsupportedOperationException("Only top/bottom supported at the moment");
    }
  }

  /**
   * No unspecified additions allowed.
   */
  public Component add(Component comp) {
    throw new UnsupportedOperationException();
  }

  public Component add(String name, Component comp) {
    throw new UnsupportedOperationException();
  }

  /**
   * Removes the component from the center area and from both drawers.
   */
  @Override
  public void remove(Component comp) {
    // Which area holds the component is not tracked, so all three areas are asked to remove it.
    // Areas that do not hold it ignore the call.
    super.remove(comp);
    top.remove(comp);
    bottom.remove(comp);
  }

  @Override
  public void removeAll() {
    // This also removes the top and bottom drawers from this container; they are put back, and
    // their own slots are cleared below.
    super.removeAll();
    super.add(top, BorderLayout.NORTH);
    super.add(bottom, BorderLayout.SOUTH);
    top.removeAll();
    bottom.removeAll();
  }

  // //////////////////////////////
  // Accessibilty support ////
  // //////////////////////////////

  /**
   * Gets the AccessibleContext associated with this container. A new
   * AccessibleDrawer instance is created if necessary.
   * 
   * @return an AccessibleDrawer that serves as the AccessibleContext of this
   *         container
   */
  public AccessibleContext getAccessibleContext() {
    if (accessibleContext == null) {
      accessibleContext = new AccessibleDrawer();
    }
    return accessibleContext;
  }

  /**
   * This class implements accessibility support for the DrawerContainer
   * class, exposing it as a panel.
   */
  protected class AccessibleDrawer extends JComponent.AccessibleJComponent {
    private static final long serialVersionUID = 1L;

    protected AccessibleDrawer() {
    }

    /**
     * Get the role of this object.
     * 
     * @return an instance of AccessibleRole describing the role of the object
     * @see javax.accessibility.AccessibleRole
     */
    public AccessibleRole getAccessibleRole() {
      return AccessibleRole.PANEL;
    }
  }

}

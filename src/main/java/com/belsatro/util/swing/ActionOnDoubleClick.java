/*
 * Runs an action when a component gets a left-button click with a click count above one. The
 * factory install builds an instance whose constructor attaches a mouse listener, and uninstall
 * removes that same listener from the same component.
 */
package com.belsatro.util.swing;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Executes an action on double click.
 */
public class ActionOnDoubleClick {
  public static ActionOnDoubleClick install(JComponent component, Action action) {
    return new ActionOnDoubleClick(component, action);
  }
  
  private MouseAdapter listener = new MouseAdapter() {
    public void mouseClicked(final MouseEvent e) {
      if (e.getButton() == MouseEvent.BUTTON1) {
        final int clickCount = e.getClickCount();
        // A triple click has count 3 and fires again, so every click after the first in a sequence
        // triggers the action, with a command such as "3-click".
        if (clickCount > 1) {
          theAction.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_FIRST, e.getClickCount()
              + "-click"));
        }
      }
    }
  };
  
  private final JComponent targetComponent;
  private final Action theAction;
  
  private ActionOnDoubleClick(final JComponent targetComponent, final Action theAction) {
    this.targetComponent = targetComponent;
    this.theAction = theAction;
    
    targetComponent.addMouseListener(this.listener);
  }
  
  public void uninstall() {
    this.targetComponent.removeMouseListener(this.listener);
  }
}

/*
 * Abstract named action that passes each performed event on to a wrapped action; subclasses
 * override actionPerformed and can call this version to continue.
 */
package com.belsatro.util.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public abstract class ActionInterceptor extends AbstractAction {
  private static final long serialVersionUID = 1L;
  
  private final Action next;
  
  public ActionInterceptor(String name, Action original) {
    super(name);
    this.next = original;
  }
  
  public void actionPerformed(ActionEvent e) {
    next.actionPerformed(e);
  }
}

package com.belsatro.util.swing.action;

import javax.swing.Action;

/**
 * An {@link Action} that may contain private context information.
 */
public interface ContextualAction extends Action {

  /**
   * Set the private context information object of this action.
   * 
   * @param context
   */
  public void setContext (Context context);
}

package com.belsatro.util.swing.action;

/**
 * Hears the changes of a {@link Context}.
 */
public interface ContextListener {

  /**
   * @param context the context in which the change originated
   */
  void contextChanged(Context context);
}

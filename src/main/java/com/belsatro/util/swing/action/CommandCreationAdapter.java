package com.belsatro.util.swing.action;

/**
 * Convenience adapter, that drops all messages.
 * 
 */
public class CommandCreationAdapter implements CommandCreationListener {

  /**
   * @see com.belsatro.util.swing.action.CommandCreationListener#creationFailure(com.belsatro.util.swing.action.NamedCommandFactory,
   *      java.lang.String, java.lang.String, java.lang.Throwable)
   */
  public void creationFailure(NamedCommandFactory factory, String message, String resource, Throwable cause) {
    // nothing
  }

  /**
   * @see com.belsatro.util.swing.action.CommandCreationListener#creationWarning(com.belsatro.util.swing.action.NamedCommandFactory,
   *      java.lang.String, java.lang.String)
   */
  public void creationWarning(NamedCommandFactory factory, String message, String resource) {
    // nothing

  }

  /**
   * @see com.belsatro.util.swing.action.CommandCreationListener#creationInformation(com.belsatro.util.swing.action.NamedCommandFactory,
   *      java.lang.String, java.lang.String)
   */
  public void creationInformation(NamedCommandFactory factory, String message, String resource) {

  }

}

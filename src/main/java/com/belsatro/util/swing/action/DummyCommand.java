/*
 * Command with no effect, whose answers never depend on the collection passed in.
 */
package com.belsatro.util.swing.action;

import java.util.Collection;

/**
 * a dummy with no effect
 */
public class DummyCommand implements Command
{
  public void execute( Collection<Object> collection)
  {
  }

  public boolean canExecute( Collection<Object> collection)
  {
    // Never executable, though isAvailable reports true.
    return false;
  }

  public boolean isSelected( Collection<Object> collection )
  {
    return false;
  }

  public boolean isAvailable()
  {
    return true;
  }
}

package com.belsatro.util.swing.plaf;

/**
 * Base of the L&F add ons: puts the defaults of {@link #getDefaults()} into the UIManager when the
 * add on is initialized and takes them out again when it is uninitialized.
 */
public class BasicLookAndFeelAddons extends com.l2fprod.common.swing.plaf.basic.BasicLookAndFeelAddons
{
  public void initialize()
  {
    super.initialize();
    // Defaults are loaded after the base initialization and unloaded after the base
    // uninitialization.
    loadDefaults(getDefaults());
  }

  public void uninitialize()
  {
    super.uninitialize();
    unloadDefaults(getDefaults());
  }

  /**
   * Key/value pairs for UIManager; none here.
   */
  protected Object[] getDefaults()
  {
    // Subclasses override this; the empty array loads and unloads nothing.
    return new Object[0];
  }
}

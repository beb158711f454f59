package com.belsatro.util.swing.plaf;

/**
 * The L&F add ons for the Metal Look & Feel
 */
public class MetalLookAndFeelAddons extends BasicLookAndFeelAddons
{
    
  /**
   * Key/value pairs for UIManager: the directory chooser uses the UI class named here.
   */
  protected Object[] getDefaults()
  {
    return new Object[] {
            "DirectoryChooserUI", "com.l2fprod.common.swing.plaf.windows.WindowsDirectoryChooserUI"
    };
  }
}

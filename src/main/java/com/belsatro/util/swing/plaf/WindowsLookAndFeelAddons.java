package com.belsatro.util.swing.plaf;

/**
 * Look and feel addons for the Windows Look And Feel
 */
public class WindowsLookAndFeelAddons extends BasicLookAndFeelAddons
{
  /** Visual style of Windows: "silver metallic" */
  public static final String SILVER_VISUAL_STYLE = "Metallic";
  
  /** Visual style of Windows: "homestead" */
  public static final String HOMESTEAD_VISUAL_STYLE = "HomeStead";
}

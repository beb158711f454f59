package com.belsatro.util.swing.plaf;

/**
 * The L&F add ons for the Windows Classic Look & Feel
 */
public class WindowsClassicLookAndFeelAddons extends WindowsLookAndFeelAddons
{
}

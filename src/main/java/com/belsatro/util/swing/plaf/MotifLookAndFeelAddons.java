package com.belsatro.util.swing.plaf;

/**
 * The L&F add ons for the Motif Look & Feel
 */
public class MotifLookAndFeelAddons extends BasicLookAndFeelAddons
{
}

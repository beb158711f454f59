package com.belsatro.util.swing.menu;

import com.belsatro.util.swing.edt.CallOnEDT;

/**
 * Contributes menu items to a given menu group
 * 
 */
public interface MenuContributor
  {
    /**
     * Installs new menu items through the provided menu builder
     * 
     * @param context
     * @param menuBuilder
     */
    @CallOnEDT
    public void contribute(final ContributionContext context, final MenuBuilder menuBuilder);
  }

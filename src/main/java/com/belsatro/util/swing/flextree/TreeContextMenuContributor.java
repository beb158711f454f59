package com.belsatro.util.swing.flextree;

import com.belsatro.util.swing.menu.MenuBuilder;

/**
 * Allows modules to add items to the context menu.
 */
public interface TreeContextMenuContributor extends TreeModule
{

    /**
     * Contribute to the default context menu.
     */
    public void contribute(final TreeContributionContext ctx, MenuBuilder root);

}

package com.belsatro.util.swing.menu;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;

import javax.swing.Action;

/**
 * A common implementation for all menu contributors with a modifiable submenu.<br>
 * 
 */
public abstract class AbstractSubmenuContributor implements MenuContributor
  {
    /** the logger */
    protected final Logger log = LoggerFactory.getLogger( getClass() );

    /** the submenu group title */
    private String submenuGroup;

    /** the submenu id */
    private String submenuId;

    /** the submenu action */
    private Action submenuAction;

    /**
     * sets the target submenu
     * 
     * @param id
     *          the target submenu id
     */
    public void setTargetSubmenu(final String id)
      {
        // Without a submenu action, contribute can only reuse an existing submenu with this id; if
        // none exists it logs a warning and adds nothing.
        setTargetSubmenu(null, id, null);
      }

    /**
     * sets the target submenu
     * 
     * @param submenuGroup
     *          the submenu group used to create the submenu
     * @param id
     *          the target submenu id
     * @param submenuAction
     *          the submenu action used to create the submenu
     */
    public void setTargetSubmenu(final String submenuGroup, final String id, final Action submenuAction)
      {
        // A submenu id is required here; only a contributor that never sets one contributes
        // straight into the builder it is given.
        if (id == null)
          {
            throw new IllegalArgumentException("id must not be null");
          }

        this.submenuGroup = submenuGroup;
        this.submenuId = id;
        this.submenuAction = submenuAction;
      }
    
    /**
     * Resolves the target builder: the named submenu if found, else a new one created from the
     * stored action, else the given builder when no id was set.
     */
    public void contribute( final ContributionContext context, final MenuBuilder menuBuilder )
      {
        MenuBuilder targetMenu = null;

        if (submenuId != null)
          {
            targetMenu = menuBuilder.findSubMenu(submenuId);

            if (targetMenu == null)
              {
              
                if (submenuAction == null)
                  {
                    log.warn("The submenu with the ID '" + 
                        submenuId + 
                        "' has not been found. Unable to create a new submenu as the submenuAction is missing. Use setTargetSubmenu(String,String,Action) to specify the submenu details. Not adding any actions.");

                    return;
                  }

                // A null group falls back to GROUP_DEFAULT, so the new submenu lands among the
                // default entries.
                targetMenu = menuBuilder.installSubMenu(submenuGroup != null ? submenuGroup : MenuBuilder.GROUP_DEFAULT, submenuId, submenuAction);
              }
          }

        if (targetMenu == null)
          {
            targetMenu = menuBuilder;
          }

        doContribute(context, targetMenu );
      }

    /**
     * contributes the menu
     * 
     * @param context
     *          the context
     * @param menuBuilder
     *          the menu builder
     */
    protected abstract void doContribute(ContributionContext context, MenuBuilder menuBuilder);
  }

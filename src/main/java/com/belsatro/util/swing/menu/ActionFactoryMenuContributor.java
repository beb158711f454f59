package com.belsatro.util.swing.menu;

import com.belsatro.util.swing.action.ActionFactory;
import com.belsatro.util.swing.action.CommandAction;

/**
 * a menu contributor that creates everything through an {@link ActionFactory}
 * 
 */
public class ActionFactoryMenuContributor extends AbstractSubmenuContributor
  {
    /** the actionKeys for which actions should be installed */
    private final String[] actionKeys;

    /** the actionFactory */
    private final ActionFactory actionFactory;
    
    /** the group title to install menu actions */
    private String group;

    /** a flag defining whether to hide if disabled or not */
    private boolean hideIfDisabled;

    /**
     * Creates a new menu contributor that installs the actions described by the actionFactory. The supplied keys are used as-is.<br>
     * 
     * @param actionFactory
     *          the action factory to request the actions from
     * @param actionKeys
     *          the keys to search for within the actionFactory
     */
    public ActionFactoryMenuContributor(final ActionFactory actionFactory, final String... actionKeys)
      {
        // The keys array is kept without copying. An empty key list is rejected because the
        // contributor would never install anything.
        if (actionFactory == null)
          {
            throw new IllegalArgumentException("actionFactory must not be null");
          }

        if (actionKeys == null)
          {
            throw new IllegalArgumentException("actionKeys must not be null");
          }

        if (actionKeys.length == 0)
          {
            throw new IllegalArgumentException("at least one action key must be supplied");
          }

        this.actionFactory = actionFactory;
        this.actionKeys = actionKeys;
      }

    
    /**
     * Obtains the group for the menu builder to use.
     * @return the groups titles
     */
    public String getGroup()
    {
      return group;
    }


    /**
     * Sets the menu builder group title to use 
     * @param group the group title to use
     */
    public void setGroup( final String group )
    {
      this.group = group;
    }


    /**
     * {@inheritDoc}
     */
    protected void doContribute(final ContributionContext context, final MenuBuilder menuBuilder)
      {
        // Actions are fetched from the factory on every contribute call, so the enabled state is
        // judged at that moment, not when the contributor was created.
        for (final String key : actionKeys)
          {
            final CommandAction action = actionFactory.getAction(context.getContext(), key);

            // With hideIfDisabled set, a disabled action is dropped silently; only a missing
            // action is logged.
            if (action != null && isHideIfDisabled() && !action.isEnabled())
              {
                continue;
              }

            if (action != null)
              {
              
                // Without an explicit group, the builder's single-argument installAction takes the
                // group from the action's GROUP_KEY value.
                if( group != null )
                {
                  menuBuilder.installAction( group, action );
                }else
                {
                  menuBuilder.installAction( action );
                }
                
              } else
              {
                // A key the factory does not know only logs; the remaining keys are still
                // installed.
                log.warn("Specified key has not been found: " + key);
              }
          }
      }

    /**
     * returns the hideIfDisabled flag
     * 
     * @return the hideIfDisabled flag
     */
    public boolean isHideIfDisabled()
      {
        return hideIfDisabled;
      }

    /**
     * Sets the hideIfDisabled attribute. A menu/toolbar item in disabled state won't be installed if set to <code>true</code>
     * 
     * @param hideIfDisabled
     *          set
     */
    public void setHideIfDisabled(final boolean hideIfDisabled)
      {
        this.hideIfDisabled = hideIfDisabled;
      }

  }

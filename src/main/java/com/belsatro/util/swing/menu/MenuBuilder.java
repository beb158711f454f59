package com.belsatro.util.swing.menu;

import java.util.List;
import java.util.Set;

import javax.swing.Action;

/**
 * A menu builder acts as a builder to create menus and menu items. Some standard groups are provided by this interface so new menu actions can easily be placed on
 * the right position. Note that new entries within the group {@link #GROUP_SETTINGS} should be put before the actual action so all actions below can be groupded
 * separately.
 * 
 */
public interface MenuBuilder
  {
    /** the default group for all menu entries */
    public final static String GROUP_DEFAULT = "default";

    /** the edit group */
    public final static String GROUP_EDIT = "edit";

    /** the settings group */
    public final static String GROUP_SETTINGS = "settings";

    /** key to assign the group info to an action */
    public final static String GROUP_KEY = "Group";

    /** action key to store the type of a menu item */
    public final static String ITEM_TYPE_KEY = "ItemType";

    /* --- types of menu items --- */

    /**
     * The type of items, stored in an action under {@link MenuBuilder#ITEM_TYPE_KEY}
     */
    public enum ItemType
      {
        /** default Item Menu */
        DEFAULT,
        /** checkbox Item Menu */
        CHECKBOX,
        /** radiobutton Item Menu */
        RADIOBUTTON;
      }

    /**
     * installs an action into the menu using the existing group
     * 
     * @param action
     *          an action to install
     */
    public void installAction( final Action action );

    /**
     * installs an action into the menu using the provided group
     * 
     * @param group
     *          the group the action should be installed in
     * @param action
     *          an action to add
     */
    public void installAction( final String group, final Action action );

    /**
     * List of group titles the menu contains
     * @return list with group titles
     */
    public List<String> getGroups();
    
    /**
     * finds a submenu
     * 
     * @param id
     *          the id of the submenu
     * @return a MenuBuilder for the submenu or null if the submenu couldn't be found
     */
    public MenuBuilder findSubMenu( String id );

    /**
     * installs a new submenu using the provided group
     * 
     * @param group
     *          the submenu group
     * @param id
     *          the id for the new submenu
     * @param action
     *          the action that should be associated to the submenu
     * 
     * @return a menu builder that can be used to add menu items/groups to the submenu
     */
    public MenuBuilder installSubMenu( String group, String id, Action action );

    /**
     * returns the set of submenu ids
     * 
     * @return a set of submenu ids
     */
    public Set<String> getSubMenuIDs();
  }

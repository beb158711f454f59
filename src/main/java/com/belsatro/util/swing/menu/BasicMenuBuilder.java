/*
 * Records menu contents as plain data. A Menu holds named Groups in insertion order, each Group
 * holds a list of Entries, and an Entry that is itself a Menu is a submenu. Each builder wraps one
 * Menu and one contributor, and every entry it adds carries that contributor. findSubMenu and
 * installSubMenu return new builders that wrap the nested Menu object, so their changes land in
 * the same tree. SwingMenus later walks that tree to build Swing components.
 */
package com.belsatro.util.swing.menu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

/**
 * The basic menu builder just used data holder classes to contain temporary
 * information about the menu groups, submenus and menu items. This information
 * can then be converted to physical SWING menus and menu items.
 * 
 * All modifications to {@link Menu} will be performed through this builder.
 * 
 */
public class BasicMenuBuilder implements MenuBuilder
  {

    /**
     * Basic entry
     */
    public static class Entry
      {
        /**
         * For items this is built as menu id + "." + group + "." + action name, e.g.
         * "file.edit.Copy" for action "Copy" in group "edit" of menu "file"; for submenus it is
         * the id passed to installSubMenu.
         */
        public final String id;

        /**
         * The contributor of the builder that added this entry.
         */
        public final MenuContributor contributor;

        public final Action action;

        /**
         * creates the entry
         * 
         * @param id
         * @param contributor
         * @param action
         */
        public Entry( final String id, final MenuContributor contributor, final Action action )
          {
            this.id = id;
            this.contributor = contributor;
            this.action = action;
          }
      }

    /**
     * A menu item group
     */
    public static class Group
      {
        public final String name;

        public final List<Entry> entries = new ArrayList<Entry>();

        public Group( final String name )
          {
            this.name = name;
          }
      }

    /**
     * the (sub)menu entry
     */
    public static class Menu extends Entry
      {
        /**
         * Put into each new Menu in this order, so edit, settings and default lead the map and any
         * group created later follows them.
         */
        private final static String[] DEFAULT_GROUPS = new String[] { GROUP_EDIT, GROUP_SETTINGS, GROUP_DEFAULT };

        /**
         * LinkedHashMap keeps insertion order, which is the order groups are later rendered in.
         */
        public final Map<String, Group> groups = new LinkedHashMap<String, Group>();

        public Menu( final String id, final MenuContributor contributor, final Action action )
          {
            super( id, contributor, action );

            for (final String defGroup : DEFAULT_GROUPS)
              {
                groups.put( defGroup, new Group( defGroup ) );
              }
          }
      }

    private final MenuContributor contributor;

    private final Menu menu;

    public BasicMenuBuilder( final MenuContributor contributor, final Menu menu )
      {
        this.contributor = contributor;
        this.menu = menu;
      }

    public void installAction( final Action action )
      {
        // Only a String stored under GROUP_KEY selects the group; a missing or non-String value
        // falls back to GROUP_DEFAULT.
        final Object group = action.getValue( GROUP_KEY );

        installAction( null != group && group instanceof String ? (String) group : GROUP_DEFAULT, action );
      }

    public void installAction( final String group, final Action action )
      {
        // Appends to the end of the group with no duplicate check, so installing the same action
        // twice gives two entries.
        findOrCreateGroup( group ).entries.add( new Entry( menu.id + "." + group + "." + action.getValue( Action.NAME ), contributor, action ) );
      }

    private Group findOrCreateGroup( final String title )
      {
        Group group = menu.groups.get( title );

        if (null == group)
          {
            // An unknown title creates a new group placed after all existing ones.
            menu.groups.put( title, group = new Group( title ) );
          }

        return group;
      }

    public List<String> getGroups()
    {
      // A copy of the titles, so changing the returned list does not change the menu.
      return new ArrayList<String>( menu.groups.keySet() );
    }

    public MenuBuilder findSubMenu( final String id )
      {
        // Searches only the direct entries of this menu, not nested submenus; the first match in
        // group order wins.
        for (final Group group : menu.groups.values())
          {
            for (final Entry entry : group.entries)
              {
                if (entry instanceof BasicMenuBuilder.Menu && entry.id.equals( id ))
                  {
                    // The new builder wraps the found Menu itself, so additions through it land in
                    // this tree, and they carry this builder's contributor.
                    return new BasicMenuBuilder( contributor, (BasicMenuBuilder.Menu) entry );
                  }
              }
          }

        return null;
      }

    public MenuBuilder installSubMenu( final String group, final String id, final Action action )
      {
        // Duplicate ids are rejected only among this menu's direct entries.
        if (null != findSubMenu( id ))
          {
            throw new IllegalArgumentException( "The menu with the id " + id + " already exists" );
          }

        final BasicMenuBuilder.Menu submenu = new BasicMenuBuilder.Menu( id, contributor, action );

        findOrCreateGroup( group ).entries.add( submenu );

        return new BasicMenuBuilder( contributor, submenu );
      }

    public Set<String> getSubMenuIDs()
      {
        // HashSet, so the ids come back unordered.
        final Set<String> ids = new HashSet<String>();

        for (final Group group : menu.groups.values())
          {
            for (final Entry entry : group.entries)
              {
                if (entry instanceof BasicMenuBuilder.Menu)
                  {
                    ids.add( entry.id );
                  }
              }
          }

        return ids;
      }

  }

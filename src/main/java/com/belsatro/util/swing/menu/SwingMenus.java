package com.belsatro.util.swing.menu;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import com.belsatro.util.swing.menu.BasicMenuBuilder.Entry;
import com.belsatro.util.swing.menu.BasicMenuBuilder.Group;
import com.belsatro.util.swing.menu.MenuBuilder.ItemType;

/**
 * Converts menu data holder classes to SWING menus
 * 
 */
public class SwingMenus
  {

    /**
     * creates a PopupMenu from a given builder
     * 
     * @param menu
     *          the builder which holds menu information
     * @return a new PopupMenu
     */
    public static JPopupMenu createPopupMenu( final BasicMenuBuilder.Menu menu )
      {
        // The boolean initMenu returns is ignored here, so an empty model still yields a popup,
        // just an empty one.
        final JPopupMenu result = new JPopupMenu();

        initMenu( result, menu );

        return result;
      }

    /**
     * initializes a menu
     * 
     * @param menu
     *          the menu to add entries to
     * @param builderMenu
     *          data model
     */
    private static void initMenu( final JMenu menu, final BasicMenuBuilder.Menu builderMenu )
      {
        // Separators go only between non-empty groups, never before the first or after the last.
        // Unlike the popup variant, the stored group order is kept.
        boolean previousGroupEmpty = true;

        for (final Group group : builderMenu.groups.values())
          {
            // Empty groups produce neither items nor a separator. Each rendered group gets its own
            // ButtonGroup, so radio items exclude each other only within one group.
            if (!group.entries.isEmpty())
              {
                // new group
                final ButtonGroup buttonGroup = new ButtonGroup();
                if (!previousGroupEmpty)
                  {
                    menu.addSeparator();
                  }
                
                for (final Entry entry : group.entries)
                  {
                    if (entry instanceof BasicMenuBuilder.Menu)
                      {
                        // new Menu
                        final JMenu submenu = new JMenu( entry.action );

                        // Nested submenus recurse through the JMenu overload and so keep their
                        // stored group order.
                        initMenu( (JMenu) menu.add( submenu ), (BasicMenuBuilder.Menu) entry );
                      }else
                      {
    
                        // default menuitem
                        final JMenuItem menuItem = createItem( buttonGroup, entry );
    
                        menu.add( menuItem );
                        
                      }
                  }
                
                previousGroupEmpty = false;
              }
          }

      }

    /**
     * initializes a  popup menu.
     * 
     * @param menu
     *          the popup menu to add entries to
     * @param builderMenu
     *          data model
     */
    private static boolean initMenu( final JPopupMenu menu, final BasicMenuBuilder.Menu builderMenu )
      {
        // The remove and put below reorder builderMenu's own group map, so the model itself keeps
        // default last after this call.
        boolean previousGroupEmpty = true;

        // move the default group to the end
        builderMenu.groups.put( MenuBuilder.GROUP_DEFAULT, builderMenu.groups.remove( MenuBuilder.GROUP_DEFAULT ) );
        
        
        for (final Group group : builderMenu.groups.values())
          {
            if (!group.entries.isEmpty())
              {
                // new group
                final ButtonGroup buttonGroup = new ButtonGroup();
                if (!previousGroupEmpty)
                  {
                    menu.addSeparator();
                  }
                
                for (final Entry entry : group.entries)
                  {
                    if (entry instanceof BasicMenuBuilder.Menu)
                      {
                        // new Menu
                        final JMenu submenu = new JMenu( entry.action );

                        initMenu( (JMenu) menu.add( submenu ), (BasicMenuBuilder.Menu) entry );
                      }else
                      {
                        // default menuitem
                        final JMenuItem menuItem = createItem( buttonGroup, entry );
    
                        menu.add( menuItem );
                      }
                  }
                
                previousGroupEmpty  = false;
              }
          }

        // true if the popup menu has entries
        return previousGroupEmpty == false;
      }
    
    /**
     * Creates a new menu item.
     * @param buttonGroup the group to add buttons to if radiobuttons are used
     * @param entry the entry to create the item for
     * @return the menu item
     */
    private static JMenuItem createItem( final ButtonGroup buttonGroup, final Entry entry )
    {
      // The value under ITEM_TYPE_KEY is cast to ItemType; DEFAULT or no value gives a plain
      // JMenuItem.
      if (entry.action.getValue( MenuBuilder.ITEM_TYPE_KEY ) != null)
      {
        // menuitem with type
        switch ((ItemType) entry.action.getValue(MenuBuilder.ITEM_TYPE_KEY))
          {
            case CHECKBOX :
              return new JCheckBoxMenuItem( entry.action );

            case RADIOBUTTON :
              final JRadioButtonMenuItem result = new JRadioButtonMenuItem( entry.action );

              // Joining the group's ButtonGroup makes selecting this item deselect the other radio
              // items of the same group.
              buttonGroup.add( result );
              
              return result;

            default :
              return new JMenuItem( entry.action );
          }
      }else
      {
        // default menuitem
        return new JMenuItem( entry.action );
      }
    }

  }

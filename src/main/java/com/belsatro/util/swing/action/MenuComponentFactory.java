package com.belsatro.util.swing.action;

import java.util.Collection;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Builds menus, context menus, toolbars, menu bars and action-key collections from named
 * definitions. The suffix constants are appended to a base name: base "viewer" with MENU_ACTIONS
 * gives "viewer.menu". Lookups return null when no definition with the given name exists. The
 * context decides which entries are shown, and additionalActions are appended after the defined
 * entries. DefaultMenuComponentFactory implements this by asking its linked factories in priority
 * order and returning the first answer that is not null; for collections, an empty answer also
 * moves on.
 */
public interface MenuComponentFactory
{
  /**
   * Name of the (unified) action factory.
   * This is derived from the basic name of the command factory * with this extension.
   */
  public static final String ACTIONS = ".actions";

  /**
   * Name of the menu action factory.
   * This is derived from the basic name of the command factory * with this extension.
   */
  public static final String MENU_ACTIONS = ".menu";

  /**
   * Name of the context menu action factory.
   * This is derived from the basic name of the command factory * with this extension.
   */
  public static final String CONTEXT_MENU_ACTIONS = ".contextmenu";

  /**
   * Name of the toolbar action factory.
   * This is derived from the basic name of the command factory * with this extension.
   */
  public static final String TOOLBAR_ACTIONS = ".toolbar";

  /**
   * Returns the toolbar identified by the name and the specified context.
   * @param name name of the toolbar
   * @param context the context as the properties of the command factory
   * @return the toolbar for the specified name and context or <code>null</code>
   * if no such toolbar exists
   */
  public JToolBar getToolbar(String name, Context context);

  /**
   * Returns the toolbar identified by the name and the specified context.
   * For each toolbar entry in the definition, if the command defined by the
   * entry is not executable in the specified context, its icon if any is
   * just not displayed but its position on the toolbar is kept.
   * @param name name of the toolbar
   * @param context the context as the properties of the command factory
   * @param additionalActions additional actions to add at the end of the new menu
   * @return the toolbar for the specified name and context or <code>null</code>
   * if no such toolbar exists
   */
  public JToolBar getToolbar(String name, Context context, Action[] additionalActions);

  /**
   * Returns the menu identified by the name and the specified context.
   * The menu definition is read from the specified location in the factory format.
   * @param name the name of the menu.
   * @param context the context of the menu creation.
   * @return a newly created menu.
   */
  public JMenu getMenu(String name, Context context);

  /**
   * Returns the menu identified by the name and the specified context.
   * For each menu item in the definition, if the command defined by the
   * entry is not executable in the specified context, it is just not displayed.
   * @param name name of the action set
   * @param context the context as the properties of the command factory
   * @param additionalActions additional actions to add at the end of the new menu
   * @return a newly created menu.
   */
  public JMenu getMenu(String name, Context context, Action[] additionalActions);

  /**
   * Returns the context menu identified by the name and the specified context.
   * @param name name of the menu
   * @param context the context as properties
   * @return the menu for the specified name and context or <code>null</code>
   * if no such menu exists
   */
  public JPopupMenu getContextMenu(String name, Context context);

  /**
   * Returns the actions identified by the specified name.
   * @param name name of the action set
   * @return the action set for the specified name or <code>null</code>
   * if no such action set exists
   */
  public Collection<String> getActions(String name);

  /**
   * Returns the actions identified by the specified name and filtered by the command type.
   * @param name name of the action set
   * @param commandType type of the commands to look for
   * @return the action set for the specified name and command type or <code>null</code>
   * if no such action set exists
   */
  public Collection<String> getActionsForType(String name, String commandType);

  /**
   * Returns the command actions identified by the name and the specified context.
   * @param name name of the action set
   * @param context the context as the properties of the command factory
   * @return the command actions set for the specified name and context
   * or <code>null</code> if no such set exists
   * @see #getContextMenu(String, Context)
   */
  public Collection<CommandAction> getCommandActions(String name, Context context);

  /**
   * Returns the context menu identified by the name and the specified context.
   * <p>For each menu item in the definition, if the command defined by the
   * entry is not executable in the specified context, it is just not displayed.</p>
   * @param name name of the menu
   * @param context the context as properties
   * @param additionalActions a number of actions that will be added to the end of the menu
   * @return the menu for the specified name and context or <code>null</code>
   * if no such menu exists
   */
  public JPopupMenu getContextMenu(String name, Context context, Action[] additionalActions);

  /**
   * Return the menu bar identified by the name [ and the specified context].
   * @param factoryName
   * @param context
   * @return the menu bar for factoryName
   */
  public JMenuBar getMenuBar(String factoryName, Context context);
}

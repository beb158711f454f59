/*
 * Builds Swing toolbars, menus, popup menus and menu bars from layout definitions held in one
 * properties table. getStructureOfActionNames turns a comma-separated property into a flat list of
 * entries. It expands {name} and {>name} references, possibly through other factories, and
 * brackets each submenu with StartSubMenu/EndSubMenu markers. The doCreate methods then walk that
 * list and resolve each entry to an Action: a "$" entry is matched against the caller's
 * additionalActions, and any other key goes to the ActionFactory picked by its prefix before the
 * first dot. A constructor must load the table before any build call, and the lookup-property
 * methods change it for every later build.
 */
package com.belsatro.util.swing.action;

import com.belsatro.util.configuration.PropertiesConfigurationImpl;
import com.belsatro.util.swing.JButtonGroup;
import com.belsatro.util.swing.BelsatroSeparators;
import com.belsatro.util.swing.toolbar.EllipseJToolBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;

/**
 * @see #getToolbar(String, Context)
 * @see #getToolbar(String, Context, Action[])
 * @see #getMenu(String, Context)
 * @see #getMenu(String, Context, Action[])
 * @see #getContextMenu(String, Context)
 * @see #getContextMenu(String, Context, Action[])
 * @see #getActions(String)
 * @see #getCommandActions(String, Context)
 * 
 * @see MenuComponentFactory
 * @see NamedMenuComponentFactory
 *
 */
public class BasicMenuComponentFactory implements NamedMenuComponentFactory
{
    /**
     * Compared against an action's "menuType" value to choose which menu item class doCreateMenu
     * and doCreateContextMenu create; an action with no type, or with any other type, gets a plain
     * IconJMenuItem.
     */
    protected static final String CHECKBOX_MENU = "checkbox";
    protected static final String VISIBILITY_CHECKBOX_MENU = "visibilityEnabledCheckbox";
    protected static final String VISIBILITY_RADIOBUTTON_MENU = "visibilityEnabledRadiobutton";
    protected static final String RADIOBUTTON_MENU = "radiobutton";
    protected static final String ICON_MENU = "iconmenu";
    protected static final String VISIBILITY_MENU = "visibilityEnabled";
    /**
     * Compared against an action's "menuState" value; any other non-null state unselects the check
     * or radio item.
     */
    protected static final String SELECTED_MENU = "selected";

    /**
     * TEXT, SUBMENU_ACTION and MNEMONICKEY are appended to keys when looking up labels and
     * mnemonics; the other markers are recognised at the start of list entries.
     */
    protected static final String TEXT = ".name";
    protected static final String SUBMENU_ACTION = ".action";
    protected static final String MNEMONICKEY = ".MnemonicKey";
    protected static final String SEPARATOR = "|";
    protected static final String SUBMENUVARIABLE = "{>";
    protected static final String VARIABLE = "{";
    protected static final String EXTERNAL_ACTION = "$";
    /**
     * Prepended to a submenu label to bracket its entries in the flat list; builders pair them by
     * exact string equality, and the first matching end marker closes the block.
     */
    protected static final String STARTSUB = "{StartSubMenu="; 
    protected static final String ENDSUB = "{EndSubMenu=";

    /** extended Properties Table, used for lookup properties */
    protected PropertiesConfigurationImpl compositionLookupProperties  = new PropertiesConfigurationImpl();

    /** A unique name for this factory */
    protected String factoryName;

    /**
     * A simple constructor.
     *
     * @param a_metaDataPropertiesFilename    The .properties file to load menu Properties.
     * @throws java.lang.Exception
     */
    protected BasicMenuComponentFactory( String  a_metaDataPropertiesFilename )
    throws Exception
    {
        // The file name doubles as the factory name that getFactoryName returns and that the
        // missing-structure warning reports.
        this.factoryName = a_metaDataPropertiesFilename;

        // Loading in the constructor lets every getter rely on a filled table; any loading failure
        // propagates, and no factory is created.
        loadProperties( a_metaDataPropertiesFilename );
    }

    /**
     * A simple constructor.
     *
     * @param a_propertyStream          The InputStream to read the property from.
     * @param a_factoryName             A name for the factory, can be retrieved by <code>getFactoryName()</code>
     * @throws java.lang.Exception
     */
    protected BasicMenuComponentFactory( InputStream a_propertyStream, String a_factoryName )
    throws Exception
    {
        // The name is set before loading, so it is already in place if loading throws;
        // loadProperties also rejects a null stream and closes the stream after reading it.
        setFactoryName( a_factoryName );
        loadProperties( a_propertyStream );
    }

    /** Returns a new, completely constructed toolbar for the given key.
     *
     * @param a_key to define the .toolbar properties
     * @param a_context The context for AbstractAction 
     *
     * @see AbstractAction
     * @see Context
     */
    public JToolBar getToolbar( String a_key, Context a_context )
    {
        // Looks up the ".toolbar" variant of the key's list; when no list exists this is null and
        // doCreateToolbar returns null.
        Collection  l_actionNames = getStructureOfActionNames( a_key, ".toolbar" );

        // With null extra actions, "$" entries in the list produce no button.
        return doCreateToolbar( l_actionNames, a_context, null );
    }
    
    
    /** Returns a new, completely constructed toolbar for the given key.
     *
     * @param a_key to define the .toolbar properties
     * @param a_context     The context for AbstractAction 
     * @param additionalActions Extra Actions
     *
     * @see AbstractAction
     * @see Context
     */
    public JToolBar getToolbar( String a_key, Context a_context , Action[] additionalActions)
    {
        Collection  l_actionNames = getStructureOfActionNames( a_key, ".toolbar" );

        // The extra actions are matched by name against "$" entries; submenu popups inside the
        // toolbar receive them too.
        return doCreateToolbar( l_actionNames, a_context, additionalActions );
    }

    /** Returns a new, completely constructed menu for the given key.
     *
     * @param a_key to define the .menu properties
     * @param a_context     The context for AbstractAction 
     *
     * @see AbstractAction
     * @see Context
     */
    public JMenu getMenu( String a_key, Context a_context )
    {
        // Delegates with null extra actions, so "$" entries are skipped.
        return getMenu( a_key, a_context, null );
    }

    
    /** Returns a new, completely constructed menu for the given key.
     *
     * @param a_key to define the .menu properties
     * @param a_context     The context for AbstractAction 
     * @param additionalActions Extra Actions
     *
     * @see AbstractAction
     * @see Context
     */
    public JMenu getMenu( String a_key, Context a_context , Action[] additionalActions)
    {
        // a_key goes unchanged to doCreateMenu for the label and mnemonic lookup, while
        // getStructureOfActionNames strips any prefix before the first dot for the structure
        // lookup.
        Collection  l_actionNames = getStructureOfActionNames( a_key, ".menu" );

        return doCreateMenu( a_key, l_actionNames, a_context , additionalActions );
    }
    
    /** Returns a new, completely constructed context menu for the given key.
     *
     * @param a_key to define the .contextmenu properties
     * @param a_context The context for AbstractAction 
     *
     * @see AbstractAction
     * @see Context
     */
    public JPopupMenu getContextMenu( String a_key, Context a_context )
    {
        // Delegates with null extra actions, so "$" entries are skipped.
        return getContextMenu( a_key, a_context, null );
    }
    
    /** Returns a new, completely constructed context menu for the given key.
    *
    * @param a_key to define the .contextmenu properties
    * @param a_context The context for AbstractAction 
    *
    * @see AbstractAction
    * @see Context
    */
   public JPopupMenu getContextMenu( String a_key, Context a_context, Action[] additionalActions )
   {
       // Looks up the ".contextmenu" variant first, then falls back to the key's plain ".actions"
       // list.
       Collection  l_actionNames = getStructureOfActionNames( a_key, ".contextmenu" );
       // a_key is also used to read "<key>.enableIcons", which decides whether plain items show
       // icons.
       return doCreateContextMenu( a_key, l_actionNames, a_context, additionalActions );
   }

    /**
     * Returns the corresponding Actionfactory to the commandkey.
     *
     * @param a_commandKey
     */
    protected ActionFactory getActionFactory( String a_commandKey )
    {
        String rsrcType = null;
        // The command key is routed by its prefix: "edit.copy" gives type "edit". A key without a
        // dot uses the type named by "resource.actions.default".
        int pos = a_commandKey.indexOf( '.' );
        if( pos < 0 )
        {
            rsrcType = compositionLookupProperties.getProperty( "resource.actions.default" );
        }
        else
            rsrcType = a_commandKey.substring( 0, pos );

        // The "resource.<type>" property names the resource file handed to DefaultActionFactory; a
        // missing property leaves it null, and it is passed on as is.
        String resourceFile = compositionLookupProperties.getProperty( "resource." + rsrcType );

        return DefaultActionFactory.getInstance( resourceFile );
    }

    /** 
     * Returns a Structure of commandkeys where the corresponding actions are in.
     *
     * @param a_key
     */
    public Collection getActions( String a_key )
    {
        // Type ".actions" makes the lookup try "<key>.actions.actions" first and then
        // "<key>.actions".
        return getStructureOfActionNames( a_key, ".actions" );
    }
    
    /**
     * Returns a list of type for the given key
     * 
     * @param a_key
     * @param type        type of actions. Prefix will be used in prop file.
     * @return the actions
     */
    public Collection getActionsForType( String a_key, String type )
    {
        // getStructureOfActionNames calls this on other factories when it expands references, so
        // the caller's type, such as ".menu", carries into nested lists.
        return getStructureOfActionNames( a_key, type );
    }

    /** Returns all Commands for this key as a list of CommandActions.
     *
     * @param a_key The key
     * @param a_context The context to get the CommandActions from.
     */
    public Collection getCommandActions( String a_key, Context a_context )
    {
        // Only String entries are resolved to actions. Entries without an action factory, or for
        // which the factory returns null, are dropped, so the result may be shorter than the
        // structure.
        Collection  l_actionNames = getActions( a_key );
        // A new list is returned every time, empty rather than null when the key has no structure.
        ArrayList   l_commandActions = new ArrayList();
        
        if ( l_actionNames != null )
        {
            for( Iterator l_it = l_actionNames.iterator(); l_it.hasNext(); )
            {
                Object  l_nextIter = l_it.next();
                
                if ( l_nextIter instanceof String )
                {
                    ActionFactory af = getActionFactory( ( String ) l_nextIter );
                    Action l_action = af != null ? af.getAction( a_context, ( String ) l_nextIter ) : null;
                    
                    if ( l_action != null )
                    {
                        l_commandActions.add( l_action );
                    }
                }
            }
        }
        
        return l_commandActions;
    }

    /**
     * Extended Creation of a Toolbars, if more types are required.
     *
     * @param a_commandActions           Collection of CommandActions
     * @param a_context   The context
     * @return the ToolbarComponent
     */
    protected JToolBar doCreateToolbar( Collection a_commandActions, Context a_context, Action[] additionalActions )
    {
        // A null list means no structure was defined for the key, so the caller gets null instead
        // of an empty toolbar.
        if( a_commandActions == null )
        {
            return null;
        }

        // Components are added in list order, so the property order is the left-to-right order of
        // the toolbar.
        JToolBar    l_toolbar = new EllipseJToolBar();

        Action      l_action = null;
        String      l_nextAction = null;
        Object      l_nextIter = null;

        for ( Iterator l_it = a_commandActions.iterator(); l_it.hasNext(); )
        {
            l_nextIter = l_it.next();
            // Reset for every entry so an action from the previous entry is not added again by the
            // shared step at the end of the loop.
            l_action = null;

            // Entries may already be CommandAction objects; every other entry is cast to String,
            // which fails for any other type.
            if( l_nextIter instanceof CommandAction )
            {
                l_action = ( CommandAction ) l_nextIter;
            }
            else
            {
                l_nextAction = ( String ) l_nextIter;
                if ( l_nextAction.startsWith( STARTSUB ) )
                {
                    // The label is everything after the first "=": "{StartSubMenu=Format" gives
                    // "Format".
                    String  l_actionName =
                        l_nextAction.substring( l_nextAction.indexOf( "=" ) + 1 ).trim();

                    JPopupMenu  l_popupMenu = null;
                    Collection  l_subMenuCol = new ArrayList();

                    l_subMenuCol.clear();
                    // Consumes entries from the same iterator up to the matching end marker, so
                    // the outer loop resumes after the submenu; without an end marker the rest of
                    // the list goes into the popup.
                    while ( l_it.hasNext() )
                    {
                        l_nextAction = ( String ) l_it.next();
                        if ( l_nextAction.equals( ENDSUB + l_actionName ) )
                        {
                            break;
                        }
                        l_subMenuCol.add(l_nextAction);
                    }

                    // The submenu becomes a popup built with the label as its key, so
                    // "<label>.enableIcons" controls its icons; the popup gets the label as its
                    // component name.
                    l_popupMenu = doCreateContextMenu( l_actionName, l_subMenuCol, a_context , additionalActions);
                    if ( l_popupMenu != null )
                    {
                        l_popupMenu.setName( l_actionName );
                    }
                    
                    // The label itself is also resolved as an action key; the result drives the
                    // toggle button that opens the popup, and without it no button is added.
                    ActionFactory af = getActionFactory( l_actionName );
                    
                    if(af != null)
                        l_action = af.getAction( a_context, l_actionName );

                    if ( l_action != null)
                        l_toolbar.add( new PopupJToggleButton( l_action, l_popupMenu ) );
                    // Cleared so the shared add step below does not add the same action again as a
                    // plain button.
                    l_action = null;
                }
                else
                {
                    // An end marker reached here has no open submenu in this loop, and it is
                    // dropped.
                    if( l_nextAction.startsWith( ENDSUB ) )
                    {
                        // not allowed
                    }
                    else if( l_nextAction.startsWith( SEPARATOR ) )
                    {
                        // Unlike in the menus, any entry starting with "|" becomes a separator,
                        // not only an exact "|".
                        l_toolbar.add(BelsatroSeparators.createSingleLineSeparator(2));
                    }
                    else if( l_nextAction.startsWith(EXTERNAL_ACTION))
                    {
                        if(additionalActions != null)
                        {
                            // "$Print" matches an extra action whose Action.NAME value is "Print".
                            // The first match in array order wins, and null slots are skipped.
                            String actionName = l_nextAction.substring(1);
                            for(int i=0; i< additionalActions.length; i++)
                            {
                                if(additionalActions[i] != null && additionalActions[i].getValue("Name").equals(actionName))
                                {
                                    l_action = additionalActions[i];
                                    // The matched action receives descriptions, icon and keys from
                                    // the factory action of the same "$" key, when one exists.
                                    putValuesInAdditionalActions(a_context, l_action, l_nextAction);
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        ActionFactory       af = getActionFactory( l_nextAction );
                        if( af != null )
                        {
                            // A plain key resolves through its factory; a null factory or null
                            // action leaves nothing to add.
                            l_action = af.getAction( a_context, l_nextAction );
                        }
                    }
                }
            }

            if( null != l_action )
            {
                // doCreateComponentForAction picks the component, so a subclass can change the
                // button type for every toolbar entry.
                l_toolbar.add( doCreateComponentForAction( l_action ) );
            }
        }

        return l_toolbar;
    }

    /**
     * The key, with its leading "$", is routed through getActionFactory like any other, so
     * "$file.open" uses resource type "$file". Only non-null values are copied, and descriptions
     * must also be non-empty, so the caller's own values stay where the factory has none. The
     * passed action is changed in place and keeps these values after the call.
     */
    protected void putValuesInAdditionalActions(Context a_context, Action l_action, String l_nextAction)
    {
        ActionFactory ac = getActionFactory(l_nextAction);
        Action actionFromFactory = null;
        if(ac != null)
            actionFromFactory = ac.getAction(a_context, l_nextAction);

        if( actionFromFactory != null)
        {
            if(actionFromFactory.getValue(Action.SHORT_DESCRIPTION) != null && !actionFromFactory.getValue(Action.SHORT_DESCRIPTION).equals(""))
                l_action.putValue(Action.SHORT_DESCRIPTION, actionFromFactory.getValue(Action.SHORT_DESCRIPTION));
            if(actionFromFactory.getValue(Action.LONG_DESCRIPTION) != null && !actionFromFactory.getValue(Action.LONG_DESCRIPTION).equals(""))
                l_action.putValue(Action.LONG_DESCRIPTION, actionFromFactory.getValue(Action.LONG_DESCRIPTION));
            if(actionFromFactory.getValue(Action.SMALL_ICON) != null)
                l_action.putValue(Action.SMALL_ICON, actionFromFactory.getValue(Action.SMALL_ICON));
            if(actionFromFactory.getValue(Action.ACCELERATOR_KEY) != null)
                l_action.putValue(Action.ACCELERATOR_KEY, actionFromFactory.getValue(Action.ACCELERATOR_KEY));
            if(actionFromFactory.getValue(Action.MNEMONIC_KEY) != null)
                l_action.putValue(Action.MNEMONIC_KEY, actionFromFactory.getValue(Action.MNEMONIC_KEY));
        }
    }
    
    /**
     * Can be overwritten to return something different than a JButton and
     * to support new Actions
     */ 
    protected JComponent doCreateComponentForAction( final Action action )
    {
        // An action with a SMALL_ICON gets a NonUglyActionJToggleButton; any other action gets a
        // plain JButton.
        if( null != action.getValue( Action.SMALL_ICON ) )
        {
            return new NonUglyActionJToggleButton( action );
        } else
        {
            return new JButton( action );
        }
    }

    /**
     * Returns a menu with the given List of CommandActions.
     *
     * @param a_commandActions          List of CommandActions
     * @param a_context        The Context for the CommandActions
     * @return the Menu
     */
    protected JMenu doCreateMenu( String a_key, Collection a_commandActions, Context a_context, Action[] additionalActions )
    {
        // A null list means the key had no structure, so no menu is built.
        if( a_commandActions == null )
        {
            return null;
        }

        String textActionMenu = null, mnemonicKey = null;

        // For key "file" the label comes from "file.actions.name", or else from "file.name";
        // "file.MnemonicKey" is read only when the first lookup finds nothing.
        if( a_key != null )
        {
            textActionMenu = compositionLookupProperties.getProperty( a_key + ".actions" + TEXT, null );
            if( textActionMenu == null )
            {
                textActionMenu = compositionLookupProperties.getProperty( a_key + TEXT, null );
                mnemonicKey    = compositionLookupProperties.getProperty( a_key + MNEMONICKEY, null );
            }
        }


        // Falls back to an empty label; submenus built with a null key keep it until their caller
        // sets the text.
        if( textActionMenu == null )
        {
            textActionMenu = "";
        }

        JMenu       l_menu = new JMenu( textActionMenu );
        if( null != mnemonicKey && mnemonicKey.length() > 0 )
        {
            // Only the first character is used: "Fx" gives mnemonic 'F'.
            l_menu.setMnemonic( mnemonicKey.charAt( 0 ) );
        }

        
        ActionJCheckboxMenuItem chckMenu = null;
        JRadioButtonMenuItem    radioMenu = null;
        // One group covers every radio item of this menu, across separators, so selecting one
        // deselects the others; the group is held only by its items.
        ButtonGroup             group = new ButtonGroup();
        Action                  l_action = null;
        String                  l_nextAction = null;
        
        // Reused for each submenu block; the recursive call has finished iterating it before the
        // next clear.
        Collection  l_subMenuCol = new ArrayList();
        
        for ( Iterator l_it = a_commandActions.iterator(); l_it.hasNext(); )
        {
            Object  l_nextIter = l_it.next();
            l_action = null;

            if( l_nextIter instanceof CommandAction )
            {
                l_action = ( CommandAction ) l_nextIter;
                
            }
            else
            {
                l_nextAction = ( String ) l_nextIter;

                // Same marker handling as in doCreateToolbar, except the block becomes a nested
                // JMenu instead of a popup.
                if ( l_nextAction.startsWith( STARTSUB ) )
                {
                    String  l_actionName =
                        l_nextAction.substring( l_nextAction.indexOf( "=" ) + 1 ).trim();
                    JMenu       l_subMenu = null;

                    l_subMenuCol.clear();
                    while ( l_it.hasNext() )
                    {
                        l_nextAction = ( String ) l_it.next();
                        if ( l_nextAction.equals( ENDSUB + l_actionName ) )
                        {
                            break;
                        }
                        l_subMenuCol.add( l_nextAction );
                    }

                    // The null key gives the nested menu no property-based label or mnemonic; the
                    // marker label is set as its text below.
                    l_subMenu = doCreateMenu( null, l_subMenuCol, a_context , additionalActions);
                    if ( l_subMenu != null )
                    {
                        l_subMenu.setName( l_actionName );
                        l_subMenu.setText( l_actionName );
                        l_menu.add( l_subMenu );
                    }
                }
                else
                if ( l_nextAction.equals( SEPARATOR ) )
                {
                    l_menu.addSeparator();
                }
                else
                if(l_nextAction.startsWith("$"))
                {
                    if(additionalActions != null)
                    {
                        String actionName = l_nextAction.substring(1);
                        for(int i=0; i< additionalActions.length; i++)
                        {
                            if(additionalActions[i] != null && additionalActions[i].getValue("Name").equals(actionName))
                            {
                                l_action = additionalActions[i];
                                putValuesInAdditionalActions(a_context, l_action, l_nextAction);
                                break;
                            }
                        }
                    }
                }
                else
                {
                    // getAction suchen
                    ActionFactory af = getActionFactory( ( String ) l_nextIter );
                    
                    if(af != null)
                    {
                       l_action = af.getAction( a_context, ( String ) l_nextIter );
                    }
               }
            }
            
            if ( null != l_action  )
            {
            	// When empty actions are ignored, a CommandAction whose only command is a
            	// DummyCommand adds no item; actions with zero or several commands are kept.
            	if ( DefaultMenuComponentFactory.isIgnoreEmptyActions() &&
            			l_action instanceof CommandAction )
                {
            		CommandAction ca = (CommandAction) l_action;
            		
            		if ( ( ca.getCommands().size() == 1 )&& 
            				( ca.getCommands().iterator().next() instanceof DummyCommand ) )
                	{
            			// empty Action. ignore!
                		continue;
                	}
                }
            	
                // The "menuType" and "menuState" values choose the item class and its starting
                // selection; a value that is not a String would fail these casts.
                String  l_type = ( String ) l_action.getValue( "menuType" );
                String  l_checkState = ( String ) l_action.getValue( "menuState" );
                
                if ( l_type != null && ( l_type.equals( CHECKBOX_MENU ) ) )
                {
                    chckMenu = new ActionJCheckboxMenuItem( l_action );
                    if ( l_checkState != null )
                    {
                        // A state of "selected" selects the item, any other state unselects it,
                        // and no state leaves the item's default.
                        chckMenu.setSelected( ( l_checkState.equals( SELECTED_MENU ) ? true : false ) );
                    }
                    // JMenu.add returns the item it was given, so the cast holds; the icon is
                    // cleared after adding, so check items show no icon even when the action has
                    // one.
                    chckMenu = ( ActionJCheckboxMenuItem ) l_menu.add( chckMenu );
                    chckMenu.setIcon( null );
                }
                else if ( l_type != null && l_type.equals( VISIBILITY_CHECKBOX_MENU ) )
                {
                    chckMenu = new VisibilityEnabledJCheckboxMenuItem( l_action );
                    if ( l_checkState != null )
                    {
                        chckMenu.setSelected( ( l_checkState.equals( SELECTED_MENU ) ? true : false ) );
                    }
                    chckMenu = ( VisibilityEnabledJCheckboxMenuItem ) l_menu.add( chckMenu );
                    chckMenu.setIcon( null );
                }
                else if ( l_type != null && l_type.equals( RADIOBUTTON_MENU ) )
                {
                    radioMenu = new ActionJRadioMenuItem( l_action );
                    if ( l_checkState != null )
                    {
                        radioMenu.setSelected( ( l_checkState.equals( SELECTED_MENU ) ? true : false ) );
                    }
                    // Radio items join the shared group before they are added to the menu.
                    group.add( radioMenu );
                    radioMenu = ( JRadioButtonMenuItem ) l_menu.add( radioMenu );
                    radioMenu.setIcon( null );
                }
                else if ( l_type != null && l_type.equals( VISIBILITY_RADIOBUTTON_MENU ) )
                {
                    radioMenu = new VisibilityEnabledJRadioMenuItem( l_action );
                    if ( l_checkState != null )
                    {
                        radioMenu.setSelected( ( l_checkState.equals( SELECTED_MENU ) ? true : false ) );
                    }
                    group.add( radioMenu );
                    radioMenu = ( JRadioButtonMenuItem ) l_menu.add( radioMenu );
                    radioMenu.setIcon( null );
                }
                else if ( l_type != null && l_type.equals( VISIBILITY_MENU ) )
                {
                    l_menu.add( new VisibilityEnabledJMenuItem( l_action ) );
                }
                else
                {
                    // The icon flag is true only for the "iconmenu" type; every other or missing
                    // type ends up here.
                    l_menu.add( new IconJMenuItem( l_action, ( l_type != null && l_type.equals( ICON_MENU ) ) ? true : false ) );
                }
            }
        }

        return l_menu;
    }
    
    /**
     * Returns a context menu with the given List of CommandActions.
     *
     * @param a_commandActions          List of CommandActions
     * @param a_context        The Context for the CommandActions
     * @return the context menu
     */
    protected JPopupMenu doCreateContextMenu(final String a_key, Collection a_commandActions,
            final Context a_context, Action[] additionalActions)
    {
        // A null list yields null, which doCreateToolbar accepts when it builds a popup toggle
        // button.
        if( a_commandActions == null )
        {
            return null;
        }

        // Items are added in list order; unlike doCreateMenu, top-level items here are never
        // skipped as empty.
        JPopupMenu      l_contextMenu = new JPopupMenu();
        
        ActionJCheckboxMenuItem chckMenu = null;
        JRadioButtonMenuItem    radioMenu = null;
        // The group is created on the first radio item and stored as client property "ButtonGroup"
        // on the popup, so other code can reach it; a popup without radio items has no group.
        JButtonGroup             group = null;
        Action                  l_action = null;
        String                  l_nextAction = null;
        
        Collection  l_subMenuCol = new ArrayList();
        
        for ( Iterator l_it = a_commandActions.iterator(); l_it.hasNext(); )
        {
            Object  l_nextIter = l_it.next();
            l_action = null;

            if( l_nextIter instanceof CommandAction )
            {
                l_action = ( CommandAction ) l_nextIter;
            }
            else
            {
            	l_nextAction = ( String ) l_nextIter;
                if ( l_nextAction.startsWith( STARTSUB ) )
                {
                    // Same marker handling as in doCreateMenu; the submenu label comes after the
                    // first "=".
                    String  l_subMenuName =
                        l_nextAction.substring( l_nextAction.indexOf( "=" ) + 1 ).trim();
                    JMenu       l_subMenu = null;

                    l_subMenuCol.clear();
                    while ( l_it.hasNext() )
                    {
                    	l_nextAction = ( String ) l_it.next();
                        if ( l_nextAction.equals( ENDSUB + l_subMenuName ) )
                        {
                            break;
                        }
                        l_subMenuCol.add( l_nextAction );
                    }

                    // Submenus inside a popup are plain JMenus from doCreateMenu, so the
                    // empty-action rule applies inside them but not to the popup's own items.
                    l_subMenu = doCreateMenu( null, l_subMenuCol, a_context , additionalActions);
                    if ( l_subMenu != null )
                    {
                        l_subMenu.setName( l_subMenuName );
                        l_subMenu.setText( l_subMenuName );
                        l_contextMenu.add( l_subMenu );
                    }
                }
                else if ( l_nextAction.equals( SEPARATOR ) )
                {
                	l_contextMenu.addSeparator();
                }
                else if(l_nextAction.startsWith("$"))
                {
                    // "$" entries are matched by Action.NAME and filled from the factory, as in
                    // doCreateToolbar.
                    if(additionalActions != null)
                    {
                        String actionName = l_nextAction.substring(1);
                        for(int i=0; i< additionalActions.length; i++)
                        {
                            if(additionalActions[i] != null && additionalActions[i].getValue("Name").equals(actionName))
                            {
                                l_action = additionalActions[i];
                                putValuesInAdditionalActions(a_context, l_action, l_nextAction);
                                break;
                            }
                        }
                    }
                }
                else
                {
                    // getAction suchen
                    ActionFactory af = getActionFactory( ( String ) l_nextIter );
                    
                    if(af != null)
                    {
                       l_action = af.getAction( a_context, ( String ) l_nextIter );
                    }
               }
            }
            
            if ( null != l_action  )
            {
                // Type and state drive the item class and selection just as in doCreateMenu.
                String  l_type = ( String ) l_action.getValue( "menuType" );
                String  l_checkState = ( String ) l_action.getValue( "menuState" );

                if ( l_type != null && l_type.equals( CHECKBOX_MENU ) )
                {
                    chckMenu = new ActionJCheckboxMenuItem( l_action );
                    if ( l_checkState != null )
                    {
                        chckMenu.setSelected( ( l_checkState.equals( SELECTED_MENU ) ? true : false ) );
                    }
                    chckMenu = ( ActionJCheckboxMenuItem ) l_contextMenu.add( chckMenu );
                    chckMenu.setIcon( null );
                }
                else if ( l_type != null && l_type.equals( VISIBILITY_CHECKBOX_MENU ) )
                {
                    chckMenu = new VisibilityEnabledJCheckboxMenuItem( l_action );
                    if ( l_checkState != null )
                    {
                        chckMenu.setSelected( ( l_checkState.equals( SELECTED_MENU ) ? true : false ) );
                    }
                    chckMenu = ( VisibilityEnabledJCheckboxMenuItem ) l_contextMenu.add( chckMenu );
                    chckMenu.setIcon( null );
                }
                else if ( l_type != null && l_type.equals( RADIOBUTTON_MENU ) )
                {
                    radioMenu = new ActionJRadioMenuItem( l_action );
                    if ( l_checkState != null )
                    {
                        radioMenu.setSelected( ( l_checkState.equals( SELECTED_MENU ) ? true : false ) );
                    }
                    // Both radio types share the one lazily created group.
                    if(group == null)
                    {
                    	group = new JButtonGroup();
                    	l_contextMenu.putClientProperty("ButtonGroup", group);
                    }
                    group.add( radioMenu );
                    radioMenu = ( JRadioButtonMenuItem ) l_contextMenu.add( radioMenu );
                    radioMenu.setIcon( null );
                }
                else if ( l_type != null && l_type.equals( VISIBILITY_RADIOBUTTON_MENU ) )
                {
                    radioMenu = new VisibilityEnabledJRadioMenuItem( l_action );
                    if ( l_checkState != null )
                    {
                        radioMenu.setSelected( ( l_checkState.equals( SELECTED_MENU ) ? true : false ) );
                    }
                    if(group == null)
                    {
                    	group = new JButtonGroup();
                    	l_contextMenu.putClientProperty("ButtonGroup", group);
                    }
                    group.add( radioMenu );
                    radioMenu = ( JRadioButtonMenuItem ) l_contextMenu.add( radioMenu );
                    radioMenu.setIcon( null );
                }
                else if ( l_type != null && l_type.equals( VISIBILITY_MENU ) )
                {
                    l_contextMenu.add( new VisibilityEnabledJMenuItem( l_action ) );
                }
                else
                {
                	// Plain items show icons for type "iconmenu", or for every plain item when
                	// "<key>.enableIcons" is true; for toolbar popups the key is the submenu
                	// label.
                	boolean enableIcons =
                		( l_type != null && l_type.equals( ICON_MENU ) ) ||
                		compositionLookupProperties.getPropertyAsBoolean( a_key + ".enableIcons", false );

                	l_contextMenu.add( new IconJMenuItem( l_action, enableIcons ) );
                }
            }
        }

        return l_contextMenu;
    }

    /**
     * Returns the specific menufactory.
     *
     * @param a_commandKey
     *
     */
    protected MenuComponentFactory getMenuFactory( String a_commandKey )
    {
        // A key without a dot is served by this factory.
        String  l_rsrcType = null;
        String  l_rsrcName = null;
        int         l_pos = a_commandKey.indexOf( '.' );

        if ( l_pos < 0 )
        {
            return( this );
        }

        // "edit.tools" gives prefix "edit", and "resource.edit" names the factory that
        // DefaultMenuComponentFactory.getInstance returns, so a list can pull in structure from
        // another properties file.
        l_rsrcType = a_commandKey.substring( 0, l_pos );

        l_rsrcName =
            compositionLookupProperties.getProperty( "resource." + l_rsrcType );

        return( DefaultMenuComponentFactory.getInstance( l_rsrcName ) );
    }

    /**
     * Returns a Structure of commandkeys where the corresponding actions are in
     *
     * @param a_key
     * @param a_type        type of Actions. Prefix like ".actions", ".menu", ...
     */
    protected Collection getStructureOfActionNames(
        String  a_key,
        String  a_type )
    {
        // The prefix before the first dot is dropped, so "edit.tools" looks up "tools"; the prefix
        // only matters when getMenuFactory picks a factory.
        int pos = a_key.indexOf( '.' );

        if( pos >= 0 )
        {
            a_key = a_key.substring( pos + 1 );
        }

        // With type ".menu" the lookup tries "tools.actions.menu" first and then falls back to
        // "tools.actions".
        String  l_actions =
            compositionLookupProperties.getProperty( a_key + ".actions" + a_type, null );

        if ( l_actions == null )
        {
            l_actions = compositionLookupProperties.getProperty( a_key + ".actions" );
        }

        // no structure defined for this key
        if ( l_actions == null )
        {
        	// A missing structure is reported through fireCreationWarning, and null is returned;
        	// the builders turn null into a null component.
        	DefaultMenuComponentFactory.fireCreationWarning(this, "No structure definition found by " + getFactoryName(), a_key);
            return( null );
        }

        // Entries are comma-separated; each token is trimmed and empty tokens are skipped, so "a,
        // ,b" gives two entries.
        StringTokenizer l_commandActionList =
            new StringTokenizer( l_actions, ",", false );
        Collection  l_actionCollection = new ArrayList();

        String  l_nextAction = null;
        ArrayList   l_actionTokens = new ArrayList();

        while ( l_commandActionList.hasMoreTokens() )
        {
            l_nextAction = l_commandActionList.nextToken().trim();
            if ( l_nextAction == null || l_nextAction.trim().length() == 0 )
            {
                continue;
            }

            // "{name}" inlines another list and "{>name}" inlines it as a submenu; the last
            // character of the token is cut off by position without being checked, so "{>tools}"
            // gives "tools".
            if ( l_nextAction.startsWith( VARIABLE ) )
            {
                if ( l_nextAction.startsWith( SUBMENUVARIABLE ) )
                {
                    l_nextAction = l_nextAction.substring(
                        SUBMENUVARIABLE.length(), l_nextAction.length() - 1 ).trim();

                    // The label comes from "tools.name", else "tools.action", else "Not Found!",
                    // and it fills both markers, for example "{StartSubMenu=Tools" and
                    // "{EndSubMenu=Tools".
                    l_actionTokens.add( compositionLookupProperties.getProperty( l_nextAction + TEXT,
                    compositionLookupProperties.getProperty( l_nextAction + SUBMENU_ACTION,
                    "Not Found!" ) ) );
                    l_actionCollection.add( STARTSUB
                                + l_actionTokens.get( l_actionTokens.size() - 1 ) );

                    Collection  l_subMenuCollection = null;
                    // The referenced list is fetched with the same type, possibly from another
                    // factory, and expands its own references the same way; null leaves an empty
                    // block between the markers.
                    l_subMenuCollection =
                        getMenuFactory( l_nextAction ).getActionsForType( l_nextAction, a_type );

                    if ( l_subMenuCollection != null )
                    {
                        l_actionCollection.addAll( l_subMenuCollection );
                    }

                    l_actionCollection.add( ENDSUB
                        + l_actionTokens.get( l_actionTokens.size() - 1 ) );
                    // Pushing and popping in the same branch keeps at most one label at a time in
                    // this list.
                    l_actionTokens.remove( l_actionTokens.size() - 1 );
                }
                else
                {
                    // A plain reference is spliced in without markers, so its entries become
                    // siblings of the surrounding ones.
                    l_nextAction = l_nextAction.substring(
                        VARIABLE.length(), l_nextAction.length() - 1 ).trim();

                    Collection  l_subMenuCollection =
                        getMenuFactory( l_nextAction ).getActionsForType( l_nextAction, a_type );
                    if ( l_subMenuCollection != null )
                    {
                        l_actionCollection.addAll(  l_subMenuCollection );
                    }
                }
            }
            else if ( l_nextAction.length() > 0 )
            {
                // Keys, separators, "$" entries and objects pass through unchanged for the
                // builders to interpret.
                l_actionCollection.add( l_nextAction );
            }
        }
        
        return l_actionCollection;
    }

    /**
     * Load the metainformations from the given FileNames
     *
     * @param a_propertyFilePath Filename of metainformations (Property)
     * @throws java.io.IOException
     */
    protected void loadProperties( final String a_propertyFilePath )
    throws IOException
    {
        // getClass() passes the runtime class, so a subclass's class is what load receives.
        compositionLookupProperties.load ( a_propertyFilePath, getClass () );
    }

    /**
     * Load the metainformations from the given stream
     * @param is
     * @throws java.io.IOException
     */
    protected void loadProperties( final InputStream is )
    throws IOException
    {
        // A null stream, such as a resource lookup that found nothing, is reported as an
        // IOException before any loading.
        if ( is == null )
        {
            throw new IOException( "No properties stream available." );
        }

        compositionLookupProperties.load ( is );
        // The stream is closed after a successful load, so callers must not reuse it; if load
        // throws, close is not reached.
        is.close ();
    }

    /* Returns a new, completely constructed menubar.
     *
     * @see MenuComponentFactory
     */
    public JMenuBar getMenuBar( final String a_key, final Context context )
    {
        // Uses the ".menu" structure and passes no extra actions, so "$" entries on the bar itself
        // add nothing.
        Collection  l_actionNames = getStructureOfActionNames( a_key, ".menu" );

        return doCreateMenuBar( a_key, l_actionNames, context, null );
    }
    
    /**
     * Extended Creation of a MenuBar, if more types are required.
     *
     * @param a_commandActions           Collection of CommandActions
     * @param a_context   The context
     * @return the MenuBarComponent
     */
    protected JMenuBar doCreateMenuBar(
        final String a_key,
        final Collection a_commandActions,
        final Context    a_context,
        Action[] additionalActions)
    {
        if( a_commandActions == null )
        {
            return null;
        }

        // Looked up like a menu label, but a JMenuBar has no text, so it only serves as the
        // fallback label for submenus without their own ".name".
        String textMenuBar = null;

        if( a_key != null )
        {
            textMenuBar = compositionLookupProperties.getProperty( a_key + ".actions" + TEXT, null );

            if( textMenuBar == null )
            {
                textMenuBar = compositionLookupProperties.getProperty( a_key + TEXT, null );
            }
        }

        if( textMenuBar == null )
        {
            textMenuBar = "";
        }

        JMenuBar l_menuBar = new JMenuBar ();

        Iterator iter = a_commandActions.iterator();

        while( iter.hasNext() )
        {
            Object entry = iter.next();
            Action action = null;

            // A CommandAction entry becomes a direct bar item.
            if( entry instanceof CommandAction )
            {
                action = ( CommandAction ) entry;
            }
            else
            {
                String metakey = ( String ) entry;
                if( metakey.startsWith(EXTERNAL_ACTION))
                {
                    if(additionalActions != null)
                    {
                        String actionName = metakey.substring(1);
                        for(int i=0; i< additionalActions.length; i++)
                        {
                            if(additionalActions[i] != null && additionalActions[i].getValue("Name").equals(actionName))
                            {
                                action = additionalActions[i];
                                putValuesInAdditionalActions(a_context, action, metakey);
                                break;
                            }
                        }
                    }
                }
                else {
                    // metakey names a submenu, not an action
                    metakey = metakey.trim();
                    // Each plain entry is a key of its own: "file" takes its label from
                    // "file.name", its mnemonic from "file.MnemonicKey" and its items from its own
                    // ".menu" structure.
                    String  textSubmenu = compositionLookupProperties.getProperty( metakey + TEXT, textMenuBar );
                    String  mnemonicKey = compositionLookupProperties.getProperty( metakey + MNEMONICKEY, "" ).trim();
                    // Passing null extra actions means "$" entries inside the bar's menus are
                    // skipped.
                    JMenu l_menu = doCreateMenu( metakey, getStructureOfActionNames( metakey, ".menu"), a_context, null );

                    if ( l_menu != null )
                    {
                        // setText replaces whatever label doCreateMenu chose from the same key.
                        l_menu.setName( metakey );
                        l_menu.setText( textSubmenu );
                        if( mnemonicKey.length() > 0 )
                        {
                            l_menu.setMnemonic( mnemonicKey.charAt( 0 ) );
                        }

                        l_menuBar.add( l_menu );
                    }
                }
            }

            if( null != action )
            {
                // An action placed directly on the bar becomes an IconJMenuItem with icons
                // enabled, whatever its menuType.
                IconJMenuItem l_component = new IconJMenuItem( action, true );
                l_menuBar.add( l_component );
            }
        }

        return l_menuBar;
    }
    
    /**
     * Add new LookupProperty(key, value)
     * 
     * @param key
     * @param value
     */
    public void setLookupProperty(final String key , final String value)
    {
        // A change affects later builds only; components already built keep their items.
        compositionLookupProperties.put(key, value);
    }

    /**
     * Remove the LookupProperty for the given key
     * 
     * @param key
     */
    public void removeLookupProperty(final String key)
    {
        // Removing a key that a list relies on makes the next build of that list warn and return
        // null.
        compositionLookupProperties.remove(key);
    }

    /**
     * Remove all LookupProperties
     */
    public void clearLookupProperties()
    {
        // After clearing, every build returns null until properties are set again.
        compositionLookupProperties.clear();
    }
    
    /**
     * Get LookupProperty for the given key
     * 
     * @param key
     * @return Value of the key
     */
    public String getLookupProperty(final String key)
    {
        // Reads the entry with get, unlike the getProperty calls used elsewhere, and casts it to
        // String.
        return (String) compositionLookupProperties.get(key);
    }  
    
    /* (non-Javadoc)
     * @see com.belsatro.util.swing.action.NamedMenuComponentFactory#getFactoryName()
     */
    public String getFactoryName ()
    {
        // Holds either the properties path or the name given with the stream.
        return factoryName;
    }  
    
    protected void setFactoryName(String factoryName)
    {
        // The missing-structure warning reads the name at call time, so a rename shows up in later
        // warnings.
        this.factoryName = factoryName;
    }

}

package com.belsatro.util.swing.action;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Combines the BasicMenuComponentFactory instances loaded from every resource found under one
 * name. Each query asks the linked factories in list order and takes the first usable answer, so
 * index 0 has the highest priority.
 */
public class DefaultMenuComponentFactory implements NamedMenuComponentFactory
{	
	public static void setIgnoreEmptyActions(boolean ignoreEmptyActions)
	{
		DefaultMenuComponentFactory.ignoreEmptyActions = ignoreEmptyActions;
	}
	
	public static boolean isIgnoreEmptyActions()
	{
		return DefaultMenuComponentFactory.ignoreEmptyActions;
	}
	
	/**
	 * Static, so the flag is shared by every instance; this class only stores and returns it.
	 */
	private static boolean ignoreEmptyActions = false;
	
	//Caching Variables
	static private HashMap<String, DefaultMenuComponentFactory> menuComponentFactoryCache= 
		new HashMap<String, DefaultMenuComponentFactory>();
	
	
	// Default name of the default MenuComponentFactory-- 
	// supposed by getInstance() if its argument is null.
	static String DEFAULT_PROPERTIES_FILE= "menucomponents.properties"; 
	
	//JComponent Properties Constants - how resource bundles are to be attached  to the component.
	public static String COMPONENT_RESOURCE= "component_resource";
	public static String COMPONENT_KEY= "component_key";
	
	
	
	/**
	 * Invokes fireCreationFailure on every registered MenuComponentCreationListener
	 * @param factory
	 * @param comment
	 * @param resourceInfo
	 * @param t
	 */
	static void fireCreationFailure(NamedMenuComponentFactory factory, String comment, String resourceInfo, Throwable t)
	{
		// Listeners are called on a snapshot array, so a callback that adds or removes listeners
		// does not disturb this loop.
		MenuComponentCreationListener[] listeners= getMenuComponentCreationListeners();
		for(int i= 0; i< listeners.length; ++i) {
			listeners[i].creationFailure(factory, comment, resourceInfo, t);
		}
	}
	
	/**
	 * Invokes fireCreationInformation on every registered MenuComponentCreationListener
	 * @param factory
	 * @param comment
	 * @param resourceInfo
	 */
	static void fireCreationInformation(NamedMenuComponentFactory factory, String comment, String resourceInfo)
	{
		MenuComponentCreationListener[] listeners= getMenuComponentCreationListeners();
		for(int i= 0; i< listeners.length; ++i) {
			listeners[i].creationInformation(factory, comment, resourceInfo);
		}
	}
	
	/**
	 * Invokes fireCreationWarning on every registered MenuComponentCreationListener
	 * @param factory
	 * @param comment
	 * @param resourceInfo
	 */
	static void fireCreationWarning(NamedMenuComponentFactory factory, String comment, String resourceInfo)
	{
		MenuComponentCreationListener[] listeners= getMenuComponentCreationListeners();
		for(int i= 0; i< listeners.length; ++i) {
			listeners[i].creationWarning(factory, comment, resourceInfo);
		}
	}
	
	
	/**
	 * Returns the cached factory for the given properties resource, creating it on first use.
	 * A failed creation is cached as <code>null</code>.
	 */
	public static DefaultMenuComponentFactory getInstance(String factoryProperties)
	{
		// A null name maps to DEFAULT_PROPERTIES_FILE, so getInstance(null) and
		// getInstance("menucomponents.properties") share one cache entry.
		if(factoryProperties == null) {
			factoryProperties= DEFAULT_PROPERTIES_FILE;
		}

		DefaultMenuComponentFactory answer= menuComponentFactoryCache.get(factoryProperties);
		if(null == answer) {
			try {
				answer= new DefaultMenuComponentFactory(factoryProperties);
			} catch (Exception e) {
				fireCreationFailure(null, "Could not create DefaultMenuComponentFactory", factoryProperties, e);
				answer= null;
			} 
			// HashMap.get also returns null for a stored null, so a name whose creation failed is
			// tried again, and reported again, on the next call.
			menuComponentFactoryCache.put(factoryProperties, answer);
		}
		return answer;
	}
	
	
	protected List<BasicMenuComponentFactory> linkedMenuComponentFactories = new ArrayList<BasicMenuComponentFactory>(5);
	protected String factoryName;
	
	private DefaultMenuComponentFactory(String factoryProperties) throws Exception
	{
		factoryName = factoryProperties;
		// Each resource that fails is reported to listeners instead of thrown. If no resource is
		// found, the factory is still built with no linked factories.
		initializeLinkedFactories(factoryProperties);
	}
	
	private DefaultMenuComponentFactory()
	{	}
	
	/**
	 * Loads a BasicMenuComponentFactory for every resource found under the given name.
	 * @param factoryProperties
	 */
	private void initializeLinkedFactories(String factoryProperties)
	{
		ResourceLocator.addLookupClassLoader(getClass().getClassLoader());

		Iterator iterResource= ResourceLocator.getResourceURLIterator( factoryProperties );
		
		URL url = null;
		// Resources are loaded one by one, and a failing one is skipped. The list keeps the
		// iterator's order, and that order sets lookup priority.
		while( iterResource.hasNext() ) {
			try {
				url = (URL)iterResource.next();
				BasicMenuComponentFactory bcf = new BasicMenuComponentFactory(url.openStream(), url.toString() );	
				this.linkedMenuComponentFactories.add(bcf);
			} catch (Throwable e) {
				fireCreationFailure(this,
  					                "Error occured while loading menu component factory resource",
  					                url.toString(), e );
			}
		}
	}
	
	
	/**
	 * Returns the String representation of the description of all individual Factories 
	 * linked into this DefaultMenuComponentFactory.
	 * @return
	 */
	public String getLinkedFactoryDescription()
	{
		NamedMenuComponentFactory[] factories= getLinkedMenuComponentFactories();
		
		// With linked factories "a" and "b" the result ends "linked factories: \n\ta, \n\tb", with
		// no separator after the last name.
		String answer= "DefaultMenuComponentFactory (" + getFactoryName() + "),\n" +
									 "\tlinked factories: ";
		for(int i= 0; i< factories.length; ++i) {
			answer+= "\n\t" + factories[i].getFactoryName() + 
							((i == factories.length-1) ? "" : ", ");
		}
		return answer;
	}
	
	/**
	 * Returns the name of this DefaultMenuComponentFactory.
	 * @return
	 */
	public String getFactoryName()
	{
		return factoryName;
	}
	
	/**
	 * Iterates through every linked BasicMenuComponentFactory to get a non-null, non-empty answer.
	 * @see NamedMenuComponentFactory#getActions(String)
	 */
	public Collection<String> getActions(String factoryKey)
	{
		Collection<String> answer= null;
		
		NamedMenuComponentFactory[] factories= getLinkedMenuComponentFactories();
		// An empty collection does not stop the search. If every factory answers empty, the last
		// empty answer is returned; with no linked factories the result is null.
		for(int i= 0; (answer == null || answer.isEmpty()) && i < factories.length; ++i)
		{
			answer= factories[i].getActions(factoryKey);
		}
		
		return answer;
	}

	/**
	 * Iterates through every linked BasicMenuComponentFactory to get a non-null, non-empty answer.
	 * @see NamedMenuComponentFactory#getCommandActions(String, Context)
	 */
	public Collection<CommandAction> getCommandActions(String factoryKey, Context context)
	{
		Collection<CommandAction> answer= null;
		
		NamedMenuComponentFactory[] factories= getLinkedMenuComponentFactories();
		// Same rule as getActions: null or empty moves on to the next factory.
		for(int i= 0; (answer == null || answer.isEmpty()) && i < factories.length; ++i) {
			answer= factories[i].getCommandActions(factoryKey, context);
		}
		
		return answer;
	}

	/**
	 * 
	 * @see NamedMenuComponentFactory#getContextMenu(String, Context)
	 */
	public JPopupMenu getContextMenu(String factoryKey, Context context)
	{
		JPopupMenu answer= null;
		NamedMenuComponentFactory[] factories= getLinkedMenuComponentFactories();
		// For components, only null moves on to the next factory. setResourceProperties ignores
		// null, so it tags just the component that ends the loop.
		for(int i= 0; answer == null && i < factories.length; ++i)
		{
			answer= factories[i].getContextMenu(factoryKey, context);
			setResourceProperties(answer, factoryKey);
		}
		
		return answer;
	}
	
	/**
	 * 
	 * @see NamedMenuComponentFactory#getContextMenu(String, com.belsatro.util.swing.action.Context, javax.swing.Action[])
	 */
	public JPopupMenu getContextMenu(String factoryKey, Context context, Action[] additionalActions)
	{
		JPopupMenu answer= null;
		NamedMenuComponentFactory[] factories= getLinkedMenuComponentFactories();
		for(int i= 0; answer == null && i < factories.length; ++i)
		{
			answer= factories[i].getContextMenu(factoryKey, context, additionalActions);
			setResourceProperties(answer, factoryKey);
		}
		
		return answer;
	}
	
	/**
	 * 
	 * @see NamedMenuComponentFactory#getMenu(String, Context)
	 */
	public JMenu getMenu(String factoryKey, Context context)
	{
		JMenu answer= null;
		NamedMenuComponentFactory[] factories= getLinkedMenuComponentFactories();
		for(int i= 0; answer == null && i < factories.length; ++i)
		{
			answer= factories[i].getMenu(factoryKey, context);
			setResourceProperties(answer, factoryKey);
		}
		
		return answer;
	}
	
	/**
	 * 
	 * @see NamedMenuComponentFactory#getMenu(String, com.belsatro.util.swing.action.Context, javax.swing.Action[])
	 */
	public JMenu getMenu(String factoryKey, Context context, Action[] additionalActions)
	{
		JMenu answer= null;
		NamedMenuComponentFactory[] factories= getLinkedMenuComponentFactories();
		for(int i= 0; answer == null && i < factories.length; ++i)
		{
			answer= factories[i].getMenu(factoryKey, context, additionalActions);
			setResourceProperties(answer, factoryKey);
		}
		
		return answer;
	}
	
	/**
	 * 
	 * @see NamedMenuComponentFactory#getToolbar(String, Context)
	 */
	public JToolBar getToolbar(String factoryKey, Context context)
	{
		JToolBar answer= null;
		NamedMenuComponentFactory[] factories= getLinkedMenuComponentFactories();
		for(int i= 0; answer == null && i < factories.length; ++i)
		{
			answer= factories[i].getToolbar(factoryKey, context);
			setResourceProperties(answer, factoryKey);
		}
		
		return answer;
	}
	
	/**
	 * Sets the COMPONENT_RESOURCE and COMPONENT_KEY client properties for a JComponent created 
	 * by a DefaultMenuComponentFactory, in order to be able to retrieve this information when it is used.
	 * @param component
	 * @param factoryKey
	 */
	private void setResourceProperties(JComponent component, String factoryKey)
	{
		if( component == null ) {
			return;
		}
		// Stores this facade's name, the resource name it was created with, not the name of the
		// linked factory that built the component.
		component.putClientProperty(COMPONENT_RESOURCE, this.getFactoryName());
		component.putClientProperty(COMPONENT_KEY, factoryKey);
	}
		
	public JToolBar getToolbar(String factoryKey, Context context, Action[] additionalActions)
	{
		JToolBar answer= null;
		NamedMenuComponentFactory[] factories= getLinkedMenuComponentFactories();
		for(int i= 0; answer == null && i < factories.length; ++i) {
			answer= factories[i].getToolbar(factoryKey, context, additionalActions);
			setResourceProperties(answer, factoryKey);
		}
		
		return answer;
	}
	
	public JMenuBar getMenuBar(String factoryKey, Context context)
	{
		JMenuBar answer= null;
		NamedMenuComponentFactory[] factories= getLinkedMenuComponentFactories();
		for(int i= 0; answer == null && i < factories.length; ++i) {
			answer= factories[i].getMenuBar(factoryKey, context);
			setResourceProperties(answer, factoryKey);
		}
		
		return answer;
	}
	
	/**
	 * Not only sets but overwrites the property lookupProperty on the BasicMenuComponentFactory 
	 * in this DefaultMenuComponentFactory that has highest priority (i.e. the one 
	 * that was loaded first).
	 * 
	 * @param lookupProperty
	 * @param value
	 */
	public void putLookupProperty(String lookupProperty, String value)
	{
		// Behaves exactly like setLookupProperty, including the IllegalStateException when nothing
		// is linked.
		setLookupProperty(lookupProperty, value);
	}
	
	/**
	 * Sets or overwrites the property lookupProperty on the BasicMenuComponentFactory 
	 * in this DefaultMenuComponentFactory that has highest priority (i.e. the one 
	 * that was loaded first). A <code>null</code> value removes the property from
	 * all linked factories.
	 * 
	 * @param lookupProperty
	 * @param value
	 */
	public void setLookupProperty(String lookupProperty, String value)
	{
		// Both branches need at least one linked factory. This fails whenever no resource could be
		// loaded.
		if( this.linkedMenuComponentFactories.isEmpty() ) {
			throw new IllegalStateException("No command resources available.");
		}
		
		// A null value is removed from every linked factory, so getLookupProperty cannot fall back
		// to a lower-priority value. A non-null value goes only to index 0, which is consulted
		// first and so shadows the others.
		if( value == null ) {
			Iterator it = this.linkedMenuComponentFactories.iterator();
			while(it.hasNext()) {
				BasicMenuComponentFactory adapter = (BasicMenuComponentFactory)it.next();
				adapter.removeLookupProperty(lookupProperty);
			}
		} else {
			BasicMenuComponentFactory adapter = this.linkedMenuComponentFactories.get(0);
			adapter.setLookupProperty(lookupProperty, value);
		}
	}
	
	/**
	 * Returns the value of the specified lookupProperty from the first linked
	 * BasicMenuComponentFactory that has it.
	 * @param lookupProperty
	 * @return
	 */
	public String getLookupProperty(String lookupProperty)
	{
		String answer= null;
		Iterator it = this.linkedMenuComponentFactories.iterator();
		// Stops at the first non-null value, in priority order.
		while( answer == null && it.hasNext()) {
			answer= ((BasicMenuComponentFactory)it.next()).getLookupProperty(lookupProperty);
		}
		return answer;
	}
	
	
	/**
	 * Returns the actions for the first linked MenuComponentFactory 
	 * that returns a not-empty collection of action keys.
	 * @see #getActions(String)
	 */
	public Collection<String> getActionsForType(String factoryKey, String type)
	{
		Collection<String> answer= null;
		
		NamedMenuComponentFactory[] factories= getLinkedMenuComponentFactories();
		for(int i= 0; (answer == null || answer.isEmpty()) && i < factories.length; ++i) {
			answer= factories[i].getActionsForType(factoryKey, type);
		}
		
		return answer;
	}
	
	public NamedMenuComponentFactory[] getLinkedMenuComponentFactories()
	{
		// Returns a new array each call; changing it does not change the linked list.
		return linkedMenuComponentFactories.toArray(new NamedMenuComponentFactory[linkedMenuComponentFactories.size()]);
	}
	
	
	public void addLinkedMenuComponentFactory( BasicMenuComponentFactory factory )
	{
		if( factory == null ){
			return;
		}
		
		// Removing before adding moves an already linked factory to the end, the lowest priority,
		// instead of listing it twice.
		this.linkedMenuComponentFactories.remove(factory);
		this.linkedMenuComponentFactories.add(factory);
	}
	
	public void removeLinkedMenuComponentFactory( BasicMenuComponentFactory factory )
	{
		if( factory == null ) {
			return;
		}
		
		this.linkedMenuComponentFactories.remove(factory);
	}
	
	public void insertLinkedMenuComponentFactory( int index, BasicMenuComponentFactory factory )
	{
		if( factory == null ) {
			return;
		}
		
		// The index applies to the list after removal. Example: with [A, B, C], inserting A at 2
		// gives [B, C, A]. An index above the size after removal throws IndexOutOfBoundsException.
		this.linkedMenuComponentFactories.remove(factory);
		this.linkedMenuComponentFactories.add(index, factory);
	}
	
	
	/**
	 * Reloads the linked factories from the resources of this DefaultMenuComponentFactory
	 * and clears the lookup properties of the previously linked ones.
	 */
	public void reset()
	{
		// The new list is filled before the old factories are cleared. Lookup properties set
		// earlier are not carried over to the reloaded factories by this method.
		List oldones = this.linkedMenuComponentFactories;
		this.linkedMenuComponentFactories=  new ArrayList<BasicMenuComponentFactory>(5);
		initializeLinkedFactories(factoryName);

		Iterator it = oldones.iterator();
		while( it.hasNext() ) {
			BasicMenuComponentFactory old = (BasicMenuComponentFactory)it.next();
			old.clearLookupProperties();
		}
		oldones.clear();
	}
	

	// Events, Listeners
	
	private static final ArrayList<MenuComponentCreationListener> creationListenerList = 
		new ArrayList<MenuComponentCreationListener>();
	
	public static void addMenuComponentCreationListener( MenuComponentCreationListener l )
	{
		// Null and duplicates are ignored. The list is static, so listeners receive events from
		// all factories in registration order.
		if( l == null || creationListenerList.contains(l) ) {
			return;
		}
		creationListenerList.add(l);
	}
	
	public static void removeMenuComponentCreationListener( MenuComponentCreationListener l )
	{
		if( l == null || !creationListenerList.contains(l) ) {
			return;
		}
		creationListenerList.remove(l);
	}
	
	public static MenuComponentCreationListener[] getMenuComponentCreationListeners()
	{
		return creationListenerList.toArray(
				new MenuComponentCreationListener[creationListenerList.size()]);
	}
	
	
}

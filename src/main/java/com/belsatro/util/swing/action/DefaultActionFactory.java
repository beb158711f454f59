package com.belsatro.util.swing.action;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * The <code>DefaultActionFactory</code> is a glue between NamedAction and Action. If for a single component a mapping of
 * actions can be used this reduces the effort to provide a mapping for each single component extension. Just keep your
 * resource file on top of the class path and register it be means of the static factory method
 * {@link #getInstance(String)} The resource file must provide a context and a property key to map a factory:<br>
 * <blockquote>
 * 	context=com.belsatro.jadraw2.actions
 * 	factory=newDiagramCommand
 * </blockquote> 
 * This class keeps a cache of factories to avoid redundant resources and action instances.
 * 
 * @see DefaultMapping
 */
public class DefaultActionFactory implements NamedActionFactory {

  static final String DEFAULT_PROPERTIES_FILE = "actions.properties";

  /**
   * Cache is keyed by resource file name and is never evicted. A failed creation caches null, so
   * getInstance keeps returning null for that name. No synchronization is used, so callers must
   * serialize access.
   */
  private static HashMap<String, DefaultActionFactory> actionFactoryCache = new HashMap<String, DefaultActionFactory> ();

  /**
   * Listeners are unique and non-null, and are kept in registration order.
   */
  private final static ArrayList<ActionCreationListener> creationListenerList = new ArrayList<ActionCreationListener> ();

  public static void addActionCreationListener (ActionCreationListener l) {
    if (l != null && !creationListenerList.contains (l)) {
      creationListenerList.add (l);
    }
  }

  public static void removeActionCreationListener (ActionCreationListener l) {
    if (l != null && creationListenerList.contains (l)) {
      creationListenerList.remove (l);
    }
  }

  public static ActionCreationListener[] getActionCreationListener () {
    // A snapshot copy, so listeners may add or remove listeners while an event is being fired.
    return creationListenerList.toArray (new ActionCreationListener[creationListenerList.size ()]);
  }

  static void fireCreationFailure (NamedActionFactory sender, String msg, String resource, Throwable error) {
    ActionCreationListener[] l = getActionCreationListener ();
    for (ActionCreationListener listener : l) {
      listener.creationFailure (sender, msg, resource, error);
    }
  }

  static void fireCreationInformation (NamedActionFactory sender, String msg, String resource) {
    ActionCreationListener[] l = getActionCreationListener ();
    for (ActionCreationListener listener : l) {
      listener.creationInformation (sender, msg, resource);
    }
  }

  static void fireCreationWarning (NamedActionFactory sender, String msg, String resource) {
    ActionCreationListener[] l = getActionCreationListener ();
    for (ActionCreationListener listener : l) {
      listener.creationWarning (sender, msg, resource);
    }
  }

  /**
   * Returns the DefaultActionFactory for the given <code>propertyFileName</code>. Passing in <code>null</code> as
   * <code>propertyFileName</code> will be translated to a "actions.properties" file name lookup. A default file name
   * lookup usually provides a set of standard actions like "commons.actions.properties".<BR>
   * <B>CAUTION</B>: <BR>
   * This action factory does not check if the action properties file is changed regarding to java.properties changes so
   * the factory returned here should be reset() to fetch the lastest changes from that file. <BR>
   * 
   * @param propertyFileName
   * @return
   */
  public static DefaultActionFactory getInstance (String propertyFileName) {
    if (propertyFileName == null) {
      propertyFileName = DEFAULT_PROPERTIES_FILE;
    }
    // A cached null still triggers a fresh creation attempt, because get cannot tell a stored null
    // from a missing entry.
    DefaultActionFactory factory = actionFactoryCache.get (propertyFileName);
    if (null == factory) {
      // create a new one
      try {
        factory = new DefaultActionFactory (propertyFileName);
      }
      catch (Exception e) {
        fireCreationFailure (null, "Could not create DefaultActionFactory", propertyFileName, e);
        // might be
        factory = null;
      }
      actionFactoryCache.put (propertyFileName, factory);
    }
    return factory;
  }

  /** Linked linkedActionFactories **/
  protected List<BasicActionFactory> linkedActionFactories = new ArrayList<BasicActionFactory> (5);

  protected String factoryName;

  private DefaultActionFactory (String name) throws Exception {
    super ();
    factoryName = name;

    initializeLinkedFactories (name);
  }

  private void initializeLinkedFactories (String name) {
    URL url = null;
    // Each resource URL of this name found on the class path becomes one linked factory, in
    // locator order. That order sets lookup priority.
    for (Iterator<URL> iter = ResourceLocator.getResourceURLIterator (name); iter.hasNext ();) {
      try {
        url = iter.next ();
        BasicActionFactory basicFactory = new BasicActionFactory (url.openStream (), url.toString ());
        linkedActionFactories.add (basicFactory);
      }
      catch (Throwable error) {
        fireCreationFailure (this, "Error occured while loading action factory resource", url != null ? url.toString ()
            : "empty url", error);
      }
    }
  }

  public String getLinkedFactoryDescription () {
    NamedActionFactory[] factories = getLinkedActionFactories ();
    String describtion = "DefaultActionFactory (" + getFactoryName () + "),\n\tlinked factories: ";

    for (int i = 0; i < factories.length; i++) {
      // Example with two factories: "\n\tA, \n\tB". There is no separator after the last one.
      describtion += "\n" + "\t" + factories[i].getFactoryName () + (i == factories.length - 1 ? "" : ", ");
    }

    return describtion;
  }

  /**
   * @see com.belsatro.util.swing.action.NamedActionFactory#getFactoryName()
   */
  public String getFactoryName () {
    return factoryName;
  }

  private DefaultActionFactory () throws Exception {
  }

  /**
   * Sets the lookup property. If the passed value is null the property will be removed.
   * <p>
   * CAUTION: This will set the property for the <em>first</em> linked factory!
   * 
   * @param key
   * @param value
   */
  @Deprecated
  public void putLookupProperty (String key, String value) {
    setLookupProperty (key, value);
  }

  /**
   * Sets the lookup property. If the passed value is null the property will be removed.
   * <p>
   * CAUTION: This will set the property for the <em>first</em> linked factory!
   * 
   * @param key
   * @param value
   */
  public void setLookupProperty (String key, String value) {
    // Throws even when value is null, so removal also needs at least one linked resource.
    if (linkedActionFactories.isEmpty ()) {
      throw new IllegalStateException ("No command resources available.");
    }
    if (value == null) {
      // remove from all (might be the same value in different sub factories)
      for (BasicActionFactory basicActionFactory : linkedActionFactories) {
        basicActionFactory.removeLookupProperty (key);
      }
    }
    else {
      // Only the first linked factory receives the value. getLookupProperty finds it there first,
      // unless an earlier factory already has the key.
      linkedActionFactories.get (0).setLookupProperty (key, value);
    }
  }

  /**
   * Get the lookup property
   * 
   * @param key
   * @return the value found as first in the linked foctories
   */
  public String getLookupProperty (String key) {
    String result = null;
    // Stops at the first non-null value, so earlier linked factories win.
    for (Iterator<BasicActionFactory> iterator = linkedActionFactories.iterator (); result == null
        && iterator.hasNext ();) {
      BasicActionFactory basicActionFactory = iterator.next ();
      result = basicActionFactory.getLookupProperty (key);
    }
    return result;
  }

  /**
   * Returns the CommandAction mapped to the given <code>name</code> if available, else
   * <code> null</code> as result. The passed <code>name</code> parameter has to match a name provided
   * by one of the linked factories. Note, that the name is passed to the factory resources so it
   * may be differently interpreted. In this implementation, the name is interpreted as a property key
   * 
   * @param subject the new context subjects for the created action.
   * @param name the name should match a linked factory source assignment.
   * */
  public CommandAction getAction (Context subject, String name) {
    CommandAction action = null;

    // Loop linked relation until a linked factory provides a command!
    NamedActionFactory[] actionFactories = getLinkedActionFactories ();
    int i = 0;
    // Linked factories are asked in list order, and the first non-null action wins. Insert earlier
    // to override a later definition.
    while (action == null && i < actionFactories.length) {
      action = actionFactories[i].getAction (subject, name);
      i++;
    }

    // Failure is only reported to listeners. The caller still gets null.
    if (action == null) {
      fireCreationFailure (this, "Action can not be created. " + "Action not defined, not available or instantiation fails. " + getFactoryName (), name, null);
    }

    return action;
  }

  public CommandAction getAction (Context subject, String actionKey, String name, String commands, String shortDescription,
      String longDescription, Icon smallIcon, Icon largeIcon, String actionCommandKey, KeyStroke accelerator, int mnemonic, java.util.HashMap<String, Object> properties) {
    CommandAction action = null;

    // Loop linked relation until a linked factory provides a command!
    NamedActionFactory[] actionFactories = getLinkedActionFactories ();
    int i = 0;
    while (action == null && i < actionFactories.length) {
      action = actionFactories[i].getAction (subject, actionKey, name, commands, shortDescription, longDescription, smallIcon, largeIcon, actionCommandKey, accelerator, mnemonic, properties);
      i++;
    }

    if (action == null) {
      fireCreationFailure (this, "Action can not be created. " + "Action not defined, not available or instantiation fails. " + getFactoryName (), actionKey, null);
    }

    return action;
  }

  /**
   * Returns linked actionfactories
   * 
   * @return
   */
  public NamedActionFactory[] getLinkedActionFactories () {
    return linkedActionFactories.toArray (new NamedActionFactory[linkedActionFactories.size ()]);
  }

  /**
   * Adds the given factory at the end of this link relation
   * 
   * @param af
   */
  public void addLinkedActionFactory (BasicActionFactory af) {
    if (af == null) {
      return;
    }
    // ensure that each factory is only appearing once
    // remove and set at last pos will result in kind of a FiFo list
    linkedActionFactories.remove (af);
    linkedActionFactories.add (af);
  }

  /**
   * Removes the given factory from link relation
   * 
   * @param af
   */
  public void removeLinkedActionFactory (BasicActionFactory af) {
    if (af == null) {
      return;
    }
    linkedActionFactories.remove (af);
  }

  /**
   * Inserts the given factory to the given position in the link relation (LiFo).
   * 
   * @param index
   * @param af
   */
  public void insertLinkedActionFactory (int index, BasicActionFactory af) {
    if (af == null) {
      return;
    }
    // ensure that each factory is only appearing once
    linkedActionFactories.remove (af);
    // Index refers to the list after removal, so it must be between 0 and the reduced size.
    // Otherwise add throws IndexOutOfBoundsException.
    linkedActionFactories.add (index, af);
  }

  /**
   * Note: All previous action instances will be available afterwards! So just an actions.properties file change will
   * become valid.
   */
  public void reset () {
    List<BasicActionFactory> oldFactories = linkedActionFactories;
    // Swaps in a new list before reloading, so the old factories can be cleaned up afterwards.
    // Lookup properties set earlier are lost.
    linkedActionFactories = new ArrayList<BasicActionFactory> (5);
    // this call refills the linkedActionFactories list again
    initializeLinkedFactories (factoryName);
    // lookuproperties should be reset now too!
    for (BasicActionFactory basicActionFactory : oldFactories) {
      basicActionFactory.clearLookupProperties ();
    }
    // avoid garbage
    oldFactories.clear ();
  }

}

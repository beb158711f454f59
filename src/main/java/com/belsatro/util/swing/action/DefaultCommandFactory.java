package com.belsatro.util.swing.action;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The <code>DefaultCommandFactory</code> is a glue between NamedCommand and Command. If for a single component a mapping of
 * commands can be used this reduces the effort to provide a mapping for each single component extension. Just keep your
 * resource file on top of the class path and register it be means of the static factory method
 * {@link #getInstance(String)} The resource file must provide a context and a property key to map a factory:<br>
 * <blockquote>
 * 	context=com.belsatro.jadraw2.commands
 * 	factory=newDiagramCommand
 * </blockquote> 
 * This class keeps a cache of factories to avoid redundant resources and command instances.
 * 
 * @see DefaultMapping
 */
public class DefaultCommandFactory implements NamedCommandFactory {

  static final String DEFAULT_PROPERTIES_FILE = "commands.properties";

  /**
   * Cache is keyed by resource file name and is never evicted. A failed creation caches null.
   * There is no synchronization.
   */
  private static HashMap<String, DefaultCommandFactory> commandFactoryCache = new HashMap<String, DefaultCommandFactory> ();

  private final static ArrayList<CommandCreationListener> creationListenerList = new ArrayList<CommandCreationListener> ();

  public static void addCommandCreationListener (CommandCreationListener l) {
    if (l != null && !creationListenerList.contains (l)) {
      creationListenerList.add (l);
    }
  }

  public static void removeCommandCreationListener (CommandCreationListener l) {
    if (l != null && creationListenerList.contains (l)) {
      creationListenerList.remove (l);
    }
  }

  /**
   * A snapshot copy, so listeners may change registration while an event is being fired.
   */
  public static CommandCreationListener[] getCommandCreationListeners () {
    return creationListenerList.toArray (new CommandCreationListener[creationListenerList.size ()]);
  }

  static void fireCreationFailure (NamedCommandFactory sender, String msg, String resource, Throwable error) {
    CommandCreationListener[] l = getCommandCreationListeners ();
    for (int i = 0; i < l.length; i++) {
      l[i].creationFailure (sender, msg, resource, error);
    }
  }

  static void fireCreationInformation (NamedCommandFactory sender, String msg, String resource) {
    CommandCreationListener[] l = getCommandCreationListeners ();
    for (int i = 0; i < l.length; i++) {
      l[i].creationInformation (sender, msg, resource);
    }
  }

  static void fireCreationWarning (NamedCommandFactory sender, String msg, String resource) {
    CommandCreationListener[] l = getCommandCreationListeners ();
    for (int i = 0; i < l.length; i++) {
      l[i].creationWarning (sender, msg, resource);
    }
  }

  /**
   * Returns the DefaultCommandFactory for the given  resource file name. Passing in <code>null</code> as
   * <code>propertyFileName</code> will be translated to a "commands.properties" file name lookup. A default file name
   * lookup usually provides a set of standard commands like "commons.commands.properties".<BR>
   * <B>CAUTION</B>: <BR>
   * This command factory does not check if the command properties file is changed regarding to java.properties changes so
   * the factory returned here should be reset() to fetch the lastest changes from that file. <BR>
   * 
   * @param propertyFileName
   * @return
   */
  public static DefaultCommandFactory getInstance (String propertyFileName) {
    if (propertyFileName == null) {
      propertyFileName = DEFAULT_PROPERTIES_FILE;
    }
    // A cached null still leads to a new creation attempt on the next call.
    DefaultCommandFactory factory = commandFactoryCache.get (propertyFileName);
    if (null == factory) {
      // create a new one
      try {
        factory = new DefaultCommandFactory (propertyFileName);
      }
      catch (Exception e) {
        fireCreationFailure (null, "Could not create DefaultCommandFactory", propertyFileName, e);
        // might be
        factory = null;
      }
      commandFactoryCache.put (propertyFileName, factory);
    }
    return factory;
  }

  /** Linked linkedCommandFactories **/
  protected List<BasicCommandFactory> linkedCommandFactories = new ArrayList<BasicCommandFactory> (5);

  protected String factoryName;

  private DefaultCommandFactory (String name) {
    super ();
    factoryName = name;

    initializeLinkedFactories (name);
  }

  private void initializeLinkedFactories (String name) {
    URL url = null;
    // One linked factory per resource URL found, in locator order. Earlier resources take priority
    // in lookups.
    for (Iterator<URL> iter = ResourceLocator.getResourceURLIterator (name); iter.hasNext ();) {
      try {
        url = iter.next ();
        BasicCommandFactory basicFactory = new BasicCommandFactory (url.openStream (), url.toString ());
        linkedCommandFactories.add (basicFactory);
      }
      catch (Throwable error) {
        // Unlike the action variant, url is not null-checked here. If the first next() fails, the
        // call throws NullPointerException inside the catch block.
        fireCreationFailure (this, "Error occured while loading command factory resource", url.toString (), error);
      }
    }
  }

  private DefaultCommandFactory () {
  }

  /**
   * Returns the Command mapped to the given <code>name</code> if available, else <code> null</code> as result. The passed
   * <code>name</code> is passed to the factory resources so it
   * may be differently interpreted. In this implementation, the name is interpreted as a property key
   * 
   * @param name the name should match a linked factory source assignment.
   * @return the Command instance
   */
  public Command getCommand (String name) {
    Command command = null;

    // Loop linked relation until a linked factory provides a command!
    NamedCommandFactory[] commandFactories = getLinkedCommandFactories ();
    int i = 0;
    // Linked factories are asked in order, and the first non-null command wins.
    while (command == null && i < commandFactories.length) {
      command = commandFactories[i].getCommand (name);
      i++;
    }

    // Failure is only reported to listeners. The caller receives null.
    if (command == null) {
      fireCreationFailure (this, "Command can not be created of " + getFactoryName (), name, null);
    }

    return command;
  }

  /**
   * @see com.belsatro.util.swing.action.NamedCommandFactory#getFactoryName()
   */
  public String getFactoryName () {
    return factoryName;
  }

  public String getLinkedFactoryDescription () {
    NamedCommandFactory[] factories = getLinkedCommandFactories ();
    String describtion = "DefaultCommandFactory (" + getFactoryName () + "),\n\tlinked factories: ";

    for (int i = 0; i < factories.length; i++) {
      // Example with two factories: "\n\tA, \n\tB". There is no trailing separator.
      describtion += "\n" + "\t" + factories[i].getFactoryName () + (i == factories.length - 1 ? "" : ", ");
    }

    return describtion;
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
    // Throws even for removal when no resources were loaded.
    if (linkedCommandFactories.isEmpty ()) {
      throw new IllegalStateException ("No command resources available.");
    }
    if (value == null) {
      // remove from all (might be the same value in different sub factories)
      for (BasicCommandFactory basicCommandFactory : linkedCommandFactories) {
        basicCommandFactory.removeLookupProperty (key);
      }
    }
    else {
      // Only the first linked factory is written, so it takes precedence in getLookupProperty.
      linkedCommandFactories.get (0).setLookupProperty (key, value);
    }
  }

  /**
   * Note: All previous command instances will be available afterwards! So just an commands.properties file change will
   * become valid.
   */
  public void reset () {
    List<BasicCommandFactory> oldFactories = linkedCommandFactories;
    // The list is swapped before reloading. Old factories are cleared afterwards, so earlier
    // lookup properties are dropped.
    linkedCommandFactories = new ArrayList<BasicCommandFactory> (5);
    // this call refills the linkedCommandFactories list again
    initializeLinkedFactories (factoryName);
    // lookuprpoperties should be reset now too!
    for (BasicCommandFactory basicCommandFactory : oldFactories) {
      basicCommandFactory.clearLookupProperties ();
    }
    // avoid garbage
    oldFactories.clear ();
  }

  /**
   * Get the lookup property
   * 
   * @param key
   * @return the value found as first in the linked foctories
   */
  public String getLookupProperty (String key) {
    String result = null;
    // Stops at the first non-null value, so earlier linked factories take priority.
    for (Iterator<BasicCommandFactory> iterator = linkedCommandFactories.iterator (); result == null
        && iterator.hasNext ();) {
      BasicCommandFactory basicCommandFactory = iterator.next ();
      result = basicCommandFactory.getLookupProperty (key);
    }
    return result;
  }

  /**
   * Returns linked commandfactories
   * 
   * @return
   */
  public NamedCommandFactory[] getLinkedCommandFactories () {
    return linkedCommandFactories.toArray (new NamedCommandFactory[linkedCommandFactories.size ()]);
  }

  /**
   * Adds the given factory at the end of this link relation
   * 
   * @param af
   */
  public void addLinkedCommandFactory (BasicCommandFactory af) {
    if (af == null) {
      return;
    }
    // ensure that each factory is only appearing once
    // remove and set at last pos will result in kind of a FiFo list
    linkedCommandFactories.remove (af);
    linkedCommandFactories.add (af);
  }

  /**
   * Removes the given factory from link relation
   * 
   * @param af
   */
  public void removeLinkedCommandFactory (BasicCommandFactory af) {
    if (af == null) {
      return;
    }
    linkedCommandFactories.remove (af);
  }

  /**
   * Inserts the given factory to the given position in the link relation (LiFo).
   * 
   * @param index
   * @param af
   */
  public void insertLinkedCommandFactory (int index, BasicCommandFactory af) {
    if (af == null) {
      return;
    }
    // ensure that each factory is only appearing once
    linkedCommandFactories.remove (af);
    // Index applies to the list after removal, so it must be between 0 and the reduced size.
    linkedCommandFactories.add (index, af);
  }
}

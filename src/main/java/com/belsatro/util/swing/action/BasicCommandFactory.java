package com.belsatro.util.swing.action;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

/**
 * Default implementation of the <code>com.belsatro.util.swing.action.CommandFactory</code> interface.
 * It creates <code>AbstractCommand</code>s whose class names are defined in lookup properties and caches
 * the created commands by their keys.
 * @see com.belsatro.util.swing.action.CommandFactory
 */
public class BasicCommandFactory implements NamedCommandFactory
{
  /** AbstractCommand cache which holds all requested commands referencing to there corresponding command key */
  protected HashMap commandCache = new HashMap();

  /* Properties holding action definitions that will be used, in short the action definitions */
  protected Properties commandLookupProperties = new Properties();

  /** the lookup definition name of the factory */
  protected String factoryName = null;

  /**
   * Constructor, which takes the <code>InputStream</code> containing property data and the factory name for
   * recognizing the available <code>Commands</code>.
   * The parameter <code>factoryName</code> is used as getFactoryName method return value.
   * @param propertyInputStream the stream which holds the information about the <code>Commands</code> recognization.
   * @param factoryName the name of the factory
   * @exception Exception if the <code>Command</code> properties could not be loaded.
   */
  protected BasicCommandFactory(InputStream propertyInputStream, String factoryName) throws Exception
  {
    this.setFactoryName(factoryName);
    // Loading may throw after the name has been set; the constructor then fails.
    loadProperties(propertyInputStream);
  }

  /**
   * This default constructor does not load any properties.
   */
  protected BasicCommandFactory()
  {
    super();
  }
  
  /**
   * Creates the factory and loads the <code>Command</code> definitions from the given properties resource.
   * @param propertiesFileName the resource being used to retrieve all defined commands from
   * @exception Exception if the <code>Command</code> properties could not be loaded.
   */
  protected BasicCommandFactory(String propertiesFileName) throws Exception
  {
    // Delegates to the default constructor before setting the name and loading.
    this();
    this.factoryName = propertiesFileName;
    loadProperties(propertiesFileName);
  }

  /**
   * Returns the cached <code>Command</code> object with the given <code>key</code> name, if it was cached earlier.
   * @param commandKey the command key
   * @return the <code>Command</code> which is cached or <code>null</code>
   * @see #putCommandIntoCache(String, Command)
   */
  protected Command getCommandFromCache(String commandKey)
  {
    return (Command) this.commandCache.get(commandKey);
  }

  /**
   * Puts the <code>command</code> into the cache. <code>Commands</code> are cached by their keys.
   * @param commandKey the key of the command that is put into the cache.
   * @param command the command to cache
   * @return the command previously cached under the given <code>commandKey</code> or <code>null</code>
   * @see #getCommandFromCache(String)
   */
  protected Command putCommandIntoCache(String commandKey, Command command)
  {
    return (Command) this.commandCache.put(commandKey, command);
  }

  /**
   * Returns the <code>Command</code> of the given <code>key</code>.
   * @param key the command key
   * @return the <code>Command</code> belonging to the given key or <code>null</code>
   */
  public Command getCommand(String key)
  {
    Command askedCommand = this.getCommandFromCache(key);

    if (askedCommand == null)
    {
      // create the command and cache it
      askedCommand = createCommand(key);
      // Failed creations are not cached, so a key that cannot be created is tried again on every
      // request.
      if (askedCommand != null)
      {
        // The cache key is the key exactly as requested. "a.open" and "b.open" are therefore
        // cached separately, although createCommand builds both from the "open" definition.
        this.putCommandIntoCache(key, askedCommand);
      }
    }
    return askedCommand;
  }

  /**
   * Creates the <code>AbstractCommand</code> whose class name is defined for the given key in the
   * <code>commandLookupProperties</code>. Only the part of the key after the last dot is used.
   * @return the requested <code>Command</code> corresponding to the given <code>key</code> or <code>null</code>
   * if there were problems to create the <code>Command</code>.
   * @throws java.lang.IllegalArgumentException if the <code>key</code> is <code>null</code>
   * @see com.belsatro.util.swing.action.AbstractCommand
   */
  protected Command createCommand(String key)
  {
    // getCommand passes a null key through to here, so getCommand(null) throws as well.
    if (key == null) { throw new IllegalArgumentException("Command key could not be NULL."); }

    key = key.trim();

    if (key.lastIndexOf(".") >= 0)
    {
      // "file.open " becomes "open"; this short key is used for the class name, the parameters and
      // setKey.
      key = key.substring(key.lastIndexOf(".") + 1).trim();
    }

    AbstractCommand aCommand = null;
    // A missing definition gives "", which makes Class.forName throw; the catch below then returns
    // null.
    String className = getCommandClassname(key);

    try
    {
      Class commandClass = Class.forName(className);

      // Classes that are not AbstractCommands are not instantiated and give null.
      if ((commandClass != null) && AbstractCommand.class.isAssignableFrom(commandClass))
      {
        // The class needs an accessible no-argument constructor. Any Exception thrown here,
        // including from the constructor, ends in a null result.
        aCommand = (AbstractCommand) commandClass.newInstance();
        aCommand.setKey(key);
        Collection parameters = getParameters(key);
        aCommand.setCommandParameters((String[])parameters.toArray ( new String[parameters.size() ] ) );
      }
    }
    catch (Exception exp)
    {
      // commands that can not be created are returned as null
    }

    return aCommand;
  }

  /**
   * Collects the parameters <code>&lt;commandKey&gt;.param.&lt;i&gt;</code> from the lookup properties. Missing
   * parameters are added as empty strings; the search stops after three consecutive missing parameters.
   * @param commandKey the command key
   * @return a <code>Collection</code> containing the parameters of the command, or an empty list if the key is
   * <code>null</code>.
   * @see #getLookupProperty(String)
   */
  protected Collection getParameters(String commandKey)
  {
    Collection parametersColl = null;

    if (commandKey != null)
    {
      parametersColl = new ArrayList();
      String parameter = null;
      int mistakenHits = 0;
      // Stops after three consecutive missing indexes. param.0=a, param.2=b gives
      // ["a","","b","","",""]. With no parameters the result is ["","",""]. A gap of three or more
      // ends the scan, so in that case a later index such as param.4 after param.0 is never read.
      for (int i = 0; mistakenHits < 3; i++)
      {
        parameter = this.getLookupProperty(commandKey + ".param." + i);
        if (parameter != null)
        {
          mistakenHits = 0;
          parametersColl.add(parameter.trim());
        }
        else
        {
          // Missing indexes keep their position as "", so the index of each parameter in the array
          // is preserved.
          parametersColl.add("");
          ++mistakenHits;
        }
      }
    }
    return parametersColl != null ? parametersColl : Collections.EMPTY_LIST;
  }

  /**
   * Returns the classname that corresponds to the given <code>key</code> in the lookup properties.
   * @param key the classname key parameter
   * @return the classname for the given <code>key</code> or an empty string
   */
  protected String getCommandClassname(String key)
  {
    if (key == null) { return ""; }

    String className = getLookupProperty(key);
    return className != null ? className.trim() : "";
  }

  /**
   * Loads the property data from the given resource relative to this class.
   * @param propertiesFileName the resource name.
   * @exception IOException if the properties could not be loaded.
   */
  protected void loadProperties(String propertiesFileName) throws IOException
  {
    // Resolved relative to the package of the runtime class unless the name starts with '/'.
    InputStream resourceAsStream = this.getClass().getResourceAsStream(propertiesFileName);
    if (resourceAsStream == null) { throw new IOException(
        "No properties stream available for " + propertiesFileName); }
    loadProperties(resourceAsStream);
  }

  /**
   * Loads the property data out of the given property <code>InputStream</code> and closes it.
   * @param is the <code>InputStream</code> containing the data in properties format.
   * @exception IOException if the <code>Stream</code> could not be loaded correctly.
   * @see java.io.InputStream
   */
  protected void loadProperties(InputStream is) throws IOException
  {
    if (is == null) { throw new IOException("No properties stream available."); }

    // The stream is consumed and closed here, also when loading fails, so callers must not
    // reuse it.
    try
    {
      this.commandLookupProperties.load(is);
    }
    finally
    {
      is.close();
    }
  }

  /**
   * Returns the name of this factory, e.g. the name of the properties file it was loaded from.
   * @return the factory name
   */
  public String getFactoryName()
  {
    return this.factoryName;
  }

  /**
   * Sets the internal factory name.
   * @param factoryName the factory name of this factory
   */
  protected void setFactoryName(String factoryName)
  {
    this.factoryName = factoryName;
  }

  /**
   * Puts the given <code>key-value</code> pairs into the lookup properties.
   * @param key the key itself, non null value!
   * @param value the value for the given key
   */
  public void setLookupProperty(String key, String value)
  {
    this.commandLookupProperties.setProperty(key, value);
  }

  /**
   * Removes the given <code>key</code> from the lookup properties.
   * @param key the key to remove
   */
  public void removeLookupProperty(String key)
  {
    this.commandLookupProperties.remove(key);
  }

  /**
   * Removes all entries from the lookup properties.
   */
  public void clearLookupProperties()
  {
    this.commandLookupProperties.clear();
  }

  /**
   * Returns the value corresponding to the given key.
   * If the key could not be found it returns <code>null</code>.
   * @param key the key that is searched in the lookup properties
   * @return the value of the given key
   */
  public String getLookupProperty(String key)
  {
    return this.commandLookupProperties.getProperty(key);
  }
}

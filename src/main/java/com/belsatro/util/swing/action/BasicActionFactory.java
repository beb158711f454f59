package com.belsatro.util.swing.action;

import com.belsatro.util.configuration.PropertiesConfigurationImpl;
import com.belsatro.util.swing.IconManager;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * This <code>NamedActionFactory</code> implementation creates <code>CommandAction</code>s based on the contents of
 * lookup properties. An action is described by entries of the form <code>&lt;action&gt;.&lt;attribute&gt;</code>:
 * <ul>
 * <li><code>commands</code> - comma separated list of command keys (required)</li>
 * <li><code>visible</code> - if <code>false</code>, the action is not created</li>
 * <li><code>Name</code>, <code>ShortDescription</code>, <code>LongDescription</code></li>
 * <li><code>SmallIcon</code> - icon key, the prefix before the first dot selects the <code>icons.&lt;prefix&gt;</code>
 * definition, without prefix <code>icons.defaulticons</code> is used</li>
 * <li><code>ActionCommandKey</code></li>
 * <li><code>AcceleratorKey</code> - keystroke like <code>VK_M+CTRL_MASK</code></li>
 * <li><code>MnemonicKey</code> - a single letter, digit, '+' or '-'</li>
 * <li><code>InputMap</code> - comma separated list of keystrokes bound in the owner's input map</li>
 * </ul>
 * All other entries below the action key are passed to the action as additional parameters.
 * The command factory of a command key is determined by the <code>resource.&lt;prefix&gt;</code> entry, where the
 * prefix is the part of the command key before the first dot, or by <code>resource.commands.default</code> if the
 * command key has no prefix.
 * @see #getFactoryName()
 * @see com.belsatro.util.swing.action.NamedActionFactory
 */
public class BasicActionFactory implements NamedActionFactory
{
	/** A Field array containing all Fields of the <code>KeyEvent</code> class */
	protected static Field fields[] = KeyEvent.class.getFields();

	/** the key suffix of the keystrokes to be bound in the input map */
	public final static String INPUT_MAP = "InputMap";

	/** a string containing the 'visible' keyword */
	protected final static String VISIBLE = "visible";

	/** a string containing the 'commands' keyword */
	protected final static String COMMANDS = "commands";

	/** the shared unmodifiable empty list */
	protected final static List EMPTY_LIST = Collections.unmodifiableList(new LinkedList());

	/* Properties holding all action definitions that will be used, in short the action definitions */
	protected PropertiesConfigurationImpl actionLookupProperties = new PropertiesConfigurationImpl();

	/* the lookup definition name of the factory */
	protected String factoryName;

	/**
	 * This constructor allows to use this class as <code>NamedActionFactory</code> implementation. It reads the
	 * keys of all commands defined in the given properties.
	 * @param propertiesFileName the properties file, where to recognize available commands
	 * @exception Exception if the <code>Command</code> properties could not be loaded.
	 */
	protected BasicActionFactory(String propertiesFileName) throws Exception
	{
		this.factoryName = propertiesFileName;
		// The factory name is set before loading, so it is already available if loading throws.
		loadProperties(propertiesFileName);
	}

	/**
	 * Constructor, which takes the <code>InputStream</code> containing property data and the factory name for
	 * recognizing the available <code>Commands</code> and <code>CommandFactories</code>.
	 * The parameter <code>factoryName</code> is used as getFactoryName method return value.
	 * @param propertyInputStream the stream which holds the information about the <code>Commands</code> recognization.
	 * @param factoryName the name of the factory
	 * @exception Exception if the <code>Command</code> properties could not be loaded.
	 */
	protected BasicActionFactory(InputStream propertyInputStream, String factoryName) throws Exception
	{
		setFactoryName(factoryName);
		loadProperties(propertyInputStream);
	}

	/**
	 * Constructor for later initialization. In order to run properly <code>loadProperties</code> must be called.
	 */
	protected BasicActionFactory()
	{
		super();
	}

	/**
	 * Returns the IconManager responsible for the icon with the given <code>key</code> name.
	 * @param key the icon key
	 * @return the <code>IconManager</code> for the given key or <code>NULL</code> if none is defined.
	 * @see com.belsatro.util.swing.IconManager
	 */
	protected IconManager getIconManager(String key)
	{
		// A null or blank icon key yields no IconManager.
		if (key != null && !key.trim().equals(""))
		{
			// the IconManager is denoted by the defining prefix of the key
			int index = key.indexOf('.');
			String iconDefinition;

			// is the prefix not defined
			if (index < 0)
			{
				// -> take the default IconManager definition
				iconDefinition = this.actionLookupProperties.getProperty("icons.defaulticons");
			}
			else
			{
				// -> use the specified definition key
				iconDefinition = this.actionLookupProperties.getProperty("icons." + key.substring(0, index));
			}

			// The icon key names an undefined prefix, or icons.defaulticons is unset; the caller
			// then gets no icon.
			if (iconDefinition == null) { return null; }

			return IconManager.getInstance(null, iconDefinition);
		}

		return null;
	}

	/**
	 * Creates a CommandAction without a name.
	 * @param context the context in whose scope the action will be performed
	 * @param action the key being used to identify the action
	 * @param commands a <code>String</code> containing commands separated by comma
	 * @param short_description the short action description
	 * @param long_description the long action description
	 * @param smallIcon the small icon of the action
	 * @param action_command_key the action command key
	 * @param accelerator_keystroke the accelerator <code>KeyStroke</code>
	 * @param mnemonic the mnemonic key code
	 * @param otherParameters the additional parameters of the action
	 * @return the created <code>CommandAction</code> or <code>null</code> if no command could be created
	 */
	public CommandAction getAction(Context context, String action, String commands, String short_description,
	        String long_description, Icon smallIcon, final String action_command_key,
	        final KeyStroke accelerator_keystroke, int mnemonic, HashMap otherParameters)
	{
		return getAction(context, action, null, commands, short_description, long_description, smallIcon, null,
		        action_command_key, accelerator_keystroke, mnemonic, otherParameters);
	}

	/**
	 * Creates a CommandAction out of the given comma separated command keys. Commands which could not be created
	 * or which are not available are skipped.
	 * @param context the context in whose scope the action will be performed
	 * @param action the key being used to identify the action
	 * @param name the name of the action (menu entry)
	 * @param commands a <code>String</code> containing commands separated by comma
	 * @param short_description the short action description
	 * @param long_description the long action description
	 * @param smallIcon the small icon of the action
	 * @param largeIcon the large icon of the action
	 * @param action_command_key the action command key
	 * @param accelerator_keystroke the accelerator <code>KeyStroke</code>
	 * @param mnemonic the mnemonic key code
	 * @param otherParameters the additional parameters of the action
	 * @return the created <code>CommandAction</code> or <code>null</code> if no command could be created
	 */
	public CommandAction getAction(Context context, String action, String name, String commands,
	        String short_description, String long_description, Icon smallIcon, Icon largeIcon, final String action_command_key,
	        final KeyStroke accelerator_keystroke, int mnemonic, HashMap otherParameters)
	{
		// Checked again here because this overload is public and can be called without going
		// through getAction(Context, String).
		if (null == commands)
		{
			DefaultActionFactory.fireCreationFailure(this, "No commands defined.", action, null);
			return null;
		}

		Collection commandsCollection = new ArrayList();
		// Empty tokens such as in "a,,b" are skipped by the tokenizer. Tokens are not trimmed
		// here, so blanks around a key reach getCommandFactory unchanged.
		StringTokenizer commandsToken = new StringTokenizer(commands, ",", false);
		String commandKey = null;

		while (commandsToken.hasMoreTokens())
		{
			commandKey = commandsToken.nextToken();

			if ((commandKey == null) || (commandKey.length() <= 0))
			{
				continue;
			}

			Command aCommand = this.getCommandFactory(commandKey).getCommand(commandKey);

			// A command that could not be created is dropped without an event; only unavailable
			// commands raise a warning.
			if (aCommand == null)
			{
				continue;
			}

			if (!aCommand.isAvailable())
			{
				DefaultActionFactory.fireCreationWarning(this, "Command " + commandKey + " is not available.", action);
			}
			else
			{
				commandsCollection.add(aCommand);
			}
		}

		// The action is created as long as at least one command is usable, so a partial command
		// list still gives an action.
		if (commandsCollection.isEmpty())
		{
			DefaultActionFactory.fireCreationFailure(this, "No commands created.", action, null);
			return null;
		}

		return new CommandAction(context, commandsCollection, action, name, short_description, long_description,
		        smallIcon, largeIcon, action_command_key, accelerator_keystroke, mnemonic, otherParameters);
	}

	/**
	 * Returns all lookup property keys which start with the given key followed by a dot.
	 * @param actionKey the action key
	 * @return the <code>Collection</code> containing the matching property keys.
	 */
	protected Collection getParameters(String actionKey)
	{
		final Set keys = this.actionLookupProperties.keySet();
		Collection parametersColl = null;
		Iterator iter = keys.iterator();
		String key;
		// The property key must continue with a dot right after the action key. "save" matches
		// "save.Name" but not "saveAs.Name" or "save" itself.
		final int dotPos = actionKey.length();

		while (iter.hasNext())
		{
			key = (String) iter.next();

			if (key.startsWith(actionKey) && (key.length() > dotPos) && (key.charAt(dotPos) == '.'))
			{
				if (null == parametersColl)
				{
					parametersColl = new ArrayList();
				}

				parametersColl.add(key);
			}
		}

		// The shared EMPTY_LIST is unmodifiable, so callers must not add to the result.
		return parametersColl != null ? parametersColl : EMPTY_LIST;
	}

	/**
	 * Gets the additional parameters defined for an action in the lookup properties, i.e. all entries below the
	 * action key except the standard attributes. The keys of the returned map are the property keys without the
	 * part up to the first dot, the values are the property values.
	 * @param action the action key
	 * @return the additional parameters of the given action
	 */
	protected HashMap getMoreParameters(String action)
	{
		final HashMap parameters = new HashMap();
		Collection parametersColl = this.getParameters(action);
		Iterator iterator = parametersColl.iterator();
		String key;

		// add the parameters of the given collection
		while (iterator.hasNext())
		{
			key = (String) iterator.next();

			// Standard attributes are excluded by suffix, so a nested key such as "save.sub.Name"
			// is excluded as well.
			if (!(key.endsWith("." + BasicActionFactory.COMMANDS)
			        || key.endsWith("." + BasicActionFactory.VISIBLE)
			        || key.endsWith(".ShortDescription") || key.endsWith(".LongDescription")
			        || key.endsWith(".AcceleratorKey") || key.endsWith(".ActionCommandKey")
			        || key.endsWith(".MnemonicKey") || key.endsWith(".Name") || key.endsWith(".InputMap")
			        || key.endsWith(".SmallIcon")))
			{
				// Only the part up to the first dot is cut off: "save.extra.mode" is stored under
				// "extra.mode".
				parameters.put(key.substring(key.indexOf(".") + 1), this.actionLookupProperties.getProperty(key));
			}
		}

		return parameters;
	}

	/**
	 * Loads the action definitions from the given properties resource relative to this class.
	 * @param propertyFileName the name of the properties file (not null)
	 * @exception IOException if loading of the properties failed
	 */
	protected void loadProperties(String propertyFileName) throws IOException
	{
		// The runtime class is passed, so a subclass is used rather than BasicActionFactory.
		this.actionLookupProperties.load(propertyFileName, this.getClass());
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
			this.actionLookupProperties.load(is);
		}
		finally
		{
			is.close();
		}
	}

	/**
	 * Returns a <code>KeyStroke</code> which corresponds to the given <code>String</code>. The string consists of
	 * '+' separated <code>KeyEvent</code> constant names: one <code>VK_</code> key and any number of
	 * <code>_MASK</code> modifiers.
	 * @param keystroke the string which is specifying a particular keystroke
	 * @return the corresponding keystroke to the given String or null, if it was not legal format
	 * @see javax.swing.KeyStroke
	 */
	protected final KeyStroke getKeyStroke(String keystroke)
	{
		if ((keystroke == null) || (keystroke.length() == 0))
		{
			return null;
		}

		// -1 marks that no VK_ token has been read yet. Only the first VK_ token is used, and
		// later ones are ignored.
		int key = -1;
		int modifier = 0;
		final StringTokenizer keystrokeParts = new StringTokenizer(keystroke, "+", false);
		String token;

		while (keystrokeParts.hasMoreTokens())
		{
			token = keystrokeParts.nextToken().trim();

			if ((token == null) || (token.length() <= 0))
			{
				continue;
			}

			// there should be only one default key
			if ((key < 0) && token.startsWith("VK_"))
			{
				key = BasicActionFactory.getKeyEventIdentifier(this, token);
				continue;
			}
			else if (token.endsWith("_MASK"))
			{
				// An unknown mask name returns -1, and OR-ing -1 sets every bit. For
				// "VK_M+FOO_MASK" the modifier becomes -1, which Math.max below turns into 0, so
				// all modifiers are dropped.
				modifier |= BasicActionFactory.getKeyEventIdentifier(this, token);
			}
			// other tokens are ignored
		}

		// Null when no VK_ token was given or its name is unknown (-1), or it resolves to 0.
		// "VK_M+CTRL_MASK" gives VK_M with CTRL_MASK.
		return key <= 0 ? null : KeyStroke.getKeyStroke(key, Math.max(0, modifier));
	}

	/**
	 * Returns the corresponding integer value of the given key and mask definition.
	 * Used by <code>getKeyStroke()</code> to determine its keystroke identifiers.
	 * @param caller object to which the warning has to be sent, in case of a problem
	 * @param keyAsString the String which should correspond to an integer value
	 * @return the corresponding value to the given key, or (-1) if the key was not found
	 * @see java.awt.event.KeyEvent
	 * @see #getKeyStroke(String)
	 */
	protected static int getKeyEventIdentifier(NamedActionFactory caller, String keyAsString)
	{
		// Only public static final int fields of KeyEvent count as key or mask identifiers.
		int wantModifier = Modifier.FINAL | Modifier.STATIC | Modifier.PUBLIC;
		int keyEventID = -1;

		// The loop does not stop at a match. Field names are unique, so at most one field matches.
		for (int i = 0; i < BasicActionFactory.fields.length; i++)
		{
			if (fields[i].getType().equals(Integer.TYPE)
			        && ((fields[i].getModifiers() & wantModifier) == wantModifier)
			        && (fields[i].getName().startsWith("VK_") || fields[i].getName().endsWith("_MASK"))
			        && fields[i].getName().equals(keyAsString))
			{
				try
				{
					// The field is static, so the object argument of getInt is ignored.
					keyEventID = fields[i].getInt(fields[i]);
				}
				catch (Exception e)
				{
					DefaultActionFactory.fireCreationWarning(caller,
					        "Problems occurred by key event identifier recognition (" + e.getMessage() + ").",
					        keyAsString);
				}
			}
		}
		// -1 when no field of that name exists or reading it failed.
		return keyEventID;
	}

	/**
	 * Returns a <code>CommandAction</code> that will be defined out of the lookup properties. A prefix of the key up
	 * to the first dot is removed.
	 * @param context the context in whose scope the action will be performed
	 * @param action the action key defining which action has to be returned
	 * @return the <code>Action</code> object of the given key or <code>null</code>, if there were some problems or
	 * the action is not visible.
	 * @see javax.swing.Action
	 */
	public CommandAction getAction(Context context, String action)
	{
		// Cuts off everything up to the first dot: "menu.save" becomes "save". All further
		// lookups, including getMoreParameters, use the shortened key.
		int indexDot = action.indexOf('.');

		if (indexDot >= 0)
		{
			action = action.substring(indexDot + 1);
		}

		final String propKey = action + ".";

		// if not visible, it does not need to be created, thereby return
		if (this.actionLookupProperties
		        .getProperty(propKey + BasicActionFactory.VISIBLE, "true")
		        .equalsIgnoreCase("false"))
		{
			return null;
		}

		// do not load anything, if the commands are not defined
		String commands = this.actionLookupProperties.getProperty(propKey + BasicActionFactory.COMMANDS);

		if (null == commands)
		{
			DefaultActionFactory.fireCreationFailure(this, "No commands defined.", action, null);
			return null;
		}

		String name = this.actionLookupProperties.getProperty(propKey + "Name");
		String short_descr = this.actionLookupProperties.getProperty(propKey + "ShortDescription");
		String long_descr = this.actionLookupProperties.getProperty(propKey + "LongDescription");
		String small_icon = this.actionLookupProperties.getProperty(propKey + "SmallIcon");
		String action_command_key = this.actionLookupProperties.getProperty(propKey + "ActionCommandKey");

		if ((action_command_key == null) || action_command_key.equals(""))
		{
			// Defaults to the key with its trailing dot, for example "save.". This is also the
			// ActionMap and InputMap key below.
			action_command_key = propKey;
		}

		String accelerator_key = this.actionLookupProperties.getProperty(propKey + "AcceleratorKey");
		KeyStroke acceleratorKeystroke = getKeyStroke(accelerator_key);
		String mnemonic_key = this.actionLookupProperties.getProperty(propKey + "MnemonicKey");
		// 0 means no mnemonic; it stays 0 when the entry is missing, blank or illegal.
		int mnemonic = 0;

		if (mnemonic_key != null)
		{
			// Uppercasing makes 'm' equal to KeyEvent.VK_M, because the VK_ codes for A–Z and 0–9
			// match their uppercase ASCII characters. Only the first character is used, so "Mx"
			// gives 'M'.
			mnemonic_key = mnemonic_key.trim().toUpperCase();

			if (mnemonic_key.length() > 0)
			{
				char c = mnemonic_key.charAt(0);

				if (((c >= 'A') && (c <= 'Z')) || (((c >= '0') && (c <= '9')) || (c == '+') || (c == '-')))
				{
					if (c == '+')
					{
						DefaultActionFactory.fireCreationInformation(this, "Recognized mnemonic key >" + c
						        + "< is ambiguous. It is mapped to NumPad Plus.", action);
						// The key code is stored in the char and widened back to int below.
						c = KeyEvent.VK_ADD;
					}
					else if (c == '-')
					{
						DefaultActionFactory.fireCreationInformation(this, "Recognized mnemonic key >" + c
						        + "< is ambiguous. It is mapped to NumPad Minus.", action);
						c = KeyEvent.VK_SUBTRACT;
					}

					mnemonic = c;
				}
				else
				{
					DefaultActionFactory.fireCreationWarning(this, "Illegal mnemonic key >" + c + "<, will be ignored.",
					        action);
				}
			}
		}

		Icon icon = null;

		// The icon name is the part after the first dot: "std.save" asks the "std" manager for
		// "save". Without a dot, indexOf gives -1, so the whole key is used.
		if ((null != small_icon) && (this.getIconManager(small_icon) != null))
		{
			icon = this.getIconManager(small_icon).getIcon(small_icon.substring(small_icon.indexOf('.') + 1), 1);
		}

		CommandAction action_object = getAction(context, action, name, commands, short_descr, long_descr, icon, null,
		        action_command_key, acceleratorKeystroke, mnemonic, this.getMoreParameters(action));

		// Keystrokes are bound only when the action was actually created.
		if (action_object == null) { return null; }

		final String inputmapKeys = this.actionLookupProperties.getProperty(propKey + BasicActionFactory.INPUT_MAP);

		if ((inputmapKeys != null) && (inputmapKeys.length() > 0))
		{
			// WHEN_IN_FOCUSED_WINDOW makes the keystrokes work while any component in the owner's
			// window has focus.
			InputMap iMap = context.getOwner().getInputMap(
			        JComponent.WHEN_IN_FOCUSED_WINDOW);
			ActionMap aMap = context.getOwner().getActionMap();
			// ActionMap and InputMap are linked only through action_command_key. Two actions with
			// the same key replace each other in the ActionMap.
			aMap.put(action_command_key, action_object);
			StringTokenizer keystrokes = new StringTokenizer(inputmapKeys, ",", false);
			KeyStroke currentKeystroke = null;

			while (keystrokes.hasMoreTokens())
			{
				currentKeystroke = getKeyStroke(keystrokes.nextToken().trim());

				// Keystrokes that cannot be parsed are skipped without an event.
				if (currentKeystroke != null)
				{
					iMap.put(currentKeystroke, action_command_key);
				}
			}
		}

		return action_object;
	}

	/**
	 * Returns the <code>CommandFactory</code> responsible for the given command key. The part of the key before the
	 * first dot names the resource, without such a prefix the default command resource is used.
	 * @param commandKey the command key whose command factory should be returned
	 * @return the <code>CommandFactory</code> of the particular command key
	 * @see com.belsatro.util.swing.action.CommandFactory
	 */
	protected CommandFactory getCommandFactory(String commandKey)
	{
		String resourceName = null;
		int index = commandKey.indexOf('.');

		if (index < 0)
		{
			// Without a prefix, this entry supplies the resource name, which is then looked up as
			// "resource.<name>". If it is unset, the lookup key becomes "resource.null".
			resourceName = this.actionLookupProperties.getProperty("resource.commands.default");
		}
		else
		{
			// "file.open" uses the entry "resource.file".
			resourceName = commandKey.substring(0, index);
		}

		final String parameter = this.actionLookupProperties.getProperty("resource." + resourceName);
		return DefaultCommandFactory.getInstance(parameter);
	}

	/**
	 * Puts the given <code>key-value</code> pairs into the lookup properties for actions.
	 * @param key the key itself, non null value!
	 * @param value the value for the given key
	 */
	public void setLookupProperty(String key, String value)
	{
		this.actionLookupProperties.setProperty(key, value);
	}

	/**
	 * Removes the given <code>key</code> from the lookup properties for actions.
	 * @param key the key to remove
	 */
	public void removeLookupProperty(String key)
	{
		this.actionLookupProperties.remove(key);
	}

	/**
	 * Removes all entries from the lookup properties for actions.
	 */
	public void clearLookupProperties()
	{
		this.actionLookupProperties.clear();
	}

	/**
	 * Returns the value corresponding to the given key. If the key could not be found it returns <code>null
	 * </code>.
	 * @param key the key that is searched in the lookup properties
	 * @return the value of the given key
	 */
	public String getLookupProperty(String key)
	{
		return this.actionLookupProperties.getProperty(key);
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

}

package com.belsatro.util.swing.action;

import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Provides {@link com.belsatro.util.swing.action.CommandAction} instances.
 */

public interface ActionFactory {

	/**
	 * Returns a {@link CommandAction} described by the parameters.
	 */
	public CommandAction getAction(Context context, String action, String name, String commands, String shortDescription,
											 String longDescription, Icon smallIcon, Icon largeIcon, String actionCommandKey,
											 KeyStroke accelerator, int mnemonic, HashMap<String, Object> properties);
	/**
	 * Returns the {@link CommandAction} for the given command key.
	 */
	public CommandAction getAction(Context context, String commandKey);


}

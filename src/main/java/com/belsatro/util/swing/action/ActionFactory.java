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
	public CommandAction getAction(Context context, String name,String shortName,String longName,String smallIconString,
											 String largeIconString,Icon icon,String commandKeyKey,KeyStroke accelerator,
											 int mnemonic, HashMap properties);
	/**
	 * Returns a {@link CommandAction} described by the parameters.
	 */
	public CommandAction getAction(Context context, String name,String shortName,String longName,
			 String largeIconString,Icon icon,String commandKeyKey,KeyStroke accelerator,
			 int mnemonic, HashMap properties);
	/**
	 * Returns the {@link CommandAction} for the given command key.
	 */
	public CommandAction getAction(Context context, String commandKey);


}

package com.belsatro.util.swing.action;

/**
 * Provides {@link Command} instances by key.
 */
public interface CommandFactory {

	/**
	 * Returns the {@link Command} for the given key, or <code>null</code> if it cannot be created.
	 */
	public Command getCommand(String key);

}

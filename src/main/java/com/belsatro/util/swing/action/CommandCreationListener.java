package com.belsatro.util.swing.action;

/**
 * A command creation listener catches failure, warning or information events when
 * trying to create a command.
 */
public interface CommandCreationListener {

	/**
	 * Called when trying to create a command fails.
	 * @param factory the factory that tried to create the command
	 * @param message the message
	 * @param resource the command key or resource concerned
	 * @param e the reason why the command could not be created, may be <code>null</code>
	 */
	public void creationFailure(NamedCommandFactory factory, String message, String resource, Throwable e);

	/**
	 * Called when a general warning occurs when trying to create a command.
	 * @param factory the factory that tried to create the command
	 * @param message the warning message
	 * @param resource the command key or resource concerned
	 */
	public void creationWarning(NamedCommandFactory factory, String message, String resource);

	/**
	 * Called to pass general information when trying to create a command.
	 * @param factory the factory that tried to create the command
	 * @param message the information message
	 * @param resource the command key or resource concerned
	 */
	public void creationInformation(NamedCommandFactory factory, String message, String resource);
}

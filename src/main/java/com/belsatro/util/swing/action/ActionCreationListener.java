package com.belsatro.util.swing.action;

/**
 * An action creation listener catches information or warning events when
 * trying to create an action.
 */
public interface ActionCreationListener {
	
	/**
	 * Called when trying to create an action fails.
	 * @param factory the factory that tried to create the action
	 * @param message the message
	 * @param resource the action key or resource concerned
	 * @param e the reason why the action could not be created
	 */
	public void creationFailure(NamedActionFactory factory, String message, String resource, Throwable e);
	
	/**
	 * Called when a general warning occurs when trying to create an action. This
	 * can be the inability to find a specific icon.
	 * @param factory the factory that tried to create the action
	 * @param message the warning message
	 * @param resource the action key or resource concerned
	 */
	public void creationWarning(NamedActionFactory factory, String message, String resource);
	/**
	 * Called to pass general information when trying to create an action.
	 * @param factory the factory that tried to create the action
	 * @param message the information message
	 * @param resource the action key or resource concerned
	 */
	public void creationInformation(NamedActionFactory factory, String message, String resource);
}

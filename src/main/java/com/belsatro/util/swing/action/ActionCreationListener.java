package com.belsatro.util.swing.action;

/**
 * An action creation listener catches information or warning events when
 * trying to create an action.
 */
public interface ActionCreationListener {
	
	/**
	 * Called when trying to create an action fails.
	 * @param factory the factory that tried to create the action
	 * @param key the key of the action
	 * @param className the class name of the action that cannot be created
	 * @param e the reason why the action could not be created
	 */
	public void creationFailure(NamedActionFactory factory, String key, String className, Throwable e);
	
	/**
	 * Called when a general warning occurs when trying to create an action. This
	 * can be the inability to find a specific icon.
	 * @param factory the factory that tried to create the action
	 * @param key the key of the action
	 * @param text the warning message
	 */
	public void creationWarning(NamedActionFactory factory, String key, String text);
	/**
	 * Called to pass general information when trying to create an action.
	 * @param factory the factory that tried to create the action
	 * @param key the key of the action
	 * @param text the information message
	 */
	public void creationInformation(NamedActionFactory factory, String key, String text);
}

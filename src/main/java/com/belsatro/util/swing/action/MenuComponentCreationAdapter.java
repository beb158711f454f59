/*
 * Listener whose three creation callbacks do nothing, so a subclass overrides only the ones it
 * needs.
 */
package com.belsatro.util.swing.action;

/**
 * An empty implementation of MenuComponentCreationListener. All methods have empty bodies.
 */
public class MenuComponentCreationAdapter implements MenuComponentCreationListener
{
	/**
	 * The throwable is discarded here, so failures go unreported unless overridden.
	 */
	public void creationFailure(NamedMenuComponentFactory sender, String comment, String resourceInfo, Throwable t)
	{	}

	public void creationWarning(NamedMenuComponentFactory sender, String comment, String resourceInfo)
	{ }

	public void creationInformation(NamedMenuComponentFactory sender, String comment, String resourceInfo)
	{ }
}

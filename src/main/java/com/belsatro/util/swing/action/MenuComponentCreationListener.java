/*
 * Callback interface through which a named menu component factory reports failures with a
 * throwable, warnings, and informational messages, each with a comment and resource information.
 */
package com.belsatro.util.swing.action;

public interface MenuComponentCreationListener {

	public abstract void creationFailure(
		NamedMenuComponentFactory mcfFactory,
		String comment,
		String resourceInfo,
		Throwable t);

	public abstract void creationWarning(
		NamedMenuComponentFactory mcfFactory,
		String comment,
		String resourceInfo);

	public abstract void creationInformation(
		NamedMenuComponentFactory mcfFactory,
		String comment,
		String resourceInfo);

}

/*
 * Extends MenuComponentFactory with a method that returns the factory's name.
 */
package com.belsatro.util.swing.action;

public interface NamedMenuComponentFactory extends MenuComponentFactory {

	public String getFactoryName();

}
